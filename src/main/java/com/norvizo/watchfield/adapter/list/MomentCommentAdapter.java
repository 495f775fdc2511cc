/*
 * Renders the comments on a moment: avatar, commenter name, update time, content, an optional
 * target name, and an icon shown only on the first row. The time pattern depends on whether the
 * update time falls after the start of today. Each row's root layout forwards both taps and long
 * presses to one OnCommentClickListener, which tells them apart by the state argument.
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

import com.norvizo.drarivik.client.vo.hjapp.MomentCommentVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MomentCommentAdapter extends ArrayAdapter<MomentCommentVo> {

    /**
     * Created on the first inflate and reassigned on each later inflate; it holds no other state.
     */
    LayoutInflater inflater;
    private Context context;
    private OnCommentClickListener listener = null;

    public MomentCommentAdapter(Context context) {
        super(context, 0);
        this.context = context;

    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        CommentViewHolder viewHolder;

        if (convertView == null) {
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_moment_comment, null);
            viewHolder = new CommentViewHolder();
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.imageview_head_img);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.textview_comment_name);
            viewHolder.objectText = (TextView) convertView.findViewById(R.id.name_text);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.time_text);
            viewHolder.contentText = (TextView) convertView.findViewById(com.kwad.sdk.R.id.content);
            viewHolder.objectLayout = (LinearLayout) convertView.findViewById(R.id.container);
            viewHolder.likeIcon = (ImageView) convertView.findViewById(R.id.imageview_like_icon);
            viewHolder.commentLayout = (LinearLayout) convertView.findViewById(R.id.layout_comment_root);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommentViewHolder) convertView.getTag();
        }

        final MomentCommentVo comment = getItem(position);

        if (!FormatUtil.isBlank(comment.getHeadImg())) {
            ListUtils.loadImage(false, R.drawable.ic_default_avatar,
                    comment.getHeadImg(), viewHolder.avatar);
        } else {
            viewHolder.avatar.setImageResource(R.drawable.ic_default_avatar);
        }

        viewHolder.nameText.setText(comment.getCommentName());

        // Comments updated after today's start show only hour and minute, such as 09:30, while
        // older ones also carry year, month and day. getUpdateTime must be non-null because
        // after() is called on it.
        String pattern = comment.getUpdateTime().after(new Date(FormatUtil.getTodayStartMillis())) ? "HH:mm" : "yyyy-MM-dd HH:mm";

        // A new formatter is built on each bind with the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);

        String updateTime = formatter.format(comment.getUpdateTime());
        viewHolder.timeText.setText(updateTime);
        viewHolder.contentText.setText(comment.getCommentContent());
        // INVISIBLE rather than GONE keeps the icon's space reserved in every row.
        viewHolder.likeIcon.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);

        // Only null hides the target layout; an empty target name still shows the layout, with
        // empty text.
        if (comment.getCommentObjectName() != null) {
            viewHolder.objectLayout.setVisibility(View.VISIBLE);
            viewHolder.objectText.setText(comment.getCommentObjectName());
        } else {
            viewHolder.objectLayout.setVisibility(View.GONE);
            // The text is cleared so a recycled row carries no stale target name.
            viewHolder.objectText.setText("");
        }

        // Both listeners are replaced on every bind, so a recycled row reports its current
        // position and comment.
        viewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentAction(v, position, comment, 0);
                }
            }
        });

        viewHolder.commentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onCommentAction(v, position, comment, 1);
                }
                // Returning true consumes the long press, so a plain click is not delivered after
                // it.
                return true;
            }
        });

        return convertView;
    }

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        this.listener = listener;
    }

    static class CommentViewHolder {
        ImageView avatar;
        TextView nameText;
        TextView objectText;
        TextView contentText;
        TextView timeText;
        LinearLayout objectLayout;
        ImageView likeIcon;
        LinearLayout commentLayout;
    }

    /**
     * state is 0 for a tap and 1 for a long press on the comment row.
     */
    public interface OnCommentClickListener {
        void onCommentAction(View view, int position, MomentCommentVo item, int state);
    }
}
