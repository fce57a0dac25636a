/*
 * Posts a list of name/value pairs to a URL on a background thread and passes the response text
 * back to the calling AddAddressNextStep through BookmarkAdded on the main thread.
 */
package com.belbezo.fantaxi;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebServiceAddAddress extends AsyncTask<Object, Boolean, String> {
	
	Boolean getTime=false;
	AddAddressNextStep callerActivity;	
	
	/**
	 * params must be URL, caller, pairs in that order; other types fail with ClassCastException.
	 * The caller is kept in a field for onPostExecute.
	 */
	protected String doInBackground(Object... params) {
		String webServiceURL=(String)params[0];
		callerActivity = (AddAddressNextStep)params[1];
		List<NameValuePair> nameValuePairs = (List<NameValuePair>)params[2];
		
		BasicWebService basicWebService = new BasicWebService(webServiceURL);
		basicWebService.nameValuePairs = nameValuePairs;

		return basicWebService.webPost();
	}
	
	/**
	 * Runs on the main thread. Exceptions from BookmarkAdded are logged, not rethrown.
	 */
	protected void onPostExecute(String result) {		

		try{				
			callerActivity.BookmarkAdded(result);			
		}
		catch(Exception e){
			Log.d("Error: "," "+e.getMessage());
		}

		super.onPostExecute(result);
	}	
	
}
