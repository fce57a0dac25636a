/*
 * Robolectric tests for ordering a car, from choosing the address through the offer, the wait,
 * driver messages and arrival. The server side is driven from the tests: post() creates orders as
 * this device, and server.driverAccept, driverCancel and driverMessage act as the driver. Steps
 * posted to the main looper advance with idleFor, while screens that poll on a java.util.Timer are
 * awaited in real time with waitFor. Results between screens are never delivered on their own. A
 * test starts the next screen from the recorded intent, then hands its result code and intent back
 * with receiveResult.
 */
package com.belbezo.fantaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The order screen, calling a taxi, the offer, waiting for the car, messages, arrival. */
public class OrderTest extends AppTestBase {

	@Before
	public void sounds() {
		// MediaPlayer.create needs to know the sound's length under Robolectric: the host's part
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// This fix uses the same coordinates as order(), so the address looked up for Map is the
		// one CallTaxi orders.
		setLocation(44.4268, 26.1025);
	}

	/**
	 * The extras of a CallTaxi launch. The placement test checks that street, number, scara and
	 * latitude reach the server unchanged.
	 */
	private Intent order() {
		return new Intent(app, CallTaxi.class).putExtra("edit_address_street", "Strada Lipscani")
				.putExtra("edit_address_street_no", "12").putExtra("edit_address_building_no", "B1")
				.putExtra("edit_address_scara", "2").putExtra("edit_address_more_details_no", "et 2")
				.putExtra("latitude_sel", 44.4268).putExtra("longitude_sel", 26.1025);
	}

	/**
	 * Company, plate and driver id as the offer, wait and arrival screens expect them. "d1"
	 * matches the driver id given to server.driverAccept in these tests.
	 */
	private Intent car(Class<?> screen) {
		return new Intent(app, screen).putExtra("companie_taxi", "Taxi Star").putExtra("numar_masina", "B-12-ABC")
				.putExtra("driver_uuid", "d1");
	}

	/**
	 * Returns the dialog shown last by any screen, so a new dialog replaces the one a test held
	 * before.
	 */
	private Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void orderScreenTakesTheAddressFromLookupDetailsFavouritesAndNearbyPlaces() throws Exception {
		Map map = start(Map.class);
		// The shown street and number come from looking up the fix in the background, so the test
		// settles before reading them.
		settle();
		assertEquals("Strada Lipscani", text(map, R.id.currentAddressTextView));
		assertEquals("12", text(map, R.id.currentAddressNoTextView));

		click(map, R.id.transparent_panel);
		Intent details = started(map, EditAddress.class);
		assertEquals("Strada Lipscani", details.getStringExtra("ADDRESS_SELECTED"));
		// EditAddress is answered by hand with a new street number. Only that number changes on
		// screen.
		shadowOf(map).receiveResult(details, Activity.RESULT_OK, new Intent().putExtra("edit_address_street_no", "14")
				.putExtra("edit_address_building_no", "B1"));
		assertEquals("14", text(map, R.id.currentAddressNoTextView));

		click(map, R.id.buttonSettings);
		Intent favourites = started(map, ListBookmarks.class);
		// A favourite's result replaces both street and number, and it also brings building, scara
		// and coordinates.
		shadowOf(map).receiveResult(favourites, Activity.RESULT_OK, new Intent().putExtra("street", "Calea Mosilor")
				.putExtra("street_no", "45").putExtra("building", "M1").putExtra("scara", "B").putExtra("latitude", 44.4356).putExtra("longitude", 26.1105));
		assertEquals("Calea Mosilor", text(map, R.id.currentAddressTextView));
		assertEquals("45", text(map, R.id.currentAddressNoTextView));

		click(map, R.id.buttonNearbyPlaces);
		settle();
		assertEquals(View.VISIBLE, map.findViewById(R.id.popup_window).getVisibility());
		ListView places = (ListView) map.findViewById(R.id.list);
		NearbyPlacesList nearest = (NearbyPlacesList) places.getAdapter().getItem(0);
		// Picking the first nearby place hides the popup and shows that place's address.
		places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
		assertEquals(View.GONE, map.findViewById(R.id.popup_window).getVisibility());
		assertEquals(nearest.getAdresa(), text(map, R.id.currentAddressTextView));

		click(map, R.id.CallTaxi);
		Intent call = started(map, CallTaxi.class);
		assertEquals(nearest.getAdresa(), call.getStringExtra("edit_address_street"));
		assertTrue(call.getBooleanExtra("nearby_place_selected", false));
		// With a nearby place the building and scara extras are empty strings, and the coordinates
		// are the place's own.
		assertEquals("", call.getStringExtra("edit_address_building_no"));
		assertEquals("", call.getStringExtra("edit_address_scara"));
		assertEquals(nearest.getLatitude(), call.getDoubleExtra("latitude_sel", 0), 1e-9);
	}

