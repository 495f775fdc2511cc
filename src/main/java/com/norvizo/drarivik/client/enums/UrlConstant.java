/*
 * Holds the relative request paths of the server's JSON API as string constants, one per
 * operation, so client code can refer to an endpoint by name instead of repeating the literal.
 * Each path begins with /func/hjapp/ and ends in .json, and none carries a scheme or host, so a
 * full address needs a base URL joined in front. The segment after hjapp groups operations by
 * area, such as user, region, merchant, contract, poi, live, confirm, record, famliy, student, msg
 * and pay. Many paths also include a version segment such as v1 or v2. There is no shared state
 * and no required call order, since every member is an independent fixed value.
 */
package com.norvizo.drarivik.client.enums;

/**
 * Fields declared in an interface are implicitly public, static and final even where only public
 * static is written, so none of these can be reassigned. Because each is initialised with a string
 * literal, it is a compile-time constant, and classes that read it get the value copied in when
 * they are compiled. After editing a path, recompile every class that uses it, not only this
 * interface. Several names overlap while their paths differ: for example, hjapp_getHouseList
 * resolves under model/v1 and hjapp_houseExtend_getHouseList under record/houseExtend/v1. Choose a
 * member by its path, not its name.
 */
public interface UrlConstant {
    /**
     * 注册接口
     * **/
    public static String userRegister = "/func/hjapp/user/v1/register.json";

    /**
     * 登录接口
     * **/
    public static String appLogin = "/func/hjapp/user/v1/login.json";

    /**
     * Logout path, sitting in the user/v1 group beside the register and login paths. Not every
     * path follows the area, version, action layout. The two password-reset members put a nologin
     * segment before user. Members such as hjapp_resident_add, hjappQueryAmount and the two
     * platform-notice lookups have no version segment at all. Code that splits or rebuilds these
     * strings therefore cannot assume a fixed number of segments or a fixed position for the
     * version.
     */
    public static String appLogout = "/func/hjapp/user/v1/logout.json";
    /**
     * 获取省级接口
     * **/
    public static String queryProviceUrl = "/func/hjapp/region/v1/getProvince.json";

    /**
     * 根据省获取所有城市接口
     * **/
    public static String queryCityUrl = "/func/hjapp/region/v1/getCity.json";

    /**
     * 根据市获取所有区域接口
     * **/
    public static String queryAreaUrl = "/func/hjapp/region/v1/getArea.json";

    /**
     * 上传图片
     * **/
    public static String uploadImageUrl = "/func/hjapp/comUpFileBase64.json";

    /**
     * 获取小区列表
     * **/
    public static  String getBlockListUrl = "/func/hjapp/merchant/v1/getBlockList.json";

    /**
     * 商户入驻申请
     * **/
    public static  String addMerchantInfo = "/func/hjapp/merchant/v1/addMerchantInfo.json";

    /**
     * 查询审核信息
     * **/
    public static  String queryCheckInfo = "/func/hjapp/merchant/v1/queryCheckInfo.json";

    /**
     * 添加入驻小区信息接口
     * **/
    public static String addCheckInBlockInfo = "/func/hjapp/checkIn/v1/addBlockInfo.json";

    /**
     * 查询周边两公里小区信息接口
     * **/
    public static String query2KmBlockInfo = "/func/hjapp/checkIn/v1/queryBlockInfo.json";

    /**
     * 保存备份信息接口
     * **/
    public static String saveBackupInfoUrl = "/func/hjapp/merchant/v1/saveBackupInfo.json";

    /**
     * 查询备份信息列表接口
     * **/
    public static String getBackupInfoListUrl = "/func/hjapp/merchant/v1/getBackupInfoList.json";

    /**
     * 添加合同接口
     * **/
    public static String saveContractUrl = "/func/hjapp/contract/v1/save.json";

    /**
     * 获取当前社区合同列表接口
     * **/
    public static String getContractListUrl = "/func/hjapp/contract/v1/list.json";

