/*
 * Enum that gives each client push type a package name, service name, action, update-time text and
 * description; NONE leaves all but the description empty.
 */
package com.norvizo.drarivik.netty;

public enum NettyClientTypes {
	NONE("", "", "", "", "客户端推送服务端"), 
	APP_PUSH_OPEN_DOOR("com.norvizo.ir_accesscontrol_android_shubao_f1", 
			"com.norvizo.shubao.f1.service.ServiceNetwork", 
			"app.open.door.action", "2015-11-23 17:17:17", "app推送门禁开门");

	/**
	 * The fields are package-private and have no getters, so only code in this package can read
	 * them.
	 */
	String packageName;// 包名
	String serviceName;// 服务名
	String action;// 动作
	String updateDateTime;// 最后更新时间
	String desc;// 描述

	NettyClientTypes(String packageName, String serviceName, String action,
			String updateDateTime, String desc) {
		this.packageName = packageName;
		this.serviceName = serviceName;
		this.action = action;
		this.updateDateTime = updateDateTime;
		this.desc = desc;
	}
}
