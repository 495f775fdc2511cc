/*
 * Caches "moments" (posts carrying text, images, video and counts) in the app's SQLite table
 * CIRCLE and turns rows back into MomentInfoVo objects. saveMoments is the write path: depending
 * on each item's valid flag and on whether hasMoment finds its id, the item is inserted, rewritten
 * through updateMoment, or removed through delete(String). The read methods share one pattern.
 * Each builds a query filtered by source and optionally by category, reloads the "circle_not_care"
 * id set from preferences into notCareIds, then maps every row by column position while skipping
 * ignored ids. Feed paging runs on UpdateTime, newest first, ten rows per page.
 */
package app.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvizo.drarivik.client.vo.hjapp.MomentInfoVo;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Holds only the database handle and the most recently loaded ignore set; every call reads or
 * writes the table directly, with no in-memory copy of rows.
 */
public class MomentInfoStore {
    /**
     * Taken once from App in the constructor and shared by every method; nothing in this class
     * closes it.
     */
    private SQLiteDatabase db;
    // moment ids stored under "circle_not_care"; rows with these ids are skipped when reading
    Set<String> notCareIds;
    public MomentInfoStore(App app) {
        this.db = app.getDatabase();
    }

    /**
     * Reports whether the table holds at least one row of any source or category. The ignore set
     * is not applied, so a table holding only ignored rows still yields true.
     */
    public boolean hasMoments(){
        String sql="select id from CIRCLE limit 1";
        Cursor cursor = db.rawQuery(sql, null);
        // The cursor is closed on both branches before returning, so no path leaves it open.
        if (cursor.moveToNext()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Sets the like flag and like count of one row after hasMoment confirms it exists. Returns
     * false only when the check or the update throws; an id with no row also returns true, with
     * nothing written.
     */
    public boolean updateLike(int isLike,int countLike,String id){
        try {
            if (hasMoment(id)){
                Object[] args = new Object[]{isLike,countLike,id};
                // The values bind in the order of args: isLike, then countLike, then id for the
                // WHERE clause.
                db.execSQL("update CIRCLE set IsLike=?, CountIsLike = ?  where id = ? ;",args);
                return true;
            }
        }catch (Exception e){
            return false;
        }
        return true;
    }
    /**
     * Looks up several moments at once and returns them keyed by id, each carrying only id,
     * content and thumbnail paths. ids is one comma-separated string. Ids that have no row, or
     * that are in the ignore set, are simply absent from the map.
     */
    public HashMap<String, MomentInfoVo> getMomentsByIds(String ids){
        MomentInfoVo momentInfoVo;
        HashMap<String, MomentInfoVo> map = new HashMap<String, MomentInfoVo>();
        String[] idArgs = splitIds(ids);
        // Builds one "?" per id so the values are bound rather than spliced into the SQL; three
        // ids give "?,?,?", matching the three entries of idArgs.
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < idArgs.length; i++) {
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
        }
        String sql = "select id,Content,thumbnailImageUrl from CIRCLE where id in ("+ placeholders+");";
        notCareIds = PreferenceUtil.getStringSet2(App.getInstance(), "circle_not_care");
        Cursor cursor = db.rawQuery(sql, idArgs);
        while (cursor.moveToNext()){
            momentInfoVo = new MomentInfoVo();
            momentInfoVo.setMomentInfoId(cursor.getString(0));
            // Ignored ids are dropped before any other column is read, so they never reach the
            // map.
            if (notCareIds.contains(momentInfoVo.getMomentInfoId())) {
                continue;
            }
            if (cursor.getString(1)!= null){
                momentInfoVo.setContent(cursor.getString(1));
            }
            if (cursor.getString(2)!= null){
                // Thumbnail URLs are stored as one comma-joined string, so "t1.jpg,t2.jpg" becomes
                // a two-element list. An empty stored string splits into a single empty element,
                // which the check below treats as no thumbnails, leaving the list unset.
                List<String> result= new ArrayList<String>(Arrays.asList(cursor.getString(2).split(",")));
                if(result.size()>0 ){
                    if(result.get(0).length()>0){
                        momentInfoVo.setThumbnailImagePaths(result);
                    }
                }
            }
            // Keys come from the id column, so a repeated id in the input still yields a single
            // entry.
            map.put(momentInfoVo.getMomentInfoId(), momentInfoVo);
        }
        cursor.close();
        return map;
    }
    /**
     * Splits a comma list, trims each entry and removes one pair of matching single or double
     * quotes around it; the input "'a', \"b\", c" yields a, b and c. The length test keeps a lone
     * quote character intact, and mismatched quotes such as 'a" are left as written.
     */
    private static String[] splitIds(String ids) {
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            if (part.length() >= 2
                    && ((part.startsWith("'") && part.endsWith("'"))
                    || (part.startsWith("\"") && part.endsWith("\"")))) {
                part = part.substring(1, part.length() - 1);
            }
            parts[i] = part;
        }
        return parts;
    }
    /**
     * Returns every moment of the given source updated strictly after date, newest first and with
     * no row limit. A category of 0 drops the category filter; any other value must match exactly.
     */
    public List<MomentInfoVo> getNewerMoments(Date date,int category,int source) {
        MomentInfoVo momentInfoVo;
        String sql;
        List<MomentInfoVo> momentInfoVos = new ArrayList<MomentInfoVo>();
        if (category==0){
             // The bound is the epoch-millisecond value of date, the same unit saveMoments stores
             // in UpdateTime.
             sql = "select * from CIRCLE where UpdateTime >" + date.getTime() + " and source=="+source+" order by UpdateTime desc;";
        }else {
             sql = "select * from CIRCLE where UpdateTime >" + date.getTime() + "  and category==" + category + " and source=="+source+"  order by UpdateTime desc;";
        }
        // select * is read by position below, so indices 0 to 22 depend on the declared column
        // order of CIRCLE. Adding or reordering a table column would shift every field read here
        // and in the other full-row readers.
        Cursor cursor = db.rawQuery(sql, null);
        notCareIds = PreferenceUtil.getStringSet2(App.getInstance(), "circle_not_care");
        while (cursor.moveToNext()){
            momentInfoVo = new MomentInfoVo();
            // The id is set before the ignore check because the check reads it back from the
            // object.
            momentInfoVo.setMomentInfoId(cursor.getString(0));
            if (notCareIds.contains(momentInfoVo.getMomentInfoId())) {
                continue;
            }
            // Text and time columns are guarded with getString so a NULL value leaves the field
            // unset.
            if (cursor.getString(1)!= null){
                momentInfoVo.setNickname(cursor.getString(1));
            }
            if (cursor.getString(2)!= null){
                momentInfoVo.setCreateTime(new Date(cursor.getLong(2)));
            }
            if (cursor.getString(3)!= null){
                momentInfoVo.setBlockname(cursor.getString(3));
            }
            if (cursor.getString(4)!= null){
                momentInfoVo.setContent(cursor.getString(4));
            }
            if (cursor.getString(5)!= null){
                // Image URLs are decoded the same way as thumbnails: "a.jpg,b.jpg" becomes two
                // entries, and an empty string leaves imagePaths unset.
                List<String> result= new ArrayList<String>(Arrays.asList(cursor.getString(5).split(",")));
                if(result.size()>0 ){
                    if(result.get(0).length()>0){
                        momentInfoVo.setImagePaths(result);
                    }
                }
            }
            // Like flag, counts and the other integer columns are read unconditionally, unlike the
            // guarded text columns above.
            momentInfoVo.setIsLike(cursor.getInt(6));
            momentInfoVo.setCountlike(cursor.getInt(7));
            momentInfoVo.setCountcomment(cursor.getInt(8));
            if (cursor.getString(9)!= null){
                momentInfoVo.setBlockCode(cursor.getString(9));
            }
            if (cursor.getString(10)!= null){
                // getMomentsBeforeDate and getMomentsUpToDate compare against this value, so the
                // UpdateTime of the last item in a page can serve as the boundary for the next
                // one.
                momentInfoVo.setUpdateTime(new Date(cursor.getLong(10)));
            }
            if (cursor.getString(11)!= null){
                momentInfoVo.setHeadImg(cursor.getString(11));
            }
            if (cursor.getString(12)!= null){
                List<String> resultThumb= new ArrayList<String>(Arrays.asList(cursor.getString(12).split(",")));
                if(resultThumb.size()>0 ){
                    if(resultThumb.get(0).length()>0){
                        momentInfoVo.setThumbnailImagePaths(resultThumb);
                    }
                }
            }
            momentInfoVo.setIdentityCheckFlag(cursor.getInt(13));
            if(cursor.getString(14) != null){
                momentInfoVo.setSendPersonPhoneNum(cursor.getString(14));
            }
            momentInfoVo.setCategory(cursor.getInt(15));
            if (cursor.getString(16) != null){
                momentInfoVo.setResidentLoginId(cursor.getString(16));
            }
            momentInfoVo.setFileType(cursor.getInt(17));
            // Column 18 fills videoPath, while column 19 fills the file path that delete(String)
            // removes from disk.
            if (cursor.getString(18) != null){
                momentInfoVo.setVideoPath(cursor.getString(18));
            }
            if (cursor.getString(19) != null){
                momentInfoVo.setFileVideoPath(cursor.getString(19));
            }
            momentInfoVo.setSource(cursor.getInt(20));
            momentInfoVo.setLostStatus(cursor.getInt(21));
            momentInfoVo.setContentUrl(cursor.getString(22));
            momentInfoVos.add(momentInfoVo);
        }
        cursor.close();
        return momentInfoVos;
    }

