/*
 * Caches the logged-in resident's account record in the USER_LOGIN table. insert replaces the row
 * for the resident id, getUserLogin reads it back by login number, and the update methods change
 * single profile fields. The reader maps columns by position, in the order the insert statement
 * lists them, with id at index 0.
 */
package app.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentLoginVo;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.UserLoginEntity;

public class UserLoginDao
{

    private SQLiteDatabase database;

    public UserLoginDao(App app){
        this.database = app.getDatabase();
    }

    /**
     * Returns null for a null login number or when no row matches; with several matching rows, the
     * last one the cursor yields wins.
     */
    public UserLoginEntity getUserLogin(String loginNum){
        UserLoginEntity userLoginEntity = null;
        // a null login number matches no row
        if (loginNum == null) {
            return null;
        }
        String sql = "select *  from USER_LOGIN  where login_num = ?;";
        Cursor cursor = database.rawQuery(sql, new String[]{loginNum});
        while (cursor.moveToNext())
        {
            userLoginEntity = new UserLoginEntity();
            // Indexes follow the insert column list: 0 id, 1 login_num, 2 resident_name, 3
            // password, and so on through 16 residentId.
            userLoginEntity.setId(cursor.getString(0));
            userLoginEntity.setLoginNum(cursor.getString(1));
            userLoginEntity.setResidentName(cursor.getString(2));
            userLoginEntity.setPassword(cursor.getString(3));
            userLoginEntity.setIdentification(cursor.getString(4));
            userLoginEntity.setTypeId(cursor.getInt(5));
            userLoginEntity.setContactUsPhoneNum(cursor.getString(6));
            userLoginEntity.setHeaderImagUrl(cursor.getString(7));
            userLoginEntity.setNickName(cursor.getString(8));
            userLoginEntity.setIsResident(cursor.getInt(9));
            userLoginEntity.setToken(cursor.getString(10));
            userLoginEntity.setImUserId(cursor.getString(11));
            userLoginEntity.setImUserPwd(cursor.getString(12));
            userLoginEntity.setMood(cursor.getString(13));
            userLoginEntity.setEshopUserId(cursor.getString(14));
            userLoginEntity.setEshopUserPwd(cursor.getString(15));
            userLoginEntity.setResidentId(cursor.getString(16));
        }
        cursor.close();
        return userLoginEntity;
    }

    /**
     * No WHERE clause, so every row in USER_LOGIN gets the new image URL, whatever its id.
     */
    public void updateHeaderImage(String headerImage){
        Object[] args = {headerImage};
        database.execSQL("update USER_LOGIN set headerImagUrl = ?;", args);
    }

    /**
     * Like updateHeaderImage and updateNickName, this changes the column on every row of the
     * table.
     */
    public void updateMood(String mood){
        Object[] args = {mood};
        database.execSQL("update USER_LOGIN set mood = ?;", args);
    }

    public void updateNickName(String nickName){
        Object[] args = {nickName};
        database.execSQL("update USER_LOGIN set nick_name = ?;", args);
    }

    public void delete(String id){
        Object[] args = {id};
        database.execSQL("delete from USER_LOGIN where id = ?;", args);
    }

    public void insert(ResidentLoginVo logVo){
        Object[] args = {logVo.getId(),logVo.getLoginNumber(),logVo.getResidentName(),logVo.getPassword(),logVo.getIdentification(),logVo.getCheckFlag(),logVo.getContactUsPhoneNum(),logVo.getHeaderImagUrl(),logVo.getNickname(),logVo.getTypeId(),logVo.getLoginToken(),logVo.getImUserId(),logVo.getImUserPwd(),logVo.getMood(),logVo.getEshopUserName(),logVo.getEshopPwd(),logVo.getResidentId()};
        // Deleting by id first makes a repeat login replace the cached row instead of adding a
        // second one; rows with other ids are kept.
        delete(logVo.getId());
        database.execSQL("insert into USER_LOGIN (id,login_num,resident_name,password,identification,typeId,contactUsPhoneNum,headerImagUrl,nick_name,is_resident,token,imUserId,imUserPwd,mood,eshopUserId,eshopUserPwd,residentId) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);", args);
    }
}