	@Test
	public void orderWithoutAHouseNumberAsksForDetailsFirstAndShowsWhyNoCarCame() throws Exception {
		Map map = start(Map.class, new Intent(app, Map.class).putExtra("from_first", "1")
				.putExtra("street", "Piata Romana").putExtra("street_no", "").putExtra("latitude", 44.4465)
				.putExtra("longitude", 26.0978));
		settle();
		assertEquals("Piata Romana", text(map, R.id.currentAddressTextView));

		// With an empty house number, Call opens EditAddress marked FILL_ADDRESS "1" instead of
		// CallTaxi. A result carrying fill_address "1" then goes on to start CallTaxi with the
		// filled number.
		click(map, R.id.CallTaxi);
		Intent details = started(map, EditAddress.class);
		assertEquals("1", details.getStringExtra("FILL_ADDRESS"));
		shadowOf(map).receiveResult(details, Activity.RESULT_OK, new Intent().putExtra("edit_address_street_no", "7")
				.putExtra("fill_address", "1"));
		Intent call = started(map, CallTaxi.class);
		assertEquals("Piata Romana", call.getStringExtra("edit_address_street"));
		assertEquals("7", call.getStringExtra("edit_address_street_no"));
		assertEquals(44.4465, call.getDoubleExtra("latitude_sel", 0), 1e-9);

		// CallTaxi's cancel code chooses the alert. For example, "1" shows NoTaxiAvailable and "2"
		// shows OrderCanceledByDriver.
		shadowOf(map).receiveResult(call, Activity.RESULT_CANCELED, new Intent().putExtra("cancel", "1"));
		assertEquals(app.getString(R.string.NoTaxiAvailable), alertMessage());
		click(map, R.id.CallTaxi);
		shadowOf(map).receiveResult(started(map, CallTaxi.class), Activity.RESULT_CANCELED,
				new Intent().putExtra("cancel", "2"));
		assertEquals(app.getString(R.string.OrderCanceledByDriver), alertMessage());
	}

	@Test
	public void callTaxiPlacesTheOrderAndOpensTheOfferWhenADriverTakesIt() throws Exception {
		CallTaxi call = start(CallTaxi.class, order());
		// The order is placed after the first second on the looper clock, and settling then lets
		// its request reach the server.
		idleFor(1);
		settle();
		java.util.Map<String, String> placed = server.order(device);
		assertEquals("Strada Lipscani", placed.get("street"));
		assertEquals("12", placed.get("street_no"));
		assertEquals("2", placed.get("scara"));
		// Coordinates are stored as strings, so 44.4268 comes back as "44.4268".
		assertEquals("44.4268", placed.get("latitude"));

		// CallTaxi learns of the acceptance by real-time polling, hence waitFor. The offer gets
		// the 6 minutes as the string "6".
		server.driverAccept(device, "Taxi Star", "B-12-ABC", 6, "d1");
		waitFor(() -> call.isFinishing());
		Intent offer = started(call, ShowETA.class);
		assertEquals("Taxi Star", offer.getStringExtra("companie_taxi"));
		assertEquals("B-12-ABC", offer.getStringExtra("numar_masina"));
		assertEquals("6", offer.getStringExtra("eta"));
		assertEquals("d1", offer.getStringExtra("driver_uuid"));
	}

