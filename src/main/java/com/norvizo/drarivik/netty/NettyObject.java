/*
 * Serializable message envelope with an int type, an identify string, a uuid and a NettyBodyVo
 * body. The one- and two-argument constructors chain into the three-argument one, which generates
 * a fresh random UUID string. The four-argument constructor takes the uuid from the caller
 * instead, and the no-argument constructor leaves it null.
 */
package com.norvizo.drarivik.netty;

import com.norvizo.drarivik.netty.vo.NettyBodyVo;

import java.io.Serializable;
import java.util.UUID;

public class NettyObject implements Serializable{
	private static final long serialVersionUID = -2014792814201834662L;
	private int type;
	private String identify;
	private String uuid;
	private NettyBodyVo gsonValue;



	public NettyBodyVo getGsonValue() {
		return gsonValue;
	}

	public String getIdentify() {
		return identify;
	}

	public int getType() {
		return type;
	}

	public String getUuid() {
		return uuid;
	}

	public void setGsonValue(NettyBodyVo gsonValue) {
		this.gsonValue = gsonValue;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public NettyObject() {

	}

	@Override
	public String toString() {
		return " NettyObject [uuid=" + uuid + " identify=" + identify
				+ ", type=" + type + ", gsonValue=" + gsonValue
				+ "]";
	}

	public NettyObject(int type) {
		// Chains with identify and body set to null, so new NettyObject(1) gets type 1 and a new
		// random uuid.
		this(null, type);
	}

	public NettyObject(String identify, int type) {
		this(identify, type, null);
	}

	public NettyObject(String identify, int type, NettyBodyVo value) {
		this.type = type;
		this.identify = identify;
		this.gsonValue = value;
		this.uuid = UUID.randomUUID().toString();
	}
	public NettyObject(String identify,int type, String uuid,NettyBodyVo value) {
		this.type = type;
		this.identify = identify;
		this.gsonValue = value; 
		this.uuid = uuid;
	}

}