    /**
     * Empties the whole table for every source and category. Unlike delete(String), it removes no
     * video files.
     */
    public void delete(){
        db.execSQL("delete from CIRCLE ;");
    }


    /**
     * Removes one moment together with its local video file. The row is read first because the
     * file path is stored in it; deleting the row first would lose that path. For an unknown id,
     * getMoment yields null, no file is touched, and the delete below matches no row.
     */
    public void delete(String id){
        MomentInfoVo momentInfoVo = getMoment(id);
        if (momentInfoVo!=null){
            if(momentInfoVo.getFileVideoPath()!=null){
                File file = new File(momentInfoVo.getFileVideoPath());
                if (file.exists()) {
                    // The result of the file delete is not inspected; the row delete below runs
                    // either way.
                    file.delete();
                }
            }
        }

        Object[] args = new Object[] { id };
        db.execSQL("delete from CIRCLE where id = ?;", args);
    }

    /**
     * Existence check the write methods run before deciding between update and insert. limit 1
     * means the loop body runs at most once. The ignore set is not applied, so ignored ids still
     * count as present.
     */
    public boolean hasMoment(String id) {
        Cursor cursor = db.rawQuery(" select id from CIRCLE"
                + " where id = ? limit 1 ;", new String[] { id });
        boolean result = false;
        while (cursor.moveToNext()) {
            result = true;
        }
        cursor.close();
        return result;
    }



