/*
 * Pairs a sub-item name with its share, giving one entry of the share list held by
 * NextGradeScoreVo.
 */
package com.norvizo.drarivik.client.vo.hjapp.index;

import java.io.Serializable;

/**
 * @title ItemPercentagelVo.java
 * @package com.norvizo.drarivik.client.vo.hjapp.index
 * @description 分项分数比
 */
public class ItemPercentagelVo implements Serializable {
	private static final long serialVersionUID = 7049595532650098465L;
	// 分项名称
	private String itemName;
	// 占比
	private float percentage;

	public String getItemName() {
		return itemName;
	}

	/**
	 * The share is a primitive float, so an unset value reads as 0.0 and cannot be told apart from
	 * a real zero share.
	 */
	public float getPercentage() {
		return percentage;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}

}
