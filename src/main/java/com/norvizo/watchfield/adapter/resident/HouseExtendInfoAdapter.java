/*
 * Renders each HouseExtendInfoVo as a list row that shows its house address next to a colored
 * address icon. getView inflates the row layout only when no recycled view is passed in. It caches
 * the child views in a ViewHolder stored as the view's tag. On every call it rebinds the address
 * text and picks the icon color from the row position.
 */
package com.norvizo.watchfield.adapter.resident;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.record.HouseExtendInfoVo;
import com.norvizo.watchfield.R;

public class HouseExtendInfoAdapter extends ArrayAdapter<HouseExtendInfoVo> {
    private Context context;

    public HouseExtendInfoAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in the tag, so findViewById runs once per
        // inflated row rather than on every scroll.
        if (convertView == null) {
            convertView = LayoutInflater
                    .from(context)
                    .inflate(R.layout.item_residence_list, null);
            holder = new ViewHolder();

            holder.icon = convertView.findViewById(R.id.item_residence_list_icon);
            holder.addressView = convertView.findViewById(R.id.item_residence_list_address);
            TextView ownerView = (TextView) convertView.findViewById(R.id.item_residence_apply_list_action);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final HouseExtendInfoVo item = getItem(position);
        holder.addressView.setText(item.getHouseAddress());

        // The icon color cycles every three rows: positions 0, 3, 6 are yellow, 1 and 4 are green,
        // and 2 and 5 are red. Each bind sets the color, so a recycled row never keeps its old
        // icon.
        int i = position % 3;
        if (i == 2) {
            holder.icon.setImageResource(R.drawable.public_address_red);
        } else if (i == 1) {
            holder.icon.setImageResource(R.drawable.public_address_green);
        } else if (i == 0) {
            holder.icon.setImageResource(R.drawable.public_address_yellow);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView addressView;
    }
}
