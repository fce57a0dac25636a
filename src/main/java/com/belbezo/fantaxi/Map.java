/*
 * Keeps the pickup address in shared fields: the street text in myAddress, the number, building,
 * staircase and details in the edit_address_* strings, and the point in latitude_sel and
 * longitude_sel. Three paths overwrite them. GetAddressFromLocation clears them and fills street
 * and number from a reverse geocode, ShowAddress copies a saved address, and a tap on a nearby
 * place copies that place. onActivityResult merges what EditAddress, ListBookmarks and CallTaxi
 * send back, and CallTaxi packs the fields into the order.
 */
package com.belbezo.fantaxi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.bingmaps.rest.BingMapsRestService;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

/**
 * The order screen. Shows the pickup address (the current location looked up, or the address
 * handed in with from_first "1"), lets the user refine it through EditAddress, take a saved
 * address or a nearby place, then starts CallTaxi with it.
 */
public class Map extends MapActivity {

	/**
	 * Request codes let onActivityResult tell the answers apart; MY_REQUEST_CODE covers both a
	 * plain edit and the fill-first step before an order.
	 */
	public static final int MY_REQUEST_CODE = 1;
	public static final int REQUEST_CODE_CALLTAXI = 2;
	public static final int REQUEST_CODE_BOOKMARK = 4;

	/**
	 * Registered in onCreate and removed in onDestroy, so the same listener instance is kept in a
	 * field.
	 */
	private LocationManager myLocationManager;
	private LocationListener myLocationListener;
	private MapController mapController;
	/**
	 * Last position in microdegrees; it stays null until a last fix or an update arrives, and
	 * until then the locate button does nothing.
	 */
	private GeoPoint actualGeoPoint;
	/**
	 * The same position in degrees, for the address lookup; it is always set together with
	 * actualGeoPoint.
	 */
	private Double actualLatitude;
	private Double actualLongitude;
	/**
	 * True while the nearby places popup is shown; map touches then start no lookup.
	 */
	private Boolean POP_ON = false;

	MapView mapView;
	TextView myAddress;
	TextView myAdressNo;

