/*
 * Lists residents as three-line text blocks, with section headers that mark the landlord and the
 * tenants. The item at position 0 is taken to be the landlord. When showSection is true, position
 * 1 also gets a header, which shows the tenant title.
 */
package com.norvizo.watchfield.adapter.resident2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;

/**
 * 住户信息适配器
 */
public class ResidentInfoAdapter extends ArrayAdapter<ResidentBaseInfoVo> {
    private Context context;
    /**
     * Decides whether position 1 starts a visible tenant section.
     */
    private boolean showSection;

    public ResidentInfoAdapter(Context context, boolean showSection) {
        super(context, 0);
        this.context = context;
        this.showSection = showSection;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        ResidentInfoViewHolder holder;
        if (convertView == null) {
            holder = new ResidentInfoViewHolder();
            convertView = LayoutInflater.from(context).inflate(2131362268, null);
            holder.headerText = convertView.findViewById(2131231407);
            holder.infoText = convertView.findViewById(2131231408);
            convertView.setTag(holder);
        } else {
            holder = (ResidentInfoViewHolder) convertView.getTag();
        }
        // The header is always shown at position 0, shown at position 1 only with showSection, and
        // hidden everywhere else. For example, with showSection false, position 1 has no header.
        holder.headerText.setVisibility(position == 0 || (showSection && position == 1) ? View.VISIBLE : View.GONE);
        // The text is chosen by position alone; later positions get the tenant title even though
        // their header is hidden.
        holder.headerText.setText(position == 0 ? "房东信息" : "租客信息");
        ResidentBaseInfoVo res = getItem(position);
        // Builds name, certificate number and certificate address on separate lines.
        String info = "姓名：" + res.getResidentname() + "\n";
        info += "证件号码：" + res.getCertificateno() + "\n";
        info += "证件地址：" + res.getHouseregisteraddress();
        holder.infoText.setText(info);
        return convertView;
    }

    //保存数据，只包括控件而已
    class ResidentInfoViewHolder {
        TextView headerText;
        TextView infoText;
    }
}
