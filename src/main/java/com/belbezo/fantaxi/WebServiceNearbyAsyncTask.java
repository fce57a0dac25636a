/*
 * Posts a name/value list to a URL in the background and passes the reply to the Map activity's
 * ShowPlaces on the UI thread.
 */
package com.belbezo.fantaxi;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebServiceNearbyAsyncTask extends AsyncTask<Object, Boolean, String> {
	
		/**
		 * Map here is this package's own activity type, not java.util.Map, which is not imported.
		 */
		Map callerActivity;
		
	    @Override
	    protected String doInBackground(Object... params) {
	        String url = (String) params[0];
	        callerActivity = (Map) params[1];
	        List<NameValuePair> nameValuePairs = (List<NameValuePair>) params[2];
	        BasicWebService service = new BasicWebService(url);
	        service.nameValuePairs = nameValuePairs;
	        return service.webPost();
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {
	        try {
	        	callerActivity.ShowPlaces(result);
	        } catch (Exception e) {
	            Log.d("Error: ", " " + e.getMessage());
	        }
	        super.onPostExecute(result);
	    }
}
