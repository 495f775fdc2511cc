/*
 * Shows HouseInfoVo items as single-choice rows, each with the house name and a selection mark.
 * setSelectedCode stores the chosen house code, and getView marks the row whose house code equals
 * it. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.norvizo.watchfield.adapter.select;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.model.HouseInfoVo;
import com.norvizo.watchfield.R;

public class HouseAdapter extends ArrayAdapter<HouseInfoVo> {
    /**
     * Starts empty, so nothing is marked until a code is set. The setter only stores the value, so
     * visible rows update only when the list rebinds them.
     */
    private String selectedCode = "";
    private Context context;

    public HouseAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    public void setSelectedCode(String selectedCode) {
        this.selectedCode = selectedCode;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_string_single, null);
            holder = new ViewHolder();

            holder.nameView = convertView.findViewById(R.id.item_select_string_single_name);
            holder.selectedMark = convertView.findViewById(R.id.item_select_string_single_selected);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HouseInfoVo item = getItem(position);
        holder.nameView.setText(item.getHouseName());
        // equals is called on the item's code, so each item must carry a non-null house code. A
        // null selectedCode matches no row. The mark is set both ways on every bind, so recycled
        // rows lose a stale mark.
        holder.selectedMark.setSelected(item.getHouseCode().equals(selectedCode));

        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        ImageView selectedMark;
    }
}
