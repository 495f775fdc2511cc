/*
 * Serializable holder that pairs a blockCode string with a list of ContentDetailInfoVo entries;
 * the list is stored and returned by reference, and both fields stay null until set.
 */
package com.norvizo.drarivik.client.vo.hjapp.relation;

import java.io.Serializable;
import java.util.List;

public class SupportContentVo implements Serializable{

	private String blockCode;

	private List<ContentDetailInfoVo> content;

	public String getBlockCode() {
		return blockCode;
	}

	public List<ContentDetailInfoVo> getContent() {
		return content;
	}

	public void setBlockCode(String blockCode) {
		this.blockCode = blockCode;
	}

	public void setContent(List<ContentDetailInfoVo> content) {
		this.content = content;
	}
	
}
