/*
 * Runs the My trips features through the real home activity against the test server: saving a
 * plan, listing and opening saved trips, renaming and deleting from a card's menu, the list of
 * trips shared with the user, and paging. Trips are created on the server through base class
 * helpers before login. The tests then drive views and check the last recorded request for each
 * path, such as save, list or delete. Waits poll until the pager's adapter holds the expected card
 * count, because the lists load asynchronously.
 */
package com.pelredor.tripigator.mytripfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.TripJobsTestBase;
import com.pelredor.tripigator.cardview.CCTripPlanFragmentScroll;
import com.pelredor.tripigator.tripshared.CCSharedTripsFragment;
import com.pelredor.tripigator.utility.CCUtility;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer.Received;

/** Jobs 43-46: saving a planned trip, the user's own trips, renaming and deleting them, trips shared with the user. */
public class MyTripsJobsTest extends TripJobsTestBase {
	/**
	 * Takes the newest request recorded for the path; with none recorded the get fails at index
	 * -1.
	 */
	private static Received last(String path) {
		return server.requests(path).get(server.requests(path).size() - 1);
	}

	/**
	 * Looks the pager up in whatever fragment is on top at the time of the call, so the result
	 * follows screen changes.
	 */
	private static ViewPager cards(CCHomeActivity home) {
		return topFragment(home).getView().findViewById(R.id.pager);
	}

	/** Home's "My trips" tile, then waits for the cards. */
	private static void openMyTrips(CCHomeActivity home, int cards) {
		// Lets pending work on the home screen run before the tile is tapped.
		settle(50);
		home.findViewById(R.id.rl_home_my_trips).performClick();
		// Both conditions matter: the fragment is on top before its cards have loaded.
		waitFor("my trips", () -> topFragment(home) instanceof CCMyTripsFragment && cards(home).getAdapter().getCount() == cards);
		idleFor(2000);
	}

	// ---- the jobs

	/** Job 43: a new plan asks for a name (not an empty one) and is saved as a new trip; later it is updated under its id. */
	@Test
	public void saveThenUpdateATrip() {
		CCHomeActivity home = signUpAndOpenHome("Asha Rao");
		planJaipurAndAgra(home);
		CCTripPlanFragmentScroll detail = openShownCard(home);
		assertEquals("Save to My Trips", text(detail.getView(), R.id.tvSaveToMyTrips));
		detail.getView().findViewById(R.id.lnrAddToMyTrips).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		assertTrue(name instanceof CCDialogSave);
		// An empty name keeps the dialog open and sets an error on the field instead of saving.
		name.findViewById(R.id.bRenameOk).performClick();
		assertTrue(name.isShowing());
		assertEquals("Please enter a trip name", ((EditText) name.findViewById(R.id.etRenameEditText)).getError().toString());
		((EditText) name.findViewById(R.id.etRenameEditText)).setText("Rajasthan loop");
		name.findViewById(R.id.bRenameOk).performClick();
		waitFor("saved", () -> "Trip saved successfully".equals(ShadowToast.getTextOfLatestToast()));

		Received save = last("/m/save-trip");
		// A new plan is saved with id 0 and mode 0, together with the user's token.
		assertEquals("0", save.param("trip_id"));
		assertEquals("0", save.param("trip_mode"));
		assertEquals(CCUtility.getUserToken(home), save.param("token"));
		JsonObject data = save.json().getAsJsonObject("trip_data");
		assertEquals("Rajasthan loop", data.get("trip_name").getAsString());
		// adults is the form's default of 2; the trip array holds the plan's 4 entries.
		assertEquals("2", data.get("adults").getAsString());
		assertEquals(4, data.getAsJsonArray("trip").size());
		// After the save, the title shows the chosen name and the button turns into Update.
		assertEquals("Rajasthan loop", text(detail.getView(), R.id.tv_topbar_title));
		assertEquals("Update", text(detail.getView(), R.id.tvSaveToMyTrips));
		assertEquals(1, tripsCount(home));

		// A second tap now updates directly: no name dialog, just a second save.
		detail.getView().findViewById(R.id.lnrAddToMyTrips).performClick();
		waitFor("updated", () -> "Trip updated successfully".equals(ShadowToast.getTextOfLatestToast()));
		// Two saves but one planned trip on the server, and the update carried that trip's id; the
		// cached count stays 1.
		assertEquals(2, server.requests("/m/save-trip").size());
		JsonObject mine = call("GET", "my-trips?page=1&token=" + CCUtility.getUserToken(home) + "&user_id=" + CCUtility.getUserID(home), null);
		assertEquals(1, mine.get("planned_trips_count").getAsInt());
		JsonObject trip = mine.getAsJsonArray("planned").get(0).getAsJsonObject();
		assertEquals(trip.get("trip_id").getAsString(), last("/m/save-trip").param("trip_id"));
		assertEquals(1, tripsCount(home));
	}

