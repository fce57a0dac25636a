package com.belbezo.fantaxi;

import android.util.Log;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Reverse geocoding through a web request: the first result's formatted address, as
 * comma-separated parts with any house number leading the first part ("12 Main Street, City").
 */
public class Geocoder {
	static final String GEOCODE_URL = "http://maps.googleapis.com/maps/api/geocode/json?sensor=true&latlng=";

	/**
	 * Returns "" when the request or its reply fails.
	 */
	public static String reverseGeocode(double lat, double lng) {
		try {
			String reply = EntityUtils.toString(new DefaultHttpClient()
					.execute(new HttpGet(GEOCODE_URL + lat + "," + lng)).getEntity());
			return new JSONObject(reply).getJSONArray("results").getJSONObject(0)
					.getString("formatted_address");
		} catch (Exception e) {
			Log.d("Geocoder", " " + e.getMessage());
			return "";
		}
	}
}
