/*
 * Posts a name/value list to a URL off the UI thread and passes the reply string to the
 * AddBookmark activity's BookmarkAdded once the post finishes.
 */
package com.belbezo.fantaxi;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebServiceAddBookmark extends AsyncTask<Object, Boolean, String> {
	
		AddBookmark callerActivity;
		Boolean getTime=false;
		
	    @Override
	    protected String doInBackground(Object... params) {
	        // execute() must get three arguments in this order: the URL string, the AddBookmark
	        // activity and the name/value list; a wrong type in any slot throws ClassCastException
	        // here.
	        String url = (String) params[0];
	        callerActivity = (AddBookmark) params[1];
	        List<NameValuePair> nameValuePairs = (List<NameValuePair>) params[2];
	        BasicWebService service = new BasicWebService(url);
	        service.nameValuePairs = nameValuePairs;
	 
	        return service.webPost();
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {
	        // Runs on the UI thread; errors thrown by BookmarkAdded are only logged, so the task
	        // still completes.
	        try {
	        	callerActivity.BookmarkAdded(result);
	        	
	        } catch (Exception e) {
	            Log.d("Error: ", " " + e.getMessage());
	        }
	 
	        super.onPostExecute(result);
	    }
}