    /**
     * 意见反馈
     * **/
    public static String addFeedbackInfo = "/func/hjapp/feedback/v1/addFeedbackInfo.json";

    /**
     * 获取出租房屋列表接口
     * **/
    public static String  hjapp_houseExtend_getHouseList= "/func/hjapp/record/houseExtend/v1/getHouseList.json";

    /**
     * 检查出租状态接口
     * **/
    public static String  hjapp_houseExtend_checkState="/func/hjapp/record/houseExtend/v1/checkState.json";

    /**
     * 获取出租招租地址接口
     * **/
    public static String  hjapp_houseExtend_getHouseRentUrl="/func/hjapp/record/houseExtend/v1/getHouseRentUrl.json";

    /**
     * 校验检查登陆状态是否校验通过
     * **/
    public static String  checkResidentLoginCode="/func/hjapp/user/v1/checkResidentLogin.json";

    /**
     * 修改登录密码
     * **/
    public static String  updateResidentLoginPassword="/func/hjapp/user/v1/updateResidentLoginPassword.json";

    /**
     * 忘记登录密码
     * **/
    public static String  forgetResidentLoginPassword="/func/hjapp/user/v1/forgetResidentLoginPassword.json";

    /**
     * 忘记密码发送短信
     * **/
    public static String  resetPasswordSendCode="/func/hjapp/nologin/user/v1/sendSmsByForgetPassword.json";

    /**
     * 忘记密码保存
     * **/
    public static String  resetResidentLoginPasswordNew="/func/hjapp/nologin/user/v1/saveByForgetPassword.json";

    /**
     * 更新登录校验状态
     * **/
    public static String  updateResidentLoginCode="/func/hjapp/user/v1/updateResidentLogin.json";

    /**
     * 评价反馈信息
     * **/
    public static String  gradeFeedbackInfo="/func/hjapp/feedback/v1/gradeFeedbackInfo.json";

    /**
     * 查询反馈信息
     * **/
    public static String  findFeedbackInfo="/func/hjapp/feedback/v1/findFeedbackInfo.json";

    /**
     * 添加团购信息
     * **/
    public static String  addGroupPurchaseInfo="/func/hjapp/groupPurchase/v1/addGroupPurchaseInfo.json";

    /**
     * 获取poi分类
     * **/
    public static String  getPoiCtgs="/func/hjapp/poi/v1/poictg.json";

    /**
     * 获取poi点击次数
     * **/
    public static String  getPoiCallcount="/func/hjapp/poi/v1/poi_callcount.json";

    /**
     * 修改poi点击次数
     * **/
    public static String  updatePoiCallcount="/func/hjapp/poi/v1/update_poi_callcount.json";

    /**
     * 查询poi是否收藏
     * **/
    public static String  poiIsfavorite="/func/hjapp/poi/v1/isfavorite.json";

    /**
     * 收藏取消收藏
     * **/
    public static String  poiFavorite="/func/hjapp/poi/v1/favorite.json";

    /**
     * 收藏列表
     * **/
    public static String  poiFavoriteList="/func/hjapp/poi/v1/favorite_list.json";

    /**
     * 【app】获取周边商家
     * **/
    public static String  findNeighbor="/func/hjapp/live/v1/findNeighbor.json";

    /**
     * 【app】结合家属获取周边商家
     * **/
    public static String  findNeighborInfo="/func/hjapp/live/v1/findNeighborInfo.json";

    /**
     * 新增一个信息
     * **/
    public static String  hjappAddMomentInfo="/func/hjapp/live/v1/addMommentInfo.json";

    /**
     * 根据id获取动态信息
     * **/
    public static String  findMomentInfoByIds="/func/hjapp/live/v1/findMomentInfoByIds.json";

    /**
     * 上传视频接口
     * **/
    public static String  hjappUploadMomentVideo="/func/hjapp/live/v1/uploadMomentVideo.json";