	/** Job 44: "My trips" lists the user's saved trips as cards and as a list; a trip opens as the user's own (to update). */
	@Test
	public void myTripsListsAndOpensTheSavedTrips() {
		JsonObject asha = account("Asha Rao");
		savedTrip(asha, "Goa weekend", 0);
		savedTrip(asha, "Agra days", 1);
		CCHomeActivity home = logInAndOpenHome(asha);
		openMyTrips(home, 2);
		Received list = last("/m/my-trips");
		assertEquals(CCUtility.getUserToken(home), list.param("token"));
		assertEquals(asha.get("user_id").getAsString(), list.param("user_id"));
		assertEquals("1", list.param("page"));
		// The card shown first is the trip saved second, and its label shows the position among
		// all cards.
		assertEquals("Agra days", text(shownCard(home), R.id.tvTripName));
		assertEquals("1  of  2", text(shownCard(home), R.id.tvRated));

		// Switches to the list view; row 1 is the trip saved first.
		topFragment(home).getView().findViewById(R.id.ivToggleListView).performClick();
		ListView rows = topFragment(home).getView().findViewById(R.id.llScrollCards);
		assertEquals(2, rows.getAdapter().getCount());
		View goa = rows.getAdapter().getView(1, null, rows);
		assertEquals("Goa weekend", text(goa, R.id.tvRatedN));
		rows.performItemClick(goa, 1, rows.getAdapter().getItemId(1));
		closeHelpScreen(home);
		waitFor("trip detail", () -> topFragment(home) instanceof CCTripPlanFragmentScroll);
		settle(50);
		assertEquals("Goa weekend", text(topFragment(home).getView(), R.id.tv_topbar_title));
		// Update on the detail shows the trip opened as the user's own.
		assertEquals("Update", text(topFragment(home).getView(), R.id.tvSaveToMyTrips));
	}

	/** Job 45: a trip's "more" menu renames it (saved again under the new name) or, once confirmed, deletes it. */
	@Test
	public void renameAndDeleteATrip() {
		JsonObject asha = account("Asha Rao");
		savedTrip(asha, "Goa weekend", 0);
		String agra = savedTrip(asha, "Agra days", 1);
		CCHomeActivity home = logInAndOpenHome(asha);
		// The cached count already matches the two saved trips before My trips is opened.
		assertEquals(2, tripsCount(home));
		openMyTrips(home, 2);

		// The shown card is the trip saved second, the one held in agra.
		shownCard(home).findViewById(R.id.ivTripPlanMore).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rlMoreEdit).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		EditText field = rename.findViewById(R.id.etRenameEditText);
		// The rename field starts with the trip's current name.
		assertEquals("Agra days", field.getText().toString());
		field.setText("Taj Mahal days");
		rename.findViewById(R.id.bRenameOk).performClick();
		waitFor("renamed", () -> server.requests("/m/save-trip").size() == 1);
		Received save = last("/m/save-trip");
		// Renaming saves the whole trip again under its existing id with the new name.
		assertEquals(agra, save.param("trip_id"));
		assertEquals("Taj Mahal days", save.json().getAsJsonObject("trip_data").get("trip_name").getAsString());
		waitFor("new name shown", () -> "Taj Mahal days".equals(text(shownCard(home), R.id.tvTripName)));

