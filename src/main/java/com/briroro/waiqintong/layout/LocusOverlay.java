/*
 * Renders a track of LocusVO positions on a Baidu map. draw converts each latitude/longitude to
 * screen pixels, marks every point with a filled circle and joins them in list order with a
 * stroked path. It repeats this on every draw, so the track follows panning and zooming. draeLine
 * instead builds a separate GraphicsOverlay holding one translucent polyline from the same points.
 * Both need the two-argument constructor, because the one-argument one leaves locusData and map
 * unset.
 */
package com.briroro.waiqintong.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;
import com.gotop.wqt.vo.LocusVO;

import java.util.ArrayList;
import java.util.List;

public class LocusOverlay extends GraphicsOverlay {
	/**
	 * Track points in drawing order; the caller's list is kept by reference and read on every
	 * draw.
	 */
	private List<LocusVO> locusData;

	private MapView map;

	public LocusOverlay(MapView map) {

		super(map);
	}

	public LocusOverlay(MapView map, List<LocusVO> locusData) {
		super(map);
		this.map = map;
		this.locusData = locusData;
	}

	public GraphicsOverlay draeLine() {
		GeoPoint pt[] = new GeoPoint[locusData.size()];
		int i = 0;
		Projection proj = map.getProjection();
		for (LocusVO locus : locusData) {
			Point screenPoint = new Point();
			// GeoPoint takes micro-degrees as int, so degrees are scaled by 1E6 and truncated: a
			// latitude of 39.915 becomes 39915000.
			GeoPoint gp = new GeoPoint((int) (locus.getLat() * 1E6), (int) (locus.getLng() * 1E6));
			proj.toPixels(gp, screenPoint);
			pt[i] = gp;
			i++;
		}
		Geometry lineGeometry = new Geometry();
		lineGeometry.setPolyLine(pt);
		Symbol lineSymbol = new Symbol();
		// Blue 150 with alpha 50 and width 10 gives a wide, faint blue line.
		Symbol.Color lineColor = lineSymbol.new Color();
		lineColor.red = 0;
		lineColor.green = 0;
		lineColor.blue = 150;
		lineColor.alpha = 50;
		lineSymbol.setLineSymbol(lineColor, 10);

		// 用 the geometry和symbo 构造Graphic
		Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);

		// A new overlay is returned and this one is left unchanged, so the caller must add the
		// result to the map itself.
		GraphicsOverlay graphicsOverlay = new GraphicsOverlay(map);

		graphicsOverlay.setData(lineGraphic);

		return graphicsOverlay;

	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

		List<Point> pointList = new ArrayList<Point>();
		// The projection is taken at draw time, so pixel positions match the current map view.
		Projection proj = mapView.getProjection();
		for (LocusVO locus : locusData) {
			Point screenPoint = new Point();
			GeoPoint gp = new GeoPoint((int) (locus.getLat() * 1E6), (int) (locus.getLng() * 1E6));
			proj.toPixels(gp, screenPoint);
			pointList.add(screenPoint);
		}

		// 设定描点画笔
		Paint mPaintCircle;
		mPaintCircle = new Paint();
		mPaintCircle.setColor(Color.BLUE);
		mPaintCircle.setAntiAlias(true);
		mPaintCircle.setStyle(Paint.Style.FILL);

		// 绘制每一个点
		for (Point pt : pointList) {
			// Each point is a filled circle of radius 5 px, drawn even when there is only one
			// point.
			canvas.drawCircle(pt.x, pt.y, 5, mPaintCircle);
		}

		// 没有轨迹点时不画线
		if (pointList.isEmpty()) {
			return;
		}

		// 设置画线画笔
		Paint mPaint = new Paint();
		mPaint.setColor(Color.BLUE);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(4);

		// 画线(path)
		Path p = new Path();
		// The path starts at the first point and adds one segment per later point. A single point
		// yields only a moveTo, so no line appears.
		Point point = pointList.get(0);
		p.moveTo(point.x, point.y);
		for (int i = 1; i < pointList.size(); i++) {
			point = pointList.get(i);
			p.lineTo(point.x, point.y);
		}
		canvas.drawPath(p, mPaint);
	}
}
