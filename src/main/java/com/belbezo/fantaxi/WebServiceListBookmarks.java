/*
 * Posts a name/value list to a URL on a worker thread and returns the reply to the ListBookmarks
 * activity on the UI thread; one task class serves two kinds of call, told apart by the delete
 * flag.
 */
package com.belbezo.fantaxi;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebServiceListBookmarks extends AsyncTask<Object, Boolean, String> {
	
		ListBookmarks callerActivity;
		Boolean getTime=false;
		Boolean delete=false;
		
	    @Override
	    protected String doInBackground(Object... params) {
	        String url = (String) params[0];
	        // Passing any object other than a ListBookmarks as the second execute() argument
	        // throws ClassCastException on the worker thread.
	        callerActivity = (ListBookmarks) params[1];
	        List<NameValuePair> nameValuePairs = (List<NameValuePair>) params[2];
	        BasicWebService service = new BasicWebService(url);
	        service.nameValuePairs = nameValuePairs;
	 
	        return service.webPost();
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {
	        try {
	        	// Set delete before execute() to send the reply to RefreshList; otherwise it goes
	        	// to ShowBookmarks.
	        	if (delete)
	        		callerActivity.RefreshList(result);
	        	else
	        		callerActivity.ShowBookmarks(result);
	        	
	        } catch (Exception e) {
	            Log.d("Error: ", " " + e.getMessage());
	        }
	 
	        super.onPostExecute(result);
	    }
}
