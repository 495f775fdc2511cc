/*
 * Serializable container for the home screen's content: one headline moment, a list of pinned
 * moments and a list of SlideShowInfoVo entries, each stored by reference through its setter.
 */
package com.norvizo.drarivik.client.vo.hjapp;

import java.io.Serializable;
import java.util.List;

/**
 * @description 首页信息
 */
public class IndexInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private MomentInfoVo momentInfo;// 头条
    
    private List<MomentInfoVo> momentInfoVoList;//置顶

    private List<SlideShowInfoVo> showList;

    public MomentInfoVo getMomentInfo() {
        return momentInfo;
    }

    public List<MomentInfoVo> getMomentInfoVoList() {
        return momentInfoVoList;
    }

    public List<SlideShowInfoVo> getShowList() {
        return showList;
    }

    public void setMomentInfo(MomentInfoVo momentInfo) {
        this.momentInfo = momentInfo;
    }

    /**
     * Stores the given list itself, so the caller's later changes show through the getter; null
     * stays null.
     */
    public void setMomentInfoVoList(List<MomentInfoVo> momentInfoVoList) {
        this.momentInfoVoList = momentInfoVoList;
    }
    public void setShowList(List<SlideShowInfoVo> showList) {
        this.showList = showList;
    }

}
