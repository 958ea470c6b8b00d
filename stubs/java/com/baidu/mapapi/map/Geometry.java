// Stand-in for the Baidu map SDK's Geometry: the shape of a Graphic, here a polyline through
// GeoPoints.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Shape of a Graphic.
 */
public class Geometry {
	private GeoPoint[] polyLine;

	public void setPolyLine(GeoPoint[] points) {
		this.polyLine = points;
	}
}
