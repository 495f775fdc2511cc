/*
 * Binds lost-person records to rows showing name, age, a two-colored address line, a status text,
 * an optional fee and an optional action link, plus an avatar. The record's category picks the
 * meaning of a row. Category 1 shows the live address and a service fee. Any other category shows
 * the lost location and, while status is not 1, an action link that forwards taps to the
 * registered OnLostItemClickListener. Status 1 changes both the status wording and its color in
 * either category.
 */
package com.norvizo.watchfield.adapter.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.relation.LostInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;

import me.jamesxu.androidspan.AndroidSpan;

public class LostInfoAdapter extends ArrayAdapter<LostInfoVo> {

    private Context context;
    /**
     * Optional callback, null until setOnLostItemClickListener is called; taps on the action link
     * do nothing while it stays null.
     */
    private OnLostItemClickListener listener = null;

    public LostInfoAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LostInfoViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lost_status, null);
            viewHolder = new LostInfoViewHolder();
            viewHolder.personName = (TextView) convertView.findViewById(R.id.lost_differentiate);
            viewHolder.age = (TextView) convertView.findViewById(R.id.tv_age);
            viewHolder.addressText = (TextView) convertView.findViewById(R.id.lost_adress_position);
            viewHolder.statusText = (TextView) convertView.findViewById(R.id.lost_states);
            viewHolder.feeText = (TextView) convertView.findViewById(R.id.lost_attach_fee);
            viewHolder.actionText = (TextView) convertView.findViewById(R.id.lost_service_contact);
            viewHolder.photo = (ImageView) convertView.findViewById(R.id.lost_face_img);
        } else {
            viewHolder = (LostInfoViewHolder) convertView.getTag();
        }

        final LostInfoVo item = getItem(position);

        viewHolder.personName.setText(item.getLostPersonName());

        // Null or negative ages are shown as 0, so the text is never "null" or negative; for
        // example getAge() of -3 displays "0".
        int age = item.getAge() != null && item.getAge() >= 0 ? item.getAge() : 0;
        viewHolder.age.setText(age + "");

        final int category = item.getCategory();

        // Appending "" makes the chosen address a String, so a null address becomes the text
        // "null" rather than a null passed to the span builder.
        String address = (category == 1 ? item.getLiveAddress() : item.getLostAddress()) + "";
        AndroidSpan spanBuilder = new AndroidSpan();
        // Label and value are drawn as two spans in one text, the label in light blue and the
        // address in the primary selector color.
        spanBuilder.drawForegroundColor(category == 1 ? "居住地址:" : "走失位置:",
                ContextCompat.getColor(context, R.color.colorLightBlue));
        spanBuilder.drawForegroundColor(address, ContextCompat.getColor(context, R.color.colorPrimarySelector));
        viewHolder.addressText.setText(spanBuilder.getSpanText());

        final int status = item.getStatus();

        // Status 1 shows the status text in the primary selector color; every other status is
        // grey.
        int color = status != 1 ? R.color.colorGrayDefault : R.color.colorPrimarySelector;
        viewHolder.statusText.setTextColor(ContextCompat.getColor(context, color));
        // Both visibilities are reset on each bind because recycled rows can switch category: the
        // fee is shown only for category 1, and the action link only for other categories whose
        // status is not 1.
        viewHolder.feeText.setVisibility(category == 1 ? View.VISIBLE : View.GONE);
        viewHolder.actionText.setVisibility(category != 1 && status != 1 ? View.VISIBLE : View.GONE);

        if (category == 1) {
            // A null service charge shows as 0; otherwise intValue drops any fractional part
            // before the "元" suffix is added.
            viewHolder.feeText.setText("服务费用：" + (
                    item.getServiceCharge() != null ? item.getServiceCharge().intValue() : 0) + "元");
            if (status == 1) {
                viewHolder.statusText.setText("已完成");
            } else {
                viewHolder.statusText.setText("客服联系中");
            }
        } else {
            if (status != 1) {
                // The click handler captures this bind's position and item but reads the listener
                // field at tap time, so a listener set after binding still receives the tap.
                viewHolder.actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemAction(v, position, item);
                        }
                    }
                });
                viewHolder.statusText.setText("发布成功");
            } else {
                viewHolder.statusText.setText("已找到");
            }
        }

        String headImgPath = item.getHeadImgPath();

        // A blank path loads the default avatar resource directly, so a recycled row never keeps
        // the previous person's photo.
        if (!FormatUtil.isBlank(item.getHeadImgPath())) {
            ListUtils.loadImage(true, R.drawable.ic_default_avatar,
                    headImgPath, viewHolder.photo);
        } else {
            viewHolder.photo.setImageResource(R.drawable.ic_default_avatar);
        }

        // The tag is set after every bind, including the first inflate, which does not set it
        // earlier; the recycled branch above relies on it.
        convertView.setTag(viewHolder);

        return convertView;
    }

    public void setOnLostItemClickListener(OnLostItemClickListener listener) {
        this.listener = listener;
    }

    class LostInfoViewHolder {
        TextView personName, age, addressText, statusText, feeText, actionText;
        ImageView photo;
    }

    /**
     * Called when a row's action link is tapped, with that row's position and record.
     */
    public interface OnLostItemClickListener {
        void onItemAction(View view, int position, LostInfoVo item);
    }
}
