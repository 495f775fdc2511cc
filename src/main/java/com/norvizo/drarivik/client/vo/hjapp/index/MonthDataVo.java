/*
 * Holds one month's grade name and score, keyed by a yyyy-MM string.
 */
package com.norvizo.drarivik.client.vo.hjapp.index;

import java.io.Serializable;

public class MonthDataVo implements Serializable {
	/**
	 * WeekDataVo uses the same id value; ids are checked per class, so this causes no clash.
	 */
	private static final long serialVersionUID = -1435353780745571934L;
	// 月份 yyyy-MM
	private String yearMonth;
	// 等级名称
	private String gradeName;
	// 等级分数 X分
	private Integer gradeScore;

	public String getGradeName() {
		return gradeName;
	}

	public Integer getGradeScore() {
		return gradeScore;
	}

	public String getYearMonth() {
		return yearMonth;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public void setGradeScore(Integer gradeScore) {
		this.gradeScore = gradeScore;
	}

	/**
	 * The month string is stored as given, and its yyyy-MM format is not checked.
	 */
	public void setYearMonth(String yearMonth) {
		this.yearMonth = yearMonth;
	}

}
