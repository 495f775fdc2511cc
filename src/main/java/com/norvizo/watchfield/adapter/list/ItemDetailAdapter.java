/*
 * Lists detail items as name and value pairs, one row per item. Each row's two text views are
 * found once at inflation and kept in a holder in the view's tag for reuse.
 */
package com.norvizo.watchfield.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.index.ItemDetailVo;
import com.norvizo.watchfield.R;

public class ItemDetailAdapter extends ArrayAdapter<ItemDetailVo> {

    private Context context;

    public ItemDetailAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemDetailViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_index_fee_detail_list, null);
            viewHolder = new ItemDetailViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.value = (TextView) convertView.findViewById(R.id.value);
        } else {
            // Recycled rows already carry the holder set on their first pass, so both labels are
            // reached without another lookup.
            viewHolder = (ItemDetailViewHolder) convertView.getTag();
        }

        ItemDetailVo item = getItem(position);

        viewHolder.name.setText(item.getItemName());
        // Appending an empty string turns the value into text whatever its type, so a null value
        // shows as the word null.
        viewHolder.value.setText(item.getValueText() + "");

        convertView.setTag(viewHolder);
        return convertView;
    }

    class ItemDetailViewHolder {
        TextView name;
        TextView value;
    }
}
