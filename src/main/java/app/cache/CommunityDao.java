/*
 * Caches the communities (blocks) linked to a logged-in resident in the SQLite table
 * USER_COMMUNITY, using the App's shared database handle. insert rebuilds the whole table from a
 * ResidentLoginVo's block list. It carries over the grade level and score already stored for each
 * block code, and updateGradeScore later changes those two columns in place. The readers turn rows
 * back into BlockInfoVo or NextGradeScoreVo by column position. They therefore rely on the column
 * order: id first, then the columns in the order the insert statements list them. Every method
 * runs synchronously on the caller's thread.
 */
package app.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.index.NextGradeScoreVo;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentLoginVo;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommunityDao
{

    /**
     * Handle obtained once from App; every query and statement in this class runs on it.
     */
    private SQLiteDatabase database;

    public CommunityDao(App app){
        this.database = app.getDatabase();
    }

    /**
     * Returns false only when execSQL throws. An update that matches no row still returns true,
     * because execSQL reports no row count, and every row with the block code is changed.
     */
    public boolean updateGradeScore(NextGradeScoreVo nextGradeScoreVo, String blockCode){

        Object[] args = {nextGradeScoreVo.getCurrentGrade(),nextGradeScoreVo.getCurrentGradeScore(), blockCode};
        try{
            database.execSQL("update USER_COMMUNITY set watch_level = ?,watch_num = ?  where block_code = ? ;", args);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * GROUP BY yields one row per distinct blockType for the login, and the loop keeps whichever
     * row the cursor returns last. With several types only one is reported, and 0 comes back when
     * the login has no rows.
     */
    public int getBlockType(String loginNumber){

        String sql = "select blockType from USER_COMMUNITY  where login_num =? group by blockType ";
        Cursor cursor = database.rawQuery(sql, new String[]{loginNumber});
        int type = 0;
        while (cursor.moveToNext())
        {
            type = cursor.getInt(0);
        }
        cursor.close();
        return type;
    }

    /**
     * 有多少跟小区类型
     */
    public int countBlockTypes(String loginNumber){

        // Counts the distinct blockType values by stepping through the grouped rows; for example,
        // stored types 1, 1, 2 form two groups and give a result of 2.
        String sql = "select blockType from USER_COMMUNITY  where login_num =? group by blockType ";
        Cursor cursor = database.rawQuery(sql, new String[]{loginNumber});
        int count=0;
        while (cursor.moveToNext())
        {
            count++;
        }
        cursor.close();
        return count;
    }

    /**
     * Walks every row with the block code and keeps the last non-null password, so a NULL in a
     * later row does not erase an earlier value. Returns null when no row matches or all values
     * are NULL.
     */
    public String getOpenDoorPwd(String blockCode){
        Log.i("table-user", blockCode);
        String sql = "select opendoor_pwd  from USER_COMMUNITY  where block_code =?";
        Cursor cursor = database.rawQuery(sql, new String[]{blockCode});
        String pwd = null;
        while (cursor.moveToNext())
        {
            if(cursor.getString(0) != null){
                pwd = cursor.getString(0);
            }
        }
        cursor.close();
        return pwd;
    }

    /**
     * Removes the row whose id matches; an unknown id deletes nothing.
     */
    public void delete(String id){
        Object[] args = {id};
        database.execSQL("delete from USER_COMMUNITY where id = ?;", args);
    }

    /**
     * Builds the grade snapshot that insert uses to keep grade data across a rebuild. Column 5
     * (watch_level) goes into currentGradeName, column 6 (watch_num) into currentGradeScore and
     * column 10 (watch_number_date) into createTime as epoch milliseconds. A new object is made
     * per row, so the last matching row wins, and null means the block code is not cached.
     */
    public NextGradeScoreVo getGradeByBlockCode(String blockCode){
        NextGradeScoreVo nextGradeScoreVo =null;
        String sql = "select *  from USER_COMMUNITY  where block_code = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{blockCode});
        while (cursor.moveToNext())
        {
            nextGradeScoreVo = new NextGradeScoreVo();
            if(cursor.getString(3) != null){
                nextGradeScoreVo.setBlockCode(cursor.getString(3));
            }
            if(cursor.getString(5) != null){
                nextGradeScoreVo.setCurrentGradeName(cursor.getString(5));
            }
            if(cursor.getString(6) != null){
                // The NULL test uses getString so that a NULL score leaves the field unset instead
                // of becoming 0 through getInt.
                nextGradeScoreVo.setCurrentGradeScore(cursor.getInt(6));
            }
            nextGradeScoreVo.setCreateTime(new Date(cursor.getLong(10)));
        }
        cursor.close();
        return nextGradeScoreVo;
    }


    /**
     * Rebuilds the table for one login response. Grade rows are read before deleteAll because that
     * call wipes every row for all logins, and without the snapshot the saved level and score
     * would be lost. A null or empty block list just empties the table.
     */
    public void insert(ResidentLoginVo logVo){
        if( logVo.getBlockList() != null && logVo.getBlockList().size() >0){
            List<NextGradeScoreVo> nextGradeScoreVoList = new ArrayList<>();
            for (BlockInfoVo blockInfoVo :logVo.getBlockList()){
                NextGradeScoreVo nextGradeScoreVo = getGradeByBlockCode(blockInfoVo.getBlockCode());
                if(nextGradeScoreVo!=null){
                    nextGradeScoreVoList.add(nextGradeScoreVo);
                }
            }
            deleteAll();
            for (BlockInfoVo blockInfoVo :logVo.getBlockList()){
                // Default 16-column row. The validate date string is parsed with pattern
                // yyyy-MM-dd into epoch milliseconds, or 0 when absent, and a missing eval time is
                // replaced by the current time. averageScore fills watch_num.
                Object[] args = {logVo.getId(),logVo.getLoginNumber(),blockInfoVo.getBlockCode(),blockInfoVo.getBlockName(),blockInfoVo.getIndexUrl(),blockInfoVo.getOpenDoorPwd(),blockInfoVo.getValidatePwdDate()!=null? FormatUtil.parseDate(blockInfoVo.getValidatePwdDate(),"yyyy-MM-dd").getTime():0L,blockInfoVo.getAverageScore(),(blockInfoVo.getEvalTime()!=null?blockInfoVo.getEvalTime():new Date()).getTime(),blockInfoVo.getIsCoverAccess(),blockInfoVo.getBlockType(),blockInfoVo.getLatitudes(),blockInfoVo.getLongitudes(),blockInfoVo.getSpecialFlag(),blockInfoVo.getAppOpendoorType(),blockInfoVo.getDynamicConfigJson()};
                String sql =  "insert into USER_COMMUNITY (login_ID,login_num,block_code,block_name,index_url,opendoor_pwd,validate,watch_num,watch_number_date,isInstall,blockType,latitude,longitude,specialFlag,appOpendoorType,dynamicConfigJson) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
                // If the block has a snapshot, this switches to the 17-column statement, which
                // also restores watch_level from the saved grade name and watch_num from the saved
                // score instead of averageScore. Example: blocks A and B arrive and only A was
                // cached before, so A is written with its old level and score and B with its
                // averageScore.
                for(NextGradeScoreVo nextGradeScoreVo:nextGradeScoreVoList){
                    if(blockInfoVo.getBlockCode().equals(nextGradeScoreVo.getBlockCode())){
                        args = new Object[]{logVo.getId(),logVo.getLoginNumber(),blockInfoVo.getBlockCode(),blockInfoVo.getBlockName(),nextGradeScoreVo.getCurrentGradeName(),
                                nextGradeScoreVo.getCurrentGradeScore(),blockInfoVo.getIndexUrl(),blockInfoVo.getOpenDoorPwd(),blockInfoVo.getValidatePwdDate()!=null?
                                FormatUtil.parseDate(blockInfoVo.getValidatePwdDate(),"yyyy-MM-dd").getTime():0L,(blockInfoVo.getEvalTime()!=null?blockInfoVo.getEvalTime():new Date()).getTime(),blockInfoVo.getIsCoverAccess(), blockInfoVo.getBlockType(),
                                blockInfoVo.getLatitudes(),blockInfoVo.getLongitudes(),blockInfoVo.getSpecialFlag(),blockInfoVo.getAppOpendoorType(),blockInfoVo.getDynamicConfigJson()};
                        sql =  "insert into USER_COMMUNITY (login_ID,login_num,block_code,block_name,watch_level,watch_num,index_url,opendoor_pwd,validate,watch_number_date,isInstall,blockType,latitude,longitude,specialFlag,appOpendoorType,dynamicConfigJson) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
                    }
                }
                database.execSQL(sql, args);
            }
        }else{
            deleteAll();
        }

    }

    /**
     * Maps every row of the login to a BlockInfoVo by column index: 3 code, 4 name, 6 watch_num as
     * averageScore, 7 url, 8 password, 9 validate, 10 eval time, then 11 to 17 as numeric flags,
     * coordinates and config JSON. An empty list is returned when nothing matches.
     */
    public List<BlockInfoVo> getBlocks(String loginNum){
        List<BlockInfoVo> blockList = new ArrayList<>();
        String sql = "select *  from USER_COMMUNITY  where login_num =?";
        Cursor cursor = database.rawQuery(sql, new String[]{loginNum});
        while (cursor.moveToNext())
        {
            BlockInfoVo infoVo = new BlockInfoVo();
            if(cursor.getString(3) != null){
                infoVo.setBlockCode(cursor.getString(3));
            }
            if(cursor.getString(4) != null){
                infoVo.setBlockName(cursor.getString(4));
            }
            if(cursor.getString(6) != null){
                infoVo.setAverageScore(cursor.getString(6));
            }
            if(cursor.getString(7) != null){
                infoVo.setIndexUrl(cursor.getString(7));
            }
            if(cursor.getString(8) != null){
                infoVo.setOpenDoorPwd(cursor.getString(8));
            }
            // 0 is the stored marker for no date, so the field stays unset; otherwise the
            // milliseconds are formatted back to a yyyy-MM-dd string, reversing the parsing done
            // in insert.
            if(cursor.getLong(9) != 0){
                infoVo.setValidatePwdDate(FormatUtil.formatDate(new Date(cursor.getLong(9)),"yyyy-MM-dd"));
            }
            if(cursor.getLong(10) != 0){
                infoVo.setEvalTime(new Date(cursor.getLong(10)));
            }
            infoVo.setIsCoverAccess(cursor.getInt(11));
            infoVo.setBlockType(cursor.getInt(12));
            infoVo.setLatitudes(cursor.getDouble(13));
            infoVo.setLongitudes(cursor.getDouble(14));
            infoVo.setSpecialFlag(cursor.getInt(15));
            infoVo.setAppOpendoorType(cursor.getInt(16));
            infoVo.setDynamicConfigJson(cursor.getString(17));
            blockList.add(infoVo);
        }
        cursor.close();
        return blockList;
    }

    /**
     * Same column mapping as getBlocks, limited to rows whose blockType equals the given value,
     * which is bound as a string parameter.
     */
    public List<BlockInfoVo> getBlocksByType(String loginNum,String blockType){
        List<BlockInfoVo> blockList = new ArrayList<>();
        String sql = "select *  from USER_COMMUNITY  where login_num =? and blockType =? ";
        Cursor cursor = database.rawQuery(sql, new String[]{loginNum,blockType});
        while (cursor.moveToNext())
        {
            BlockInfoVo infoVo = new BlockInfoVo();
            if(cursor.getString(3) != null){
                infoVo.setBlockCode(cursor.getString(3));
            }
            if(cursor.getString(4) != null){
                infoVo.setBlockName(cursor.getString(4));
            }
            if(cursor.getString(6) != null){
                infoVo.setAverageScore(cursor.getString(6));
            }
            if(cursor.getString(7) != null){
                infoVo.setIndexUrl(cursor.getString(7));
            }
            if(cursor.getString(8) != null){
                infoVo.setOpenDoorPwd(cursor.getString(8));
            }
            if(cursor.getLong(9) != 0){
                infoVo.setValidatePwdDate(FormatUtil.formatDate(new Date(cursor.getLong(9)),"yyyy-MM-dd"));
            }
            if(cursor.getLong(10) != 0){
                infoVo.setEvalTime(new Date(cursor.getLong(10)));
            }
            infoVo.setIsCoverAccess(cursor.getInt(11));
            infoVo.setBlockType(cursor.getInt(12));
            infoVo.setLatitudes(cursor.getDouble(13));
            infoVo.setLongitudes(cursor.getDouble(14));
            infoVo.setSpecialFlag(cursor.getInt(15));
            infoVo.setAppOpendoorType(cursor.getInt(16));
            infoVo.setDynamicConfigJson(cursor.getString(17));
            blockList.add(infoVo);
        }
        cursor.close();
        return blockList;
    }

    /**
     * 清空table
     */
    public void deleteAll(){
        // Clears the table with no login filter, so rows of every login are removed.
        database.execSQL("delete from USER_COMMUNITY ;");
    }
}
