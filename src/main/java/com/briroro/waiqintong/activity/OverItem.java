/*
 * Draws markers on the locus search map and works through static fields of SearchLocusActivity.
 * One constructor places a single marker at a given position, centers the map and shows the popup
 * there. The other places one marker per locus record and mirrors the records into lastLocusdata,
 * so marker index i matches record index i. Tapping a marker fills the popup either from the
 * activity's single-point fields or from the matching record; any other map tap hides the popup.
 */
package com.briroro.waiqintong.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.gotop.wqt.vo.LocusVO;

import java.util.ArrayList;
import java.util.List;

class OverItem extends ItemizedOverlay<OverlayItem> {
	
	private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();
	
	/**
	 * The first constructor overwrites these defaults with its arguments, and the second
	 * constructor never reads them.
	 */
	private double mLat1 = 39.90923;
	private double mLon1 = 116.397428;
	
	public OverItem(Drawable marker, MapView map, double mlat, double mlon) {
		super(marker, map);
		mLat1 = mlat;
		mLon1 = mlon;
		// Degrees are scaled to integer millionths for GeoPoint, and the fraction is cut off, so
		// 39.90923 becomes about 39909230.
		GeoPoint p1 = new GeoPoint((int)(mLat1 * 1E6), (int)(mLon1 * 1E6));
		GeoList.add(new OverlayItem(p1, "P1", "point1"));
		
		GeoPoint pt = GeoList.get(0).getPoint();
		SearchLocusActivity.mMapController.setCenter(pt);
		SearchLocusActivity.map.updateViewLayout(SearchLocusActivity.mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, pt,
		                MapView.LayoutParams.BOTTOM_CENTER));
		SearchLocusActivity.mPopView.setVisibility(View.VISIBLE);
		addItem(GeoList);
	}
	
	public OverItem(Drawable marker, MapView map, List<LocusVO> locusList) {
		super(marker, map);
		
		// Makes onTap take its popup text from lastLocusdata instead of from the activity's
		// single-point fields.
		SearchLocusActivity.isLocus = true;
		
		// Cleared first so that record indices line up with this overlay's markers and not with
		// records left over from an earlier overlay.
		SearchLocusActivity.lastLocusdata.clear();
		
		for (LocusVO l : locusList) {
			//如果经纬度为空的话则不做下面的 结构
			if (!l.getLat().equals("") && !l.getLng().equals("")) {
				
				double tempLat = l.getLat();
				double tempLng = l.getLng();
				
				GeoPoint tempPoint = new GeoPoint((int)(tempLat * 1e6), (int)(tempLng * 1e6));
				GeoList.add(new OverlayItem(tempPoint, "", ""));
				SearchLocusActivity.lastLocusdata.add(l);
			}
		}
		
		addItem(GeoList);
	}
	
	@Override
	protected boolean onTap(int i) {
		TextView poi_time = (TextView) SearchLocusActivity.mPopView.findViewById(R.id.poi_time);
		TextView poi_type = (TextView) SearchLocusActivity.mPopView.findViewById(R.id.poi_type);
		TextView poi_now = (TextView) SearchLocusActivity.mPopView.findViewById(R.id.poi_now);
		
		if (!SearchLocusActivity.isLocus) {
			poi_type.setText(SearchLocusActivity.locType.toString());
			poi_time.setText(SearchLocusActivity.time.toString());
			poi_now.setText(SearchLocusActivity.address.toString());
		} else {
			// i is the marker's position in GeoList, which equals its record's position in
			// lastLocusdata because the constructor adds to both lists together.
			poi_now.setText(SearchLocusActivity.lastLocusdata.get(i).getAddress().toString());
			poi_type.setText(SearchLocusActivity.lastLocusdata.get(i).getLocType().toString());
			poi_time.setText(SearchLocusActivity.lastLocusdata.get(i).getTime().toString());
		}
		
		GeoPoint pt = GeoList.get(i).getPoint();
		
		SearchLocusActivity.map.getController().setCenter(pt);
		SearchLocusActivity.map.updateViewLayout(SearchLocusActivity.mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, pt,
		                MapView.LayoutParams.BOTTOM_CENTER));
		SearchLocusActivity.mPopView.setVisibility(View.VISIBLE);
		return true;
	}
	
	@Override
	public boolean onTap(GeoPoint arg0, MapView arg1) {
		// Every map tap hides the popup first, and the rest of the tap handling is left to the
		// superclass.
		SearchLocusActivity.mPopView.setVisibility(View.GONE);
		return super.onTap(arg0, arg1);
	}
}
