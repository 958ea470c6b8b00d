// Stand-in for the Baidu map SDK's Symbol: the line style (colour and width) of a Graphic.
package com.baidu.mapapi.map;

/**
 * Drawing style of a Graphic.
 */
public class Symbol {
	private Color lineColor;
	private int lineWidth;

	/**
	 * An RGBA colour, each part 0-255.
	 */
	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;
	}

	public void setLineSymbol(Color color, int width) {
		this.lineColor = color;
		this.lineWidth = width;
	}
}
