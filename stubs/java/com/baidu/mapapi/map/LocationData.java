// Stand-in for the Baidu map SDK's LocationData: the position shown by a MyLocationOverlay, in
// degrees.
package com.baidu.mapapi.map;

/**
 * A position for MyLocationOverlay.
 */
public class LocationData {
	public double latitude;
	public double longitude;
}
