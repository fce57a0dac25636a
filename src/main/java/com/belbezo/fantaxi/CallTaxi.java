/*
 * Runs the waiting screen for a taxi order. It reads the pickup address and coordinates from the
 * launching intent, sends the order to the dispatch web service, then polls that service until a
 * car is found, the server cancels, or five minutes pass. Every request goes through
 * WebServiceCallTaxiAsyncTask, which is given this activity, a URL, name-value pairs and one
 * boolean flag naming the request kind; Start, CheckTimeDo, GetTime and CancelCommand each take
 * response text. CheckTimeDo sets masina_gasita, cancel and the car details, and the one-second
 * timer started by Start reads those flags on the UI thread. The screen ends either by opening
 * ShowETA or by returning a result that carries a cancel code.
 */
package com.belbezo.fantaxi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallTaxi extends Activity {

	public String WEB_SERVICE_URL = "http://api.taxi-service.example/api/api/do";
	
	public String edit_address_street = "";
	public String edit_address_street_no = "";
	public String edit_address_building_no = "";
	public String edit_address_scara = "";
	/**
	 * Sent as the details value when the intent carries no such extra.
	 */
	public String edit_address_more_details_no = "0";
	public String companie_taxi = "";
	public String numar_masina = "";
	public String driver_uuid = "";
	
	public ImageView ball1;
	public ImageView ball2;
	public ImageView ball3;
	public ProgressBar progress_bar1;
	public ProgressBar progress_bar2;
	public ProgressBar progress_bar3;


	public Double longitude_sel;
	public Double latitude_sel;
	
	public Boolean nearby_place_selected = false;
	
	/**
	 * Once true, timer ticks, CallTaxiNow and GetTime do nothing; it is set just before the screen
	 * finishes with a cancel result.
	 */
	public Boolean stop_count = false;
	
	 /**
	  * Only the value "1" (case ignored), with no nearby place selected, makes onCreate return the
	  * address instead of placing an order.
	  */
	 String returnval = "";
	 
	 Integer minutes_all = 0;
	 /**
	  * Seconds left before giving up; Start sets it to 300 (5 × 60), and each tick subtracts one.
	  */
	 Integer seconds_all = 0;
	 
	 /**
	  * Position within the current minute, counted down on each tick; CheckTime runs when it is a
	  * multiple of five.
	  */
	 Integer seconds = 59;
	 
	 Integer seconds_all_time = 0;
	 
	 String eta;
	 
	/**
	 * Set by CheckTimeDo when a reply reports a found car; the next timer tick then moves on to
	 * ShowETA.
	 */
	public Boolean masina_gasita = false;
	/**
	 * Set by CheckTimeDo when an entry's timeCancel is not "0"; the next tick finishes with cancel
	 * code "2".
	 */
	public Boolean cancel = false;
	
	Timer timer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);overridePendingTransition(R.anim.popup_show_down, R.anim.popup_hide_down);
		setContentView(R.layout.activity_call_taxi);
		
		Installation installation = new Installation();
        installation.id(CallTaxi.this);
		
		 // Only the street is copied without a null check, so a missing extra leaves it null; the
		 // other parts keep their defaults.
		 edit_address_street = getIntent().getStringExtra("edit_address_street");
		 if(getIntent().getStringExtra("edit_address_street_no")!=null){
			 edit_address_street_no = getIntent().getStringExtra("edit_address_street_no");
		 }
		 if(getIntent().getStringExtra("edit_address_building_no")!=null){
			 edit_address_building_no = getIntent().getStringExtra("edit_address_building_no");
		 }
		 if(getIntent().getStringExtra("edit_address_more_details_no")!=null){
			 edit_address_more_details_no = getIntent().getStringExtra("edit_address_more_details_no");
		 }
		 if(getIntent().getStringExtra("edit_address_scara")!=null){
			 edit_address_scara = getIntent().getStringExtra("edit_address_scara");
		 }
		 if(getIntent().getStringExtra("returnval")!=null){
			 returnval = getIntent().getStringExtra("returnval");
		 }
		 
		 // Missing coordinates become 0.0, and that value is later sent as the text "0.0".
		 longitude_sel = getIntent().getDoubleExtra("longitude_sel", 0);
		 latitude_sel = getIntent().getDoubleExtra("latitude_sel", 0);
		
		 nearby_place_selected = getIntent().getBooleanExtra("nearby_place_selected", false);
		 
		 // Stage one (ball1, progress_bar1) covers the first second, stage two waits for a car,
		 // and stage three marks the estimate; the view ids run in reverse order.
		 ball1 = (ImageView) findViewById(R.id.imageView4);
		 ball2 = (ImageView) findViewById(R.id.imageView3);
		 ball3 = (ImageView) findViewById(R.id.imageView2);
		 
		 progress_bar1 = (ProgressBar) findViewById(R.id.progressBar3);
		 progress_bar2 = (ProgressBar) findViewById(R.id.progressBar2);
		 progress_bar3 = (ProgressBar) findViewById(R.id.progressBar1);
		 
		 String MyColor = "#FFFFFF";
		 
		 progress_bar1.getIndeterminateDrawable().setColorFilter(Color.parseColor(MyColor), PorterDuff.Mode.MULTIPLY);
		 progress_bar2.getIndeterminateDrawable().setColorFilter(Color.parseColor(MyColor), PorterDuff.Mode.MULTIPLY);
		 progress_bar3.getIndeterminateDrawable().setColorFilter(Color.parseColor(MyColor), PorterDuff.Mode.MULTIPLY);
		 
		 progress_bar2.setVisibility(View.INVISIBLE);
		 progress_bar3.setVisibility(View.INVISIBLE);
		 
		 ball2.setImageResource(R.drawable.grayball);
		 ball3.setImageResource(R.drawable.grayball);
		 
		// The one-second delay keeps stage one on screen. The close button clears this same
		// handler, so a close during that second stops the order from being sent.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
		 
			// In this case the caller only wants the address parts back: they return with
			// RESULT_OK and no request is made. The street itself is not among them.
			if(returnval.equalsIgnoreCase("1") && !nearby_place_selected){
				Intent intent = new Intent();
				intent.putExtra("edit_address_street_no",edit_address_street_no);
				intent.putExtra("edit_address_building_no",edit_address_building_no);
				intent.putExtra("edit_address_scara",edit_address_scara);
				intent.putExtra("edit_address_more_details_no",edit_address_more_details_no);
				setResult(RESULT_OK, intent);
				finish();

			}else{
				 // Otherwise stage one is marked done and stage two starts spinning before the
				 // order goes out.
				 progress_bar1.setVisibility(View.INVISIBLE);
				 ball1.setImageResource(R.drawable.greenball);
				 ball2.setImageResource(R.drawable.ball);
				 progress_bar2.setVisibility(View.VISIBLE);
				
				 CallTaxiNow2();
				
			}
			} }, 1000);
		 
		 ImageView CloseBtn = (ImageView) findViewById(R.id.imageView1);
		 // The back button is ignored, so this is the only way out for the user. It only sends the
		 // cancel action; CancelCommand is where the screen closes with code "3".
		 CloseBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	// A close within the first second also drops the order that is still to be placed.
            	handler.removeCallbacksAndMessages(null);
            	
            	String WEB_SERVICE_URL_DISPATCH = getString(R.string.WEB_URL);
        		
        		Installation installation = new Installation();
                 String device_id = installation.id(CallTaxi.this);
                
                WebServiceCallTaxiAsyncTask webServiceTask = new WebServiceCallTaxiAsyncTask();

        		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);

        		nameValuePairs.add(new BasicNameValuePair("version","1.0"));
        		nameValuePairs.add(new BasicNameValuePair("device_id",device_id));
        		nameValuePairs.add(new BasicNameValuePair("app_id","androidapp"));
        		nameValuePairs.add(new BasicNameValuePair("action","cancel"));
        		
        		webServiceTask.cancel = true;
        		webServiceTask.execute(WEB_SERVICE_URL_DISPATCH,CallTaxi.this, nameValuePairs);
            	
            }
        });
	}
	
	/**
	 * Sets stop_count first so a timer tick still queued does nothing, then closes with
	 * RESULT_CANCELED and code "3". Start uses "1" for a timeout and "2" for a server-side cancel.
	 */
	public void CancelCommand(String res){
		Log.d("Rezultat", "Rezultat:" + res);
		stop_count = true;
		Intent intent = new Intent();
		intent.putExtra("cancel", "3");
		setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	/**
	 * Places the order with action import_reservation: the device id, every address part, the
	 * coordinates as Double text and a fixed eta of "5". Unlike CheckTime and CallTaxiNow, it
	 * sends these values as name-value pairs rather than in the URL.
	 */
	public void CallTaxiNow2(){
		Installation installation = new Installation();
		String app_version = "1.0";
		String app_type = "androidapp";
         String device_id = installation.id(CallTaxi.this);
        
        Log.d("Info","Scara:" + edit_address_scara + ", Bloc:"+edit_address_building_no);  
        
        WebServiceCallTaxiAsyncTask callTaxi = new WebServiceCallTaxiAsyncTask();

		// The capacity of 7 is only a starting size; the list grows to hold all twelve pairs.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);

		nameValuePairs.add(new BasicNameValuePair("version",app_version));
		nameValuePairs.add(new BasicNameValuePair("device_id",device_id));
		nameValuePairs.add(new BasicNameValuePair("app_id",app_type));
		nameValuePairs.add(new BasicNameValuePair("action","import_reservation"));
		
		nameValuePairs.add(new BasicNameValuePair("street",edit_address_street));
		nameValuePairs.add(new BasicNameValuePair("street_no",edit_address_street_no));
		nameValuePairs.add(new BasicNameValuePair("building",edit_address_building_no));
		nameValuePairs.add(new BasicNameValuePair("scara",edit_address_scara));
		nameValuePairs.add(new BasicNameValuePair("details",edit_address_more_details_no));
		nameValuePairs.add(new BasicNameValuePair("latitude",latitude_sel.toString()));
		nameValuePairs.add(new BasicNameValuePair("longitude",longitude_sel.toString()));
		nameValuePairs.add(new BasicNameValuePair("eta","5"));
		
		callTaxi.callTaxi = true;
		
		callTaxi.execute(getString(R.string.WEB_URL),CallTaxi.this, nameValuePairs);
	}
	
	/**
	 * The response text is only logged, and polling starts regardless of it. seconds_all is
	 * checked before it is decremented, so it reads 0 on the 301st tick, about 300 seconds after
	 * the first tick (the delay is zero). The screen then finishes with code "1".
	 */
	public void Start(String res){
		
		try {
			  
			Log.d("ProDispatch",res);
			// Each call schedules a new Timer with a zero delay and a one-second period; onDestroy
			// cancels the last one.
			minutes_all = 5;
			seconds_all = minutes_all * 60;
				TimerTask timerTask = new TimerTask() {

					public void run() {
						// Ticks run on the Timer's thread, so each one moves to the UI thread
						// before it touches views or finishes.
						runOnUiThread(new Runnable() { public void run() {
							//stop_count - opreste numaratoarea
							if(!stop_count){
							//verifica daca sa afiseze ETA-ul masinii
								
								if(masina_gasita){
								 	 // A found car takes priority over a server cancel or a
								 	 // timeout in the same tick; stages two and three are marked
								 	 // done before CarFound.
								 	 progress_bar2.setVisibility(View.INVISIBLE);
									 ball2.setImageResource(R.drawable.greenball);
									 ball3.setImageResource(R.drawable.ball);
									 progress_bar3.setVisibility(View.VISIBLE);
									 
									 progress_bar3.setVisibility(View.INVISIBLE);
									 ball3.setImageResource(R.drawable.greenball);
									 // opreste TimerTask-ul
									 cancel();
									 Log.d("Mesaj", "Am gasit masina");
									 CarFound();
								}else if(cancel){
									// cancel() stops the TimerTask, the innermost type with that
									// method, while the cancel in the condition is the activity
									// field.
									cancel();
									
									stop_count = true;
									Intent intent = new Intent();
									intent.putExtra("cancel", "2");
									setResult(RESULT_CANCELED, intent);
									finish();
									
									Log.d("Mesaj", "Nu am gasit nicio masina");
								}else if(seconds_all==0){
									cancel();
									
									stop_count = true;
									Intent intent = new Intent();
									intent.putExtra("cancel", "1");
									setResult(RESULT_CANCELED, intent);
									finish();
									
									Log.d("Mesaj", "Nu am gasit nicio masina");
								  }
									
									
								 
								 // The clock still advances in the tick that ends the screen. At
								 // 0, seconds wraps to 59 and is decremented at once, so after the
								 // first minute each cycle runs 58 down to 0.
								 if(seconds==0){
									 seconds = 59; 
									 minutes_all = minutes_all - 1;
								 }
								 // The first poll comes on the fifth tick (seconds 55), then every
								 // five ticks. The wrap tick tests 59, so around each wrap the gap
								 // grows to nine ticks (5, 0, 58, 57, 56, 55).
								 if(seconds % 5 == 0){
									 CheckTime();
								 }
								 seconds--;
								 seconds_all--;
									
							 }
							} });
					}
				};
				
				timer = new Timer();
				timer.schedule(timerTask, 0, 1000);
		    
		
		} catch (NumberFormatException e1) {
			Log.d("Error:", e1.toString());
		}

		
	}
	
	/**
	 * Polls check_pickup_request with every parameter in the query string and an empty pair list;
	 * the checkTime flag marks the request kind.
	 */
	public void CheckTime(){
		
		Installation installation = new Installation();
         String device_id = installation.id(CallTaxi.this);
        
        String WEB_SERVICE_URL_CHECK_TIME = getString(R.string.WEB_URL)+"?version=1.0&app_id=androidapp&action=check_pickup_request&device_id="+device_id;
        
        WebServiceCallTaxiAsyncTask checkTime = new WebServiceCallTaxiAsyncTask();

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
		
		checkTime.checkTime = true;
		checkTime.execute(WEB_SERVICE_URL_CHECK_TIME,CallTaxi.this, nameValuePairs);
	}
	
	/**
	 * Hands the car details gathered by CheckTimeDo to ShowETA. The coordinates are sent as
	 * strings, so the receiver must read them as strings, not doubles.
	 */
	public void CarFound(){
		finish();
			
		Intent intent = new Intent(CallTaxi.this, ShowETA.class);
		intent.putExtra("edit_address_street_no", edit_address_street_no);
		intent.putExtra("edit_address_street", edit_address_street);
		intent.putExtra("edit_address_building_no", edit_address_building_no);
		intent.putExtra("edit_address_more_details_no", edit_address_more_details_no);
		intent.putExtra("edit_address_scara", edit_address_scara);
		intent.putExtra("latitude_sel", latitude_sel.toString());
		intent.putExtra("longitude_sel", longitude_sel.toString());
		intent.putExtra("eta", eta);
		intent.putExtra("companie_taxi", companie_taxi);
		intent.putExtra("numar_masina", numar_masina);
		intent.putExtra("driver_uuid", driver_uuid);
		
		
		startActivity(intent);
	}
	
	/**
	 * Only the first entry that has timeCancel "0" and a car_found_time other than "0" is
	 * recorded, because masina_gasita guards the copy. An entry with any other timeCancel sets
	 * cancel. Example: [{timeCancel:"0", car_found_time:"0"}] changes nothing, and polling goes
	 * on.
	 */
	public void CheckTimeDo(String res){
		Log.d("Info",res);
		try {
			JSONObject jObject = new JSONObject(res);
			JSONArray jArray = jObject.getJSONArray("result");
			for (int i=0; i < jArray.length(); i++){
				JSONObject json_data = jArray.getJSONObject(i);
			    if(json_data.getString("timeCancel").equalsIgnoreCase("0")){
			    	if(!json_data.getString("car_found_time").equalsIgnoreCase("0") && masina_gasita==false){
			    		masina_gasita = true;
			    		companie_taxi = json_data.getString("car_company");
			    		numar_masina = json_data.getString("car_number");
			    		eta = json_data.getString("car_initial_estimated_time");
			    		driver_uuid = json_data.getString("driver_uuid");
			    	}
			    }else{
			    	cancel=true;
			    }
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Asks get_eta for an estimate with a GET URL while stage three spins. The coordinates are
	 * appended as plain Double text, and scara is not sent.
	 */
	public void CallTaxiNow(){
		
		if(!stop_count){
		 progress_bar2.setVisibility(View.INVISIBLE);
		 ball2.setImageResource(R.drawable.greenball);
		 ball3.setImageResource(R.drawable.ball);
		 progress_bar3.setVisibility(View.VISIBLE);
		 
		Installation installation = new Installation();
         String device_id = installation.id(CallTaxi.this);
         
        // The query is built by hand; each address part is percent-encoded.
        String WEB_SERVICE_URL = getString(R.string.WEB_URL)+"?version=1.0&app_id=androidapp&action=get_eta&"+
                                "device_id="+device_id+"&"+
                                "latitude="+latitude_sel.toString()+
                                "&longitude="+longitude_sel.toString()+
                                "&street="+Uri.encode(edit_address_street)+
                                "&street_no="+Uri.encode(edit_address_street_no)+
                                "&building="+Uri.encode(edit_address_building_no)+
                                "&details="+Uri.encode(edit_address_more_details_no);
        
        WebServiceCallTaxiAsyncTask getTime = new WebServiceCallTaxiAsyncTask();

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
		
		getTime.getTime = true;
		getTime.execute(WEB_SERVICE_URL, CallTaxi.this,nameValuePairs);
	   }
	}
	
	/**
	 * On Android, getString also turns a nested object into its text, so result may come as a JSON
	 * string or as an object. The local eta hides the field, and ShowETA receives no company or
	 * car number from here.
	 */
	public void GetTime(String res){
		
		if(!stop_count){
		progress_bar3.setVisibility(View.INVISIBLE);
		ball3.setImageResource(R.drawable.greenball);
		 
		try {
			JSONObject jObject = new JSONObject(res);
			String aJsonString = jObject.getString("result");
			JSONObject jObject_res = new JSONObject(aJsonString);
			 String eta = jObject_res.getString("eta");
			 
			 finish();
				
				Intent intent = new Intent(CallTaxi.this, ShowETA.class);
				intent.putExtra("edit_address_street_no", edit_address_street_no);
				intent.putExtra("edit_address_street", edit_address_street);
				intent.putExtra("edit_address_building_no", edit_address_building_no);
				intent.putExtra("edit_address_more_details_no", edit_address_more_details_no);
				intent.putExtra("edit_address_scara", edit_address_scara);
				intent.putExtra("latitude_sel", latitude_sel.toString());
				intent.putExtra("longitude_sel", longitude_sel.toString());
				intent.putExtra("eta", eta);
				intent.putExtra("driver_uuid", driver_uuid);
				
				startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
 		}
	   }
	}
	
	 /**
	  * Back is ignored so the order cannot be left without the close button sending its cancel
	  * request.
	  */
	 @Override
	 public void onBackPressed() {
	 }
	 
	 @Override
	 protected void onDestroy() {
		 super.onDestroy();
		 // Stops the polling timer so no tick runs after the activity is gone; timer is still null
		 // if Start never ran.
		 if (timer != null) {
			 timer.cancel();
		 }
	 }
}
