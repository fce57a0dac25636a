/*
 * Loads the user's stored data on creation and lets the user edit and save the first name.
 * onCreate shows a progress dialog and starts a WebServiceSettings task flagged with getInfo.
 * PopulateInfo fills the first name field and the phone text from the reply. Save reuses the
 * dialog and sends "save_settings", and SaveSettings closes the screen. A separate button opens
 * ReportProblem on top of this screen.
 */
package com.belbezo.fantaxi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends Activity {
	
	ProgressDialog dialog;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition( R.anim.popup_show_down, R.anim.popup_hide_down);
		setContentView(R.layout.activity_settings);
		
		Button btnReport = (Button)findViewById(R.id.button1);
		btnReport.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent i = new Intent(Settings.this,ReportProblem.class)	;
                startActivity(i);
            }
        });
		
		Button btnDone = (Button)findViewById(R.id.buttonBack);
		
		btnDone.setOnClickListener(new View.OnClickListener() {               
            public void onClick(View view) {     	            	
            	Settings.this.finish();
               
           }
		});
		
		Button btnSave = (Button)findViewById(R.id.buttonDone);
		
		btnSave.setOnClickListener(new View.OnClickListener() {               
            public void onClick(View v) {
            	
            	// The dialog is shown first because SaveSettings dismisses it.
            	initializeDialog();
            	
				EditText editText1=(EditText)findViewById(R.id.editText1);
				
		    	String WEB_SERVICE_URL = getString(R.string.WEB_URL);
		        final Installation id = new Installation();
		        String deviceId = id.id(Settings.this);				
		    	
		    	WebServiceSettings webServiceTask = new WebServiceSettings();			
					
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
	            nameValuePairs.add(new BasicNameValuePair("version", "1.0"));
	            nameValuePairs.add(new BasicNameValuePair("device_id", deviceId));
	            nameValuePairs.add(new BasicNameValuePair("app_id", "androidapp"));
	            nameValuePairs.add(new BasicNameValuePair("action", "save_settings"));
	            // Only the first name is sent. The phone value loaded into textView3 is displayed
	            // but not submitted.
	            nameValuePairs.add(new BasicNameValuePair("first_name", editText1.getText().toString()));
	            
	            webServiceTask.execute(WEB_SERVICE_URL,Settings.this,nameValuePairs);
          }
        });
		
		// The load starts on every creation. The dialog stays up until PopulateInfo dismisses it.
		initializeDialog();
		
		final Installation id = new Installation();
        String deviceId = id.id(Settings.this);
            
		// For the load request every parameter travels in the URL query string, so the pair list
		// below is left empty.
		String WEB_SERVICE_URL=getString(R.string.WEB_URL)+"?version=1.0&app_id=androidapp&action=load_user_data&device_id="+deviceId;
		
		WebServiceSettings webServiceTask = new WebServiceSettings();		
			
	    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
	    
	    // The flag is set before execute so the task can tell a load from a save. The save request
	    // above does not set it.
	    webServiceTask.getInfo=true;
	    
	    webServiceTask.execute(WEB_SERVICE_URL,Settings.this,nameValuePairs);
		
	}
	
	private void initializeDialog()
	{
		dialog=ProgressDialog.show(Settings.this, "", "Loading... Please wait...", true);
		dialog.show();
	}
	
	 /**
	  * Dismisses the dialog before parsing, so it closes even when parsing fails. "user_data"
	  * holds a JSON object stored as a string, so it is parsed a second time. A missing key raises
	  * JSONException, which is printed; if "first_name" is absent the phone field is also left
	  * unchanged.
	  */
	 public void PopulateInfo(String result)
     {
			
		 dialog.dismiss();
        
		 	try {
				JSONObject jObject_return = new JSONObject(result);
				String aJsonString1=jObject_return.getString("user_data");
				JSONObject jObject_userdata = new JSONObject(aJsonString1);

				EditText editText1=(EditText)findViewById(R.id.editText1);
				editText1.setText(jObject_userdata.getString("first_name"));
				TextView textView3=(TextView)findViewById(R.id.textView3);
				textView3.setText(jObject_userdata.getString("phone"));				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
     }
	 
	 /**
	  * The reply text is ignored; the dialog is closed and the screen finishes.
	  */
	 public void SaveSettings(String result)
     {
			
		 dialog.dismiss();        
        Settings.this.finish();
     }	
	
}
