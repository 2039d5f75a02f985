/* Stand-in for the Baidu map SDK (not served): a renderer stand-in that keeps the map's state and draws nothing. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolygonOptions extends OverlayOptions {
    private List<LatLng> points;
    private int fillColor;
    private Stroke stroke;

    public PolygonOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public PolygonOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public int getFillColor() {
        return fillColor;
    }

    public PolygonOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    public Stroke getStroke() {
        return stroke;
    }

    @Override
    Overlay getOverlay() {
        return new Overlay(this);
    }
}
