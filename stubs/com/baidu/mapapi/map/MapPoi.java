/* Stand-in for the Baidu map SDK (not served): a renderer stand-in that keeps the map's state and draws nothing. */
package com.baidu.mapapi.map;

/** A point of interest on the map; the stand-in has none to tap. */
public class MapPoi {
}
