/*
 * Serializable holder for the profile of a device or of the account itself. All fields are set and
 * read through plain accessors, with no validation.
 */
package com.brabedor.znaer.model;

import java.io.Serializable;

/**
 * 设备（或账号自身）的资料
 */
public class EquipInfo implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized instances still load after compatible field
     * changes, instead of failing on a class-hash mismatch.
     */
    private static final long serialVersionUID = 1L;

    private String equipId;
    private String equipName;
    private String equipIcon;
    private String equipCode;
    private String mobileNumber;
    /**
     * Battery is kept as text, so callers must parse it before comparing or computing with it.
     */
    private String battery;
    private String equipType;
    /**
     * isSuperAdmin and gender are plain ints that default to 0; this class gives their values no
     * meaning.
     */
    private int isSuperAdmin;
    private int gender;
    private String memo;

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

    public String getEquipIcon() {
        return equipIcon;
    }

    public void setEquipIcon(String equipIcon) {
        this.equipIcon = equipIcon;
    }

    public String getEquipCode() {
        return equipCode;
    }

    public void setEquipCode(String equipCode) {
        this.equipCode = equipCode;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public String getEquipType() {
        return equipType;
    }

    public void setEquipType(String equipType) {
        this.equipType = equipType;
    }

    public int getIsSuperAdmin() {
        return isSuperAdmin;
    }

    public void setIsSuperAdmin(int isSuperAdmin) {
        this.isSuperAdmin = isSuperAdmin;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
