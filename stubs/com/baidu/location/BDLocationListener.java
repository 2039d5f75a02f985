/* Stand-in for the Baidu location SDK (not served): a device stand-in whose fix comes from the system properties baidu.location.lat, baidu.location.lon, baidu.location.addr and baidu.location.city; without them it reports no fix. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
