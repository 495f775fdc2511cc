/*
 * Lists neighbors with an avatar and a display name, reusing the resident info row layout with its
 * owner and certified badges hidden. The name comes from comparing each neighbor's login number
 * with the logged-in user returned by ListUtils.getLoginUser. The user's own row reads "我". Other
 * rows show the nickname or, when it is blank, a masked phone built from the login number.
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

import com.norvizo.drarivik.client.vo.hjapp.NeighborVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;

public class NeighborAdapter2 extends ArrayAdapter<NeighborVo> {

    private Context context;

    public NeighborAdapter2(Context context) {
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NeighborViewHolder neighborViewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_resident_base_info, null);
            neighborViewHolder = new NeighborViewHolder();
            neighborViewHolder.headerImage = (ImageView) convertView.findViewById(R.id.imageview_head_img);
            neighborViewHolder.nameText = (TextView) convertView.findViewById(R.id.textview_resident_name);
            neighborViewHolder.ownerBadge = (TextView) convertView.findViewById(R.id.textview_resident_owner);
            // Both badges are hidden once at inflate and never shown again, so recycled rows keep
            // them hidden without any per-bind work.
            neighborViewHolder.ownerBadge.setVisibility(View.GONE);
            neighborViewHolder.certifiedBadge = (ImageView) convertView.findViewById(R.id.imageview_certified);
            neighborViewHolder.certifiedBadge.setVisibility(View.GONE);
        } else {
            neighborViewHolder = (NeighborViewHolder) convertView.getTag();
        }

        final NeighborVo neighbor = getItem(position);
        if (!FormatUtil.isBlank(neighbor.getHeaderImagUrl())) {
            ListUtils.loadImage(true, R.drawable.ic_default_avatar,
                    neighbor.getHeaderImagUrl(), neighborViewHolder.headerImage);
        } else {
            // The default drawable is set explicitly so a recycled row drops any image loaded for
            // an earlier neighbor.
            neighborViewHolder.headerImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_default_avatar));
        }

        // The login user is fetched on every bind; the neighbor's login number must be non-null
        // because equals is called on it.
        UserLoginEntity userLoginEntity = ListUtils.getLoginUser(context);

        if (neighbor.getLoginNum().equals(userLoginEntity.getLoginNum())) {
            neighborViewHolder.nameText.setText("我");
        } else {
            if (!FormatUtil.isBlank(neighbor.getNickname())) {
                neighborViewHolder.nameText.setText(neighbor.getNickname());
            } else {
                // Used only when the nickname is blank; maskPhone receives the raw login number.
                neighborViewHolder.nameText.setText(FormatUtil.maskPhone(neighbor.getLoginNum()));
            }
        }

        // The tag is set after every bind, including the first inflate where it was not set yet;
        // the recycled branch reads it back.
        convertView.setTag(neighborViewHolder);
        return convertView;
    }

    class NeighborViewHolder {
        ImageView headerImage;
        TextView nameText;
        TextView ownerBadge;
        ImageView certifiedBadge;
    }
}
