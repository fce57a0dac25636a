/*
 * Lets the user add street_no, building_no, scara and more_details to an address chosen elsewhere,
 * with the fields prefilled from intent extras. Done returns the four values and fill_address
 * through setResult(RESULT_OK) and closes the screen. The bookmark button instead forwards the
 * same values, plus the address text and coordinates, to AddBookmark. Both actions first require
 * at least one of street_no, building_no or more_details to be non-blank; otherwise they show the
 * MoreInfoAboutYourLocation hint. The same hint also pops up just after start whenever a
 * FILL_ADDRESS extra was supplied.
 */
package com.belbezo.fantaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class EditAddress extends Activity{
	
	TextView adresa;
	/**
	 * These default to 0.0 when the extras are absent and are only used when forwarding to
	 * AddBookmark.
	 */
	Double latitude_sel;
	Double longitude_sel;
	/**
	 * onCreate overwrites the "0" with the FILL_ADDRESS extra, which is null when the caller omits
	 * it. Done returns that value unchanged.
	 */
	String fill_address="0";	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.popup_show_down,	R.anim.popup_hide_down);
        setContentView(R.layout.activity_edit_address);   
        
        String adresa_selectata = getIntent().getStringExtra("ADDRESS_SELECTED");     
        fill_address = getIntent().getStringExtra("FILL_ADDRESS");
        
        String edit_address_street_no = getIntent().getStringExtra("edit_address_street_no");
        String edit_address_scara= getIntent().getStringExtra("edit_address_scara");
        String edit_address_building_no = getIntent().getStringExtra("edit_address_building_no");
        
        // editText1, editText4 and editText2 hold street_no, scara and building_no. Both click
        // handlers look up the same ids again, so a layout id change must be made in all three
        // places.
        EditText street_no = (EditText) findViewById( R.id.editText1 );
        EditText scara = (EditText) findViewById( R.id.editText4 );
        EditText building_no = (EditText) findViewById( R.id.editText2 );
        
        Log.d("Info","Bloc: "+getIntent().getStringExtra("edit_address_building_no")+", Scara: "+getIntent().getStringExtra("edit_address_scara"));
        
        // A missing extra gives null, which the EditText shows as empty text.
        scara.setText(edit_address_scara);
        building_no.setText(edit_address_building_no);
        street_no.setText(edit_address_street_no);
        // Puts the cursor after any prefilled street number so new typing appends to it.
        street_no.setSelection(street_no.getText().length());
        
        latitude_sel = getIntent().getDoubleExtra("latitude_sel", 0.0);
        longitude_sel = getIntent().getDoubleExtra("longitude_sel", 0.0);
        
        
        adresa = (TextView) findViewById( R.id.textView2 );
        adresa.setText(adresa_selectata);        
              
        
        findViewById(R.id.buttonBack).setOnClickListener(buttonBack);
        findViewById(R.id.buttonDone).setOnClickListener(buttonDone);
        findViewById(R.id.button1).setOnClickListener(buttonAddBookmark);
        
        //Show more info        
        if (fill_address!=null){
        	// The Handler is bound to the main thread's looper. Posting the Runnable builds and
        	// shows the dialog after onCreate has returned.
        	final Handler handler = new Handler();

            Runnable r = new Runnable() {
              public void run() {
                	
            	AlertDialog.Builder builder = new AlertDialog.Builder(EditAddress.this);
			    builder.setMessage(getResources().getString(R.string.MoreInfoAboutYourLocation));
			    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.dismiss();
			           }
			       });
			    
			    AlertDialog alert = builder.create();
				alert.show();
				
		    	// The message view exists only after show(), so its size and centring are set
		    	// afterwards.
		    	TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		    	messageText.setTextSize(16);
		    	messageText.setGravity(Gravity.CENTER);
          
              }
            };

            handler.postDelayed(r, 5);
        }              
        
    }
	
	/**
	 * Finishing without setResult gives a caller that used startActivityForResult RESULT_CANCELED
	 * and no data.
	 */
	private final View.OnClickListener buttonBack = new View.OnClickListener() {
        public void onClick(final View v) {            
            finish();
        }
    };
    
    private final View.OnClickListener buttonAddBookmark = new View.OnClickListener() {
        public void onClick(final View v) {            
            
        	AlertDialog.Builder builder = new AlertDialog.Builder(EditAddress.this);
		    builder.setMessage(getResources().getString(R.string.MoreInfoAboutYourLocation));
		    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		           }
		       });
		    
		    AlertDialog alert = builder.create();		 
		    EditText street_no = (EditText) findViewById( R.id.editText1 );
	        EditText building_no = (EditText) findViewById( R.id.editText2 );
	        EditText scara = (EditText) findViewById( R.id.editText4 );
	        EditText more_details = (EditText) findViewById( R.id.editText3 );
		    
	        // Blank means empty after trim(), and scara is not among the checked fields. For
	        // example, street_no "  ", building_no "" and more_details "" show the hint even if
	        // scara is filled.
	        if (street_no.getText().toString().trim().length()==0 && building_no.getText().toString().trim().length()==0 && more_details.getText().toString().trim().length()==0){
	        	alert.show();
	        	
		    	TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		    	messageText.setTextSize(16);
		    	messageText.setGravity(Gravity.CENTER);
	        } else {
		    
		        // EditAddress is not finished, so the user comes back here from AddBookmark with
		        // the fields still filled in.
		        Intent myIntent = new Intent(EditAddress.this, AddBookmark.class);	        	
			    myIntent.putExtra("street_no", street_no.getText().toString());
			    myIntent.putExtra("building_no", building_no.getText().toString());
			    myIntent.putExtra("scara", scara.getText().toString());
			    myIntent.putExtra("more_details", more_details.getText().toString());
			    myIntent.putExtra("adresa",adresa.getText().toString());	     
			    myIntent.putExtra("latitude_sel",latitude_sel);
			    myIntent.putExtra("longitude_sel",longitude_sel);
			    
			    startActivity(myIntent);
	        }
        }
    };
    
    private final View.OnClickListener buttonDone = new View.OnClickListener() {
        public void onClick(final View v) {
        	
        	AlertDialog.Builder builder = new AlertDialog.Builder(EditAddress.this);
		    builder.setMessage(getResources().getString(R.string.MoreInfoAboutYourLocation));
		    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		           }
		       });
		    
		    AlertDialog alert = builder.create();		    
		    
		    EditText street_no = (EditText) findViewById( R.id.editText1 );
	        EditText building_no = (EditText) findViewById( R.id.editText2 );
	        EditText scara = (EditText) findViewById( R.id.editText4 );
	        EditText more_details = (EditText) findViewById( R.id.editText3 );	        
	        
	        // This is the same blank check as for bookmarks, so Done cannot return a result when
	        // all three checked fields are blank.
	        if (street_no.getText().toString().trim().length()==0 && building_no.getText().toString().trim().length()==0 && more_details.getText().toString().trim().length()==0){
	        	alert.show();	        	
		    	TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		    	messageText.setTextSize(16);
		    	messageText.setGravity(Gravity.CENTER);
	        } else {        
	        	
	        	    // The result keys reuse the extra names read in onCreate, except more_details,
	        	    // which goes back as edit_address_more_details_no.
	        	    Intent data = new Intent();
                    data.putExtra("edit_address_street_no", street_no.getText().toString());
                    data.putExtra("edit_address_building_no", building_no.getText().toString());
                    data.putExtra("edit_address_scara", scara.getText().toString());
                    
                    Log.d("Info","Bloc: "+building_no.getText().toString()+", Scara: "+scara.getText().toString());
                    
                    data.putExtra("edit_address_more_details_no", more_details.getText().toString());
                    data.putExtra("fill_address",fill_address);                    
                    
                    // setResult must run before finish() for the caller to receive RESULT_OK and
                    // this data.
                    setResult(Activity.RESULT_OK, data);    
                    
		            finish();	         
	        }
        }
    };
}
