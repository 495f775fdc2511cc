/*
 * Holds one week's grade name and score, keyed by the Date of that week's first day.
 */
package com.norvizo.drarivik.client.vo.hjapp.index;

import java.io.Serializable;
import java.util.Date;

public class WeekDataVo implements Serializable {
	/**
	 * Shares its id value with MonthDataVo; ids are compared per class, so this causes no
	 * conflict.
	 */
	private static final long serialVersionUID = -1435353780745571934L;
	// 周
	private Date firstDay;
	// 等级名称
	private String gradeName;
	// 等级分数 X分
	private Integer gradeScore;

	public Date getFirstDay() {
		return firstDay;
	}

	public String getGradeName() {
		return gradeName;
	}

	public Integer getGradeScore() {
		return gradeScore;
	}

	/**
	 * The Date is kept by reference, so later changes by the caller show here.
	 */
	public void setFirstDay(Date firstDay) {
		this.firstDay = firstDay;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public void setGradeScore(Integer gradeScore) {
		this.gradeScore = gradeScore;
	}

}
