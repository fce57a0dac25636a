// Plain stand-in for com.google.android.maps.Overlay (Google Maps v1 add-on); not the real library.
package com.google.android.maps;

public abstract class Overlay {
}