    /**
     * 删除提醒信息
     * **/
    public static String  deleteMomentRemindInfo="/func/hjapp/live/v1/deleteMomentRemindInfo.json";

    /**
     * 提醒统计
     * **/
    public static String  countMomentRemind="/func/hjapp/live/v1/countMomentRemind.json";

    /**
     * 查询提醒信息
     * **/
    public static String  findMomentRemindInfo="/func/hjapp/live/v1/findMomentRemindInfo.json";

    /**
     * 根据id更新动态
     * **/
    public static String  hjappupdateMomentByid="/func/hjapp/live/v1/updateMomentByid.json";

    /**
     * 获取点赞白名单
     * **/
    public static String  hjappselectLikePerson="/func/hjapp/live/v1/selectLikePerson.json";

    /**
     * 验证二维码
     * **/
    public static String  hjappvalidateQrcode="/func/hjapp/live/v1/validateQrcode.json";

    /**
     * 扫码直播
     * **/
    public static String  hjappScanCodeLive="/func/hjapp/live/v1/scanCodeLive.json";

    /**
     * 添加评论
     * **/
    public static String  hjappaddComment="/func/hjapp/live/v1/addComment.json";

    /**
     * 删除评论
     * **/
    public static String  hjappDeleteMommentComment="/func/hjapp/live/v1/deleteCommentById.json";

    /**
     * 查询动态列表
     * **/
    public static String  hjappMomentInfoList="/func/hjapp/live/v1/momentInfoList.json";

    /**
     * 操作点赞
     * **/
    public static String  hjappoperateLike="/func/hjapp/live/v1/operateLike.json";

    /**
     * 举报视频
     * **/
    public static String  hjappReportMomentInfo="/func/hjapp/live/v1/reportMomentInfo.json";

    /**
     * 根据小区编码查询房屋居住信息
     * **/
    public static String  hjapp_student_queryHouseLiveInfo="/func/hjapp/confirm/v1/queryHouseLiveInfoByBlockCode.json";

    /**
     * 查询户主和租客审批状态
     * **/
    public static String  hjappqueryHouseOwnerCheckInfo="/func/hjapp/confirm/v1/queryHouseOwnerCheckInfo.json";

    /**
     * 查询门禁类型
     * **/
    public static String  hjappqueryDoorType="/func/hjapp/house/v1/queryDoorType.json";

    /**
     * 户主和租客迁出房屋
     * **/
    public static String  hjappmoveOutOfRoom="/func/hjapp/confirm/v1/moveOutOfRoom.json";

    /**
     * 户主和租客审批人的查询
     * **/
    public static String  hjappQueryHouseExitOwner="/func/hjapp/confirm/v1/queryHouseExitOwner.json";

    /**
     * 户主和租客审批
     * **/
    public static String  hjappaddHouseOwnerCheckInfo="/func/hjapp/confirm/v1/addHouseOwnerCheckInfo.json";

    /**
     * 查询居住房屋
     * **/
    public static String  hjappqueryLiveHouse="/func/hjapp/confirm/v1/queryLiveHouse.json";

    /**
     * 小区公告轮播图
     * **/
    public static String  getSlideShow="/func/hjapp/index/v1/getSlideShow.json";

    /**
     * 根据id获取轮播图内容
     * **/
    public static String  getSlideContentById="/func/hjapp/index/v1/getSlideContentById.json";

    /**
     * 查询房屋居住信息
     * **/
    public static String hjappqueryHouseLiveInfo = "/func/hjapp/confirm/v1/queryHouseLiveInfo.json";

    /**
     * 获取平台最新公告
     * **/
    public static String hjappPlateformLastNotice = "/func/hjapp/notice/find_plateform_last_notice.json";

    /**
     * 获取平台通知公告
     * **/
    public static String findPlateformNotice = "/func/hjapp/notice/find_plateform_notice.json";

