/*
 * Read-only student enrolment record giving the school, institute, major and grade as strings; a
 * field that was never supplied returns null.
 */
package com.norvizo.drarivik.client.vo.hjapp.edu;

import java.io.Serializable;

/**
 * 学生学籍信息
 */
public class StudentOutputVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 学校
     */
    private String school;
    /**
     * 学院
     */
    private String institute;
    /**
     * 专业
     */
    private String major;
    /**
     * 年级
     */
    private String grade;

    public String getSchool() {
        return school;
    }

    public String getInstitute() {
        return institute;
    }

    public String getMajor() {
        return major;
    }

    public String getGrade() {
        return grade;
    }
}
