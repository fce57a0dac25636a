/*
 * Shows the assigned car and company, then counts down seconds_all, taken from the intent with a
 * default of 0, once per second on the UI thread. When the count drops below one, the screen hands
 * the car number and company back to the caller with RESULT_CANCELED and finishes. Back is
 * ignored, and onDestroy stops the Timer.
 */
package com.belbezo.fantaxi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class ArrivingNow extends Activity {

		public String WEB_SERVICE_URL = "http://www.taxiservice.example/api/api/do";
		Handler  mHandler = new Handler(); 
		/**
		 * Seconds left on the countdown; with the default of 0, the first tick finishes the screen
		 * at once.
		 */
		Integer seconds_all = 0;
		String companie_taxi = "";
		String numar_masina = "";
	    String device_id;
		/**
		 * Set to 1 on every pause and reset to 0 only when request code 1 comes back with
		 * RESULT_OK.
		 */
		Integer start = 0;
		public TextView tv;
		Timer countdown;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			Log.d("Status", "S-a terminat");
			overridePendingTransition(R.anim.popup_show_down, R.anim.popup_hide_down );
			setContentView(R.layout.activity_arriving_now);
		
			// Parametrii de intrare
			numar_masina = getIntent().getStringExtra("numar_masina");		
			seconds_all = getIntent().getIntExtra("seconds_all", 0);
			companie_taxi = getIntent().getStringExtra("companie_taxi");

			tv = (TextView)findViewById(R.id.textView1);
			tv.setText(getResources().getString(R.string.Car) + " "+ numar_masina + " " +getResources().getString(R.string.From) + " " +companie_taxi);
				
			try {
		
			    TimerTask countdownTask = new TimerTask() {
			    	public void run() {
			    		runOnUiThread(new Runnable() {
			    			@Override
							public void run() {		    				
			    				// With seconds_all at 3, the ticks at 0, 1 and 2 s count down to
			    				// 0, and the tick at 3 s finishes, so the screen lasts about
			    				// seconds_all seconds.
			    				if (seconds_all < 1) {
			    					Intent data = new Intent();
			    					data.putExtra("numar_masina", numar_masina);
			    					data.putExtra("companie_taxi", companie_taxi);			    					
			    					setResult(RESULT_CANCELED, data);	
			    					ArrivingNow.this.finish();
			    					// An unqualified cancel() here resolves to the enclosing
			    					// TimerTask and stops further ticks; the decrement below still
			    					// runs once more.
			    					cancel();
			    				}	
			    				seconds_all = seconds_all - 1;
			    			}
			    		});	
			    	}
			    };
			      countdown = new Timer();
			      countdown.schedule(countdownTask, 0, 1000);			
			} catch(NumberFormatException nfe) {
				Log.d("Error:", nfe.toString());
			}	
		}
	
		@Override
	    public void onBackPressed() {
	       //disable Back
	    }	
		
		/** The countdown ends with the screen, so a closed screen is never finished again. */
		@Override
		protected void onDestroy() {
			super.onDestroy();
			countdown.cancel();
		}

		@Override
		public void onResume() {
			super.onResume();	
			if (start==1) {
				Log.d("Status", "Am revenit din backend");
				 Handler handler = new Handler();
				 handler.postDelayed(new Runnable() {
					 public void run() {
					   }
				 }, 2000);
			}
		}
	
		@Override
		public void onPause() {
			super.onPause();
			start=1;
		}
		
		@Override
		protected void onActivityResult ( int requestCode, int resultCode, Intent pData )
		{

			if( requestCode == 1 )
	        {
	           if( resultCode == RESULT_OK)
	            {
	        	   start=0;
	            }
	        }
		}
}
