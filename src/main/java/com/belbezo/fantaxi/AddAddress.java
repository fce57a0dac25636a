/*
 * Lets the user pick an address on a map: when a touch on the map ends, the point under the centre
 * of the view is reverse-geocoded and shown as street text plus a separate number field. A network
 * location listener keeps the latest fix in actualGeoPoint, actualLatitude and actualLongitude,
 * which the locate button recentres on; the fix found at start-up also gets a pin.
 * GetAddressFromLocation clears the number and records the selected coordinates before each
 * lookup, and the lookup's handler fills the number back in. The next-step and edit buttons
 * forward the shown text, number and coordinates as extras, and an accepted edit result replaces
 * the number fields.
 */
package com.belbezo.fantaxi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.update.novataxi.view.TransparentPanel;

import org.bingmaps.rest.BingMapsRestService;

public class AddAddress extends MapActivity {
	
	//Pentru Location
	private LocationManager myLocationManager;
	/**
	 * Kept in a field so onDestroy can unregister the same listener instance.
	 */
	private LocationListener myLocationListener;
	//Valoare Locatie 
	public Location currentLocation;
	private MapController mapController;
	/**
	 * Last device position, null until a fix arrives; while it is null the locate button does
	 * nothing.
	 */
	private GeoPoint actualGeoPoint;
	/**
	 * Set alongside actualGeoPoint in both places that set it, so once actualGeoPoint is non-null
	 * the locate button can unbox these.
	 */
	private Double actualLatitude;
	private Double actualLongitude;
	
	//Mutarea pe harta
	private final Double DISTANCE_CHANGE = 0.010000;
	private GeoPoint mapCenter = null; 

	//Coordonate adresa selectat
	private Double currentLatitude;
	private Double currentLongitude;
	/**
	 * Coordinates of the last requested lookup, forwarded as extras; they change when a lookup
	 * starts, not when its answer arrives, so they can be ahead of the address text shown.
	 */
	public Double latitude_sel;
	public Double longitude_sel;
	
	//Adresa selectat
	
	public String edit_address_street_no;
	/**
	 * Like edit_address_more_details_no, set only from an EditAddress result and not cleared by
	 * new lookups.
	 */
	public String edit_address_building_no;
	public String edit_address_more_details_no;
	
	/**
	 * Reset to false by each lookup and forwarded to the next step.
	 */
	public Boolean nearby_place_selected= false;
	/**
	 * While true, ending a touch on the map starts no lookup.
	 */
	private Boolean POP_ON = false;
	private Boolean footer = false;
	
	private Animation animShow,animHide;
	
	/**
	 * Gates the address panel that opens EditAddress; each map reload sets it back to true.
	 */
	private  Boolean CAN_EDIT_ADDRESS=true;
	
	MapView mapView;

	public ImageView btnEditAddress;

	public GeoPoint initGeoPoint;
    
    public Handler ReverseGeocodeAsyncCompleted;
   
