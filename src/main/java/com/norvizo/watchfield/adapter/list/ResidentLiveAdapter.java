/*
 * Shows a resident's living places as rows, each with a composed address and a decorative avatar.
 * The address joins building, unit and house names with no separator. The avatar is picked from
 * three drawables by row position, so the pattern repeats every three rows. The holder is stored
 * as the tag after binding and read back on recycled views.
 */
package com.norvizo.watchfield.adapter.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.ResidentLiveVo;
import com.norvizo.watchfield.R;

public class ResidentLiveAdapter extends ArrayAdapter<ResidentLiveVo> {

    private Context context;

    public ResidentLiveAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResidentLiveViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.hjapp_item_live, null);
            viewHolder = new ResidentLiveViewHolder();
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.live_avatar);
            viewHolder.addressText = (TextView) convertView.findViewById(R.id.live_text);
        } else {
            viewHolder = (ResidentLiveViewHolder) convertView.getTag();
        }

        ResidentLiveVo liveVo = getItem(position);

        // The parts are joined directly in building, unit, house order; a null part appears as
        // "null".
        String address = liveVo.getBuildingname() + liveVo.getUnitName() + liveVo.getHouseName();
        viewHolder.addressText.setText(address);

        // rows cycle through three avatar images
        int mod = position % 3;
        // Position 0 gets avatar_2, position 1 gets avatar_3 and position 2 gets avatar_1, and
        // position 3 starts over with avatar_2; positions are never negative, so one branch always
        // matches.
        if (mod == 2) {
            viewHolder.avatar.setImageResource(R.drawable.avatar_1);
        } else if (mod == 1) {
            viewHolder.avatar.setImageResource(R.drawable.avatar_3);
        } else if (mod == 0) {
            viewHolder.avatar.setImageResource(R.drawable.avatar_2);
        }

        // Set after every bind, including the first inflate, where the tag was not set yet.
        convertView.setTag(viewHolder);
        return convertView;
    }

    class ResidentLiveViewHolder {
        ImageView avatar;
        TextView addressText;
    }
}
