/*
 * Plain holder for a follow request. It carries the request id, the device's id, name and icon,
 * the applying side's id and type, an int status and the creation time.
 */
package com.brabedor.znaer.model;

/**
 * 关注申请：申请者与被申请的设备
 */
public class MyNewFriend {

    /**
     * applyId identifies the request itself and is separate from both device ids.
     */
    private String applyId;
    private String equipId;
    private String equipName;
    private String equipIcon;
    private String applyEquipId;
    private String applyEquipType;
    /**
     * status is a bare int that defaults to 0; this class gives its values no meaning.
     */
    private int status;
    private String createTime;

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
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

    public String getEquipIcon() {
        return equipIcon;
    }

    public void setEquipIcon(String equipIcon) {
        this.equipIcon = equipIcon;
    }

    public String getApplyEquipId() {
        return applyEquipId;
    }

    public void setApplyEquipId(String applyEquipId) {
        this.applyEquipId = applyEquipId;
    }

    public String getApplyEquipType() {
        return applyEquipType;
    }

    public void setApplyEquipType(String applyEquipType) {
        this.applyEquipType = applyEquipType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