	@Test
	public void callTaxiReturnsTwoOnADriverCancelAndThreeWhenClosed() throws Exception {
		CallTaxi call = start(CallTaxi.class, order());
		idleFor(1);
		settle();
		server.driverAccept(device, "Taxi Star", "B-12-ABC", 6, "d1");
		// Here the driver accepts and cancels before any poll sees it. CallTaxi still ends with
		// RESULT_CANCELED and the cancel code "2".
		server.driverCancel(device);
		waitFor(() -> call.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(call).getResultCode());
		assertEquals("2", shadowOf(call).getResultIntent().getStringExtra("cancel"));

		CallTaxi closed = start(CallTaxi.class, order());
		idleFor(1);
		settle();
		// Closing with imageView1 returns code "3" and removes the order from the server.
		click(closed, R.id.imageView1);
		settle();
		assertTrue(closed.isFinishing());
		assertEquals("3", shadowOf(closed).getResultIntent().getStringExtra("cancel"));
		assertEquals(null, server.order(device));

		// closed within the first second: no order is placed after the cancel
		CallTaxi early = start(CallTaxi.class, order());
		// Closing before the first second prevents the pending placement as well. One looper
		// second later there is still no order.
		click(early, R.id.imageView1);
		settle();
		idleFor(1);
		settle();
		assertTrue(early.isFinishing());
		assertEquals(null, server.order(device));
	}

	@Test
	public void offerShowsTheEtaAndAcceptOpensTheWaitWithOneMinuteLess() throws Exception {
		CallTaxi call = start(CallTaxi.class, order());
		idleFor(1);
		settle();
		// The offer opens over the order that CallTaxi placed, so accepting has an order to mark.
		ShowETA offer = start(ShowETA.class, car(ShowETA.class).putExtra("eta", "5"));
		assertEquals("5 min", text(offer, R.id.etaTextView));
		// textView2 counts down in real time. The later test shows that when it reaches "0" the
		// offer opens RequestCanceled.
		waitFor(() -> text(offer, R.id.textView2).equals("9"));

		click(offer, R.id.button2);
		settle();
		// Accepting marks the order accepted = "1" and opens the wait with eta as an int one
		// minute lower: the offer's "5" becomes 4.
		assertEquals("1", server.order(device).get("accepted"));
		Intent wait = started(offer, CallTaxiNow.class);
		assertEquals(4, wait.getIntExtra("eta", 0));
		assertEquals("d1", wait.getStringExtra("driver_uuid"));
		assertTrue(offer.isFinishing());
	}

	@Test
	public void offerCancelledOrLeftToRunOutOpensRequestCancelled() throws Exception {
		ShowETA offer = start(ShowETA.class, car(ShowETA.class).putExtra("eta", "5"));
		click(offer, R.id.button1);
		started(offer, RequestCanceled.class);
		assertTrue(offer.isFinishing());

		ShowETA ignored = start(ShowETA.class, car(ShowETA.class).putExtra("eta", "5"));
		// Left alone, the counter reaches "0", the offer finishes and RequestCanceled opens.
		waitFor(() -> ignored.isFinishing());
		assertEquals("0", text(ignored, R.id.textView2));
		started(ignored, RequestCanceled.class);
	}

	@Test
	public void requestCancelledCancelsTheOrderAfterTwoSeconds() throws Exception {
		// import_reservation creates this device's order without CallTaxi. RequestCanceled keeps
		// it after one looper second and has removed it after two.
		post("action=import_reservation&street=Strada Lipscani&street_no=12&eta=5");
		RequestCanceled cancelled = start(RequestCanceled.class);
		idleFor(1);
		settle();
		assertNotNull(server.order(device));
		idleFor(1);
		settle();
		assertEquals(null, server.order(device));
		assertTrue(cancelled.isFinishing());
	}

