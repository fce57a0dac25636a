/*
 * Posts a name/value list to a URL off the UI thread and hands the server's reply to the
 * ReportProblem activity's Send method once done.
 */
package com.belbezo.fantaxi;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebServiceReportProblem extends AsyncTask<Object, Boolean, String> {
	
		ReportProblem callerActivity;
		Boolean getInfo=false;
		
	    @Override
	    protected String doInBackground(Object... params) {
	        String url = (String) params[0];
	        
	        callerActivity = (ReportProblem) params[1];
	        List<NameValuePair> nameValuePairs = (List<NameValuePair>) params[2];
	        BasicWebService service = new BasicWebService(url);
	        service.nameValuePairs = nameValuePairs;
	 
	        return service.webPost();
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {
	        // A failure inside Send is caught and logged at debug level, so the task still
	        // finishes and the base onPostExecute runs.
	        try {
	        	callerActivity.Send(result);

	        } catch (Exception e) {
	            Log.d("Error: ", " " + e.getMessage());
	        }
	 
	        super.onPostExecute(result);
	    }
}
