/*
 * Read-only view of a neighbour's public profile: login account, nickname, avatar URL and mood
 * text. All of them are strings that stay null when not supplied.
 */
package com.norvizo.drarivik.client.vo.hjapp;

import java.io.Serializable;

/**
 * 邻居
 */
public class NeighborVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 登录账号
     */
    private String loginNum;
    /**
     * 昵称
     */
    private String nickname;
    /**
     * 头像
     */
    private String headerImagUrl;
    /**
     * 个性签名
     */
    private String mood;

    public String getLoginNum() {
        return loginNum;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeaderImagUrl() {
        return headerImagUrl;
    }

    public String getMood() {
        return mood;
    }
}
