/*
 * Serializable data holder used as the element type of AreaInfoEntity's bandEquip list. It carries
 * a device's identity and display fields plus two numeric values, out and come, each paired with a
 * time string. Its accessors only store and return values.
 */
package com.brabedor.znaer.model;

import java.io.Serializable;

/**
 * 手环关联设备
 */
public class WamingInfo implements Serializable {

    /**
     * Fixed version ID keeps serialized lists of these readable when nested inside a serialized
     * AreaInfoEntity.
     */
    private static final long serialVersionUID = 63325502483483351L;

    private int gender;
    private String equipId;
    private String equipIcon;
    private String memo;
    private String equipName;
    /**
     * Stored as doubles, while the matching outTime and comeTime stay Strings that are not parsed
     * here.
     */
    private double out;
    private double come;
    private String outTime;
    private String comeTime;

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getEquipId() {
        return equipId;
    }

    public void setEquipId(String equipId) {
        this.equipId = equipId;
    }

    public String getEquipIcon() {
        return equipIcon;
    }

    public void setEquipIcon(String equipIcon) {
        this.equipIcon = equipIcon;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getEquipName() {
        return equipName;
    }

    public void setEquipName(String equipName) {
        this.equipName = equipName;
    }

    public double getOut() {
        return out;
    }

    public void setOut(double out) {
        this.out = out;
    }

    public double getCome() {
        return come;
    }

    public void setCome(double come) {
        this.come = come;
    }

    public String getOutTime() {
        return outTime;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public String getComeTime() {
        return comeTime;
    }

    public void setComeTime(String comeTime) {
        this.comeTime = comeTime;
    }

}
