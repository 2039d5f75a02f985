/*
 * Serializable record of one position report for a device: coordinates as doubles, with address,
 * data type and creation time kept as text.
 */
package com.brabedor.znaer.model;

import java.io.Serializable;

/**
 * 设备的一次定位
 */
public class EquipLocationInfo implements Serializable {

    /**
     * Kept fixed so serialized instances survive compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String equipId;
    /**
     * Coordinates default to 0.0 when unset, and that value cannot be told apart from a real point
     * at that latitude or longitude.
     */
    private double lat;
    private double lon;
    private String address;
    private String dataType;
    private String createTime;

    public String getEquipId() {
        return equipId;
    }

    public void setEquipId(String equipId) {
        this.equipId = equipId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
