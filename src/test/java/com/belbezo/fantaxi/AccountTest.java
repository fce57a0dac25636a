/*
 * Drives sign-up through Robolectric, using the start, settle, click and next helpers and the
 * server and device fields of AppTestBase. signUp fills MainActivity's name, prefix and phone
 * fields and presses continue. confirm opens ConfirmCode with a code and presses done. The tests
 * check what the server stored for this device, the needs_activation flag in the USER preferences,
 * and which activity starts next.
 */
package com.belbezo.fantaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Start, sign up, why the phone, confirm code, device id. */
public class AccountTest extends AppTestBase {

	private MainActivity signUp(String name, String prefix, String phone) throws Exception {
		MainActivity main = start(MainActivity.class);
		settle();
		((EditText) main.findViewById(R.id.editText1)).setText(name);
		((EditText) main.findViewById(R.id.editText2)).setText(prefix);
		((EditText) main.findViewById(R.id.editText3)).setText(phone);
		click(main, R.id.buttonContinue);
		settle();
		return main;
	}

	private ConfirmCode confirm(String code) throws Exception {
		ConfirmCode confirm = start(ConfirmCode.class);
		((EditText) confirm.findViewById(R.id.editText1)).setText(code);
		click(confirm, R.id.buttonDone);
		settle();
		return confirm;
	}

	@Test
	public void startShowsSignupForNewDeviceAndFirstScreenOnceRegistered() throws Exception {
		MainActivity main = start(MainActivity.class);
		settle();
		assertNotNull(main.findViewById(R.id.buttonContinue));
		assertNull(shadowOf(main).getNextStartedActivity());
		// an answer that is no JSON, such as a proxy's error page, shows the form too
		CountDownLatch serverAnswer = new CountDownLatch(1);
		// The queued task holds the serial AsyncTask executor until the latch opens, so no
		// background request can answer while the garbled reply is checked.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> assertTrue(await(serverAnswer)));
		MainActivity garbled = start(MainActivity.class);
		// Hands the reply straight to the handler, as if the server had sent it.
		garbled.CheckIfIsRegistered("<html>502 Bad Gateway</html>");
		assertNotNull(garbled.findViewById(R.id.buttonContinue));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Opens the latch, which frees the executor for the later steps' requests.
		serverAnswer.countDown();

		signUp("Ana", "07", "2123");
		// The code the server made for this device is the right one, so registration completes.
		confirm(server.codeFor(device));
		main = start(MainActivity.class);
		settle();
		// Once registered, the start opens FirstScreen for a result, and that result is what can
		// close MainActivity.
		Intent first = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(FirstScreen.class.getName(), first.getComponent().getClassName());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		main.onBackPressed();
		assertFalse(main.isFinishing());
		// Plays FirstScreen's Yes answer back to MainActivity.
		shadowOf(main).receiveResult(first, Activity.RESULT_OK, null);
		assertTrue(main.isFinishing());
	}

	private static boolean await(CountDownLatch latch) {
		try {
			// Waits at most 15 seconds; a timeout or an interrupt returns false, which makes the
			// queued assertTrue throw.
			return latch.await(15, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			return false;
		}
	}

	@Test
	public void signupSendsTheFormSavesTheFlagAndOpensConfirmCode() throws Exception {
		MainActivity main = signUp("Ana", "07", "2123");
		assertEquals("Ana", server.user(device).get("first_name"));
		assertEquals("2123", server.user(device).get("phone"));
		assertNotNull(server.codeFor(device));
		// The flag is kept as the string "1" in the USER preferences.
		assertEquals("1", app.getSharedPreferences("USER", 0).getString("needs_activation", null));
		next(main, ConfirmCode.class);

		// with the flag saved, the next start opens ConfirmCode on top
		next(start(MainActivity.class), ConfirmCode.class);
	}

	@Test
	public void blankSignupFieldShowsTheHintAndSendsNothing() throws Exception {
		// A prefix of only spaces counts as blank, so the hint shows and the server gets no user.
		MainActivity main = signUp("Ana", "  ", "2123");
		assertEquals(app.getString(R.string.ProvideInfoToRegistered), alertMessage());
		assertNull(server.user(device));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void whyWeNeedThePhoneOpensInfoWhoseBackCloses() throws Exception {
		MainActivity main = start(MainActivity.class);
		settle();
		click(main, R.id.textView2);
		Info info = next(main, Info.class);
		click(info, R.id.buttonBack);
		assertTrue(info.isFinishing());
	}

	@Test
	public void confirmCodeRegistersWithTheSentCodeOnly() throws Exception {
		signUp("Ana", "07", "2123");
		// Picks a code sure to differ from the real one: "1111" if the real code is "0000",
		// otherwise "0000".
		confirm("0000".equals(server.codeFor(device)) ? "1111" : "0000");
		assertEquals(app.getString(R.string.CodeInvalid), alertMessage());
		assertEquals("0", server.user(device).get("registered"));
		// A wrong code leaves the flag at "1", so the next start still asks for a code.
		assertEquals("1", app.getSharedPreferences("USER", 0).getString("needs_activation", null));

		ConfirmCode confirm = confirm(server.codeFor(device));
		assertEquals("1", server.user(device).get("registered"));
		assertEquals("0", app.getSharedPreferences("USER", 0).getString("needs_activation", null));
		next(confirm, MainActivity.class);
		click(confirm, R.id.buttonBack);
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void installationIdStaysTheSame() {
		assertEquals(device, new Installation().id(app));
		// 36 is the length of a UUID string in its hyphenated 8-4-4-4-12 form.
		assertEquals(36, device.length());
	}
}
