/*
 * Shows the rider the car number and company from the intent, lets the rider write a message to
 * the driver, and polls the server every two seconds for incoming messages. Both requests are
 * built as form pairs and handed to WebServiceArrived, one flagged trimite_mesaj and the other
 * check_messages. CloseMessageWindow and ShowMessages are the public methods that take a result
 * string and turn it into dialogs. The UI-thread flag FreezeMessage pauses polling while a
 * received message is on screen. Polling stops when the close button is pressed or the activity is
 * destroyed, and the close button moves on to SubmitRattings.
 */
package com.belbezo.fantaxi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Arrived extends Activity {
	/**
	 * Compose dialog for a message to the driver; it is built once in onCreate and reused, so its
	 * text field has to be cleared after each send.
	 */
	Dialog dialog;
	/**
	 * Replaced by a new dialog on every CloseMessageWindow call; the first instance, made in
	 * onCreate, only gives ShowMessages an object to test with isShowing.
	 */
	Dialog dialog_info;
	Dialog dialog_mesaj;
	Dialog dialog_comanda_anulata;
	Dialog dialog_cant_send;
	/**
	 * The task runs on the Timer's own thread every 2000 ms, starting at once; both are cancelled
	 * by the close button, and the Timer is cancelled again in onDestroy.
	 */
	TimerTask countdownTask;
	Timer countdown;
	public TextView tv;
	String companie_taxi = "";
	String numar_masina = "";
	String driver_uuid = "";
	/**
	 * True while a received message dialog is open, so the poll skips CheckMessages; it is read
	 * and written only on the UI thread.
	 */
	public boolean FreezeMessage = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.popup_show_down, R.anim.popup_hide_down );
		setContentView(R.layout.activity_arrived);
		numar_masina = getIntent().getStringExtra("numar_masina");
		companie_taxi = getIntent().getStringExtra("companie_taxi");
		// Trimmed so that an id made only of spaces counts as empty when the send button checks
		// its length.
		driver_uuid =  getIntent().getStringExtra("driver_uuid").trim();
		
		tv = (TextView)findViewById(R.id.textView1);
		tv.setText(getResources().getString(R.string.Car) + " "+ numar_masina + " " +getResources().getString(R.string.From) + " " +companie_taxi);
	    
		Button button_inchide = (Button)findViewById(R.id.buttonInchide);
	    button_inchide.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Stopping the poll before finish() keeps CheckMessages from sending requests for
				// a screen that is closing.
				countdown.cancel();				
				countdownTask.cancel();				
					
				 Intent intent = new Intent(Arrived.this, SubmitRattings.class);
	             startActivity(intent);	             
				 finish();
			}
		 });
	    
	    this.dialog = new Dialog(this, android.R.style.Theme_Translucent);		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog);
		
		Button trimiteMesaj = (Button) findViewById(R.id.buttonTrimiteMesaj);
		trimiteMesaj.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				// The listener reads dialog_cant_send only at click time, so building that dialog
				// further down in onCreate still has it ready before any click.
				if (driver_uuid.length() == 0) {
					Arrived.this.dialog_cant_send.show();
				} else {
					Arrived.this.dialog.show();					
				}
			}
		});

	    // Both buttons come from the compose dialog's own layout, so they are looked up on the
	    // dialog and not on the activity.
	    Button btnCancel = (Button) dialog.findViewById(R.id.btncancel);
		Button btnTrimite = (Button) dialog.findViewById(R.id.btntrimite);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		
		dialog_cant_send = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog_cant_send = new Dialog(this, android.R.style.Theme_Translucent);		
		dialog_cant_send.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_cant_send.setCancelable(true);
		dialog_cant_send.setContentView(R.layout.dialog_cant_send);	
	
		Button btnCanceld = (Button) dialog_cant_send.findViewById(R.id.btncancel);
		btnCanceld.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Arrived.this.dialog_cant_send.dismiss();
			}
		});
		
		// These placeholders exist so that the isShowing calls in ShowMessages have objects to
		// test before the first message or confirmation arrives.
		dialog_info = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog_mesaj = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		btnTrimite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				
				EditText mesaj_edit = (EditText) dialog.findViewById(R.id.etsearch);
				String mesaj = mesaj_edit.getText().toString();
				// Clearing the field means the reused compose dialog opens empty next time; the
				// dialog itself stays open until CloseMessageWindow dismisses it.
				mesaj_edit.setText("");
				
				
				// Trimit cererea
				String WEB_SERVICE_URL = getString(R.string.WEB_URL);
				Installation installation = new Installation();
				String device_id = installation.id(Arrived.this);	
				
				WebServiceArrived webServiceTask = new WebServiceArrived();		
		  		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		  		nameValuePairs.add(new BasicNameValuePair("version", "1.0"));
		  		nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
		  		nameValuePairs.add(new BasicNameValuePair("app_id", "androidapp"));
		  		nameValuePairs.add(new BasicNameValuePair("mesaj",mesaj));
		  		nameValuePairs.add(new BasicNameValuePair("action", "send_message"));
			    // The flag tells the task which kind of request it carries; CheckMessages sets
			    // check_messages instead.
			    webServiceTask.trimite_mesaj = true;
		  		webServiceTask.execute(WEB_SERVICE_URL, Arrived.this, nameValuePairs);	
		  		
			}
		});
		
		countdownTask = new TimerTask() {
			public void run() {
				// Moving the work to the UI thread keeps FreezeMessage and the dialogs on the same
				// thread that the button handlers use.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {	
						if (FreezeMessage == false) {
								CheckMessages();
						}
					}
				});
			}
		};
		countdown = new Timer();
	    countdown.schedule(countdownTask, 0, 2000);
		
		
	}
	
	@Override
    public void onBackPressed() {
       //disable Back
    }	
	
	/** The message poll ends with the screen, closed or not. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		countdown.cancel();
	}
	
	
	/**
	 * Closes the compose dialog, logs the result and shows a new confirmation dialog whose button
	 * only dismisses it.
	 */
	public void CloseMessageWindow(String result) {
		dialog.dismiss();
		Log.d("Result", result);
		dialog_info = new Dialog(this, android.R.style.Theme_Translucent);		
		dialog_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_info.setCancelable(true);
		dialog_info.setContentView(R.layout.dialog_mesaj_trimis);	
		dialog_info.show();
		Button btnCancel = (Button) dialog_info.findViewById(R.id.btncancel);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog_info.dismiss();
			}
		});
	}
	
	public void CheckMessages() {
		// Trimit cererea
		String WEB_SERVICE_URL = getString(R.string.WEB_URL);
		
		Installation installation = new Installation();
		String device_id = installation.id(this);
		
		// A new task object and a new parameter list are made for every poll.
		WebServiceArrived webServiceTask = new WebServiceArrived();	
  		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
  		nameValuePairs.add(new BasicNameValuePair("version", "1.0"));
  		nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
  		nameValuePairs.add(new BasicNameValuePair("app_id", "androidapp"));
  		nameValuePairs.add(new BasicNameValuePair("action", "check_messages"));
	    webServiceTask.check_messages = true;
  		webServiceTask.execute(WEB_SERVICE_URL, this, nameValuePairs);
	}     
	
	public void ShowMessages(String result) {

		 // An empty result, or comanda_anulata in any letter case, shows nothing; a result such as
		 // "On my way" opens a dialog reading the MessageFromDriver text followed by "On my way".
		 if ( (result.length()>0) && (result.equalsIgnoreCase("comanda_anulata")==false) ) {
		
			// Any confirmation or earlier message still open is dismissed first, so a new message
			// never stacks on top of an old one.
			if ( dialog_info.isShowing() )
			{
				dialog_info.dismiss();
			}	
			
			if ( dialog_mesaj.isShowing() )
			{
				dialog_mesaj.dismiss();
			}	
			
			
			Log.d("Result", result);
			dialog_mesaj = new Dialog(this, android.R.style.Theme_Translucent);
			dialog_mesaj.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Not cancelable, so only the two buttons can close it, and both clear FreezeMessage;
			// closing it any other way would leave the poll paused.
			dialog_mesaj.setCancelable(false);
			dialog_mesaj.setContentView(R.layout.dialog_mesaj_de_la_sofer);	
		
			dialog_mesaj.show();
			// The poll waits while the message shows; both buttons start it again.
			FreezeMessage=true;
			
			TextView tv = (TextView) dialog_mesaj.findViewById(R.id.tv);
			
			
			tv.setText(getResources().getString(R.string.MessageFromDriver) + result);	
			
			Button btnCancel = (Button) dialog_mesaj.findViewById(R.id.btncancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FreezeMessage=false;
					dialog_mesaj.dismiss();
				}
			});
			
			
			Button btnRaspunde = (Button) dialog_mesaj.findViewById(R.id.btntrimite);
			btnRaspunde.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
					FreezeMessage=false;
					dialog_mesaj.dismiss();
					// Reply goes straight to the compose dialog, the same send path the main
					// button uses, but without that button's driver_uuid check.
					dialog.show();
	
				}
			});	
		 }
	}
}
