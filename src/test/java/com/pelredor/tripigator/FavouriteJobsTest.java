/*
 * Drives the home activity under Robolectric through the favourites and "Recently viewed" flows,
 * checking both the screens and the requests the test server received. Each step opens a screen
 * through one of home's add...Fragment calls and then blocks in waitForAnswerTo on the matching
 * path, so the fragment has its data before anything is asserted. Helpers clear the server's
 * request log before they act, so later lookups by path see only that step's requests.
 * CCRecentActivity is built by hand from the intent home started, and its result is fed back to
 * home with receiveResult.
 */
package com.pelredor.tripigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelredor.tripigator.plantripfragments.CCActivityDetailFragment;
import com.pelredor.tripigator.plantripfragments.CCHotelDetailFragment;
import com.pelredor.tripigator.profilefragments.CCMyFavFragment;
import com.pelredor.tripigator.view.CCTwoButtonDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 52-53: favourites and recently viewed places. */
public class FavouriteJobsTest extends JobTestBase {
	/**
	 * Called after every test, so a test does not end while requests it started are still waiting
	 * for their answers.
	 */
	@After
	public void answersHandled() {
		waitForRequestsToFinish();
	}

	/**
	 * Job 52: a guest is asked to log in; a user adds a hotel, a destination and an activity, sees
	 * them grouped in "My favourites", opens the hotel from there and removes it.
	 */
	@Test
	public void favouritesAddListOpenAndRemove() {
		CCHomeActivity guest = openHomeAsGuest();
		openDestination(guest, "udaipur");
		// The log is cleared here so the emptiness check below covers only the guest's tap, not
		// the destination fetch before it.
		server.clearRequests();
		guest.findViewById(R.id.imageButton_topbar_right_before1_icon).performClick();
		// A guest gets the two-button dialog instead of a favourite request, which the next
		// assertion confirms by finding no /m/favourite request at all.
		assertTrue(ShadowDialog.getLatestDialog() instanceof CCTwoButtonDialog);
		assertTrue(server.requests("/m/favourite").isEmpty());

		CCHomeActivity home = signUpAndOpenHome("Esha Gupta");
		framesOnlyAsTimeMoves();
		// Must run before any toggle: Robolectric only records started services, so without this
		// the start-up favourites fetch never reaches the server.
		runStartUpFavourites(home);
		home.addHotelDetailFragment("jaipur", "jai-h1", null, true);
		waitForAnswerTo("/m/hotel/jaipur/jai-h1");
		toggleFavourite(home, R.id.btnAddToFav);
		// The add request's JSON body holds its entries in the array data.add, and the first entry
		// must carry the hotel's type, destination id and entity id.
		JsonObject added = server.requests("/m/favourite").get(0).json().getAsJsonObject("data").getAsJsonArray("add").get(0).getAsJsonObject();
		assertEquals("hotel", added.get("type").getAsString());
		assertEquals("jaipur", added.get("destination_id").getAsString());
		assertEquals("jai-h1", added.get("entity_id").getAsString());
		assertEquals(home.getString(R.string.Added_to_favorites), ShadowToast.getTextOfLatestToast());
		// After a successful add, the same button now reads as the remove label, so the later tap
		// on it in this test removes rather than adds again.
		assertEquals(home.getString(R.string.Remove_from_favorie), ((Button) shown(topFragment(home).getView(), R.id.btnAddToFav)).getText().toString());
		openDestination(home, "udaipur");
		// A destination's favourite toggle sits in the top bar, unlike hotels and activities,
		// which use btnAddToFav.
		toggleFavourite(home, R.id.imageButton_topbar_right_before1_icon);
		home.addActivityDetailFragment("jaipur", "jai-a1", null, true);
		waitForAnswerTo("/m/activity/jaipur/jai-a1");
		toggleFavourite(home, R.id.btnAddToFav);

		ListView favourites = openFavourites(home);
		// Each group gets a header row and the groups run destinations, activities, hotels, which
		// puts the hotel at adapter position 5.
		assertEquals(List.of("Destinations", "Udaipur", "Activities", "Amber Fort", "Hotels", "Rambagh Palace"), rows(favourites));
		server.clearRequests();
		// getView builds row 5 (the hotel) fresh and clicks it, which has to open the hotel's
		// detail and fetch it again.
		favourites.getAdapter().getView(5, null, favourites).performClick();
		waitForAnswerTo("/m/hotel/jaipur/jai-h1");
		assertTrue(topFragment(home) instanceof CCHotelDetailFragment);
		toggleFavourite(home, R.id.btnAddToFav);
		// A removal is sent under data.remove instead of data.add.
		assertTrue(server.requests("/m/favourite").get(0).json().getAsJsonObject("data").has("remove"));
		assertEquals(home.getString(R.string.Removed_from_favorites), ShadowToast.getTextOfLatestToast());
		// The list is fetched again, and with its only entry gone the whole "Hotels" group, header
		// included, disappears.
		assertEquals(List.of("Destinations", "Udaipur", "Activities", "Amber Fort"), rows(openFavourites(home)));
	}