    /**
     * onActivityResult handles only MY_REQUEST_CODE, so results for the other two codes are
     * ignored here.
     */
    public static final int REQUEST_CODE_CALLTAXI = 2;
    public static final int MY_REQUEST_CODE = 1;
    public static final int REQUEST_CODE_BOOKMARK=4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address_layout);
		

		/*--Premetem instantierea MapView-ului acetivitatii Mapie--*/
		mapView = (MapView) findViewById(R.id.city_map_view);
		
		mapView.setBuiltInZoomControls(false);

		/*--Obtinem controller-ul MapView-ului pentru manipulare-- */
		mapController = mapView.getController();

		/*--Setam zoom-ul default-- */
		mapController.setZoom(17);
		

		// A lookup runs once per gesture, when the finger lifts, and not while POP_ON is true.
		// Returning false leaves the touch unconsumed, so the MapView still pans.
		mapView.setOnTouchListener(new View.OnTouchListener() {
			   public boolean onTouch(View v, MotionEvent event) {
			      if(event.getAction() == MotionEvent.ACTION_UP)
			      {
			       if(!POP_ON){
			    	   reload_map_data();
			       }
			      }
			      return false;
			   }
			  });
		

		/*--Locatia curenta--*/
		myLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		myLocationListener = new MyLocationListener();
	
		// Asks for network fixes at least 10 ms and 10 metres apart; each fix only updates the
		// stored position and does not move the map or start a lookup.
		myLocationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 10, 10, myLocationListener);
	
		// With no last fix yet (a fresh start, location off) the map opens where it is, with no pin
		// and no address until the map is moved or a fix arrives.
		if (myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
			// GeoPoint takes integer microdegrees, so degrees are scaled and truncated, e.g.
			// 44.4268 becomes 44426800.
			GeoPoint initGeoPoint = new GeoPoint((int) (myLocationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
					.getLatitude() * 1E6), (int) (myLocationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
					.getLongitude() * 1E6));
	
			actualGeoPoint=initGeoPoint;
        
			// The lookup below uses the fix's own coordinates rather than the map centre, so it
			// does not wait for this animation to finish.
			CenterLocation(initGeoPoint);
		
			//Traducerea prima adresa
			GetAddressFromLocation(myLocationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
					.getLatitude(), myLocationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
					.getLongitude());

			actualLatitude=myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLatitude();
			actualLongitude=myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
					.getLongitude();
				
			// The pin marks only this start-up fix; later fixes do not move it.
			Drawable drawable = this.getResources().getDrawable(R.drawable.map_pin);
		
			MyItemizedOverlay itemizedoverlay = new MyItemizedOverlay(drawable, this);

			OverlayItem overlayitem = new OverlayItem(initGeoPoint, "My Location",
					"Current location");

			itemizedoverlay.addOverlay(overlayitem);
			mapView.getOverlays().add(itemizedoverlay);
		}

		ImageButton BtnCrtLocation = (ImageButton) findViewById(R.id.buttonGetLocation);
		BtnCrtLocation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (actualGeoPoint != null) {
					CenterLocation(actualGeoPoint);
					GetAddressFromLocation(actualLatitude.doubleValue(), actualLongitude.doubleValue());
				}
			}
		});
		
		Button BtnNextStep = (Button) findViewById(R.id.buttonSettings);
		BtnNextStep.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			
				// The street sent on is whatever text is shown; when the handler split off a
				// number, this text starts with a space.
				TextView tv=(TextView) findViewById(R.id.currentAddressTextView);
		
				String edit_address_street = tv.getText().toString();
				
				Intent intent = new Intent(AddAddress.this,AddAddressNextStep.class);
				intent.putExtra("edit_address_street", edit_address_street);
				intent.putExtra("edit_address_street_no", edit_address_street_no);
				intent.putExtra("edit_address_building_no", edit_address_building_no);
				intent.putExtra("edit_address_more_details_no", edit_address_more_details_no);
				intent.putExtra("latitude_sel", latitude_sel);
				intent.putExtra("longitude_sel", longitude_sel);
				intent.putExtra("nearby_place_selected", nearby_place_selected);
				startActivityForResult(intent, REQUEST_CODE_CALLTAXI);
				
			}
		});	
		
		TransparentPanel tp_address = (TransparentPanel) findViewById(R.id.transparent_panel);
		
		tp_address.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if(CAN_EDIT_ADDRESS){
				Intent intent = new Intent(AddAddress.this,EditAddress.class);
				
				TextView adresa=(TextView) findViewById(R.id.currentAddressTextView);
				String AdresaSelectata=adresa.getText().toString();
				
				// EditAddress gets the shown text and number but not the building or detail
				// fields.
				intent.putExtra("ADDRESS_SELECTED", AdresaSelectata);
				intent.putExtra("edit_address_street_no", edit_address_street_no);
				intent.putExtra("latitude_sel", latitude_sel);
				intent.putExtra("longitude_sel", longitude_sel);
				
				startActivityForResult(intent, MY_REQUEST_CODE);
				}

			}
		});
		
		
	}
	
	/**
	 * Starts a lookup after resetting state: the number view and street number are cleared and the
	 * coordinates become the selection. The street text is left as it is, so the old address stays
	 * visible until the answer arrives, and stays for good if the lookup fails.
	 */
	public void GetAddressFromLocation(double Latitude, double Longitude) {
		
		nearby_place_selected=false;

		TextView myAdressNo = (TextView) findViewById(R.id.currentAddressNoTextView);
		myAdressNo.setText("");
		
		edit_address_street_no=null;
		currentLatitude = Latitude;
		latitude_sel=currentLatitude;
		currentLongitude = Longitude;
		longitude_sel=currentLongitude;
		ReverseGeocodeAsync(currentLatitude,currentLongitude);      
	}
	
	/**
	 * Each call makes a new service with its own Handler, created on the calling (main) thread, so
	 * the answer is handled on that thread. With several lookups in flight, whichever answer
	 * arrives last sets the views. Any exception while creating or starting the request is caught,
	 * and the views keep their text.
	 */
	public void ReverseGeocodeAsync(Double lat, Double lng)
	{
		try
		{
			BingMapsRestService bmService = new BingMapsRestService("YOUR_BING_MAPS_KEY", "us-US");

			/* This is how to implement an handler to response the asynchronous call: 
			 * when the data is ready, the handler will receive a Message
			 * that contains a Location [] with the address information (see API) corresponding to the coordinate given
			 */
			bmService.ReverseGeocodeAsyncCompleted = new Handler() {
				public void handleMessage(Message msg) {
					
					// A null result leaves both views unchanged; only the first match is used.
					if (msg.obj != null) {
						org.bingmaps.rest.models.Location[] locations = (org.bingmaps.rest.models.Location[]) msg.obj;
						org.bingmaps.rest.models.Location l = locations[ 0 ];
						
						String adresa_finala;
						// Example: "Strada Lipscani 12" splits into three words; the last one is
						// numeric, so the number view shows "12" and the street text becomes "
						// Strada Lipscani", with each kept word prefixed by a space.
						String[] separated =l.Address.AddressLine.split(" ");
						adresa_finala=l.Address.AddressLine;
						TextView myAddress = (TextView) findViewById(R.id.currentAddressTextView);
						TextView myAdressNo = (TextView) findViewById(R.id.currentAddressNoTextView);

						// Anything Double.parseDouble accepts counts, so "12" or "1.5" is split
						// off, but "12A" stays in the street text.
						if(isNumeric(separated[separated.length-1])){
							myAdressNo.setText(separated[separated.length-1]);
							edit_address_street_no=separated[separated.length-1];
							
						    adresa_finala = "";
						    for (int _i = 0; _i <= separated.length-2; _i++)
						    	adresa_finala += " " + separated[_i];
						}
						
						myAddress.setText(adresa_finala);
						
					}

				}
			};
			bmService.ReverseGeocodeAsync(lat, lng);
		}
		catch(Exception ex)
		{
			
		}
		
	}
	
	/**
	 * Only NumberFormatException is caught; callers pass pieces from split, which are never null.
	 */
	public boolean isNumeric(String str)
	{
	  try
	  {
	    Double.parseDouble(str);
	  }
	  catch(NumberFormatException nfe)
	  {
	    return false;
	  }
	  return true;
	}
	
	/*--Descarcare informatii necesar despre harta dpdv. latitudine/longitudine--*/
	public void reload_map_data() {
		
		MapView mapView = (MapView) findViewById(R.id.city_map_view);
		
		// Each release of the map re-enables opening the address editor.
		CAN_EDIT_ADDRESS=true;
		
	    Projection projection = mapView.getProjection();
	    // Samples the pixel at the centre of the view, e.g. x=240 and y=400 on a 480x800 map.
	    int y = mapView.getHeight()/2;
	    int x = mapView.getWidth()/2;
	    GeoPoint geoPoint = projection.fromPixels(x, y);
	    
	    // Microdegrees back to degrees, e.g. 44426800 becomes 44.4268.
	    double centerLatitude = geoPoint.getLatitudeE6()/1E6;
	    double centerLongitude = geoPoint.getLongitudeE6()/1E6;
	    
	    GetAddressFromLocation(centerLatitude,centerLongitude);
	    
	}

	/*--Centreaza locatia pe harta--*/
	private void CenterLocation(GeoPoint centerGeoPoint) {

		mapController.animateTo(centerGeoPoint);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled edit changes nothing; an accepted one with a missing extra yields null,
		// which leaves the number view empty.
		if (requestCode == MY_REQUEST_CODE && resultCode == RESULT_OK) {
			// This number replaces the geocoded one until the next lookup clears it.
			edit_address_street_no = data.getStringExtra("edit_address_street_no");
			edit_address_building_no = data.getStringExtra("edit_address_building_no");
			edit_address_more_details_no = data.getStringExtra("edit_address_more_details_no");
			TextView myAdressNo = (TextView) findViewById(R.id.currentAddressNoTextView);
			myAdressNo.setText(edit_address_street_no);
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		// Required by MapActivity; false reports that no route is drawn.
		return false;
	}

	/** Stops the location updates that onCreate asked for. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		myLocationManager.removeUpdates(myLocationListener);
	}

	private class MyLocationListener implements LocationListener {
		public void onLocationChanged(Location argLocation) {
			// Only records the fix, using the same microdegree conversion as onCreate; provider
			// status callbacks do nothing.
			GeoPoint myGeoPoint = new GeoPoint(
					(int) (argLocation.getLatitude() * 1E6),
					(int) (argLocation.getLongitude() * 1E6));
			actualGeoPoint=myGeoPoint;
			actualLatitude=argLocation.getLatitude();
			actualLongitude=argLocation.getLongitude();

		}

		public void onProviderDisabled(String provider) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	/**
	 * Looks up the address for currentLatitude and currentLongitude in the background and expects
	 * the house number first, not last as in the Bing handler. Its view fields are found when the
	 * task is constructed, so it must be created after setContentView.
	 */
	public class ReverseGeocodeLookupTask extends AsyncTask<Void, Void, String> {

		protected Context applicationContext;
		private ProgressDialog dialog;

		TextView myAddress = (TextView) findViewById(R.id.currentAddressTextView);
		
		TextView myAdressNo = (TextView) findViewById(R.id.currentAddressNoTextView);

		@Override
		protected void onPreExecute() {
			
			myAddress.setText("Locating address...");
				

		}

		@Override
		protected String doInBackground(Void... params) {
			// Reads the shared coordinates when the background work runs, so a lookup started in
			// between changes which point is resolved.
			return Geocoder.reverseGeocode(currentLatitude, currentLongitude);
		}

		@Override
		protected void onPostExecute(String result) {
			// Example: "12 Main St, Springfield" keeps "12 Main St"; its first word is numeric, so
			// the number view shows "12" and the text becomes " Main St". A single word is never
			// split off.
			String[] separated = result.split(",");
			String adresa=separated[0].trim();
			String adresa_finala=adresa;
			
			
			
			String[] adresa_separata = adresa.split(" ");
			if(adresa_separata.length>1){
				if(isNumeric(adresa_separata[0])){
					 myAdressNo.setText(adresa_separata[0]); 
					 
					 edit_address_street_no=adresa_separata[0];
					 adresa_finala="";
					 for (int _i = 1; _i <= adresa_separata.length-1; _i++)
				    	adresa_finala += " " + adresa_separata[_i];
				  }
			}

			

			myAddress.setText(adresa_finala);

			// Makes the call-taxi image clickable once an address is shown.
			ImageView callTaxi = (ImageView) findViewById(R.id.CallTaxi);
			callTaxi.setImageResource(R.drawable.calltaxi);
			callTaxi.setClickable(true);

		}

		public boolean isNumeric(String str) {
			try {
				Double.parseDouble(str);
			} catch (NumberFormatException nfe) {
				return false;
			}
			return true;
		}
	}
	
	
	/**
	 * Drops the first word of the shown address when it contains an inner hyphen: "10-12 Main St"
	 * becomes " Main St", and "-3 Main" also loses "-3". "3- Main" stays whole, because split
	 * drops the trailing empty piece, and a single-word address stays as it is.
	 */
	public void RemoveAddressNo(){
		TextView myAddress = (TextView) findViewById(R.id.currentAddressTextView);
		
		String adresa=myAddress.getText().toString();
		
		 String[] adresa_separata = adresa.split(" ");
		    String adresa_finala=adresa;
		   
		    
		    if (adresa_separata.length > 1) {
		    	
		    	String[] nr_separat = adresa_separata[0].split("-");
		    	
		    	if(nr_separat.length > 1)
		    	{
		    	
		    	adresa_finala = "";
		    	
		    	for (int i = 1; i <= adresa_separata.length-1; i++)
			    	adresa_finala += " " + adresa_separata[i];
		    	}
		    	
		    }
		
		   
		    myAddress.setText(adresa_finala);
	
	}

}
