// Plain stand-in for com.google.android.maps.MapController (Google Maps v1 add-on); not the real library.
package com.google.android.maps;

public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /** Sets the map's zoom level and returns it. */
    public int setZoom(int zoomLevel) {
        mapView.zoom = zoomLevel;
        mapView.invalidate();
        return mapView.zoom;
    }

    /** Moves the centre to the point at once (no animation). */
    public void animateTo(GeoPoint point) {
        mapView.centerLatitudeE6 = point.getLatitudeE6();
        mapView.centerLongitudeE6 = point.getLongitudeE6();
        mapView.invalidate();
    }
}
