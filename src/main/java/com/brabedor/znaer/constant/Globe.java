/*
 * Holds app-wide state in a single enum instance. It turns map point lists into the stored
 * "lat,lon;lat,lon" text and back, and it keeps the latest EquipLocationInfo that callers set.
 */
package com.brabedor.znaer.constant;

import com.baidu.mapapi.model.LatLng;
import com.brabedor.znaer.model.EquipLocationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局数据：监护区域坐标串的编解码与设备的最后位置。
 * 坐标串为"纬度,经度;纬度,经度;..."
 */
public enum Globe {
    INSTANCE;

    private EquipLocationInfo equipLocationInfo;

    /**
     * Points are joined with no trailing ';', and an empty list gives an empty string.
     */
    public String getPointString(List<LatLng> points) {
        StringBuilder sb = new StringBuilder();
        for (LatLng p : points) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(p.latitude).append(',').append(p.longitude);
        }
        return sb.toString();
    }

    public List<LatLng> convertLatLng(String pointString) {
        List<LatLng> list = new ArrayList<LatLng>();
        // Parts without exactly one comma, or with numbers that cannot be parsed, are dropped.
        // "30.5,120.1;x;31,121" gives two points, and an empty string gives none.
        for (String point : pointString.split(";")) {
            String[] ll = point.split(",");
            if (ll.length == 2) {
                try {
                    list.add(new LatLng(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())));
                } catch (NumberFormatException e) {
                    // 跳过无法解析的点
                }
            }
        }
        return list;
    }

    public EquipLocationInfo getEquipLocationInfo() {
        return equipLocationInfo;
    }

    public void setEquipLocationInfo(EquipLocationInfo equipLocationInfo) {
        this.equipLocationInfo = equipLocationInfo;
    }
}
