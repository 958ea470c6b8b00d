// Stand-in for the Baidu map SDK's Projection: turns a GeoPoint into view pixels for the current
// centre and zoom of a MapView (plain Web-Mercator arithmetic; no map tiles behind it).
package com.baidu.platform.comapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Geo-to-screen conversion of one map view.
 */
public interface Projection {
	/**
	 * Fills out (or a new Point if out is null) with the view pixel of in and returns it.
	 */
	Point toPixels(GeoPoint in, Point out);
}
