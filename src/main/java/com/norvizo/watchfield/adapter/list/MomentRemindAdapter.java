/*
 * Draws reminder rows about moments: who acted, their avatar, when, either a type icon or comment
 * text, and a preview of the moment itself. Preview data is not in the reminder. It is looked up
 * by moment id in a map the caller supplies through setMomentInfoMap, and rows whose moment is
 * missing from the map fall back to a default thumbnail.
 */
package com.norvizo.watchfield.adapter.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.MomentInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.MomentRemindInfo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class MomentRemindAdapter extends ArrayAdapter<MomentRemindInfo> {

    private Context context;

    /**
     * Keyed by moment id as returned by getMomentInfoId; starts empty so rows render with default
     * thumbnails until a map is set.
     */
    private HashMap<String, MomentInfoVo> momentInfoMap = new HashMap<String, MomentInfoVo>();

    public MomentRemindAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    /**
     * Replaces the map without refreshing, so rows already on screen keep their old previews until
     * the list redraws them; a null map would make getView throw at the lookup.
     */
    public void setMomentInfoMap(HashMap<String, MomentInfoVo> momentInfoMap) {
        this.momentInfoMap = momentInfoMap;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MomentRemindViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_moment_remind_list, null);
            viewHolder = new MomentRemindViewHolder();
            viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.content = (TextView) convertView.findViewById(com.kwad.sdk.R.id.content);
            viewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.type_icon);
            viewHolder.noThumbText = (TextView) convertView.findViewById(R.id.nothumb_text);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
        } else {
            viewHolder = (MomentRemindViewHolder) convertView.getTag();
        }

        MomentRemindInfo info = getItem(position);
        viewHolder.nickname.setText(info.getNickname());

        // Reminders updated after the instant returned by getTodayStartMillis show hour and minute
        // only, for example 09:05; older ones add year, month and day in front.
        String
                format =
                info.getUpdateTime().after(new Date(FormatUtil.getTodayStartMillis())) ? "HH:mm"
                        : "yyyy-MM-dd HH:mm";
        SimpleDateFormat df = new SimpleDateFormat(format);
        String time = df.format(info.getUpdateTime());
        viewHolder.time.setText(time);

        String headImg = info.getHeadImg();
        // A blank avatar path shows the default head image directly instead of starting a load.
        if (FormatUtil.isBlank(headImg) == false) {
            ListUtils.loadImage(true, R.drawable.img_community_head, headImg, viewHolder.avatar);
        } else {
            viewHolder.avatar.setImageResource(R.drawable.img_community_head);
        }
        // Type 1 shows only the type icon; every other type hides it and shows the comment text.
        if (info.getType() == 1) {
            viewHolder.typeIcon.setVisibility(View.VISIBLE);
            viewHolder.content.setVisibility(View.GONE);
        } else {
            viewHolder.typeIcon.setVisibility(View.GONE);
            viewHolder.content.setVisibility(View.VISIBLE);
            viewHolder.content.setText(info.getCommentContent());
        }
        // Preview state is reset before the lookup, because a recycled row may still show the
        // previous row's image or text.
        viewHolder.thumbnail.setVisibility(View.VISIBLE);
        viewHolder.thumbnail.setImageResource(R.drawable.def_friend_pf);
        viewHolder.noThumbText.setVisibility(View.GONE);
        MomentInfoVo momentInfoVo = momentInfoMap.get(info.getMomentInfoId());
        if (momentInfoVo != null) {
            // With at least one thumbnail path, only the first is loaded, with the default picture
            // passed for both fallback arguments; any exception is logged and the row keeps the
            // reset default.
            if (ListUtils.isEmpty(momentInfoVo.getThumbnailImagePaths()) == false) {
                try {
                    viewHolder.thumbnail.setVisibility(View.VISIBLE);
                    viewHolder.noThumbText.setVisibility(View.GONE);
                    String imageUrl = momentInfoVo.getThumbnailImagePaths().get(0);
                    App.getInstance().loadImageWithPlaceholder(context, imageUrl, viewHolder.thumbnail,
                                                               R.drawable.def_friend_pf, R.drawable.def_friend_pf);
                } catch (Exception e) {
                    Log.d("PhotoGraph", "Imgae Load Failure...");
                }
            } else {
                // Without thumbnails the moment's text replaces the image; if the text is also
                // null, the default thumbnail set above stays.
                if (momentInfoVo.getContent() != null) {
                    viewHolder.thumbnail.setVisibility(View.GONE);
                    viewHolder.noThumbText.setVisibility(View.VISIBLE);
                    viewHolder.noThumbText.setText(momentInfoVo.getContent());
                }
            }
        }
        convertView.setTag(viewHolder);
        return convertView;
    }

    class MomentRemindViewHolder {
        TextView nickname;
        ImageView typeIcon;
        ImageView avatar;
        TextView content;
        ImageView thumbnail;
        TextView noThumbText;
        TextView time;
    }
}
