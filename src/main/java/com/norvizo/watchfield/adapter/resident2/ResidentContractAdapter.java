/*
 * Renders rental contract records with a record number or a status label, the house address, the
 * last update date and the lease period. A state of exactly 1 counts as handled and shows the
 * record number. A null or any other state hides the number and shows the status label. Both
 * visibilities are set on every bind, so recycled rows switch correctly.
 */
package com.norvizo.watchfield.adapter.resident2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentContractInfoVo;
import com.norvizo.watchfield.util.FormatUtil;

/**
 * 房屋租赁合同适配器
 */
public class ResidentContractAdapter extends ArrayAdapter<ResidentContractInfoVo> {
    private Context context;

    public ResidentContractAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, ViewGroup parent) {
        ResidentContractViewHolder holder;
        if (convertView == null) {
            holder = new ResidentContractViewHolder();
            // Inflated without a parent; the list attaches the returned view.
            convertView = LayoutInflater.from(context).inflate(2131362239, null);
            holder.statusText = convertView.findViewById(2131231361);
            holder.recordNoText = convertView.findViewById(2131231363);
            holder.updateTimeText = convertView.findViewById(2131231362);
            holder.addressText = convertView.findViewById(2131231360);
            holder.leaseText = convertView.findViewById(2131231364);
            convertView.setTag(holder);
        } else {
            holder = (ResidentContractViewHolder) convertView.getTag();
        }
        final ResidentContractInfoVo resident = getItem(position);

        // The null check comes before the comparison, so an entry with no state counts as not
        // handled.
        boolean isHandled = resident.getState() != null && resident.getState() == 1;

        holder.recordNoText.setText("编号：" + resident.getRecordNo());
        // The number text is filled even when it is hidden; only its visibility depends on the
        // state.
        holder.recordNoText.setVisibility(isHandled ? View.VISIBLE : View.GONE);
        holder.statusText.setVisibility(isHandled ? View.GONE : View.VISIBLE);
        holder.addressText.setText("房屋地址：" + resident.getHouseAddress());
        holder.updateTimeText.setText(FormatUtil.formatDate(resident.getUpdateTime(), "yyyy年MM月dd日"));
        // Two yyyy-MM-dd dates are joined by "至" to show the lease span.
        holder.leaseText.setText("租期：" + FormatUtil.formatDate(resident.getLeaseStartTime(), "yyyy-MM-dd")
                + "至" + FormatUtil.formatDate(resident.getLeaseEndTime(), "yyyy-MM-dd"));
        return convertView;
    }

    //保存数据，只包括控件而已
    class ResidentContractViewHolder {
        TextView statusText;  //状态
        TextView recordNoText;  //编号
        TextView updateTimeText;  //日期
        TextView addressText;  //地址
        TextView leaseText;  //租期
    }
}