	/**
	 * Imports an order, has the driver accept it with minutesLeft, and opens the wait with eta 3.
	 * It returns once the wait has started a screen for a result, which is CheckTime. At that
	 * point the clock reads minutes and seconds in the 03:5x range, for example "03:58".
	 */
	private CallTaxiNow waitingForTheCar(int minutesLeft) throws Exception {
		post("action=import_reservation&street=Strada Lipscani&street_no=12&eta=5");
		server.driverAccept(device, "Taxi Star", "B-12-ABC", minutesLeft, "d1");
		CallTaxiNow now = start(CallTaxiNow.class, car(CallTaxiNow.class).putExtra("eta", 3));
		waitFor(() -> shadowOf(now).peekNextStartedActivityForResult() != null);
		assertTrue(text(now, R.id.etaTextView).matches("03:5\\d"));
		return now;
	}

	/** CheckTime's answer, as CheckTime gives it for the intent CallTaxiNow started it with. */
	private CheckTime check(CallTaxiNow now) {
		// CheckTime answers after three one-second steps, so idleFor(3) brings it to its result
		// before that result is handed back to the wait.
		Intent check = started(now, CheckTime.class);
		CheckTime time = start(CheckTime.class, check);
		idleFor(3);
		shadowOf(now).receiveResult(check, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
		return time;
	}

	@Test
	public void waitCountsDownChecksTheTimeAndAnnouncesTheArrival() throws Exception {
		CallTaxiNow now = waitingForTheCar(0);
		// With the driver at 0 minutes the check answers OK, and the wait's FreezeMessage stays
		// false.
		assertEquals(Activity.RESULT_OK, shadowOf(check(now)).getResultCode());
		assertFalse(now.FreezeMessage);

		// the countdown has run to its last seconds
		now.seconds = 2;
		// Setting seconds to 2 brings the countdown to its end. Arrival is detected by a view with
		// id 1 appearing, and clicking that view later opens SubmitRattings.
		waitFor(() -> now.findViewById(1) != null);
		assertEquals(app.getString(R.string.Arrived), text(now, R.id.etaTextView));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification arrived = shadowOf(notifications).getAllNotifications().get(0);
		Intent tapped = shadowOf(arrived.contentIntent).getSavedIntent();
		assertEquals(ArrivingNow.class.getName(), tapped.getComponent().getClassName());
		// The arrival notification's tap intent targets ArrivingNow and carries a positive
		// seconds_all.
		assertTrue(tapped.getIntExtra("seconds_all", 0) > 0);
		// ArrivingNow opens too, and when its seconds run out its result opens Arrived
		IntentForResult opened = shadowOf(now).getNextStartedActivityForResult();
		// The wait also starts ArrivingNow for a result, under REQUEST_CODE_ARRIVING.
		assertEquals(CallTaxiNow.REQUEST_CODE_ARRIVING, opened.requestCode);
		ArrivingNow arriving = start(ArrivingNow.class, opened.intent);
		assertEquals(app.getString(R.string.Car) + " B-12-ABC " + app.getString(R.string.From) + " Taxi Star",
				text(arriving, R.id.textView1));
		// With seconds_all at 0, ArrivingNow finishes on its next tick with RESULT_CANCELED and
		// the plate. Handing that result back opens Arrived and finishes the wait.
		arriving.seconds_all = 0;
		waitFor(() -> arriving.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(arriving).getResultCode());
		assertEquals("B-12-ABC", shadowOf(arriving).getResultIntent().getStringExtra("numar_masina"));
		shadowOf(now).receiveResult(opened.intent, shadowOf(arriving).getResultCode(), shadowOf(arriving).getResultIntent());
		assertEquals("B-12-ABC", started(now, Arrived.class).getStringExtra("numar_masina"));
		assertTrue(now.isFinishing());

		// Clearing the finishing flag makes the later isFinishing check prove that clicking view 1
		// finished the wait again.
		shadowOf(now).resetIsFinishing();
		click(now, 1);
		started(now, SubmitRattings.class);
		assertTrue(now.isFinishing());
	}

	@Test
	public void trafficCheckShowsTwoLinesThenAnswersOrCancels() throws Exception {
		// CheckTime's text changes at the first and second seconds. At the third it answers
		// RESULT_OK and echoes back the minute it was given, here 4.
		CheckTime time = start(CheckTime.class, new Intent(app, CheckTime.class).putExtra("minute", 4));
		idleFor(1);
		assertEquals(app.getString(R.string.CheckingDriverPosition), text(time, R.id.textView1));
		idleFor(1);
		assertEquals(app.getString(R.string.CheckingTraficConditions), text(time, R.id.textView1));
		idleFor(1);
		assertEquals(Activity.RESULT_OK, shadowOf(time).getResultCode());
		assertEquals(4, shadowOf(time).getResultIntent().getIntExtra("minute", 0));

		CheckTimeFake fake = start(CheckTimeFake.class);
		idleFor(3);
		assertEquals(Activity.RESULT_OK, shadowOf(fake).getResultCode());

		// a driver who took the order and gave up before the wait began: the alert, then the wait closes
		post("action=import_reservation&street=Strada Lipscani&street_no=12&eta=5");
		// The driver accepts and cancels before the wait opens, so the check intent carries
		// timeCancel 1. CheckTime then shows an alert instead of finishing, and only the positive
		// button returns RESULT_CANCELED.
		server.driverAccept(device, "Taxi Star", "B-12-ABC", 5, "d1");
		server.driverCancel(device);
		CallTaxiNow now = start(CallTaxiNow.class, car(CallTaxiNow.class).putExtra("eta", 3));
		waitFor(() -> shadowOf(now).peekNextStartedActivityForResult() != null);
		Intent check = started(now, CheckTime.class);
		assertEquals(1, check.getIntExtra("timeCancel", 0));
		CheckTime cancelled = start(CheckTime.class, check);
		idleFor(3);
		assertFalse(cancelled.isFinishing());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		shadowOf(now).receiveResult(check, Activity.RESULT_CANCELED, shadowOf(cancelled).getResultIntent());
		assertTrue(now.isFinishing());
		// once Android destroys it, its countdown stops
		destroy(now);
		settle();
		String shown = text(now, R.id.etaTextView);
		Thread.sleep(1500);
		settle();
		assertEquals(shown, text(now, R.id.etaTextView));
	}

	@Test
	public void aCarFoundAfterTheWaitRanOutStillOpensTheTimeCheck() throws Exception {
		post("action=import_reservation&street=Strada Lipscani&street_no=12&eta=5");
		// Eta 0 with seconds_all 1 lets the wait run out almost at once, and seconds_all goes
		// below zero. A driver accepting afterwards still opens CheckTime, with minute 2.
		CallTaxiNow now = start(CallTaxiNow.class, car(CallTaxiNow.class).putExtra("eta", 0));
		now.seconds_all = 1;
		waitFor(() -> now.seconds_all < 0);
		server.driverAccept(device, "Taxi Star", "B-12-ABC", 2, "d1");
		waitFor(() -> shadowOf(now).peekNextStartedActivityForResult() != null);
		assertEquals(2, started(now, CheckTime.class).getIntExtra("minute", 0));
	}

	@Test
	public void messagesGoBothWaysWhileWaitingAndADriverCancelEndsTheWait() throws Exception {
		CallTaxiNow now = waitingForTheCar(5);
		check(now);
		// The compose dialog sends the typed text with btntrimite. It then closes, and a dialog
		// with btncancel follows.
		click(now, R.id.buttonTrimiteMesaj);
		Dialog compose = dialog();
		((android.widget.EditText) compose.findViewById(R.id.etsearch)).setText("I'm at the gate");
		compose.findViewById(R.id.btntrimite).performClick();
		settle();
		assertEquals("I'm at the gate", server.sentToDriver(device).get(0));
		assertFalse(compose.isShowing());
		assertNotNull(dialog().findViewById(R.id.btncancel));

		// A polled driver message appears in a dialog as the trimmed MessageFromDriver text, a
		// space, and the message. Its btntrimite reopens the same compose dialog.
		server.driverMessage(device, "Two minutes");
		waitFor(() -> dialog().findViewById(R.id.tv) != null);
		assertEquals(app.getString(R.string.MessageFromDriver).trim() + " Two minutes",
				((android.widget.TextView) dialog().findViewById(R.id.tv)).getText().toString());
		dialog().findViewById(R.id.btntrimite).performClick();
		assertTrue(compose.isShowing());

		// A driver cancel during the wait finishes it and opens ComandaAnulata, which imageView2
		// closes.
		server.driverCancel(device);
		waitFor(() -> now.isFinishing());
		Intent cancelled = started(now, ComandaAnulata.class);
		ComandaAnulata anulata = start(ComandaAnulata.class, cancelled);
		click(anulata, R.id.imageView2);
		assertTrue(anulata.isFinishing());
		// After the wait is destroyed, the message is still unread on the server, so no poll took
		// it.
		destroy(now);
		assertEquals("After", waitedForMessage("After"));
	}

	/** A driver's message, read back off the server after two polls' time: what no screen polled. */
	private String waitedForMessage(String text) throws Exception {
		// Settling first finishes requests already under way, so only polls made after the message
		// can take it. check_messages then reads it as this device.
		settle();
		server.driverMessage(device, text);
		Thread.sleep(2500);
		settle();
		return post("action=check_messages");
	}

	@Test
	public void withoutADriverIdNoMessageCanBeSent() throws Exception {
		// With a blank or empty driver id, the message button opens a dialog with btncancel but
		// with no text field.
		CallTaxiNow now = start(CallTaxiNow.class, car(CallTaxiNow.class).putExtra("driver_uuid", " "));
		click(now, R.id.buttonTrimiteMesaj);
		assertNotNull(dialog().findViewById(R.id.btncancel));
		assertEquals(null, dialog().findViewById(R.id.etsearch));

		Arrived arrived = start(Arrived.class, car(Arrived.class).putExtra("driver_uuid", ""));
		click(arrived, R.id.buttonTrimiteMesaj);
		assertEquals(null, dialog().findViewById(R.id.etsearch));
		click(arrived, R.id.buttonInchide);
	}

	@Test
	public void arrivedShowsTheCarTakesMessagesAndClosesToTheRating() throws Exception {
		// textView1 joins the Car string, the plate, the From string and the company.
		Arrived arrived = start(Arrived.class, car(Arrived.class));
		assertEquals(app.getString(R.string.Car) + " B-12-ABC " + app.getString(R.string.From) + " Taxi Star",
				text(arrived, R.id.textView1));
		click(arrived, R.id.buttonTrimiteMesaj);
		Dialog compose = dialog();
		((android.widget.EditText) compose.findViewById(R.id.etsearch)).setText("Coming down");
		compose.findViewById(R.id.btntrimite).performClick();
		settle();
		assertEquals("Coming down", server.sentToDriver(device).get(0));

		server.driverMessage(device, "Here");
		waitFor(() -> dialog().findViewById(R.id.tv) != null);
		// btncancel closes the driver's message dialog.
		dialog().findViewById(R.id.btncancel).performClick();
		assertFalse(dialog().isShowing());

		// a screen ended without Close, e.g. turned, polls no more
		destroy(arrived);
		assertEquals("Later", waitedForMessage("Later"));

		Arrived closing = start(Arrived.class, car(Arrived.class));
		click(closing, R.id.buttonInchide);
		// next() starts SubmitRattings from Close's recorded intent, and imageView2 closes it.
		SubmitRattings rating = next(closing, SubmitRattings.class);
		assertTrue(closing.isFinishing());
		click(rating, R.id.imageView2);
		assertTrue(rating.isFinishing());
	}
}
