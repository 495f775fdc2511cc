/*
 * Lists neighbors with an avatar, a rank number, a display name and a signature line. The avatar
 * loads from the entry's image URL when it is not blank, else a default drawable is shown. The
 * name is "我" when the entry's login number equals that of the logged-in user, else the nickname,
 * else a masked form of the login number.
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
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;

/**
 * 邻居适配器
 */
public class NeighborAdapter extends ArrayAdapter<NeighborVo> {
    private Context context;

    public NeighborAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        NeighborViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so nothing is attached here; the list adds the returned
            // view itself.
            convertView = LayoutInflater.from(context).inflate(2131362233, null);

            holder = new NeighborViewHolder();
            holder.avatarView = convertView.findViewById(2131231078);
            holder.nicknameText = convertView.findViewById(2131232864);
            holder.moodText = convertView.findViewById(2131232241);
            holder.indexText = convertView.findViewById(2131232081);
        } else {
            holder = (NeighborViewHolder) convertView.getTag();
        }

        final NeighborVo item = getItem(position);
        String photo = item.getHeaderImagUrl();
        // A non-blank URL is loaded through ListUtils, which also receives the default avatar
        // resource.
        if (!FormatUtil.isBlank(photo)) {//说明当前用户设置了个性头像
            ListUtils.loadImage(true, 2131165535, photo, holder.avatarView);
        } else {
            // A blank URL sets the default avatar directly, replacing any photo left on a recycled
            // row.
            holder.avatarView.setImageDrawable(ContextCompat.getDrawable(context, 2131165535));
        }
        // Ranks count from 1, so position 0 shows "1".
        holder.indexText.setText("" + (position + 1));
        // The logged-in user is fetched on every bind and compared by login number.
        UserLoginEntity ule = ListUtils.getLoginUser(context);
        if (item.getLoginNum().equals(ule.getLoginNum())) {
            holder.nicknameText.setText("我");
        } else {
            // A missing nickname falls back to the masked login number, so a full phone number is
            // never shown as the name.
            if (item.getNickname() != null)
                holder.nicknameText.setText(item.getNickname());
            else
                holder.nicknameText.setText(FormatUtil.maskPhone(item.getLoginNum()));  // 脱敏
        }
        // A null signature shows a fixed not-set notice in place of a blank line.
        if (item.getMood() != null)
            holder.moodText.setText("个性签名：" + item.getMood());
        else
            holder.moodText.setText("【个性签名】未设置");

        // The holder is stored on every call; for a recycled view it is the holder already read
        // from the tag.
        convertView.setTag(holder);
        return convertView;
    }

    //保存数据，只包括控件而已
    class NeighborViewHolder {
        ImageView avatarView;
        TextView nicknameText;
        TextView moodText;
        TextView indexText;
    }
}
