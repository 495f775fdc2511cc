/*
 * Keeps a small SQLite table, CIRCLE_VIDEO, of video file paths, each with the time it was added,
 * using the database handle taken from App when the object is built. insert replaces any row for
 * the same path and stamps it with the current time. If the table then holds more than 10 rows,
 * insert removes the row with the smallest create_date. getAll returns the rows newest first, and
 * exists, delete and count act on the same table.
 */
package app.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.FileCommon;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 视频缓存<br/>
 * 缓存最近的10条视频
 */
public class CircleVideoCache {
    private SQLiteDatabase db;

    public CircleVideoCache(App app) {
        this.db = app.getDatabase();
    }

    /**
     * 视频缓存是否存在
     */
    public boolean exists(String filePath) {
        String sql = " select file_path from CIRCLE_VIDEO where file_path = ? limit 1 ;";
        Cursor cursor = db.rawQuery(sql, new String[]{filePath});
        boolean exists = false;
        // The query has limit 1, so the loop runs at most once, and any row found sets the result
        // to true.
        while (cursor.moveToNext()) {
            exists = true;
        }
        cursor.close();
        return exists;
    }

    /**
     * 获取所有缓存视频 <br/>
     * 按照时间由新到旧排序
     */
    public List<FileCommon> getAll() {
        List<FileCommon> localVideos = new ArrayList<FileCommon>();
        Cursor cursor = db.rawQuery("select * from CIRCLE_VIDEO order by create_date desc;", null);
        while (cursor.moveToNext()) {
            FileCommon localVideo = new FileCommon();
            // Column 0 is read as the path and column 1 as the time, so this depends on the
            // table's column order from select *.
            localVideo.setFilePath(cursor.getString(0));
            localVideo.setLastTime(cursor.getLong(1));
            localVideos.add(localVideo);
        }
        cursor.close();
        return localVideos;
    }

    /**
     * 删除缓存视频<br/>
     *
     * @param localVideoUri 视频文件路径
     */
    public void delete(String localVideoUri) {
        db.execSQL("delete from CIRCLE_VIDEO where file_path = ?;", new Object[]{localVideoUri});
    }

    /**
     * 插入缓存视频<br/>
     * 最多插入10条最新的记录<br/>
     *
     * @param localVideoUri 视频文件路径
     */
    public boolean insert(String localVideoUri) {
        Object[] args = {localVideoUri, new Date().getTime()};
        try {
            // Deleting first means that saving a path that is already cached moves it to the
            // newest position rather than adding a second row.
            delete(localVideoUri);
            db.execSQL("insert into CIRCLE_VIDEO (file_path,create_date) values(?,?);", args);
            // Example: with 10 rows cached, inserting an 11th path makes count() return 11, so the
            // single oldest row is removed and 10 remain.
            if (count() > 10) {
                String sql = "delete from CIRCLE_VIDEO where file_path =" +
                        "(select file_path from CIRCLE_VIDEO where create_date = " +
                        "(select min(create_date) from CIRCLE_VIDEO));";
                db.execSQL(sql);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 删除所有视频缓存<br/>
     */
    public void delete() {
        db.execSQL("delete from CIRCLE_VIDEO;");
    }

    /**
     * 获取视频缓存 的数量
     */
    public int count() {
        int count = 0;
        String sql = "select * from CIRCLE_VIDEO";
        Cursor cursor = db.rawQuery(sql, null);
        // The count comes from the cursor's row count after loading every row.
        count = cursor.getCount();
        cursor.close();
        return count;
    }
}
