/*
 * Checks an activation code the user types against the web service and, on success, clears the
 * needs_activation flag and opens MainActivity. The Done handler builds a query-string URL holding
 * the URL-encoded code and the device id. It hands that URL, this activity and an empty pair list
 * to WebServiceConfirmCodeAsyncTask. CheckIfCodeIsOK stores the parsed "code" in the shared
 * IsCodeOk field before ShowCodeResult branches on it, so that order matters.
 */
package com.belbezo.fantaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmCode extends Activity{
    /**
     * Starts as "0", so until a response is parsed ShowCodeResult treats the state as a rejection.
     */
    String IsCodeOk="0";	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmcode);
                
        findViewById(R.id.buttonBack).setOnClickListener(buttonBack);
        findViewById(R.id.buttonDone).setOnClickListener(buttonDone);
    }
	
	private final View.OnClickListener buttonBack = new View.OnClickListener() {
        public void onClick(final View v) {
        	finish();
        }
    };
    
    private final View.OnClickListener buttonDone = new View.OnClickListener() {
        public void onClick(final View v) {        	
        	Installation inst = new Installation();
        	String device_id=inst.id(ConfirmCode.this);        	        	
        	
        	EditText cmp=(EditText)findViewById(R.id.editText1); 				
			String WEB_SERVICE_URL = ConfirmCode.this.getString(R.string.WEB_URL)+"?"+"version=1.0&"+"app_id=androidapp&"+"action=validate_code&"+
			"code="+Uri.encode(cmp.getText().toString())+"&"+			
			"device_id="+device_id;			
			
			Log.d("Rezultat",WEB_SERVICE_URL);
			
			WebServiceConfirmCodeAsyncTask task = new WebServiceConfirmCodeAsyncTask();
    		// Every parameter already travels in the URL, so the pair list passed along stays
    		// empty.
    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
    		
    		task.execute(WEB_SERVICE_URL,ConfirmCode.this,nameValuePairs);
        }
    };
    
    /**
     * Expects nested JSON: the top-level "result" is a string that itself holds a JSON object with
     * "code". If parsing fails, the trace is printed and ShowCodeResult is never called, so the user
     * sees nothing.
     */
    public void CheckIfCodeIsOK(String result) {
    	try {
			JSONObject root = new JSONObject(result);
			String aJsonString = root.getString("result");      
        	JSONObject aDecodeObject = new JSONObject(aJsonString);    				       
        	IsCodeOk = aDecodeObject.getString("code");        	        	              
			
			ShowCodeResult();
		   
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Only a case-insensitive "1" counts as success. Any other value, including the initial "0",
     * shows the CodeInvalid dialog and leaves the user here to try again.
     */
    public void ShowCodeResult() {
    	if (
    	       (IsCodeOk.equalsIgnoreCase("1") )   	    		   
    	  ) {
    	  	  //Creeaza Preferinta
    	  	  SavePreferences("needs_activation","0");    	  	  
    		  // ConfirmCode is not finished here, so it remains on the back stack below
    		  // MainActivity.
    		  Intent myIntent = new Intent(ConfirmCode.this, MainActivity.class);	        	
              ConfirmCode.this.startActivity(myIntent);            
        	 
          } else {
        	  
        	  // Dismissing the dialog leaves the typed code in editText1, so it can be corrected
        	  // and sent again.
        	  AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmCode.this);
  		      builder.setMessage(this.getResources().getString(R.string.CodeInvalid));
  		      builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
  		           public void onClick(DialogInterface dialog, int id) {
  		                dialog.dismiss();    		                
  		           }
  		       });		      
  		      AlertDialog alert = builder.create();		
  		      alert.show();
  		    
          }
    }
    
    /**
     * Swallowing the back key means buttonBack is the only way to leave unless a valid code opens
     * MainActivity.
     */
    @Override
    public void onBackPressed() {
        // do nothing.
    }
    
    private void SavePreferences(String key, String value){
	    // Anything reading needs_activation must open the same "USER" file.
	    SharedPreferences sharedPreferences = getSharedPreferences("USER", MODE_PRIVATE);	    
	    SharedPreferences.Editor editor = sharedPreferences.edit();
	    editor.putString(key, value);
	    // commit() writes synchronously, and ShowCodeResult starts MainActivity only after it
	    // returns, so the new value is already stored there.
	    editor.commit();
	}
    
}
