/*
 * Serializable holder for a package that also serves as an order. The order adapters show its
 * name, charge, payId and creation time, and the order-string builder copies payId, the names and
 * the charge into payment fields.
 */
package com.brabedor.znaer.model;

import java.io.Serializable;

/**
 * 服务套餐，也是订单：payId为订单号
 */
public class PackageEntity implements Serializable {

    /**
     * Kept fixed so serialized instances survive compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String packageId;
    private String packageName;
    /**
     * The charge is text and is passed on unchanged, so "12.50" appears as ¥12.50 in lists and as
     * total_fee "12.50" in the order string.
     */
    private String charge;
    private String payId;
    private String equipId;
    private String equipName;
    private String equipCode;
    private String createTime;

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getEquipId() {
        return equipId;
    }

    public void setEquipId(String equipId) {
        this.equipId = equipId;
    }

    public String getEquipName() {
        return equipName;
    }

    public void setEquipName(String equipName) {
        this.equipName = equipName;
    }

    public String getEquipCode() {
        return equipCode;
    }

    public void setEquipCode(String equipCode) {
        this.equipCode = equipCode;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
