/*
 * Second step of adding an address: shows the street text passed from the map screen and prefills
 * the editable street number. Pressing add requires a non-blank alias, otherwise it shows a
 * centred alert. With an alias, the form fields, device id and coordinates go as twelve name-value
 * pairs with action add_bookmark to WebServiceAddAddress, along with the URL from resources.
 * BookmarkAdded opens FirstScreen.
 */
package com.belbezo.fantaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddAddressNextStep extends Activity
{
	Double latitude_sel, longitude_sel;
	TextView adresa;
	ProgressDialog dialog;
	String adresa_selectata;
	String WEB_SERVICE_URL;

	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.popup_show_down,
				R.anim.popup_hide_down);
		setContentView(R.layout.activity_add_address);
		WEB_SERVICE_URL = getString(R.string.WEB_URL);

		
		adresa_selectata=getIntent().getStringExtra("edit_address_street");
		String edit_address_street_no=getIntent().getStringExtra("edit_address_street_no");
		
		EditText street_no = (EditText) findViewById(R.id.editText1);
		// Only a prefill: the street number sent is whatever this field holds when add is pressed.
		street_no.setText(edit_address_street_no);
		
		// Defaults to 0 when the extra is absent, so the request then carries "0.0".
		latitude_sel=getIntent().getDoubleExtra("latitude_sel", 0);
		longitude_sel=getIntent().getDoubleExtra("longitude_sel", 0);
		
		adresa = (TextView) findViewById(R.id.textView2);
		adresa.setText(adresa_selectata);
		findViewById(R.id.buttonAdd).setOnClickListener(buttonAddBookmark);
	}

	

	/**
	 * Starts FirstScreen without finishing this activity and does not inspect the result text.
	 */
	public void BookmarkAdded(String result)
	{
		
		Intent intent = new Intent(AddAddressNextStep.this,
				FirstScreen.class);
		startActivity(intent);
	}

	private void initializeDialog()
	{
		dialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.Loading),true);
		dialog.show();
	}
	
	
	private final View.OnClickListener buttonAddBookmark = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AddAddressNextStep.this);
			dialogBuilder.setMessage(getResources()
					.getString(R.string.InsertAlias));
			// OK only closes the alert; the form stays as it was.
			dialogBuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

			final AlertDialog dialog = dialogBuilder.create();
            
			EditText alias = (EditText) findViewById(R.id.editText4);
            String alias_txt=alias.getText().toString().trim();
            // A blank or all-space alias counts as empty, but the title sent below is the
            // untrimmed text.
            if (alias_txt.length() == 0)
			{
			
				dialog.show();
				// The message view is looked up after show() because the alert builds its views
				// when shown; centring it needs that order.
				TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
				messageText.setGravity(Gravity.CENTER);
			
			}
			else
			{
			EditText street_no = (EditText) findViewById(R.id.editText1);
			EditText building_no = (EditText) findViewById(R.id.editText2);
			EditText scara = (EditText) findViewById(R.id.editText5);
			EditText more_details = (EditText) findViewById(R.id.editText3);
			
			Installation installation = new Installation();
			String device_Id = installation.id(AddAddressNextStep.this);
			WebServiceAddAddress webServiceTask = new WebServiceAddAddress();
			// The capacity is only a starting size; the list grows to hold the twelve pairs.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					8);
			nameValuePairs
					.add(new BasicNameValuePair("version", "1.0"));
			nameValuePairs.add(new BasicNameValuePair("device_id", device_Id));
			nameValuePairs.add(new BasicNameValuePair("app_id", "androidapp"));
			nameValuePairs.add(new BasicNameValuePair("action",
					"add_bookmark"));
			nameValuePairs.add(new BasicNameValuePair("title",
					alias.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("street",
					adresa_selectata));
			nameValuePairs.add(new BasicNameValuePair("street_no",
					street_no.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("building",
					building_no.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("scara",
					scara.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("details",
					more_details.getText().toString()));
			// Never null here, because the coordinates come from getDoubleExtra as primitives and
			// are then boxed.
			nameValuePairs.add(new BasicNameValuePair("latitude",
					latitude_sel.toString()));
			nameValuePairs.add(new BasicNameValuePair("longitude",
					longitude_sel.toString()));
			webServiceTask.execute(WEB_SERVICE_URL, AddAddressNextStep.this, nameValuePairs);
           
		}
        }
    };
    
    String fill_address="0";
	
    
	@Override
	public void onBackPressed()
	{
		finish();
	}

}
