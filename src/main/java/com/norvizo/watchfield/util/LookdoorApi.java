/*
 * One static method per server endpoint. Each builds a RequestTask from the App context, the
 * caller's Handler, the endpoint path and the success and error codes, plus either form parameters
 * added by key or a request body object, and, where given, the Class or Gson TypeToken the reply
 * is read as. It then queues the task on a shared pool and returns. apiBaseUrl is read fresh into
 * every task. refreshTime is a class-locked timestamp that callers set and test against a fixed
 * 150 s window. Any reply is dealt with by the task itself through the Handler it received.
 */
package com.norvizo.watchfield.util;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.norvizo.drarivik.client.vo.common.BaseDomain;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.CommentAndLikeVo;
import com.norvizo.drarivik.client.vo.hjapp.DoorlockOnoffLogVo;
import com.norvizo.drarivik.client.vo.hjapp.EquipmentAccessListVo;
import com.norvizo.drarivik.client.vo.hjapp.FamliyMemberInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.FeedBackInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.IndexInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.MomentCommentVo;
import com.norvizo.drarivik.client.vo.hjapp.MomentInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.MomentRemindInfo;
import com.norvizo.drarivik.client.vo.hjapp.NeighborVo;
import com.norvizo.drarivik.client.vo.hjapp.PhonePoiCtgVo;
import com.norvizo.drarivik.client.vo.hjapp.PoiCallCountsVO;
import com.norvizo.drarivik.client.vo.hjapp.QrCodeInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.QrcodeUniqueInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.ResidentLiveVo;
import com.norvizo.drarivik.client.vo.hjapp.confirm.BlockApplyVo;
import com.norvizo.drarivik.client.vo.hjapp.confirm.HouseOwnerCheckVo;
import com.norvizo.drarivik.client.vo.hjapp.confirm.LandlordInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.confirm.MerchantInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentContractInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentSelfRegistrationVo;
import com.norvizo.drarivik.client.vo.hjapp.edu.ContactsVo;
import com.norvizo.drarivik.client.vo.hjapp.edu.DormitoryInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.edu.EmergencyVo;
import com.norvizo.drarivik.client.vo.hjapp.edu.StudentInputVo;
import com.norvizo.drarivik.client.vo.hjapp.edu.StudentOutputVo;
import com.norvizo.drarivik.client.vo.hjapp.emergency.EmergencyPhoneVo;
import com.norvizo.drarivik.client.vo.hjapp.filing.BackupInfo;
import com.norvizo.drarivik.client.vo.hjapp.filing.ProvinceVo;
import com.norvizo.drarivik.client.vo.hjapp.house.SetPhoneOpenDoorLdVo;
import com.norvizo.drarivik.client.vo.hjapp.im.CommandVo;
import com.norvizo.drarivik.client.vo.hjapp.index.NextGradeScoreVo;
import com.norvizo.drarivik.client.vo.hjapp.index.WeekDataVo;
import com.norvizo.drarivik.client.vo.hjapp.message.DelMessagesInputVo;
import com.norvizo.drarivik.client.vo.hjapp.message.NoticeMsgVo;
import com.norvizo.drarivik.client.vo.hjapp.message.SysNoticeMsgVo;
import com.norvizo.drarivik.client.vo.hjapp.model.BuildingInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.model.HouseInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.model.UnitInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.moment.GroupPurchaseVo;
import com.norvizo.drarivik.client.vo.hjapp.pay.AmountInfo;
import com.norvizo.drarivik.client.vo.hjapp.record.HouseExtendInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.record.LiveInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.relation.LostInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.relation.PetInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.relation.SupportContentVo;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentLoginVo;
import com.norvizo.drarivik.netty.NettyTypes;
import com.norvizo.utils.dic.DicVO;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.DesKeyVO;
import com.norvizo.watchfield.common.HouseRentInfo;
import com.norvizo.watchfield.common.ProtocolVO;
import com.norvizo.watchfield.common.ResultVO;
import com.norvizo.watchfield.common.TcPatrolreSident;

import app.http.RequestParams;
import app.http.RequestTask;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 服务端接口调用类，所有请求在共享线程池中执行
 */
public class LookdoorApi {

    /**
     * Read each time a task is built. A new value applies only to requests created after the
     * change, not to tasks already queued.
     */
    public static String apiBaseUrl = "https://api.service.example";

    /**
     * Cached pool: each queued task runs at once on an idle or new thread, so there is no queue
     * and no cap on how many requests run together. Two calls made back to back can finish in
     * either order. A caller that needs one result before the next request must start the second
     * call from the first one's success code.
     */
    public static Executor executor = Executors.newCachedThreadPool();

    /**
     * Milliseconds since the epoch, as handed to setRefreshTime. It starts at 0, so
     * isRefreshTimeout reports true until a time has been set.
     */
    private static long refreshTime = 0;

    public static String apiHost = "n.service.example";

