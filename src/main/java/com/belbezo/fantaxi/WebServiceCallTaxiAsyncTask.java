/*
 * Runs a POST for the CallTaxi activity on a worker thread, then on the UI thread hands the reply
 * to one of its handlers, chosen by flags the caller sets before execute().
 */
package com.belbezo.fantaxi;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebServiceCallTaxiAsyncTask extends AsyncTask<Object, Boolean, String> {
	
		CallTaxi callerActivity;
		Boolean getTime=false;
		Boolean callTaxi=false;
		Boolean checkTime=false;
		Boolean cancel=false;
	    @Override
	    protected String doInBackground(Object... params) {
	        String url = (String) params[0];
	        callerActivity = (CallTaxi) params[1];
	        List<NameValuePair> nameValuePairs = (List<NameValuePair>) params[2];
	        BasicWebService service = new BasicWebService(url);
	        service.nameValuePairs = nameValuePairs;
	 
	        return service.webPost();
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {
	        try {
	        	// Flags are tested in the order getTime, callTaxi, cancel, checkTime, and the
	        	// first true one wins, so cancel plus checkTime calls only CancelCommand.
	        	if (getTime)
	        	{
	        		callerActivity.GetTime(result);
	        	}
	        	else if (callTaxi)
	        	{
	        		callerActivity.Start(result);
	        		
	        	}
	        	else if (cancel)
	        	{
	        		callerActivity.CancelCommand(result);
	        		
	        	}
	        	else if (checkTime)
	        	{
	        		callerActivity.CheckTimeDo(result);
	        		
	        	}
	        	else
	        	{
	        		// With all four flags false the reply is not passed on, because CallTaxiNow
	        		// takes no argument.
	        		callerActivity.CallTaxiNow();
	        	}
	        	
	        } catch (Exception e) {
	            Log.d("Error: ", " " + e.getMessage());
	        }
	 
	        super.onPostExecute(result);
	    }
}
