/*
 * Builds the home screen's buttons. Each button starts one Intent, made once in onCreate and
 * captured by open, so every tap on that button starts the same Intent object. The addresses
 * button's Intent carries first_screen "1", so ListBookmarks opens Map with the picked address
 * instead of handing it back. Back does not leave at once; a dialog decides.
 */
package com.belbezo.fantaxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Home: order a taxi, my addresses, settings, and the bar to dispatch, feedback and about. Back
 * asks to close the app; Yes returns RESULT_OK, which closes MainActivity too.
 */
public class FirstScreen extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.popup_show_down, R.anim.popup_hide_down);
		setContentView(R.layout.first_screen);

		findViewById(R.id.button1).setOnClickListener(open(new Intent(this, Map.class)));
		Intent bookmarks = new Intent(this, ListBookmarks.class);
		// ListBookmarks reads this extra; without it, a tap on a saved address returns that
		// address as a result rather than opening Map.
		bookmarks.putExtra("first_screen", "1");
		findViewById(R.id.button2).setOnClickListener(open(bookmarks));
		findViewById(R.id.buttonSettings).setOnClickListener(open(new Intent(this, Settings.class)));
		findViewById(R.id.textView2).setOnClickListener(open(new Intent(this, Dispecerat.class)));
		findViewById(R.id.textView3).setOnClickListener(open(new Intent(this, FeedBack.class)));
		findViewById(R.id.textView4).setOnClickListener(open(new Intent(this, DespreNoi.class)));
	}

	/**
	 * The listener keeps the very Intent passed in, so extras put on it after this call are still
	 * sent.
	 */
	private View.OnClickListener open(final Intent intent) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(intent);
			}
		};
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(FirstScreen.this);
		builder.setTitle(getResources().getString(R.string.CloseApp))
				.setMessage(getResources().getString(R.string.CloseAppConfirmation))
				.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The result must be set before finish, because finish is what delivers it
						// to the activity that started this one for a result.
						setResult(RESULT_OK);
						finish();
					}
				})
				.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// No only closes the dialog and leaves the home screen as it was.
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
