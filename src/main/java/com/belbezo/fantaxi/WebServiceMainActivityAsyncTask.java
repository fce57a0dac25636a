/*
 * Posts a name/value list for MainActivity on a worker thread and, on the UI thread, sends the
 * reply either to RegisterDevice or to CheckIfIsRegistered, depending on the Register flag.
 */
package com.belbezo.fantaxi;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebServiceMainActivityAsyncTask extends AsyncTask<Object, Boolean, String> {
	
		MainActivity callerActivity;
		Boolean Register=false;
	    @Override
	    protected String doInBackground(Object... params) {
	        String url = (String) params[0];
	        callerActivity = (MainActivity) params[1];
	        List<NameValuePair> nameValuePairs = (List<NameValuePair>) params[2];
	        BasicWebService service = new BasicWebService(url);
	        service.nameValuePairs = nameValuePairs;
	        return service.webPost();
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {
	        try {
	        	// Register must be set to true before execute() to reach RegisterDevice; left at
	        	// its default false, the reply goes to CheckIfIsRegistered.
	        	if (Register)
	        	{
	        		callerActivity.RegisterDevice(result);
	        	}
	        	else
	        	{
	        		callerActivity.CheckIfIsRegistered(result);
	        	}
	        	
	        } catch (Exception e) {
	            Log.d("Error: ", " " + e.getMessage());
	        }
	        super.onPostExecute(result);
	    }
}