    /**
     * Works like getMomentsBeforeDate but with an inclusive bound: a row whose UpdateTime equals
     * date is returned too. At most ten rows are fetched and ignored ones are dropped afterwards,
     * so if two of the ten fetched rows are ignored, only eight come back even when older rows
     * exist.
     */
    public List<MomentInfoVo> getMomentsUpToDate(Date date,int category,int source) {
        MomentInfoVo momentInfoVo;
        String sql;
        List<MomentInfoVo> momentInfoVos = new ArrayList<MomentInfoVo>();
        if (category==0){
             sql = "select * from CIRCLE"
                    + " where UpdateTime <=" + date.getTime() + "  and source=="+source+" order by UpdateTime desc  limit 10;";
        }else {
             sql = "select * from CIRCLE"
                    + " where UpdateTime <=" + date.getTime() +" and category==" + category +" and source=="+source+"  order by UpdateTime desc  limit 10;";
        }
        Cursor cursor = db.rawQuery(sql, null);
        notCareIds = PreferenceUtil.getStringSet2(App.getInstance(), "circle_not_care");
        while (cursor.moveToNext()){
            momentInfoVo = new MomentInfoVo();
            // Same id-first order as the other readers, since the ignore check reads the id back
            // from the object.
            momentInfoVo.setMomentInfoId(cursor.getString(0));
            if (notCareIds.contains(momentInfoVo.getMomentInfoId())) {
                continue;
            }
            if (cursor.getString(1)!= null){
                momentInfoVo.setNickname(cursor.getString(1));
            }
            if (cursor.getString(2)!= null){
                momentInfoVo.setCreateTime(new Date(cursor.getLong(2)));
            }
            if (cursor.getString(3)!= null){
                momentInfoVo.setBlockname(cursor.getString(3));
            }
            if (cursor.getString(4)!= null){
                momentInfoVo.setContent(cursor.getString(4));
            }
            if (cursor.getString(5)!= null){
                List<String> result= new ArrayList<String>(Arrays.asList(cursor.getString(5).split(",")));
                if(result.size()>0 ){
                    if(result.get(0).length()>0){
                        momentInfoVo.setImagePaths(result);
                    }
                }
            }
            momentInfoVo.setIsLike(cursor.getInt(6));
            momentInfoVo.setCountlike(cursor.getInt(7));
            momentInfoVo.setCountcomment(cursor.getInt(8));
            if (cursor.getString(9)!= null){
                momentInfoVo.setBlockCode(cursor.getString(9));
            }
            if (cursor.getString(10)!= null){
                momentInfoVo.setUpdateTime(new Date(cursor.getLong(10)));
            }
            if (cursor.getString(11)!= null){
                momentInfoVo.setHeadImg(cursor.getString(11));
            }
            if (cursor.getString(12)!= null){
                List<String> resultThumb= new ArrayList<String>(Arrays.asList(cursor.getString(12).split(",")));
                if(resultThumb.size()>0 ){
                    if(resultThumb.get(0).length()>0){
                        momentInfoVo.setThumbnailImagePaths(resultThumb);
                    }
                }
            }
            momentInfoVo.setIdentityCheckFlag(cursor.getInt(13));
            if(cursor.getString(14) != null){
                momentInfoVo.setSendPersonPhoneNum(cursor.getString(14));
            }
            momentInfoVo.setCategory(cursor.getInt(15));
            if (cursor.getString(16) != null){
                momentInfoVo.setResidentLoginId(cursor.getString(16));
            }
            momentInfoVo.setFileType(cursor.getInt(17));
            if (cursor.getString(18) != null){
                momentInfoVo.setVideoPath(cursor.getString(18));
            }
            if (cursor.getString(19) != null){
                momentInfoVo.setFileVideoPath(cursor.getString(19));
            }
            momentInfoVo.setSource(cursor.getInt(20));
            momentInfoVo.setLostStatus(cursor.getInt(21));
            // contentUrl is set straight from the column, without the null guard the other text
            // fields use.
            momentInfoVo.setContentUrl(cursor.getString(22));
            momentInfoVos.add(momentInfoVo);
        }
        cursor.close();
        return momentInfoVos;
    }

