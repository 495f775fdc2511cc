/*
 * Renders system notice messages in the same row layout as NoticeMsgAdapter, filling title, a full
 * and a short send date, the message text and an optional background picture. Views are looked up
 * once when a row is inflated and kept in a holder set as the tag, which recycled rows read back.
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

import com.norvizo.drarivik.client.vo.hjapp.message.SysNoticeMsgVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;

import java.text.SimpleDateFormat;

public class SysNoticeMsgAdapter extends ArrayAdapter<SysNoticeMsgVo> {

    private Context context;

    public SysNoticeMsgAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SysNoticeMsgViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_notice_message_list, null);
            viewHolder = new SysNoticeMsgViewHolder();
            viewHolder.fullDate = (TextView) convertView.findViewById(R.id.date_full);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.shortDate = (TextView) convertView.findViewById(R.id.date_short);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            viewHolder.message = (TextView) convertView.findViewById(R.id.message);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SysNoticeMsgViewHolder) convertView.getTag();
        }

        SysNoticeMsgVo noticeMsg = getItem(position);
        viewHolder.title.setText(noticeMsg.getTitle());
        // Both dates come from getSendDate; the full form puts two spaces before the time and the
        // short form shows month and day only, both in the default locale and time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        viewHolder.fullDate.setText(df.format(noticeMsg.getSendDate()));
        SimpleDateFormat df1 = new SimpleDateFormat("MM月dd日");
        viewHolder.shortDate.setText(df1.format(noticeMsg.getSendDate()));
        // Message text is set as given, with no HTML stripping, unlike the synopsis in
        // NoticeMsgAdapter.
        viewHolder.message.setText(noticeMsg.getMsg());
        // The picture view is shown only for a non-blank background path and hidden otherwise, so
        // a recycled row cannot keep the last row's image.
        if (FormatUtil.isBlank(noticeMsg.getBackgroundPicPath()) == false) {
            ListUtils.loadImage(true, R.drawable.def_weather_image_list, noticeMsg.getBackgroundPicPath(),
                        viewHolder.thumbnail);
            viewHolder.thumbnail.setVisibility(View.VISIBLE);
        } else {
            viewHolder.thumbnail.setVisibility(View.GONE);
        }

        return convertView;
    }

    class SysNoticeMsgViewHolder {
        TextView fullDate;      // 全日期（yyyy年MM月dd日  HH:mm）
        TextView shortDate;     // 短日期（MM月dd日）
        TextView title;         // 标题
        ImageView thumbnail;    // 缩略图
        TextView message;      // 消息内容
    }
}
