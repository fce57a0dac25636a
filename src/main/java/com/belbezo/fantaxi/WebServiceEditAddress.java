/*
 * Sends a POST for the EditAddress screen in the background, with the URL, the activity and the
 * name/value list passed to execute() in that order.
 */
package com.belbezo.fantaxi;

import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebServiceEditAddress extends AsyncTask<Object, Boolean, String> {
	
		EditAddress callerActivity;
		Boolean getTime=false;
		
	    @Override
	    protected String doInBackground(Object... params) {
	        String url = (String) params[0];
	        callerActivity = (EditAddress) params[1];
	        List<NameValuePair> nameValuePairs = (List<NameValuePair>) params[2];
	        BasicWebService service = new BasicWebService(url);
	        service.nameValuePairs = nameValuePairs;
	 
	        return service.webPost();
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {

	 
	        // Only the base AsyncTask implementation runs here; the reply is not handed to the
	        // EditAddress activity.
	        super.onPostExecute(result);
	    }
}
