/*
 * Serializable pair of a poi uid and its call count.
 */
package com.norvizo.drarivik.client.vo.hjapp;

import java.io.Serializable;

public class PoiCallCountsVO implements Serializable{
	
	private static final long serialVersionUID = 509147711428495991L;
	
	/**
	 * This is a primitive int, so an unset count reads as 0 and never null, unlike the boxed
	 * counts in the other records.
	 */
	private int callCounts;
	
	private String poiUid;

	public int getCallCounts() {
		return callCounts;
	}

	public String getPoiUid() {
		return poiUid;
	}

	public void setCallCounts(int callCounts) {
		this.callCounts = callCounts;
	}

	public void setPoiUid(String poiUid) {
		this.poiUid = poiUid;
	}

}
