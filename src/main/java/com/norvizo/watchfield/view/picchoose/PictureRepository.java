/*
 * Reads the device's images from MediaStore and groups them into folders by bucket name. Each item
 * carries its file path, its display name and, when MediaStore has one, a thumbnail path. A
 * process-wide singleton holds the ContentResolver that init sets and the last folder list. init
 * must run before the first getFolders, which reads once and then serves the stored list until a
 * refresh is asked for. Reading runs two queries: first the thumbnails into a map keyed by image
 * id, then the images, newest first.
 */
package com.norvizo.watchfield.view.picchoose;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机相册：按文件夹分组的图片（MediaStore），带缩略图路径
 */
public class PictureRepository {

    /**
     * Created on the first getInstance call and kept for the life of the process, together with
     * its resolver and folder list.
     */
    private static PictureRepository instance;

    private ContentResolver contentResolver;
    private List<PicFolder> folders;

    public static synchronized PictureRepository getInstance() {
        if (instance == null) {
            instance = new PictureRepository();
        }
        return instance;
    }

    /**
     * Only the first context's resolver is kept; later calls do nothing.
     */
    public void init(Context context) {
        if (contentResolver == null) {
            contentResolver = context.getContentResolver();
        }
    }

    /**
     * @param refresh read MediaStore again; otherwise the folders read last time are returned
     */
    public List<PicFolder> getFolders(boolean refresh) {
        // Callers get the same list object on every call until a refresh replaces it, so they
        // share it.
        if (refresh || folders == null) {
            folders = readFolders();
        }
        return folders;
    }

    private List<PicFolder> readFolders() {
        Map<String, String> thumbnails = readThumbnails();
        // A LinkedHashMap keeps folders in first-seen order. Because rows come newest first, the
        // folder with the newest picture leads. For example, rows Camera, Screenshots, Camera give
        // [Camera (2), Screenshots (1)].
        Map<String, PicFolder> byName = new LinkedHashMap<String, PicFolder>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // The columns are read below by position: 0 id, 1 path, 2 display name, 3 bucket.
        // Reordering this array means changing those indexes.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(1);
                    // Rows without a file path are skipped and are not counted.
                    if (path == null) {
                        continue;
                    }
                    String bucket = cursor.getString(3);
                    // All images without a bucket share one folder whose name is empty.
                    if (bucket == null) {
                        bucket = "";
                    }
                    PicFolder folder = byName.get(bucket);
                    if (folder == null) {
                        folder = new PicFolder();
                        folder.name = bucket;
                        folder.pics = new ArrayList<PicItem>();
                        byName.put(bucket, folder);
                    }
                    PicItem item = new PicItem();
                    item.name = cursor.getString(2);
                    item.path = path;
                    // The image id links the two queries. An image with no thumbnail row gets a
                    // null thumbPath.
                    item.thumbPath = thumbnails.get(cursor.getString(0));
                    folder.pics.add(item);
                    // count always equals pics.size(), since both change together here and nowhere
                    // else in this class.
                    folder.count++;
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList<PicFolder>(byName.values());
    }

    /**
     * image id -> thumbnail path
     */
    @SuppressWarnings("deprecation")
    private Map<String, String> readThumbnails() {
        Map<String, String> thumbnails = new HashMap<String, String>();
        String[] columns = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        Cursor cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns,
                null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // When several thumbnail rows share an image id, the last one read wins.
                    thumbnails.put(cursor.getString(0), cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        return thumbnails;
    }
}
