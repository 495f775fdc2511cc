/*
 * Lists resident self-registration records. Each row has a title joined from block, building and
 * unit names, the house names, a color icon that cycles with position, and an action button.
 * getView reuses rows through a tagged ViewHolder. On each bind it sets the button's enabled
 * state, selected state and label from the record's check flag. It also attaches a click handler
 * that passes the view, position and record to the OnItemActionListener most recently given to
 * setOnActionListener.
 */
package com.norvizo.watchfield.adapter.resident;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.drarivik.client.enums.StatusType;
import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentSelfRegistrationVo;
import com.norvizo.watchfield.R;

public class ResidentRegistrationAdapter extends ArrayAdapter<ResidentSelfRegistrationVo> {
    /**
     * Null until setOnActionListener is called. It is read when a click happens, not when the row
     * is bound, so a listener set after rows are shown still receives clicks.
     */
    private OnItemActionListener listener = null;
    private Context context;

    public ResidentRegistrationAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater
                    .from(context)
                    .inflate(R.layout.item_residence_apply_list, null);
            holder = new ViewHolder();

            holder.icon = convertView.findViewById(R.id.item_residence_apply_list_icon);
            holder.titleView = convertView.findViewById(R.id.item_residence_apply_list_title);
            holder.houseNamesView = convertView.findViewById(R.id.item_residence_apply_list_address);
            holder.actionButton = convertView.findViewById(R.id.item_residence_apply_list_action);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ResidentSelfRegistrationVo item = getItem(position);
        // The title is joined with hyphens in the order block-building-unit.
        holder.titleView.setText(
                item.getBlockName() + "-" + item.getBuildingName() +
                        "-" + item.getUnitName());
        holder.houseNamesView.setText(item.getHouseNames());

        // Uses the same three-row color cycle: remainder 0 gives yellow, 1 gives green and 2 gives
        // red.
        int i = position % 3;
        if (i == 2) {
            holder.icon.setImageResource(R.drawable.public_address_red);
        } else if (i == 1) {
            holder.icon.setImageResource(R.drawable.public_address_green);
        } else if (i == 0) {
            holder.icon.setImageResource(R.drawable.public_address_yellow);
        }

        int checkFlag = item.getCheckFlag();
        // Flag 2 gives an enabled, selected button, flags 3 and 6 give an enabled, unselected
        // button, and any other flag disables it. Every branch sets both states, because recycled
        // rows keep the previous row's states.
        switch (checkFlag) {
            case 2:
                holder.actionButton.setEnabled(true);
                holder.actionButton.setSelected(true);
                break;
            case 3:
            case 6:
                holder.actionButton.setEnabled(true);
                holder.actionButton.setSelected(false);
                break;
            default:
                holder.actionButton.setEnabled(false);
                holder.actionButton.setSelected(false);
                break;
        }

        // Flags 2, 4 and 6 get fixed labels here. Every other flag falls back to the description
        // EnumStatus holds for resident_check_flag. Flag 4 shows its own label, but the switch
        // above leaves its button disabled.
        String name = new Integer(2).equals(item.getCheckFlag()) ? "取消备案" :
                new Integer(4).equals(item.getCheckFlag()) ? "取消备案中" :
                        new Integer(6).equals(item.getCheckFlag()) ? "取消未通过" :

                                EnumStatus.getDescByType(StatusType.resident_check_flag, item.getCheckFlag());
        holder.actionButton.setText(name);

        // A new handler is set on each bind so that the captured position and item belong to the
        // current row, not the one this recycled view last showed. With no listener registered, a
        // click does nothing.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(v, position, item);
                }
            }
        });

        return convertView;
    }

    /**
     * Replaces any earlier listener. Passing null stops forwarding clicks.
     */
    public void setOnActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Receives taps on a row's action button together with the row position and its registration
     * record.
     */
    public interface OnItemActionListener {
        void onAction(View view, int position, ResidentSelfRegistrationVo item);
    }

    class ViewHolder {
        ImageView icon;
        TextView titleView;
        TextView houseNamesView;
        TextView actionButton;
    }
}
