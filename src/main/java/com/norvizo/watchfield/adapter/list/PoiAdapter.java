/*
 * Lists points of interest with a title, city and address, a phone number and a call count. The
 * call icon and count are visible only when the phone number is not blank. The row body and the
 * call area both pass taps to the same listener method with the same arguments, so the listener
 * tells them apart only by the view it receives.
 */
package com.norvizo.watchfield.adapter.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvizo.watchfield.common.PoiItems;
import com.norvizo.watchfield.util.FormatUtil;

/**
 * POI适配器
 */
public class PoiAdapter extends ArrayAdapter<PoiItems> {
    private Context context;
    /**
     * Stays null until setListener is called and is read when a tap happens; with no listener,
     * taps do nothing.
     */
    private OnPoiClickListener listener = null;

    public PoiAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PoiItems item;
        PoiViewHolder holder;
        if (convertView == null) {
            holder = new PoiViewHolder();
            convertView = LayoutInflater.from(context).inflate(2131362282, null);
            holder.addressText = convertView.findViewById(2131231379);
            holder.titleText = convertView.findViewById(2131231382);
            holder.phoneText = convertView.findViewById(2131231381);
            holder.callCountText = convertView.findViewById(2131231383);
            holder.callIcon = convertView.findViewById(2131231380);
            holder.itemLayout = convertView.findViewById(2131231386);
            holder.callLayout = convertView.findViewById(2131231384);
            convertView.setTag(holder);
        } else {
            holder = (PoiViewHolder) convertView.getTag();
        }
        item = getItem(position);
        // In both branches the phone text and visibilities are reset, so a recycled row never
        // keeps a number or call icon from its old entry.
        if (!FormatUtil.isBlank(item.getPhoneNum())) {
            holder.phoneText.setText(item.getPhoneNum());
            holder.callIcon.setVisibility(View.VISIBLE);
            holder.callCountText.setVisibility(View.VISIBLE);
        } else {
            holder.phoneText.setText("");
            holder.callIcon.setVisibility(View.GONE);
            holder.callCountText.setVisibility(View.GONE);
        }
        holder.titleText.setText(item.getTitle());
        // City and address are joined with no separator: "City" and "Road 1" become "CityRoad 1".
        holder.addressText.setText(item.getCityName() + item.getAddress());
        // The count text is set even when it is hidden, for example "拨打3次" for three calls.
        holder.callCountText.setText("拨打" + item.getGetCall() + "次");
        // Handlers are replaced on every bind so they capture the row's current position and
        // entry.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(v, position, item);
            }
        });
        // The call area uses the same callback as the row body; the view passed in is the only
        // difference.
        holder.callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(v, position, item);
            }
        });
        return convertView;
    }

    //item点击事件接口
    public interface OnPoiClickListener {
        /**
         * The view argument is either the row body or the call area, depending on which one was
         * tapped.
         */
        void onItemClick(View view, int position, PoiItems item);
    }

    public void setListener(OnPoiClickListener listener) {
        this.listener = listener;
    }

    //保存数据，只包括控件而已
    class PoiViewHolder {
        TextView titleText;
        TextView addressText;
        TextView phoneText;
        TextView callCountText;
        ImageView callIcon;
        RelativeLayout itemLayout;
        LinearLayout callLayout;
    }
}
