/*
 * Decides at launch whether the device is already registered and routes the user accordingly.
 * onCreate opens a progress dialog, opens ConfirmCode when the stored needs_activation flag is
 * "1", and requests load_user_data for the installation id. CheckIfIsRegistered parses that reply
 * into IsRegistered and calls ShowStartScreen, which shows the sign-up form for "0" and otherwise
 * starts FirstScreen for a result. The form's Continue button sends a signup request, and
 * RegisterDevice stores needs_activation before opening ConfirmCode. Back presses are swallowed,
 * and the only finish call runs when FirstScreen returns RESULT_OK.
 */
package com.belbezo.fantaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	ProgressDialog dialog;
	/**
	 * Defaults to "0", so reaching ShowStartScreen without a parsed answer shows the sign-up form.
	 */
	String IsRegistered = "0";
	String needs_activation = "0";
	/**
	 * Request code that onActivityResult matches for the FirstScreen launch.
	 */
	public static final int REQUEST_CODE_CALLTAXI = 200;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// No layout is set here; content appears only once ShowStartScreen finds the device
		// unregistered.
		super.onCreate(savedInstanceState);
		
		// Set up dialog
		this.initializeDialog();
		Installation installation = new Installation();
		String device_id = installation.id(this);
		
		// Check if it needs confirmation
		needs_activation = LoadPreferences("needs_activation");
		
		// If he needs confirmation, show verification screen
		if(needs_activation != null && needs_activation.equalsIgnoreCase("1"))
		{
			Intent myIntent = new Intent(MainActivity.this, ConfirmCode.class);
            startActivity(myIntent);            
		}
		
		// Load infos
		String WEB_SERVICE_URL = getString(R.string.WEB_URL)+"?version=1.0&app_id=androidapp&action=load_user_data&device_id="+device_id;
		Log.d("FanTaxi",WEB_SERVICE_URL);
		WebServiceMainActivityAsyncTask webServiceTask = new WebServiceMainActivityAsyncTask();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
		webServiceTask.execute(WEB_SERVICE_URL,this,nameValuePairs);
	}
	
	// Show dialog
	private void initializeDialog()
	{
        dialog = ProgressDialog.show(this, "", getResources().getString(R.string.Loading), true);
        dialog.show();        
	}
	
	// Load registration data
	public void CheckIfIsRegistered(String result)
	{
		// Expects {"user_data": ...} whose value, read as text, is itself JSON with a "registered"
		// field; getString turns a nested object back into its JSON text, so either an object or a
		// string holding one parses.
		Log.d("FanTaxi","Raspuns:"+result);
		JSONObject json;
		try {
			json = new JSONObject(result);
			String aJsonString = json.getString("user_data");
			json = new JSONObject(aJsonString);  
			// Any value other than "0" counts as registered, e.g. "1" leads to FirstScreen.
			IsRegistered = json.getString("registered");
			
			ShowStartScreen();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			// Not the expected answer: still unregistered, so the form shows.
			ShowStartScreen();
		}	
	}
	
	// Register device
	public void RegisterDevice(String result)
	{
		// Save the needs activation flag
		SavePreferences("needs_activation", "1");
		
		// The flag is committed before ConfirmCode opens, so a later launch reads "1" in onCreate
		// and shows the confirmation screen. This dismisses the dialog opened by the Continue
		// handler.
		dialog.dismiss();
		
		Intent myIntent = new Intent(MainActivity.this, ConfirmCode.class);
        startActivity(myIntent);
	}
	
	// Continue button listener
    private final View.OnClickListener buttonContinue = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			EditText first_name = (EditText)findViewById(R.id.editText1);
			EditText prefix = (EditText)findViewById(R.id.editText2);
			EditText phone = (EditText)findViewById(R.id.editText3);
			
			// Emptiness is judged after trimming, so a field holding only spaces fails, though the
			// values sent below are not trimmed.
			if(first_name.getText().toString().trim().length() == 0||
				prefix.getText().toString().trim().length() == 0||
				phone.getText().toString().trim().length() == 0)
			{
				// Missing info, show message
	            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
	            builder.setMessage(getResources().getString(R.string.ProvideInfoToRegistered))
	                   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                       public void onClick(DialogInterface dialog, int id) {
	                           dialog.dismiss();
	                       }
	                   });
	            // Create the AlertDialog object and show it
	            AlertDialog dialog = builder.create();
	            dialog.show();
			}
			else
			{
				// Register device & suplimentary info
				initializeDialog();
                String WEB_SERVICE_URL = getString(R.string.WEB_URL);
                Installation installation = new Installation();
                String device_id = installation.id(MainActivity.this);
                WebServiceMainActivityAsyncTask webServiceTask = new WebServiceMainActivityAsyncTask();
                // Seven pairs fill the initial capacity exactly; here the URL is bare and every
                // parameter travels in the pair list.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
                nameValuePairs.add(new BasicNameValuePair("version", "1.0"));
                nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
                nameValuePairs.add(new BasicNameValuePair("app_id", "androidapp"));
                nameValuePairs.add(new BasicNameValuePair("action", "signup"));
                nameValuePairs.add(new BasicNameValuePair("first_name", first_name.getText().toString()));       
                nameValuePairs.add(new BasicNameValuePair("prefix",prefix.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("phone",phone.getText().toString()));
                 
                // Register device
                webServiceTask.Register = true;
                webServiceTask.execute(WEB_SERVICE_URL,MainActivity.this,nameValuePairs);					
			}
		}
	};
		
	public void ShowStartScreen()
	{			
		// Dialog has been showed earlier
		if(IsRegistered.equalsIgnoreCase("0"))
		{
			// Both branches dismiss the dialog opened in onCreate; the form is inflated only here,
			// and its Continue listener can only be attached after that.
			dialog.dismiss();
			setContentView(R.layout.activity_main);
			this.findViewById(R.id.buttonContinue).setOnClickListener(buttonContinue);
			
			
			// Click on info
			TextView tv = (TextView)findViewById(R.id.textView2);
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Show terms and conditions
					Intent intent = new Intent(MainActivity.this, Info.class);
					startActivity(intent);
				}
			});
		}
		else
		{
			dialog.dismiss();
			Intent intent = new Intent(MainActivity.this, FirstScreen.class);
			// Started for a result so that FirstScreen's RESULT_OK also finishes this activity
			// through onActivityResult.
			startActivityForResult(intent,REQUEST_CODE_CALLTAXI);
		}		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch (requestCode) {
	    case (REQUEST_CODE_CALLTAXI) :
	    {
	      // Any other result, such as RESULT_CANCELED when the user backs out of FirstScreen,
	      // leaves this activity open.
	      if (resultCode == Activity.RESULT_OK) {
	        this.finish();
	      } 
	      break;
	    }
    }
	}
	
	/**
	 * Consuming back means this activity never closes from the back key.
	 */
	@Override
    public void onBackPressed() {
        // Disable back
        return;
    }
    
    private String LoadPreferences(String key){
        // Private "USER" preferences, the same file SavePreferences writes; a missing key yields
        // null.
        SharedPreferences sharedPreferences = getSharedPreferences("USER", MODE_PRIVATE);
        return sharedPreferences.getString(key, null);
    }
	
	private void SavePreferences(String key, String value){
        SharedPreferences sharedPreferences = getSharedPreferences("USER", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether it succeeded; that result is not
        // checked.
        editor.commit();
    }
}
