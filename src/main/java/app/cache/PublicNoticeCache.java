/*
 * Caches notice messages in PUBLIC_NOTICE, each with a platform id and an isRead flag for which 0
 * counts as unread. saveAll fills in missing synopses from the HTML content and replaces rows by
 * id, keeping the read flag of any row already stored. The query methods return one notice per
 * platform, a platform's most recent notices, notices older than a given time, or a single notice
 * by id. markRead sets the flag for a whole platform and then broadcasts
 * "ACTION_MESSAGE_STRING_MAIN" so listeners can refresh.
 */
package app.cache;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvizo.drarivik.client.vo.hjapp.message.NoticeMsgVo;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.HtmlUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 新闻缓存
 */
public class PublicNoticeCache {
    private SQLiteDatabase db;

    public PublicNoticeCache(App app) {
        this.db = app.getDatabase();
    }

    /**
     * 是否没有任何数据
     */
    public boolean isEmpty() {
        Cursor cursor = this.db.rawQuery("select id from PUBLIC_NOTICE  limit 1", null);
        // True only when the query finds no row at all.
        boolean b = !cursor.moveToNext();
        cursor.close();
        return b;
    }


    /**
     * 是否有未读
     */
    public boolean hasUnread() {
        // A row counts as unread when isRead = 0, the same test countUnread uses.
        Cursor cursor = this.db.rawQuery("select id from PUBLIC_NOTICE where isRead = 0 limit 1", null);
        boolean b = cursor.moveToNext();
        cursor.close();
        return b;
    }

    /**
     * 将某个平台下的消息标为已读，并发送广播
     *
     * @param uuid 平台ID
     */
    public boolean markRead(String uuid) {
        // Binds 1, the read value, and the platform id, matched against the platfromId column as
        // it is spelled in the table.
        Object[] bindArgs = {1, uuid};
        try {
            db.execSQL("update PUBLIC_NOTICE set  isRead = ? where platfromId = ?;", bindArgs);
        } catch (Exception e) {
            return false;
        }
        // The broadcast is sent only after the update succeeds. A failed update returns false
        // without broadcasting.
        Intent intent = new Intent();
        intent.setAction("ACTION_MESSAGE_STRING_MAIN");
        App.getAppContext().sendBroadcast(intent);
        return true;
    }

    public void delete() {
        this.db.execSQL("delete from PUBLIC_NOTICE ;");
    }

    public void delete(String noticeId) {
        Object[] bindArgs = {noticeId};
        this.db.execSQL("delete from PUBLIC_NOTICE where id = ?;", bindArgs);
    }

    /**
     * 注意 避免一条一条数据插入
     *
     * @param newsVos 新闻数据
     * @param isRead  为true时存为isRead=0，否则存为1
     */
    public synchronized List<String> saveAll(List<NoticeMsgVo> newsVos, boolean isRead) {
        List<String> ids = new ArrayList<String>();
        for (NoticeMsgVo vo : newsVos) {
            // A synopsis is derived only when it is blank and content exists. Example: stripped
            // text of 250 characters keeps its first 100, while text of 40 characters is kept
            // whole.
            if (FormatUtil.isBlank(vo.getSynopsis()) && vo.getContent() != null) {
                String content = HtmlUtils.stripHtml(vo.getContent());
                if (content.length() < 100) {
                    vo.setSynopsis(content);
                } else {
                    vo.setSynopsis(content.substring(0, 100));
                }
            }
            // The id is recorded before the uuid may be replaced by noticeId, so the returned list
            // holds the incoming uuids.
            ids.add(vo.getUuid());
            // This default applies only to notices not yet stored. With isRead true it is 0, which
            // hasUnread and countUnread treat as unread.
            int read = isRead ? 0 : 1;
            // When noticeId is present it becomes the row id, so the lookup, delete and insert
            // below all use it.
            if (vo.getNoticeId() != null) {
                vo.setUuid(vo.getNoticeId());
            }
            // A notice already held keeps its stored read state.
            Cursor held = db.rawQuery("select isRead from PUBLIC_NOTICE where id = ?;", new String[]{vo.getUuid()});
            if (held.moveToFirst()) {
                read = held.getInt(0);
            }
            held.close();
            // A missing issue date is stored as the current time in milliseconds.
            Object[] bindArgs = {vo.getUuid(), vo.getTitle(), vo.getSynopsis(), vo.getThumbnails(),
                    vo.getContent(), vo.getPlatfromId(), vo.getPlatfromName(), vo.getPlatformType(),
                    vo.getIssueDate() == null ? new Date().getTime() : vo.getIssueDate().getTime(), read};
            // Delete then insert turns the save into a replace by id.
            this.delete(vo.getUuid());
            try {
                db.execSQL("insert into PUBLIC_NOTICE (id,title,synopsis,thumbnails,content ,platfromId,platfromName,platformType,issueDate,isRead) values(?,?,?,?,?,?,?,?,?,?);",
                        bindArgs);
            } catch (Exception e) {
                System.out.print(e.toString());
                return null;
            }
        }
        return ids;
    }

