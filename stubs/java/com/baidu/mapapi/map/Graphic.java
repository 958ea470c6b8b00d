// Stand-in for the Baidu map SDK's Graphic: a Geometry paired with its Symbol, shown by a
// GraphicsOverlay.
package com.baidu.mapapi.map;

/**
 * A shape with its style.
 */
public class Graphic {
	private final Geometry geometry;
	private final Symbol symbol;

	public Graphic(Geometry geometry, Symbol symbol) {
		this.geometry = geometry;
		this.symbol = symbol;
	}
}