	/**
	 * Job 53: the places a guest looked at in explore are listed, grouped, in "Recently viewed";
	 * picking one returns result 16 and home opens it.
	 */
	@Test
	public void recentlyViewedOpensThePickedPlace() {
		// Recently viewed needs no login, so a guest is enough here.
		CCHomeActivity home = openHomeAsGuest();
		framesOnlyAsTimeMoves();
		// Opening a destination, an activity and a hotel records one entry of each type.
		openDestination(home, "jaipur");
		home.addActivityDetailFragment("jaipur", "jai-a1", null, true);
		waitForAnswerTo("/m/activity/jaipur/jai-a1");
		home.addHotelDetailFragment("jaipur", "jai-h1", null, true);
		waitForAnswerTo("/m/hotel/jaipur/jai-h1");

		ShadowActivity.IntentForResult started = openRecent(home);
		// Robolectric starts nothing, so the recent screen is built from the intent that home
		// started for a result.
		CCRecentActivity recent = Robolectric.buildActivity(CCRecentActivity.class, started.intent).setup().get();
		ListView lv = (ListView) recent.findViewById(R.id.lstViewRecentActivities);
		assertEquals(List.of("Destinations", "Jaipur", "Activities", "Amber Fort", "Hotels", "Rambagh Palace"), rows(lv));
		// Position 3 is "Amber Fort", the activity row, following the order asserted just above.
		lv.getAdapter().getView(3, null, lv).performClick();
		assertTrue(recent.isFinishing());
		assertEquals(16, shadowOf(recent).getResultCode());
		Intent picked = shadowOf(recent).getResultIntent();
		assertEquals("activity", picked.getStringExtra("key_recent_type"));

		server.clearRequests();
		// The picked intent goes back to home with the started intent and result 16; home must
		// then fetch the activity and show its detail.
		shadowOf(home).receiveResult(started.intent, 16, picked);
		waitForAnswerTo("/m/activity/jaipur/jai-a1");
		assertTrue(topFragment(home) instanceof CCActivityDetailFragment);
	}

	/**
	 * Rule of job 53: at most seven places are kept, the latest; a group lists its newest first,
	 * and the groups go destinations, activities, hotels.
	 */
	@Test
	public void recentlyViewedKeepsTheSevenLatest() {
		CCHomeActivity home = openHomeAsGuest();
		framesOnlyAsTimeMoves();
		// Nine views in all: goa-a1, seven destinations, then goa-a2. Only the seven latest are
		// kept (jaipur through kochi, plus goa-a2), so delhi and goa-a1 drop out and the
		// destinations list newest first from Kochi back to Jaipur.
		home.addActivityDetailFragment("goa", "goa-a1", null, true);
		waitForAnswerTo("/m/activity/goa/goa-a1");
		for (String place : new String[]{"delhi", "jaipur", "agra", "udaipur", "mumbai", "goa", "kochi"})
			openDestination(home, place);
		home.addActivityDetailFragment("goa", "goa-a2", null, true);
		waitForAnswerTo("/m/activity/goa/goa-a2");

		CCRecentActivity recent = Robolectric.buildActivity(CCRecentActivity.class, openRecent(home).intent).setup().get();
		assertEquals(List.of("Destinations", "Kochi", "Goa", "Mumbai", "Udaipur", "Agra", "Jaipur", "Activities", "Basilica of Bom Jesus"),
				rows((ListView) recent.findViewById(R.id.lstViewRecentActivities)));
	}

	// ---- helpers

	private static void openDestination(CCHomeActivity home, String id) {
		// Clearing first makes waitForAnswerTo wait for this destination's own request, not one
		// left from an earlier step.
		server.clearRequests();
		home.addExploreDestinationDetailsFragment(id);
		waitForAnswerTo("/m/destination/" + id);
	}

	/** Taps the favourite toggle of the screen on top and waits for the server's answer. */
	private static void toggleFavourite(CCHomeActivity home, int id) {
		// Cleared so the caller can read this toggle's request as the first /m/favourite entry.
		server.clearRequests();
		shown(topFragment(home).getView(), id).performClick();
		waitForAnswerTo("/m/favourite");
	}

	/** "My favourites", as the profile opens it. */
	private static ListView openFavourites(CCHomeActivity home) {
		server.clearRequests();
		home.addMyFavoritesFragment();
		waitForAnswerTo("/m/my-favourites");
		// The list belongs to the fragment's view, not the activity's, so it is reached through
		// the top fragment.
		return (ListView) ((CCMyFavFragment) topFragment(home)).getView().findViewById(R.id.lstViewMyFavorites);
	}

	private static ShadowActivity.IntentForResult openRecent(CCHomeActivity home) {
		home.launchRecentActivity();
		// Home must start CCRecentActivity for a result, with request code 15; the returned record
		// carries that intent so the caller can build the screen and answer it.
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(15, started.requestCode);
		assertEquals(CCRecentActivity.class.getName(), started.intent.getComponent().getClassName());
		return started;
	}

	/** The start-up favourites fetch that home started (Robolectric runs no service). */
	private static void runStartUpFavourites(CCHomeActivity home) {
		Intent service;
		// Drains every started service; only the favourites service is run in-process through
		// handleIntent, and the rest are dropped.
		while ((service = shadowOf(home).getNextStartedService()) != null)
			if (service.getComponent().getClassName().equals(CCUserFavoriteIntentService.class.getName()))
				Robolectric.buildIntentService(CCUserFavoriteIntentService.class, service).create().handleIntent();
	}

	/** Group headers and entry titles, in order. */
	private static List<String> rows(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, lv);
			TextView header = (TextView) row.findViewById(R.id.tvGroupHeader);
			// Header rows are told apart by having tvGroupHeader, and entry rows are read from
			// tvTitle; a row with neither would throw a NullPointerException.
			texts.add((header != null ? header : (TextView) row.findViewById(R.id.tvTitle)).getText().toString());
		}
		return texts;
	}
}
