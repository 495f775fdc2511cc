/*
 * Renders status tiles from integer status codes, each with a background color, a label and an
 * icon. The label is looked up through EnumStatus for the discover page status type and the icon
 * through FormatUtil.getDrawableRes, both keyed by the item's code. The color is chosen by
 * position from a nine-entry palette.
 */
package com.norvizo.watchfield.adapter.list;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.drarivik.client.enums.StatusType;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.util.FormatUtil;

public class StatusTileAdapter extends ArrayAdapter<Integer> {

    private Context context;
    /**
     * Indexed by position, so position 0 uses tile_color_1 and position 8 uses tile_color_9; the
     * array covers positions 0 to 8.
     */
    private int[] colorPalette = new int[]{
            R.color.tile_color_1, R.color.tile_color_2,
            R.color.tile_color_3, R.color.tile_color_4,
            R.color.tile_color_5, R.color.tile_color_6,
            R.color.tile_color_7, R.color.tile_color_8,
            R.color.tile_color_9};

    public StatusTileAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StatusTileViewHolder statusTileViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_status_tile, null);
            statusTileViewHolder = new StatusTileViewHolder();
            statusTileViewHolder.background = (LinearLayout) convertView.findViewById(R.id.tile_background);
            statusTileViewHolder.icon = (ImageView) convertView.findViewById(R.id.tile_icon);
            statusTileViewHolder.label = (TextView) convertView.findViewById(R.id.tile_label);
        } else {
            statusTileViewHolder = (StatusTileViewHolder) convertView.getTag();
        }

        // The Integer item is unboxed into an int, so items must be non-null.
        int actionState = getItem(position);
        // The palette holds resource ids, which are resolved to actual colors through
        // ContextCompat on each bind.
        statusTileViewHolder.background.setBackgroundColor(ContextCompat.getColor(context, colorPalette[position]));
        statusTileViewHolder.label.setText(EnumStatus.getDescByType(StatusType.discover_page, actionState));
        statusTileViewHolder.icon.setImageResource(FormatUtil.getDrawableRes(actionState));

        // Set after every bind, including the first inflate, so the recycled branch can read the
        // holder back.
        convertView.setTag(statusTileViewHolder);
        return convertView;
    }

    class StatusTileViewHolder {

        LinearLayout background;
        ImageView icon;
        TextView label;
    }
}
