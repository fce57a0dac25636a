/*
 * Keeps overlay items in a list that ItemizedOverlay reads through size and createItem. addOverlay
 * calls populate after each add, because populate is what makes the base class read the items
 * again.
 */
package com.belbezo.fantaxi;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

/**
 * The pins on a map: a list of items, populated again on each add.
 */
public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private final ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	public MyItemizedOverlay(Drawable defaultMarker, Context context) {
		// boundCenterBottom sets the marker's bounds so its bottom centre sits on the point.
		super(boundCenterBottom(defaultMarker));
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}
}
