/*
 * Posts the given name/value list to a URL on a worker thread and gives the reply to the
 * ConfirmCode activity's CheckIfCodeIsOK on the UI thread.
 */
package com.belbezo.fantaxi;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebServiceConfirmCodeAsyncTask extends AsyncTask<Object, Boolean, String> {
	
		ConfirmCode callerActivity;
		Boolean Register=false;
	    @Override
	    protected String doInBackground(Object... params) {
	        String url = (String) params[0];
	        callerActivity = (ConfirmCode) params[1];
	        List<NameValuePair> nameValuePairs = (List<NameValuePair>) params[2];
	        BasicWebService service = new BasicWebService(url);
	        service.nameValuePairs = nameValuePairs;
	        return service.webPost();
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {
	        // Any exception thrown while the code is checked is logged under the tag "Error: " and
	        // swallowed, so the UI thread keeps running.
	        try {
	        	callerActivity.CheckIfCodeIsOK(result);
	        } catch (Exception e) {
	            Log.d("Error: ", " " + e.getMessage());
	        }
	        super.onPostExecute(result);
	    }
}
