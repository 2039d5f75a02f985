/* Stand-in for the Baidu location SDK (not served): a device stand-in whose fix comes from the system properties baidu.location.lat, baidu.location.lon, baidu.location.addr and baidu.location.city; without them it reports no fix. */
package com.baidu.location;

public class BDLocation {
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private String addrStr;
    private String city;
    private float radius;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCity() {
        return city;
    }

    public float getRadius() {
        return radius;
    }

    /** The fix the device setting gives now, or one with no position. */
    static BDLocation current(boolean needAddress) {
        BDLocation location = new BDLocation();
        String lat = System.getProperty("baidu.location.lat");
        String lon = System.getProperty("baidu.location.lon");
        if (lat != null && lon != null) {
            location.latitude = Double.parseDouble(lat);
            location.longitude = Double.parseDouble(lon);
            location.radius = 10f;
            if (needAddress) {
                location.addrStr = System.getProperty("baidu.location.addr");
                location.city = System.getProperty("baidu.location.city");
            }
        }
        return location;
    }
}
