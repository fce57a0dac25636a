/*
 * Runs the waiting screen after a taxi request: a one-second countdown from the ETA, a
 * pickup-status poll, a driver-message poll and a chat with the driver. The one-second task calls
 * CheckTime on even seconds, and GetTime reads a pickup-status reply; when a car is found it opens
 * the CheckTime screen, whose OK result restarts the countdown from the confirmed minutes and
 * unfreezes message polling. A second Timer polls for messages every two seconds, and ShowMessages
 * handles each reply. When a found car's countdown reaches its last second, ShowNotification and
 * CarArrived run, and the ArrivingNow result leads on to Arrived; a cancelled order leads to
 * ComandaAnulata instead.
 */
package com.belbezo.fantaxi;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallTaxiNow extends Activity {
	public String WEB_SERVICE_URL = "http://api.taxi-service.example/api/api/do";
	/**
	 * Static, so one value is shared by every instance of this screen; isVisible() returns it.
	 */
	protected  static boolean isVisible = false;
	/**
	 * onActivityResult branches on these two codes: 3 for the CheckTime screen and 4 for
	 * ArrivingNow.
	 */
	public static final int REQUEST_CODE_CALLTAXI = 3;
	public static final int REQUEST_CODE_ARRIVING = 4;
	
	/**
	 * dialog is the compose box, dialog_cant_send shows when there is no driver id, dialog_info
	 * confirms a sent message and dialog_mesaj shows a driver's message.
	 */
	Dialog dialog,dialog_cant_send,dialog_info,dialog_mesaj,dialog_comanda_anulata;
	
	TextView timp_ramas;
	public TextView text;
	/**
	 * View id given to the Close button that CarArrived adds.
	 */
	Integer INCHIDE_BUTTON=1;
	/**
	 * Runs the message-poll task every two seconds; the Close button and onDestroy cancel it.
	 */
	Timer countdown;
	/**
	 * Runs the one-second countdown task; onDestroy cancels it with countdown.
	 */
	Timer timer;
	
	Handler mHandler = new Handler();
	/**
	 * minutes_all is the minutes part of the display and goes below zero if the countdown runs
	 * out.
	 */
	Integer minutes_all = 0;
	/**
	 * Total seconds left, set to (minutes + 1) * 60, so an ETA of 5 gives 360; ShowNotification
	 * passes it to ArrivingNow.
	 */
	Integer seconds_all = 0;
	/**
	 * Seconds part of the display, counting down from 59 and wrapping back to 59 at each minute
	 * rollover.
	 */
	Integer seconds = 59;
	Integer seconds_all_time = 0;

	/**
	 * Zero-padding prefixes, so 4 minutes and 7 seconds show as 04:07.
	 */
	String add_minutes = "";
	String add_seconds = "";
	
	
	/**
	 * Holds the message-poll task; the one-second task in onCreate is a separate local with the
	 * same name.
	 */
	TimerTask countdownTask;
	
	/**
	 * Set on arrival; from then on the tick no longer overwrites the arrived text.
	 */
	Boolean a_ajuns = false;
	
	/**
	 * Set by ShowMessages when the cancellation keyword arrives; the next one-second tick then
	 * opens ComandaAnulata.
	 */
	Boolean comanda_anulata = false;
	
	Integer eta;
	
	String device_id;

	/**
	 * Stays true until CheckTime returns RESULT_OK or a driver message dialog is closed, and is set
	 * again while a driver message shows. While it is true, the two-second task skips
	 * CheckMessages.
	 */
	public boolean FreezeMessage = true;

	public String edit_address_street = "";
	public String edit_address_street_no = "";
	public String edit_address_building_no = "";
	public String edit_address_scara = "";
	public String edit_address_more_details_no = "";
	public String longitude_sel;
	public String latitude_sel;

	/**
	 * Set by GetTime on the first found car, so CheckTime opens only once; it also arms the
	 * arrival check in the one-second tick.
	 */
	public Boolean masina_gasita = false;
	public Boolean roll = true;
	
	String companie_taxi = "";
	String numar_masina = "";
	String driver_uuid = "";
	
	/**
	 * Set together with comanda_anulata; makes the one-second task cancel itself.
	 */
	Boolean cancel_timer = false;

	/**
	 * Switches the screen to its arrived state: relabels the send button, shows the arrived text,
	 * and adds a Close button to the right of the send button. The one-second tick cancels itself
	 * right after calling this, so later ticks do not add another button.
	 */
	public void CarArrived(){
		Button btn_trimite = (Button)findViewById(R.id.buttonTrimiteMesaj);
		btn_trimite.setText(getResources().getString(R.string.SendMessageToDriver));
		
		TextView line1 = (TextView)findViewById(R.id.textView1);
		TextView line2 = (TextView)findViewById(R.id.etaTextView);
		
		line1.setText(getResources().getString(R.string.Car)+" "+numar_masina+" "+getResources().getString(R.string.From)+" "+companie_taxi);
		line2.setText(getResources().getString(R.string.Arrived));
			
		
		RelativeLayout container = (RelativeLayout)findViewById(R.id.layoutbuttoane);
		RelativeLayout.LayoutParams p_button = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		p_button.setMargins(10, 0, 0, 0);
		p_button.addRule(RelativeLayout.RIGHT_OF, R.id.buttonTrimiteMesaj);
		p_button.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		Button inchide = new Button(this);
		inchide.setId(INCHIDE_BUTTON);
		inchide.setBackgroundResource(R.drawable.button_inchide);
		inchide.setLayoutParams(p_button);
		inchide.setTextColor(Color.WHITE);
		inchide.setTextSize(20);
		inchide.setText(getResources().getString(R.string.Close));
		inchide.setPadding(20, 20, 20, 20);
		
		container.addView(inchide);
		
		inchide.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops the message poll; the one-second task has already cancelled itself at
				// arrival.
				countdown.cancel();
				countdownTask.cancel();
				
				// Close moves on to the rating screen and removes this one from the back stack.
				Intent intent = new Intent(CallTaxiNow.this, SubmitRattings.class); 
				startActivity(intent);
				finish();
			}
		});
		
		
		
	}
	
	/**
	 * Puts every parameter in the query string and sends an empty body list; the getTime flag
	 * marks the request as a pickup-status check. The one-second tick calls it on even seconds,
	 * about every two seconds.
	 */
	public void CheckTime(){
		
		String WEB_SERVICE_URL_CHECK_TIME = getString(R.string.WEB_URL)+"?version=1.0&app_id=androidapp&action=check_pickup_request&device_id="+device_id;
		WebServiceCallTaxiNow webServiceTask = new WebServiceCallTaxiNow();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
		webServiceTask.getTime = true;
        webServiceTask.execute(WEB_SERVICE_URL_CHECK_TIME, this, nameValuePairs);
		
	}
	

	/**
	 * Expects a JSON object whose "result" array holds pickup entries. The first entry with a
	 * car_found_time other than "0" stores the car's company and number and opens CheckTime. A
	 * malformed reply is printed and ignored, and the next poll tries again.
	 */
	public void GetTime(String result){
		try {
			JSONObject jObject = new JSONObject(result);
			
			JSONArray jArray = jObject.getJSONArray("result");
			
			for (int i = 0; i < jArray.length(); i++) {
			    JSONObject json_data = jArray.getJSONObject(i);
			    
			    // Once masina_gasita is true, later entries and later polls do nothing here.
			    if(!json_data.getString("car_found_time").equalsIgnoreCase("0") && masina_gasita == false){
			    	
			    	masina_gasita = true;
			    	
			    	companie_taxi = json_data.getString("car_company");
			    	numar_masina = json_data.getString("car_number");
			    	
		    		if(isVisible() == true){
		    			Intent intent = new Intent(CallTaxiNow.this, CheckTime.class);
		    			// CheckTime echoes "minute" back in its result, which onActivityResult
		    			// uses to restart the countdown; a positive timeCancel makes it return
		    			// RESULT_CANCELED instead.
		    			intent.putExtra("minute", json_data.getInt("car_estimated_time"));
		    			intent.putExtra("timeCancel", json_data.getInt("timeCancel"));
		    			startActivityForResult(intent, REQUEST_CODE_CALLTAXI);
		    		}else{
		    			Intent intent = new Intent(CallTaxiNow.this, CheckTime.class);
		    			intent.putExtra("minute", json_data.getInt("car_estimated_time"));
		    			intent.putExtra("timeCancel", json_data.getInt("timeCancel"));
		    			startActivityForResult(intent, REQUEST_CODE_CALLTAXI);
		    		}
			    	
			    }
			    
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	    
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// CheckTime always puts "minute" in its result intent, so getExtras() has the value on
		// RESULT_OK.
		if (requestCode == REQUEST_CODE_CALLTAXI) {
            
	        if(resultCode == RESULT_OK){      
	        	minutes_all = data.getExtras().getInt("minute");
	        	// Adds one minute of slack: a confirmed 3 minutes gives 240 seconds.
	        	seconds_all = (minutes_all+1)*60;
	        	seconds_all_time = seconds_all;
	        	text.setText(getResources().getString(R.string.Car)+" "+numar_masina+" "+getResources().getString(R.string.From)+" "+companie_taxi+" "+getResources().getString(R.string.ArrivesIn)+":");
	        	
	        	// From here, the two-second task starts calling CheckMessages.
	        	FreezeMessage = false;
	        }
	        // CheckTime cancels when its timeCancel is positive; the request then ends and this
	        // screen closes.
	        if (resultCode == RESULT_CANCELED) {    
	        	finish();
	        }
	    }
		// Any result from ArrivingNow, including back, moves on to Arrived with the car data and
		// the driver id.
		if(requestCode == REQUEST_CODE_ARRIVING){
			Intent intent = new Intent(CallTaxiNow.this, Arrived.class);			
			intent.putExtra("numar_masina", numar_masina);
			intent.putExtra("companie_taxi", companie_taxi);
			intent.putExtra("driver_uuid", driver_uuid);
        	startActivity(intent);
        	finish();
		}
		
	}
	
	
	/**
	 * Plays a beep, releasing the player when it finishes, posts the arrival notification and opens
	 * ArrivingNow for REQUEST_CODE_ARRIVING.
	 */
	public void ShowNotification(){
		
		 MediaPlayer mp;
		 mp = MediaPlayer.create(CallTaxiNow.this, R.raw.beep);
		 mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            public void onCompletion(MediaPlayer mp) {
	                mp.release();
	            }
        });
		 mp.start();	
		
		
		   
		    // The ticker, title and text are all the same string: car number, company and the
		    // arrived text.
		    Notification notification = new Notification(R.drawable.partir_logo_mic, getResources().getString(R.string.Car)+" "+numar_masina+" "+getResources().getString(R.string.From)+" "+companie_taxi+" "+getResources().getString(R.string.Arrived), System.currentTimeMillis());
		    // Tapping the notification removes it.
		    notification.flags |= Notification.FLAG_AUTO_CANCEL;
		    Intent resultIntent = new Intent(this, ArrivingNow.class);  
		    resultIntent.putExtra("numar_masina", numar_masina);
		    resultIntent.putExtra("companie_taxi", companie_taxi);
		    resultIntent.putExtra("seconds_all", seconds_all.intValue());
		    // Tapping the notification opens ArrivingNow with the same extras as the direct start
		    // below.
		    PendingIntent pi = PendingIntent.getActivity(this, 0, resultIntent, 0); 		 
		    notification.setLatestEventInfo(getApplicationContext(), getResources().getString(R.string.Car)+" "+numar_masina+" "+getResources().getString(R.string.From)+" "+companie_taxi+" "+getResources().getString(R.string.Arrived), getResources().getString(R.string.Car)+" "+numar_masina+" "+getResources().getString(R.string.From)+" "+companie_taxi+" "+getResources().getString(R.string.Arrived) , pi);
		    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		    // Uses id 1, so a later notification with id 1 replaces this one.
		    notificationManager.notify(1, notification);
		    // ArrivingNow also opens now, for the result that leads to Arrived.
		    startActivityForResult(resultIntent, REQUEST_CODE_ARRIVING);
		    
	}
	
    /**
     * Back does nothing, so the screen can only be left through the paths that call finish().
     */
    @Override
    public void onBackPressed() {
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.popup_show_down, R.anim.popup_hide_down);
		setContentView(R.layout.activity_call_taxi_now);
		
		// Compose box for messages to the driver; its send button posts a send_message request.
		dialog = new Dialog(CallTaxiNow.this, android.R.style.Theme_Translucent); 
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog);
		
		Button trimiteMesaj = (Button)findViewById(R.id.buttonTrimiteMesaj);
				
		trimiteMesaj.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// With no driver id there is no one to write to, so the explanation dialog opens
				// instead of the compose box.
				if(driver_uuid.length()==0){
					dialog_cant_send.show();
				}else{
					dialog.show();
				}				
			}
		});
		
		Button btnCancel = (Button)dialog.findViewById(R.id.btncancel);
		Button btnTrimite = (Button)dialog.findViewById(R.id.btntrimite);
		
		btnCancel.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
			
		dialog_cant_send = new Dialog(CallTaxiNow.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
		dialog_cant_send = new Dialog(CallTaxiNow.this, android.R.style.Theme_Translucent); 
		dialog_cant_send.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_cant_send.setCancelable(true);
		dialog_cant_send.setContentView(R.layout.dialog_cant_send);
		
		Button btnCanceld = (Button)dialog_cant_send.findViewById(R.id.btncancel);
		btnCanceld.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog_cant_send.dismiss();
				
			}
		});
		
		// Empty placeholders, so ShowMessages can call isShowing() before any real info or message
		// dialog has been built.
		dialog_info = new Dialog(CallTaxiNow.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog_mesaj = new Dialog(CallTaxiNow.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		btnTrimite.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Reads the text and then clears the field, so the box is empty the next time it
				// opens.
				EditText mesaj_edit = (EditText)dialog.findViewById(R.id.etsearch);
				String mesaj = mesaj_edit.getText().toString();
				
				mesaj_edit.setText("");		
				
				String WEB_SERVICE_URL = getString(R.string.WEB_URL);
				Installation info = new Installation();
				String device_id = info.id(CallTaxiNow.this);
				
				WebServiceCallTaxiNow webServiceTask = new WebServiceCallTaxiNow();
				List<NameValuePair> nameValuePairs;
	            nameValuePairs = new ArrayList<NameValuePair>(4);
	            // Five parameters go in the body; the message text travels as "mesaj".
	            nameValuePairs.add(new BasicNameValuePair("version", "1.0"));
	            nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
	            nameValuePairs.add(new BasicNameValuePair("app_id", "androidapp"));
	            nameValuePairs.add(new BasicNameValuePair("mesaj", mesaj));
	            nameValuePairs.add(new BasicNameValuePair("action", "send_message"));
	            
	            // Marks the reply as a send-message result, not a poll.
	            webServiceTask.trimite_mesaj = true;
	    		
	            webServiceTask.execute(WEB_SERVICE_URL, CallTaxiNow.this, nameValuePairs);
				
			}
		});
		
		Intent intent = getIntent();
		
		edit_address_street = intent.getStringExtra("edit_address_street");
		// Missing ETA defaults to 0 minutes, which still gives a 60-second countdown.
		eta = intent.getIntExtra("eta", 0);
		
		Log.d("Mesaj", "ETA:"+eta);
		
		edit_address_street_no = intent.getStringExtra("edit_address_street_no");
		edit_address_building_no = intent.getStringExtra("edit_address_building_no");
		edit_address_scara = intent.getStringExtra("edit_address_scara");
		edit_address_more_details_no = intent.getStringExtra("edit_address_more_details_no");
		longitude_sel = intent.getStringExtra("longitude_sel");
		latitude_sel = intent.getStringExtra("latitude_sel");
		
		companie_taxi = intent.getStringExtra("companie_taxi");
		numar_masina = intent.getStringExtra("numar_masina");

		Installation info = new Installation();
		device_id = info.id(CallTaxiNow.this);
		
		// The starting intent must carry driver_uuid, because trim() is called on the extra
		// directly; surrounding spaces are dropped before the empty check in the send button.
		driver_uuid = intent.getStringExtra("driver_uuid").trim();
		
		text = (TextView)findViewById(R.id.textView1);
		timp_ramas = (TextView)findViewById(R.id.etaTextView);
		
		text.setText(getResources().getString(R.string.Car)+" "+numar_masina+" "+getResources().getString(R.string.From)+" "+companie_taxi+" "+getResources().getString(R.string.ArrivesIn)+":");
		
		// Polls for driver messages every two seconds once messages are unfrozen
		countdownTask = new TimerTask() {
			@Override
			public void run() {
			    runOnUiThread(new Runnable() {
			      public void run() {
			    	  
			    	  Log.d("TEST_ENTER", "Am intrat");
			    	  
			    	  if(FreezeMessage==false){
			    		  CheckMessages();			    		  
			    	  }
			    	  
			      }
			      
			    });
			}
		};
		
		
		// Clears any stop request before the one-second task starts.
		cancel_timer = false;  
		
		minutes_all = 0;
		seconds_all = 0;
		
		try {
			minutes_all = eta;
			// An ETA of 5 gives 360 seconds; the display starts from 5 minutes with seconds at 59.
			seconds_all = (minutes_all+1)*60;
			
			Log.d("Mesaj", "Secunde all"+seconds_all);
			
			// Ticks once a second: updates the countdown and checks the pickup status
			TimerTask countdownTask = new TimerTask() {
				@Override
				public void run() {
				    runOnUiThread(new Runnable() {
				      public void run() {
				       
				    	  
				    	  // cancel() resolves to the enclosing TimerTask, since Runnable has none.
				    	  // It stops later ticks, but the rest of this tick still runs.
				    	  if(cancel_timer){
				    		  cancel();
				    	  }
				    	
				    	  if(comanda_anulata){
				    		  cancel();
				    		  AnuleazaComanda();
				    	  }
				    	  
				    	  if(masina_gasita){
				    		  
				    		  // minutes_all reaches 0 at the rollover out of minute 1. The check
				    		  // fires on the tick that starts with seconds at 1, right after 00:01
				    		  // was shown.
				    		  if(minutes_all==0 && seconds<2){
				    			  
				    			  ShowNotification();
				    			  a_ajuns = true;
				    			  CarArrived();
				    			  cancel();
				    		  }
				    		  
				    	  }
				    	  // Without a car, the pickup status is still polled once seconds_all runs out,
				    	  // so a car found later still opens CheckTime; the display then holds at 00:00.
				    	  			    	
			    	
				    	if(seconds == 0){
				    	 seconds = 59;
				    	 minutes_all = minutes_all-1;				    	 	
				    	}
				    	
				    	
				    	// Polls on even values only, so with seconds starting at 59 the first tick
				    	// skips the check.
				    	if(seconds%2==0){
				    		CheckTime();
				    	}
				    	
				    	
		                --seconds;
		                --seconds_all;
		                
		                        
		                if(seconds<10){
		                	add_seconds = "0";
		                }else{
		                	add_seconds = "";
		                }
		                
		                if(minutes_all<10){
		                	add_minutes = "0";
		                }else{
		                	add_minutes = "";
		                }
		                
		                // After arrival, the line holds the arrived text set by CarArrived and is
		                // not overwritten; past the last minute it holds 00:00.
		                if(a_ajuns==false && minutes_all>=0){
		                	timp_ramas.setText(add_minutes+""+minutes_all.toString()+":"+add_seconds+""+seconds.toString());	
		                }
		                
				      }
				    });
				}
			};
			
			// The one-second task ends through its own cancel() calls, or with the screen.
			timer = new Timer();
			// The first tick runs at once, then one runs every 1000 ms.
			timer.schedule(countdownTask, 0, 1000);
			
			
		}catch (NumberFormatException e) {
			Log.d("Error:", e.toString());
		}
		
        
		countdown = new Timer();
		// Starts the message poll at once; it stays idle until FreezeMessage turns false.
		countdown.schedule(countdownTask, 0, 2000);
		
	}
	
	public void CallTaxiRightAway(String driver_uuid){
		
	}
	
	/**
	 * Handles a message-poll reply. An empty string is ignored. The keyword "comanda_anulata", in
	 * any case, flags the order as cancelled for the one-second tick. Any other text replaces open
	 * info or message dialogs with a new dialog showing it.
	 */
	public void ShowMessages(String mesaj){
		
		
		if(mesaj.length()>0){
			
			Log.d("MESAJ", mesaj);
			
			if(mesaj.equalsIgnoreCase("comanda_anulata")){
				comanda_anulata = true;
				cancel_timer = true;
			}else{
			
			if(dialog_info.isShowing()){
				dialog_info.dismiss();
			}
			
			if(dialog_mesaj.isShowing()){
				dialog_mesaj.dismiss();
			}
			
			dialog_mesaj = new Dialog(CallTaxiNow.this, android.R.style.Theme_Translucent); 
			
			dialog_mesaj.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Not cancelable, so only Close or Reply dismisses it; both unfreeze polling.
			dialog_mesaj.setCancelable(false);
			dialog_mesaj.setContentView(R.layout.dialog_mesaj_de_la_sofer);
			dialog_mesaj.show();
			// Stops polling while the message is on screen, so a new poll reply cannot replace it
			// before the user responds.
			FreezeMessage = true;
			
			TextView tv = (TextView)dialog_mesaj.findViewById(R.id.tv);
			tv.setText(getResources().getString(R.string.MessageFromDriver)+""+mesaj);			
			
			Button btnCancel = (Button)dialog_mesaj.findViewById(R.id.btncancel);
			btnCancel.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {						
						FreezeMessage = false;
						dialog_mesaj.dismiss();
					}
				});
				
			Button btnRaspunde = (Button)dialog_mesaj.findViewById(R.id.btntrimite);
			btnRaspunde.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {						
						
						FreezeMessage = false;
						
						dialog_mesaj.dismiss();
						
						// Reply goes straight to the compose box for an answer to the driver.
						dialog.show();
						
					}
				});
			
			}
		}
		
	}
	
	/**
	 * Sends a check_messages request with the device id; the check_messages flag marks the reply
	 * as a message poll.
	 */
	public void CheckMessages(){
        Log.d("TEST_ENTER", "Am intrat 2");
		String WEB_SERVICE_URL = getString(R.string.WEB_URL);
		Installation info = new Installation();
		String device_id = info.id(CallTaxiNow.this);
		
		WebServiceCallTaxiNow webServiceTask = new WebServiceCallTaxiNow();
		List<NameValuePair> nameValuePairs;
        nameValuePairs = new ArrayList<NameValuePair>(4);
        nameValuePairs.add(new BasicNameValuePair("version", "1.0"));
        nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
        nameValuePairs.add(new BasicNameValuePair("app_id", "androidapp"));
        nameValuePairs.add(new BasicNameValuePair("action", "check_messages"));
        
        webServiceTask.check_messages = true;
		
        webServiceTask.execute(WEB_SERVICE_URL, this, nameValuePairs);
		
	}
	
	/**
	 * Expects a send-message reply: it closes the compose box, logs the reply, and opens a fresh
	 * confirmation dialog that its own button dismisses.
	 */
	public void CloseMessageWindow(String result){
		dialog.dismiss();
		Log.d("Result", result);

		dialog_info = new Dialog(CallTaxiNow.this, android.R.style.Theme_Translucent); 
		
		dialog_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_info.setCancelable(true);
		dialog_info.setContentView(R.layout.dialog_mesaj_trimis);
		dialog_info.show();
		
		Button btnCancel = (Button)dialog_info.findViewById(R.id.btncancel);
		
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog_info.dismiss();
			}
		});
		
	}
	
	/**
	 * Ends the waiting flow by opening the cancellation screen with the car number and company,
	 * and closes this screen.
	 */
	public void AnuleazaComanda(){	    
	        
	        Intent intent = new Intent(CallTaxiNow.this, ComandaAnulata.class);
			intent.putExtra("numar_masina", numar_masina);
			intent.putExtra("companie_taxi", companie_taxi);

        	startActivity(intent);
        	finish();
	}
	
	
	
	@Override
    public void onResume() {
       super.onResume();
       this.setVisible(true);
    }

    @Override
    public void onPause() {
       super.onPause();
       this.setVisible(false);
    }
    
    /**
     * Both polls end with the screen, however it closes.
     */
    @Override
    protected void onDestroy() {
       super.onDestroy();
       timer.cancel();
       countdown.cancel();
    }
	
	public void setVisible(Boolean st){
    	isVisible = st;
    }
	
	public Boolean isVisible(){
		return isVisible;
	}
	
}
