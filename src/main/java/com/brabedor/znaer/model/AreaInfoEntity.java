/*
 * Serializable data holder for a fence record: its ID, name, type, state and warning type, an area
 * string, daily start and end strings, the creating device as an EquipInfo, and the bound devices
 * as WamingInfo entries. It has no logic, and each of its eleven fields is read and written
 * through a plain getter and setter pair. Being Serializable lets it travel in Intent extras or
 * Bundles. That in turn requires the nested EquipInfo and WamingInfo objects to be serializable as
 * well.
 */
package com.brabedor.znaer.model;

import java.io.Serializable;
import java.util.List;

public class AreaInfoEntity implements Serializable {

    /**
     * Fixed version ID keeps serialized instances readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    // 创建时间
    private String createTime;
    /**
     * The list is stored and returned by reference, so callers who change it change this object's
     * data.
     */
    private List<WamingInfo> bandEquip;
    private String dailyStart;
    private String dailyEnd;
    private String area;
    private EquipInfo creater;
    private String fenceId;
    /**
     * Held as raw ints, like state and warningType; no constants for their values are defined in
     * this class.
     */
    private int fenceType;
    private String fenceName;
    private int state;
    private int warningType;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public List<WamingInfo> getBandEquip() {
        return bandEquip;
    }

    public void setBandEquip(List<WamingInfo> bandEquip) {
        this.bandEquip = bandEquip;
    }

    public String getDailyStart() {
        return dailyStart;
    }

    public void setDailyStart(String dailyStart) {
        this.dailyStart = dailyStart;
    }

    public String getDailyEnd() {
        return dailyEnd;
    }

    public void setDailyEnd(String dailyEnd) {
        this.dailyEnd = dailyEnd;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public EquipInfo getCreater() {
        return creater;
    }

    public void setCreater(EquipInfo creater) {
        this.creater = creater;
    }

    public String getFenceId() {
        return fenceId;
    }

    public void setFenceId(String fenceId) {
        this.fenceId = fenceId;
    }

    public int getFenceType() {
        return fenceType;
    }

    public void setFenceType(int fenceType) {
        this.fenceType = fenceType;
    }

    public String getFenceName() {
        return fenceName;
    }

    public void setFenceName(String fenceName) {
        this.fenceName = fenceName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getWarningType() {
        return warningType;
    }

    public void setWarningType(int warningType) {
        this.warningType = warningType;
    }
}
