// Plain stand-in for com.google.android.maps.Projection (Google Maps v1 add-on); not the real library.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * The view's centre pixel is the map centre; other pixels are offset linearly by the zoom's
     * scale (x to the right is east, y down is south).
     */
    public GeoPoint fromPixels(int x, int y) {
        double scale = mapView.microdegreesPerPixel();
        int dx = x - mapView.getWidth() / 2;
        int dy = y - mapView.getHeight() / 2;
        double latitudeE6 = mapView.centerLatitudeE6 - dy * scale;
        double longitudeE6 = mapView.centerLongitudeE6 + dx * scale;
        return new GeoPoint((int) Math.round(latitudeE6), (int) Math.round(longitudeE6));
    }

    /** The pixel of a geo point: the reverse of fromPixels. */
    public Point toPixels(GeoPoint in, Point out) {
        double scale = mapView.microdegreesPerPixel();
        Point p = out != null ? out : new Point();
        p.x = (int) Math.round(mapView.getWidth() / 2 + (in.getLongitudeE6() - mapView.centerLongitudeE6) / scale);
        p.y = (int) Math.round(mapView.getHeight() / 2 - (in.getLatitudeE6() - mapView.centerLatitudeE6) / scale);
        return p;
    }
}