    /**
     * Every method below follows the same pattern. It builds one RequestTask with the caller's
     * Handler, success code and error code, queues it on the shared executor and returns at once.
     * This class never waits for or reads a result.
     */
    public static void addFamilyInfo(int successFlag, int errorFlag, FamliyMemberInfoVo vo, Handler handler) {
        // This constructor takes context, handler, body object and reply type. Methods passing
        // only a Class or TypeToken carry all their input through addParam instead, and methods
        // passing nothing after the handler read no typed reply.
        RequestTask addFamilyInfo = new RequestTask(App.getInstance(),
                handler, vo, String.class).setPath("/func/hjapp/famliy/v1/addFamliyInfo.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        // execute needs a Runnable, so RequestTask is one. No reference is kept after this call,
        // so nothing in this class can cancel or inspect the request later.
        executor.execute(addFamilyInfo);
    }

    //查询登陆后返回的值
    public static void getLoginValues(int successFlag, Handler handler) {
        // This overload sets no error code; only the success code is given to the task. Use the
        // three-argument overload when failures must be reported.
        RequestTask getLoginValues = new RequestTask(App.getInstance(),
                handler, ResidentLoginVo.class).setPath("/func/hjapp/user/v1/loginReturnValues.json").setBaseUrl(apiBaseUrl)
                .setNormalCode(successFlag);
        executor.execute(getLoginValues);
    }

    /**
     * Same path and reply type as the two-argument overload. The only difference is the error
     * code, so failures get a code of their own.
     */
    public static void getLoginValues(int successFlag, int errorFlag, Handler handler) {
        RequestTask getLoginValues = new RequestTask(App.getInstance(),
                handler, ResidentLoginVo.class).setPath("/func/hjapp/user/v1/loginReturnValues.json").setBaseUrl(apiBaseUrl)
                .setErrorCode(errorFlag).setNormalCode(successFlag);
        executor.execute(getLoginValues);
    }

    public static void getFamilyInfos(int successFlag, int errorFlag, Handler handler) {
        // An anonymous TypeToken subclass keeps the full generic type, List of ResidentBaseInfoVo,
        // at runtime. A plain class literal cannot carry the element type because of erasure. Keep
        // the trailing braces; without them the generic type is lost.
        RequestTask getFamilyInfos = new RequestTask(App.getInstance(),
                handler, new TypeToken<List<ResidentBaseInfoVo>>() {
        }).setPath("/func/hjapp/famliy/v1/findMyFamliyInfo.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getFamilyInfos);
    }

    public static void deleteMomentRemindInfo(int successFlag, int errorFlag, String idList, Handler handler) {
        // No result type is given, so only the success or error code matters to the caller. idList
        // is sent as one string exactly as the caller built it.
        RequestTask deleteMomentRemindInfo = new RequestTask(App.getInstance(),
                handler).setPath("/func/hjapp/live/v1/deleteMomentRemindInfo.json")
                .addParam("idList", idList).setErrorCode(errorFlag).setNormalCode(successFlag).setBaseUrl(apiBaseUrl);
        executor.execute(deleteMomentRemindInfo);
    }

    /**
     * Uses the same idList key as deleteMomentRemindInfo, but reads a list of MomentInfoVo. The
     * string is not split or checked here, so its separator is whatever caller and server agree
     * on.
     */
    public static void getMomentInfoByIds(int successFlag, int errorFlag, String idList, Handler handler) {
        RequestTask getMomentInfoByIds = new RequestTask(App.getInstance(),
                handler, new TypeToken<List<MomentInfoVo>>() {
        }).setPath("/func/hjapp/live/v1/findMomentInfoByIds.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag)
                .addParam("idList", idList).setBaseUrl(apiBaseUrl);
        executor.execute(getMomentInfoByIds);
    }

    /**
     * The count comes back as String, not a number, so callers parse it themselves and must be
     * ready for text that is not a number.
     */
    public static void countMomentRemind(int successFlag, int errorFlag, Handler handler) {
        RequestTask countMomentRemind = new RequestTask(App.getInstance(),
                handler, String.class).setPath("/func/hjapp/live/v1/countMomentRemind.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(countMomentRemind);
    }

    /**
     * No parameters are added. The request carries only what RequestTask itself attaches, and the
     * reply is read as a list of MomentRemindInfo.
     */
    public static void getMomentRemindInfos(int successFlag, int errorFlag, Handler handler) {
        RequestTask getMomentRemindInfos = new RequestTask(App.getInstance(),
                handler, new TypeToken<List<MomentRemindInfo>>() {
        }).setPath("/func/hjapp/live/v1/findMomentRemindInfo.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getMomentRemindInfos);
    }

    /**
     * Reads one PetInfoVo for the given petId. getPetInfos uses the sibling path without the id
     * and reads a list.
     */
    public static void getPetInfoById(int successFlag, int errorFlag, String petId, Handler handler) {
        RequestTask getPetInfoById = new RequestTask(App.getInstance(),
                handler, PetInfoVo.class).setPath("/func/hjapp/famliy/v1/findPetInfoByPetId.json")
                .addParam("petId", petId)
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getPetInfoById);
    }

    public static void getPetInfos(int successFlag, int errorFlag, Handler handler) {
        RequestTask getPetInfos = new RequestTask(App.getInstance(),
                handler, new TypeToken<List<PetInfoVo>>() {
        }).setPath("/func/hjapp/famliy/v1/findPetInfo.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getPetInfos);
    }

    /**
     * Same shape as addFamilyInfo: the PetInfoVo is the body and the reply is read as a plain
     * String.
     */
    public static void addPetInfo(int successFlag, int errorFlag, PetInfoVo vo, Handler handler) {
        RequestTask addPetInfo = new RequestTask(App.getInstance(),
                handler, vo, String.class).setPath("/func/hjapp/famliy/v1/addPetInfo.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(addPetInfo);
    }

    /**
     * Shares its path with getNoticeList. Only the type value differs: this one sends
     * APP_SYS_NOTIFY_TYPE, that one APP_NOTIFY_TYPE.
     */
    public static void getSysNoticeList(int successFlag, int errorFlag, int pageSize, Handler handler) {
        // Both ints go out as decimal text. The type is the enum's numeric code, so a pageSize of
        // 20 is sent as "20".
        RequestTask getSysNoticeList = new RequestTask(App.getInstance(),
                handler, new TypeToken<List<SysNoticeMsgVo>>() {
        }).setPath("/func/hjapp/msg/v1/getList.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag)
                .addParam("type", String.valueOf(NettyTypes.APP_SYS_NOTIFY_TYPE.getType()))
                .addParam("pageSize", String.valueOf(pageSize)).setBaseUrl(apiBaseUrl);
        executor.execute(getSysNoticeList);
    }

    /**
     * The raw scanned text is sent unchanged under qrcodeInfo. The reply is one
     * QrcodeUniqueInfoVo, not a list.
     */
    public static void validateQrcode(int successFlag, int errorFlag, String qrcodeInfo, Handler handler) {
        RequestTask validateQrcode = new RequestTask(App.getInstance(),
                handler, QrcodeUniqueInfoVo.class).setPath("/func/hjapp/live/v1/validateQrcode.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag)
                .addParam("qrcodeInfo", qrcodeInfo).setBaseUrl(apiBaseUrl);
        executor.execute(validateQrcode);
    }

    /**
     * This sends the block code under blockCode. getSlideShow, getWeekData and getNeighbors send
     * the same kind of value under bCd, so check the key for each endpoint rather than copying it
     * from a neighbour.
     */
    public static void getSchoolContacts(int successFlag, int errorFlag, String residentBlockCode, Handler handler) {
        RequestTask getSchoolContacts = new RequestTask(App.getInstance(),
                handler, new TypeToken<List<ContactsVo>>() {
        }).setPath("/func/hjapp/student/v1/school_contacts.json")
                .addParam("blockCode", residentBlockCode).setNormalCode(successFlag).setErrorCode(errorFlag)
                .setBaseUrl(apiBaseUrl);
        executor.execute(getSchoolContacts);
    }

    public static void getSlideShow(int successFlag, int errorFlag, String residentBlockCode, Handler handler) {
        // A TypeToken of a non-generic type reads the result the same way IndexInfoVo.class would.
        RequestTask getSlideShow = new RequestTask(App.getInstance(),
                handler, new TypeToken<IndexInfoVo>() {
        }).setPath("/func/hjapp/index/v1/getSlideShow.json")
                .addParam("bCd", residentBlockCode).setErrorCode(errorFlag).setNormalCode(successFlag)
                .setBaseUrl(apiBaseUrl);
        executor.execute(getSlideShow);
    }

    /**
     * The block code goes under bCd, as in getSlideShow and getItemWeekDetail. The reply is read
     * as a list of WeekDataVo.
     */
    public static void getWeekData(int successFlag, int errorFlag, String residentBlockCode, Handler handler) {
        RequestTask getWeekData = new RequestTask(App.getInstance(),
                handler, new TypeToken<List<WeekDataVo>>() {
        }).setPath("/func/hjapp/index/v1/weekData.json").setBaseUrl(apiBaseUrl)
                .setNormalCode(successFlag).addParam("bCd", residentBlockCode).setErrorCode(errorFlag);
        executor.execute(getWeekData);
    }

    /**
     * loginId goes out under the key "type", not under a key of its own.
     */
    public static void getRelationFamilyInfo(int successFlag, int errorFlag, String loginId, Handler handler) {
        RequestTask getRelationFamilyInfo = new RequestTask(App.getInstance(),
                handler, new TypeToken<List<FamliyMemberInfoVo>>() {
        }).setPath("/func/hjapp/famliy/v1/findMyRelationFamliyInfo.json")
                .addParam("type", loginId)
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getRelationFamilyInfo);
    }

    public static void getSupportContent(int successFlag, int errorFlag, String residentBlockCode, Handler handler) {
        RequestTask getSupportContent = new RequestTask(App.getInstance(),
                handler, SupportContentVo.class).setPath("/func/hjapp/famliy/v1/findSupportContent.json")
                .addParam("blockCode", residentBlockCode)
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getSupportContent);
    }

    /**
     * loginId goes out under the key "type", as in getRelationFamilyInfo.
     */
    public static void getLostInfoList(int successFlag, int errorFlag, String loginId, Handler handler) {
        RequestTask getLostInfoList = new RequestTask(App.getInstance(),
                handler, new TypeToken<List<LostInfoVo>>() {
        }).setPath("/func/hjapp/famliy/v1/findLostInfo.json")
                .addParam("type", loginId)
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getLostInfoList);
    }

    /**
     * type is sent as the status value and id as lostId.
     */
    public static void updateLostInfo(int successFlag, int errorFlag, String id, String type, Handler handler) {
        // Although this is an update, the reply is read as a list of LostInfoVo, the same type
        // getLostInfoList reads.
        RequestTask updateLostInfo = new RequestTask(App.getInstance(),
                handler, new TypeToken<List<LostInfoVo>>() {
        }).setPath("/func/hjapp/famliy/v1/updateLostInfo.json")
                .addParam("lostId", id)
                .addParam("status", type)
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(updateLostInfo);
    }

    public static void addLostInfo(int successFlag, int errorFlag, LostInfoVo vo, Handler handler) {
        RequestTask addLostInfo = new RequestTask(App.getInstance(),
                handler, vo, String.class).setPath("/func/hjapp/famliy/v1/addLostInfo.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(addLostInfo);
    }

    /**
     * amount goes out as the caller's text. It is not parsed, rounded or checked as a number here.
     */
    public static void addRefundInfo(int successFlag, int errorFlag, String amount, Handler handler) {
        RequestTask addRefundInfo = new RequestTask(App.getInstance(),
                handler, String.class).setPath("/func/hjapp/famliy/v1/addRefundInfo.json")
                .addParam("amount", amount)
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(addRefundInfo);
    }

    /**
     * pCc, the old number and the new number go out under pCc, pNn and nPn. Keys are sent exactly
     * as spelled and are case-sensitive.
     */
    public static void updatePhoneNumber(int successFlag, int errorFlag, String pCc, String oldPn, String newPn, Handler handler) {
        RequestTask changePhoneNumber = new RequestTask(App.getInstance(), handler, ResidentBaseInfoVo.class)
                .setPath("/func/hjapp/user/v1/updatePhoneNumber.json")
                .setBaseUrl(apiBaseUrl).setNormalCode(successFlag).setErrorCode(errorFlag)
                .addParam("pCc", pCc)
                .addParam("pNn", oldPn)
                .addParam("nPn", newPn);
        executor.execute(changePhoneNumber);
    }

    /**
     * No parameters. The refund info comes back as a plain String, which callers must interpret
     * themselves.
     */
    public static void getRefundInfo(int successFlag, int errorFlag, Handler handler) {
        RequestTask getRefundInfo = new RequestTask(App.getInstance(),
                handler, String.class).setPath("/func/hjapp/famliy/v1/findRefundInfo.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getRefundInfo);
    }

    /**
     * updateTime is sent as text in the pattern yyyy-MM-dd HH:mm:ss, 24-hour with no milliseconds.
     * The same pattern is used by every date parameter here except updateValidFlag.
     */
    public static void getSysNoticeHistory(int successFlag, int errorFlag, int pageSize, Date updateTime, Handler handler) {
        RequestTask getSysNoticeHistory = new RequestTask(App.getInstance(),
                handler, new TypeToken<List<SysNoticeMsgVo>>() {
        }).setPath("/func/hjapp/msg/v1/getHistoryList.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag)
                .addParam("type", String.valueOf(NettyTypes.APP_SYS_NOTIFY_TYPE.getType())).addParam("pageSize", String.valueOf(pageSize))
                .setBaseUrl(apiBaseUrl).addParam("updateTime", FormatUtil.formatDate(updateTime, "yyyy-MM-dd HH:mm:ss"));
        executor.execute(getSysNoticeHistory);
    }

    /**
     * typeName is sent under the key name. Each dictionary entry comes back as a DicVO in a list.
     */
    public static void getDictData(int successFlag, int errorFlag, String typeName, Handler handler) {
        RequestTask getDictData = new RequestTask(App.getInstance(), handler, new TypeToken<List<DicVO>>() {
        }).setPath("/func/hjapp/dict/getDictData.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).addParam("name", typeName).setBaseUrl(apiBaseUrl);
        executor.execute(getDictData);
    }

    /**
     * getProvinces, getCity and getArea form a chain: getCity takes a province code and getArea a
     * city code, each taken from an entry of the level above. All three read the same element
     * type, ProvinceVo, at every level.
     */
    public static void getProvinces(int successFlag, int errorFlag, Handler handler) {
        RequestTask getProvinces = new RequestTask(App.getInstance(), handler, new TypeToken<List<ProvinceVo>>() {
        }).setPath("/func/hjapp/region/v1/getProvince.json").setBaseUrl(apiBaseUrl)
                .setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(getProvinces);
    }

    /**
     * provinceCode should come from an entry returned by getProvinces. The cities are read as
     * ProvinceVo too.
     */
    public static void getCity(int successFlag, int errorFlag, String provinceCode, Handler handler) {
        RequestTask getCity = new RequestTask(App.getInstance(), handler, new TypeToken<List<ProvinceVo>>() {
        }).setPath("/func/hjapp/region/v1/getCity.json").setBaseUrl(apiBaseUrl)
                .addParam("provinceCode", provinceCode).setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(getCity);
    }

    public static void getArea(int successFlag, int errorFlag, String cityCode, Handler handler) {
        RequestTask getArea = new RequestTask(App.getInstance(), handler, new TypeToken<List<ProvinceVo>>() {
        }).setPath("/func/hjapp/region/v1/getArea.json").setBaseUrl(apiBaseUrl)
                .addParam("cityCode", cityCode).setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(getArea);
    }

    /**
     * Posts to the same path with the same two keys as scanCodeLive. Here the house code fills hCd
     * and residentId fills residentName.
     */
    public static void scanCodeLiveByHouse(int successFlag, int errorFlag, String houseCode, String residentId, Handler handler) {
        RequestTask qrCode = new RequestTask(App.getInstance(), handler, QrCodeInfoVo.class)
                .setPath("/func/hjapp/live/v1/scanCodeLive.json").setBaseUrl(apiBaseUrl)
                .setNormalCode(successFlag).setErrorCode(errorFlag).addParam("hCd", houseCode)
                .addParam("residentName", residentId);
        executor.execute(qrCode);
    }

    /**
     * The scanned QR content is sent under hCd, the same key scanCodeLiveByHouse uses for a house
     * code.
     */
    public static void scanCodeLive(int successFlag, int errorFlag, String qrCodeInfo, String residentId, Handler handler) {
        RequestTask qrCode = new RequestTask(App.getInstance(), handler, QrCodeInfoVo.class)
                .setPath("/func/hjapp/live/v1/scanCodeLive.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl)
                .addParam("residentName", residentId)
                .addParam("hCd", qrCodeInfo);
        executor.execute(qrCode);
    }

    /**
     * poiFavoriteType is sent under the short key poiFt.
     */
    public static void addFavorite(int successFlag, int errorFlag, String poiUid, String poiFavoriteType, Handler handler) {
        RequestTask addFavorite = new RequestTask(App.getInstance(), handler)
                .setPath("/func/hjapp/poi/v1/favorite.json").setNormalCode(successFlag)
                .setErrorCode(errorFlag).setBaseUrl(apiBaseUrl).addParam("poiUid", poiUid)
                .addParam("poiFt", poiFavoriteType);
        executor.execute(addFavorite);
    }

    /**
     * Favorites come back as a list of plain strings, not objects.
     */
    public static void getFavoriteList(int successFlag, int errorFlag, Handler handler) {
        RequestTask getFavoriteList = new RequestTask(App.getInstance(),
                handler, new TypeToken<List<String>>() {
        }).setPath("/func/hjapp/poi/v1/favorite_list.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getFavoriteList);
    }

    /**
     * The yes or no answer is read as String, not Boolean as in hasContract, so callers compare
     * text.
     */
    public static void isPoiFavorite(int successFlag, int errorFlag, String poiUid, Handler handler) {
        RequestTask isFavorite = new RequestTask(App.getInstance(),
                handler, new TypeToken<String>() {
        }).setPath("/func/hjapp/poi/v1/isfavorite.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl)
                .addParam("poiUid", poiUid);
        executor.execute(isFavorite);
    }

    /**
     * Reads a list of counts for one poiUid. updatePoiCallCount, on the sibling path with the same
     * key, reads back a single PoiCallCountsVO.
     */
    public static void getPoiCallCounts(int successFlag, int errorFlag, String poiUid, Handler handler) {
        RequestTask getPoiCallCounts = new RequestTask(App.getInstance(),
                handler, new TypeToken<List<PoiCallCountsVO>>() {
        }).setPath("/func/hjapp/poi/v1/poi_callcount.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl)
                .addParam("poiUid", poiUid);
        executor.execute(getPoiCallCounts);
    }

    public static void updatePoiCallCount(int successFlag, int errorFlag, String poiUid, Handler handler) {
        RequestTask updatePoiCallCount = new RequestTask(App.getInstance(),
                handler, PoiCallCountsVO.class).setPath("/func/hjapp/poi/v1/update_poi_callcount.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl)
                .addParam("poiUid", poiUid);
        executor.execute(updatePoiCallCount);
    }

    /**
     * Upload built from a File rather than App.getInstance(); mId ties the video to a moment.
     */
    public static void uploadMomentVideo(int successFlag, int errorFlag, File file, String mId, Handler handler) {
        // The constructor gets the App context, the handler and the File as third argument. No
        // reply type is given, so only the success or error code reaches the caller.
        RequestTask uploadMomentVideo = new RequestTask(App.getInstance(),
                handler, file).setPath("/func/hjapp/live/v1/uploadMomentVideo.json")
                .setBaseUrl(apiBaseUrl).setNormalCode(successFlag).addParam("mId", mId)
                .setErrorCode(errorFlag);
        executor.execute(uploadMomentVideo);
    }

    /**
     * Only mId is sent, and no reply type is given.
     */
    public static void updateMomentById(int successFlag, int errorFlag, String mId, Handler handler) {
        RequestTask updateMomentById = new RequestTask(App.getInstance(),
                handler).setPath("/func/hjapp/live/v1/updateMomentByid.json")
                .setBaseUrl(apiBaseUrl).setNormalCode(successFlag).setErrorCode(errorFlag)
                .addParam("mId", mId);
        executor.execute(updateMomentById);
    }

    /**
     * viewFlag is turned into decimal text and sent as vFg.
     */
    public static void operateLike(int successFlag, int errorFlag, int viewFlag, String mId, String rLi, String bCd, Handler handler) {
        RequestTask operateLike = new RequestTask(App.getInstance(),
                handler).setPath("/func/hjapp/live/v1/operateLike.json")
                .setBaseUrl(apiBaseUrl).setNormalCode(successFlag).addParam("mId", mId).addParam("rLi", rLi)
                .addParam("bCd", bCd).addParam("vFg", String.valueOf(viewFlag)).setErrorCode(errorFlag);
        executor.execute(operateLike);
    }

    /**
     * updateTime is formatted with the pattern yyyy-MM-dd HH:mm:ss before sending.
     */
    public static void getLikePersons(int successFlag, int errorFlag, Date updateTime, String mId, Handler handler) {
        RequestTask getLikePersons = new RequestTask(App.getInstance(),
                handler, CommentAndLikeVo.class).setPath("/func/hjapp/live/v1/selectLikePerson.json")
                .setBaseUrl(apiBaseUrl).setNormalCode(successFlag).addParam("mId", mId)
                .addParam("updateTime", FormatUtil.formatDate(updateTime, "yyyy-MM-dd HH:mm:ss")).setErrorCode(errorFlag);
        executor.execute(getLikePersons);
    }

    /**
     * The comment object is the whole body, and no result type is given.
     */
    public static void addComment(int successFlag, int errorFlag, MomentCommentVo momentComment, Handler handler) {
        RequestTask addComment = new RequestTask(App.getInstance(),
                handler, momentComment)
                .setPath("/func/hjapp/live/v1/addComment.json")
                .setBaseUrl(apiBaseUrl).setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(addComment);
    }

    public static void deleteCommentById(int successFlag, int errorFlag, String commentId, Handler handler) {
        RequestTask deleteComment = new RequestTask(App.getInstance(),
                handler).setPath("/func/hjapp/live/v1/deleteCommentById.json")
                .setBaseUrl(apiBaseUrl).setNormalCode(successFlag).setErrorCode(errorFlag)
                .addParam("commentId", commentId);
        executor.execute(deleteComment);
    }

    /**
     * addMoment, addGroupPurchase and addFeedback share one shape: the value object is the whole
     * body and the reply is read as String.
     */
    public static void addMoment(int successFlag, int errorFlag, MomentInfoVo momentInfoVo, Handler handler) {
        RequestTask addMoment = new RequestTask(App.getInstance(),
                handler, momentInfoVo, String.class).setPath("/func/hjapp/live/v1/addMommentInfo.json")
                .setBaseUrl(apiBaseUrl).setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(addMoment);
    }

    public static void addGroupPurchase(int successFlag, int errorFlag, GroupPurchaseVo groupPurchaseVo, Handler handler) {
        RequestTask addGroupPurchase = new RequestTask(App.getInstance(),
                handler, groupPurchaseVo, String.class).setPath("/func/hjapp/groupPurchase/v1/addGroupPurchaseInfo.json")
                .setBaseUrl(apiBaseUrl).setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(addGroupPurchase);
    }

    public static void addFeedback(int successFlag, int errorFlag, FeedBackInfoVo feedBackInfoVo, Handler handler) {
        RequestTask addFeedback = new RequestTask(App.getInstance(),
                handler, feedBackInfoVo, String.class).setPath("/func/hjapp/feedback/v1/addFeedbackInfo.json")
                .setBaseUrl(apiBaseUrl).setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(addFeedback);
    }

    public static void getFeedbackInfos(int successFlag, int errorFlag, Handler handler) {
        RequestTask getFeedbackInfos = new RequestTask(App.getInstance(),
                handler, new TypeToken<List<FeedBackInfoVo>>() {
        }).setPath("/func/hjapp/feedback/v1/findFeedbackInfo.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getFeedbackInfos);
    }
    /**
     * Only feedbackInfoId and grade are taken from the object, each turned into text by appending
     * "". Other fields of the value object are not sent.
     */
    public static void gradeFeedback(int successFlag, int errorFlag, FeedBackInfoVo feedBackInfoVo, Handler handler) {
        // The reply is read as a raw Gson JsonObject, so callers pick fields out by name instead
        // of getting a typed object.
        RequestTask gradeFeedback = new RequestTask(App.getInstance(),
                handler, JsonObject.class).setPath("/func/hjapp/feedback/v1/gradeFeedbackInfo.json")
                .addParam("feedbackInfoId", feedBackInfoVo.getFeedbackInfoId() + "")
                .addParam("grade", feedBackInfoVo.getGrade() + "")
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(gradeFeedback);
    }

    /**
     * The feedback text goes under the key aFb. The result is read as ResidentBaseInfoVo, not
     * String.
     */
    public static void adviceFeedback(int successFlag, int errorFlag, String feedback, Handler handler) {
        RequestTask adviceFeedback = new RequestTask(App.getInstance(), handler, ResidentBaseInfoVo.class)
                .setBaseUrl(apiBaseUrl).setPath("/func/hjapp/user/v1/adviceFeedback.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).addParam("aFb", feedback);
        executor.execute(adviceFeedback);
    }

    /**
     * Coordinates are sent as the caller's strings, without parsing or rounding.
     */
    public static void getBlockInfos(int successFlag, int errorFlag, String longitude, String latitude, Handler handler) {
        RequestTask getBlockInfos = new RequestTask(App.getInstance(),
                handler, new TypeToken<List<BlockInfoVo>>() {
        }).setPath("/func/hjapp/checkIn/v1/queryBlockInfo.json")
                .addParam("lng", longitude).addParam("lat", latitude).setErrorCode(errorFlag)
                .setNormalCode(successFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getBlockInfos);
    }

    public static void getNeighbors(int successFlag, int errorFlag, String blockCode, Handler handler) {
        // getNeighbors and getNeighborInfos differ only in path. Both send the block code under
        // bCd and read a list of NeighborVo.
        RequestTask getNeighbors = new RequestTask(App.getInstance(),
                handler, new TypeToken<List<NeighborVo>>() {
        }).setPath("/func/hjapp/live/v1/findNeighbor.json")
                .addParam("bCd", blockCode).setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getNeighbors);
    }

    public static void getNeighborInfos(int successFlag, int errorFlag, String blockCode, Handler handler) {
        RequestTask getNeighborInfos = new RequestTask(App.getInstance(),
                handler, new TypeToken<List<NeighborVo>>() {
        }).setPath("/func/hjapp/live/v1/findNeighborInfo.json")
                .addParam("bCd", blockCode).setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getNeighborInfos);
    }

    public static void initStudentInfo(int successFlag, int errorFlag, StudentInputVo studentInfo, Handler handler) {
        // The StudentInputVo is the whole body and the reply is read as String. registerStudent
        // uses form keys and reads a StudentOutputVo instead.
        RequestTask studentCert = new RequestTask(App.getInstance(),
                handler, studentInfo, String.class).setPath("/func/hjapp/student/v1/initInfo.json")
                .setErrorCode(errorFlag).setNormalCode(successFlag).setBaseUrl(apiBaseUrl);
        executor.execute(studentCert);
    }

    /**
     * The ID card number goes under "identification" and the real name under "name".
     */
    public static void registerStudent(int successFlag, int errorFlag, String realName, String IdCardNo, String blockCode, Handler handler) {
        RequestTask studentCert = new RequestTask(App.getInstance(),
                handler, StudentOutputVo.class).setPath("/func/hjapp/student/v1/register.json")
                .setErrorCode(errorFlag)
                .addParam("identification", IdCardNo).addParam("name", realName).addParam("blockCode", blockCode)
                .setNormalCode(successFlag).setBaseUrl(apiBaseUrl);
        executor.execute(studentCert);
    }

    public static void updateTel(int successFlag, int errorFlag, String id, String tel, Handler handler) {
        // id goes under residentId and tel under telMobile. The number's format is not checked
        // here.
        RequestTask updateTel = new RequestTask(App.getInstance(),
                handler, String.class).setPath("/func/hjapp/record/LiveManage/v1/updateTel.json")
                .setErrorCode(errorFlag)
                .addParam("residentId", id).addParam("telMobile", tel)
                .setNormalCode(successFlag).setBaseUrl(apiBaseUrl);
        executor.execute(updateTel);
    }

    public static void savePrivacyVersion(int successFlag, int errorFlag, String privacyVersion, String userNum, Handler handler) {
        // Both values are sent as given, under privacyVersion and userNum. No local comparison of
        // versions happens before the request.
        RequestTask savePrivacyVersion = new RequestTask(App.getInstance(),
                handler, String.class).setPath("/func/hjapp/user/v1/savePrivacyVersion.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag)
                .addParam("privacyVersion", privacyVersion).addParam("userNum", userNum)
                .setBaseUrl(apiBaseUrl);
        executor.execute(savePrivacyVersion);
    }

    public static void passApply(int successFlag, int errorFlag, String id, Handler handler) {
        // passApply and rejectApply both name the application by the key id. Only the reject path
        // sends a remark.
        RequestTask passApply = new RequestTask(App.getInstance(),
                handler, String.class).setPath("/func/hjapp/record/LiveManage/v1/passApply.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag)
                .addParam("id", id)
                .setBaseUrl(apiBaseUrl);
        executor.execute(passApply);
    }

    public static void rejectApply(int successFlag, int errorFlag, String id, String remark, Handler handler) {
        // remark is added as given, with no null or empty check, unlike the optional keys in
        // saveOrUpdateRelation.
        RequestTask rejectApply = new RequestTask(App.getInstance(),
                handler, String.class).setPath("/func/hjapp/record/LiveManage/v1/notPassApply.json")
                .setErrorCode(errorFlag)
                .addParam("id", id).addParam("remark", remark)
                .setNormalCode(successFlag).setBaseUrl(apiBaseUrl);
        executor.execute(rejectApply);
    }

    public static void unProvideCard(int successFlag, int errorFlag, String residentId, Handler handler) {
        // The residentId parameter is sent under the key id, not residentId.
        RequestTask unProvideCard = new RequestTask(App.getInstance(),
                handler, String.class).setPath("/func/hjapp/record/LiveManage/v1/unProvideCard.json")
                .setErrorCode(errorFlag)
                .addParam("id", residentId)
                .setNormalCode(successFlag).setBaseUrl(apiBaseUrl);
        executor.execute(unProvideCard);
    }

    public static void getUnitList(int successFlag, int errorFlag, String buildingCode, Handler handler) {
        // getBuildingList, getUnitList and getHouseList walk down from block to building to unit
        // to house. Each takes the code of the level above under its own key and reads a list for
        // the level below.
        RequestTask getUnitList = new RequestTask(App.getInstance(),
                handler, new TypeToken<List<UnitInfoVo>>() {
        }).setPath("/func/hjapp/model/v1/getUnitList.json")
                .setErrorCode(errorFlag)
                .addParam("buildingCode", buildingCode)
                .setNormalCode(successFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getUnitList);
    }

    public static void getHouseList(int successFlag, int errorFlag, String unitCode, Handler handler) {
        RequestTask getHouseList = new RequestTask(App.getInstance(),
                handler, new TypeToken<List<HouseInfoVo>>() {
        }).setPath("/func/hjapp/model/v1/getHouseList.json")
                .setErrorCode(errorFlag)
                .addParam("unitCode", unitCode)
                .setNormalCode(successFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getHouseList);
    }

    public static void getBuildingList(int successFlag, int errorFlag, String blockCode, Handler handler) {
        RequestTask getBuildingList = new RequestTask(App.getInstance(),
                handler, new TypeToken<List<BuildingInfoVo>>() {
        }).setPath("/func/hjapp/model/v1/getBuildingList.json")
                .setErrorCode(errorFlag)
                .addParam("blockCode", blockCode)
                .setNormalCode(successFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getBuildingList);
    }

    public static void getSetPhoneOpenDoor(int successFlag, int errorFlag, String houseCode, Handler handler) {
        // Reads the phone door-open setting for one house. saveSetPhoneOpenDoor sends the same
        // SetPhoneOpenDoorLdVo type back as a body.
        RequestTask getSetPhoneOpenDoor = new RequestTask(App.getInstance(),
                handler, SetPhoneOpenDoorLdVo.class).setPath("/func/hjapp/house/v1/findSetPhoneOpenDoor.json")
                .setErrorCode(errorFlag)
                .addParam("houseCode", houseCode)
                .setNormalCode(successFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getSetPhoneOpenDoor);
    }

    /**
     * Optional keys are added after the builder chain. TextUtils.isEmpty is true for both null and
     * "", so either input leaves the key out of the request entirely instead of sending an empty
     * value. relationType is always sent.
     */
    public static void saveOrUpdateRelation(int successFlag, int errorFlag, String relativeResidentIds,
                                            String relationIds, String type, Handler handler) {
        RequestTask resubmitRegistration = new RequestTask(App.getInstance(),
                handler, String.class).setPath("/func/hjapp/famliy/v1/saveOrUpdateRelation.json")
                .addParam("relationType", type)
                .setNormalCode(successFlag).setErrorCode(errorFlag)
                .setBaseUrl(apiBaseUrl);
        // Example: type 1, relativeResidentIds r1,r2 and relationIds null send relationType and
        // relativeResidentId only.
        if (!TextUtils.isEmpty(relativeResidentIds)) {
            resubmitRegistration.addParam("relativeResidentId", relativeResidentIds);
        }
        if (!TextUtils.isEmpty(relationIds)) {
            resubmitRegistration.addParam("relationId", relationIds);
        }
        executor.execute(resubmitRegistration);
    }

    public static void getNoticeList(int successFlag, int errorFlag, int pageSize, Handler handler) {
        RequestTask noticeList = new RequestTask(App.getInstance(),
                handler, new TypeToken<List<NoticeMsgVo>>() {
        }).setPath("/func/hjapp/msg/v1/getList.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag)
                .addParam("type", String.valueOf(NettyTypes.APP_NOTIFY_TYPE.getType())).addParam("pageSize", String.valueOf(pageSize))
                .setBaseUrl(apiBaseUrl);
        executor.execute(noticeList);
    }

    // 第二个参数作为消息类型使用，不设置错误码
    public static void deleteNoticeMsg(int successFlag, int type, List<String> msgIds, Handler handler) {
        LogUtils.logInfo("deleteNoticeMsg", "1111111111111111111" + type);
        // The ids travel inside a DelMessagesInputVo body as a list, not as one joined string like
        // the idList of deleteMomentRemindInfo.
        DelMessagesInputVo delMessagesInputVo = new DelMessagesInputVo();
        delMessagesInputVo.setMsgIds(msgIds);
        delMessagesInputVo.setType(type);
        // The reply type is given as a TypeToken of String, which reads the reply the same way
        // String.class would.
        RequestTask deleteNoticeMsg = new RequestTask(App.getInstance(), handler, delMessagesInputVo,
                new TypeToken<String>() {
                }).setPath("/func/hjapp/msg/v1/delMsgs.json")
                .setNormalCode(successFlag).setBaseUrl(apiBaseUrl);
        executor.execute(deleteNoticeMsg);
    }

    /**
     * Key mapping: exitOwnerCode goes under residentid (all lower case) and residentName under
     * operatorId. Keep these exact spellings.
     */
    public static void moveOutOfRoom(int successFlag, int errorFlag, String houseCode, String exitOwnerCode, String residentName, String moveOutReason, Handler handler) {
        RequestTask searchResidentsByHouseCode = new RequestTask(App.getInstance(),
                handler, new TypeToken<List<ResidentBaseInfoVo>>() {
        }).setPath("/func/hjapp/confirm/v1/moveOutOfRoom.json")
                .setBaseUrl(apiBaseUrl).setNormalCode(successFlag)
                .addParam("hCd", houseCode).addParam("residentid", exitOwnerCode)
                .addParam("operatorId", residentName).addParam("reason", moveOutReason).setErrorCode(errorFlag);
        executor.execute(searchResidentsByHouseCode);
    }

    /**
     * register and resetPassword send the same three keys: loginNumber, phoneVerifyCode and
     * password.
     */
    public static void register(int successFlag, int errorFlag, String loginNumber, String phoneVerifyCode, String password, Handler handler) {
        RequestTask register = new RequestTask(App.getInstance(),
                handler, ResidentLoginVo.class).setPath("/func/hjapp/user/v2/register.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl)
                .addParam("loginNumber", loginNumber).addParam("phoneVerifyCode", phoneVerifyCode)
                .addParam("password", password);
        executor.execute(register);
    }

    /**
     * userNum is sent under loginNumber, next to the old and new password.
     */
    public static void updatePassword(int successFlag, int errorFlag, String userNum, String oldPassword, String newPassword, Handler handler) {
        RequestTask updatePassword = new RequestTask(App.getInstance(),
                handler, new TypeToken<String>() {
        }).setPath("/func/hjapp/user/v2/updatePassword.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl)
                .addParam("oldPassword", oldPassword).addParam("loginNumber", userNum)
                .addParam("newPassword", newPassword);
        executor.execute(updatePassword);
    }

    /**
     * The Handler comes before the url in this signature, unlike most methods here. The url string
     * itself is the request body.
     */
    public static void saveHeadImg(int successFlag, int errorFlag, Handler handler, String url) {
        RequestTask headImgTask = new RequestTask(App.getInstance(), handler, url, new TypeToken<String>() {
        }).setPath("/func/hjapp/user/v1/saveHeadImg.json")
                .setBaseUrl(apiBaseUrl).setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(headImgTask);
    }

    public static void getDormitoryInfo(int successFlag, int errorFlag, String blockCode, Handler handler) {
        // The block code goes under bCd, and one DormitoryInfoVo is read back, not a list.
        RequestTask getDormitoryInfo = new RequestTask(App.getInstance(), handler, DormitoryInfoVo.class)
                .setPath("/func/hjapp/confirm/v1/queryHouseLiveInfoByBlockCode.json")
                .addParam("bCd", blockCode).setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getDormitoryInfo);
    }

    public static void getEmergency(int successFlag, int errorFlag, String bCd, Handler handler) {
        // The parameter is named bCd, but the value is sent under the key blockCode.
        RequestTask getEmergency = new RequestTask(App.getInstance(),
                handler, EmergencyVo.class).setPath("/func/hjapp/student/v1/get_emergency.json")
                .addParam("blockCode", bCd)
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getEmergency);
    }

    /**
     * Sends the block code under blockCode, as getSchoolContacts does, and reads the same
     * ContactsVo list type.
     */
    public static void getClassContacts(int successFlag, int errorFlag, String bCd, Handler handler) {
        RequestTask getClassContacts = new RequestTask(App.getInstance(), handler, new TypeToken<List<ContactsVo>>() {
        }).setPath("/func/hjapp/student/v1/class_contacts.json")
                .addParam("blockCode", bCd)
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getClassContacts);
    }

    /**
     * Posts the EmergencyVo as the body, the same type getEmergency reads. The reply is read as
     * String.
     */
    public static void saveEmergency(int successFlag, int errorFlag, EmergencyVo emergencyVo, Handler handler) {
        RequestTask saveEmergency = new RequestTask(App.getInstance(), handler, emergencyVo, String.class)
                .setPath("/func/hjapp/student/v1/save_emergency.json").setNormalCode(successFlag).setErrorCode(errorFlag)
                .setBaseUrl(apiBaseUrl);
        executor.execute(saveEmergency);
    }

    /**
     * pNn is sent as loginNum and check as checkCode. sendLoginCheckCode uses the same loginNum
     * key, so the number given here should match the one the code was sent to.
     */
    public static void validLoginCheckCode(int successFlag, int errorFlag, String pNn, String check, Handler handler) {
        RequestTask updatePassword = new RequestTask(App.getInstance(),
                handler, String.class).setPath("/func/hjapp/user/v1/validLoginCheckCode.json")
                .addParam("loginNum", pNn).addParam("checkCode", check)
                .setErrorCode(errorFlag).setNormalCode(successFlag).setBaseUrl(apiBaseUrl);
        executor.execute(updatePassword);
    }

    /**
     * The final modifiers have no effect here. The anonymous TypeToken class captures none of the
     * parameters.
     */
    public static void getItemWeekDetail(final int successFlag, final int errorFlag, String blockCode, final Handler handler) {
        RequestTask getItemWeekDetail = new RequestTask(App.getInstance(),
                handler, new TypeToken<NextGradeScoreVo>() {
        }).setPath("/func/hjapp/index/v1/itemWeekDetail.json")
                .addParam("bCd", blockCode)
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getItemWeekDetail);
    }

    /**
     * validNum is sent as sessionId. equipmentFlag is the fixed text "2", the same literal
     * loginUser sends.
     */
    public static void sendCodeToPhoneByValid(final int successFlag, final int errorFlag, String phoneNum, String validNum, final Handler handler) {
        RequestTask getLoginValues = new RequestTask(App.getInstance(), handler, String.class)
                .setPath("/func/hjapp/user/v1/sendCodeToPhoneByValid.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).addParam("sessionId", validNum)
                .addParam("phoneNum", phoneNum).addParam("equipmentFlag", "2").setBaseUrl(apiBaseUrl);
        executor.execute(getLoginValues);
    }

    public static void sendLoginCheckCode(int successFlag, int errorFlag, String pNn, Handler handler) {
        // Only the login number is sent, under loginNum, and the reply is read as String.
        RequestTask updatePassword = new RequestTask(App.getInstance(),
                handler, String.class).setPath("/func/hjapp/user/v1/sendLoginCheckCode.json")
                .addParam("loginNum", pNn).setErrorCode(errorFlag)
                .setNormalCode(successFlag).setBaseUrl(apiBaseUrl);
        executor.execute(updatePassword);
    }

    /**
     * 增加征信信息
     */
    public static void addHouseOwnerCheckInfo(int successFlag, int errorFlag, HouseOwnerCheckVo houseOwnerCheckVo, Handler handler) {
        // No result type is given, so only the success or error code matters to the caller.
        RequestTask addHouseOwnerCheckInfo = new RequestTask(App.getInstance(), handler, houseOwnerCheckVo)
                .setBaseUrl(apiBaseUrl).setPath("/func/hjapp/confirm/v1/addHouseOwnerCheckInfo.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(addHouseOwnerCheckInfo);
    }

    /**
     * 根据房屋ID获取当前楼栋业主信息
     */
    public static void getHouseOwnerCheckInfo(int successFlag, int errorFlag, String houseCode, Handler handler) {
        // houseCode goes under hCd. The reply is one HouseOwnerCheckVo, the same type
        // addHouseOwnerCheckInfo sends as its body.
        RequestTask getHouseOwnerCheckInfo = new RequestTask(App.getInstance(), handler, HouseOwnerCheckVo.class)
                .setBaseUrl(apiBaseUrl).setPath("/func/hjapp/confirm/v1/queryHouseOwnerCheckInfo.json")
                .addParam("hCd", houseCode).setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(getHouseOwnerCheckInfo);
    }

    /**
     * 查询居住房屋列表
     */
    public static void getLiveHouseList(int successFlag, int errorFlag, Handler handler) {
        // No parameters. Reads a list of ResidentLiveVo, each of which
        // ListUtils.getResidentAddress can turn into one address line.
        RequestTask getLiveHouseList = new RequestTask(App.getInstance(), handler, new TypeToken<List<ResidentLiveVo>>() {
        }).setBaseUrl(apiBaseUrl).setPath("/func/hjapp/confirm/v1/queryLiveHouse.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(getLiveHouseList);
    }

    public static void getLiveHouses(int successFlag, int errorFlag, String liveHouseList, Handler handler) {
        // Same path as getLiveHouseList. This variant adds the caller's string under blockCode.
        RequestTask getLiveHouses = new RequestTask(App.getInstance(), handler, new TypeToken<List<ResidentLiveVo>>() {
        }).setBaseUrl(apiBaseUrl).setPath("/func/hjapp/confirm/v1/queryLiveHouse.json").setNormalCode(successFlag).
                addParam("blockCode", liveHouseList).setErrorCode(errorFlag);
        executor.execute(getLiveHouses);
    }

    public static void getHouseLiveInfos(int successFlag, int errorFlag, String houseCode, Handler handler) {
        // houseCode goes under hCd. The reply is a list of ResidentBaseInfoVo, one per person
        // living in the house.
        RequestTask getHouseLiveInfos = new RequestTask(App.getInstance(), handler, new TypeToken<List<ResidentBaseInfoVo>>() {
        }).setBaseUrl(apiBaseUrl).setPath("/func/hjapp/confirm/v1/queryHouseLiveInfo.json")
                .setNormalCode(successFlag).addParam("hCd", houseCode).setErrorCode(errorFlag);
        executor.execute(getHouseLiveInfos);
    }

    /**
     * exitOwnerCode is sent under hCd, and no result type is given.
     */
    public static void getHouseExitOwner(int successFlag, int errorFlag, String exitOwnerCode, Handler handler) {
        RequestTask getHouseExitOwner = new RequestTask(App.getInstance(), handler)
                .setPath("/func/hjapp/confirm/v1/queryHouseExitOwner.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).addParam("hCd", exitOwnerCode)
                .setBaseUrl(apiBaseUrl);
        executor.execute(getHouseExitOwner);
    }

    public static void getHouseApplyPersons(int successFlag, int errorFlag, String houseCode, Handler handler) {
        // getHouseApplyPersons and getHouseLivedPersons read the same LiveInfoVo list type. Only
        // the lived variant also sends unitCode.
        RequestTask getHouseApplyPersons = new RequestTask(App.getInstance(), handler, new TypeToken<List<LiveInfoVo>>() {
        }).setPath("/func/hjapp/record/LiveManage/v1/getHouseApplyPersons.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).addParam("houseCode", houseCode)
                .setBaseUrl(apiBaseUrl);
        executor.execute(getHouseApplyPersons);
    }

    public static void getHouseLivedPersons(int successFlag, int errorFlag, String houseCode, String unitCode, Handler handler) {
        RequestTask getHouseLivedPersons = new RequestTask(App.getInstance(), handler, new TypeToken<List<LiveInfoVo>>() {
        }).setPath("/func/hjapp/record/LiveManage/v1/getHouseLivedPersons.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).addParam("houseCode", houseCode).addParam("unitCode", unitCode)
                .setBaseUrl(apiBaseUrl);
        executor.execute(getHouseLivedPersons);
    }

    /**
     * 以Base64上传文件
     */
    public static void uploadFileBase64(int successFlag, int errorFlag, String fileBase64, int type, Handler handler) {
        // Body is a map of two entries. The whole file travels as one Base64 string, so it sits
        // fully in memory until the task has run.
        Map<String, String> map = new HashMap<>();
        map.put("fileBase64", fileBase64);
        // Type mapping: 1 gives residentLive and 2 gives contractRemark. Every other value,
        // including 0 and negatives, gives contractSignature.
        String item = type == 1 ? "residentLive" : type == 2 ? "contractRemark" : "contractSignature";
        map.put("uploadItem", item);
        // Only the type is logged, never the Base64 content.
        Log.i("base 64", "confirm 64==" + type);
        // The map itself is the body, so its two keys, fileBase64 and uploadItem, are the field
        // names the server receives.
        RequestTask uploadFileBase64 = new RequestTask(App.getInstance(), handler, map, String.class)
                .setPath("/func/hjapp/comUpFileBase64.json").setBaseUrl(apiBaseUrl)
                .setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(uploadFileBase64);
    }

    public static void uploadConfirmFile(int successFlag, int errorFlag, String fileBase64, int type, Handler handler) {
        Map<String, String> map = new HashMap<>();
        map.put("fileBase64", fileBase64);
        // The upload item is always "confirm", whatever type is passed.
        String item = "confirm";
        map.put("uploadItem", item);
        Log.i("base 64", "confirm 64==confirm");
        RequestTask uploadFileBase64 = new RequestTask(App.getInstance(), handler, map, String.class)
                .setPath("/func/hjapp/comUpFileBase64.json").setBaseUrl(apiBaseUrl)
                .setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(uploadFileBase64);
    }

    /**
     * applyType is sent under the key region.
     */
    public static void getMerchantBlockList(int successFlag, int errorFlag, String applyType, Handler handler) {
        RequestTask getMerchantBlockList = new RequestTask(App.getInstance(), handler, new TypeToken<List<BlockInfoVo>>() {
        }).setPath("/func/hjapp/merchant/v1/getBlockList.json").setBaseUrl(apiBaseUrl)
                .addParam("region", applyType).setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(getMerchantBlockList);
    }

    public static void addMerchantInfo(int successFlag, int errorFlag, MerchantInfoVo addMerchantInfoVo, Handler handler) {
        // The reply is read as MerchantInfoVo, the same type as the body, rather than the plain
        // String most add methods read.
        RequestTask addMerchantInfo = new RequestTask(App.getInstance(), handler, addMerchantInfoVo, MerchantInfoVo.class)
                .setPath("/func/hjapp/merchant/v1/addMerchantInfo.json")
                .setErrorCode(errorFlag).setNormalCode(successFlag).setBaseUrl(apiBaseUrl);
        executor.execute(addMerchantInfo);
    }
    public static void createInvitationQr(int successFlag, int errorFlag, String blockCode, String type, Handler handler) {
        // Both blockCode and type are sent as given. The generated QR content comes back as a
        // String.
        RequestTask createInvitationQr = new RequestTask(App.getInstance(), handler, String.class)
                .setPath("/func/hjapp/qrcode/v1/generateQRCode.json").setBaseUrl(apiBaseUrl)
                .addParam("blockCode", blockCode).addParam("type", type)
                .setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(createInvitationQr);
    }
    public static void addBlockInfo(int successFlag, int errorFlag, BlockApplyVo blockApplyVo, Handler handler) {
        // The BlockApplyVo is the body, and no result type is given.
        RequestTask addBlockInfo = new RequestTask(App.getInstance(), handler, blockApplyVo)
                .setPath("/func/hjapp/checkIn/v1/addBlockInfo.json").setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(addBlockInfo);
    }

    public static void getMerchantCheckInfo(int successFlag, int errorFlag, Handler handler) {
        // No parameters. Reads one MerchantInfoVo, the type addMerchantInfo sends.
        RequestTask getMerchantCheckInfoVo = new RequestTask(App.getInstance(), handler, MerchantInfoVo.class)
                .setPath("/func/hjapp/merchant/v1/queryCheckInfo.json").setErrorCode(errorFlag)
                .setNormalCode(successFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getMerchantCheckInfoVo);
    }

    public static void getBackupInfoList(int successFlag, int errorFlag, Handler handler) {
        // Reads a list of BackupInfo. saveBackupInfo sends one BackupInfo back as its body.
        RequestTask getBackupInfoList = new RequestTask(App.getInstance(), handler, new TypeToken<List<BackupInfo>>() {
        }).setPath("/func/hjapp/merchant/v1/getBackupInfoList.json").setBaseUrl(apiBaseUrl)
                .setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(getBackupInfoList);
    }

    public static void getExtendHouseList(int successFlag, int errorFlag, Handler handler) {
        // The HouseExtendInfoVo items read here are the element type checkExtendState later sends
        // as its body.
        RequestTask getExtendHouseList = new RequestTask(App.getInstance(), handler, new TypeToken<List<HouseExtendInfoVo>>() {
        }).setPath("/func/hjapp/record/houseExtend/v1/getHouseList.json").setNormalCode(successFlag)
                .setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getExtendHouseList);
    }

    /**
     * The whole list is the body. An empty list is still sent as a request.
     */
    public static void checkExtendState(int successFlag, int errorFlag, List<HouseExtendInfoVo> houseExtendInfoVos, Handler handler) {
        RequestTask checkExtendState = new RequestTask(App.getInstance(), handler, houseExtendInfoVos, String.class)
                .setPath("/func/hjapp/record/houseExtend/v1/checkState.json").setNormalCode(successFlag)
                .setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(checkExtendState);
    }

    public static void getAmount(int successFlag, int errorFlag, Handler handler) {
        // No parameters. The reply is read as one AmountInfo.
        RequestTask getAmount = new RequestTask(App.getInstance(), handler, AmountInfo.class)
                .setPath("/func/hjapp/pay/queryAmount.json").setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getAmount);
    }

    public static void saveBackupInfo(int successFlag, int errorFlag, BackupInfo backupInfo, Handler handler) {
        RequestTask saveBackupInfo = new RequestTask(App.getInstance(), handler, backupInfo, String.class)
                .setPath("/func/hjapp/merchant/v1/saveBackupInfo.json").setBaseUrl(apiBaseUrl)
                .setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(saveBackupInfo);
    }

    /**
     * blockCode is sent as platformId. createDate is sent as minDate in the pattern yyyy-MM-dd
     * HH:mm:ss.
     */
    public static void getPlatformNotices(int successFlag, int errorFlag, String blockCode, Date createDate,
                                          int pageSize, Handler handler) {
        // createDate goes straight to FormatUtil.formatDate with no null check, unlike
        // updateValidFlag. pageSize is sent as decimal text.
        RequestTask getPlatformNotices = new RequestTask(App.getInstance(), handler, new TypeToken<List<NoticeMsgVo>>() {
        }).setPath("/func/hjapp/notice/find_plateform_notice.json").setNormalCode(successFlag)
                .setErrorCode(errorFlag).addParam("platformId", blockCode)
                .addParam("minDate", FormatUtil.formatDate(createDate, "yyyy-MM-dd HH:mm:ss"))
                .addParam("pageSize", String.valueOf(pageSize)).setBaseUrl(apiBaseUrl);
        executor.execute(getPlatformNotices);
    }

    public static void addReadOperation(int successFlag, int errorFlag, String noticeId, Handler handler) {
        // noticeId is sent as given, and the reply is read as String.
        RequestTask addReadOperation = new RequestTask(App.getInstance(), handler, String.class)
                .setPath("/func/hjapp/notice/v1/addReadOperation.json").addParam("noticeId", noticeId)
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(addReadOperation);
    }

    public static void getContracts(int successFlag, int errorFlag, String residentId, Handler handler) {
        // Reads the contracts for one residentId as a list of ResidentContractInfoVo. saveContract
        // sends one of these as its body.
        RequestTask getContracts = new RequestTask(App.getInstance(), handler, new TypeToken<List<ResidentContractInfoVo>>() {
        }).setPath("/func/hjapp/contract/v1/list.json").setBaseUrl(apiBaseUrl).addParam("residentId", residentId)
                .setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(getContracts);
    }

    public static void getAuthorityInfo(int successFlag, int errorFlag, String residentId, String houseCode, Handler handler) {
        // Both residentId and houseCode are sent, so the single LiveInfoVo read back refers to
        // that resident in that house.
        RequestTask getAuthorityInfo = new RequestTask(App.getInstance(), handler, LiveInfoVo.class)
                .setPath("/func/hjapp/record/LiveManage/v1/getAuthorityInfo.json").setNormalCode(successFlag)
                .setErrorCode(errorFlag).addParam("residentId", residentId).addParam("houseCode", houseCode)
                .setBaseUrl(apiBaseUrl);
        executor.execute(getAuthorityInfo);
    }

    public static void saveContract(int successFlag, int errorFlag, ResidentContractInfoVo contractInfoVo, Handler handler) {
        RequestTask saveContract = new RequestTask(App.getInstance(), handler, contractInfoVo, String.class)
                .setPath("/func/hjapp/contract/v1/save.json").setBaseUrl(apiBaseUrl).setNormalCode(successFlag)
                .setErrorCode(errorFlag);
        executor.execute(saveContract);
    }

    public static void getEquipAccessList(int successFlag, int errorFlag, Date date, Handler handler) {
        // date goes under updateTime in the second-precision pattern and is passed to
        // FormatUtil.formatDate without a null check.
        RequestTask getEquipAccessList = new RequestTask(App.getInstance(), handler, new TypeToken<List<EquipmentAccessListVo>>() {
        }).setPath("/func/hjapp/house/v1/getEquipAccessListNew.json").setBaseUrl(apiBaseUrl)
                .setNormalCode(successFlag).addParam("updateTime", FormatUtil.formatDate(date, "yyyy-MM-dd HH:mm:ss"))
                .setErrorCode(errorFlag);
        executor.execute(getEquipAccessList);
    }

    public static void addSelfRegistration(int successFlag, int errorFlag, ResidentSelfRegistrationVo vo, Handler handler) {
        // Sends the same body type as insertSelfRegistration but to a different path: this one
        // under residentSelfRegistration, that one under record/houseRecordCheck.
        RequestTask addSelfRegistration = new RequestTask(App.getInstance(), handler, vo, String.class)
                .setPath("/func/hjapp/residentSelfRegistration/add.json").setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(addSelfRegistration);
    }

    public static void getSelfRegistrations(int successFlag, int errorFlag, Handler handler) {
        // The reply is read as one ResidentSelfRegistrationVo. getRecordList reads a list of the
        // same type.
        RequestTask getSelfRegistrations = new RequestTask(App.getInstance(), handler, ResidentSelfRegistrationVo.class)
                .setPath("/func/hjapp/residentSelfRegistration/query.json").setErrorCode(errorFlag).setNormalCode(successFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getSelfRegistrations);
    }

    public static void getNewSelfRegistration(int successFlag, int errorFlag, Handler handler) {
        // No parameters. This endpoint sits under v1, while getSelfRegistrations has no version
        // segment, and both read one ResidentSelfRegistrationVo.
        RequestTask getNewSelfRegistration = new RequestTask(App.getInstance(), handler, ResidentSelfRegistrationVo.class).setPath("/func/hjapp/residentSelfRegistration/v1/queryNew.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getNewSelfRegistration);
    }

    /**
     * 查询最新的业主验证记录
     */
    public static void getNewRecordCheck(int successFlag, int errorFlag, Handler handler) {
        // Uses the same reply type as the self-registration queries, on the
        // record/houseRecordCheck path.
        RequestTask getNewRecordCheck = new RequestTask(App.getInstance(), handler, ResidentSelfRegistrationVo.class)
                .setPath("/func/hjapp/record/houseRecordCheck/v1/queryNew.json").setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getNewRecordCheck);
    }

    public static void insertSelfRegistration(int successFlag, int errorFlag, ResidentSelfRegistrationVo param, Handler handler) {
        // The registration object is the body and the reply is read as String.
        RequestTask insertSelfRegistration = new RequestTask(App.getInstance(), handler, param, String.class)
                .setPath("/func/hjapp/record/houseRecordCheck/v1/insert.json").setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(insertSelfRegistration);
    }

    public static void updateResidentOpenDoorImage(int successFlag, int errorFlag, String imageUrlPath, Handler handler) {
        // Only the path string is sent under imageUrlPath, not any image data. No reply type is
        // given.
        RequestTask updateResidentOpenDoorImage = new RequestTask(App.getInstance(), handler).setPath("/func/hjapp/confirm/v1/updateResidentOpenDoorImage.json").setBaseUrl(apiBaseUrl)
                .addParam("imageUrlPath", imageUrlPath).setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(updateResidentOpenDoorImage);
    }

    /**
     * 变更业主验证扩展信息审核状态
     */
    public static void changeCheckFlag(int successFlag, int errorFlag, String id, String flag, Handler handler) {
        // id and flag are sent as the caller's text, under id and checkFlag.
        RequestTask changeCheckFlag = new RequestTask(App.getInstance(), handler, String.class).setPath("/func/hjapp/record/houseRecordCheck/v1/changeCheckFlag.json").setNormalCode(successFlag).setErrorCode(errorFlag).addParam("id", id).addParam("checkFlag", flag).setBaseUrl(apiBaseUrl);
        executor.execute(changeCheckFlag);
    }


    /**
     * 查询房屋租赁登记信息
     */
    public static void getRecordList(int successFlag, int errorFlag, Handler handler) {
        RequestTask getRecordList = new RequestTask(App.getInstance(), handler, new TypeToken<List<ResidentSelfRegistrationVo>>() {
        }).setPath("/func/hjapp/record/houseRecordCheck/v1/getRecordList.json").setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getRecordList);
    }

    public static void getEmergencyPhones(int successFlag, int errorFlag, String blockCode, String behavior, Handler handler) {
        // The block code is sent under bCd. The reply is a list of EmergencyPhoneVo.
        RequestTask getEmergencyPhones = new RequestTask(App.getInstance(), handler, new TypeToken<List<EmergencyPhoneVo>>() {
        }).setPath("/func/hjapp/emergency/phone/v1/list.json").addParam("bCd", blockCode)
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getEmergencyPhones);
    }

    public static void updateValidFlag(int successFlag, int errorFlag, String residentId, String houseCode, int validFlag, Date checkEndDate, Handler handler) {
        // A null checkEndDate is sent as an empty string, not left out. Unlike the other dates
        // here, this pattern keeps milliseconds (yyyy-MM-dd HH:mm:ss.SSS). validFlag goes as
        // decimal text.
        RequestTask updateValidFlag = new RequestTask(App.getInstance(), handler, String.class).setPath("/func/hjapp/record/LiveManage/v1/updateValidFlag.json").setNormalCode(successFlag).setErrorCode(errorFlag).addParam("residentId", residentId).addParam("houseCode", houseCode).addParam("validFlag", validFlag + "").addParam("checkEndDate", checkEndDate != null ? FormatUtil.formatDate(checkEndDate, "yyyy-MM-dd HH:mm:ss.SSS") : "").setBaseUrl(apiBaseUrl);
        executor.execute(updateValidFlag);
    }

    public static void getDoorType(int successFlag, int errorFlag, String equipmentId, Handler handler) {
        // equipmentId is sent as given. The reply is read as one DoorlockOnoffLogVo.
        RequestTask getDoorType = new RequestTask(App.getInstance(), handler, DoorlockOnoffLogVo.class).setPath("/func/hjapp/house/v1/queryDoorType.json").setNormalCode(successFlag).setErrorCode(errorFlag).addParam("equipmentId", equipmentId).setBaseUrl(apiBaseUrl);
        executor.execute(getDoorType);
    }

    public static void getResidentBaseInfo(int successFlag, int errorFlag, Handler handler) {
        // No parameters, on a user/v2 path. The reply is the same ResidentBaseInfoVo type that
        // updatePhoneNumber and adviceFeedback read.
        RequestTask getResidentBaseInfo = new RequestTask(App.getInstance(), handler, ResidentBaseInfoVo.class).setBaseUrl(apiBaseUrl)
                .setPath("/func/hjapp/user/v2/findResidentBaseInfo.json").setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(getResidentBaseInfo);
    }

    /**
     * The serial number goes under equipmentId, the same key getDoorType uses.
     */
    public static void pushOpenDoorBySn(int successFlag, int errorFlag, String sn, Handler handler) {
        RequestTask pushOpenDoorBySn = new RequestTask(App.getInstance(), handler, new TypeToken<String>() {
        }).setPath("/func/hjapp/house/v1/pushOpenDoorBySn.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl).addParam("equipmentId", sn);
        executor.execute(pushOpenDoorBySn);
    }

    public static void getSlideContentById(int successFlag, int errorFlag, String id, Handler handler) {
        // id is sent under id, and the slide content comes back as a raw String.
        RequestTask getSlideContentById = new RequestTask(App.getInstance(), handler, String.class).setPath("/func/hjapp/index/v1/getSlideContentById.json")
                .addParam("id", id).setErrorCode(errorFlag).setNormalCode(successFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getSlideContentById);
    }

    public static void getLandlordInfo(int successFlag, int errorFlag, Handler handler) {
        // No parameters. The reply is read as one LandlordInfoVo.
        RequestTask getLandlordInfo = new RequestTask(App.getInstance(), handler, LandlordInfoVo.class).setPath("/func/hjapp/contract/v1/getLandlordInfo.json")
                .setBaseUrl(apiBaseUrl).setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(getLandlordInfo);
    }

    /**
     * The Handler comes before blockCode in this signature.
     */
    public static void getH5Token(int successFlag, int errorFlag, Handler handler, String blockCode) {
        RequestTask getH5Token = new RequestTask(App.getInstance(), handler, String.class).setPath("/func/hjapp/h5/getH5Token.json")
                .addParam("blockCode", blockCode).setBaseUrl(apiBaseUrl).setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(getH5Token);
    }

    public static void generateInviteCode(int successFlag, int errorFlag, RequestParams fileParams, Handler handler) {
        // Built from the caller's RequestParams instead of App.getInstance(). Whatever those
        // params carry is what gets sent.
        RequestTask inviteBusinessQr = new RequestTask(fileParams, handler, new TypeToken<String>() {
        }).setPath("/func/hjapp/inviteCode/generate.json").setBaseUrl(apiBaseUrl)
                .setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(inviteBusinessQr);
    }

    /**
     * The Handler comes before verifyCode in this signature. The result is read as ResultVO.
     */
    public static void checkVerifyCode(int successFlag, int errorFlag, Handler handler, String verifyCode) {
        RequestTask checkVerifyCode = new RequestTask(App.getInstance(), handler, ResultVO.class).setPath("/func/hjapp/user/v2/checkVerifyCode.json")
                .setBaseUrl(apiBaseUrl).addParam("verifyCode", verifyCode).setNormalCode(successFlag)
                .setErrorCode(errorFlag);
        executor.execute(checkVerifyCode);

    }

    /**
     * One of three callers of momentInfoList.json. This one filters by loginId. The other two send
     * category, and one of those also sends idList. All read a BaseDomain page of MomentInfoVo,
     * and cDt is formatted as yyyy-MM-dd HH:mm:ss.
     */
    public static void getMomentInfoList(int successFlag, int errorFlag, int pageSize, Date cDt, int type,
                                         String loginId, String source, Handler handler) {
        RequestTask mommentInfoList = new RequestTask(App.getInstance(),
                handler, new TypeToken<BaseDomain<MomentInfoVo>>() {
        }).setPath("/func/hjapp/live/v1/momentInfoList.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag)
                .addParam("pageSize", String.valueOf(pageSize))
                .addParam("cDt", FormatUtil.formatDate(cDt, "yyyy-MM-dd HH:mm:ss"))
                .addParam("loginId", loginId).addParam("type", String.valueOf(type)).addParam("source", source).setBaseUrl(apiBaseUrl);
        executor.execute(mommentInfoList);
    }

    public static void getLastPlatformNotices(final int successFlag, final int errorFlag, final Handler mHandler) {
        // Reads the same NoticeMsgVo list type as getPlatformNotices, but sends no block, date or
        // page size.
        RequestTask getLastPlatformNotices = new RequestTask(App.getInstance(),
                mHandler, new TypeToken<List<NoticeMsgVo>>() {
        }).setPath("/func/hjapp/notice/find_plateform_last_notice.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(getLastPlatformNotices);
    }

    /**
     * No success or error code and no result type are set. Only the Handler is given to the task.
     */
    public static void logout(Handler hg) {
        RequestTask logout = new RequestTask(App.getInstance(), hg).setBaseUrl(apiBaseUrl).setPath("/func/hjapp/user/v1/logout.json");
        executor.execute(logout);
    }

    /**
     * 获取房屋租赁链接
     */
    public static void getHouseRentUrl(int successFlag, int errorFlag, String houseCode, HouseRentInfo rentInfo, Handler handler) {
        // rentInfo is turned into one JSON string with the app's shared Gson and sent as a single
        // form value. Gson turns a null rentInfo into the text "null".
        RequestTask getHouseRentUrl = new RequestTask(App.getInstance(), handler, String.class)
                .setPath("/func/hjapp/record/houseExtend/v1/getHouseRentUrl.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).addParam("houseRentInfo", App.getGson().toJson(rentInfo))
                .addParam("houseCode", houseCode).setBaseUrl(apiBaseUrl);
        executor.execute(getHouseRentUrl);
    }

    public static void hasContract(int successFlag, int errorFlag, String houseCode, Handler handler) {
        // The result is read as Boolean, not String.
        RequestTask hasContract = new RequestTask(App.getInstance(), handler, Boolean.class)
                .setPath("/func/hjapp/contract/v1/checkHasContract.json").setBaseUrl(apiBaseUrl)
                .setNormalCode(successFlag).addParam("houseCode", houseCode).setErrorCode(errorFlag);
        executor.execute(hasContract);
    }

    public static void sendSignalAction(int successFlag, int errorFlag, CommandVo commandVo, Handler handler) {
        // The command is serialized with a fresh Gson only for this log line. The request itself
        // sends just bizId and bizCode, with bizCode turned into text.
        LogUtils.logInfo("Call", "sendSignalAction " + new Gson().toJson(commandVo));
        RequestTask sendSignal = new RequestTask(App.getInstance(), handler, JsonObject.class)
                .setPath("/func/hjapp/im/v1/switchToAc.json").addParam("bizId", commandVo.getBizId())
                .addParam("bizCode", commandVo.getBizCode() + "")
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(sendSignal);
    }

    public static void getRecordStatus(int successFlag, int errorFlag, String bizId, Handler handler) {
        // Sends bizId, the same key sendSignalAction uses. The status comes back as a String.
        RequestTask getRecordStatus = new RequestTask(App.getInstance(), handler, new TypeToken<String>() {
        }).setPath("/func/hjapp/im/v1/getRecordStatus.json").setBaseUrl(apiBaseUrl)
                .addParam("bizId", bizId)
                .setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(getRecordStatus);
    }

    public static void getAgreement(int successFlag, int errorFlag, Handler handler) {
        // A TypeToken of the non-generic ProtocolVO reads the reply the same way ProtocolVO.class
        // would.
        RequestTask getAgreement = new RequestTask(App.getInstance(), handler, new TypeToken<ProtocolVO>() {
        }).setPath("/func/hjapp/user/v1/getHjAppAgreement.json").setBaseUrl(apiBaseUrl).setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(getAgreement);
    }

    public static void saveSetPhoneOpenDoor(int successFlag, int errorFlag, SetPhoneOpenDoorLdVo houseSetInfo, Handler handler) {
        // The SetPhoneOpenDoorLdVo is the body and no reply type is given. It is the same type
        // getSetPhoneOpenDoor reads.
        RequestTask saveSetPhoneOpenDoor = new RequestTask(App.getInstance(), handler, houseSetInfo)
                .setPath("/func/hjapp/house/v1/saveSetPhoneOpenDoor.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl);
        executor.execute(saveSetPhoneOpenDoor);
    }

    public static void getPoiCategories(int successFlag, int errorFlag, Handler handler) {
        // No parameters. Categories come back as a list of PhonePoiCtgVo.
        RequestTask getPoiCategories = new RequestTask(App.getInstance(), handler, new TypeToken<List<PhonePoiCtgVo>>() {
        }).setPath("/func/hjapp/poi/v1/poictg.json").setBaseUrl(apiBaseUrl).
                setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(getPoiCategories);
    }

    /**
     * True once more than 150000 ms (150 s, two and a half minutes) have passed since the stored
     * time. If the time was set at T, the result is still false at T + 150000 and true at T +
     * 150001. A stored 0 always gives true.
     */
    public synchronized static boolean isRefreshTimeout() {
        // Both methods lock on the class, so a read never sees half of a long being written. If
        // the stored time is later than the clock, the difference is negative and the result is
        // false.
        return System.currentTimeMillis() - refreshTime > 150000;
    }

    /**
     * The time is stored exactly as given, not taken from the clock. Pass
     * System.currentTimeMillis() to start a new 150 s window, or 0 to make the next check time
     * out.
     */
    public synchronized static void setRefreshTime(long refreshTime) {
        // The parameter shadows the static field, so the class name is needed to assign the field.
        LookdoorApi.refreshTime = refreshTime;
    }

    public static void sendSmsByForgetPassword(int successFlag, int errorFlag, String loginNumber, Handler handler) {
        // loginNumber is sent under phoneNum. The path has a nologin segment that the other user
        // paths lack.
        RequestTask sendSmsByForgetPassword = new RequestTask(App.getInstance(), handler, new TypeToken<String>() {
        }).setPath("/func/hjapp/nologin/user/v1/sendSmsByForgetPassword.json").setBaseUrl(apiBaseUrl).
                setNormalCode(successFlag).setErrorCode(errorFlag).addParam("phoneNum", loginNumber);
        executor.execute(sendSmsByForgetPassword);
    }

    public static void resetPassword(int successFlag, int errorFlag, String loginNumber,
                                     String phoneVerifyCode, String newPassWord, Handler handler) {
        // newPassWord is sent under password as given, with no hashing or encryption here. Any
        // such step has to happen before this call.
        RequestTask resetPassword = new RequestTask(App.getInstance(), handler, new TypeToken<String>() {
        }).setPath("/func/hjapp/user/v2/forgetPassword/resetPassword.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag).setBaseUrl(apiBaseUrl)
                .addParam("loginNumber", loginNumber).addParam("phoneVerifyCode", phoneVerifyCode)
                .addParam("password", newPassWord);
        executor.execute(resetPassword);
    }

    /**
     * There is no error code parameter, so only the success code is given. The task is marked
     * cache-enabled and silent. The push registration id is read from App when the call is made
     * and sent as deviceId. equipmentFlag is the fixed text "2", as in sendCodeToPhoneByValid.
     */
    public static void loginUser(int successFlag, String loginNumber, String password, Handler handler) {
        RequestTask loginUser = new RequestTask(App.getInstance(), handler, ResidentLoginVo.class)
                .setPath("/func/hjapp/user/v2/login.json").setBaseUrl(apiBaseUrl)
                .setCacheEnabled(true)
                .setSilent(true).setNormalCode(successFlag)
                .addParam("loginNumber", loginNumber)
                .addParam("password", password)
                .addParam("deviceId", App.getInstance().getPushRegId())
                .addParam("equipmentFlag", "2");
        executor.execute(loginUser);
    }

    /**
     * The result is read as DesKeyVO through a TypeToken.
     */
    public static void getPasswordAesKey(int successFlag, int errorFlag, Handler handler) {
        RequestTask getPasswordAesKey = new RequestTask(App.getInstance(), handler, new TypeToken<DesKeyVO>() {
        }).setPath("/func/hjapp/user/v2/getPasswordAesKey.json")
                .setBaseUrl(apiBaseUrl).setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(getPasswordAesKey);
    }

    public static void updateResidentBaseInfo(int successFlag, int errorFlag, TcPatrolreSident residentInfo, Handler handler) {
        // The TcPatrolreSident object is the whole body, and no reply type is given.
        RequestTask updateResidentBaseInfo = new RequestTask(App.getInstance(),
                handler, residentInfo).setPath("/func/hjapp/user/v1/updateResidentBaseInfo.json")
                .setBaseUrl(apiBaseUrl)
                .setNormalCode(successFlag).setErrorCode(errorFlag);
        executor.execute(updateResidentBaseInfo);
    }

    /**
     * 发送短信验证码接口：资源名：/func/hjapp/user/v1/sendCodeToPhone.json
     *
     * @param loginNum 登录号码
     */
    public static void sendCodeToPhone(int successFlag, int errorFlag, String loginNum,
                                       Handler handler) {
        // loginNum is sent under pNn. sendLoginCheckCode sends a login number under loginNum
        // instead.
        RequestTask getSendCodeToPhone = new RequestTask(App.getInstance(),
                handler, new TypeToken<String>() {
        }).setPath("/func/hjapp/user/v1/sendCodeToPhone.json")
                .setBaseUrl(apiBaseUrl)
                .setNormalCode(successFlag).setErrorCode(errorFlag).addParam("pNn", loginNum);
        executor.execute(getSendCodeToPhone);
    }

    /**
     * Same path as getMomentInfoList. This one filters by category and idList instead of loginId.
     */
    public static void getMomentInfoListByIds(int successFlag, int errorFlag, int pageSize, Date cDt, int type, String category, String ids,
                                              String source, Handler handler) {
        // Like the other two momentInfoList callers, this sends type and pageSize as decimal text
        // and source as given. Only the filter keys differ between them.
        RequestTask getMomentInfoListByIds = new RequestTask(App.getInstance(),
                handler, new TypeToken<BaseDomain<MomentInfoVo>>() {
        }).setPath("/func/hjapp/live/v1/momentInfoList.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag)
                .addParam("pageSize", String.valueOf(pageSize))
                .addParam("cDt", FormatUtil.formatDate(cDt, "yyyy-MM-dd HH:mm:ss"))
                .addParam("type", String.valueOf(type)).addParam("category", category).addParam("idList", ids)
                .addParam("source", source).setBaseUrl(apiBaseUrl);
        executor.execute(getMomentInfoListByIds);
    }

    /**
     * Same path as getMomentInfoList. This one filters only by category, with no idList or
     * loginId.
     */
    public static void getMomentInfoListByCategory(int successFlag, int errorFlag, int pageSize, Date cDt, int type, String category,
                                                   String source, Handler handler) {
        // Example: pageSize 10, type 0 and a category send pageSize "10", type "0", category, cDt
        // and source, with no idList or loginId key.
        RequestTask getMomentInfoListByCategory = new RequestTask(App.getInstance(),
                handler, new TypeToken<BaseDomain<MomentInfoVo>>() {
        }).setPath("/func/hjapp/live/v1/momentInfoList.json")
                .setNormalCode(successFlag).setErrorCode(errorFlag)
                .addParam("pageSize", String.valueOf(pageSize))
                .addParam("cDt", FormatUtil.formatDate(cDt, "yyyy-MM-dd HH:mm:ss"))
                .addParam("type", String.valueOf(type)).addParam("category", category).addParam("source", source).setBaseUrl(apiBaseUrl);
        executor.execute(getMomentInfoListByCategory);
    }

}
