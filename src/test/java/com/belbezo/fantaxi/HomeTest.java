/*
 * Robolectric tests for the home screen and the screens reached from it. Each test starts a real
 * activity through the base class and clicks views by id. It then checks which activity that click
 * started, or what the server recorded after settle() has run the background requests and the
 * replies they post. Dialogs are checked through the latest alert and answered with press(), which
 * also runs the handler that the button posts.
 */
package com.belbezo.fantaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

/** Home, settings, report a problem, feedback, about, dispatch numbers. */
public class HomeTest extends AppTestBase {

	/**
	 * Each assertOpens takes the started intent off Robolectric's record, so every click is
	 * checked before the next one. Otherwise a later check could pick up an earlier screen's
	 * intent.
	 */
	@Test
	public void homeOpensEachScreenAndBackAsksBeforeClosing() {
		FirstScreen home = start(FirstScreen.class);
		assertOpens(home, R.id.button1, Map.class);
		click(home, R.id.button2);
		// The favourites button goes through click and started instead of assertOpens, because its
		// intent must also carry first_screen = "1".
		assertEquals("1", started(home, ListBookmarks.class).getStringExtra("first_screen"));
		assertOpens(home, R.id.buttonSettings, Settings.class);
		assertOpens(home, R.id.textView2, Dispecerat.class);
		assertOpens(home, R.id.textView3, FeedBack.class);
		assertOpens(home, R.id.textView4, DespreNoi.class);

		// Back only asks for confirmation. The negative button leaves the screen running, and the
		// positive button finishes it with RESULT_OK.
		home.onBackPressed();
		assertEquals(app.getString(R.string.CloseAppConfirmation), alertMessage());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		home.onBackPressed();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
	}

	@Test
	public void settingsShowsTheUserAndSavesTheNewName() throws Exception {
		// The device signs up before Settings opens, so the screen's load request finds this user.
		// The prefix is posted too, but only the number 2123 is expected in textView3.
		post("action=signup&first_name=Ana&prefix=07&phone=2123");
		Settings settings = start(Settings.class);
		// The user's details arrive through a background request and its posted reply, so the
		// fields are read only after settling.
		settle();
		EditText name = (EditText) settings.findViewById(R.id.editText1);
		assertEquals("Ana", name.getText().toString());
		assertEquals("2123", ((TextView) settings.findViewById(R.id.textView3)).getText().toString());
		assertOpens(settings, R.id.button1, ReportProblem.class);

		name.setText("Maria");
		click(settings, R.id.buttonDone);
		// Settling lets the save request reach the server before its stored first_name is read
		// back.
		settle();
		assertEquals("Maria", server.user(device).get("first_name"));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void reportProblemSendsThePickedProblemOnly() throws Exception {
		ReportProblem report = start(ReportProblem.class);
		Button save = (Button) report.findViewById(R.id.buttonDone);
		// Save starts disabled and becomes enabled only once a problem is picked.
		assertFalse(save.isEnabled());

		// Picking button1 and then button3 must leave only button3 selected. The loop checks that
		// exactly one background is blue, and the server later gets Problem3's text.
		click(report, R.id.button1);
		click(report, R.id.button3);
		assertTrue(save.isEnabled());
		int[] buttons = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5 };
		for (int id : buttons) {
			// getCreatedFromResId gives the drawable resource that the background was inflated
			// from, which is how the selection is detected.
			int background = shadowOf(report.findViewById(id).getBackground()).getCreatedFromResId();
			assertEquals(id == R.id.button3 ? R.drawable.button_selector_blue_nocorners
					: R.drawable.button_selector_white_nocorners, background);
		}
		((EditText) report.findViewById(R.id.editText1)).setText("B-12-ABC");
		click(report, R.id.buttonDone);
		settle();
		// A single problem record is expected, with the picked problem's text and the typed plate
		// stored under indicativ.
		assertEquals(1, server.problems().size());
		assertEquals(app.getString(R.string.Problem3), server.problems().get(0).get("problem"));
		assertEquals("B-12-ABC", server.problems().get(0).get("indicativ"));
		assertTrue(report.isFinishing());
	}

	@Test
	public void feedbackReachesTheServerAndOkGoesHome() throws Exception {
		FeedBack feedback = start(FeedBack.class);
		assertOpens(feedback, R.id.textView1, FirstScreen.class);
		assertOpens(feedback, R.id.textView4, DespreNoi.class);
		assertOpens(feedback, R.id.textView2, Dispecerat.class);

		((EditText) feedback.findViewById(R.id.editText1)).setText("Fast and friendly");
		click(feedback, R.id.button1);
		settle();
		// The first stored feedback entry must be the typed text, and a MessageSent alert follows.
		assertEquals("Fast and friendly", server.feedback().get(0));
		assertEquals(app.getString(R.string.MessageSent), alertMessage());
		// Pressing OK on that alert starts FirstScreen.
		press(DialogInterface.BUTTON_POSITIVE);
		started(feedback, FirstScreen.class);
	}

	@Test
	public void aboutBarNavigates() {
		DespreNoi about = start(DespreNoi.class);
		assertOpens(about, R.id.textView1, FirstScreen.class);
		assertOpens(about, R.id.textView3, FeedBack.class);
		assertOpens(about, R.id.textView2, Dispecerat.class);
	}

	@Test
	public void dispatchRowDialsItsNumberAndBarNavigates() {
		Dispecerat dispatch = start(Dispecerat.class);
		// A dispatch row starts an ACTION_DIAL intent whose data is "tel:" followed by that
		// company's number string.
		click(dispatch, R.id.layoutTelefonOrange2);
		Intent dial = shadowOf(dispatch).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + app.getString(R.string.SecondCompanyNo2), dial.getDataString());
		click(dispatch, R.id.layoutTelefonAtlas);
		// This row's intent is read straight from the record, because only its data string is
		// checked.
		assertEquals("tel:" + app.getString(R.string.SeventhCompanyNo),
				shadowOf(dispatch).getNextStartedActivity().getDataString());
		assertOpens(dispatch, R.id.textView1, FirstScreen.class);
		assertOpens(dispatch, R.id.textView3, FeedBack.class);
		assertOpens(dispatch, R.id.textView4, DespreNoi.class);
	}
}
