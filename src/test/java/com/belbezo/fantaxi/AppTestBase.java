package com.belbezo.fantaxi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.TaxiServer;

/**
 * Starts the stand-in taxi server where WEB_URL points, and drives the app's background work:
 * AsyncTask requests (and the geocoder stand-in) on AsyncTask.SERIAL_EXECUTOR, replies and
 * java.util.Timer ticks posted to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected TaxiServer server;
	protected Application app;
	protected String device;
	private final java.util.Map<Activity, ActivityController<?>> controllers = new java.util.HashMap<>();

	@Before
	public void startServer() {
		app = RuntimeEnvironment.getApplication();
		server = TaxiServer.startOnce(Uri.parse(app.getString(R.string.WEB_URL)).getPort());
		server.reset();
		device = new Installation().id(app);
	}

	/** Waits for the requests under way and runs what their replies post, a few rounds deep. */
	protected void settle() throws InterruptedException {
		for (int i = 0; i < 4; i++) {
			CountDownLatch latch = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
			assertTrue(latch.await(15, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the handlers posted for the next given seconds of the main looper's clock, second by second. */
	protected void idleFor(int seconds) {
		for (int i = 0; i < seconds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	/** For work on real time (java.util.Timer): settles until the condition holds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			settle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** Ends a screen as Android does once it is finished or turned: pause, stop, destroy. */
	protected void destroy(Activity activity) {
		controllers.get(activity).pause().stop().destroy();
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app, type));
	}

	/** Checks that the given screen started the given one last, and returns its intent. */
	protected Intent started(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no " + type.getSimpleName() + " started", intent != null
				&& type.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}

	/** Starts the screen that the given one started last, as Android would. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		return start(type, started(from, type));
	}

	protected void assertOpens(Activity activity, int id, Class<?> type) {
		click(activity, id);
		started(activity, type);
	}

	/** The device's last fix, as the network provider gives it (the host's part). */
	protected void setLocation(double latitude, double longitude) {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(location);
	}

	/** A finger dragged across the view from one point to another, then lifted. */
	protected void drag(View view, float fromX, float fromY, float toX, float toY) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Sends the server a request as this device would, e.g. post("action=signup&first_name=Ana"). */
	protected String post(String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.WEB_URL)).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write((form + "&device_id=" + device).getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Presses a button of the dialog shown last; its handler runs through the main looper. */
	protected void press(int which) {
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the dialog shown last. */
	protected String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	protected void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
	}
}
