/*
 * Shows a cancellation screen that plays a short sound and, two seconds later, sends a "cancel"
 * action for this device to the web service. DoCancel closes the screen when it is called with the
 * reply. Back is ignored meanwhile.
 */
package com.belbezo.fantaxi;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestCanceled extends Activity {
	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition( R.anim.popup_show_down, R.anim.popup_hide_down);
		setContentView(R.layout.activity_request_canceled);
		
		MediaPlayer mp = MediaPlayer.create(RequestCanceled.this, R.raw.slide);
        // The player releases itself when playback ends, so no reference to it is kept.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
            @Override  
            public void onCompletion(MediaPlayer mp) {  
                mp.release();  
            }  
        });  
        mp.start(); 
		
		// The 2000 ms delay lets the screen and sound show before the request. Cancel runs on the
		// main thread because the Handler was created there.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	Cancel();
		    }
		}, 2000);
		
	}
	
	@Override
	public void onBackPressed() {
	    // do nothing
	}
	
	public void Cancel()
	{		
		String DEVICE_ID;
		
		String WEB_SERVICE_URL = getString(R.string.WEB_URL);
        final Installation id = new Installation();
        DEVICE_ID = id.id(RequestCanceled.this);
            
        WebServiceRequestCanceled webServiceTask = new WebServiceRequestCanceled();
            
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
        nameValuePairs.add(new BasicNameValuePair("version", "1.0"));
        nameValuePairs.add(new BasicNameValuePair("device_id", DEVICE_ID));
        nameValuePairs.add(new BasicNameValuePair("app_id", "androidapp"));
        nameValuePairs.add(new BasicNameValuePair("action", "cancel"));
        
        webServiceTask.execute(WEB_SERVICE_URL,RequestCanceled.this,nameValuePairs);
	}
	
	/**
	 * The reply text is ignored; any call simply closes the screen.
	 */
	public void DoCancel(String result)
	{
		this.finish();
	}
	
}
