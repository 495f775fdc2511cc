/*
 * Serializable bundle of per-block display and door-opening settings, all held as Strings with
 * plain getters and setters. Coded values such as accessArea and openDoorVoice are stored as text,
 * so comparisons must use string equality, for example "1".equals(getAccessArea()), rather than
 * numeric tests.
 */
package com.norvizo.drarivik.client.vo.hjapp;

import java.io.Serializable;

/**
 * With no explicit serialVersionUID, the JVM derives one from the class shape, so adding or
 * removing members can make older serialized copies unreadable.
 */
public class DynamicConfigVo implements Serializable {
    /**
     * 底部菜单颜色
     */
    private String backColor;
    /**
     * 底部菜单字体颜色
     */
    private String frontColor;
    /**
     * 广场作用范围 : 1楼栋、2单元、3门牌
     */
    private String accessArea;
    /**
     * app开门类型 1白名单、2钥匙开门
     */
    private String appOpendoorType;
    /**
     * 钥匙开门声音 0刷门禁、1蓝牙开门、2扫一扫
     */
    private String openDoorVoice;
    /**
     * 发现页地址
     */
    private String discoverPage;
    /**
     * 首页h5地址
     */
    private String homePage;

    public String getAccessArea() {
        return accessArea;
    }

    public String getAppOpendoorType() {
        return appOpendoorType;
    }

    public String getBackColor() {
        return backColor;
    }

    public String getDiscoverPage() {
        return discoverPage;
    }

    public String getFrontColor() {
        return frontColor;
    }

    public String getHomePage() {
        return homePage;
    }

    public String getOpenDoorVoice() {
        return openDoorVoice;
    }

    public void setAccessArea(String accessArea) {
        this.accessArea = accessArea;
    }

    /**
     * Takes a String, while BlockInfoVo stores its appOpendoorType as an Integer.
     */
    public void setAppOpendoorType(String appOpendoorType) {
        this.appOpendoorType = appOpendoorType;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public void setDiscoverPage(String discoverPage) {
        this.discoverPage = discoverPage;
    }

    public void setFrontColor(String frontColor) {
        this.frontColor = frontColor;
    }

    public void setHomePage(String homePage) {
        this.homePage = homePage;
    }

    public void setOpenDoorVoice(String openDoorVoice) {
        this.openDoorVoice = openDoorVoice;
    }

}