    /**
     * 点击添加已读
     * **/
    public static String hjapp_notice_addReadOperation = "/func/hjapp/notice/v1/addReadOperation.json";

    /**
     * 发送注册验证码
     * **/
    public static String hjapp_sendRegistCodeValid = "/func/hjapp/user/v1/sendCodeToPhoneByValid.json";

    /**
     * 注册查询用户关联
     * **/
    public static String hjapp_residentSelfRegistration_queryNew = "/func/hjapp/residentSelfRegistration/v1/queryNew.json";

    /**
     * 住户提交申请
     * **/
    public static String hjapp_resident_add = "/func/hjapp/residentSelfRegistration/add.json";

    /**
     * 查询提交申请
     * **/
    public static String hjapp_resident_query = "/func/hjapp/residentSelfRegistration/query.json";

    /**
     * 查询楼栋list
     * **/
    public static String hjapp_getBuildingList = "/func/hjapp/model/v1/getBuildingList.json";

    /**
     * 查询单元list
     * **/
    public static String hjapp_getUnitList = "/func/hjapp/model/v1/getUnitList.json";

    /**
     * 查询房间list
     * **/
    public static String hjapp_getHouseList = "/func/hjapp/model/v1/getHouseList.json";

    /**
     * 添加人员提交
     * **/
    public static String hjapp_addResidentInfoCheck = "/func/hjapp/confirm/v1/addResidentInfoCheck.json";

    /**
     * 查询住户开门图片
     * **/
    public static String hjapp_getResidentOpenDoorImage = "/func/hjapp/confirm/v1/getResidentOpenDoorImage.json";

    /**
     * 修改申请开门照片
     * **/
    public static String hjapp_updateResidentOpenDoorImage = "/func/hjapp/confirm/v1/updateResidentOpenDoorImage.json";

    /**
     * 获取管家审批列表
     * **/
    public static String hjapp_LiveManage_getHouseApplyPersons = "/func/hjapp/record/LiveManage/v1/getHouseApplyPersons.json";

    /**
     * 获取居住人员列表
     * **/
    public static String hjapp_LiveManage_getHouseLivedPersons = "/func/hjapp/record/LiveManage/v1/getHouseLivedPersons.json";

    /**
     * 获取管家拥有权限
     * **/
    public static String hjapp_LiveManage_getAuthorityInfo = "/func/hjapp/record/LiveManage/v1/getAuthorityInfo.json";

    /**
     * 管家通过申请
     * **/
    public static String hjapp_LiveManage_passApply = "/func/hjapp/record/LiveManage/v1/passApply.json";

    /**
     * 管家驳回申请
     * **/
    public static String hjapp_LiveManage_notPassApply = "/func/hjapp/record/LiveManage/v1/notPassApply.json";

    /**
     * 查询审核查询住户是否有效
     * **/
    public static String hjapp_houseRecordCheck_queryNew = "/func/hjapp/record/houseRecordCheck/v1/queryNew.json";

    /**
     * 修改有效标记
     * **/
    public static String hjapp_LiveManage_updateValidFlag = "/func/hjapp/record/LiveManage/v1/updateValidFlag.json";

    /**
     * 修改未发卡
     * **/
    public static String hjapp_LiveManage_unProvideCard = "/func/hjapp/record/LiveManage/v1/unProvideCard.json";

    /**
     * 修改电话
     * **/
    public static String hjapp_LiveManage_updateTel = "/func/hjapp/record/LiveManage/v1/updateTel.json";

    /**
     * 查看是否有设置手机开门
     * **/
    public static String findSetPhoneOpenDoor = "/func/hjapp/house/v1/findSetPhoneOpenDoor.json";

    /**
     * 设置手机开门
     * **/
    public static String saveSetPhoneOpenDoor = "/func/hjapp/house/v1/saveSetPhoneOpenDoor.json";

    /**
     * 一键开门
     * **/
    public static String pushOpenDoorBySn = "/func/hjapp/house/v1/pushOpenDoorBySn.json";

