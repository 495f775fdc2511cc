/*
 * Caches door access records in the DOOR_INFO table, keeping one row per id by deleting before
 * each insert. saveAll and insert build the same bound values: doorlockType is always written as
 * "0", and insert_date holds the record's update time in milliseconds. getByBlockCode maps rows
 * back into EquipmentAccessListVo objects by column position. getLatestInsertDate gives the newest
 * stored insert_date, while hasData and clear check or empty the table.
 */
package app.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvizo.drarivik.client.vo.hjapp.EquipmentAccessListVo;
import com.norvizo.watchfield.app.App;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 门禁信息缓存
 */
public class DoorInfoCache {
    private SQLiteDatabase db;

    /**
     * @param app application
     */
    public DoorInfoCache(App app) {
        this.db = app.getDatabase();
    }

    /**
     * Records are written one at a time. The first failed insert returns false, so records before
     * it stay saved and the failed record's old row is already deleted. An empty list returns
     * true.
     */
    public boolean saveAll(List<EquipmentAccessListVo> doorInfoVos) {
        for (EquipmentAccessListVo doorInfoVo : doorInfoVos) {
            // getUpdateTime() must be non-null, because getTime() is called on it here, outside
            // the try block.
            Object[] bindArgs = {doorInfoVo.getId(), "0", doorInfoVo.getDoorAlias(), doorInfoVo.getDoorName(), doorInfoVo.getBlockCode(), doorInfoVo.getBlockName(), doorInfoVo.getEquipmentAddress(),
                    doorInfoVo.getUpdateTime().getTime(), doorInfoVo.getValidFlag(), doorInfoVo.getWifiMac(), doorInfoVo.getLatitudes(), doorInfoVo.getLongitudes()};
            // Removing any row with the same id first is what keeps ids unique across repeated
            // saves.
            this.delete(doorInfoVo.getId());
            try {
                db.execSQL("insert into DOOR_INFO (id,doorlockType,doorAlias,doorName,blockCode,blockName,equipmentAddress,insert_date,valid_flag,wifiMac,latitudes,longitudes) values(?,?,?,?,?,?,?,?,?,?,?,?);",
                        bindArgs);
            } catch (Exception e) {
                System.out.print(e.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * 获取最新一条门禁的下载时间<br/>
     * 用来表明这一批门禁的下载时间
     */
    public Date getLatestInsertDate() {
        // Returns null when the table is empty. Because insert_date holds each record's update
        // time, this is the newest update time among the stored doors.
        Date date = null;
        String selectSql = " select insert_date from DOOR_INFO order by insert_date desc limit 1 ;";
        Cursor cursor = this.db.rawQuery(selectSql, null);
        while (cursor.moveToNext()) {
            long insertDate = cursor.getLong(0);
            date = new Date(insertDate);
        }
        cursor.close();
        return date;
    }

    public boolean hasData() {
        Cursor cursor = this.db.rawQuery("select id from DOOR_INFO limit 1", null);
        // Becomes true as soon as one row exists.
        boolean hasData = cursor.moveToNext();
        cursor.close();
        return hasData;
    }

    /**
     * 删除一个门禁
     *
     * @param doorId 门禁ID
     */
    public void delete(String doorId) {
        Object[] bindArgs = {doorId};
        this.db.execSQL("delete from DOOR_INFO where id = ?;", bindArgs);
    }

    /**
     * 插入一条
     *
     * @param doorInfoVo 门禁信息
     */
    public void insert(EquipmentAccessListVo doorInfoVo) {
        // Same bound values as saveAll, but here a failed insert throws to the caller instead of
        // returning false.
        Object[] bindArgs = {doorInfoVo.getId(), "0", doorInfoVo.getDoorAlias(), doorInfoVo.getDoorName(), doorInfoVo.getBlockCode(), doorInfoVo.getBlockName(), doorInfoVo.getEquipmentAddress(),
                doorInfoVo.getUpdateTime().getTime(), doorInfoVo.getValidFlag(), doorInfoVo.getWifiMac(), doorInfoVo.getLatitudes(), doorInfoVo.getLongitudes()};
        delete(doorInfoVo.getId());
        this.db.execSQL("insert into DOOR_INFO (id,doorlockType,doorAlias,doorName,blockCode,blockName,equipmentAddress,insert_date,valid_flag,wifiMac,latitudes,longitudes) values(?,?,?,?,?,?,?,?,?,?,?,?);",
                bindArgs);
    }


    /**
     * 根据门禁所属小区获取所有门禁
     *
     * @param blockCode 小区编码
     */
    public List<EquipmentAccessListVo> getByBlockCode(String blockCode) {
        List<EquipmentAccessListVo> doorInfos = new ArrayList<EquipmentAccessListVo>();
        String selectBySql = "select *  from DOOR_INFO  where blockCode =?";
        Cursor cursor = this.db.rawQuery(selectBySql, new String[]{blockCode});
        while (cursor.moveToNext()) {
            EquipmentAccessListVo InfoVo = new EquipmentAccessListVo();
            // Text columns are only set when they are not NULL, so a NULL leaves the object's own
            // default in place.
            if (cursor.getString(0) != null) {
                InfoVo.setId(cursor.getString(0));
            }
            if (cursor.getString(1) != null) {
                InfoVo.setDoorlockType(cursor.getString(1));
            }
            if (cursor.getString(2) != null) {
                InfoVo.setDoorAlias(cursor.getString(2));
            }
            if (cursor.getString(3) != null) {
                InfoVo.setDoorName(cursor.getString(3));
            }
            if (cursor.getString(4) != null) {
                InfoVo.setBlockCode(cursor.getString(4));
            }
            if (cursor.getString(5) != null) {
                InfoVo.setBlockName(cursor.getString(5));
            }
            if (cursor.getString(6) != null) {
                InfoVo.setEquipmentAddress(cursor.getString(6));
            }
            // Columns 7 to 11 are read with no NULL check. Column 7 is the stored insert_date,
            // which is restored as the update time.
            InfoVo.setUpdateTime(new Date(cursor.getLong(7)));
            InfoVo.setValidFlag(cursor.getInt(8));
            InfoVo.setWifiMac(cursor.getString(9));
            InfoVo.setLatitudes(cursor.getDouble(10));
            InfoVo.setLongitudes(cursor.getDouble(11));
            doorInfos.add(InfoVo);
        }
        cursor.close();
        return doorInfos;
    }

    /**
     * 清空门禁缓存
     */
    public void clear() {
        db.execSQL("delete from DOOR_INFO ;");
    }
}
