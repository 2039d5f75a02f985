/* Stand-in for the Baidu location SDK (not served): a device stand-in whose fix comes from the system properties baidu.location.lat, baidu.location.lon, baidu.location.addr and baidu.location.city; without them it reports no fix. */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    int scanSpan;
    boolean needAddress;

    public void setOpenGps(boolean open) {
    }

    public void setCoorType(String type) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setTimeOut(int timeout) {
    }

    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }

    public void setScanSpan(int span) {
        scanSpan = span;
    }
}
