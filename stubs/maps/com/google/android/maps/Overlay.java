// Plain stand-in for com.google.android.maps.Overlay (Google Maps v1 add-on); not the real library.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

    /** Draws this layer over the map; MapView calls it on each draw, after the map itself. */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }
}
