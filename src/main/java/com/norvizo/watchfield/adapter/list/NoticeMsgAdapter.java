/*
 * Renders notice messages as list rows with a title, a long and a short issue date, a plain-text
 * synopsis and an optional thumbnail, using a row layout shared with SysNoticeMsgAdapter. Each
 * row's views are found once at inflation and kept in a holder in the tag.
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
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.HtmlUtils;
import com.norvizo.watchfield.util.ListUtils;

import java.text.SimpleDateFormat;

public class NoticeMsgAdapter extends ArrayAdapter<NoticeMsgVo> {

    private Context context;

    public NoticeMsgAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeMsgViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_notice_message_list, null);
            viewHolder = new NoticeMsgViewHolder();
            viewHolder.fullDate = (TextView) convertView.findViewById(R.id.date_full);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.shortDate = (TextView) convertView.findViewById(R.id.date_short);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            viewHolder.synopsis = (TextView) convertView.findViewById(R.id.message);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NoticeMsgViewHolder) convertView.getTag();
        }

        NoticeMsgVo noticeMsg = getItem(position);
        viewHolder.title.setText(noticeMsg.getTitle());
        // Formatters are built per row with the default locale and time zone; the full form has
        // two spaces between date and time, while the short form keeps only month and day.
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
        viewHolder.fullDate.setText(df.format(noticeMsg.getIssueDate()));
        SimpleDateFormat df1 = new SimpleDateFormat("MM月dd日");
        viewHolder.shortDate.setText(df1.format(noticeMsg.getIssueDate()));
        // HTML tags are stripped before display, and appending an empty string makes the result
        // always text, a null one becoming the word null.
        viewHolder.synopsis.setText(HtmlUtils.stripHtml(noticeMsg.getSynopsis()) + "");
        String thumbnails = noticeMsg.getThumbnails();
        // Only a non-blank thumbnail path shows the image view, loading it with the default list
        // image; otherwise the view is hidden so recycled rows drop the previous picture.
        if (FormatUtil.isBlank(thumbnails) == false) {
            ListUtils.loadImage(true, R.drawable.def_weather_image_list, thumbnails, viewHolder.thumbnail);
            viewHolder.thumbnail.setVisibility(View.VISIBLE);
        } else {
            viewHolder.thumbnail.setVisibility(View.GONE);
        }

        return convertView;
    }

    class NoticeMsgViewHolder {
        TextView fullDate;      // 全日期（yyyy年MM月dd日  HH:mm）
        TextView shortDate;     // 短日期（MM月dd日）
        TextView title;         // 标题
        ImageView thumbnail;    // 缩略图
        TextView synopsis;      // 摘要
    }
}
