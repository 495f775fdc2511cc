/*
 * Gathers the string constants that name remote calls: two service path suffixes, short and long
 * operation codes, request parameter keys, and a table that turns an operation code into a JSON
 * endpoint path. The table urlMappingMap is filled once by the static block when the class is
 * first initialized. Its keys are written as literals that match the handle_ constants, so an
 * operation code resolves to a path only while its literal in the block is identical. A code with
 * no entry, such as handle_viewCommunityBuilding, gets null from the map's get.
 */
package com.norvizo.drarivik.client.common;

import java.util.HashMap;
import java.util.Map;

public class OperationConstant {

    /**
     * Service path suffixes; nothing else in this class refers to them.
     */
    public final static String ACCESS_CONTRO_URL="/aC.svc";

    public final static String APP_URL="/hJ.svc";

    /**
     * The short codes lPl, rAs, cCa, uPl and dA, and every long code from test_ac_list onward,
     * appear as keys in urlMappingMap. vCb has no entry, so looking it up gives null.
     */
    public final static String handle_listPatrolLog="lPl";
    public final static String handle_recordAccessSn="rAs";//记录门卡刷卡记录
    public final static String handle_viewCommunityBuilding="vCb";//查看小区详细信息
    public final static String handle_uploadPhotoLarge="uPl";//上传高清图片
    public final static String handle_checkCardAccess="cCa";//检查门卡权限
    public final static String handle_disaster_alarm  ="dA";//上传灾害报警数据
    /**
     * These long codes equal the map keys letter for letter, so changing a constant's value
     * without changing the matching put in the static block leaves that code without a path.
     */
    public final static String handle_Test_ac_List  ="test_ac_list";
    public final static String handle_Test_app_List  ="test_app_list";
    public final static String handle_repair_ac_List  ="repair_ac_list";
    public final static String handle_repair_app_List  ="repair_app_list";
    public final static String handle_repair_ac_apply  ="repair_ac_apply";
    public final static String handle_repair_ac_operating  ="repair_ac_operating";
    public final static String handle_repair_ac_end  ="repair_ac_end";

    public final static String handle_halfpastfour_ac_query ="halfpastfour_ac_query";
    public final static String handle_halfpastfour_ac_add ="halfpastfour_ac_add";
    public final static String handle_halfpastfour_ac_end ="halfpastfour_ac_end";

    public final static String handle_hospital_register_ac_query ="hospital_register_ac_query";
    public final static String handle_hospital_register_ac_add ="hospital_register_ac_add";
    public final static String handle_hospital_register_ac_end ="hospital_register_ac_end";

    public final static String handle_oldmancare_ac_query ="oldmancare_ac_query";
    public final static String handle_oldmancare_ac_add ="oldmancare_ac_add";
    public final static String handle_oldmancare_ac_end ="oldmancare_ac_end";

    public final static String handle_salvation_ac_query ="salvation_ac_query";
    public final static String handle_salvation_ac_add ="salvation_ac_add";
    public final static String handle_salvation_ac_end ="salvation_ac_end";

    public final static String handle_unemployment_ac_query ="unemployment_ac_query";
    public final static String handle_unemployment_ac_add ="unemployment_ac_add";
    public final static String handle_unemployment_ac_end ="unemployment_ac_end";


    /**
     * The value h is not itself a key of urlMappingMap; that map is keyed by the operation codes
     * above.
     */
    public final static String handle="h";//参数URL映射MAP的key

    /**
     * 门禁接口参数
     */
    public final static String param_sn="sn";
    /**
     * Parameter key values are case-sensitive, so aT here and aTp in param_apkType are distinct
     * keys.
     */
    public final static String param_access_type="aT";
    public final static String param_createDate="cDt";
    public final static String param_imgStr="imgStr";
    public final static String param_imgName="iNm";

    public final static String param_type="type";
    public final static String param_resourceType="rSt";
    public final static String param_errorLog="errorLog";
    public final static String param_residentCertificateNo="rCf";

    public final static String param_name="name";
    public final static String param_pagesize="pageSize";
    public final static String param_page="page";
    public final static String param_password="pWd";
    public final static String param_passwordOld="pWo";
    public final static String param_newPhone="nPn";
    public final static String param_checkCode="pCc";
    public final static String param_platformId="platformId";
    public final static String param_apkVersion="aVs";
    /**
     * param_phoneNum further down also holds pNn, so both constants name the same key, and putting
     * both into one key-value map keeps only the later value.
     */
    public final static String param_loginNumber="pNn";


    public final static String param_hjapp_liveType="liveType";
    public final static String param_hjapp_buildingCode="buildingCode";
    public final static String param_hjapp_blockCode="bCd";
    /**
     * uNt and hCd are shared with param_bizapp_unit and param_bizapp_housecode, so each pair names
     * the same key and the two are interchangeable.
     */
    public final static String param_hjapp_unit="uNt";
    public final static String param_hjapp_housecode="hCd";
    public final static String param_hjapp_validFlag="vFg";
    public final static String param_hjapp_loginId="loginId";
    public final static String param_hjapp_source="source";
    public final static String param_hjapp_residentid="residentid";
    public final static String param_stringType="sTy";
    public final static String param_hjapp_insurance_blockCode="blockCode";
    public final static String param_hjapp_insurance_houseCode="houseCode";
    public final static String param_hjapp_insurance_residentId="residentId";
    /**
     * Holds the same value, type, as param_type, so the two cannot be told apart once they are
     * used as keys.
     */
    public final static String param_hjapp_insurance_type="type";
    public final static String param_hjapp_imagePath="imagePaths";
    public final static String param_hjapp_reason="reason";
    public final static String param_hjapp_operatorId="operatorId";
    public final static String param_hjapp_residentLoginId="rLi";
    public final static String param_apkType= "aTp";


