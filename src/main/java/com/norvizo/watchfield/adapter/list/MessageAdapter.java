/*
 * Builds the rows of a mixed message list in which each entry is either a system notice or a
 * platform notice, drawing source, title, icon, send time and an unread badge. The message objects
 * come from the adapter's own list through getItem. The unread counts come from the separate list
 * of maps given to the constructor, read at the same position, so both lists must stay in the same
 * order and length.
 */
package com.norvizo.watchfield.adapter.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.message.NoticeMsgVo;
import com.norvizo.drarivik.client.vo.hjapp.message.SysNoticeMsgVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.util.FormatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageAdapter extends ArrayAdapter {

    private Context context;
    /**
     * Per-row extra data kept beside the adapter's own items; each map is expected to hold an
     * Integer under the key unRead.
     */
    private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    public MessageAdapter(Context context, List<Map<String, Object>> items) {
        super(context, 0);
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_msg_list, null);
            viewHolder = new MessageViewHolder();
            viewHolder.unreadCount = (TextView) convertView.findViewById(R.id.unread_count);
            viewHolder.source = (TextView) convertView.findViewById(R.id.source);
            viewHolder.time = (TextView) convertView.findViewById(com.beizi.ad.R.id.time);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.title = (TextView) convertView.findViewById(com.kwad.sdk.R.id.content);
            // The tag is set only when a row is first inflated, and recycled rows read it back in
            // the else branch.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) convertView.getTag();
        }

        Object object = getItem(position);
        Map<String, Object> item = this.items.get(position);
        long sendTime = System.currentTimeMillis();
        int unreadCount = 0;
        // Any entry that is not a SysNoticeMsgVo is cast to NoticeMsgVo, so the item list may hold
        // only these two types or the cast throws.
        if (object instanceof SysNoticeMsgVo) {
            SysNoticeMsgVo msg = (SysNoticeMsgVo) object;
            viewHolder.source.setText("守望系统通知");
            if (!FormatUtil.isBlank(msg.getTitle())) {
                viewHolder.title.setText(msg.getTitle() + "");
            } else {
                viewHolder.title.setText("");
            }
            viewHolder.icon.setImageResource(R.drawable.icon_msg_sys_notice);
            sendTime = msg.getSendDate().getTime();
            // Unboxing the map value throws if the unRead key is absent or null.
            unreadCount = (Integer) item.get("unRead");
        } else {
            NoticeMsgVo msg = (NoticeMsgVo) object;
            viewHolder.source.setText(msg.getPlatfromName());
            if (!FormatUtil.isBlank(msg.getTitle())) {
                viewHolder.title.setText(msg.getTitle());
            } else {
                viewHolder.title.setText("");
            }

            // Platform type picks the icon: 4, 3 and 2 each have their own drawable, and every
            // other value, such as 0 or 1, uses the default one.
            int type = msg.getPlatformType();
            if (type == 4) {
                viewHolder.icon.setImageResource(R.drawable.icon_msg_notice_park);
            } else if (type == 3) {
                viewHolder.icon.setImageResource(R.drawable.icon_msg_notice_head);
            } else if (type == 2) {
                viewHolder.icon.setImageResource(R.drawable.icon_msg_notice_jw);
            } else {
                viewHolder.icon.setImageResource(R.drawable.icon_msg_notice_default);
            }
            sendTime = msg.getIssueDate().getTime();
            unreadCount = (Integer) item.get("unRead");
        }

        // Formats the send time with the current clock as reference, fetched afresh for each row.
        String formatTime = FormatUtil.formatChatTime(sendTime, System.currentTimeMillis());
        viewHolder.time.setText(formatTime);

        // A count of zero or less hides the badge entirely; a count of 3 shows the text 3.
        // Visibility is set in both branches because recycled rows may carry the previous row's
        // state.
        if (unreadCount <= 0) {
            viewHolder.unreadCount.setVisibility(View.GONE);
        } else {
            viewHolder.unreadCount.setVisibility(View.VISIBLE);
            viewHolder.unreadCount.setText("" + unreadCount);
        }

        return convertView;
    }

    class MessageViewHolder {
        ImageView icon;
        TextView unreadCount; // 未读数量
        TextView source; // 来源
        TextView time;   // 发送日期
        TextView title;  // 标题
    }
}
