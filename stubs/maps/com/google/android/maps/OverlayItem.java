// Plain stand-in for com.google.android.maps.OverlayItem (Google Maps v1 add-on); not the real library.
package com.google.android.maps;

public class OverlayItem {

    final GeoPoint point;
    final String title;
    final String snippet;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }
}
