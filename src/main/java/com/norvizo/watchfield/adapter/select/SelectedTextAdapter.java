/*
 * Shows plain strings as picker rows with one highlighted position. setSelectedPosition records
 * the highlighted index. getView gives that row the highlight color, a larger text size and a
 * selected background, and resets every other row to the normal color, a smaller size and no
 * background. getSelectedPosition returns the stored index.
 */
package com.norvizo.watchfield.adapter.select;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvizo.watchfield.R;

public class SelectedTextAdapter extends ArrayAdapter<String> {
    /**
     * Defaults to 0, so the first row is highlighted until a position is set. A value outside the
     * list range highlights no row.
     */
    private int selectedPosition;
    private Context context;

    public SelectedTextAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_picker_single, null);
            holder = new ViewHolder();

            holder.textView = convertView.findViewById(R.id.item_picker_single_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String item = getItem(position);
        holder.textView.setText(item);

        // Only one position can match, so at most one row is highlighted. Passing -1, for example,
        // leaves every row in the normal style.
        if (selectedPosition == position) {
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.dot1));
            // The int overload of setTextSize uses scaled pixels, so the selected row is 20sp
            // against 16sp for the others.
            holder.textView.setTextSize(20);
            holder.textView.setBackground(ContextCompat.getDrawable(context, R.drawable.drop_selected_background));
        } else {
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.date_select_day_text));
            holder.textView.setTextSize(16);
            // The else branch resets all three styles because a recycled view may still carry the
            // highlighted look.
            holder.textView.setBackground(null);
        }

        return convertView;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    class ViewHolder {
        TextView textView;
    }
}