	/**
	 * Reset by GetAddressFromLocation and by a nearby place tap, and replaced by ShowAddress and
	 * by EditAddress results.
	 */
	public String edit_address_street_no = "";
	public String edit_address_building_no = "";
	public String edit_address_scara = "";
	public String edit_address_more_details_no = "";
	/**
	 * Pickup point in degrees; it stays null until a lookup, ShowAddress or a nearby place sets
	 * it.
	 */
	public Double latitude_sel;
	public Double longitude_sel;
	/**
	 * True only after a nearby place is tapped, so an order can start without a street number.
	 */
	public Boolean nearby_place_selected = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.popup_show_down, R.anim.popup_hide_down);
		setContentView(R.layout.map_layout);

		mapView = (MapView) findViewById(R.id.city_map_view);
		mapView.setBuiltInZoomControls(false);
		mapController = mapView.getController();
		// The fixed zoom is set before the first animateTo, so every later centring keeps it.
		mapController.setZoom(17);
		myAddress = (TextView) findViewById(R.id.currentAddressTextView);
		myAdressNo = (TextView) findViewById(R.id.currentAddressNoTextView);

		// As in AddAddress: lifting a finger off the map looks up the map centre, unless the
		// nearby places popup is open.
		mapView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP && !POP_ON) {
					reload_map_data();
				}
				// Returning false leaves the event to the MapView, so dragging still pans the map.
				return false;
			}
		});

		myLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		myLocationListener = new LocationListener() {
			public void onLocationChanged(Location argLocation) {
				// Microdegrees: 44.4268 becomes 44426800, the integer form GeoPoint takes; the
				// cast truncates toward zero.
				actualGeoPoint = new GeoPoint((int) (argLocation.getLatitude() * 1E6), (int) (argLocation.getLongitude() * 1E6));
				actualLatitude = argLocation.getLatitude();
				actualLongitude = argLocation.getLongitude();
			}

			public void onProviderDisabled(String provider) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};
		// Asks for updates at least 10 ms and 10 m apart. Each update only stores the point; the
		// address is looked up when the locate button is tapped.
		myLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10, 10, myLocationListener);
		// As in AddAddress, with no last fix yet there is no address until the map is moved or a
		// fix arrives.
		Location last = myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (last != null) {
			actualLatitude = last.getLatitude();
			actualLongitude = last.getLongitude();
			actualGeoPoint = new GeoPoint((int) (actualLatitude * 1E6), (int) (actualLongitude * 1E6));
		}

		// An address handed in from the home screen wins over the current location, and no lookup
		// runs.
		if ("1".equals(getIntent().getStringExtra("from_first"))) {
			ShowAddress(getIntent());
		} else if (actualGeoPoint != null) {
			mapController.animateTo(actualGeoPoint);
			GetAddressFromLocation(actualLatitude, actualLongitude);
		}

		findViewById(R.id.buttonGetLocation).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Without a fix the tap is ignored, so no lookup runs on a null point.
				if (actualGeoPoint != null) {
					mapController.animateTo(actualGeoPoint);
					GetAddressFromLocation(actualLatitude, actualLongitude);
				}
			}
		});

		findViewById(R.id.transparent_panel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// EditAddress opens prefilled, and its answer returns under MY_REQUEST_CODE.
				startActivityForResult(EditAddressIntent(), MY_REQUEST_CODE);
			}
		});

		// Favourites: the address ListBookmarks hands back becomes the pickup address.
		findViewById(R.id.buttonSettings).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(Map.this, ListBookmarks.class), REQUEST_CODE_BOOKMARK);
			}
		});

		findViewById(R.id.buttonNearbyPlaces).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
				nameValuePairs.add(new BasicNameValuePair("version", "1.0"));
				nameValuePairs.add(new BasicNameValuePair("device_id", new Installation().id(Map.this)));
				nameValuePairs.add(new BasicNameValuePair("app_id", "androidapp"));
				nameValuePairs.add(new BasicNameValuePair("action", "nearby_places"));
				// The selected point is sent, not the device position, so the places are near the
				// address shown.
				nameValuePairs.add(new BasicNameValuePair("latitude", latitude_sel.toString()));
				nameValuePairs.add(new BasicNameValuePair("longitude", longitude_sel.toString()));
				// The task takes three arguments: the URL, this activity and the form pairs.
				new WebServiceNearbyAsyncTask().execute(getString(R.string.WEB_URL), Map.this, nameValuePairs);
			}
		});

		findViewById(R.id.buttonHideNearbyPlaces).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HidePlaces();
			}
		});

		// Without a street number (and no nearby place), EditAddress asks for one first; the
		// order starts when it comes back with fill_address "1".
		findViewById(R.id.CallTaxi).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// TextUtils.isEmpty treats null and "" alike, so a null number from a result also
				// asks first.
				if (TextUtils.isEmpty(edit_address_street_no) && !nearby_place_selected) {
					Intent intent = EditAddressIntent();
					// With FILL_ADDRESS, EditAddress answers with fill_address "1", and
					// onActivityResult turns that into the order.
					intent.putExtra("FILL_ADDRESS", "1");
					startActivityForResult(intent, MY_REQUEST_CODE);
				} else {
					CallTaxi();
				}
			}
		});
	}

	/**
	 * The more details field is not sent, only the street text, number, building, staircase and
	 * point.
	 */
	private Intent EditAddressIntent() {
		Intent intent = new Intent(Map.this, EditAddress.class);
		intent.putExtra("ADDRESS_SELECTED", myAddress.getText().toString());
		intent.putExtra("edit_address_street_no", edit_address_street_no);
		intent.putExtra("edit_address_building_no", edit_address_building_no);
		intent.putExtra("edit_address_scara", edit_address_scara);
		intent.putExtra("latitude_sel", latitude_sel);
		intent.putExtra("longitude_sel", longitude_sel);
		return intent;
	}

	/**
	 * Hands every pickup field to CallTaxi; its answer arrives under REQUEST_CODE_CALLTAXI.
	 */
	public void CallTaxi() {
		Intent intent = new Intent(Map.this, CallTaxi.class);
		intent.putExtra("edit_address_street", myAddress.getText().toString());
		intent.putExtra("edit_address_street_no", edit_address_street_no);
		intent.putExtra("edit_address_building_no", edit_address_building_no);
		intent.putExtra("edit_address_scara", edit_address_scara);
		intent.putExtra("edit_address_more_details_no", edit_address_more_details_no);
		intent.putExtra("latitude_sel", latitude_sel);
		intent.putExtra("longitude_sel", longitude_sel);
		// A nearby place's title travels in the details field, so this flag tells CallTaxi how to
		// read it.
		intent.putExtra("nearby_place_selected", nearby_place_selected);
		startActivityForResult(intent, REQUEST_CODE_CALLTAXI);
	}

	/**
	 * Takes an address handed in by ListBookmarks (street, street_no, building, scara, details,
	 * latitude, longitude) and centres the map there.
	 */
	private void ShowAddress(Intent data) {
		// ListBookmarks names its extras street, street_no and so on, not the edit_address_* names
		// that EditAddress uses.
		myAddress.setText(data.getStringExtra("street"));
		edit_address_street_no = data.getStringExtra("street_no");
		myAdressNo.setText(edit_address_street_no);
		edit_address_building_no = data.getStringExtra("building");
		edit_address_scara = data.getStringExtra("scara");
		edit_address_more_details_no = data.getStringExtra("details");
		// A missing extra reads as 0.0.
		latitude_sel = data.getDoubleExtra("latitude", 0);
		longitude_sel = data.getDoubleExtra("longitude", 0);
		// A saved address replaces a nearby place picked earlier, so the flag is cleared.
		nearby_place_selected = false;
		mapController.animateTo(new GeoPoint((int) (latitude_sel * 1E6), (int) (longitude_sel * 1E6)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK counts; a cancelled EditAddress leaves the details as they were.
		if (requestCode == MY_REQUEST_CODE && resultCode == RESULT_OK) {
			// The returned values replace the current ones even when blank, so a field cleared in
			// EditAddress is cleared here too.
			edit_address_street_no = data.getStringExtra("edit_address_street_no");
			edit_address_building_no = data.getStringExtra("edit_address_building_no");
			edit_address_scara = data.getStringExtra("edit_address_scara");
			edit_address_more_details_no = data.getStringExtra("edit_address_more_details_no");
			myAdressNo.setText(edit_address_street_no);
			// fill_address "1" means the order button asked for this edit, so the order goes on at
			// once with the new number.
			if ("1".equals(data.getStringExtra("fill_address"))) {
				CallTaxi();
			}
		}
		if (requestCode == REQUEST_CODE_BOOKMARK && resultCode == RESULT_OK) {
			ShowAddress(data);
		}
		// CallTaxi tells why no car came: "1" none available, "2" cancelled by the driver, "3"
		// closed by the user. A found car finishes CallTaxi with no data.
		if (requestCode == REQUEST_CODE_CALLTAXI && data != null) {
			String cancel = data.getStringExtra("cancel");
			// Code "3" shows no message, since the user closed the order.
			if ("1".equals(cancel)) {
				ShowMessage(R.string.NoTaxiAvailable);
			} else if ("2".equals(cancel)) {
				ShowMessage(R.string.OrderCanceledByDriver);
			}
		}
	}

	/**
	 * Takes a string resource id, not text.
	 */
	private void ShowMessage(int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(Map.this);
		builder.setMessage(getResources().getString(message));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Expects {"places":[{"title","address","latitude","longitude"}]} and lists them in the popup;
	 * a tap takes that place as the pickup address.
	 */
	public void ShowPlaces(String result) {
		try {
			// A missing key or a non-number value throws JSONException, and then no popup is shown
			// at all, not even the places read before it.
			JSONArray jArray = new JSONObject(result).getJSONArray("places");
			final ArrayList<NearbyPlacesList> results = new ArrayList<NearbyPlacesList>();
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				NearbyPlacesList place = new NearbyPlacesList();
				place.setTitlu(json_data.getString("title"));
				place.setAdresa(json_data.getString("address"));
				place.setLatitude(json_data.getDouble("latitude"));
				place.setLongitude(json_data.getDouble("longitude"));
				results.add(place);
			}
			ListView list = (ListView) findViewById(R.id.list);
			// The adapter and the click listener share results, so list position n is
			// results.get(n).
			list.setAdapter(new NearbyPlacesListAdapter(this, results));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					NearbyPlacesList place = results.get(position);
					myAddress.setText(place.getAdresa());
					myAdressNo.setText("");
					edit_address_street_no = "";
					edit_address_building_no = "";
					edit_address_scara = "";
					// A place has no number, building or staircase, so its title is kept as the
					// details.
					edit_address_more_details_no = place.getTitlu();
					latitude_sel = place.getLatitude();
					longitude_sel = place.getLongitude();
					nearby_place_selected = true;
					// Centres on the place without a reverse lookup, which keeps the place's own
					// address text.
					mapController.animateTo(new GeoPoint((int) (latitude_sel * 1E6), (int) (longitude_sel * 1E6)));
					// Hiding also clears POP_ON, so map touches start lookups again.
					HidePlaces();
				}
			});
			findViewById(R.id.popup_window).setVisibility(View.VISIBLE);
			// Set only once the popup is visible; the map's touch listener reads it.
			POP_ON = true;
		} catch (JSONException e) {
			Log.d("Error: ", " " + e.getMessage());
		}
	}

	private void HidePlaces() {
		findViewById(R.id.popup_window).setVisibility(View.GONE);
		POP_ON = false;
	}

	/*--Looks up the address at the map centre--*/
	public void reload_map_data() {
		// Projects the view's pixel centre (integer halves of width and height) to a GeoPoint;
		// dividing the E6 values gives degrees, for example 44426800 to 44.4268.
		GeoPoint geoPoint = mapView.getProjection().fromPixels(mapView.getWidth() / 2, mapView.getHeight() / 2);
		GetAddressFromLocation(geoPoint.getLatitudeE6() / 1E6, geoPoint.getLongitudeE6() / 1E6);
	}

	/**
	 * A new point is a new address: the details kept for the old one are cleared before the
	 * lookup.
	 */
	public void GetAddressFromLocation(double Latitude, double Longitude) {
		nearby_place_selected = false;
		myAdressNo.setText("");
		edit_address_street_no = "";
		edit_address_building_no = "";
		edit_address_scara = "";
		edit_address_more_details_no = "";
		// The point is stored now, but the street text changes only when the reply comes, so until
		// then myAddress still shows the previous street.
		latitude_sel = Latitude;
		longitude_sel = Longitude;

		// Each lookup has its own service and handler, and every reply writes the same views, so
		// the reply that arrives last is the one shown.
		BingMapsRestService bmService = new BingMapsRestService("YOUR_BING_MAPS_KEY", "us-US");
		// A Handler made here is bound to the calling UI thread's looper, so handleMessage may
		// touch the views.
		bmService.ReverseGeocodeAsyncCompleted = new Handler() {
			public void handleMessage(Message msg) {
				// A null obj changes nothing more; the number was already cleared and the old
				// street text stays.
				if (msg.obj != null) {
					// Only the first location of the reply is used.
					org.bingmaps.rest.models.Location l = ((org.bingmaps.rest.models.Location[]) msg.obj)[0];
					// As in AddAddress: a last word that is a number is the house number.
					String[] separated = l.Address.AddressLine.split(" ");
					String adresa_finala = l.Address.AddressLine;
					// length > 1 keeps a one-word line whole. For example, "Strada Lipscani 12"
					// gives number "12" and street "Strada Lipscani", while "Calea Victoriei 12A"
					// fails the number test and stays whole with no number.
					if (separated.length > 1 && isNumeric(separated[separated.length - 1])) {
						edit_address_street_no = separated[separated.length - 1];
						myAdressNo.setText(edit_address_street_no);
						adresa_finala = TextUtils.join(" ", Arrays.copyOf(separated, separated.length - 1));
					}
					myAddress.setText(adresa_finala);
				}
			}
		};
		bmService.ReverseGeocodeAsync(Latitude, Longitude);
	}

	/**
	 * Any string that Double.parseDouble accepts counts, so "12.5" passes and "12A" does not.
	 */
	public boolean isNumeric(String str) {
		try {
			Double.parseDouble(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity asks each subclass this; nothing here draws a route.
		return false;
	}

	/** Stops the location updates that onCreate asked for. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		myLocationManager.removeUpdates(myLocationListener);
	}
}