    /**
     * 根据ID获取一条消息
     */
    public NoticeMsgVo getById(String id) {
        // Returns null when no row matches. If several rows matched, the last one read would be
        // returned.
        NoticeMsgVo newsVo = null;
        Cursor cursor = db.rawQuery("select *  from PUBLIC_NOTICE where id = ?", new String[]{id});
        while (cursor.moveToNext()) {
            newsVo = new NoticeMsgVo();
            if (cursor.getString(0) != null) {
                newsVo.setUuid(cursor.getString(0));
            }
            if (cursor.getString(1) != null) {
                newsVo.setTitle(cursor.getString(1));
            }
            if (cursor.getString(2) != null) {
                newsVo.setSynopsis(cursor.getString(2));
            }
            if (cursor.getString(3) != null) {
                newsVo.setThumbnails(cursor.getString(3));
            }
            if (cursor.getString(4) != null) {
                newsVo.setContent(cursor.getString(4));
            }
            if (cursor.getString(5) != null) {
                newsVo.setPlatfromId(cursor.getString(5));
            }
            if (cursor.getString(6) != null) {
                newsVo.setPlatfromName(cursor.getString(6));
            }
            newsVo.setPlatformType(cursor.getInt(7));
            // NULL is checked through getString before the column is read as a long timestamp.
            if (cursor.getString(8) != null) {
                newsVo.setIssueDate(new Date(cursor.getLong(8)));
            }
        }
        cursor.close();
        return newsVo;
    }