    /**
     * 设备列表
     * **/
    public static String getEquipAccessListNew = "/func/hjapp/house/v1/getEquipAccessListNew.json";

    /**
     * 查询班级联系人
     * **/
    public static String hjapp_student_class_contacts = "/func/hjapp/student/v1/class_contacts.json";

    /**
     * app推送获取信息
     * **/
    public static String pushFeedBack = "/func/hjapp/push/v1/feedback.json";

    /**
     * 紧急电话列表
     * **/
    public static String hjapp_emergency_phonelist = "/func/hjapp/emergency/phone/v1/list.json";

    /**
     * 添加宠物信息
     * **/
    public static String hjapp_family_addPetInfo = "/func/hjapp/famliy/v1/addPetInfo.json";

    /**
     * 首页获取家庭户主信息
     * **/
    public static String hjapp_family_findMyFamliyInfo = "/func/hjapp/famliy/v1/findMyFamliyInfo.json";

    /**
     * 通过宠物id查询宠物信息
     * **/
    public static String hjapp_family_findPetInfoByPetId = "/func/hjapp/famliy/v1/findPetInfoByPetId.json";

    /**
     * 获取当前登陆人被设为亲情用户的信息
     * **/
    public static String hjapp_family_findMyRelationFamliyInfo = "/func/hjapp/famliy/v1/findMyRelationFamliyInfo.json";

    /**
     * 添加家庭次住成员
     * **/
    public static String hjapp_family_addFamliyInfo = "/func/hjapp/famliy/v1/addFamliyInfo.json";

    /**
     * 通过家庭id查询宠物信息
     * **/
    public static String hjapp_family_findPetInfo = "/func/hjapp/famliy/v1/findPetInfo.json";

    /**
     * 维护亲情号码列表
     * **/
    public static String hjapp_family_saveOrUpdateRelation = "/func/hjapp/famliy/v1/saveOrUpdateRelation.json";

    /**
     * 修改丢失信息
     * **/
    public static String hjapp_family_updateLostInfo = "/func/hjapp/famliy/v1/updateLostInfo.json";

    /**
     * 获取丢失记录
     * **/
    public static String hjapp_family_findLostInfo = "/func/hjapp/famliy/v1/findLostInfo.json";

    /**
     * 上报丢失记录
     * **/
    public static String hjapp_family_addLostInfo = "/func/hjapp/famliy/v1/addLostInfo.json";

    /**
     * 添加退款申请记录
     * **/
    public static String hjapp_family_addRefundInfo = "/func/hjapp/famliy/v1/addRefundInfo.json";

    /**
     * 通过家庭id查询退款记录
     * **/
    public static String hjapp_family_findRefundInfo = "/func/hjapp/famliy/v1/findRefundInfo.json";

    /**
     * 查询支持内容
     * **/
    public static String hjapp_family_findSupportContent = "/func/hjapp/famliy/v1/findSupportContent.json";

    /**
     * 修改审核标记
     * **/
    public static String hjapp_houseRecordCheck_changeCheckFlag = "/func/hjapp/record/houseRecordCheck/v1/changeCheckFlag.json";

    /**
     * 获取记录列表
     * **/
    public static String hjapp_houseRecordCheck_getRecordList = "/func/hjapp/record/houseRecordCheck/v1/getRecordList.json";

    /**
     * 比对人员信息
     * **/
    public static String hjapp_houseRecordCheck_comparePerson = "/func/hjapp/record/houseRecordCheck/v1/comparePerson.json";

    /**
     * 插入住宿申请
     * **/
    public static String hjapp_houseRecordCheck_insert = "/func/hjapp/record/houseRecordCheck/v1/insert.json";

    /**
     * 保存隐私协议版本
     * **/
    public static String hjapp_savePrivacyVersion = "/func/hjapp/user/v1/savePrivacyVersion.json";

