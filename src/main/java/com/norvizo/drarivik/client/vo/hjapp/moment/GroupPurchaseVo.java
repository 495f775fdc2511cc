/*
 * Holds the fields of a group purchase: a block code, a product description, a QR code string,
 * image paths and two integer counts. Accessors pass values straight through without checks, and
 * the image list is kept by reference rather than copied.
 */
package com.norvizo.drarivik.client.vo.hjapp.moment;

import java.io.Serializable;
import java.util.List;

/**
 * Description :拼团的模型对象
 */
public class GroupPurchaseVo implements Serializable {

    private String blockCode;
    private String productDescription;
    private String wechatQrCode;
    private List<String> imagePaths;
    private Integer days;
    /**
     * Both counts are boxed Integers, so a count that was never set stays null instead of
     * defaulting to zero.
     */
    private Integer groupNumber;

    public String getBlockCode() {
        return blockCode;
    }

    public Integer getDays() {
        return days;
    }

    public Integer getGroupNumber() {
        return groupNumber;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getWechatQrCode() {
        return wechatQrCode;
    }

    public void setBlockCode(String blockCode) {
        this.blockCode = blockCode;
    }

    public void setDays(Integer days) {
        this.days = days;
    }

    public void setGroupNumber(Integer groupNumber) {
        this.groupNumber = groupNumber;
    }

    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public void setWechatQrCode(String wechatQrCode) {
        this.wechatQrCode = wechatQrCode;
    }
}
