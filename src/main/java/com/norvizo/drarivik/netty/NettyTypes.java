/*
 * Catalogues the message kinds exchanged over the Netty connection, giving each a numeric code
 * together with the client package, service class and broadcast action that receive it, the
 * server-side processing service name, a description and an update timestamp string. Callers turn
 * an incoming integer code into a constant with getTypes or test it with is, then read the routing
 * strings through the getters. Both lookups scan the declared constants in order, so their cost
 * grows with the number of constants and the first match wins. Entries with codes 107 and above
 * use a shorter constructor and carry empty client routing fields.
 */
package com.norvizo.drarivik.netty;

/**
 * Codes are not contiguous: 1 to 3, 10 to 38, then 107 to 109 and 111 to 112. Gaps such as 4 or
 * 110 resolve to no constant. Adding a constant with an existing code would make it unreachable
 * through getTypes, because the earlier declaration is matched first.
 */
public enum NettyTypes {
    /**
     * 客户端发起注册
     */
    REQUEST_REGISTER(1, "", "", "", "",
            "请求注册", ""),
    /**
     * 要求客户端来更新nettyClient数据
     */
    PUSH_UPDATE_CLIENT_TYPS(2, "", "", "", "",
            "要求客户端来更新nettyClient数据", ""),
    /**
     * 客户端向服务端推送信息
     */
    CLIENT_PUSH_TO_SERVER(3, "", "", "", "",
            "客户端向服务端推送信息", ""),
    /**
     * app推送门禁开门
     */
    APP_PUSH_OPEN_DOOR(10, "com.norvizo.ir_accesscontrol_android_shubao_f1", "com.norvizo.shubao.f1.service.ServiceNetwork",
            "app.open.door.action", "", "app推送门禁开门", "2015-11-23 17:17:17"),
    /**
     * web推送门禁开门
     */
    WEBSITE_PUSH_OPEN_DOOR(11, "com.norvizo.ir_accesscontrol_android_shubao_f1", "com.norvizo.shubao.f1.service.ServiceNetwork",
            "web.open.door.action", "", "web推送门禁开门", "2015-11-25 17:17:17"),
    /**
     * 后台推送重启
     */
    WEBSITE_PUSH_REBOOT(12, "com.norvizo.ir_accesscontrol_shubao_update", "com.norvizo.shubao_update.service.ServiceNetty",
            "norvizo_server_reboot", "", "后台推送重启", "2015-11-25 17:17:17"),
    /**
     * 获取门禁系统信息
     */
    PUSH_GET_AC_SYS_INFO(13, "com.norvizo.ir_accesscontrol_shubao_update", "com.norvizo.shubao_update.service.ServiceNetty",
            "access_control_information", "socketioServiceImpl", "推送获取获取门禁系统信息", "2015-12-08 10:40:00"),
    /**
     * 更新器更新apk
     */
    PUSH_UPDATE_COMMAND(14, "com.norvizo.ir_accesscontrol_shubao_update", "com.norvizo.shubao_update.service.ServiceNetty",
            "norvizo_server_update_apk", "", "更新器更新apk", "2015-11-25 17:17:17"),
    /**
     * 同步netty数据库和所有业务数据
     */
    SYNC_DATA(15, "com.norvizo.ir_accesscontrol_shubao_update", "com.norvizo.shubao_update.service.ServiceNetty",
            "norvizo_netty_synchronous_data", "", "同步netty数据库和所有业务数据", "2015-12-04 12:00:00"),
    /**
     * 拉取门禁居民数据库
     */
    GET_RESIDENT_DATA(16, "com.norvizo.ir_accesscontrol_android_shubao_f1", "com.norvizo.shubao.f1.service.ServiceNetwork",
            "norvizo_client_resident_list", "socketioServiceImpl", "拉取门禁居民数据库", "2015-12-04 12:00:00"),
    /**
     * 守护apk更新更新器
     */
    PUSH_DAEMON_UPDATE_COMMAND(17, "com.norvizo.shubao.daemon", "com.norvizo.daemon.service.ServiceDaemon",
            "norvizo_daemon_update_apk", "socketioServiceImpl", "守护apk更新更新器", "2015-12-14 14:30:00"),
    /**
     * 获取本地apk版本
     */
    GET_AC_SOFT_VERSION(18, "com.norvizo.ir_accesscontrol_shubao_update", "com.norvizo.shubao_update.service.ServiceNetty",
            "norvizo_client_version", "socketioServiceImpl", "获取本地apk版本", "2015-12-19 10:30:00"),
    /**
     * 获取门禁当前运行所有进程以及对应名称
     */
    GET_AC_PROGRESS(19, "com.norvizo.ir_accesscontrol_shubao_update", "com.norvizo.shubao_update.service.ServiceNetty",
            "norvizo_client_progress", "socketioServiceImpl", "获取门禁当前运行所有进程以及对应名称", "2015-12-22 14:30:00"),
    /**
     * 更新门禁广告
     */
    UPDATE_AC_ADS(20, "com.norvizo.ir_accesscontrol_android_shubao_f1", "com.norvizo.shubao.f1.service.ServiceNetwork",
            "norvizo_update_advertisement", "socketioServiceImpl", "更新门禁广告", "2016-02-22 14:30:00"),
    /**
     * 上传门禁大图
     */
    UPLOAD_BIG_PHOTO(21, "com.norvizo.ir_accesscontrol_android_shubao_f1", "com.norvizo.shubao.f1.service.ServiceNetwork",
            "norvizo_upload_big_photo", "socketioServiceImpl", "上传门禁大图", "2016-02-22 14:30:00"),
    /**
     * 上传当前门禁图片
     */
    GET_AC_CURRENT_PHOTO(22, "com.norvizo.ir_accesscontrol_android_shubao_f1", "com.norvizo.shubao.f1.service.ServiceNetwork",
            "norvizo_upload_current_photo", "socketioServiceImpl", "上传当前门禁图片", "2016-02-22 14:30:00"),
    /**
     * 系统设置（策略属性）同步数据
     */
    GET_AC_SYSTEMSETTING(23, "com.norvizo.systemsetting", "com.norvizo.systemsetting.sevice.ServiceSystemSetting",
            "system.setup.synchronization", "socketioServiceImpl", "系统设置（策略属性）同步数据", "2016-03-07 14:30:00"),
    /**
     * 属性更新
     */
    AC_ATTR_SYNC(24, "com.norvizo.shubao.doorcontrol", "com.norvizo.shubao.doorcontrol.server.ServerOperationManagement",
            "operation.management.update", "socketioServiceImpl", "属性更新", "2016-03-16 14:45:00"),
    /**
     * 重启时长的设置
     */
    AC_ATTR_REBOOT_SETTING(25, "com.norvizo.shubao.doorcontrol", "com.norvizo.shubao.doorcontrol.server.ServerOperationManagement",
            "operation.management.reboot", "socketioServiceImpl", "重启时长设置", "2016-03-16 14:46:00"),
    /**
     * 开门时长的设置
     */
    AC_ATTR_UNLOCK_SETTING(26, "com.norvizo.shubao.doorcontrol", "com.norvizo.shubao.doorcontrol.server.ServerOperationManagement",
            "operation.management.off", "socketioServiceImpl", "开门时长设置", "2016-03-16 14:47:00"),
    /**
     * 门锁密码的设置
     */
    AC_ATTR_LOCK_SETTING(27, "com.norvizo.shubao.doorcontrol", "com.norvizo.shubao.doorcontrol.server.ServerOperationManagement",
            "operation.management.password", "socketioServiceImpl", "门锁密码设置", "2016-03-16 14:48:00"),
    /**
     * 门禁属性的设置反馈到服务端
     */
    FEEDBACK_AC_SYSTEMSETTING(28, "com.norvizo.systemsetting", "com.norvizo.systemsetting.sevice.ServiceSystemSetting",
            "systemsetting.update", "socketioServiceImpl", "获取门禁属性策略到服务端", "2016-03-29 13:47:00"),
    /**
     * 门禁常开
     */
    KEEP_DOOR_OPEN(29, "com.norvizo.ir_accesscontrol_shubao_update", "com.norvizo.shubao_update.service.ServiceNetty",
            "norvizo_keep_door_open", "socketioServiceImpl", "门禁常开", "2016-04-16 13:47:00"),
    /**
     * 门禁常闭
     */
    KEEP_DOOR_CLOSE(30, "com.norvizo.ir_accesscontrol_shubao_update", "com.norvizo.shubao_update.service.ServiceNetty",
            "norvizo_keep_door_close", "socketioServiceImpl", "门禁常闭", "2016-04-16 13:47:00"),
    /**
     * 启动apk
     */
    OPEN_APK(31, "com.norvizo.ir_accesscontrol_shubao_update", "com.norvizo.shubao_update.service.ServiceNetty",
            "norvizo_apk_open", "socketioServiceImpl", "启动apk", "2016-04-19 14:38:00"),
    /**
     * 关闭apk
     */
    CLOSE_APK(32, "com.norvizo.ir_accesscontrol_shubao_update", "com.norvizo.shubao_update.service.ServiceNetty",
            "norvizo_apk_close", "socketioServiceImpl", "关闭apk", "2016-04-19 14:38:00"),
    /**
     * shell命令
     */
    SHELL_COMMAND(33, "com.norvizo.ir_accesscontrol_shubao_update", "com.norvizo.shubao_update.service.ServiceLowerMachineCount",
            "norvizo_shell_order", "socketioServiceImpl", "shell指令", "2016-06-08 11:09:00"),
    /**
     * 唤醒门禁
     */
    WAKE_UP_SCREEN(34, "com.norvizo.ir_accesscontrol_shubao_update", "com.norvizo.shubao_update.service.ServiceNetty",
            "norvizo_wake_up_screen", "socketioServiceImpl", "唤醒门禁", "2017-01-11 14:41:10"),
    /**
     * 截屏上传
     */
    CUT_SCREEN_UPLOAD(35, "com.norvizo.ir_accesscontrol_shubao_update", "com.norvizo.shubao_update.service.ServiceNetty",
            "norvizo_cut_screen_upload", "socketioServiceImpl", "截屏上传", "2017-01-11 14:42:23"),
    /**
     * 视频通话信令
     */
    VIDEO_PHONE_TYPE(36, "com.norvizo.ir_accesscontrol_shubao_update", "com.norvizo.shubao_update.service.ServiceNetty",
            "norvizo_video_phone_type", "socketioServiceImpl", "视频通话信令", "2017-01-11 14:42:55"),
    /**
     * 门禁视频文件信息读取
     */
    AC_VIDEO_READ_TYPE(37,"com.norvizo.shubo.camera", "com.norvizo.service.ServiceCamera",
            "norvizo_ac_video_read_type", "socketioServiceImpl", "门禁视频列表", "2017-02-17 10:33:02"),

