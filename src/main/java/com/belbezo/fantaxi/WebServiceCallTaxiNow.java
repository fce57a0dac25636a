/*
 * Posts a name/value list for the CallTaxiNow activity in the background and, when the reply
 * arrives, calls one activity method picked by flags set before execute().
 */
package com.belbezo.fantaxi;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebServiceCallTaxiNow extends AsyncTask<Object, Boolean, String> {
	
		CallTaxiNow callerActivity;
		Boolean getTime=false;
		Boolean trimite_mesaj=false;
		Boolean check_messages=false;
	    @Override
	    protected String doInBackground(Object... params) {
	        String url = (String) params[0];
	        callerActivity = (CallTaxiNow) params[1];
	        List<NameValuePair> nameValuePairs = (List<NameValuePair>) params[2];
	        BasicWebService service = new BasicWebService(url);
	        service.nameValuePairs = nameValuePairs;
	 
	        return service.webPost();
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {
	        try {
	        	// Checks run getTime, trimite_mesaj, check_messages in that order and stop at the
	        	// first true flag; for example, getTime and check_messages both true calls only
	        	// GetTime.
	        	if (getTime)
	        	{
	        		callerActivity.GetTime(result);
	        	}
	        	else if (trimite_mesaj)
	        	{
	        		callerActivity.CloseMessageWindow(result);
	        	}
	        	else if (check_messages)
	        	{
	        		callerActivity.ShowMessages(result);
	        	}
	        	else
	        	{
	        		// This is the default path: a task with no flag set hands its reply to
	        		// CallTaxiRightAway.
	        		callerActivity.CallTaxiRightAway(result);
	        	}
	        	

	        } catch (Exception e) {
	            Log.d("Error: ", " " + e.getMessage());
	        }
	 
	        super.onPostExecute(result);
	    }
}
