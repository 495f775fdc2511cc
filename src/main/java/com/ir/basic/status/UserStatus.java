/*
 * Holds three families of codes (user types, validity flags, sort fields), each pairing an integer
 * id with a Chinese description; getStatus finds a constant by name prefix and id and throws
 * StatusError when none match.
 */
package com.ir.basic.status;

import com.ir.basic.exception.StatusError;

public enum UserStatus {
	/**
	 * 用户类型
	 */
	USER_TYPE_ALL(0,"所有类型"),
	USER_TYPE_ADMIN(1,"超级管理员"),
	USER_TYPE_OA(2,"OA管理员"),
	USER_TYPE_FORUM(3,"普通会员"),
	/**
	 * 用户标记
	 */
	USER_FLAG_VALID(1,"有效"),
	USER_FLAG_INVALID(0,"无效"),
	USER_FLAG_ALL(2,"全部"),
	/**
	 * 排序属性
	 */
	ORDER_USER_NAME(1,"【用户昵称】"),
	ORDER_CREATED_DATE(2,"【注册时间】");

	UserStatus(Integer id,String describe){
		this._id=id;
		this._describe=describe;
	}
	
	Integer _id;
	String _describe;
	//ID
	public Integer getId(){
		return this._id;
	}
	//ID
	public int getIntValue(){
		return this.getId();
	}
	//描述
	public String getDescribe(){
		return this._describe;
	}
	//根据名称及ID 查询类型
	public static UserStatus getStatus(String name, Integer id) throws StatusError{
		for (UserStatus us : UserStatus.values()) {
			// Ids repeat across families, so the name prefix picks the family:
			// getStatus("USER_FLAG", 0) returns USER_FLAG_INVALID, not USER_TYPE_ALL.
			if(us.name().startsWith(name))
				if (us.getId().intValue() == id.intValue())
					return us;
		}
			throw new StatusError("类型错误：无ID为"+id+"的相关类型！");
		}
}