    /**
     * 下载门禁视频
     */
    AC_VIDEO_DOWNLOAD_TYPE(38,"com.norvizo.uploadoss", "com.norvizo.service.UploadOssService",
            "norvizo_ac_video_download_type", "socketioServiceImpl", "下载门禁视频", "2017-02-28 14:58:35"),
    /**
     * 系统通知消息类型
     */
    APP_SYS_NOTIFY_TYPE(107, "socketioServiceImpl", "系统通知消息类型"),
    /**
     * 平台通知公告类型
     */
    APP_NOTIFY_TYPE(108, "socketioServiceImpl", "平台通知公告类型"),
    /**
     * 单点登录类型
     */
    APP_SINGLE_LOGIN_TYPE(109, "socketioServiceImpl", "单点登录类型"),
    /**
     * 邻里圈消息提醒
     */
    APP_MOMENT_REMIND_TYPE(111,"socketioServiceImpl","邻里圈消息提醒"),

    /**
     * 视频通话信令
     */
    APP_VIDEO_PHONE_TYPE(112,"socketioServiceImpl","视频通话信令");

    /**
     * 发送客户端类类型
     */
    int type;
    /**
     * 服务端处理服务
     */
    String processServiceName;
    /**
     * 类描述
     */
    String desc;
    /**
     * 客户端应用包名
     */
    String clientPackageName;
    /**
     * 客户端应用包名下的service包类名
     */
    String clientServiceName;
    /**
     * 客户端接收广播的action
     */
    String clientAction;
    /**
     * 更新时间
     */
    String updateDateTime;

