/*
 * Binds ServiceCenterTelBean items into rows inflated from item_service_center. Each row shows an
 * optional group header, a name and a phone number. A ViewHolder kept in the row's tag avoids
 * repeated view lookups. Taps on the item area, not the header, go to the ItemClickListener given
 * via setOnItemClickListener. Items are added through ArrayAdapter's own methods, since the
 * adapter starts empty.
 */
package com.norvizo.watchfield.adapter.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.common.ServiceCenterTelBean;

/**
 * 服务中心电话列表：分组标题（showTitle时显示）、名称、电话，点击一行回调
 */
public class ServiceCenterAdapter extends ArrayAdapter<ServiceCenterTelBean> {

    private ItemClickListener listener;

    public ServiceCenterAdapter(Context context) {
        // Resource id 0 is never used, because getView inflates its own row layout.
        super(context, 0);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        // Only a newly inflated row runs findViewById; recycled rows carry their holder in the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_service_center, parent, false);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_group_title);
            holder.itemLayout = convertView.findViewById(R.id.ll_service_item);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_service_name);
            holder.phoneText = (TextView) convertView.findViewById(R.id.tv_service_phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ServiceCenterTelBean item = getItem(position);
        // Visibility is set on every bind because a recycled row may come from an item whose
        // header was visible.
        holder.titleText.setVisibility(item.isShowTitle() ? View.VISIBLE : View.GONE);
        holder.titleText.setText(item.getTitle());
        holder.nameText.setText(item.getName());
        holder.phoneText.setText(item.getMobile());
        // A new listener per bind captures this row's position and item; keeping the old one would
        // report the previous item of a recycled row.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a listener set after rows are drawn still gets clicks,
                // and a missing one makes taps do nothing.
                if (listener != null) {
                    listener.onItemClick(v, position, item);
                }
            }
        });
        return convertView;
    }

    /**
     * Receives the clicked item view, its adapter position and the bound bean.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position, ServiceCenterTelBean item);
    }

    static class ViewHolder {
        TextView titleText;
        View itemLayout;
        TextView nameText;
        TextView phoneText;
    }
}
