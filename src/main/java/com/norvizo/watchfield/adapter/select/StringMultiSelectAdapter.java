/*
 * Shows strings as multi-choice rows and marks a row when its text is in the selected-items list.
 * setSelectedItems stores the caller's list, and getSelectedItems returns that same list. Changes
 * made through either reference therefore appear on the next bind. Rows are recycled through a
 * tagged ViewHolder.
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

import com.norvizo.watchfield.R;

import java.util.ArrayList;
import java.util.List;

public class StringMultiSelectAdapter extends ArrayAdapter<String> {
    /**
     * Starts empty. Membership is by String.equals, so identical strings in the adapter are all
     * marked together.
     */
    private List<String> selectedItems = new ArrayList<>();
    private Context context;

    public StringMultiSelectAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    public void setSelectedItems(List<String> selectedItems) {
        this.selectedItems = selectedItems;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater
                    .from(context)
                    .inflate(R.layout.item_select_string_single, null);
            holder = new ViewHolder();

            holder.nameView = convertView.findViewById(R.id.item_select_string_single_name);
            holder.selectedMark = convertView.findViewById(R.id.item_select_string_single_selected);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String item = getItem(position);

        holder.nameView.setText(item);
        // contains is called directly on the list, so setSelectedItems must not be given null. The
        // mark is set both ways on every bind.
        holder.selectedMark.setSelected(selectedItems.contains(item));

        return convertView;
    }

    public List<String> getSelectedItems() {
        return selectedItems;
    }

    class ViewHolder {
        TextView nameView;
        ImageView selectedMark;
    }
}
