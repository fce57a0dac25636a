/*
 * Exercises the address screens end to end. ListBookmarks lists, hands back and deletes saved
 * addresses. AddAddress looks up the address under the map and moves on to AddAddressNextStep to
 * save it. EditAddress prefills and returns details, and AddBookmark stores a favourite.
 * listWithTwo posts two bookmarks to the server before the list starts. row builds a row view from
 * the adapter, and tap clicks one the way the ListView would.
 */
package com.belbezo.fantaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** My addresses, deleting one, picking one on the map, saving it, address details, favourites. */
public class AddressesTest extends AppTestBase {

	private ListBookmarks listWithTwo(Intent intent) throws Exception {
		// The first bookmark fills every field and the second leaves building, scara and details
		// empty, so both cases are covered.
		post("action=add_bookmark&title=Home&street=Strada Lipscani&street_no=12&building=B1&scara=2&details=et 2"
				+ "&latitude=44.4268&longitude=26.1025");
		post("action=add_bookmark&title=Work&street=Calea Mosilor&street_no=45&building=&scara=&details="
				+ "&latitude=44.4356&longitude=26.1105");
		ListBookmarks list = start(ListBookmarks.class, intent);
		settle();
		return list;
	}

	private View row(ListBookmarks list, int position, int id) {
		ListView lv = (ListView) list.findViewById(R.id.list);
		// Takes a fresh row view from the adapter, so the check does not depend on rows being laid
		// out on screen.
		return lv.getAdapter().getView(position, null, lv).findViewById(id);
	}

