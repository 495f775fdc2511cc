/*
 * Shows HouseInfoVo items as multi-choice rows, each with the house name and a mark that is set
 * when the house code appears in the selected-codes list. The list is handed in and read back as
 * the same reference, so edits a caller makes to it change what later binds show. getView attaches
 * its ViewHolder tag at the end of each bind.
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
import com.norvizo.watchfield.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class HouseMultiSelectAdapter extends ArrayAdapter<HouseInfoVo> {
    /**
     * Starts as an empty list. setSelectedCodes stores the caller's list without copying it, and
     * getSelectedCodes returns that same object.
     */
    private List<String> selectedCodes = new ArrayList<>();
    private Context context;

    public HouseMultiSelectAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    public void setSelectedCodes(List<String> selectedCodes) {
        this.selectedCodes = selectedCodes;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater
                    .from(context)
                    .inflate(R.layout.item_residence_select_list, null);
            holder = new ViewHolder();

            holder.nameView = convertView.findViewById(R.id.item_residence_select_list_name);
            holder.selectedMark = convertView.findViewById(R.id.item_select_string_single_selected);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HouseInfoVo item = getItem(position);
        String name = item.getHouseName();
        holder.nameView.setText(name);

        // An empty list clears the mark. Otherwise the mark follows membership by house code, so a
        // code listed twice still marks one row.
        if (!ListUtils.isEmpty(selectedCodes)) {
            holder.selectedMark.setSelected(selectedCodes.contains(item.getHouseCode()));
        } else {
            holder.selectedMark.setSelected(false);
        }

        // Setting the tag after binding, on both fresh and recycled rows, is what lets the next
        // call with this recycled view read the holder back.
        convertView.setTag(holder);

        return convertView;
    }

    public List<String> getSelectedCodes() {
        return selectedCodes;
    }

    class ViewHolder {
        TextView nameView;
        ImageView selectedMark;
    }
}
