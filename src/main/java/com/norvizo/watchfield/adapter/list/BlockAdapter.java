/*
 * Renders each block entry as a row with its name and one of four icons chosen in rotation by
 * position. A row is inflated only when no recycled view is offered; its views are cached in a
 * BlockViewHolder kept in the view tag and reused on later binds.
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

import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;

/**
 * 小区列表适配器
 */
public class BlockAdapter extends ArrayAdapter<BlockInfoVo> {
    private Context context;

    public BlockAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        BlockViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(2131362232, null);
            holder = new BlockViewHolder();
            holder.iconView = convertView.findViewById(2131231340);
            holder.nameText = convertView.findViewById(2131231015);
        } else {
            holder = (BlockViewHolder) convertView.getTag();
        }

        final BlockInfoVo item = getItem(position);
        String name = item.getBlockName();
        holder.nameText.setText(name);
        // Position mod 4 cycles the icons: positions 0, 4 and 8 get the case-0 icon, 5 gets case 1
        // and 7 gets case 3. Every case sets an icon, so a recycled row never keeps its old one.
        switch (position % 4) {//取一下模，循环设置图标
            case 3:
                holder.iconView.setImageResource(2131165432);
                break;
            case 2:
                holder.iconView.setImageResource(2131165433);
                break;
            case 1:
                holder.iconView.setImageResource(2131165434);
                break;
            case 0:
                holder.iconView.setImageResource(2131165435);
                break;
        }
        // The holder is stored on every call; for a recycled view it is the same holder that was
        // just read from the tag.
        convertView.setTag(holder);
        return convertView;
    }

    //保存数据，只包括控件而已
    class BlockViewHolder {
        ImageView iconView;
        TextView nameText;
    }
}
