/*
 * Shows a list of strings in recycled rows and narrows it with a case-insensitive substring
 * filter. The full list lives in items and the visible list in filteredItems, and both start as
 * the same list. getFilter hands out a single StringFilter. Its performFiltering builds a new list
 * from items, and its publishResults swaps that list into filteredItems and redraws. getCount and
 * getItem read only filteredItems, so positions always refer to the last published result.
 */
package com.norvizo.watchfield.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 可过滤的字符串列表适配器
 */
public class FilterableStringAdapter extends BaseAdapter implements Filterable {
    private LayoutInflater inflater;
    /**
     * One filter instance serves the adapter for its whole life, so every getFilter call returns
     * the same object.
     */
    private StringFilter filter = new StringFilter();
    private List<String> items;
    private List<String> filteredItems;

    public FilterableStringAdapter(Context context, List<String> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        // Holds the same reference as items until the first filter result is published; after that
        // it is a separate list.
        this.filteredItems = items;
    }

    @Override
    public int getCount() {
        // A null visible list counts as zero rows.
        return null == filteredItems ? 0 : filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        StringViewHolder viewHolder;
        // Inflates only when no recycled view is offered and caches the text view in the tag, so
        // reused rows skip the lookup.
        if (view == null) {
            view = inflater.inflate(2131362312, parent, false);
            viewHolder = new StringViewHolder();
            viewHolder.text = (TextView) view.findViewById(2131232301);
            view.setTag(viewHolder);
        } else {
            viewHolder = (StringViewHolder) view.getTag();
        }

        viewHolder.text.setText(this.getItem(position));
        return view;
    }

    @Override
    public String getItem(int i) {
        // The position is relative to the filtered list, not to the full items.
        return filteredItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply its position in the current filtered list.
        return i;
    }

    public static class StringViewHolder {
        TextView text;
    }

    private class StringFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both sides are lowered with the default locale, so "Ab" matches "xaBy". An empty
            // constraint matches every item, because every string contains "".
            String lowerCaseConstraint = constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults results = new FilterResults();
            int itemsCount = items.size();
            // The capacity is sized for the case where every item matches.
            ArrayList<String> list = new ArrayList<>(itemsCount);
            for (int i = 0; i < itemsCount; i++) {
                if (items.get(i).toLowerCase(Locale.getDefault()).contains(lowerCaseConstraint))
                    list.add(items.get(i));
            }
            results.values = list;
            results.count = list.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            filteredItems = (ArrayList<String>) results.values;
            // The new list is stored before notifying, so the redraw reads the new count and
            // items.
            notifyDataSetChanged();
        }
    }
}
