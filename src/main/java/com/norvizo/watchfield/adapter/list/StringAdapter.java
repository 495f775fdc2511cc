/*
 * Shows each string item as one text row. The text view is cached in a holder set as the row tag
 * on inflate and taken from the tag on reuse.
 */
package com.norvizo.watchfield.adapter.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvizo.watchfield.R;

public class StringAdapter extends ArrayAdapter<String> {

    private Context context;

    public StringAdapter(Context context) {
        // Resource id 0 is passed because getView inflates item_string itself rather than using
        // the inherited default row.
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StringViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_string, null);
            viewHolder = new StringViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.item_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StringViewHolder) convertView.getTag();
        }

        String text = getItem(position);
        viewHolder.textView.setText(text);

        return convertView;
    }

    class StringViewHolder {
        TextView textView;
    }
}
