/*
 * Shows a ratings screen whose only listener, on imageView2, closes it. Back is ignored, and the
 * three rating fields start at "0".
 */
package com.belbezo.fantaxi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class SubmitRattings extends Activity {

	ProgressDialog dialog;
	ImageView star1;
	ImageView star2;
	ImageView star3;
	ImageView star4;
	ImageView star5;
	ImageView star6;
	String usability="0";
	String accuracy="0";
	String reliability="0";
	
	public String WEB_SERVICE_URL="http://www.taxiservice.example/api/api/do";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition( R.anim.popup_show_down, R.anim.popup_hide_down);
		setContentView(R.layout.activity_submit_rattings);
		
		ImageView button=(ImageView)findViewById(R.id.imageView2);
		button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	SubmitRattings.this.finish();
    		 }
		});
		
	}
	
	@Override
	public void onBackPressed() {
	    // do nothing
	}
	
	private void initializeDialog()
	{
		dialog=ProgressDialog.show(SubmitRattings.this, "", getResources().getString(R.string.Loading), true);
		dialog.show();
	}
	
	/**
	 * Dismisses the dialog stored by initializeDialog and closes the screen, so initializeDialog
	 * must have run before this is called.
	 */
	public void Close(String result)
	{
		dialog.dismiss();
		SubmitRattings.this.finish();
	}
	
}
