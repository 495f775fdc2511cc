/*
 * Serializable node in a category tree: a title plus a list of child nodes of the same type, so
 * nesting depth is not limited here.
 */
package com.norvizo.drarivik.client.vo.hjapp;

import java.io.Serializable;
import java.util.List;

public class PhonePoiCtgVo implements Serializable{
    private static final long serialVersionUID = 869704800004394399L;
    private String ctgTitle;
	private List<PhonePoiCtgVo> subCtgs;
	public String getCtgTitle() {
		return ctgTitle;
	}
	public List<PhonePoiCtgVo> getSubCtgs() {
		return subCtgs;
	}
	public void setCtgTitle(String ctgTitle) {
		this.ctgTitle = ctgTitle;
	}
	public void setSubCtgs(List<PhonePoiCtgVo> subCtgs) {
		this.subCtgs = subCtgs;
	}
	
	
}
