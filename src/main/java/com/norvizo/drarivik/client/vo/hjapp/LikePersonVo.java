/*
 * Serializable record of one like on a moment, holding the liker's name, the login id and the
 * moment id, all as Strings with plain accessors.
 */
package com.norvizo.drarivik.client.vo.hjapp;

import java.io.Serializable;

/**
 * @function 点赞实体类
 */
public class LikePersonVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 点赞人姓名
     */
    private String nickname;

    /**
     * 点赞人登陆ID
     */
    private String residentLoginId;

    /**
     * 动态ID
     */
    private String momentInfoId;

    public String getMomentInfoId() {
        return momentInfoId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getResidentLoginId() {
        return residentLoginId;
    }

    /**
     * Takes a String id, the same type as MomentInfoVo's momentInfoId, so the two can be matched
     * with equals.
     */
    public void setMomentInfoId(String momentInfoId) {
        this.momentInfoId = momentInfoId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setResidentLoginId(String residentLoginId) {
        this.residentLoginId = residentLoginId;
    }
}
