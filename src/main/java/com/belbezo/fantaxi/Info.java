/*
 * Shows the activity_info layout with the slide-in transition; its back button only finishes this
 * screen and sets no result.
 */
package com.belbezo.fantaxi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Why the app needs the phone number. buttonBack closes it.
 */
public class Info extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.popup_show_down, R.anim.popup_hide_down);
		setContentView(R.layout.activity_info);

		findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
