/*
 * Lists emergency phone numbers. Each row shows a type description, looked up in the
 * emergency-telephone status enum from the entry's type, and the number. Tapping the number, not
 * the whole row, passes the view, position and entry to the listener registered through
 * setListener; with no listener the tap does nothing.
 */
package com.norvizo.watchfield.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.drarivik.client.enums.StatusType;
import com.norvizo.drarivik.client.vo.hjapp.emergency.EmergencyPhoneVo;

/**
 * 紧急电话适配器
 */
public class EmergencyPhoneAdapter extends ArrayAdapter<EmergencyPhoneVo> {
    private Context context;
    /**
     * Stays null until setListener is called. It is read when a tap happens, so a listener set
     * after the rows are drawn still receives taps.
     */
    private OnPhoneClickListener listener = null;

    public EmergencyPhoneAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EmergencyViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(2131362240, null);
            holder = new EmergencyViewHolder();
            holder.typeText = convertView.findViewById(2131231367);
            holder.phoneText = convertView.findViewById(2131231366);
            // The tag is set only at inflation; recycled views already carry their holder.
            convertView.setTag(holder);
        } else {
            holder = (EmergencyViewHolder) convertView.getTag();
        }
        final EmergencyPhoneVo item = getItem(position);
        // Turns the entry's numeric type into display text through the shared status enum.
        String description = EnumStatus.getDescByType(StatusType.emergency_telephone_type, item.getType());
        holder.typeText.setText(description);
        holder.phoneText.setText(item.getPhone());
        // A new handler replaces the old one on each bind, so a recycled row reports its current
        // position and entry, not the ones it showed before.
        holder.phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(v, position, item);
            }
        });
        return convertView;
    }

    //item点击事件接口
    public interface OnPhoneClickListener {
        /**
         * Receives the tapped number view, the row position and the phone entry.
         */
        void onItemClick(View view, int position, EmergencyPhoneVo phone);
    }

    public void setListener(OnPhoneClickListener listener) {
        this.listener = listener;
    }

    //保存数据，只包括控件而已
    class EmergencyViewHolder {
        TextView typeText;
        TextView phoneText;
    }
}
