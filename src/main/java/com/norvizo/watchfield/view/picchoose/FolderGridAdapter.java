/*
 * Adapter that shows one grid cell per picture folder, with its name, its picture count and its
 * first picture as the cover. Rows are recycled through a ViewHolder kept in the view tag. Covers
 * are requested from a BitmapCache owned by this adapter. The shared loadCallback applies a bitmap
 * only if the ImageView still carries the path it was requested for.
 */
package com.norvizo.watchfield.view.picchoose;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.watchfield.R;

import java.util.List;

/**
 * 相册文件夹列表：封面（第一张图片）、名称、图片数
 */
public class FolderGridAdapter extends BaseAdapter {

    private Activity activity;
    private List<PicFolder> folders;
    private BitmapCache bitmapCache = new BitmapCache();

    public FolderGridAdapter(Activity activity, List<PicFolder> folders) {
        this.activity = activity;
        this.folders = folders;
    }

    @Override
    public int getCount() {
        // A null folder list reports zero items.
        return folders == null ? 0 : folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_folder_grid, null);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.folder_cover);
            holder.name = (TextView) convertView.findViewById(R.id.folder_name);
            holder.count = (TextView) convertView.findViewById(R.id.folder_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PicFolder folder = folders.get(position);
        holder.name.setText(folder.name);
        // Example: a folder with 12 pictures shows "12张".
        holder.count.setText(folder.count + "张");
        if (folder.pics != null && !folder.pics.isEmpty()) {
            PicItem cover = folder.pics.get(0);
            // The tag lets the callback drop a bitmap meant for a recycled row.
            holder.cover.setTag(cover.path);
            bitmapCache.loadImage(holder.cover, cover.thumbPath, cover.path, loadCallback);
        } else {
            // With the tag cleared, a late callback for this recycled cell's old cover fails the
            // equals check. Clearing the bitmap keeps the old cover from staying in the cell.
            holder.cover.setTag(null);
            holder.cover.setImageBitmap(null);
        }
        return convertView;
    }

    private final BitmapCache.ImageLoadCallback loadCallback = new BitmapCache.ImageLoadCallback() {
        @Override
        public void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
            // params[0] is compared with the tag that getView set to the cover's path. Results for
            // a cell that has since moved to another folder are dropped.
            if (imageView != null && bitmap != null && params[0] != null
                    && params[0].equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };

    static class ViewHolder {
        ImageView cover;
        TextView name;
        TextView count;
    }
}
