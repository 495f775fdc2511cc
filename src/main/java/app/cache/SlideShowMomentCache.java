/*
 * Holds two caches. One is slideshow entries in slideshowsninfo, tagged with a block code and a
 * batch value in updata. The other is moments in MOMENTIONFO, keyed by id and looked up by block
 * code. saveSlideShows inserts a batch tagged with up and then deletes that block's rows whose
 * updata is below the table's maximum, so older batches are cleared. saveMoment turns the image
 * path lists into comma-joined strings and replaces the row by id, and getMoment splits those
 * strings back into lists.
 */
package app.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvizo.drarivik.client.vo.hjapp.MomentInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.SlideShowInfoVo;
import com.norvizo.watchfield.app.App;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SlideShowMomentCache {

    private SQLiteDatabase db;

    /**
     * @param app application
     */
    public SlideShowMomentCache(App app) {
        this.db = app.getDatabase();
    }

    /**
     * 保存幻灯片，并删除该小区旧批次的幻灯片
     *
     * @param slideShowList 幻灯片列表
     */
    public boolean saveSlideShows(List<SlideShowInfoVo> slideShowList, String uuid, String up) {

        for (int i = 0; i < slideShowList.size(); i++) {
            Object[] bindArgs = {uuid, slideShowList.get(i).getId(), slideShowList.get(i).getCoverPath(), slideShowList.get(i).getTitle(), slideShowList.get(i).getRedirectType(), slideShowList.get(i).getBlockCode(), slideShowList.get(i).getSortNum(), slideShowList.get(i).getRedirectContent(), up};
            try {
                String insertSql = " insert  into  slideshowsninfo(uuid,id,coverPath,title,redirectType,blockCode,sortNum,redirectContent,updata)  ";
                insertSql = insertSql + " values(?,?,?,?,?,?,?,?,?) ";
                db.execSQL(insertSql, bindArgs);
            } catch (Exception e) {
                return false;
            }
        }
        // The cutoff is max(updata) over the whole table. Example: the block holds rows with
        // updata 100, and a new batch is saved with 200. The maximum is then 200, so the rows with
        // 100 are removed.
        String delsql = "\tdelete   from   slideshowsninfo  where  blockCode=?  and  updata<";
        delsql = delsql + " (select max(updata) from slideshowsninfo ) ";
        // An empty list reaches here with nothing inserted and no block code, so nothing is removed.
        if (slideShowList.isEmpty()) {
            return true;
        }
        // The cleanup uses only the first item's block code.
        db.execSQL(delsql, new Object[]{slideShowList.get(0).getBlockCode()});
        return true;
    }

    public void deleteSlideShowsByBlockCode(String blockCode) {
        Object[] bindArgs = {blockCode};
        this.db.execSQL("delete from slideshowsninfo where blockCode = ?;", bindArgs);
    }

    /**
     * 获取幻灯片管理。
     *
     * @param blockCode 小区编码
     */

    public List<SlideShowInfoVo> getSlideShows(String blockCode) {

        List<SlideShowInfoVo> slideShowList = new ArrayList<SlideShowInfoVo>();

        // Entries come back with the highest sortNum first.
        String selectBySql = " select  * from slideshowsninfo  where  blockCode=?     order by sortNum  desc  ";
        Cursor cursor = null;
        try {
            cursor = this.db.rawQuery(selectBySql, new String[]{blockCode});
            while (cursor.moveToNext()) {

                SlideShowInfoVo SlideShowInfovo = new SlideShowInfoVo();

                // Column 0 (uuid) is skipped, and the other columns follow the insert column
                // order.
                SlideShowInfovo.setId(cursor.getString(1));
                SlideShowInfovo.setCoverPath(cursor.getString(2));
                SlideShowInfovo.setTitle(cursor.getString(3));
                // redirectType and sortNum are stored values read as text and parsed, so they must
                // be integer strings or parseInt throws.
                SlideShowInfovo.setRedirectType(Integer.parseInt(cursor.getString(4)));
                SlideShowInfovo.setBlockCode(cursor.getString(5));
                SlideShowInfovo.setSortNum(Integer.parseInt(cursor.getString(6)));
                SlideShowInfovo.setRedirectContent(cursor.getString(7));
                slideShowList.add(SlideShowInfovo);
            }
        } finally {
            // The finally block closes the cursor even when parsing throws partway through the
            // rows.
            if (cursor != null)
                cursor.close();
        }
        return slideShowList;
    }

    /**
     * 删除一条MOments
     *
     * @param momentId Moment ID
     */
    public void delete(String momentId) {
        Object[] bindArgs = {momentId};
        this.db.execSQL("delete from MOMENTIONFO where id = ?;", bindArgs);
    }

    /**
     * 保存一条Moment，按ID覆盖旧记录
     *
     * @param momentInfoVo Moment信息
     */
    public synchronized boolean saveMoment(MomentInfoVo momentInfoVo) {
        String imageUrl = "";
        String thumbnailimageUrl = "";
        if (momentInfoVo.getImagePaths() != null) {
            // Joins paths with commas and no trailing comma. Example: [a, b, c] gives "a,b,c".
            // Thumbnails are read at the same indexes, so their list must be at least as long as
            // the image list. Null image paths store empty strings for both.
            for (int i = 0; i < momentInfoVo.getImagePaths().size(); i++) {
                if ((i + 1) == momentInfoVo.getImagePaths().size()) {
                    imageUrl = imageUrl + momentInfoVo.getImagePaths().get(i);
                    thumbnailimageUrl = thumbnailimageUrl + momentInfoVo.getThumbnailImagePaths().get(i);
                } else {
                    imageUrl = imageUrl + momentInfoVo.getImagePaths().get(i) + ",";
                    thumbnailimageUrl = thumbnailimageUrl + momentInfoVo.getThumbnailImagePaths().get(i) + ",";
                }
            }
        }
        // getCreateTime() must be non-null. Its milliseconds fill both Time and UpdateTime, and
        // this is evaluated outside the try block.
        Object[] bindArgs = {momentInfoVo.getMomentInfoId(), momentInfoVo.getNickname(), momentInfoVo.getCreateTime().getTime(), momentInfoVo.getBlockname(),
                momentInfoVo.getContent(), imageUrl, momentInfoVo.getIsLike(), momentInfoVo.getCountlike(),
                momentInfoVo.getCountcomment(), momentInfoVo.getBlockCode(), momentInfoVo.getCreateTime().getTime(), momentInfoVo.getHeadImg(), thumbnailimageUrl,
                momentInfoVo.getIdentityCheckFlag(), momentInfoVo.getSendPersonPhoneNum(), momentInfoVo.getCategory(), momentInfoVo.getResidentLoginId(), momentInfoVo.getLostStatus(), momentInfoVo.getContentUrl()};
        try {
            // Deleting by id first keeps one row per moment.
            this.delete(momentInfoVo.getMomentInfoId());
            this.db.execSQL(
                    "insert into MOMENTIONFO (id,Name,Time,Address,Content ,ImageUrl,IsLike,CountIsLike,CountComments,BlockCode,UpdateTime,headUrl,thumbnailImageUrl,identityCheckFlag,sendPersonPhoneNum,category,residentid,lostStatus,contentUrl) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                    bindArgs);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public void deleteMomentsByBlockCode(String blockCode) {
        Object[] bindArgs = {blockCode};
        this.db.execSQL("delete from MOMENTIONFO where BlockCode = ?;", bindArgs);
    }

    public MomentInfoVo getMoment(String blockCode) throws ParseException {
        // Returns null when the block has no moment. Otherwise every matching row is read and the
        // last one read is returned.
        MomentInfoVo momentInfoVo = null;
        String selectBySql = " select  * from MOMENTIONFO  where  BlockCode=?      ";
        Cursor cursor = null;
        try {
            cursor = this.db.rawQuery(selectBySql, new String[]{blockCode});
            while (cursor.moveToNext()) {
                momentInfoVo = new MomentInfoVo();
                momentInfoVo.setMomentInfoId(cursor.getString(0));

                if (cursor.getString(1) != null) {
                    momentInfoVo.setNickname(cursor.getString(1));
                }
                if (cursor.getString(2) != null) {
                    momentInfoVo.setCreateTime(new Date(cursor.getLong(2)));
                }
                if (cursor.getString(3) != null) {
                    momentInfoVo.setBlockname(cursor.getString(3));
                }
                if (cursor.getString(4) != null) {
                    momentInfoVo.setContent(cursor.getString(4));
                }
                if (cursor.getString(5) != null) {
                    // Example: "a,b" splits into [a, b]. An empty stored string splits to a single
                    // empty element, which fails the length check, so the image list is left
                    // unset.
                    List<String> imageUrls = new ArrayList<String>(Arrays.asList(cursor.getString(5).split(",")));
                    if (imageUrls.size() > 0 && imageUrls.get(0).length() > 0)
                        momentInfoVo.setImagePaths(imageUrls);
                }
                momentInfoVo.setIsLike(cursor.getInt(6));
                momentInfoVo.setCountlike(cursor.getInt(7));
                momentInfoVo.setCountcomment(cursor.getInt(8));
                if (cursor.getString(9) != null) {
                    momentInfoVo.setBlockCode(cursor.getString(9));
                }
                if (cursor.getString(10) != null) {
                    // Column 10 overwrites the time read from column 2, and saveMoment writes the
                    // same value into both.
                    momentInfoVo.setCreateTime(new Date(cursor.getLong(10)));
                }
                if (cursor.getString(11) != null) {
                    momentInfoVo.setHeadImg(cursor.getString(11));
                }
                if (cursor.getString(12) != null) {
                    List<String> thumbnailImagePaths = new ArrayList<String>(Arrays.asList(cursor.getString(12).split(",")));
                    if (thumbnailImagePaths.size() > 0 && thumbnailImagePaths.get(0).length() > 0)
                        momentInfoVo.setThumbnailImagePaths(thumbnailImagePaths);
                }
                momentInfoVo.setIdentityCheckFlag(cursor.getInt(13));
                if (cursor.getString(14) != null) {
                    momentInfoVo.setSendPersonPhoneNum(cursor.getString(14));
                }
                momentInfoVo.setCategory(cursor.getInt(15));
                if (cursor.getString(16) != null) {
                    momentInfoVo.setResidentLoginId(cursor.getString(16));
                }
                momentInfoVo.setLostStatus(cursor.getInt(17));
                // contentUrl is read with no NULL check, unlike most of the text columns above.
                momentInfoVo.setContentUrl(cursor.getString(18));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return momentInfoVo;
    }
}
