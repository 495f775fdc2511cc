/*
 * Serializable record of a local video file with its path and last-modified time; both have
 * setters, but only the path has a getter.
 */
package com.norvizo.watchfield.common;

import java.io.Serializable;

/**
 * 本地视频文件
 */
public class FileCommon implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 文件路径
     */
    private String filePath;
    /**
     * 最后修改时间
     */
    private long lastTime;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
}
