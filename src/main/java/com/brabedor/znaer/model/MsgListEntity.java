/*
 * Serializable data holder for one entry of a message list. It holds the message type and status,
 * a count, the creation time, the tip text, and two parallel sets of equipment ID, mobile number,
 * icon and name, one plain and one prefixed with "me". The accessors only store and return values.
 * Being Serializable lets instances be passed in Intent extras or Bundles.
 */
package com.brabedor.znaer.model;

import java.io.Serializable;

/**
 * 消息列表
 */
public class MsgListEntity implements Serializable {
    /**
     * Explicit version ID keeps serialized data readable across compatible changes; changing it
     * makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 2551301945886259185L;
    /**
     * Type and status are raw ints; this class defines no constants for their values.
     */
    private int msgType;
    private int msgStatus;
    // 终端手机号码  和 手环号码
    private String mobileNumber;
    /**
     * The meEquipId, meMobileNumber, meEquipIcon and meEquipName fields mirror this field,
     * mobileNumber, equipIcon and equipName with the same types.
     */
    private String equipId;
    private String meEquipId;
    private String meMobileNumber;
    private String equipIcon;
    private String meEquipIcon;
    private String equipName;
    private String meEquipName;
    /**
     * Kept as a String rather than a number, so any counting or comparison needs parsing by the
     * caller.
     */
    private String msgCount;
    private int id;
    // 创建时间
    private String createTime;
    // 消息内容
    private String tipTxt;

    public String getTipTxt() {
        return tipTxt;
    }

    public void setTipTxt(String tipTxt) {
        this.tipTxt = tipTxt;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(String msgCount) {
        this.msgCount = msgCount;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }


    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getEquipId() {
        return equipId;
    }

    public void setEquipId(String equipId) {
        this.equipId = equipId;
    }

    public String getMeEquipId() {
        return meEquipId;
    }

    public void setMeEquipId(String meEquipId) {
        this.meEquipId = meEquipId;
    }

    public String getMeMobileNumber() {
        return meMobileNumber;
    }

    public void setMeMobileNumber(String meMobileNumber) {
        this.meMobileNumber = meMobileNumber;
    }

    public String getEquipIcon() {
        return equipIcon;
    }

    public void setEquipIcon(String equipIcon) {
        this.equipIcon = equipIcon;
    }

    public String getMeEquipIcon() {
        return meEquipIcon;
    }

    public void setMeEquipIcon(String meEquipIcon) {
        this.meEquipIcon = meEquipIcon;
    }

    public String getEquipName() {
        return equipName;
    }

    public void setEquipName(String equipName) {
        this.equipName = equipName;
    }

    public String getMeEquipName() {
        return meEquipName;
    }

    public void setMeEquipName(String meEquipName) {
        this.meEquipName = meEquipName;
    }

}
