/*
 * Keeps the signed-in session's shared state in plain fields: the login user, the community
 * (block) list and the moment being viewed. Beside them sit change flags for the moment lists,
 * resident and student data shared across forms, family, pet and self check-in selections, and
 * Bluetooth entries. Setters store references without copying, so callers share and may mutate the
 * same lists. The block and circle-tab indices are not fields but strings kept in preferences.
 * getBlockList loads lazily from CommunityDao. foregroundHandled is static and so is not part of
 * the serialized state.
 */
package com.norvizo.watchfield.util;

import android.content.Context;
import android.util.Base64;

import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.BluetoothVo;
import com.norvizo.drarivik.client.vo.hjapp.FamliyMemberInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.MomentInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.ResidentLiveVo;
import com.norvizo.drarivik.client.vo.hjapp.edu.StudentInputVo;
import com.norvizo.drarivik.client.vo.hjapp.index.NextGradeScoreVo;
import com.norvizo.drarivik.client.vo.hjapp.index.WeekDataVo;
import com.norvizo.drarivik.client.vo.hjapp.model.BuildingInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.model.HouseInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.model.UnitInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.relation.PetInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.UserLoginEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import app.cache.CommunityDao;

/**
 * 登录后全局共享的数据（App.getHelper()），屏幕之间通过它传递状态。
 * BaseActivity 在 onSaveInstanceState 中整体保存，所以字段都要可序列化。
 */
public class AppConstants implements Serializable {

    /**
     * 本次回到前台是否已处理（BaseActivity onResume/onStop）
     */
    public static boolean foregroundHandled = false;

    // 偏好设置里保存的序号
    private static final String KEY_BLOCK_INDEX = "BLOCK_INDEX";
    /**
     * Like KEY_BLOCK_INDEX, a preference key whose value is kept as a string and parsed on read.
     */
    private static final String KEY_CIRCLE_TAB_INDEX = "CIRCLE_TAB_INDEX";

    /**
     * 当前登录用户
     */
    private UserLoginEntity loginUser;
    /**
     * 已入住的小区（登录返回的 blockList）
     */
    private List<BlockInfoVo> blockList;
    /**
     * 当前查看的说说
     */
    private MomentInfoVo momentInfo;
    /**
     * 说说被删除或不再关注，列表需要移除当前说说
     */
    private boolean momentDeleted = false;
    /**
     * 说说被删除，个人圈总数减一
     */
    private boolean recordCountChanged = false;
    /**
     * 发布了新说说，列表需要刷新
     */
    private boolean needRefresh = false;
    /**
     * 当前说说的点赞、评论有变化
     */
    private boolean momentUpdated = false;
    /**
     * Like the other flags, it stays true until a caller resets it; nothing in this class clears
     * it.
     */
    private boolean auditChanged = false;
    /**
     * 选择图片的最大张数
     */
    private int maxPicCount = 9;
    private NextGradeScoreVo nextGradeScore;
    private List<WeekDataVo> weekData;
    /**
     * 住户基本信息
     */
    private ResidentBaseInfoVo residentBaseInfo;
    /**
     * 学生信息（认证、填写、选填三个页面共用）
     */
    private StudentInputVo residentInfo = new StudentInputVo();
    /**
     * 裁剪后图片的路径
     */
    private String photoPath;
    /**
     * 家人列表
     */
    private List<ResidentBaseInfoVo> residentList;
    /**
     * 居住的房屋列表
     */
    private List<ResidentLiveVo> residentLiveList;
    /**
     * 亲友信息
     */
    private List<FamliyMemberInfoVo> familyMembers;
    private List<PetInfoVo> petList;
    // 自助入住选择的楼栋、单元、房屋
    private List<BuildingInfoVo> buildingList;
    private List<UnitInfoVo> unitList;
    private List<HouseInfoVo> houseList;
    /**
     * 当前查看的房屋编号
     */
    private String houseCode;
    /**
     * Created eagerly and has no setter, so callers change the map returned by getBluetoothMap in
     * place.
     */
    private HashMap<String, BluetoothVo> bluetoothMap = new HashMap<String, BluetoothVo>();
    private boolean wifiConnected = false;

    public UserLoginEntity getLoginUser() {
        return loginUser;
    }

    /**
     * Only replaces the user reference; every other cached field keeps its value.
     */
    public void saveUserLogin(UserLoginEntity loginUser) {
        this.loginUser = loginUser;
    }

    /**
     * 没有时从数据库读取当前账号的小区
     */
    public List<BlockInfoVo> getBlockList() {
        // Null means not yet loaded. An empty list from the DAO is kept, but a null result leads
        // to another database read on the next call.
        if (blockList == null) {
            // The account number is kept Base64-encoded under the "kUa" preference key; decoded,
            // it is the key used to look up that account's blocks.
            String loginNum = new String(Base64.decode(PreferenceUtil.getString2(App.getInstance(), "kUa", ""), Base64.DEFAULT));
            blockList = new CommunityDao(App.getInstance()).getBlocks(loginNum);
        }
        return blockList;
    }

