/*
 * Posts a name/value list to a URL in the background, then routes the reply to one of two Arrived
 * activity callbacks, chosen by flags the caller sets before execute().
 */
package com.belbezo.fantaxi;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class WebServiceArrived extends AsyncTask<Object, Boolean, String> {
	
		Arrived callerActivity;
		Boolean trimite_mesaj=false;
		Boolean check_messages=false;
	    @Override
	    protected String doInBackground(Object... params) {
	        String url = (String) params[0];
	        callerActivity = (Arrived) params[1];
	        List<NameValuePair> nameValuePairs = (List<NameValuePair>) params[2];
	        BasicWebService service = new BasicWebService(url);
	        service.nameValuePairs = nameValuePairs;
	 
	        return service.webPost();
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {
	        try {
	        		// trimite_mesaj is checked first, so with both flags true only
	        		// CloseMessageWindow runs; with neither flag set the reply is dropped and
	        		// nothing is called.
	        		if (trimite_mesaj)
	        		{
	        			callerActivity.CloseMessageWindow(result);
	        		}
	        		else if (check_messages)
	        		{
	        			callerActivity.ShowMessages(result);
	        		}
	        		

	        } catch (Exception e) {
	            Log.d("Error: ", " " + e.getMessage());
	        }
	 
	        super.onPostExecute(result);
	    }
}