	private void tap(ListBookmarks list, int position) {
		ListView lv = (ListView) list.findViewById(R.id.list);
		// Passes the same view, position and id that the ListView would give its item click
		// listener.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	@Test
	public void myAddressesListsTheServersRowsAndHandsOneBack() throws Exception {
		ListBookmarks list = listWithTwo(new Intent(app, ListBookmarks.class));
		assertEquals(2, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("Home", ((TextView) row(list, 0, R.id.title)).getText().toString());
		// The row text joins street, number, building and details with ", "; the staircase "2" is
		// not part of it.
		assertEquals("Strada Lipscani, 12, B1, et 2",
				((TextView) row(list, 0, R.id.adresa)).getText().toString());

		// Without first_screen, the list hands the address back as a result and finishes.
		tap(list, 1);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Intent picked = shadowOf(list).getResultIntent();
		assertEquals("Calea Mosilor", picked.getStringExtra("street"));
		assertEquals("45", picked.getStringExtra("street_no"));
		// Doubles are compared within a tolerance of 1e-9.
		assertEquals(26.1105, picked.getDoubleExtra("longitude", 0), 1e-9);
	}

	@Test
	public void fromHomeATapOpensTheOrderScreenWithTheAddress() throws Exception {
		// With first_screen "1", as FirstScreen sends it, a tap starts Map with from_first "1"
		// instead of returning a result.
		ListBookmarks list = listWithTwo(new Intent(app, ListBookmarks.class).putExtra("first_screen", "1"));
		tap(list, 0);
		Intent map = started(list, Map.class);
		assertEquals("1", map.getStringExtra("from_first"));
		assertEquals("Strada Lipscani", map.getStringExtra("street"));
		assertEquals("B1", map.getStringExtra("building"));
		assertEquals(44.4268, map.getDoubleExtra("latitude", 0), 1e-9);
	}

	@Test
	public void editModeAsksThenDeletesThatRowAndReloads() throws Exception {
		ListBookmarks list = listWithTwo(new Intent(app, ListBookmarks.class));
		// The back button also toggles edit mode: its label turns to Cancel, and taps then ask to
		// delete.
		click(list, R.id.buttonBack);
		assertEquals(app.getString(R.string.Cancel), text(list, R.id.buttonBack));

		tap(list, 0);
		assertEquals(app.getString(R.string.DeleteMessage), alertMessage());
		// The negative button keeps both rows on the server.
		press(DialogInterface.BUTTON_NEGATIVE);
		settle();
		assertEquals(2, server.bookmarks(device).size());

		tap(list, 0);
		press(DialogInterface.BUTTON_POSITIVE);
		settle();
		assertEquals(1, server.bookmarks(device).size());
		// The list is loaded again after the delete, so Work is now row 0.
		assertEquals(1, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("Work", ((TextView) row(list, 0, R.id.title)).getText().toString());

		// A second press leaves edit mode; the label goes back to Modify and a tap picks the row
		// again.
		click(list, R.id.buttonBack);
		assertEquals(app.getString(R.string.Modify), text(list, R.id.buttonBack));
		tap(list, 0);
		assertTrue(list.isFinishing());
	}

	@Test
	public void pickingOnTheMapLooksUpAddressesAndGoesOnToSaveThem() throws Exception {
		// Set before the screens start, so AddAddress has a last fix to look up at once.
		setLocation(44.4268, 26.1025);
		ListBookmarks list = start(ListBookmarks.class);
		settle();
		click(list, R.id.buttonAddAddress);
		AddAddress pick = next(list, AddAddress.class);
		settle();
		assertEquals("Strada Lipscani", text(pick, R.id.currentAddressTextView).trim());
		assertEquals("12", text(pick, R.id.currentAddressNoTextView));
		// Exactly one overlay is on the map after the first lookup.
		assertEquals(1, ((MapView) pick.findViewById(R.id.city_map_view)).getOverlays().size());

		// the finger drags the map to the north-east, then lifts off: the map centre is looked up
		drag(pick.findViewById(R.id.city_map_view), 300, 50, 100, 250);
		settle();
		assertEquals("Strada Franceza", text(pick, R.id.currentAddressTextView).trim());
		assertEquals("30", text(pick, R.id.currentAddressNoTextView));

		// The locate button goes back to the fix and its address.
		click(pick, R.id.buttonGetLocation);
		settle();
		assertEquals("Strada Lipscani", text(pick, R.id.currentAddressTextView).trim());

		// The panel opens EditAddress with the current number, the one split off the looked-up
		// line.
		click(pick, R.id.transparent_panel);
		Intent details = started(pick, EditAddress.class);
		assertEquals("12", details.getStringExtra("edit_address_street_no"));
		EditAddress edit = start(EditAddress.class, details);
		type(edit, R.id.editText1, "14");
		type(edit, R.id.editText2, "B1");
		click(edit, R.id.buttonDone);
		// Delivers EditAddress's result to the picker by hand, under the same request intent.
		shadowOf(pick).receiveResult(details, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("14", text(pick, R.id.currentAddressNoTextView));

		// In AddAddress, the settings button leads on to the save step with the details gathered
		// so far.
		click(pick, R.id.buttonSettings);
		AddAddressNextStep save = next(pick, AddAddressNextStep.class);
		assertEquals("14", text(save, R.id.editText1));
		assertEquals("B1", save.getIntent().getStringExtra("edit_address_building_no"));

		// a blank alias only shows the hint
		type(save, R.id.editText4, " ");
		click(save, R.id.buttonAdd);
		settle();
		assertEquals(app.getString(R.string.InsertAlias), alertMessage());
		// Nothing reaches the server while the alias is blank.
		assertTrue(server.bookmarks(device).isEmpty());

		type(save, R.id.editText4, "Home");
		type(save, R.id.editText2, "B1");
		type(save, R.id.editText5, "2");
		type(save, R.id.editText3, "et 2");
		click(save, R.id.buttonAdd);
		settle();
		java.util.Map<String, String> saved = server.bookmarks(device).get(0);
		assertEquals("Home", saved.get("title"));
		assertEquals("Strada Lipscani", saved.get("street").trim());
		assertEquals("14", saved.get("street_no"));
		assertEquals("B1", saved.get("building"));
		assertEquals("2", saved.get("scara"));
		assertEquals("et 2", saved.get("details"));
		assertEquals(44.4268, Double.parseDouble(saved.get("latitude")), 1e-9);
		assertEquals(26.1025, Double.parseDouble(saved.get("longitude")), 1e-9);
		// After saving, the flow goes on to the home screen.
		started(save, FirstScreen.class);
	}

	@Test
	public void withoutAFixTheMapWaitsForOneAndStopsListeningWhenClosed() throws Exception {
		// Permissions are granted but no location is set, so there is no last fix.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		AddAddress pick = start(AddAddress.class);
		click(pick, R.id.buttonGetLocation);
		settle();
		// With no fix, the locate button does nothing: no number and no overlay.
		assertEquals("", text(pick, R.id.currentAddressNoTextView));
		assertTrue(((MapView) pick.findViewById(R.id.city_map_view)).getOverlays().isEmpty());

		// A fix that arrives later is stored by the listener, so the next locate tap finds the
		// address.
		setLocation(44.4268, 26.1025);
		settle();
		click(pick, R.id.buttonGetLocation);
		settle();
		assertEquals("Strada Lipscani", text(pick, R.id.currentAddressTextView).trim());
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		destroy(pick);
		// Destroying the screen removes its listener from the LocationManager.
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void addressLookupSplitsOnlyANumericLastWord() throws Exception {
		setLocation(44.4312, 26.0968);
		AddAddress pick = start(AddAddress.class);
		settle();
		// The last word "12A" is not a number, so the whole line stays as the street and the
		// number field stays empty.
		assertEquals("Calea Victoriei 12A", text(pick, R.id.currentAddressTextView));
		assertEquals("", text(pick, R.id.currentAddressNoTextView));
	}

	/**
	 * Details as they would be handed to EditAddress, with no more details extra.
	 */
	private Intent detailsIntent() {
		return new Intent(app, EditAddress.class).putExtra("ADDRESS_SELECTED", "Strada Lipscani")
				.putExtra("edit_address_street_no", "12").putExtra("edit_address_building_no", "B1")
				.putExtra("edit_address_scara", "2").putExtra("latitude_sel", 44.4268).putExtra("longitude_sel", 26.1025);
	}

	@Test
	public void addressDetailsArePrefilledAndReturned() {
		EditAddress edit = start(EditAddress.class, detailsIntent());
		// Gives any delayed prompt time to appear; without FILL_ADDRESS none does.
		idleFor(1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Strada Lipscani", text(edit, R.id.textView2));
		assertEquals("12", text(edit, R.id.editText1));
		assertEquals("B1", text(edit, R.id.editText2));
		// The staircase shows in editText4, so the field ids do not follow the order of the
		// extras.
		assertEquals("2", text(edit, R.id.editText4));

		type(edit, R.id.editText3, "et 2");
		click(edit, R.id.buttonDone);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		Intent back = shadowOf(edit).getResultIntent();
		assertEquals("12", back.getStringExtra("edit_address_street_no"));
		assertEquals("B1", back.getStringExtra("edit_address_building_no"));
		assertEquals("2", back.getStringExtra("edit_address_scara"));
		assertEquals("et 2", back.getStringExtra("edit_address_more_details_no"));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void blankDetailsShowTheHintWhetherDoneOrFavourite() {
		// With FILL_ADDRESS "1", EditAddress prompts as soon as it opens.
		EditAddress edit = start(EditAddress.class, detailsIntent().putExtra("FILL_ADDRESS", "1"));
		idleFor(1);
		assertEquals(app.getString(R.string.MoreInfoAboutYourLocation), alertMessage());
		ShadowAlertDialog.reset();

		// the staircase alone is not enough
		type(edit, R.id.editText1, " ");
		// The number is blank and the building is empty, so the hint shows again.
		type(edit, R.id.editText2, "");
		click(edit, R.id.buttonDone);
		assertEquals(app.getString(R.string.MoreInfoAboutYourLocation), alertMessage());
		assertFalse(edit.isFinishing());
		ShadowAlertDialog.reset();
		// The favourite button checks the same fields and starts nothing.
		click(edit, R.id.button1);
		assertEquals(app.getString(R.string.MoreInfoAboutYourLocation), alertMessage());
		assertNull(shadowOf(edit).getNextStartedActivity());

		type(edit, R.id.editText2, "B1");
		click(edit, R.id.buttonDone);
		// Once a building is given, done returns fill_address "1" as requested.
		assertEquals("1", shadowOf(edit).getResultIntent().getStringExtra("fill_address"));
	}

	@Test
	public void favouriteFromDetailsIsStoredUnderItsTitle() throws Exception {
		EditAddress edit = start(EditAddress.class, detailsIntent());
		click(edit, R.id.button1);
		AddBookmark bookmark = next(edit, AddBookmark.class);
		assertEquals("Strada Lipscani", text(bookmark, R.id.editText1));
		// Back discards the favourite, so nothing is stored.
		click(bookmark, R.id.buttonBack);
		assertTrue(bookmark.isFinishing());
		assertTrue(server.bookmarks(device).isEmpty());

		// Restarted with the same intent, so the prefilled street is the same.
		bookmark = start(AddBookmark.class, bookmark.getIntent());
		// The title field first shows the street; typing replaces it with the alias, while the
		// street is still saved from the intent.
		type(bookmark, R.id.editText1, "Home");
		click(bookmark, R.id.buttonDone);
		settle();
		java.util.Map<String, String> saved = server.bookmarks(device).get(0);
		assertEquals("Home", saved.get("title"));
		assertEquals("Strada Lipscani", saved.get("street"));
		assertEquals("12", saved.get("street_no"));
		assertEquals("B1", saved.get("building"));
		assertEquals("2", saved.get("scara"));
		assertTrue(bookmark.isFinishing());
	}
}