    /**
     * Passing null makes the next getBlockList call load from the database again.
     */
    public void setBlockList(List<BlockInfoVo> blockList) {
        this.blockList = blockList;
    }

    public int getBlockIndex(Context context) {
        // Example: setBlockIndex(2) stores "2" and this returns 2; with nothing saved, the default
        // "0" selects the first block.
        return Integer.parseInt(PreferenceUtil.getString2(context, KEY_BLOCK_INDEX, "0"));
    }

    public void setBlockIndex(int index, Context context) {
        PreferenceUtil.putString(context, KEY_BLOCK_INDEX, String.valueOf(index));
    }

    /**
     * Same string scheme as the block index, under its own key.
     */
    public int getCircleTabIndex(Context context) {
        return Integer.parseInt(PreferenceUtil.getString2(context, KEY_CIRCLE_TAB_INDEX, "0"));
    }

    public void saveCircleTabIndex(int index, Context context) {
        PreferenceUtil.putString(context, KEY_CIRCLE_TAB_INDEX, String.valueOf(index));
    }

    public MomentInfoVo getMomentInfo() {
        return momentInfo;
    }

    public void setMomentInfo(MomentInfoVo momentInfo) {
        this.momentInfo = momentInfo;
    }

    public boolean isMomentDeleted() {
        return momentDeleted;
    }

    public void setMomentDeleted(boolean momentDeleted) {
        this.momentDeleted = momentDeleted;
    }

    public boolean isRecordCountChanged() {
        return recordCountChanged;
    }

    public void setRecordCountChanged(boolean recordCountChanged) {
        this.recordCountChanged = recordCountChanged;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public boolean isMomentUpdated() {
        return momentUpdated;
    }

    public void setMomentUpdated(boolean momentUpdated) {
        this.momentUpdated = momentUpdated;
    }

    public boolean isAuditChanged() {
        return auditChanged;
    }

    public void setAuditChanged(boolean auditChanged) {
        this.auditChanged = auditChanged;
    }

    /**
     * Starts at 9 and keeps whatever value is set for the rest of the session; nothing here
     * restores the default.
     */
    public int getMaxPicCount() {
        return maxPicCount;
    }

    public void setMaxPicCount(int maxPicCount) {
        this.maxPicCount = maxPicCount;
    }

    public NextGradeScoreVo getNextGradeScore() {
        return nextGradeScore;
    }

    public void setNextGradeScore(NextGradeScoreVo nextGradeScore) {
        this.nextGradeScore = nextGradeScore;
    }

    public void setWeekData(List<WeekDataVo> weekData) {
        this.weekData = weekData;
    }

    public ResidentBaseInfoVo getResidentBaseInfo() {
        return residentBaseInfo;
    }

    public void setResidentBaseInfo(ResidentBaseInfoVo residentBaseInfo) {
        this.residentBaseInfo = residentBaseInfo;
    }

    /**
     * No setter: the instance is created with this object, so screens edit one shared
     * StudentInputVo in place and see each other's changes.
     */
    public StudentInputVo getResidentInfo() {
        return residentInfo;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public List<ResidentBaseInfoVo> getResidentList() {
        return residentList;
    }

    public void setResidentList(List<ResidentBaseInfoVo> residentList) {
        this.residentList = residentList;
    }

    public List<ResidentLiveVo> getResidentLiveList() {
        return residentLiveList;
    }

    public void setResidentLiveList(List<ResidentLiveVo> residentLiveList) {
        this.residentLiveList = residentLiveList;
    }

    public List<FamliyMemberInfoVo> getFamilyMembers() {
        return familyMembers;
    }

    /**
     * Stores the family member list that getFamilyMembers returns.
     */
    public void saveCache(List<FamliyMemberInfoVo> familyMembers) {
        this.familyMembers = familyMembers;
    }

    public List<PetInfoVo> getPetList() {
        return petList;
    }

    public void savePetCache(List<PetInfoVo> petList) {
        this.petList = petList;
    }

    public List<BuildingInfoVo> getBuildingList() {
        return buildingList;
    }

    public void setBuildingList(List<BuildingInfoVo> buildingList) {
        this.buildingList = buildingList;
    }

    public List<UnitInfoVo> getUnitList() {
        return unitList;
    }

    public void setUnitList(List<UnitInfoVo> unitList) {
        this.unitList = unitList;
    }

    public List<HouseInfoVo> getHouseList() {
        return houseList;
    }

    public void setHouseList(List<HouseInfoVo> houseList) {
        this.houseList = houseList;
    }

    public String getHouseCode() {
        return houseCode;
    }

    public void setHouseCode(String houseCode) {
        this.houseCode = houseCode;
    }

    /**
     * 传递房屋编号的 intent 键
     */
    public String getHouseCodeKey() {
        // A fixed string, so the screens that send and read the house code in an Intent agree on
        // the key.
        return "houseCode";
    }

    public HashMap<String, BluetoothVo> getBluetoothMap() {
        return bluetoothMap;
    }

    public void setWifiConnected(boolean wifiConnected) {
        this.wifiConnected = wifiConnected;
    }
}
