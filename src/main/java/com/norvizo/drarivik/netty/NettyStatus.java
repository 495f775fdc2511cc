/*
 * Enum that maps integer codes to named statuses with descriptions, looked up by a linear scan
 * over values(). The table also holds the server port 8088, so getStatus(8088) returns server_port
 * rather than null.
 */
package com.norvizo.drarivik.netty;

public enum NettyStatus {
	server_port(8088,"服务器端口"), 
	request_register(1,"请求注册&心跳"),
	request_camera_access(2,"摄像头调阅"),
	push_heart_back(100,"推送注册成功返回"),
	push_open_door_app(101,"app推送门禁开门"),
	push_upload_big_pic(102,"推送请求上传门禁大图"), 
	push_disaster_alarm(103,"推送门禁灾害报警"),
	push_install_update(104,"推送安装更新"),
	push_open_door_website(105,"web端推送门禁开门");
	
	int _id;
	String _describe;

	NettyStatus(Integer id, String describe) {
		this._id = id;
		this._describe = describe;
	}

	public static NettyStatus getStatus(Integer id) {
		if (null == id)
			return null;

		for (NettyStatus item : NettyStatus.values()) {
			// The Integer argument is unboxed for the comparison, so getStatus(101) returns
			// push_open_door_app, and an unknown code such as 3 falls through to null.
			if ((int)item.getId()== id)
				return item;
		}
		return null;
	}

	public static boolean is(Integer id) {
		if (null == id)
			return false;

		for (NettyStatus item : NettyStatus.values()) {
			if ((int)item.getId() == id)
				return true;
		}
		return false;
	}

	public String getDescribe() {
		return _describe;
	}

	public Integer getId() {
		return _id;
	}
	
	public int getIntValue(){
		return (int)getId();
	}
}
