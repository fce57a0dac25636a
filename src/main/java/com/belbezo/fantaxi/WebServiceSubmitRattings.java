/*
 * Posts a name/value list to a URL on a worker thread and hands the reply to the SubmitRattings
 * activity's Close on the UI thread.
 */
package com.belbezo.fantaxi;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebServiceSubmitRattings extends AsyncTask<Object, Boolean, String> {
	
		SubmitRattings callerActivity;
		
		
		
	    @Override
	    protected String doInBackground(Object... params) {
	        String url = (String) params[0];
	        callerActivity = (SubmitRattings) params[1];
	        List<NameValuePair> nameValuePairs = (List<NameValuePair>) params[2];
	        BasicWebService service = new BasicWebService(url);
	        service.nameValuePairs = nameValuePairs;
	 
	        return service.webPost();
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {
	        // Exceptions raised by Close are logged under the "Error: " tag rather than thrown,
	        // and super.onPostExecute still runs afterwards.
	        try {

	        	   callerActivity.Close(result);
	            

	        } catch (Exception e) {
	            Log.d("Error: ", " " + e.getMessage());
	        }
	 
	        super.onPostExecute(result);
	    }
}