    /**
     * 按平台类型筛选，每个platform 只取一条
     *
     * @param types 平台类型
     */
    public List<NoticeMsgVo> getByPlatformTypes(int[] types) {
        // Builds an optional filter clause. Example: types {1, 3} gives " where platformType= 1 or
        // platformType= 3", while a null or empty array adds no filter, which makes the query the
        // same as getLatestPerPlatform.
        String inClause = "";
        if (types != null && types.length > 0) {
            for (int i = 0; i < types.length; i++) {
                if (i == 0) {
                    inClause = inClause + " where platformType= " + types[i];
                } else {
                    inClause = inClause + " or platformType= " + types[i];

                }
            }
        }
        // The inner query sorts by issueDate ascending, and the outer query groups by platfromId,
        // giving one row per platform.
        String sql = "select * from (select id,title,synopsis,platfromId,platfromName,platformType,issueDate  from PUBLIC_NOTICE " + inClause + "  order by issueDate asc) " +
                " group by platfromId ;";
        List<NoticeMsgVo> platformNews = new ArrayList<NoticeMsgVo>();
        // If the handle is null it is fetched again from the App instance before the query.
        if (this.db == null)
            this.db = App.getInstance().getDatabase();
        Cursor cursor = this.db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            // Column positions follow the inner select list (id, title, synopsis, platfromId,
            // platfromName, platformType, issueDate), not the table's layout.
            NoticeMsgVo newsVo = new NoticeMsgVo();
            if (cursor.getString(0) != null) {
                newsVo.setUuid(cursor.getString(0));
            }
            if (cursor.getString(1) != null) {
                newsVo.setTitle(cursor.getString(1));
            }
            if (cursor.getString(2) != null) {
                newsVo.setSynopsis(cursor.getString(2));
            }
            if (cursor.getString(3) != null) {
                newsVo.setPlatfromId(cursor.getString(3));
            }
            if (cursor.getString(4) != null) {
                newsVo.setPlatfromName(cursor.getString(4));
            }
            newsVo.setPlatformType(cursor.getInt(5));
            if (cursor.getString(6) != null) {
                newsVo.setIssueDate(new Date(cursor.getLong(6)));
            }
            platformNews.add(newsVo);
        }
        cursor.close();
        return platformNews;
    }

    /**
     * 获取所有平台的最新消息
     */
    public List<NoticeMsgVo> getLatestPerPlatform() {
        // Same grouped query as getByPlatformTypes, with no type filter.
        String sql = "select * from (select id,title,synopsis,platfromId,platfromName,platformType,issueDate  from PUBLIC_NOTICE " +
                " order by issueDate asc)  group by platfromId ;";
        List<NoticeMsgVo> platformNews = new ArrayList<NoticeMsgVo>();
        if (this.db == null)
            this.db = App.getInstance().getDatabase();
        Cursor cursor = this.db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            NoticeMsgVo newsVo = new NoticeMsgVo();
            if (cursor.getString(0) != null) {
                newsVo.setUuid(cursor.getString(0));
            }
            if (cursor.getString(1) != null) {
                newsVo.setTitle(cursor.getString(1));
            }
            if (cursor.getString(2) != null) {
                newsVo.setSynopsis(cursor.getString(2));
            }
            if (cursor.getString(3) != null) {
                newsVo.setPlatfromId(cursor.getString(3));
            }
            if (cursor.getString(4) != null) {
                newsVo.setPlatfromName(cursor.getString(4));
            }
            newsVo.setPlatformType(cursor.getInt(5));
            if (cursor.getString(6) != null) {
                newsVo.setIssueDate(new Date(cursor.getLong(6)));
            }
            platformNews.add(newsVo);
        }
        cursor.close();
        return platformNews;
    }

    /**
     * 获取某个平台下的新闻
     *
     * @param platformId 平台ID
     * @param size       条数
     */
    public List<NoticeMsgVo> getRecentByPlatform(String platformId, int size) {
        // The inner query takes the size newest rows, and the outer query puts them back in
        // ascending order. Example: with notices at times 1 to 5 and size 3, the inner query gives
        // 5, 4, 3 and the method returns 3, 4, 5.
        String sql = "select * from (select id,title,synopsis,platfromId,platfromName,platformType,issueDate,thumbnails  from PUBLIC_NOTICE where platfromId =?" +
                " order by issueDate desc limit " + size + ") order by issueDate asc;";
        List<NoticeMsgVo> platformNews = new ArrayList<NoticeMsgVo>();
        Cursor cursor = this.db.rawQuery(sql, new String[]{platformId});
        while (cursor.moveToNext()) {
            NoticeMsgVo newsVo = new NoticeMsgVo();
            if (cursor.getString(0) != null) {
                newsVo.setUuid(cursor.getString(0));
            }
            if (cursor.getString(1) != null) {
                newsVo.setTitle(cursor.getString(1));
            }
            if (cursor.getString(2) != null) {
                newsVo.setSynopsis(cursor.getString(2));
            }
            if (cursor.getString(3) != null) {
                newsVo.setPlatfromId(cursor.getString(3));
            }
            if (cursor.getString(4) != null) {
                newsVo.setPlatfromName(cursor.getString(4));
            }
            newsVo.setPlatformType(cursor.getInt(5));
            if (cursor.getString(6) != null) {
                newsVo.setIssueDate(new Date(cursor.getLong(6)));
            }
            // Column 7 holds thumbnails, which only this query and getRecentBeforeTime select.
            if (cursor.getString(7) != null) {
                newsVo.setThumbnails(cursor.getString(7));
            }
            platformNews.add(newsVo);
        }
        cursor.close();
        return platformNews;
    }

    /**
     * 获取某个平台下某时间之前的新闻
     *
     * @param platformId 平台ID
     * @param before     时间上限
     * @param size       条数
     */
    public List<NoticeMsgVo> getRecentBeforeTime(String platformId, long before, int size) {
        // Keeps only rows strictly earlier than before. Passing the issueDate of the oldest notice
        // already returned gives the next older page, in ascending order.
        String sql = "select * from (select id,title,synopsis,platfromId,platfromName,platformType,issueDate,thumbnails  from PUBLIC_NOTICE where issueDate<" + before + " and  platfromId =?" +
                " order by issueDate desc limit " + size + ") order by issueDate asc ;";
        List<NoticeMsgVo> platformNews = new ArrayList<NoticeMsgVo>();
        Cursor cursor = this.db.rawQuery(sql, new String[]{platformId});
        while (cursor.moveToNext()) {
            NoticeMsgVo newsVo = new NoticeMsgVo();
            if (cursor.getString(0) != null) {
                newsVo.setUuid(cursor.getString(0));
            }
            if (cursor.getString(1) != null) {
                newsVo.setTitle(cursor.getString(1));
            }
            if (cursor.getString(2) != null) {
                newsVo.setSynopsis(cursor.getString(2));
            }
            if (cursor.getString(3) != null) {
                newsVo.setPlatfromId(cursor.getString(3));
            }
            if (cursor.getString(4) != null) {
                newsVo.setPlatfromName(cursor.getString(4));
            }
            newsVo.setPlatformType(cursor.getInt(5));
            if (cursor.getString(6) != null) {
                newsVo.setIssueDate(new Date(cursor.getLong(6)));
            }
            if (cursor.getString(7) != null) {
                newsVo.setThumbnails(cursor.getString(7));
            }
            platformNews.add(newsVo);
        }
        cursor.close();
        return platformNews;
    }

    /**
     * 统计某个平台下的未读数目
     *
     * @param uuid 平台ID
     */
    public int countUnread(String uuid) {
        int count = 0;
        // The unread value is bound as the string "0", and the count comes from walking every
        // matching row.
        Cursor cursor = this.db.rawQuery("select id from PUBLIC_NOTICE where platfromId =?  and isRead =? ", new String[]{uuid, "0"});
        while (cursor.moveToNext()) {
            count++;
        }
        cursor.close();
        return count;
    }

}
