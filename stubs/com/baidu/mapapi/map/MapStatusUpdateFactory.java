/* Stand-in for the Baidu map SDK (not served): a renderer stand-in that keeps the map's state and draws nothing. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {

    public static MapStatusUpdate newLatLng(final LatLng target) {
        return new MapStatusUpdate() {
            MapStatus apply(MapStatus current, int width, int height) {
                return new MapStatus(target, current.zoom);
            }
        };
    }

    public static MapStatusUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new MapStatusUpdate() {
            MapStatus apply(MapStatus current, int width, int height) {
                return new MapStatus(target, zoom);
            }
        };
    }

    public static MapStatusUpdate zoomTo(final float zoom) {
        return new MapStatusUpdate() {
            MapStatus apply(MapStatus current, int width, int height) {
                return new MapStatus(current.target, zoom);
            }
        };
    }

    public static MapStatusUpdate zoomIn() {
        return zoomBy(1);
    }

    public static MapStatusUpdate zoomOut() {
        return zoomBy(-1);
    }

    private static MapStatusUpdate zoomBy(final float delta) {
        return new MapStatusUpdate() {
            MapStatus apply(MapStatus current, int width, int height) {
                return new MapStatus(current.target, current.zoom + delta);
            }
        };
    }

    /** Centres the bounds and takes the largest zoom at which they fit the view. */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds) {
        return new MapStatusUpdate() {
            MapStatus apply(MapStatus current, int width, int height) {
                double lonSpan = Math.max(1e-9, bounds.northeast.longitude - bounds.southwest.longitude);
                double latSpan = Math.max(1e-9, bounds.northeast.latitude - bounds.southwest.latitude);
                double zoom = Math.min(BaiduMap.zoomFor(lonSpan, Math.max(1, width)), BaiduMap.zoomFor(latSpan, Math.max(1, height)));
                return new MapStatus(bounds.getCenter(), (float) Math.floor(zoom));
            }
        };
    }
}