    /**
     * Used by the app-side entries, which have codes 107 and above. Here processServiceName is the
     * second argument. In the seven-argument constructor it is the fifth, so argument order
     * matters when adding constants.
     */
    NettyTypes(Integer type, String processServiceName, String desc) {
        this.type = type;
        this.processServiceName = processServiceName;
        this.desc = desc;
        // The client routing fields and timestamp are set to empty strings rather than left null.
        // Getters on these entries therefore return "" and callers can compare or concatenate
        // without a null check.
        this.clientPackageName = "";
        this.clientServiceName = "";
        this.clientAction = "";
        this.updateDateTime = "";
    }

    /**
     * Used by device-side entries that route to a client package, service class and broadcast
     * action. Argument order is type, clientPackageName, clientServiceName, clientAction,
     * processServiceName, desc, updateDateTime. Several early entries, such as codes 1 to 3, pass
     * empty strings for every routing field.
     */
    NettyTypes(Integer type, String clientPackageName, String clientServiceName, String clientAction, String processServiceName
            , String desc, String updateDateTime) {
        // The Integer parameter is auto-unboxed into the int field, so passing a null Integer here
        // would throw NullPointerException during enum initialization.
        this.type = type;
        this.clientPackageName = clientPackageName;
        this.clientServiceName = clientServiceName;
        this.clientAction = clientAction;
        this.processServiceName = processServiceName;
        this.desc = desc;
        this.updateDateTime = updateDateTime;
    }

