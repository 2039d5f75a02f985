/*
 * Plain holder for one message: log id, device id, message text and send time; the message list
 * adapter shows the text and the send time as given.
 */
package com.brabedor.znaer.model;

/**
 * 一条消息（设备消息或系统通知）
 */
public class MessageEntity {

    private String logId;
    private String equipId;
    private String msgContent;
    /**
     * The send time is stored as text and displayed without formatting.
     */
    private String sendTime;

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getEquipId() {
        return equipId;
    }

    public void setEquipId(String equipId) {
        this.equipId = equipId;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }
}
