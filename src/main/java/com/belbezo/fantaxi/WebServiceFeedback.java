/*
 * Posts a name/value list to a URL on a worker thread and passes the server reply to the FeedBack
 * activity's FeedbackSent on the UI thread.
 */
package com.belbezo.fantaxi;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebServiceFeedback extends AsyncTask<Object, Boolean, String> {
	
		FeedBack callerActivity;
		Boolean getTime=false;
		
	    @Override
	    protected String doInBackground(Object... params) {
	        String url = (String) params[0];
	        // The second execute() argument must be the FeedBack activity; it is kept in a field
	        // because onPostExecute runs later and needs it.
	        callerActivity = (FeedBack) params[1];
	        List<NameValuePair> nameValuePairs = (List<NameValuePair>) params[2];
	        BasicWebService service = new BasicWebService(url);
	        service.nameValuePairs = nameValuePairs;
	 
	        return service.webPost();
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {
	        // Exceptions from FeedbackSent are only logged, so the task still completes.
	        try {
	        	callerActivity.FeedbackSent(result);
	        	
	        } catch (Exception e) {
	            Log.d("Error: ", " " + e.getMessage());
	        }
	 
	        super.onPostExecute(result);
	    }
}
