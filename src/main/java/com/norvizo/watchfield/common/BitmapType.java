/*
 * Holds one picked image for display: the scaled bitmap, the path to the full-size file and a
 * long-image flag. BitmapUtil.scaleToBitmapType fills the bitmap and flag from the original; the
 * path is left for the caller to set.
 */
package com.norvizo.watchfield.common;

import android.graphics.Bitmap;

/**
 * 选择的图片：缩放后的位图、原图路径及是否长图
 */
public class BitmapType {

    /**
     * 缩放后的位图
     */
    private Bitmap bitmap;
    /**
     * 原图路径
     */
    private String path;
    /**
     * 是否长图
     */
    private boolean longType;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isLongType() {
        return longType;
    }

    public void setLongType(boolean longType) {
        this.longType = longType;
    }
}
