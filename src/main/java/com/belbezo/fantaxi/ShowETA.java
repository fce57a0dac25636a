/*
 * Shows the driver's estimated arrival time and gives the user ten seconds to accept. Meanwhile a
 * background thread ticks once per second, vibrating and updating the counter on the main thread.
 * Cancel, or the counter reaching zero while rolling is still true, closes the screen and opens
 * RequestCanceled. Accept sends an "accept" action. Accepta then forwards the address, company,
 * car and driver extras to CallTaxiNow.
 */
package com.belbezo.fantaxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShowETA extends Activity {
		
	public String WEB_SERVICE_URL="http://www.taxiservice.example/api/api/do";
	public TextView counter;
	/**
	 * Starting value of the countdown shown in counter; the thread runs one tick per second of it.
	 */
	public Integer seconds_left=10;
	Handler mHandler = new Handler();
	/**
	 * Cleared by cancel and by Accepta so the countdown thread stops and no pending tick opens
	 * RequestCanceled. Volatile, since the countdown thread reads it.
	 */
	public volatile Boolean rolling=true;
	public String edit_address_street="";
	public String edit_address_street_no="";
	public String edit_address_building_no="";
	public String edit_address_more_details_no="";
	public String longitude_sel="";
	public String latitude_sel="";
	public String companie_taxi="";
	public String numar_masina="";
	public String driver_uuid="";
	/**
	 * Minutes until arrival, parsed from the "eta" string extra.
	 */
	Integer eta;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition( R.anim.popup_show_down, R.anim.popup_hide_down);
		setContentView(R.layout.activity_show_eta);
		
		// getStringExtra returns null for any extra that was not supplied, and that null is
		// forwarded unchanged by Accepta.
		edit_address_street=getIntent().getStringExtra("edit_address_street");
		edit_address_street_no=getIntent().getStringExtra("edit_address_street_no");
		edit_address_building_no=getIntent().getStringExtra("edit_address_building_no");
		edit_address_more_details_no=getIntent().getStringExtra("edit_address_more_details_no");
		longitude_sel=getIntent().getStringExtra("longitude_sel");
		latitude_sel=getIntent().getStringExtra("latitude_sel");
		companie_taxi=getIntent().getStringExtra("companie_taxi");
		numar_masina=getIntent().getStringExtra("numar_masina");
		driver_uuid=getIntent().getStringExtra("driver_uuid");
		
		String MyColor="#feca27";
		
		ProgressBar progressbar1 = (ProgressBar)findViewById(R.id.progressBar1);
		progressbar1.getIndeterminateDrawable().setColorFilter(Color.parseColor(MyColor), PorterDuff.Mode.MULTIPLY);
		
		// Integer.parseInt throws NumberFormatException if "eta" is missing or not a plain
		// integer, which aborts onCreate.
		eta=Integer.parseInt(getIntent().getStringExtra("eta"));
		
		TextView etaTextView=(TextView)findViewById(R.id.etaTextView);
		etaTextView.setText(eta+" min");
		
		counter = (TextView) findViewById(R.id.textView2);
		
		// The player releases itself when the beep ends.
		MediaPlayer mp = MediaPlayer.create(ShowETA.this, R.raw.beep);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
            @Override  
            public void onCompletion(MediaPlayer mp) {  
                mp.release();  
            }  
        });  
        mp.start(); 
		
		// Countdown: once it reaches zero without an answer, the request is canceled
		Thread t = new Thread(new Runnable() {
		    
		    public void run() {
		      // The background thread only sleeps and posts, one tick for each of seconds_left, so
		      // the tick that brings it to 0 is always posted. The decrement and all view updates
		      // run on the main thread through mHandler, since views may only be touched there.
		      for(int ticks=seconds_left; ticks>0 && rolling; ticks--)
		      {
		        try {
		          // If the sleep throws, the exception is swallowed and that tick's post is
		          // skipped, while the loop counter still drops.
		          Thread.sleep(1000);
		          mHandler.post(new Runnable() {
		            
		            public void run() {
		            	// Starting from 10, the first post shows 9 and the tenth shows 0, so
		            	// RequestCanceled opens about ten seconds after the screen appears.
		            	seconds_left-=1;
		            	counter.setText(seconds_left.toString());
		            	
		            	// Every tick vibrates, so the user feels each remaining second.
		            	Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						// Vibrate for 300 milliseconds
						v.vibrate(300);
						
		            	// rolling is checked again here because a tick may already be queued when
		            	// cancel or Accepta clears it.
		            	if(rolling && seconds_left==0)
		            	{
		            		ShowETA.this.finish();
		            		Intent i = new Intent(ShowETA.this,RequestCanceled.class)	;
	                        startActivity(i);
		            	}	            	
		            	
		            }
		          });
		        }
		        catch (Exception e){}
		      }
		    }
		  });
		
		  t.start();
		  
		  ImageView cancel = (ImageView) findViewById(R.id.button1);

		  cancel.setOnClickListener(new View.OnClickListener() {   
            public void onClick(View view) {
            	
            	rolling=false;
            	
            	ShowETA.this.finish();
	            Intent i = new Intent(ShowETA.this,RequestCanceled.class)	;
                startActivity(i);
              }
            });
		  
		  ImageView accept = (ImageView) findViewById(R.id.button2);
		  accept.setOnClickListener(new View.OnClickListener() {   
	            public void onClick(View view) {
	            	
	            	// The countdown keeps running while the accept request is in flight. If it
	            	// reaches zero first, this screen finishes and RequestCanceled opens before
	            	// any reply.
	            	String WEB_SERVICE_URL = getString(R.string.WEB_URL);
	            	Installation id = new Installation();
	                String DEVICE_ID;
	                DEVICE_ID = id.id(ShowETA.this);
	            	
	            	WebServiceShowETA webServiceTask = new WebServiceShowETA();
					
		            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		            nameValuePairs.add(new BasicNameValuePair("version", "1.0"));
		            nameValuePairs.add(new BasicNameValuePair("device_id", DEVICE_ID));
		            nameValuePairs.add(new BasicNameValuePair("app_id", "androidapp"));
		            nameValuePairs.add(new BasicNameValuePair("action", "accept"));
		            
		            webServiceTask.execute(WEB_SERVICE_URL,ShowETA.this,nameValuePairs);
	              }
	            });
		  
		 
		
	}
	
	/**
	 * Back is ignored, so the screen leaves only through cancel, accept or the countdown.
	 */
	@Override
	public void onBackPressed() {
	    // do nothing
	}
	
	/**
	 * The reply text is not used. rolling is cleared before finishing so a queued zero tick does
	 * nothing.
	 */
	public void Accepta(String result)
	{
		
		rolling=false;
		
    	ShowETA.this.finish();
                          
    	Intent i = new Intent(ShowETA.this,CallTaxiNow.class);
    	i.putExtra("edit_address_street_no",edit_address_street_no);
    	i.putExtra("edit_address_street",edit_address_street);
    	i.putExtra("edit_address_building_no",edit_address_building_no);
    	i.putExtra("edit_address_more_details_no", edit_address_more_details_no);
    	i.putExtra("latitude_sel",latitude_sel);
    	i.putExtra("longitude_sel",longitude_sel);
    	i.putExtra("companie_taxi",companie_taxi);
    	i.putExtra("numar_masina",numar_masina);
    	i.putExtra("driver_uuid", driver_uuid);
    	Log.d("Mesaj",eta.toString());
    	// The ETA is passed on one minute lower and as an int, although it was read here as a
    	// string. For example, "eta" "7" shows "7 min" and CallTaxiNow receives 6.
    	i.putExtra("eta",eta-1);
    	startActivity(i);
		
	}

}
