// Stand-in for the Baidu map SDK's OverlayItem: one marker position of an ItemizedOverlay. Title
// and snippet are accepted but not kept, since nothing is shown.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * A marker position.
 */
public class OverlayItem {
	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
