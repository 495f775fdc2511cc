/*
 * Builds a two-kind list: position 0 is a header with the logged-in user's name and avatar, and
 * every later position is a block holding a resident grid, an empty-state text and an add button.
 * The adapter's own String items only decide how many rows exist. Resident data lives in the list
 * given to the constructor or setResidents, and is shown through a nested ResidentAdapter. Grid
 * taps and button taps both reach the single OnResidentClickListener, with position -1 and a null
 * item marking the button.
 */
package com.norvizo.watchfield.adapter.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.view.NoScrollGridView;

import java.util.List;

public class ResidentListAdapter extends ArrayAdapter<String> {

    /**
     * Reassigned whenever a new row has to be inflated.
     */
    LayoutInflater inflater;
    private Context context;
    private OnResidentClickListener listener = null;
    /**
     * The grid's adapter, null until the first grid row is bound; after that, setResidents pushes
     * new data into it.
     */
    private ResidentAdapter gridAdapter;
    /**
     * The current residents, read by each grid bind for the empty-state check.
     */
    private List<ResidentBaseInfoVo> residents;

    public ResidentListAdapter(Context context, List<ResidentBaseInfoVo> residents) {
        super(context, 0);
        this.context = context;
        this.residents = residents;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view type decides which holder class sits in the tag; since getViewTypeCount returns
        // 2, the list only hands back recycled views of the same type.
        int itemType = getItemViewType(position);
        ResidentHeaderViewHolder headerViewHolder = null;
        ResidentGridViewHolder gridViewHolder = null;

        if (convertView == null) {
            inflater = LayoutInflater.from(context);
            if (itemType == 0) {
                // Inflating with parent and false gives the row layout params from the parent
                // without attaching it, leaving attachment to the list.
                convertView = inflater.inflate(R.layout.z_organization_item_header, parent, false);
                headerViewHolder = new ResidentHeaderViewHolder();
                headerViewHolder.avatar = (ImageView) convertView.findViewById(R.id.imageview_user_head);
                headerViewHolder.nameText = (TextView) convertView.findViewById(R.id.textview_user_name);
                convertView.setTag(headerViewHolder);
            } else if (itemType == 1) {
                convertView = inflater.inflate(R.layout.z_organization_item_residents, parent, false);
                gridViewHolder = new ResidentGridViewHolder();
                gridViewHolder.gridView = (NoScrollGridView) convertView.findViewById(R.id.other_group_member_grid);
                gridViewHolder.actionButton = (Button) convertView.findViewById(R.id.button_to_add);
                gridViewHolder.emptyText = (TextView) convertView.findViewById(R.id.textview_no_resident);
                convertView.setTag(gridViewHolder);
            }
        } else {
            if (itemType == 0) {
                headerViewHolder = (ResidentHeaderViewHolder) convertView.getTag();
            } else if (itemType == 1) {
                gridViewHolder = (ResidentGridViewHolder) convertView.getTag();
            }
        }

        // Fetched on every bind but used only by the header branch.
        UserLoginEntity userLoginEntity = ListUtils.getLoginUser(context);

        if (itemType == 0) {
            // The name falls back from resident name to nickname to login number; if all three are
            // null, the text is not set at all.
            if (userLoginEntity.getResidentName() != null) {
                headerViewHolder.nameText.setText(userLoginEntity.getResidentName());
            } else if (userLoginEntity.getNickName() != null) {
                headerViewHolder.nameText.setText(userLoginEntity.getNickName());
            } else if (userLoginEntity.getLoginNum() != null) {
                headerViewHolder.nameText.setText(userLoginEntity.getLoginNum());
            }

            if (!FormatUtil.isBlank(userLoginEntity.getHeaderImagUrl())) {
                ListUtils.loadImage(true, R.drawable.ic_default_avatar, userLoginEntity.getHeaderImagUrl(), headerViewHolder.avatar);
            } else {
                headerViewHolder.avatar.setImageResource(R.drawable.ic_default_avatar);
            }
        } else if (itemType == 1) {
            // residents must be non-null here; an empty list shows the empty-state text above the
            // grid.
            if (residents.size() == 0) {
                gridViewHolder.emptyText.setVisibility(View.VISIBLE);
            } else {
                gridViewHolder.emptyText.setVisibility(View.GONE);
            }

            // One grid adapter is created on the first grid bind and attached only to that grid.
            // It is filled with the stored list here, and later changes arrive through
            // setResidents.
            if (gridAdapter == null) {
                gridAdapter = new ResidentAdapter(context);
                gridAdapter.addAll(residents);
                gridViewHolder.gridView.setAdapter(gridAdapter);
            }

            // The item is read from the grid's own adapter at tap time, so it reflects the latest
            // setResidents contents.
            gridViewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
                        ResidentBaseInfoVo resident = (ResidentBaseInfoVo) parent.getAdapter().getItem(position);
                        listener.onResidentClick(view, position, resident);
                    }
                }
            });

            gridViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Position -1 and a null item tell the listener that the add button was
                        // tapped rather than a grid entry.
                        listener.onResidentClick(v, -1, null);
                    }
                }
            });

            // Gives the add button focus and raises it above its siblings in the row's drawing
            // order.
            gridViewHolder.actionButton.requestFocus();
            gridViewHolder.actionButton.bringToFront();
        }

        return convertView;
    }

    /**
     * Replaces the stored list and, once the grid adapter exists, copies the new items into it.
     * Before the first grid bind only the field changes, and that bind loads it.
     */
    public void setResidents(List<ResidentBaseInfoVo> residents) {
        this.residents = residents;
        if (gridAdapter != null) {
            gridAdapter.clear();
            gridAdapter.addAll(residents);
            gridAdapter.notifyDataSetChanged();
        }
    }

    public void setOnResidentClickListener(OnResidentClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header (type 0); every other position is a grid block (type 1).
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values returned by getItemViewType, so the list keeps
        // a separate recycle pool for each type.
        return 2;
    }

    public interface OnResidentClickListener {
        /**
         * position is the grid index of the tapped resident, or -1 with a null item for the add
         * button.
         */
        void onResidentClick(View view, int position, ResidentBaseInfoVo item);
    }

    public class ResidentHeaderViewHolder {
        ImageView avatar;
        TextView nameText;
    }

    public class ResidentGridViewHolder {
        NoScrollGridView gridView;
        TextView emptyText;
        Button actionButton;
    }
}
