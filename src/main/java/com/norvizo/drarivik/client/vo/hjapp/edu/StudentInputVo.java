package com.norvizo.drarivik.client.vo.hjapp.edu;

import java.io.Serializable;

/**
 * 学生信息初始化参数
 */
public class StudentInputVo implements Serializable {

    private static final long serialVersionUID = 1L;

}