		shownCard(home).findViewById(R.id.ivTripPlanMore).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rlMoreDelete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("Do you want to delete this plan?"));
		// Cancel closes the confirmation without sending a delete.
		tap(viewWithText(confirm.getWindow().getDecorView(), "CANCEL"));
		assertEquals(0, server.requests("/m/delete-trip").size());

		// The menu closed with the dialog, so it has to be opened again.
		shownCard(home).findViewById(R.id.ivTripPlanMore).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rlMoreDelete).performClick();
		confirm = ShadowDialog.getLatestDialog();
		tap(viewWithText(confirm.getWindow().getDecorView(), "OK"));
		// The delete is done once the pager drops to one card.
		waitFor("deleted", () -> cards(home).getAdapter().getCount() == 1);
		Received delete = last("/m/delete-trip");
		assertEquals(agra, delete.param("trip_id"));
		assertEquals(CCUtility.getUserToken(home), delete.param("token"));
		// Exactly one delete, so the cancelled attempt sent nothing.
		assertEquals(1, server.requests("/m/delete-trip").size());
		assertEquals(1, tripsCount(home));
		settle(50);
		assertEquals("Goa weekend", text(shownCard(home), R.id.tvTripName));
	}

	/**
	 * Job 46: the drawer's "Shared trips" lists the trips others shared with the user (the user's
	 * count becomes the server's); one opens as a shared trip.
	 */
	@Test
	public void tripsSharedWithMe() {
		JsonObject ravi = account("Ravi Menon"), asha = account("Asha Rao");
		// The first account shares one trip with the second account's email; the trip saved after
		// it is never shared and must not be listed.
		share(ravi, savedTrip(ravi, "Goa with Ravi", 0), asha.get("email").getAsString());
		savedTrip(ravi, "Ravi alone", 2);
		CCHomeActivity home = logInAndOpenHome(asha);
		// At login the shared count is the one trip shared so far.
		assertEquals(1, CCUtility.getUserObject(home).getSharedTripCount());
		// A second trip is shared after login, so the list must fetch it and the count must follow
		// the server.
		share(ravi, savedTrip(ravi, "Agra with Ravi", 1), asha.get("email").getAsString());
		settle(50);
		((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT, false);
		home.findViewById(R.id.tv_drawer_sahre_trips).performClick();
		waitFor("shared trips", () -> topFragment(home) instanceof CCSharedTripsFragment && cards(home).getAdapter().getCount() == 2);
		idleFor(2000);
		Received list = last("/m/trips-shared");
		assertEquals(CCUtility.getUserToken(home), list.param("token"));
		// Loading the list updates the cached shared count from 1 to 2.
		assertEquals(2, CCUtility.getUserObject(home).getSharedTripCount());
		assertEquals("1", list.param("page"));
		// The trip shared last is shown first.
		assertEquals("Agra with Ravi", text(shownCard(home), R.id.tvTripName));
		// Jumps to the second card without smooth scrolling.
		cards(home).setCurrentItem(1, false);
		settle(50);
		assertEquals("Goa with Ravi", text(shownCard(home), R.id.tvTripName));

		shownCard(home).findViewById(R.id.llTopLayout).performClick();
		closeHelpScreen(home);
		waitFor("trip detail", () -> topFragment(home) instanceof CCTripPlanFragmentScroll);
		settle(50);
		assertEquals("Goa with Ravi", text(topFragment(home).getView(), R.id.tv_topbar_title));
		// A shared trip also opens with Update.
		assertEquals("Update", text(topFragment(home).getView(), R.id.tvSaveToMyTrips));
	}

	/** Rule of job 44: my trips come 5 a page; nearing the last loaded card asks for the next page, and none once all are in. */
	@Test
	public void myTripsArePagedFiveAtATime() {
		JsonObject asha = account("Asha Rao");
		// Seven trips, more than the five a page holds; the third argument cycles through 0 to 5.
		for (int i = 0; i < 7; i++) {
			savedTrip(asha, "Trip " + i, i % 6);
		}
		CCHomeActivity home = logInAndOpenHome(asha);
		// The first page loads only 5 of the 7 cards.
		openMyTrips(home, 5);
		// At index 1, three cards before the last loaded one, no next page is asked for yet.
		cards(home).setCurrentItem(1, false);
		settle(100);
		assertEquals(1, server.requests("/m/my-trips").size());
		// At index 2, two before the last loaded card at index 4, page 2 is requested and the
		// adapter grows to 7.
		cards(home).setCurrentItem(2, false);
		waitFor("page 2", () -> cards(home).getAdapter().getCount() == 7);
		assertEquals("2", last("/m/my-trips").param("page"));
		// At the last of all 7 cards no third page is asked for, since everything is loaded.
		cards(home).setCurrentItem(6, false);
		settle(200);
		assertEquals(2, server.requests("/m/my-trips").size());
		// The last card is the trip saved first.
		assertEquals("Trip 0", text(shownCard(home), R.id.tvTripName));
	}
}
