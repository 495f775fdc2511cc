/*
 * Describes one rental contract: the house and block, lease period, payment terms, document paths
 * and two signature images. It also holds the list of tenants, each one a ResidentBaseInfoVo.
 * Getters and setters read and write their fields directly, so no rule links any two fields, and
 * lease dates, rent and state stay exactly as a caller set them, null included. Because the class
 * is Serializable, Java serialization of a contract succeeds only if each ResidentBaseInfoVo in
 * renterList is itself serializable.
 */
package com.norvizo.drarivik.client.vo.hjapp.confirm;

import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * <p>说明</p> 租住信息VO
 */
public class ResidentContractInfoVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * This field holds an identifier string for the owner, not an embedded object, whereas
     * renterList embeds full tenant records.
     */
    private String landlordId;//房主(业主)
    private Integer contractType;//合同类型
    private String houseCode;//房屋code
    private String houseAddress;//租住地址（房屋地址）
    private String blockName;//小区名称
    private String blockCode;//小区编号
    private Integer rentedType;//出租方式
    private Integer houseType;//出租房屋类型
    private Integer liveCount;//居住人数
    private Double houseProportion;//出租面积占比
    /**
     * Start and end are set separately, and nothing here checks that the start comes before the
     * end; both are mutable Date objects held by reference.
     */
    private Date leaseStartTime;//租约开始时间
    private Date leaseEndTime;//租约结束时间
    private Integer payType;//付款方式
    private Date payTime;//每次付款时间
    /**
     * rent and deposit are boxed Double values stored as given, so binary floating-point rounding
     * applies to any arithmetic on them: for example, 0.1 + 0.2 as doubles gives
     * 0.30000000000000004, not 0.3.
     */
    private Double rent;//租金
    private Double deposit;//押金
    /**
     * The state is an Integer code, and the class defines no meaning for any of its values.
     */
    private Integer state;//合同状态
    private String urlPath;//合同PDF路径
    private String recordNo;//合同编号
    private String remarkWord;//合同备注文字描述
    private String remarkPicPath;//合同备注图片
    /**
     * The A and B signature paths are separate fields, each filled by its own setter, so one can
     * be present while the other is null.
     */
    private String signatureAPath;//业主签名图片路径
    private String signatureBPath;//租客签名图片路径
    /**
     * setRenterList keeps the caller's list by reference without copying it, so changes made to
     * that list after the call are seen here.
     */
    private List<ResidentBaseInfoVo> renterList;//租客信息
    /**
     * No setter touches updateTime as a side effect, so it changes only when setUpdateTime is
     * called.
     */
    private Date updateTime;//更新时间

    public String getBlockCode() {
        return blockCode;
    }

    public String getBlockName() {
        return blockName;
    }

    public Integer getContractType() {
        return contractType;
    }

    public Double getDeposit() {
        return deposit;
    }

    public String getHouseAddress() {
        return houseAddress;
    }

    public String getHouseCode() {
        return houseCode;
    }

    public Double getHouseProportion() {
        return houseProportion;
    }

    public Integer getHouseType() {
        return houseType;
    }

    public String getId() {
        return id;
    }

    public String getLandlordId() {
        return landlordId;
    }

    public Date getLeaseEndTime() {
        return leaseEndTime;
    }

    public Date getLeaseStartTime() {
        return leaseStartTime;
    }

    public Integer getLiveCount() {
        return liveCount;
    }

    public Date getPayTime() {
        return payTime;
    }

    public Integer getPayType() {
        return payType;
    }

    public String getRecordNo() {
        return recordNo;
    }

    public String getRemarkPicPath() {
        return remarkPicPath;
    }

    public String getRemarkWord() {
        return remarkWord;
    }

    public Double getRent() {
        return rent;
    }

    public Integer getRentedType() {
        return rentedType;
    }

    /**
     * Returns the stored list itself, so a caller can add or remove tenants in place; it returns
     * null if no list was ever set.
     */
    public List<ResidentBaseInfoVo> getRenterList() {
        return renterList;
    }

    public String getSignatureAPath() {
        return signatureAPath;
    }

    public String getSignatureBPath() {
        return signatureBPath;
    }

    public Integer getState() {
        return state;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setBlockCode(String blockCode) {
        this.blockCode = blockCode;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public void setContractType(Integer contractType) {
        this.contractType = contractType;
    }

    public void setDeposit(Double deposit) {
        this.deposit = deposit;
    }

    public void setHouseAddress(String houseAddress) {
        this.houseAddress = houseAddress;
    }

    public void setHouseCode(String houseCode) {
        this.houseCode = houseCode;
    }

    public void setHouseProportion(Double houseProportion) {
        this.houseProportion = houseProportion;
    }

    public void setHouseType(Integer houseType) {
        this.houseType = houseType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLandlordId(String landlordId) {
        this.landlordId = landlordId;
    }

    public void setLeaseEndTime(Date leaseEndTime) {
        this.leaseEndTime = leaseEndTime;
    }

    public void setLeaseStartTime(Date leaseStartTime) {
        this.leaseStartTime = leaseStartTime;
    }

    public void setLiveCount(Integer liveCount) {
        this.liveCount = liveCount;
    }

    public void setPayTime(Date payTime) {
        this.payTime = payTime;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public void setRecordNo(String recordNo) {
        this.recordNo = recordNo;
    }

    public void setRemarkPicPath(String remarkPicPath) {
        this.remarkPicPath = remarkPicPath;
    }

    public void setRemarkWord(String remarkWord) {
        this.remarkWord = remarkWord;
    }

    public void setRent(Double rent) {
        this.rent = rent;
    }

    public void setRentedType(Integer rentedType) {
        this.rentedType = rentedType;
    }

    public void setRenterList(List<ResidentBaseInfoVo> renterList) {
        this.renterList = renterList;
    }

    public void setSignatureAPath(String signatureAPath) {
        this.signatureAPath = signatureAPath;
    }

    public void setSignatureBPath(String signatureBPath) {
        this.signatureBPath = signatureBPath;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }
}
