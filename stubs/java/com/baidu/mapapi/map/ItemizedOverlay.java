// Stand-in for the Baidu map SDK's ItemizedOverlay: a list of OverlayItems with tap hooks for
// subclasses. The marker drawable is not drawn and the stand-in MapView dispatches no taps.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds marker items; createItem and size read the items added with addItem.
 */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	}

	public void addItem(List<OverlayItem> items) {
		this.items.addAll(items);
	}

	/**
	 * The item at index i, as added with addItem.
	 */
	@SuppressWarnings("unchecked")
	protected Item createItem(int i) {
		return (Item) items.get(i);
	}

	public int size() {
		return items.size();
	}

	/**
	 * Called for a tap on item index; not handled here.
	 */
	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * Called for a tap on the map at p; not handled here.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
