// Stand-in for the Baidu map SDK's GraphicsOverlay: an overlay holding a Graphic (for example a
// track polyline); nothing is drawn.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

/**
 * Overlay of shapes.
 */
public class GraphicsOverlay extends Overlay {
	private Graphic graphic;

	public GraphicsOverlay(MapView mapView) {
	}

	public void setData(Graphic graphic) {
		this.graphic = graphic;
	}

	/**
	 * Drawing hook for subclasses; the stand-in draws nothing.
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
