/*
 * Renders resident live-in records as rows in one of two modes, fixed at construction: checked-in
 * residents or residents awaiting review. getView reuses recycled rows through a tagged
 * ViewHolder. From the checkedIn flag it sets the status label and its color, and it chooses
 * whether the pending marker or the residence-type view is shown. It then fills the name, start
 * date, validity text and photo from the LiveInfoVo, and the same flag decides how the validity is
 * worded.
 */
package com.norvizo.watchfield.adapter.resident;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.record.LiveInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;

public class LiveInfoAdapter extends ArrayAdapter<LiveInfoVo> {
    private Context context;
    /**
     * Set once in the constructor and read for every row, since getView looks at no per-item
     * status. All rows of one adapter share the same mode.
     */
    private boolean checkedIn;

    public LiveInfoAdapter(Context context, boolean checkedIn) {
        super(context, 0);
        this.context = context;
        this.checkedIn = checkedIn;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_resident_list, null);
            holder = new ViewHolder();

            holder.divider = convertView.findViewById(R.id.item_resident_list_empty);
            holder.photo = convertView.findViewById(R.id.item_resident_list_photo);
            holder.nameView = convertView.findViewById(R.id.item_resident_list_name);
            holder.liveDateView = convertView.findViewById(R.id.item_resident_list_live_date);
            holder.validityView = convertView.findViewById(R.id.item_resident_list_validity);
            holder.statusView = convertView.findViewById(R.id.item_resident_list_status);
            holder.residenceTypeView = convertView.findViewById(R.id.item_resident_list_residence_type);
            holder.pendingView = convertView.findViewById(R.id.item_resident_list_pending);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final LiveInfoVo item = getItem(position);

        // Only the first row shows the top spacer view. Both states are written on every bind
        // because a recycled row may arrive with the other state.
        holder.divider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.statusView.setText(checkedIn ? "已入住" : "待审核");
        holder.statusView.setTextColor(ContextCompat.getColor(context, checkedIn ? R.color.resident_ok : R.color.resident_pending));
        holder.pendingView.setVisibility(checkedIn ? View.GONE : View.VISIBLE);
        holder.residenceTypeView.setVisibility(checkedIn ? View.VISIBLE : View.GONE);

        holder.nameView.setText(item.getResidentName());

        // The start date is formatted once and reused both as the live date and as the first half
        // of the validity range.
        String startDate = FormatUtil.formatDate(item.getLiveTime(), "yyyy.MM.dd");
        String endDate;
        holder.liveDateView.setText(startDate);

        // For checked-in residents, a null check end date marks the row as long-term with an
        // open-ended validity label. Otherwise the row is marked temporary, and validity reads
        // start-end with both dates in yyyy.MM.dd joined by a hyphen.
        if (checkedIn) {
            if (item.getCheckEndDate() == null) {
                holder.validityView.setText("长期有效");
                holder.residenceTypeView.setText("常住");
            } else {
                holder.residenceTypeView.setText("暂住");

                endDate = FormatUtil.formatDate(item.getCheckEndDate(), "yyyy.MM.dd");
                holder.validityView.setText(startDate + "-" + endDate);
            }
        } else {
            // Pending rows get a fixed label in place of any date range.
            holder.validityView.setText("未授权门禁");
        }

        //根据用户头像FileName 去下载用户头像.
        String imageFileName = item.getPhoto();
        // The default head icon is the image used when the photo name is blank. It is also passed
        // to ListUtils.loadImage as errorResId.
        int errorResId = R.drawable.user_head_icon;
        if (!FormatUtil.isBlank(imageFileName)) {
            ListUtils.loadImage(true, errorResId, imageFileName,
                    holder.photo);
        } else {
            // Setting the default image explicitly keeps a recycled row from showing the previous
            // resident's photo.
            holder.photo.setImageResource(errorResId);
        }
        return convertView;
    }

    class ViewHolder {
        View divider;
        ImageView photo;
        TextView nameView;
        TextView liveDateView;
        TextView validityView;
        TextView statusView;
        TextView residenceTypeView;
        TextView pendingView;
    }
}
