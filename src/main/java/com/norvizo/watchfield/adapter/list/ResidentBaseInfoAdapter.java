/*
 * Binds resident base info to rows with an avatar, a name, an owner badge and a certification
 * badge. Badge visibility is recomputed on every bind from the record's certificate flag and owner
 * field, so recycled rows never keep another resident's badges. The name falls back through
 * resident name, nickname and mobile number. The holder is attached as the row tag after binding
 * and read back when a row is recycled.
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
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;

public class ResidentBaseInfoAdapter extends ArrayAdapter<ResidentBaseInfoVo> {

    private Context context;

    public ResidentBaseInfoAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResidentBaseInfoViewHolder baseInfoViewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_resident_base_info, null);
            baseInfoViewHolder = new ResidentBaseInfoViewHolder();
            LinearLayout textLayout = (LinearLayout) convertView.findViewById(R.id.item_layout_text);
            baseInfoViewHolder.headerImage = (ImageView) convertView.findViewById(R.id.imageview_head_img);
            baseInfoViewHolder.nameText = (TextView) convertView.findViewById(R.id.textview_resident_name);
            baseInfoViewHolder.ownerBadge = (TextView) convertView.findViewById(R.id.textview_resident_owner);
            baseInfoViewHolder.certifiedBadge = (ImageView) convertView.findViewById(R.id.imageview_certified);
        } else {
            baseInfoViewHolder = (ResidentBaseInfoViewHolder) convertView.getTag();
        }

        final ResidentBaseInfoVo residentBaseInfoVo = getItem(position);
        // A blank URL sets the default avatar directly, so a recycled row drops the previous
        // resident's image.
        if (!FormatUtil.isBlank(residentBaseInfoVo.getHeaderImagUrl())) {
            ListUtils.loadImage(true, R.drawable.ic_default_avatar,
                    residentBaseInfoVo.getHeaderImagUrl(),
                    baseInfoViewHolder.headerImage);
        } else {
            baseInfoViewHolder.headerImage.setImageResource(R.drawable.ic_default_avatar);
        }

        // Only the exact string "1" shows the badge; the flag must be non-null because equals is
        // called on it.
        if (residentBaseInfoVo.getCertificateCheckFlag().equals("1")) {
            baseInfoViewHolder.certifiedBadge.setVisibility(View.VISIBLE);
        } else {
            baseInfoViewHolder.certifiedBadge.setVisibility(View.GONE);
        }

        // A non-owner row uses INVISIBLE rather than GONE, so the badge's space stays reserved in
        // the layout.
        if (residentBaseInfoVo.getIsOwner() == 1) {
            baseInfoViewHolder.ownerBadge.setVisibility(View.VISIBLE);
        } else {
            baseInfoViewHolder.ownerBadge.setVisibility(View.INVISIBLE);
        }

        // The first non-null value wins, and only null is skipped. A record with no resident name
        // but an empty nickname shows empty text, and with all three null the label is "".
        String nameLabel = residentBaseInfoVo.getResidentname() != null ?
                residentBaseInfoVo.getResidentname() :
                residentBaseInfoVo.getNickname() != null ? residentBaseInfoVo.getNickname() :
                        residentBaseInfoVo.getTelmobile() != null ? residentBaseInfoVo.getTelmobile() : "";

        baseInfoViewHolder.nameText.setText(nameLabel);
        // Storing the holder here is what lets the recycled branch find it, since the inflate
        // branch never sets the tag.
        convertView.setTag(baseInfoViewHolder);
        return convertView;
    }

    class ResidentBaseInfoViewHolder {
        ImageView headerImage;
        TextView nameText;
        TextView ownerBadge;
        ImageView certifiedBadge;
    }
}