    /**
     * 根据数字type返回对应类
     */
    public static NettyTypes getTypes(int type) {
        // Linear scan in declaration order. For example, getTypes(16) walks past codes 1, 2, 3 and
        // 10 to 15 before returning GET_RESIDENT_DATA.
        for (NettyTypes t : NettyTypes.values()) {
            if (t.getType() == type) {
                return t;
            }
        }
        // An unmatched code such as 4 or 110 yields null rather than an exception, so callers must
        // null-check before reading any getter.
        return null;
    }

    /**
     * 返回NettyTypes单例集合
     */
    public static NettyTypes[] getValues() {
        // Enum values() builds a new array on each call, so callers may reorder or overwrite the
        // result without affecting the enum or other callers.
        return NettyTypes.values();
    }

    /**
     * 如果enum中有对应的值，返回true
     */
    public static boolean is(int type) {
        // Same scan as getTypes but returns only whether a match exists. is(n) is true exactly
        // when getTypes(n) is non-null; is(110) is false and is(111) is true.
        for (NettyTypes t : NettyTypes.values()) {
            if (t.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty string for entries built with the three-argument constructor and for codes 1 to 3.
     * Otherwise it holds the broadcast action the client listens for.
     */
    public String getClientAction() {
        return clientAction;
    }

    /**
     * Empty for the same entries as getClientAction. Device entries otherwise name the target
     * client application package.
     */
    public String getClientPackageName() {
        return clientPackageName;
    }

    /**
     * Fully qualified service class inside the client package that handles the message. It is
     * empty wherever the package is empty.
     */
    public String getClientServiceName() {
        return clientServiceName;
    }

    /**
     * Free-text label, usually matching the Javadoc above the constant. FEEDBACK_AC_SYSTEMSETTING
     * is one place where the Javadoc wording and the desc string differ.
     */
    public String getDesc() {
        return desc;
    }

    /**
     * Empty for codes 1 to 3, 10 to 12, 14 and 15. Callers that dispatch on this name need a path
     * for the empty case.
     */
    public String getProcessServiceName() {
        return processServiceName;
    }

    /**
     * The numeric code that getTypes and is compare against, and the value carried on the wire to
     * identify the message kind.
     */
    public int getType() {
        return type;
    }

    /**
     * Returned as a plain string, not a parsed date, and empty for the short-constructor entries
     * and codes 1 to 3. Any comparison or parsing is left to the caller.
     */
    public String getUpdateDateTime() {
        return updateDateTime;
    }
}
