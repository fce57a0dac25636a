/*
 * Lets the user report a problem by choosing one of five preset options and optionally typing
 * text, then sends a "submit_problem" request to the web service. The five option buttons act as a
 * single-choice group: each click stores the chosen resource string in problema and repaints all
 * five buttons. Pressing Save shows a progress dialog and reads the text field. It then starts a
 * WebServiceReportProblem task with this activity as its caller. Send closes the dialog and the
 * screen, so initializeDialog must run before it.
 */
package com.belbezo.fantaxi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportProblem extends Activity {
	
	ProgressDialog dialog;
	/**
	 * Holds the text of the selected option. Save is enabled only inside the option handlers,
	 * which set this field first, so a submitted report carries one of the Problem1 to Problem5
	 * strings.
	 */
	String problema="";
	/**
	 * Copied from the text field only when Save is pressed, so any edit made up to that moment is
	 * included. An empty field is sent as "".
	 */
	String indicativ_masina="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the popup slide animation as the activity opens, right after super.onCreate and
		// before the layout is set.
		overridePendingTransition( R.anim.popup_show_down, R.anim.popup_hide_down);
		setContentView(R.layout.activity_report_problem);	
		
		// Back closes the screen without sending anything.
		Button btnDone = (Button)findViewById(R.id.buttonBack);
		final Button button1 = (Button)findViewById(R.id.button1);
		final Button button2 = (Button)findViewById(R.id.button2);
		final Button button3 = (Button)findViewById(R.id.button3);
		final Button button4 = (Button)findViewById(R.id.button4);
		final Button button5 = (Button)findViewById(R.id.button5);
		final EditText indicativ = (EditText)findViewById(R.id.editText1);
		
		btnDone.setOnClickListener(new View.OnClickListener() {               
            public void onClick(View view) {     	            	
            	ReportProblem.this.finish();
               
           }
		});

		// Save stays disabled until a problem is selected
		final Button btnSave = (Button)findViewById(R.id.buttonDone);
		btnSave.setTextColor(Color.GRAY);
		btnSave.setEnabled(false);
		
		// Each option handler follows the same pattern: store its string, paint itself blue with
		// white text, and paint the other four white with black text. For example, clicking
		// button3 after button1 sets problema to Problem3, turns button3 blue and turns button1
		// white again. Clicking the same button twice leaves the same state.
		button1.setOnClickListener(new View.OnClickListener() {           
			public void onClick(View view) {
				problema=getResources().getString(R.string.Problem1);
			    button1.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_blue_nocorners));
			    button1.setTextColor(Color.WHITE);
			    
			    button2.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_white_nocorners));
			    button2.setTextColor(Color.BLACK);
			    
			    button3.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_white_nocorners));
			    button3.setTextColor(Color.BLACK);
			    
			    button4.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_white_nocorners));
			    button4.setTextColor(Color.BLACK);
			    
			    button5.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_white_nocorners));
			    button5.setTextColor(Color.BLACK);	
			    
			    // Re-enabling Save on every click is harmless. No handler disables Save again, so
			    // it stays usable once any option has been chosen.
			    btnSave.setTextColor(Color.WHITE);
			    btnSave.setEnabled(true);
			 }
		});
		
		button2.setOnClickListener(new View.OnClickListener() {           
			public void onClick(View view) {
				problema=getResources().getString(R.string.Problem2);
			    button2.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_blue_nocorners));
			    button2.setTextColor(Color.WHITE);
			    
			    button1.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_white_nocorners));
			    button1.setTextColor(Color.BLACK);
			    
			    button3.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_white_nocorners));
			    button3.setTextColor(Color.BLACK);
			    
			    button4.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_white_nocorners));
			    button4.setTextColor(Color.BLACK);
			    
			    button5.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_white_nocorners));
			    button5.setTextColor(Color.BLACK);		
			    
			    btnSave.setTextColor(Color.WHITE);
			    btnSave.setEnabled(true);
			 }
		});
		
		button3.setOnClickListener(new View.OnClickListener() {           
			public void onClick(View view) {
				problema=getResources().getString(R.string.Problem3);
			    button3.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_blue_nocorners));
			    button3.setTextColor(Color.WHITE);
			    
			    button2.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_white_nocorners));
			    button2.setTextColor(Color.BLACK);
			    
			    button1.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_white_nocorners));
			    button1.setTextColor(Color.BLACK);
			    
			    button4.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_white_nocorners));
			    button4.setTextColor(Color.BLACK);
			    
			    button5.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_white_nocorners));
			    button5.setTextColor(Color.BLACK);	
			    
			    btnSave.setTextColor(Color.WHITE);
			    btnSave.setEnabled(true);
			 }
		});
		
		button4.setOnClickListener(new View.OnClickListener() {           
			public void onClick(View view) {
				problema=getResources().getString(R.string.Problem4);
			    button4.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_blue_nocorners));
			    button4.setTextColor(Color.WHITE);
			    
			    button2.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_white_nocorners));
			    button2.setTextColor(Color.BLACK);
			    
			    button3.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_white_nocorners));
			    button3.setTextColor(Color.BLACK);
			    
			    button1.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_white_nocorners));
			    button1.setTextColor(Color.BLACK);
			    
			    button5.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_white_nocorners));
			    button5.setTextColor(Color.BLACK);	
			    
			    btnSave.setTextColor(Color.WHITE);
			    btnSave.setEnabled(true);
			 }
		});
		
		button5.setOnClickListener(new View.OnClickListener() {           
			public void onClick(View view) {
				problema=getResources().getString(R.string.Problem5);
			    button5.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_blue_nocorners));
			    button5.setTextColor(Color.WHITE);
			    
			    button2.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_white_nocorners));
			    button2.setTextColor(Color.BLACK);
			    
			    button3.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_white_nocorners));
			    button3.setTextColor(Color.BLACK);
			    
			    button4.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_white_nocorners));
			    button4.setTextColor(Color.BLACK);
			    
			    button1.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selector_white_nocorners));
			    button1.setTextColor(Color.BLACK);	
			    
			    btnSave.setTextColor(Color.WHITE);
			    btnSave.setEnabled(true);
			 }
		});
		
		btnSave.setOnClickListener(new View.OnClickListener() {               
            public void onClick(View view) {
            	
            	// The dialog is created before the request starts because Send dismisses it when
            	// the reply arrives.
            	initializeDialog();
            	String WEB_SERVICE_URL = getString(R.string.WEB_URL);
                // The device id comes from Installation for this context and is sent so the report
                // can be tied to the device.
                final Installation id = new Installation();
                String deviceId = id.id(ReportProblem.this);
            	
                indicativ_masina=indicativ.getText().toString();
			
				WebServiceReportProblem webServiceTask = new WebServiceReportProblem();		
					
	            // The request sends six pairs: version, device_id, app_id, the action name, the
	            // chosen problem and the typed text.
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
	            nameValuePairs.add(new BasicNameValuePair("version", "1.0"));
	            nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
	            nameValuePairs.add(new BasicNameValuePair("app_id", "androidapp"));
	            nameValuePairs.add(new BasicNameValuePair("action", "submit_problem"));
	            nameValuePairs.add(new BasicNameValuePair("problem", problema));
	            nameValuePairs.add(new BasicNameValuePair("indicativ", indicativ_masina));
	            
	            // The task receives its parameters in a fixed order: URL, calling activity, then
	            // the pair list.
	            webServiceTask.execute(WEB_SERVICE_URL,ReportProblem.this,nameValuePairs);
          }
        });
	}
	
	private void initializeDialog()
	{
		dialog=ProgressDialog.show(ReportProblem.this, "", getResources().getString(R.string.Loading), true);
		dialog.show();
	}
	
	/**
	 * Logs the raw response under the "Rezultat" tag, dismisses the dialog set up by
	 * initializeDialog and closes the activity. The response content has no effect on the result.
	 */
	public void Send(String result)
	{
		Log.d("Rezultat", result);
		
		dialog.dismiss();
		this.finish();
	}
}