    /**
     * Stores a batch of moments. Items whose validFlag is 1 are inserted or updated; any other
     * flag deletes the cached row and its video file. synchronized stops two saveMoments calls on
     * this instance from interleaving between the hasMoment check and the insert, but other
     * methods are not synchronized with it. No transaction is used: when one item throws, earlier
     * items stay written, later ones are skipped, and the method returns false.
     */
    public synchronized boolean saveMoments(List<MomentInfoVo> momentInfoVos) {
        try {
            for (MomentInfoVo momentInfoVo : momentInfoVos) {
                if (momentInfoVo.getValidFlag()==1){
                    if (hasMoment(momentInfoVo.getMomentInfoId())){
                        updateMoment(momentInfoVo);
                    }else {
                        // Image and thumbnail URLs are joined by the same index, so images [a, b]
                        // with thumbnails [ta, tb] give "a,b" and "ta,tb". The thumbnail list must
                        // have at least as many entries as the image list, otherwise get(i) throws
                        // and the whole call returns false. With no images both strings stay
                        // empty, and readers turn them back into unset lists.
                        String imagepath="";
                        String thumbnailImagePaths="";
                        if (momentInfoVo.getImagePaths() != null) {
                            for (int i =0;i<momentInfoVo.getImagePaths().size();i++){
                                // Only the last element gets no trailing comma, so the readers'
                                // split yields exactly the original entries.
                                if (i+1!=momentInfoVo.getImagePaths().size()){
                                    imagepath+=momentInfoVo.getImagePaths().get(i)+",";
                                    thumbnailImagePaths+=momentInfoVo.getThumbnailImagePaths().get(i)+",";
                                }else {
                                    imagepath+=momentInfoVo.getImagePaths().get(i);
                                    thumbnailImagePaths+=momentInfoVo.getThumbnailImagePaths().get(i);
                                }
                            }
                        }
                        // The order must match the insert's column list one for one. Both times
                        // are stored as epoch milliseconds, and a null create or update time
                        // throws here and ends the batch.
                        Object[] args = new Object[] { momentInfoVo.getMomentInfoId(),
                                momentInfoVo.getNickname(), momentInfoVo.getCreateTime().getTime(),
                                momentInfoVo.getBlockname(), momentInfoVo.getContent(), imagepath,
                                momentInfoVo.getIsLike(),momentInfoVo.getCountlike(),
                                momentInfoVo.getCountcomment(), momentInfoVo.getBlockCode(),momentInfoVo.getUpdateTime().getTime(),
                                momentInfoVo.getHeadImg(),thumbnailImagePaths,momentInfoVo.getIdentityCheckFlag(),
                                momentInfoVo.getSendPersonPhoneNum(), momentInfoVo.getCategory(),
                                momentInfoVo.getResidentLoginId(), momentInfoVo.getFileType(),
                                momentInfoVo.getVideoPath(), momentInfoVo.getSource(),momentInfoVo.getLostStatus(),momentInfoVo.getContentUrl()
                        };
                        String sql = "insert into CIRCLE"
                                + " (id,Name,Time,Address,Content "
                                + ",ImageUrl,IsLike,CountIsLike"
                                + ",CountComments,BlockCode,UpdateTime,headUrl,thumbnailImageUrl,identityCheckFlag,sendPersonPhoneNum,category,residentid,fileType,videoPath,source,lostStatus,contentUrl)"
                                + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
                        // The column list has 22 names and the values clause has 22 placeholders,
                        // matching the 22 entries of args.
                        db.execSQL(sql, args);
                    }
                }else {
                    // Items not flagged valid remove any cached copy; for an id that is not
                    // stored, the delete matches no row.
                    delete(momentInfoVo.getMomentInfoId());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Uses the same strict, ten-row window as getMomentsBeforeDate but selects only the id column,
     * returning objects with just the id set. Ignored ids are removed after the limit, so fewer
     * than ten may come back.
     */
    public List<MomentInfoVo> getMomentIdsBeforeDate(Date date,int category,int source) {
        MomentInfoVo momentInfoVo;
        List<MomentInfoVo> momentInfoVos = new ArrayList<MomentInfoVo>();
        String sql  ;
        if (category==0){
            sql = "select id from CIRCLE"
                    + " where UpdateTime <" + date.getTime() + " and source=="+source+" order by UpdateTime desc  limit 10;";
        }else {
            sql = "select id from CIRCLE"
                    + " where UpdateTime <" + date.getTime() + " and category==" + category + " and source=="+source+"  order by UpdateTime desc  limit 10;";
        }
        Cursor cursor = db.rawQuery(sql, null);
        notCareIds = PreferenceUtil.getStringSet2(App.getInstance(), "circle_not_care");
        while (cursor.moveToNext()){
            momentInfoVo = new MomentInfoVo();
            momentInfoVo.setMomentInfoId(cursor.getString(0));
            if (notCareIds.contains(momentInfoVo.getMomentInfoId())) {
                continue;
            }
            momentInfoVos.add(momentInfoVo);
        }
        cursor.close();
        return momentInfoVos;
    }
    /**
     * Rewrites a stored row from the item; saveMoments calls it when the id already exists and
     * ignores its result. Time and UpdateTime are not in the SET list, so they keep the values
     * from the first insert, and the row's position in the UpdateTime ordering does not change.
     * Returns false only if the update throws.
     */
    private boolean updateMoment(MomentInfoVo momentInfoVo){
        List<String> imagePaths = momentInfoVo.getImagePaths();
        String imagepath="";
        String thumbnailImagePaths="";
        // Joins images and thumbnails exactly as saveMoments does, with the same rule that the
        // thumbnail list is at least as long as the image list.
        if (imagePaths != null) {
            for (int i =0;i<momentInfoVo.getImagePaths().size();i++){
                if (i+1!=momentInfoVo.getImagePaths().size()){
                    imagepath+=momentInfoVo.getImagePaths().get(i)+",";
                    thumbnailImagePaths+=momentInfoVo.getThumbnailImagePaths().get(i)+",";
                }else {
                    imagepath+=momentInfoVo.getImagePaths().get(i);
                    thumbnailImagePaths+=momentInfoVo.getThumbnailImagePaths().get(i);
                }
            }
        }
        // The id comes last because it binds the WHERE placeholder; every other value follows the
        // SET list in order.
        Object[] args = new Object[] { momentInfoVo.getNickname(),
               momentInfoVo.getBlockname(), momentInfoVo.getContent(), imagepath,
                momentInfoVo.getIsLike(),momentInfoVo.getCountlike(),momentInfoVo.getCountcomment(),
                momentInfoVo.getBlockCode(), momentInfoVo.getHeadImg(),thumbnailImagePaths,momentInfoVo.getIdentityCheckFlag(),
                momentInfoVo.getSendPersonPhoneNum(), momentInfoVo.getCategory(),
                momentInfoVo.getResidentLoginId(), momentInfoVo.getFileType(),
                momentInfoVo.getVideoPath(), momentInfoVo.getSource(),momentInfoVo.getLostStatus(),momentInfoVo.getContentUrl(),
                momentInfoVo.getMomentInfoId()
        };
        try {
            db.execSQL("update CIRCLE set Name = ?,Address = ?,Content=?,ImageUrl=?,IsLike=?,CountIsLike=?,CountComments=?,BlockCode=?,headUrl=?,thumbnailImageUrl=?,identityCheckFlag=?,sendPersonPhoneNum=?,category=?,residentid=?,fileType=?,videoPath=?,source=?,lostStatus=?,contentUrl=?  where id = ? ;",args);

        }catch (Exception e){
            return false;
        }
        return true;
    }

    /**
     * Loads one full moment by id, or returns null when no row matches. The columns are decoded
     * exactly as in the list readers.
     */
    public MomentInfoVo getMoment(String id) {
        MomentInfoVo momentInfoVo = null;
        String sql = "select * from CIRCLE where id =?";
        Cursor cursor = db.rawQuery(sql, new String[]{id});
        // The ignore set is reloaded here as well, because every reader refreshes the shared field
        // before filtering.
        notCareIds = PreferenceUtil.getStringSet2(App.getInstance(), "circle_not_care");
        while (cursor.moveToNext()) {
            momentInfoVo = new MomentInfoVo();
            momentInfoVo.setMomentInfoId(cursor.getString(0));
            if (notCareIds.contains(momentInfoVo.getMomentInfoId())) {
                continue;
            }
            if (cursor.getString(1)!= null){
                momentInfoVo.setNickname(cursor.getString(1));
            }
            if (cursor.getString(2)!= null){
                momentInfoVo.setCreateTime(new Date(cursor.getLong(2)));
            }
            if (cursor.getString(3)!= null){
                momentInfoVo.setBlockname(cursor.getString(3));
            }
            if (cursor.getString(4)!= null){
                momentInfoVo.setContent(cursor.getString(4));
            }
            if (cursor.getString(5)!= null){
                List<String> result= new ArrayList<String>(Arrays.asList(cursor.getString(5).split(",")));
                if(result.size()>0 ){
                    if(result.get(0).length()>0){
                        momentInfoVo.setImagePaths(result);
                    }
                }
            }
            momentInfoVo.setIsLike(cursor.getInt(6));
            momentInfoVo.setCountlike(cursor.getInt(7));
            momentInfoVo.setCountcomment(cursor.getInt(8));
            if (cursor.getString(9)!= null){
                momentInfoVo.setBlockCode(cursor.getString(9));
            }
            if (cursor.getString(10)!= null){
                momentInfoVo.setUpdateTime(new Date(cursor.getLong(10)));
            }
            if (cursor.getString(11)!= null){
                momentInfoVo.setHeadImg(cursor.getString(11));
            }
            if (cursor.getString(12)!= null){
                List<String> resultThumb= new ArrayList<String>(Arrays.asList(cursor.getString(12).split(",")));
                if(resultThumb.size()>0 ){
                    if(resultThumb.get(0).length()>0){
                        momentInfoVo.setThumbnailImagePaths(resultThumb);
                    }
                }
            }
            momentInfoVo.setIdentityCheckFlag(cursor.getInt(13));
            if(cursor.getString(14) != null){
                momentInfoVo.setSendPersonPhoneNum(cursor.getString(14));
            }
            momentInfoVo.setCategory(cursor.getInt(15));
            if (cursor.getString(16) != null){
                momentInfoVo.setResidentLoginId(cursor.getString(16));
            }
            momentInfoVo.setFileType(cursor.getInt(17));
            if (cursor.getString(18) != null){
                momentInfoVo.setVideoPath(cursor.getString(18));
            }
            if (cursor.getString(19) != null){
                momentInfoVo.setFileVideoPath(cursor.getString(19));
            }
            momentInfoVo.setSource(cursor.getInt(20));
            momentInfoVo.setLostStatus(cursor.getInt(21));
            momentInfoVo.setContentUrl(cursor.getString(22));
        }
        cursor.close();
        return momentInfoVo;
    }

    /**
     * Writes a path into one row after hasMoment confirms the row exists. As with updateLike, it
     * returns false only when something throws, and an unknown id returns true.
     */
    public boolean updateVideoPath(String path,String id){
        try {
            if (hasMoment(id)){
                Object[] args = new Object[]{path,id};
                db.execSQL("update CIRCLE set videoFilePath=?  where id = ? ;",args);
                return true;
            }
        }catch (Exception e){
            return false;
        }
        return true;
    }

    /**
     * Writes new like and comment counts only when they differ from the stored ones, and returns
     * true only when it actually wrote. With 3 likes and 2 comments stored, a call of (3, 2)
     * writes nothing and returns false, while (4, 2) updates both columns and returns true. An
     * unknown id or a thrown error also gives false.
     */
    public boolean updateCounts(int likes, int comments, String id) {
        try {
            if (hasMoment(id)) {
                // hasMoment has just found the row, so getMoment reads the current counts for the
                // comparison below.
                MomentInfoVo oldMoment = this.getMoment(id);
                if (oldMoment.getCountlike() != likes || oldMoment.getCountcomment() !=comments) {
                    Object[] args = new Object[]{likes, comments, id};
                    db.execSQL("update CIRCLE set CountIsLike = ?,CountComments = ?  where id = ? ;", args);
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Returns the first page of the feed: the ten most recently updated rows for the source,
     * optionally narrowed by category, with ignored ids removed after the limit.
     */
    public List<MomentInfoVo> getLatestMoments(int category,int source) {
        MomentInfoVo momentInfoVo;
        String sql;
        List<MomentInfoVo> momentInfoVos = new ArrayList<MomentInfoVo>();
        if (category==0){
           sql = "select * from CIRCLE where source=="+source+" order by UpdateTime desc  limit 10;";
        }else {
           sql = "select * from CIRCLE where category==" + category + " and source=="+source+" order by UpdateTime desc  limit 10;";
        }
        // Here the ignore set is loaded before the query runs, the reverse of the other readers.
        // Either order gives the same result, because the set is only used inside the loop.
        notCareIds = PreferenceUtil.getStringSet2(App.getInstance(), "circle_not_care");
        Cursor cursor = db.rawQuery(sql,null);
        while (cursor.moveToNext()){
            momentInfoVo = new MomentInfoVo();
            momentInfoVo.setMomentInfoId(cursor.getString(0));
            if (notCareIds.contains(momentInfoVo.getMomentInfoId())) {
                continue;
            }
            if (cursor.getString(1)!= null){
                momentInfoVo.setNickname(cursor.getString(1));
            }
            if (cursor.getString(2)!= null){
                momentInfoVo.setCreateTime(new Date(cursor.getLong(2)));
            }
            if (cursor.getString(3)!= null){
                momentInfoVo.setBlockname(cursor.getString(3));
            }
            if (cursor.getString(4)!= null){
                momentInfoVo.setContent(cursor.getString(4));
            }
            if (cursor.getString(5)!= null){
                List<String> result= new ArrayList<String>(Arrays.asList(cursor.getString(5).split(",")));
                if(result.size()>0 ){
                    if(result.get(0).length()>0){
                        momentInfoVo.setImagePaths(result);
                    }
                }
            }
            momentInfoVo.setIsLike(cursor.getInt(6));
            momentInfoVo.setCountlike(cursor.getInt(7));
            momentInfoVo.setCountcomment(cursor.getInt(8));
            if (cursor.getString(9)!= null){
                momentInfoVo.setBlockCode(cursor.getString(9));
            }
            if (cursor.getString(10)!= null){
                momentInfoVo.setUpdateTime(new Date(cursor.getLong(10)));
            }
            if (cursor.getString(11)!= null){
                momentInfoVo.setHeadImg(cursor.getString(11));
            }
            if (cursor.getString(12)!= null){
                List<String> resultThumb= new ArrayList<String>(Arrays.asList(cursor.getString(12).split(",")));
                if(resultThumb.size()>0 ){
                    if(resultThumb.get(0).length()>0){
                        momentInfoVo.setThumbnailImagePaths(resultThumb);
                    }
                }
            }
            momentInfoVo.setIdentityCheckFlag(cursor.getInt(13));
            if(cursor.getString(14) != null){
                momentInfoVo.setSendPersonPhoneNum(cursor.getString(14));
            }
            momentInfoVo.setCategory(cursor.getInt(15));
            if (cursor.getString(16) != null){
                momentInfoVo.setResidentLoginId(cursor.getString(16));
            }
            momentInfoVo.setFileType(cursor.getInt(17));
            if (cursor.getString(18) != null){
                momentInfoVo.setVideoPath(cursor.getString(18));
            }
            if (cursor.getString(19) != null){
                momentInfoVo.setFileVideoPath(cursor.getString(19));
            }
            momentInfoVo.setSource(cursor.getInt(20));
            momentInfoVo.setLostStatus(cursor.getInt(21));
            momentInfoVo.setContentUrl(cursor.getString(22));
            momentInfoVos.add(momentInfoVo);
        }
        cursor.close();
        return momentInfoVos;
    }
    /**
     * Returns the next page below a boundary: up to ten rows with UpdateTime strictly less than
     * date, newest first. Passing the UpdateTime of the last item already shown keeps that item
     * out of the page. Rows with that exact timestamp are excluded here, whereas
     * getMomentsUpToDate includes them.
     */
    public List<MomentInfoVo> getMomentsBeforeDate(Date date,int category,int source) {
    MomentInfoVo momentInfoVo;
        String sql;
        List<MomentInfoVo> momentInfoVos = new ArrayList<MomentInfoVo>();
        if (category==0){
        sql = "select * from CIRCLE"
                + " where UpdateTime <" + date.getTime() + " and source=="+source+" order by UpdateTime desc  limit 10;";
        }else {
            sql = "select * from CIRCLE"
                    + " where UpdateTime <" + date.getTime() + " and category==" + category + "  and source=="+source+"  order by UpdateTime desc  limit 10;";
        }
        Cursor cursor = db.rawQuery(sql, null);
        // The ignore set is loaded after the query but before iteration, which is the only point
        // where it is needed.
        notCareIds = PreferenceUtil.getStringSet2(App.getInstance(), "circle_not_care");
        while (cursor.moveToNext()){
            momentInfoVo = new MomentInfoVo();
            momentInfoVo.setMomentInfoId(cursor.getString(0));
            if (notCareIds.contains(momentInfoVo.getMomentInfoId())) {
                continue;
            }
            if (cursor.getString(1)!= null){
                momentInfoVo.setNickname(cursor.getString(1));
            }
            if (cursor.getString(2)!= null){
                momentInfoVo.setCreateTime(new Date(cursor.getLong(2)));
            }
            if (cursor.getString(3)!= null){
                momentInfoVo.setBlockname(cursor.getString(3));
            }
            if (cursor.getString(4)!= null){
                momentInfoVo.setContent(cursor.getString(4));
            }
            if (cursor.getString(5)!= null){
                // Empty or missing image strings leave imagePaths unset instead of holding a list
                // with one empty entry.
                List<String> result= new ArrayList<String>(Arrays.asList(cursor.getString(5).split(",")));
                if(result.size()>0 ){
                    if(result.get(0).length()>0){
                        momentInfoVo.setImagePaths(result);
                    }
                }
            }
            momentInfoVo.setIsLike(cursor.getInt(6));
            momentInfoVo.setCountlike(cursor.getInt(7));
            momentInfoVo.setCountcomment(cursor.getInt(8));
            if (cursor.getString(9)!= null){
                momentInfoVo.setBlockCode(cursor.getString(9));
            }
            if (cursor.getString(10)!= null){
                momentInfoVo.setUpdateTime(new Date(cursor.getLong(10)));
            }
            if (cursor.getString(11)!= null){
                momentInfoVo.setHeadImg(cursor.getString(11));
            }
            if (cursor.getString(12)!= null){
                List<String> resultThumb= new ArrayList<String>(Arrays.asList(cursor.getString(12).split(",")));
                if(resultThumb.size()>0 ){
                    if(resultThumb.get(0).length()>0){
                        momentInfoVo.setThumbnailImagePaths(resultThumb);
                    }
                }
            }
            momentInfoVo.setIdentityCheckFlag(cursor.getInt(13));
            if(cursor.getString(14) != null){
                momentInfoVo.setSendPersonPhoneNum(cursor.getString(14));
            }
            momentInfoVo.setCategory(cursor.getInt(15));
            if (cursor.getString(16) != null){
                momentInfoVo.setResidentLoginId(cursor.getString(16));
            }
            momentInfoVo.setFileType(cursor.getInt(17));
            if (cursor.getString(18) != null){
                momentInfoVo.setVideoPath(cursor.getString(18));
            }
            if (cursor.getString(19) != null){
                momentInfoVo.setFileVideoPath(cursor.getString(19));
            }
            momentInfoVo.setSource(cursor.getInt(20));
            momentInfoVo.setLostStatus(cursor.getInt(21));
            momentInfoVo.setContentUrl(cursor.getString(22));
            momentInfoVos.add(momentInfoVo);
        }
        // The cursor is closed only after every row has been copied into plain objects, so the
        // returned list does not depend on it.
        cursor.close();
        return momentInfoVos;
    }


}
