/*
 * Gathers a block's current grade and score, the next grade's name and score, and two lists:
 * sub-item details and sub-item shares. All members are set and read through plain accessors, and
 * both lists are kept by reference.
 */
package com.norvizo.drarivik.client.vo.hjapp.index;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * @title NextGradeScoreVo.java
 * @package com.norvizo.drarivik.client.vo.hjapp.index
 * @description 下一等级分数VO
 */
public class NextGradeScoreVo implements Serializable {

	/**
	 * The id is fixed at 1L, and getSerialversionuid below only returns this constant.
	 */
	private static final long serialVersionUID = 1L;

	private String blockCode;

	private Date createTime;

	private Integer currentGrade;

	private String currentGradeName;

	private Integer currentGradeScore;

	private String nextGradeName;

	/**
	 * Grade and score fields are boxed, so null marks an unset value.
	 */
	private Integer nextGradeScore;
	// 本期分项详情
	private List<ItemDetailVo> listDetail;
	// 分项分数比
	private List<ItemPercentagelVo> listItemPercentage;

	public String getBlockCode() {
		return blockCode;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public Integer getCurrentGrade() {
		return currentGrade;
	}

	public String getCurrentGradeName() {
		return currentGradeName;
	}

	public Integer getCurrentGradeScore() {
		return currentGradeScore;
	}

	public List<ItemDetailVo> getListDetail() {
		return listDetail;
	}

	public List<ItemPercentagelVo> getListItemPercentage() {
		return listItemPercentage;
	}

	public String getNextGradeName() {
		return nextGradeName;
	}

	public Integer getNextGradeScore() {
		return nextGradeScore;
	}

	public void setBlockCode(String blockCode) {
		this.blockCode = blockCode;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setCurrentGrade(Integer currentGrade) {
		this.currentGrade = currentGrade;
	}

	public void setCurrentGradeName(String currentGradeName) {
		this.currentGradeName = currentGradeName;
	}

	public void setCurrentGradeScore(Integer currentGradeScore) {
		this.currentGradeScore = currentGradeScore;
	}

	/**
	 * The list is stored as passed, not copied. For this object to serialize, the list
	 * implementation and every ItemDetailVo in it must also be serializable, or writing throws
	 * NotSerializableException.
	 */
	public void setListDetail(List<ItemDetailVo> listDetail) {
		this.listDetail = listDetail;
	}

	public void setListItemPercentage(List<ItemPercentagelVo> listItemPercentage) {
		this.listItemPercentage = listItemPercentage;
	}

	public void setNextGradeName(String nextGradeName) {
		this.nextGradeName = nextGradeName;
	}

	public void setNextGradeScore(Integer nextGradeScore) {
		this.nextGradeScore = nextGradeScore;
	}

	/**
	 * It is static, so it is read as NextGradeScoreVo.getSerialversionuid() without an instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
