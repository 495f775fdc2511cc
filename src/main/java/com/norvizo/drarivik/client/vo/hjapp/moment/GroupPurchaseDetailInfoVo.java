/*
 * Carries the full detail of one group purchase as a serializable value object: identifiers,
 * descriptive text, image path lists, several integer counters and flags, the initiator and the
 * list of participants. Every accessor reads or writes one field directly with no validation or
 * copying, so whatever a caller sets, including null, comes back unchanged. Because no
 * serialVersionUID is declared, the JVM computes one from the class shape, so adding, removing or
 * retyping a field changes the identity of the serialized form.
 */
package com.norvizo.drarivik.client.vo.hjapp.moment;

import com.norvizo.drarivik.client.vo.hjapp.LikePersonVo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 拼团详细信息类
 */
public class GroupPurchaseDetailInfoVo implements Serializable {

    /**
     * The field name starts with a capital letter, but bean introspection goes by the accessors,
     * so tools that use getters and setters see this as the property groupPurchaseId, while
     * field-based tools see GroupPurchaseId.
     */
    private Integer GroupPurchaseId;
    private String blockCode;
    private String blockName;
    private Date createTime;
    private String description;
    private String wechatQrCode;
    /**
     * Both image lists are stored and returned by reference, so changing a list taken from the
     * getter, or one passed to the setter and changed later, changes what this object holds.
     */
    private List<String> thumbnailImagePaths;
    private List<String> imagePaths;
    private Integer days;
    private Integer endDays;
    private Integer groupNumber;
    private String initiator;
    private String headImagPath;
    private Integer isEnd;
    private Integer isParticipant;
    private List<LikePersonVo> participatorList;



    public String getBlockCode() {
        return blockCode;
    }

    public String getBlockName() {
        return blockName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Integer getDays() {
        return days;
    }

    public String getDescription() {
        return description;
    }

    public Integer getEndDays() {
        return endDays;
    }

    public Integer getGroupNumber() {
        return groupNumber;
    }

    public Integer getGroupPurchaseId() {
        return GroupPurchaseId;
    }

    public String getHeadImagPath() {
        return headImagPath;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public String getInitiator() {
        return initiator;
    }

    public Integer getIsEnd() {
        return isEnd;
    }

    public Integer getIsParticipant() {
        return isParticipant;
    }

    public List<LikePersonVo> getParticipatorList() {
        return participatorList;
    }

    public List<String> getThumbnailImagePaths() {
        return thumbnailImagePaths;
    }

    public String getWechatQrCode() {
        return wechatQrCode;
    }

    public void setBlockCode(String blockCode) {
        this.blockCode = blockCode;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setDays(Integer days) {
        this.days = days;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndDays(Integer endDays) {
        this.endDays = endDays;
    }

    public void setGroupNumber(Integer groupNumber) {
        this.groupNumber = groupNumber;
    }

    public void setGroupPurchaseId(Integer groupPurchaseId) {
        // The parameter name differs in case from the field, so the assignment reaches the field
        // without a this prefix.
        GroupPurchaseId = groupPurchaseId;
    }

    public void setHeadImagPath(String headImagPath) {
        this.headImagPath = headImagPath;
    }

    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    public void setIsEnd(Integer isEnd) {
        this.isEnd = isEnd;
    }

    public void setIsParticipant(Integer isParticipant) {
        this.isParticipant = isParticipant;
    }

    public void setParticipatorList(List<LikePersonVo> participatorList) {
        this.participatorList = participatorList;
    }

    public void setThumbnailImagePaths(List<String> thumbnailImagePaths) {
        this.thumbnailImagePaths = thumbnailImagePaths;
    }

    public void setWechatQrCode(String wechatQrCode) {
        this.wechatQrCode = wechatQrCode;
    }
}
