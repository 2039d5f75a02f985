/*
 * Serializable record of one stay: a position label, coordinates, address, data type and the start
 * and end of the stay, plus two fields the client uses for grouping.
 */
package com.brabedor.znaer.model;

import java.io.Serializable;

/**
 * 足迹：设备在一处停留的位置与时段；section（所属日期）与dateTime由客户端填写
 */
public class FootMark implements Serializable {

    /**
     * Kept fixed so serialized instances survive compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String position;
    private double lat;
    private double lon;
    private String address;
    private String dataType;
    /**
     * Start and end times are text, and this class does not check that the end comes after the
     * start.
     */
    private String startTime;
    private String endTime;
    /**
     * Both client-filled fields default to null, so code that groups by section must handle unset
     * values.
     */
    private String section;
    private String dateTime;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
