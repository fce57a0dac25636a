package com.belbezo.fantaxi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Dispatch numbers of the taxi companies. A tap on a number's row opens the phone dialler with
 * that number; the bar leads to the home, feedback and about screens.
 */
public class Dispecerat extends Activity {

	// Each row's id, with the number it dials.
	private static final int[][] NUMBERS = {
		{ R.id.layoutTelefonRomtelecom, R.string.FirstCompanyNo },
		{ R.id.layoutTelefonOrange1, R.string.SecondCompanyNo },
		{ R.id.layoutTelefonOrange2, R.string.SecondCompanyNo2 },
		{ R.id.layoutTelefonVodafone1, R.string.ThirdCompanyNo },
		{ R.id.layoutTelefonVodafone2, R.string.ThirdCompanyNo2 },
		{ R.id.layoutTelefonRCS1, R.string.FourthCompanyNo },
		{ R.id.layoutTelefonRCS2, R.string.FourthCompanyNo2 },
		{ R.id.layoutTelefonCosmote1, R.string.FifthCompanyNo },
		{ R.id.layoutTelefonCosmote2, R.string.FifthCompanyNo2 },
		{ R.id.layoutTelefonZapp, R.string.SixthCompanyNo },
		{ R.id.layoutTelefonAtlas, R.string.SeventhCompanyNo } };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.popup_show_down, R.anim.popup_hide_down);
		setContentView(R.layout.dispecerat);

		findViewById(R.id.textView1).setOnClickListener(open(FirstScreen.class));
		findViewById(R.id.textView3).setOnClickListener(open(FeedBack.class));
		findViewById(R.id.textView4).setOnClickListener(open(DespreNoi.class));

		for (final int[] row : NUMBERS) {
			findViewById(row[0]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(row[1])));
					startActivity(intent);
				}
			});
		}
	}

	private View.OnClickListener open(final Class<?> screen) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Dispecerat.this, screen));
			}
		};
	}
}
