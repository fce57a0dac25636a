/*
 * Shows a timed check screen, then returns a verdict to the caller that started it for a result.
 * Three chained 1000 ms delays show two progress texts at one and two seconds. At three seconds a
 * positive timeCancel gives a "something went wrong" alert whose OK returns RESULT_CANCELED.
 * Otherwise RESULT_OK returns at once, and either result echoes the incoming "minute" back.
 */
package com.belbezo.fantaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

public class CheckTime extends Activity {

	public TextView tv;
	public Integer minutes,timeCancel;
	public Integer secunde;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.popup_show_down, R.anim.popup_hide_down);
		setContentView(R.layout.activity_checktime);
		
		Intent intent = getIntent();
		
		// Both extras default to 0, so a caller without timeCancel always gets RESULT_OK.
		minutes = intent.getIntExtra("minute",0);
		timeCancel = intent.getIntExtra("timeCancel",0);
		
		tv = (TextView)findViewById(R.id.textView1);
		
		// Each step posts the next from inside its own run(), so the steps cannot overlap: text at
		// 1 s, second text at 2 s, verdict at 3 s.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				tv.setText(getResources().getString(R.string.CheckingDriverPosition));
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						tv.setText(getResources().getString(R.string.CheckingTraficConditions));
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								
								// Any positive value, not just 1, takes the failure path.
								if(timeCancel>0){
									
									AlertDialog.Builder builder = new AlertDialog.Builder(CheckTime.this);
									builder.setMessage("Traffic is terrible and the driver is unable to process your request at this time. Please try again soon.");
									builder.setTitle(Html.fromHtml("<small>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Something went wrong</small>"));
									builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							        public void onClick(DialogInterface dialog, int id) {
							            dialog.dismiss();
							            
							            Intent data = new Intent();
							    		data.putExtra("minute", minutes);
							    		setResult(RESULT_CANCELED, data);
										finish();					            
							          }
							        });
									
								    AlertDialog alert = builder.create();
								    
								    // The message view only exists once the dialog is shown
								    alert.show();
								    
								    // The message view exists only after show(); the null check
								    // covers dialogs without it.
								    TextView messageText = (TextView)alert.findViewById(android.R.id.message);
								    if (messageText != null) {
								        messageText.setTextSize(16);
								        messageText.setGravity(Gravity.CENTER);
								    }
									
								}else{
									Intent data = new Intent();
						    		data.putExtra("minute", minutes);
						    		setResult(RESULT_OK, data);
									finish();
								}
								
							}
						}, 1000);
					}
				}, 1000);
			}
		}, 1000);
		
	}
	
	 @Override
	 public void onBackPressed() {
		   // Back is disabled while the check is running
	 }
}
