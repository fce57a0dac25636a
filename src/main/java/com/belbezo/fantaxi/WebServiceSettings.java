/*
 * Posts a name/value list for the Settings activity on a worker thread; on the UI thread the reply
 * either fills the screen through PopulateInfo or goes to SaveSettings, chosen by getInfo.
 */
package com.belbezo.fantaxi;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebServiceSettings extends AsyncTask<Object, Boolean, String> {
	
		Settings callerActivity;
		Boolean getInfo=false;
		
	    @Override
	    protected String doInBackground(Object... params) {
	        String url = (String) params[0];
	        callerActivity = (Settings) params[1];
	        List<NameValuePair> nameValuePairs = (List<NameValuePair>) params[2];
	        BasicWebService service = new BasicWebService(url);
	        service.nameValuePairs = nameValuePairs;
	 
	        return service.webPost();
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {
	        try {
	        	
	        	// getInfo defaults to false, so a task not flagged before execute() treats the
	        	// reply as a save result.
	        	if (getInfo)
	        	{
	        		callerActivity.PopulateInfo(result);
	        	}
	        	else
	        		callerActivity.SaveSettings(result);
	        } catch (Exception e) {
	            Log.d("Error: ", " " + e.getMessage());
	        }
	 
	        super.onPostExecute(result);
	    }
}
