/*
 * Puts one marker on the map for each terminal in Global.LocusTerminalDate, backing
 * LocusMapViewAllActivity. The constructor rebuilds the activity's static data list alongside its
 * own marker list. It keeps only terminals that have both coordinates, so the two lists share
 * indices. createItem and size serve markers from that list. A marker tap fills the activity's
 * popup, name row included, from the matching terminal and centers the map on it.
 */
package com.briroro.waiqintong.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.briroro.waiqintong.Global;
import com.briroro.waiqintong.vo.LocusTerminalVO;

import java.util.ArrayList;
import java.util.List;

class OverItemTAll extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();

	public OverItemTAll(Drawable marker, MapView arg1) {
		super(marker, arg1);

		LocusMapViewAllActivity.data = new ArrayList<LocusTerminalVO>();

		System.out.println(Global.LocusTerminalDate == null ? "空" : "非空");

		// Coordinates arrive as strings and are parsed. An entry with an empty latitude or
		// longitude is left out of both lists.
		for (LocusTerminalVO l : Global.LocusTerminalDate) {
			//如果经纬度为空的话则不做下面的 结构
			if (!l.getLat().equals("") && !l.getLng().equals("")) {

				double tempLat = Double.parseDouble(l.getLat());
				double tempLng = Double.parseDouble(l.getLng());

				GeoPoint tempPoint = new GeoPoint((int) (tempLat * 1e6), (int) (tempLng * 1e6));

				// The terminal's nickname becomes the marker title.
				GeoList.add(new OverlayItem(tempPoint, l.getNicke(), ""));

				LocusMapViewAllActivity.data.add(l);
			}
		}
		addItem(GeoList);
	}

	public void updateOverlay() {
	}

	@Override
	protected OverlayItem createItem(int i) {
		return GeoList.get(i);
	}

	@Override
	public int size() {
		return GeoList.size();
	}

	@Override
	protected boolean onTap(int i) {
		GeoPoint pt = GeoList.get(i).getPoint();
		TextView poi_time = (TextView) LocusMapViewAllActivity.mPopView.findViewById(R.id.poi_time);
		TextView poi_type = (TextView) LocusMapViewAllActivity.mPopView.findViewById(R.id.poi_type);
		TextView poi_now = (TextView) LocusMapViewAllActivity.mPopView.findViewById(R.id.poi_now);
		TextView poi_name = (TextView) LocusMapViewAllActivity.mPopView.findViewById(R.id.poi_name);
		LinearLayout poi_name_layout = (LinearLayout)LocusMapViewAllActivity.mPopView.findViewById(R.id.poi_name_layout);
		
		// The name row is shown here, together with the address, location type and time, all taken
		// from the same terminal.
		poi_name_layout.setVisibility(View.VISIBLE);
		
		poi_now.setText(LocusMapViewAllActivity.data.get(i).getAddress().toString());
		poi_type.setText(LocusMapViewAllActivity.data.get(i).getLocType().toString());
		poi_time.setText(LocusMapViewAllActivity.data.get(i).getTime().toString());
		poi_name.setText(LocusMapViewAllActivity.data.get(i).getNicke().toString());
		LocusMapViewAllActivity.mMapController.setCenter(pt);
		LocusMapViewAllActivity.mMapView.updateViewLayout(LocusMapViewAllActivity.mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT
                ,MapView.LayoutParams.WRAP_CONTENT, pt,MapView.LayoutParams.BOTTOM_CENTER));
		LocusMapViewAllActivity.mPopView.setVisibility(View.VISIBLE);
		return true;
	}

	@Override
	public boolean onTap(GeoPoint arg0, MapView arg1) {
		// Every map tap hides the popup first, and the superclass handles the rest.
		LocusMapViewAllActivity.mPopView.setVisibility(View.GONE);
		return super.onTap(arg0, arg1);
	}

}
