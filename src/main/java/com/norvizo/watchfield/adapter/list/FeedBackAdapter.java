/*
 * Renders feedback entries with a type name and icon, a colored status label and a date, and lets
 * only replied or finished entries take taps. The constructor loads the reply icon and the
 * type-name array once. getView indexes the array by the entry's type, picks color, text and icon
 * from the status, and passes row taps to the listener set through setListener. The date shown is
 * the reply time, else the creation time, else the current moment.
 */
package com.norvizo.watchfield.adapter.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.FeedBackInfoVo;
import com.norvizo.watchfield.util.FormatUtil;

import java.util.Date;

/**
 * 意见反馈适配器
 */
public class FeedBackAdapter extends ArrayAdapter<FeedBackInfoVo> {
    private Context context;
    private String[] typeNames;
    private Drawable replyIcon;
    /**
     * Stays null until setListener is called and is checked when a tap happens, so taps before
     * that do nothing.
     */
    private OnFeedBackClickListener listener = null;

    public FeedBackAdapter(Context context) {
        super(context, 0);
        this.context = context;
        this.replyIcon = ContextCompat.getDrawable(context, 2131165469);
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set here,
        // once, to its minimum size.
        replyIcon.setBounds(0, 0, replyIcon.getMinimumWidth(), replyIcon.getMinimumHeight());
        // The array is indexed from 0, while types start at 1.
        this.typeNames = context.getResources().getStringArray(2130837504);
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, ViewGroup parent) {
        FeedBackViewHolder holder;
        if (convertView == null) {
            //使用ViewHolder
            convertView = LayoutInflater.from(context).inflate(2131362231, null);

            holder = new FeedBackViewHolder();
            holder.statusText = convertView.findViewById(2131231353);
            holder.typeText = convertView.findViewById(2131231355);
            holder.dateText = convertView.findViewById(2131231354);
            holder.iconView = convertView.findViewById(2131231352);
            convertView.setTag(holder);
        } else {
            holder = (FeedBackViewHolder) convertView.getTag();
        }

        //数据源
        final FeedBackInfoVo item = getItem(position);

        // An entry with no type falls back to 1, the first name and icon.
        int inforType = 1;
        if (item.getInforType() != null) {
            inforType = item.getInforType();
        }
        // Type 2 reads typeNames[1]. A type outside 1 to the array length has no matching name.
        holder.typeText.setText(typeNames[inforType - 1]);
        // Only types 1 to 3 have icons; any other type leaves whatever image the view already
        // shows.
        switch (inforType) {
            case 1:
                holder.iconView.setImageResource(2131165285);
                break;
            case 2:
                holder.iconView.setImageResource(2131165286);
                break;
            case 3:
                holder.iconView.setImageResource(2131165287);
                break;
            default:
                break;
        }

        int status = item.getStatus();
        // Status 1, status 2 and every other value each map to one color. The label text below
        // uses the same three-way split, so status 4 shows the finished text.
        holder.statusText.setTextColor(ContextCompat.getColor(context, status == 1 ? 2131034137 : (status == 2 ? 2131034136 : 2131034352)));
        String statusText = (status == 1 ? "审核中" : (status == 2 ? "已回复" : "已结束"));
        holder.statusText.setText(statusText);

        switch (status) {
            case 1:
                // Under review: no reply icon, and the row ignores taps. The listener is cleared
                // because a recycled row may still carry one from a replied entry.
                holder.statusText.setCompoundDrawables(null, null, null, null);
                convertView.setOnClickListener(null);
                convertView.setClickable(false);
                break;
            case 2:
            case 3:
                // Replied and finished entries show the reply icon and forward row taps along with
                // their position and entry.
                holder.statusText.setCompoundDrawables(null, null, replyIcon, null);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onItemClick(v, position, item);
                    }
                });
                break;
            default:
                break;
        }

        // The current moment is the last fallback, used only when the entry has neither a reply
        // time nor a creation time.
        Date date = new Date(System.currentTimeMillis());
        if (item.getReplyTime() != null) {
            date = item.getReplyTime();
        } else if (item.getCreateTime() != null) {
            date = item.getCreateTime();
        }
        holder.dateText.setText(FormatUtil.formatDate(date, "yyyy年MM月dd日"));
        return convertView;
    }

    //item点击事件接口
    public interface OnFeedBackClickListener {
        void onItemClick(View view, int position, FeedBackInfoVo feed);
    }

    public void setListener(OnFeedBackClickListener listener) {
        this.listener = listener;
    }

    //保存数据，只包括控件而已
    class FeedBackViewHolder {
        TextView statusText;
        TextView typeText;
        TextView dateText;
        ImageView iconView;
    }
}