    public final static String param_equipmentId="equipmentId";
    public final static String param_equipmentFlag="equipmentFlag";


    public final static String param_hjapp_momentInfoId="mId";
    public final static String param_device_id="deviceId";
    public final static String param_poi_uid="poiUid";
    public final static String param_poi_favorite_type="poiFt";

    public final static String param_password_absolute="password";
    public final static String param_phoneNum_absolute="phoneNum";
    public final static String param_checkCode_absolute="verificationCode";



    public final static String param_user_id="userId";

    public final static String param_hjapp_residentName="residentName";

    public final static String param_bizapp_unit="uNt";
    public final static String param_bizapp_housecode="hCd";
    public final static String param_phoneNum="pNn";
    public final static String param_phoneType="pTp";
    public final static String param_adviceFeedback="aFb";

    public final static String param_updateDateString="uDs";
    public final static String param_qrcode_info="qrcodeInfo";
    public final static String param_userNum="userNum";

    public final static String param_guardian_type="gTp";

    /**
     * updateTime is also the value of param_updateTime.
     */
    public final static String param_guardian_updateTime="updateTime";

    public final static String param_guardian_userName="uNm";
    public final static String param_find_password="findPwd";
    public final static String param_minDate="minDate";
    public final static String param_id="id";
    public final static String param_idList="idList";
    public final static String param_updateTime="updateTime";
    public final static String param_voteId="voteId";
    public final static String param_voteOptionId="voteOptionId";
    public final static String param_lat="lat";
    public final static String param_lng="lng";
    public final static String param_bluetooth_broadcast_id="bluetoothBroadcastId";
    public final static String param_bluetoothId="bluetoothId";
    public final static String param_bluetoothType="bluetoothType";
    public final static String param_snList="snlist";

    public final static String param_momentInfo_category="category"; //查询朋友圈分类
    public final static String param_comment_id="commentId";//朋友圈评论id
	
   /**
    * Maps operation code to endpoint path. The field is public and not final, so any class can
    * reassign or modify it after the static block has run, and HashMap does no locking of its own
    * for concurrent changes.
    */
   public static Map<String,String> urlMappingMap=new HashMap<String, String>();
	
    static {
        
    	// Most entries follow /func/.../<ac or app>/v1/<action>.json, and the query, add and end
    	// actions of a feature share one path prefix.
    	urlMappingMap.put("test_ac_list", "/func/test/ac/v1/list.json");

    	urlMappingMap.put("test_app_list", "/func/test/app/v1/list.json");

    	urlMappingMap.put("repair_ac_list", "/func/life/repair/ac/v1/list.json");

    	urlMappingMap.put("repair_app_list", "/func/life/repair/app/v1/list.json");

    	urlMappingMap.put("repair_ac_apply", "/func/life/repair/ac/v1/add.json");

    	urlMappingMap.put("repair_ac_operating", "/func/life/repair/ac/v1/operating.json");

    	urlMappingMap.put("repair_ac_end", "/func/life/repair/ac/v1/end.json");



    	urlMappingMap.put("halfpastfour_ac_query", "/func/life/halfpastfour/ac/v1/query.json");
        
    	urlMappingMap.put("halfpastfour_ac_add", "/func/life/halfpastfour/ac/v1/add.json");

    	urlMappingMap.put("halfpastfour_ac_end", "/func/life/halfpastfour/ac/v1/end.json");
    	
    	urlMappingMap.put("hospital_register_ac_query", "/func/life/hospitalregister/ac/v1/query.json");

    	urlMappingMap.put("hospital_register_ac_add", "/func/life/hospitalregister/ac/v1/add.json");

    	urlMappingMap.put("hospital_register_ac_end", "/func/life/hospitalregister/ac/v1/end.json");
        
    	urlMappingMap.put("oldmancare_ac_query", "/func/life/oldmancare/ac/v1/query.json");

    	urlMappingMap.put("oldmancare_ac_add", "/func/life/oldmancare/ac/v1/add.json");

    	urlMappingMap.put("oldmancare_ac_end", "/func/life/oldmancare/ac/v1/end.json");

    	urlMappingMap.put("salvation_ac_query", "/func/life/salvation/ac/v1/query.json");

    	urlMappingMap.put("salvation_ac_add", "/func/life/salvation/ac/v1/add.json");

    	urlMappingMap.put("salvation_ac_end", "/func/life/salvation/ac/v1/end.json");




    	urlMappingMap.put("unemployment_ac_query", "/func/life/unemployment/ac/v1/query.json");

    	urlMappingMap.put("unemployment_ac_add", "/func/life/unemployment/ac/v1/add.json");

    	urlMappingMap.put("unemployment_ac_end", "/func/life/unemployment/ac/v1/end.json");

        // The short codes map into /func/ac/ without a version segment, except dA, whose path runs
        // through notice/disaster_alarm/v1.
        urlMappingMap.put("rAs","/func/ac/record_access_sn.json");
        
		urlMappingMap.put("cCa", "/func/ac/check_card_access.json");
		
		urlMappingMap.put("uPl", "/func/ac/upload_photo_large.json");
		
		urlMappingMap.put("dA", "/func/ac/notice/disaster_alarm/v1/publish_data.json");


        //巡逻记录接口
        urlMappingMap.put("lPl","/func/ac/patrol_records.json");
        
        // This is a second put of cCa with the same path. HashMap replaces the earlier value, so
        // the map still holds a single cCa entry with an unchanged path.
        urlMappingMap.put("cCa", "/func/ac/check_card_access.json");
    }
    
}
