package com.briroro.waiqintong.overlay;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A single marker (for example the start or end of a track) at the given latitude and longitude
 * in degrees, drawn with the given marker drawable.
 */
public class PoiOverLay extends ItemizedOverlay<OverlayItem> {

	public PoiOverLay(Drawable marker, MapView map, double lat, double lng) {
		super(marker, map);
		List<OverlayItem> items = new ArrayList<OverlayItem>();
		items.add(new OverlayItem(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)), "", ""));
		addItem(items);
	}
}
