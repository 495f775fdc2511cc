/*
 * Stores system notices in the SYS_NOTICE table and returns them for unread counts and a paged
 * message list. Inserts are written as delete-then-insert on the notice id, so a notice received
 * again replaces its earlier row. Reads map columns by position: id, type, title, msg, reason,
 * sendDate in epoch milliseconds, isRead, backgroundPicPath, contentUrl. markAllRead and
 * saveNotices also act outside the table: the first sends a broadcast and the second starts
 * LoginExpandService for certain notice types.
 */
package app.cache;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvizo.drarivik.client.vo.hjapp.message.SysNoticeMsgVo;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.service.LoginExpandService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeDao
{

    /**
     * Taken from App at construction; getLatestNotices fetches it again from App's singleton if it
     * is null.
     */
    private SQLiteDatabase database;

    public NoticeDao(App app){
        this.database = app.getDatabase();
    }

    /**
     * 是否有未読
     */
    public boolean hasUnread(){
        // LIMIT 1 means the cursor yields at most one row, so the answer depends only on whether
        // any unread row exists.
        String sql = "select id from SYS_NOTICE where isRead = 0 limit 1";
        Cursor cursor = database.rawQuery(sql, null);
        boolean flag = false;
        while (cursor.moveToNext())
        {
            flag = true;
        }
        cursor.close();
        return flag;
    }

    /**
     * 最新一条消息
     */
    public List<SysNoticeMsgVo> getLatestNotices()
    {
        List<SysNoticeMsgVo> log = new ArrayList<SysNoticeMsgVo>();
        // Reloads a null handle from App.getInstance(); the other methods use the field without
        // this check.
        if(this.database == null){
            this.database = App.getInstance().getDatabase();
        }
        // Returns a list holding at most one notice, the one with the greatest sendDate, or an
        // empty list when the table is empty.
        String sql = "select *  from SYS_NOTICE order by sendDate desc limit 1;";
        Cursor cursor = database.rawQuery(sql, null);

        while (cursor.moveToNext())
        {
            SysNoticeMsgVo sysNoticeMsgVo = new SysNoticeMsgVo();
            if(cursor.getString(0) != null){
                sysNoticeMsgVo.setUuid(cursor.getString(0));
            }
            if(cursor.getString(1) != null){
                // type is set only when the column is not NULL; column 6, isRead, is never copied
                // into the object.
                sysNoticeMsgVo.setType(cursor.getInt(1));
            }
            if(cursor.getString(2) != null){
                sysNoticeMsgVo.setTitle(cursor.getString(2));
            }
            if(cursor.getString(3) != null){
                sysNoticeMsgVo.setMsg(cursor.getString(3));
            }
            if(cursor.getString(4) != null){
                sysNoticeMsgVo.setReason(cursor.getString(4));
            }
            sysNoticeMsgVo.setSendDate(new Date(cursor.getLong(5)));
            // A failure reading the two trailing columns is printed, and the notice is still added
            // with those fields unset.
            try{
                if (cursor.getString(7) !=null){
                    sysNoticeMsgVo.setBackgroundPicPath(cursor.getString(7));
                }
                if (cursor.getString(8) !=null){
                    sysNoticeMsgVo.setContentUrl(cursor.getString(8));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            log.add(sysNoticeMsgVo);
        }
        cursor.close();

        return log;
    }

    /**
     * 未読数
     */
    public int countUnread()
    {
        // Counts by walking the cursor rather than with COUNT, so the work grows with the number
        // of unread rows.
        String sql = "select id from SYS_NOTICE where isRead == 0 ;";
        Cursor cursor = database.rawQuery(sql, null);
        int count = 0;

        while (cursor.moveToNext())
        {
            count++;
        }
        cursor.close();

        return count;
    }

    /**
     * 全部已读
     */
    public boolean markAllRead(){

        // Sets isRead to 1 on every row. The broadcast with action ACTION_MESSAGE_STRING_MAIN is
        // sent only after the update succeeds; on an exception false is returned and nothing is
        // broadcast.
        Object[] args = {1};
        try{
            database.execSQL("update SYS_NOTICE set  isRead = ? ;", args);
        }catch (Exception e){
            return false;
        }
        Intent intent = new Intent();
        intent.setAction("ACTION_MESSAGE_STRING_MAIN");
        App.getAppContext().sendBroadcast(intent);
        return true;
    }

    /**
     * Empties the whole table; the overload taking an id removes a single notice.
     */
    public void delete(){
        database.execSQL("delete from SYS_NOTICE ;");
    }

    public boolean insert(SysNoticeMsgVo logVo){
        // The row is always stored unread (isRead 0), and the send date must be set because
        // getTime is called on it directly. The earlier row with the same id is removed first.
        Object[] args = {logVo.getUuid(),logVo.getType(),logVo.getTitle(),logVo.getMsg(),logVo.getReason(),logVo.getSendDate().getTime(),0,logVo.getBackgroundPicPath(),logVo.getContentUrl()};
        delete(logVo.getUuid());
        database.execSQL("insert into SYS_NOTICE (id,type,title,msg,reason,sendDate,isRead,backgroundPicPath,contentUrl) values(?,?,?,?,?,?,?,?,?);", args);
        return true;
    }

    public void delete(String id){
        Object[] args = {id};
        database.execSQL("delete from SYS_NOTICE where id = ?;", args);
    }

    /**
     * Stores a batch with the given isRead value and returns the ids in input order. The method is
     * synchronized on this DAO, so two batches through the same instance do not interleave. Each
     * notice is a delete plus insert with no surrounding transaction: if one insert throws, null
     * is returned, earlier notices stay written and the service is not started. A missing send
     * date becomes the current time.
     */
    public synchronized List<String> saveNotices(List<SysNoticeMsgVo> notices,int isRead){
        List<String>  msgIds = new ArrayList<>();
        boolean commit=false;
        for(SysNoticeMsgVo notice:notices){
            msgIds.add(notice.getUuid());
            // Any notice of type 1, 2 or 6 in the batch makes the method start LoginExpandService
            // once, after all inserts, with the extra TAG.
            if(notice.getType()==1||notice.getType()==2||notice.getType()==6){
                commit=true;
            }
            Object[] args = {notice.getUuid(),notice.getType(),notice.getTitle(),notice.getMsg(),notice.getReason(),
                    notice.getSendDate()==null?new Date().getTime():notice.getSendDate().getTime(),isRead,notice.getBackgroundPicPath(),notice.getContentUrl()};
            delete(notice.getUuid());
            try{
                database.execSQL("insert into SYS_NOTICE (id,type,title,msg,reason ,sendDate,isRead,backgroundPicPath,contentUrl) values(?,?,?,?,?,?,?,?,?);", args);
            }catch(Exception e){
                System.out.print(e.toString());
                return null;
            }
        }
        if(commit){
            try{
                Intent intent = new Intent(App.getContext(),LoginExpandService.class);
                intent.putExtra("TAG","TAG");
                // A failure to start the service is printed and does not change the returned ids.
                App.getContext().startService(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return msgIds;
    }

    /**
     * Returns null when the id is not stored. Unlike the list readers, type is read with getInt
     * unconditionally, so a NULL type becomes 0.
     */
    public SysNoticeMsgVo getNoticeById(String id){
        SysNoticeMsgVo sysNoticeMsgVo = null;
        String sql = "select *  from SYS_NOTICE where id =? ";
        Cursor cursor = database.rawQuery(sql, new String[]{id});
        while (cursor.moveToNext())
        {
            sysNoticeMsgVo = new SysNoticeMsgVo();
            if(cursor.getString(0) != null){
                sysNoticeMsgVo.setUuid(cursor.getString(0));
            }
            sysNoticeMsgVo.setType(cursor.getInt(1));
            if(cursor.getString(2) != null){
                sysNoticeMsgVo.setTitle(cursor.getString(2));
            }
            if(cursor.getString(3) != null){
                sysNoticeMsgVo.setMsg(cursor.getString(3));
            }
            if(cursor.getString(4) !=null){
                sysNoticeMsgVo.setReason(cursor.getString(4));
            }
            sysNoticeMsgVo.setSendDate(new Date(cursor.getLong(5)));
            try{
                if (cursor.getString(7) !=null){
                    sysNoticeMsgVo.setBackgroundPicPath(cursor.getString(7));
                }
                if (cursor.getString(8) !=null){
                    sysNoticeMsgVo.setContentUrl(cursor.getString(8));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        cursor.close();
        return sysNoticeMsgVo;
    }

    /**
     * 最近的若干条消息, 按发送时间升序
     */
    public List<SysNoticeMsgVo> getRecentNotices(int num)
    {
        // The inner query takes the num newest notices and the outer one re-sorts them oldest
        // first. Example: sendDates 1 to 10 with num 3 give 8, 9, 10 in that order. num is
        // concatenated into the SQL text, and a negative LIMIT in SQLite means no limit.
        String sql="select * from (select id,type,title,msg,reason,sendDate,isRead," +
                "backgroundPicPath,contentUrl  from SYS_NOTICE " +
                " order by sendDate desc limit "+num+" ) " +
                "order by sendDate asc;";
        List<SysNoticeMsgVo> log = new ArrayList<SysNoticeMsgVo>();
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext())
        {
            SysNoticeMsgVo sysNoticeMsgVo = new SysNoticeMsgVo();
            if(cursor.getString(0) != null){
                sysNoticeMsgVo.setUuid(cursor.getString(0));
            }
            if(cursor.getString(1) != null){
                sysNoticeMsgVo.setType(cursor.getInt(1));
            }
            if(cursor.getString(2) != null){
                sysNoticeMsgVo.setTitle(cursor.getString(2));
            }
            if(cursor.getString(3) != null){
                sysNoticeMsgVo.setMsg(cursor.getString(3));
            }
            if(cursor.getString(4) != null){
                sysNoticeMsgVo.setReason(cursor.getString(4));
            }
            sysNoticeMsgVo.setSendDate(new Date(cursor.getLong(5)));
            try{
                if (cursor.getString(7) !=null){
                    sysNoticeMsgVo.setBackgroundPicPath(cursor.getString(7));
                }
                if (cursor.getString(8) !=null){
                    sysNoticeMsgVo.setContentUrl(cursor.getString(8));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            log.add(sysNoticeMsgVo);
        }

        cursor.close();
        return log;
    }

    /**
     * 指定时间之前的若干条消息, 按发送时间升序
     */
    public List<SysNoticeMsgVo> getNoticesBefore(long beforeTime,int num)
    {
        // Fetches the next page of older messages: rows with sendDate strictly below beforeTime,
        // the newest num of those, returned oldest first. Example: sendDates 1 to 10 with
        // beforeTime 8 and num 3 give 5, 6, 7, and passing the oldest shown sendDate as the next
        // beforeTime moves one page further back.
        String sql="select * from (select id,type,title,msg,reason,sendDate,isRead," +
                "backgroundPicPath,contentUrl  from SYS_NOTICE where sendDate<"+beforeTime+
                " order by sendDate desc limit "+num+" ) " +
                "order by sendDate asc ;";
        List<SysNoticeMsgVo> log = new ArrayList<SysNoticeMsgVo>();
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext())
        {
            SysNoticeMsgVo sysNoticeMsgVo = new SysNoticeMsgVo();
            if(cursor.getString(0) != null){
                sysNoticeMsgVo.setUuid(cursor.getString(0));
            }
            if(cursor.getString(1) != null){
                sysNoticeMsgVo.setType(cursor.getInt(1));
            }
            if(cursor.getString(2) != null){
                sysNoticeMsgVo.setTitle(cursor.getString(2));
            }
            if(cursor.getString(3) != null){
                sysNoticeMsgVo.setMsg(cursor.getString(3));
            }
            if(cursor.getString(4) != null){
                sysNoticeMsgVo.setReason(cursor.getString(4));
            }
            sysNoticeMsgVo.setSendDate(new Date(cursor.getLong(5)));
            try{
                if (cursor.getString(7) !=null){
                    sysNoticeMsgVo.setBackgroundPicPath(cursor.getString(7));
                }
                if (cursor.getString(8) !=null){
                    sysNoticeMsgVo.setContentUrl(cursor.getString(8));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            log.add(sysNoticeMsgVo);
        }

        cursor.close();
        return log;
    }
}
