/*
 * Saves an address that already has its details as a bookmark. onCreate reads the address parts
 * and coordinates from extras and prefills the title with the street. Done shows a progress
 * dialog, then sends twelve name-value pairs with action add_bookmark, using the typed title, to
 * WebServiceAddBookmark. BookmarkAdded dismisses the dialog and closes the screen.
 */
package com.belbezo.fantaxi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddBookmark extends Activity
{
	/**
	 * Filled from extras in onCreate and sent unchanged; any extra that is absent stays null.
	 */
	String edit_address_street,edit_address_street_no,edit_address_building_no,edit_address_scara,edit_address_more_details_no;
	Double latitude_sel, longitude_sel;
	ProgressDialog dialog;
	EditText titlu;

	private final View.OnClickListener buttonBack = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			finish();
		}
	};
	
	private final View.OnClickListener buttonDone = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The progress dialog must exist before the request starts, because BookmarkAdded
			// dismisses it. Without it, dialog is null there.
			initializeDialog();
			String WEB_SERVICE_URL = getString(R.string.WEB_URL);
			Installation installation = new Installation();
			String device_Id = installation.id(AddBookmark.this);
			WebServiceAddBookmark webServiceTask = new WebServiceAddBookmark();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					8);
			nameValuePairs
					.add(new BasicNameValuePair("version", "1.0"));
			nameValuePairs.add(new BasicNameValuePair("device_id", device_Id));
			nameValuePairs.add(new BasicNameValuePair("app_id", "androidapp"));
			nameValuePairs.add(new BasicNameValuePair("action",
					"add_bookmark"));
			nameValuePairs.add(new BasicNameValuePair("title",
					titlu.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("street",
					edit_address_street));
			nameValuePairs.add(new BasicNameValuePair("street_no",
					edit_address_street_no));
			nameValuePairs.add(new BasicNameValuePair("building",
					edit_address_building_no));
			nameValuePairs.add(new BasicNameValuePair("scara",
					edit_address_scara));
			nameValuePairs.add(new BasicNameValuePair("details",
					edit_address_more_details_no));
			nameValuePairs.add(new BasicNameValuePair("latitude",
					latitude_sel.toString()));
			nameValuePairs.add(new BasicNameValuePair("longitude",
					longitude_sel.toString()));
			// The URL, this activity and the pairs are passed in that order.
			webServiceTask.execute(WEB_SERVICE_URL, AddBookmark.this, nameValuePairs);
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.popup_show_down,
				R.anim.popup_hide_down);
		setContentView(R.layout.activity_add_bookmark);
		
		// Callers must use these keys: adresa, street_no, building_no, scara and more_details,
		// plus the two coordinate keys.
		edit_address_street=getIntent().getStringExtra("adresa");
		edit_address_street_no=getIntent().getStringExtra("street_no");
		edit_address_building_no=getIntent().getStringExtra("building_no");
		edit_address_scara=getIntent().getStringExtra("scara");
		edit_address_more_details_no=getIntent().getStringExtra("more_details");
		// A missing coordinate defaults to 0 and is sent as "0.0".
		latitude_sel=getIntent().getDoubleExtra("latitude_sel", 0);
		longitude_sel=getIntent().getDoubleExtra("longitude_sel", 0);
		titlu=(EditText)findViewById(R.id.editText1);
		// The street serves as the default title, which the user can change before pressing Done.
		titlu.setText(edit_address_street);
		
		findViewById(R.id.buttonBack).setOnClickListener(buttonBack);
		findViewById(R.id.buttonDone).setOnClickListener(buttonDone);

	}

	/**
	 * Closing returns to the previous activity; the result text is not inspected.
	 */
	public void BookmarkAdded(String result)
	{
		dialog.dismiss();
		finish();
	}

	private void initializeDialog()
	{
		// ProgressDialog.show already creates and displays an indeterminate dialog, and the
		// reference is kept so BookmarkAdded can dismiss it.
		dialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.Loading),true);
		dialog.show();
	}
	
	/**
	 * Left empty so the back key does nothing; the screen closes only through the back button or
	 * after the bookmark is added.
	 */
	@Override
	public void onBackPressed()
	{
		
	}

}
