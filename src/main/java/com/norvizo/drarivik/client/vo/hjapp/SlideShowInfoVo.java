/*
 * Mutable bean for one homepage carousel slide: the block it belongs to, its title and cover
 * image, where a tap leads and its place in the order. All setters store their values without
 * checks.
 */
package com.norvizo.drarivik.client.vo.hjapp;

import java.io.Serializable;

/**
 * 首页轮播图
 */
public class SlideShowInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 轮播图ID
     */
    private String id;
    /**
     * 小区编号
     */
    private String blockCode;
    /**
     * 标题
     */
    private String title;
    /**
     * 封面图片
     */
    private String coverPath;
    /**
     * 跳转类型
     */
    private int redirectType;
    /**
     * 跳转内容
     */
    private String redirectContent;
    /**
     * 排序号
     */
    private int sortNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBlockCode() {
        return blockCode;
    }

    public void setBlockCode(String blockCode) {
        this.blockCode = blockCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    /**
     * Primitive int, so an unset redirect type reads as 0; redirectContent stays a plain string
     * whatever the type is.
     */
    public int getRedirectType() {
        return redirectType;
    }

    public void setRedirectType(int redirectType) {
        this.redirectType = redirectType;
    }

    public String getRedirectContent() {
        return redirectContent;
    }

    public void setRedirectContent(String redirectContent) {
        this.redirectContent = redirectContent;
    }

    /**
     * The sort number defaults to 0 and nothing in this class sorts slides, so ordering is up to
     * the caller.
     */
    public int getSortNum() {
        return sortNum;
    }

    public void setSortNum(int sortNum) {
        this.sortNum = sortNum;
    }
}
