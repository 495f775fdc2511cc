/*
 * Shows block records as a list in which each row holds one text view with the block name. The row
 * layout is inflated once per new view, and its label is later reached through a holder stored in
 * the view's tag.
 */
package com.norvizo.watchfield.adapter.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.watchfield.R;

public class BlockAdapter2 extends ArrayAdapter<BlockInfoVo> {

    private Context context;

    public BlockAdapter2(Context context) {
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BlockViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_repair_block_list, null);
            viewHolder = new BlockViewHolder();
            viewHolder.blockName = (TextView) convertView.findViewById(R.id.name);
        } else {
            // A recycled row still carries the holder set by the setTag call below on its first
            // pass, so findViewById is not repeated.
            viewHolder = (BlockViewHolder) convertView.getTag();
        }

        BlockInfoVo item = getItem(position);
        String name = item.getBlockName();
        viewHolder.blockName.setText(name);

        convertView.setTag(viewHolder);
        return convertView;
    }

    class BlockViewHolder {
        TextView blockName;
    }
}
