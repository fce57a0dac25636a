/*
 * Shows the device's saved addresses fetched from a web service and lets the user pick one or
 * delete one. onCreate opens a progress dialog and sends a list_bookmarks request keyed by the
 * installation id. ShowBookmarks parses the JSON reply, fills the ListView through
 * BookmarksListAdapter and installs a row click handler. The header edit button toggles
 * delete_mode, which that handler reads on every click to choose between a delete confirmation and
 * choosing the address. A chosen address either opens Map, when the caller passed first_screen
 * "1", or goes back to the caller as this activity's result.
 */
package com.belbezo.fantaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListBookmarks extends Activity {
	View convertView;
	/**
	 * Replaced with a new adapter on every ShowBookmarks call rather than updated in place.
	 */
	BookmarksListAdapter lista;
	ProgressDialog dialog;
	/**
	 * Read by the row listener at click time, so toggling it changes what a tap on an already
	 * shown row does; starting false means taps choose an address.
	 */
	Boolean delete_mode = false;
	/**
	 * Stays empty unless the launching intent carries first_screen; any value other than "1"
	 * (case-insensitive), including this empty default, makes a chosen address return as a result
	 * instead of opening Map.
	 */
	String first_screen  ="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.popup_show_down, R.anim.popup_hide_down);
		setContentView(R.layout.activity_list_bookmarks);
		// Set up dialog
		this.initializeDialog();	
		
		// Load bookmarks
		WebServiceListBookmarks webServiceTask = new WebServiceListBookmarks();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
		Installation installation = new Installation();
		String device_id = installation.id(this);
		if(getIntent().getStringExtra("first_screen") != null)
		{
			first_screen = getIntent().getStringExtra("first_screen");
		}
		// Every parameter rides in the query string here, so the pair list passed along is empty;
		// the delete request below does the opposite, with a bare URL and its parameters in the
		// pair list.
		String WEB_SERVICE_URL = getString(R.string.WEB_URL)+"?version=1.0&app_id=androidapp&action=list_bookmarks&device_id="+device_id;
		// ShowBookmarks dismisses the progress dialog opened by initializeDialog above, so a dialog
		// must be showing before this request starts.
		webServiceTask.execute(WEB_SERVICE_URL,this,nameValuePairs);

		Button btnDone = (Button)findViewById(R.id.buttonDone);
		btnDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish(); // Close this window				
			}
		});
		
		Button btnAdd = (Button)findViewById(R.id.buttonAddAddress);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Load add address page
				Intent data = new Intent(ListBookmarks.this, AddAddress.class);
				startActivity(data);
			}
		});
		
		final Button btnEdit = (Button)findViewById(R.id.buttonBack);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Enter / leave "edit mode"
				if(!delete_mode)
				{
					delete_mode = true;
					btnEdit.setText(getResources().getString(R.string.Cancel));
					btnEdit.setBackgroundResource(R.drawable.header_button_selector_blue);
					// Resize the listview
					ListView lv1 = (ListView)findViewById(R.id.list);
					// New layout params on each toggle keep the list between the header and the
					// add button in both modes; only the left margin differs.
					RelativeLayout.LayoutParams rel_btn = new RelativeLayout.LayoutParams(
		                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					
					// A zero margin in delete mode puts the list flush with the parent's left
					// edge.
					rel_btn.leftMargin = 0;
					// Place it between the header and the add button
					rel_btn.addRule(RelativeLayout.BELOW, R.id.relativeLayout1);
					rel_btn.addRule(RelativeLayout.ABOVE, R.id.buttonAddAddress);
					lv1.setLayoutParams(rel_btn);					
				}
				else
				{
					delete_mode = false;
					btnEdit.setText(getResources().getString(R.string.Modify));
					btnEdit.setBackgroundResource(R.drawable.header_button_selector);
					// Resize the listview
					ListView lv1 = (ListView)findViewById(R.id.list);
					RelativeLayout.LayoutParams rel_btn = new RelativeLayout.LayoutParams(
		                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					
					// Outside delete mode a left margin of -70 pixels pushes the leftmost 70
					// pixels of the list outside the parent.
					rel_btn.leftMargin = -70;
					// Place it between the header and the add button
					rel_btn.addRule(RelativeLayout.BELOW, R.id.relativeLayout1);
					rel_btn.addRule(RelativeLayout.ABOVE, R.id.buttonAddAddress);
					lv1.setLayoutParams(rel_btn);					
				}
			}
		});
	}
	
	/**
	 * Expects {"bookmarks":[{title, street, street_no, building, scara, details, latitude,
	 * longitude}, ...]}. A missing key or malformed JSON throws JSONException, which abandons the
	 * whole build, so no rows appear and only a debug log entry is written.
	 */
	public void ShowBookmarks(String result)
	{
		Log.d("Result",result);
		
		// Dismissed before parsing, so the dialog closes even when the reply cannot be parsed.
		dialog.dismiss();
		
		JSONArray jArray;
		try {
			JSONObject jsonRootObject = new JSONObject(result);
			jArray = jsonRootObject.getJSONArray("bookmarks");
			
			final ArrayAdapter<String> adapters = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);
			final ArrayList<BookmarksList> results = new ArrayList<BookmarksList>();

            // An empty array gives an adapter with no rows.
            for (int i = 0; i < jArray.length(); i++) 
            {
                JSONObject json_data = jArray.getJSONObject(i);
                adapters.add(json_data.getString("title"));
                
                BookmarksList bookmark = new BookmarksList();
                bookmark.setTitle(json_data.getString("title"));
                bookmark.setStreet(json_data.getString("street"));
                bookmark.setStreetNo(json_data.getString("street_no"));
                bookmark.setBuilding(json_data.getString("building"));
                bookmark.setScara(json_data.getString("scara"));
                bookmark.setDetails(json_data.getString("details"));
                // getDouble accepts a number or a numeric string; any other value throws and
                // abandons the list.
                bookmark.setLat(json_data.getDouble("latitude"));
                bookmark.setLon(json_data.getDouble("longitude"));
                
                results.add(bookmark);               
            }
			
            lista = new BookmarksListAdapter (this, results);
            final ListView lv1 = (ListView)findViewById(R.id.list);
            lv1.setAdapter(lista);
            
            lv1.setFastScrollEnabled(true);	
            
	    	// ListView Item Click Listener
	        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						final int position, long id) {
	            	// Position of the clicked item
	            	String pozitie = String.valueOf(position);
	                
	                // The cast holds because lista was built from the BookmarksList objects
	                // created above.
	                BookmarksList fullObject = (BookmarksList)lv1.getItemAtPosition(position);
	                
	                if(delete_mode)
	                {
	                    AlertDialog.Builder builder = new AlertDialog.Builder(ListBookmarks.this);
	                    builder.setMessage(getResources().getString(R.string.DeleteMessage))
	                           .setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
	                               public void onClick(DialogInterface dialog, int id) {
	                            	   // Delete bookmark
	                            	   initializeDialog();
					                   String WEB_SERVICE_URL = getString(R.string.WEB_URL);
					                   Installation installation = new Installation();
					                   String device_id = installation.id(ListBookmarks.this);
					                   WebServiceListBookmarks webServiceTask = new WebServiceListBookmarks();
					                   // Eight is only the initial capacity; five pairs are added.
					                   List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
					                   nameValuePairs.add(new BasicNameValuePair("version", "1.0"));
					                   nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
					                   nameValuePairs.add(new BasicNameValuePair("app_id", "androidapp"));
					                   nameValuePairs.add(new BasicNameValuePair("action", "delete_bookmark"));
					                   // The id sent is the zero-based row position as text, e.g.
					                   // tapping the third row sends "2".
					                   nameValuePairs.add(new BasicNameValuePair("bookmark_id", pozitie));
					                   // Flags this fresh task object as a delete request; the
					                   // list task started in onCreate is a separate object and is
					                   // unaffected.
					                   webServiceTask.delete = true;
					                   webServiceTask.execute(WEB_SERVICE_URL,ListBookmarks.this,nameValuePairs);        
	                               }
	                           })
	                           .setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
	                               public void onClick(DialogInterface dialog, int id) {
	                                   // User cancelled the dialog
	                               }
	                           });
	                    // Create the AlertDialog object and show it
	                    AlertDialog dialog = builder.create();
	                    dialog.show();
	                }
	                else
	                {
	                	if(first_screen.equalsIgnoreCase("1"))
	                	{
	                		
	    					// Opens Map on top of this screen, which stays open beneath it;
	    					// from_first is set only on this branch.
	    					Intent data = new Intent(ListBookmarks.this, Map.class);
	    					data.putExtra("street",fullObject.getStreet());	    					
	    					data.putExtra("street_no",fullObject.getStreetNo());
	    					data.putExtra("building",fullObject.getBuilding());
	    					data.putExtra("scara",fullObject.getScara());
	    					data.putExtra("details",fullObject.getDetails());
	    					data.putExtra("latitude",fullObject.getLat());
	    					data.putExtra("longitude",fullObject.getLon());
	    					data.putExtra("from_first","1");
	    					startActivity(data);

	                	}
	                	else
	                	{
	    					// Carries the same extras as the Map branch minus from_first, hands
	    					// them to whichever activity started this one for a result, then
	    					// closes this screen.
	    					Intent data = new Intent();
	    					data.putExtra("street",fullObject.getStreet());	    					
	    					data.putExtra("street_no",fullObject.getStreetNo());
	    					data.putExtra("building",fullObject.getBuilding());
	    					data.putExtra("scara",fullObject.getScara());
	    					data.putExtra("details",fullObject.getDetails());
	    					data.putExtra("latitude",fullObject.getLat());
	    					data.putExtra("longitude",fullObject.getLon());
	    					setResult(RESULT_OK, data);
	    					finish();
	                	}
	                }
	            }

	       }); 
			
		} 	
		catch (JSONException e) {
			Log.d("Error: ",e.getMessage());
		}
	}
	
	/**
	 * Ignores its argument and repeats onCreate's list_bookmarks request with the same URL and an
	 * empty pair list.
	 */
	public void RefreshList(String result)
	{
		// Reload bookmarks
		WebServiceListBookmarks webServiceTask = new WebServiceListBookmarks();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
		Installation installation = new Installation();
		String device_id = installation.id(this);
		String WEB_SERVICE_URL = getString(R.string.WEB_URL)+"?version=1.0&app_id=androidapp&action=list_bookmarks&device_id="+device_id;
		webServiceTask.execute(WEB_SERVICE_URL,this,nameValuePairs);		
	}
	
	private void initializeDialog()
	{
        // Stores the new dialog in the field that ShowBookmarks and the other handlers dismiss;
        // each call overwrites the previous reference. The indeterminate flag shows a spinner with
        // no progress value.
        dialog = ProgressDialog.show(this, "", getResources().getString(R.string.Loading), true);
        dialog.show();
	}
}
