/* Stand-in for the Baidu map SDK (not served): a renderer stand-in that keeps the map's state and draws nothing. */
package com.baidu.mapapi.map;

/** Options of an overlay; BaiduMap.addOverlay turns them into the overlay it keeps. */
public abstract class OverlayOptions {
    abstract Overlay getOverlay();
}
