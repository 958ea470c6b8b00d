// Stand-in for the Baidu map SDK's MyLocationOverlay: holds the user's position for the map; no
// marker or compass is drawn.
package com.baidu.mapapi.map;

/**
 * The "my position" overlay.
 */
public class MyLocationOverlay extends Overlay {
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	/**
	 * There is no compass in the stand-in, so there is nothing to switch off.
	 */
	public void disableCompass() {
	}
}