    /**
     * 登陆验证码发送
     * **/
    public static String hjapp_sendLoginCode = "/func/hjapp/user/v1/sendLoginCheckCode.json";

    /**
     * 登陆验证码验证
     * **/
    public static String hjapp_validLoginCode = "/func/hjapp/user/v1/validLoginCheckCode.json";

    /**
     * 查询学校联系人
     * **/
    public static String hjapp_student_school_contacts = "/func/hjapp/student/v1/school_contacts.json";

    /**
     * 保存常用联系人
     * **/
    public static String hjapp_student_save_emergency = "/func/hjapp/student/v1/save_emergency.json";

    /**
     * 查询常用联系人
     * **/
    public static String hjapp_student_get_emergency = "/func/hjapp/student/v1/get_emergency.json";

    /**
     * 监护人注册账号
     * **/
    public static String guardianStudentRegister = "/func/hjapp/student/v1/register.json";

    /**
     * 监护人获取宝贝信息
     * **/
    public static String guardianStudentInitinfo = "/func/hjapp/student/v1/initInfo.json";

    /**
     * 监护人获取本周数据
     * **/
    public static String hjappGuardIndexWeekData = "/func/hjapp/index/v1/weekData.json";

    /**
     * 监护人获取周数据明细
     * **/
    public static String hjappGuardIndexItemWeekDetail = "/func/hjapp/index/v1/itemWeekDetail.json";

    /**
     * 保存头像
     * **/
    public static String hjappSaveHeadImg = "/func/hjapp/user/v1/saveHeadImg.json";

    /**
     * 建议反馈
     * **/
    public static String hjappSaveadviceFeedback = "/func/hjapp/user/v1/adviceFeedback.json";

    /**
     * 修改住户基本信息
     * **/
    public static String hjappUpdateResidentBaseInfo = "/func/hjapp/user/v1/updateResidentBaseInfo.json";

    /**
     * 监护人检查发送手机验证码
     * **/
    public static String hjappSendCode = "/func/hjapp/user/v1/sendCodeToPhone.json";

    /**
     * 修改手机号码
     * **/
    public static String hjappUpdatePhone = "/func/hjapp/user/v1/updatePhoneNumber.json";

    /**
     * 生成二维码
     * **/
    public static String hjappGenerateQRCode = "/func/hjapp/qrcode/v1/generateQRCode.json";

    /**
     * 获取消息列表
     * **/
    public static String hjappMsgGetList = "/func/hjapp/msg/v1/getList.json";

    /**
     * 获取历史消息列表
     * **/
    public static String hjappGetSysMsgHistory = "/func/hjapp/msg/v1/getHistoryList.json";

    /**
     * 删除消息
     * **/
    public static String hjappMsgDelMsgs = "/func/hjapp/msg/v1/delMsgs.json";

    /**
     * 获取点击首页获取基本数据
     * **/
    public static String hjappFindResidentBaseInfo = "/func/hjapp/user/v2/findResidentBaseInfo.json";

    /**
     * app登录获取第一次点击小区信息
     * **/
    public static String hjappLoginReturnValues = "/func/hjapp/user/v1/loginReturnValues.json";

    /**
     * IM信令发送
     * **/
    public static String hjappSignalSend = "/func/hjapp/im/v1/switchToAc.json";

    /**
     * 查询金额
     * **/
    public static String hjappQueryAmount = "/func/hjapp/pay/queryAmount.json";

    /**
     * 请求Ping++支付信息
     * **/
    public static String hjappReqPingPPPay = "/func/hjapp/pay/pingpp/reqPayInfo.json";

    /**
     * 获取房东信息
     * **/
    public static String getLandlordInfo = "/func/hjapp/contract/v1/getLandlordInfo.json";

    /**
     * 查找合同是否存在或失效
     * **/
    public static String checkHasContractUrl = "/func/hjapp/contract/v1/checkHasContract.json";
}
