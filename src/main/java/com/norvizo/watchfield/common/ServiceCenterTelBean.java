/*
 * One entry of the service center phone list: a name, a number, a group title and a showTitle
 * flag. ServiceCenterAdapter shows the title only when showTitle is true. Items of one group can
 * therefore all carry the same title while only the entry with the flag set displays a header.
 */
package com.norvizo.watchfield.common;

import java.io.Serializable;

/**
 * 服务中心电话
 */
public class ServiceCenterTelBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 名称
     */
    private String name;
    /**
     * 电话
     */
    private String mobile;
    /**
     * 分组标题
     */
    private String title;
    /**
     * 是否显示分组标题
     */
    private boolean showTitle;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }
}
