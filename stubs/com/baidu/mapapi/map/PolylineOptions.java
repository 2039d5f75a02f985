/* Stand-in for the Baidu map SDK (not served): a renderer stand-in that keeps the map's state and draws nothing. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {
    private List<LatLng> points;
    private int width;
    private int color;

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public int getColor() {
        return color;
    }

    @Override
    Overlay getOverlay() {
        return new Overlay(this);
    }
}
