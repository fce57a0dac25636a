/*
 * Shows the same three-step timed check as CheckTime, with two progress texts at one and two
 * seconds. After three seconds it always returns RESULT_OK with an empty intent, so the result
 * carries no "minute" extra.
 */
package com.belbezo.fantaxi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

public class CheckTimeFake extends Activity {

	public TextView tv;
	public Integer minutes,timeCancel;
	public Integer secunde;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.popup_show_down, R.anim.popup_hide_down);
		setContentView(R.layout.activity_checktime);
		
		tv = (TextView)findViewById(R.id.textView1);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				tv.setText(getResources().getString(R.string.CheckingDriverPosition));
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						tv.setText(getResources().getString(R.string.CheckingTraficConditions));
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent data = new Intent();
					    		setResult(RESULT_OK, data);
								finish();
							}
						}, 1000);
					}
				}, 1000);
			}
		}, 1000);
		
	}
	
	 @Override
	 public void onBackPressed() {
		   // Back is disabled while the check is running
	 }
}
