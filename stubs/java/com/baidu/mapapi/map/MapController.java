// Stand-in for the Baidu map SDK's MapController: sets the centre and zoom of its MapView (no
// animation).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Moves and zooms one MapView.
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenterPoint(point);
	}

	/**
	 * Same as setCenter; there is no animation.
	 */
	public void animateTo(GeoPoint point) {
		mapView.setCenterPoint(point);
	}

	public void setZoom(float zoom) {
		mapView.setZoom(zoom);
	}
}
