/* Stand-in for the Baidu map SDK (not served): a renderer stand-in that keeps the map's state and draws nothing. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;


public class DotOptions extends OverlayOptions {
    private LatLng center;
    private int radius;
    private int color;

    public DotOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public DotOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public int getRadius() {
        return radius;
    }

    public DotOptions color(int color) {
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
