/*
 * Three text labels start FirstScreen, DespreNoi or Dispecerat as new activities. buttonTrimite
 * packs version, device_id, app_id, action=feedback and the typed message into five name-value
 * pairs. It then hands them, with WEB_URL and this activity, to WebServiceFeedback. FeedbackSent
 * never reads its result argument, so the same confirmation appears whatever response text it
 * receives.
 */
package com.belbezo.fantaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Feedback form. It posts the typed message to WEB_URL, then FeedbackSent confirms and opens
 * FirstScreen.
 */
public class FeedBack extends Activity  {	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);    
        overridePendingTransition(R.anim.popup_show_down,	R.anim.popup_hide_down);
        setContentView(R.layout.feedback);          
        
        findViewById(R.id.textView1).setOnClickListener(buttonHome);
        findViewById(R.id.textView4).setOnClickListener(buttonDespreNoi);
        findViewById(R.id.textView2).setOnClickListener(buttonDispecerat);
        findViewById(R.id.button1).setOnClickListener(buttonTrimite);
    }
	
	/**
	 * FeedBack is not finished by any of the menu links, so each tap adds another activity on top
	 * of it.
	 */
	private final View.OnClickListener buttonHome = new View.OnClickListener() {
        public void onClick(final View v) {	        	
        	Intent myIntent = new Intent(FeedBack.this, FirstScreen.class);	        	
        	FeedBack.this.startActivity(myIntent);	        	
        }
    };
    
    private final View.OnClickListener buttonDespreNoi = new View.OnClickListener() {
        public void onClick(final View v) {	        	
        	Intent myIntent = new Intent(FeedBack.this, DespreNoi.class);	        	
        	FeedBack.this.startActivity(myIntent);	        	
        }
    };
    
    private final View.OnClickListener buttonDispecerat = new View.OnClickListener() {
        public void onClick(final View v) {	        	
        	Intent myIntent = new Intent(FeedBack.this, Dispecerat.class);	        	
        	FeedBack.this.startActivity(myIntent);	        	
        }
    };
    
    private final View.OnClickListener buttonTrimite = new View.OnClickListener() {
        public void onClick(final View v) {	        	
        	
        	
        	// Unlike ConfirmCode, this uses the bare WEB_URL, and every field travels in the pair
        	// list rather than in the query string.
        	String WEB_SERVICE_URL = FeedBack.this.getString(R.string.WEB_URL);
        	Installation inst = new Installation();
        	String device_id=inst.id(FeedBack.this);
        	
        	//Preiau mesajul
        	EditText mesaj_edit = (EditText) findViewById(R.id.editText1);
        	// An empty message is not blocked; it is sent as an empty mesaj value.
        	String mesaj = mesaj_edit.getText().toString();
        	
        	WebServiceFeedback task = new WebServiceFeedback();
    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);    	 
    		nameValuePairs.add(new BasicNameValuePair("version","1.0"));
    		nameValuePairs.add(new BasicNameValuePair("device_id",device_id));
    		nameValuePairs.add(new BasicNameValuePair("app_id","androidapp"));
    		nameValuePairs.add(new BasicNameValuePair("action","feedback"));  
    		nameValuePairs.add(new BasicNameValuePair("mesaj",mesaj));          	  
    		
    		task.execute(WEB_SERVICE_URL,FeedBack.this,nameValuePairs);        	
        }
    };
        
    public void FeedbackSent(String result) {
    	
    	// The dialog is made non-cancelable, so the back key and outside taps don't close it, and
    	// only OK moves on to FirstScreen.
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set title
		alertDialogBuilder.setTitle("Feedback");

		// set dialog message
		alertDialogBuilder
			.setMessage(getResources().getString(R.string.MessageSent))
			.setCancelable(false)
			.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// cancel() closes the dialog before navigating. FeedBack itself is never
					// finished, so it stays below FirstScreen on the back stack.
					dialog.cancel();
					
					//Redirectez catre ecranul First Screen
	
	  			  	Intent myIntent = new Intent(FeedBack.this, FirstScreen.class);	        	
	  			  	FeedBack.this.startActivity(myIntent);
				
			}
		});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
        
    	
    }
    
}
