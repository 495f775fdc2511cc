/*
 * Renders each block as a grid cell with its name and one of four rotating icons, using the same
 * binding as the block list but a different layout. Inflated cells keep their views in a
 * BlockGridViewHolder in the tag, and recycled cells reuse it.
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
 * 小区选择适配器
 */
public class BlockGridAdapter extends ArrayAdapter<BlockInfoVo> {
    private Context context;

    public BlockGridAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        BlockGridViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(2131362248, null);
            holder = new BlockGridViewHolder();
            holder.iconView = convertView.findViewById(2131231340);
            holder.nameText = convertView.findViewById(2131231015);
        } else {
            holder = (BlockGridViewHolder) convertView.getTag();
        }

        final BlockInfoVo item = getItem(position);
        String name = item.getBlockName();
        holder.nameText.setText(name);
        // Position mod 4 picks the icon, so the four icons repeat every four cells: for example,
        // cells 2 and 6 both use the case-2 icon. Each possible remainder is handled, so a reused
        // cell always gets a new icon.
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
        // read from the tag.
        convertView.setTag(holder);
        return convertView;
    }

    //保存数据，只包括控件而已
    class BlockGridViewHolder {
        ImageView iconView;
        TextView nameText;
    }
}
