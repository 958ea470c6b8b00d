// Stand-in for the Baidu map SDK's MapView: a plain ViewGroup that holds its overlays, centre and
// zoom, and lays out child views (popups) at their GeoPoints; no map is drawn.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * Map view without map tiles. Children with MapView.LayoutParams carrying a point are placed at
 * that point's pixel (Web-Mercator projection around the centre); other children go top left.
 */
public class MapView extends ViewGroup {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private float zoom = 12f;
	private boolean builtInZoomControls;

	private final Projection projection = new Projection() {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null)
				out = new Point();
			double worldSize = 256 * Math.pow(2, zoom);
			double x = worldX(in, worldSize) - worldX(center, worldSize);
			double y = worldY(in, worldSize) - worldY(center, worldSize);
			out.set((int) Math.round(x + getWidth() / 2.0), (int) Math.round(y + getHeight() / 2.0));
			return out;
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Position and alignment of a child view on the map; pt may be null (then the child sits at
	 * the top left).
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}

	/**
	 * Only recorded; the stand-in shows no zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean on) {
		this.builtInZoomControls = on;
	}

	public MapController getController() {
		return controller;
	}

	public float getZoomLevel() {
		return zoom;
	}

	/**
	 * The live overlay list; callers add to and clear it directly.
	 */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	/**
	 * Re-places the child views after the centre, zoom or overlays changed.
	 */
	public void refresh() {
		requestLayout();
		invalidate();
	}

	/**
	 * Drops the overlays; the view must not be used afterwards.
	 */
	public void destroy() {
		overlays.clear();
	}

	/**
	 * Nothing runs in the background, so there is nothing to pause.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	void setCenterPoint(GeoPoint point) {
		this.center = point;
		requestLayout();
	}

	void setZoom(float zoom) {
		this.zoom = zoom;
		requestLayout();
	}

	private static double worldX(GeoPoint p, double worldSize) {
		return (p.getLongitudeE6() / 1e6 + 180) / 360 * worldSize;
	}

	private static double worldY(GeoPoint p, double worldSize) {
		double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1e6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int left = 0;
			int top = 0;
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp instanceof LayoutParams && ((LayoutParams) lp).point != null) {
				LayoutParams mlp = (LayoutParams) lp;
				projection.toPixels(mlp.point, p);
				left = p.x;
				top = p.y;
				if (mlp.alignment == LayoutParams.BOTTOM_CENTER) {
					left -= w / 2;
					top -= h;
				}
			}
			child.layout(left, top, left + w, top + h);
		}
	}
}
