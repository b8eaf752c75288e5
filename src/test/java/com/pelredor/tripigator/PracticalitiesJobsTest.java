/*
 * Tests the practicalities flow from the explore destination screen. Picking a kind sends a nearby
 * search, typing sends a text search, the map shows the narrowed results, and a row opens a
 * details screen fed by the details call. Frames move only as the test moves time, and @After
 * waits until requests finish so none is left running when the test ends. Assertions read the
 * server's recorded requests by path, so each step clears them first and get(0) then means the
 * request that step caused.
 */
package com.pelredor.tripigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.pelredor.tripigator.map.practicality.CCMapPracticalityFragment;
import com.pelredor.tripigator.model.CCGoogleSearch;
import com.pelredor.tripigator.practicalities.CCPracticalitiesDetailsFragment;
import com.pelredor.tripigator.practicalities.CCPracticalitiesFragment;
import com.pelredor.tripigator.practicalities.CCPracticalitiesListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer.Received;

/** Job 42: practicalities around a destination, from Google Places. */
public class PracticalitiesJobsTest extends JobTestBase {
	@Before
	public void framesAsTimeMoves() {
		framesOnlyAsTimeMoves();
	}

	@After
	public void answersHandled() {
		waitForRequestsToFinish();
	}

	/**
	 * Job 42: Jaipur's ATMs nearby, narrowed by a text search (nothing for nonsense), shown on the
	 * map; the address icon opens a map app; a tapped row opens its details with the details call's
	 * answer.
	 */
	@Test
	public void practicalitiesListSearchMapAndDetails() {
		CCHomeActivity home = openHomeAsGuest();
		home.addExploreDestinationDetailsFragment("jaipur");
		waitForFrames("Jaipur", () -> home.getExploreDestination() != null);
		topFragment(home).getView().findViewById(R.id.relPracticalities).performClick();
		settleFrames(50);
		CCPracticalitiesFragment kinds = (CCPracticalitiesFragment) topFragment(home);
		// Clears the requests the destination screen made, so get(0) below is the ATM search.
		server.clearRequests();
		kinds.getView().findViewById(R.id.tv_practicalities_atm).performClick();
		waitForAnswerTo("nearbysearch");
		Received nearby = server.requests("nearbysearch").get(0);
		assertEquals("26.9124,75.7873", nearby.param("location"));
		assertEquals("500", nearby.param("radius"));
		assertEquals("atm", nearby.param("types"));
		// The API key must be the one from the app's string resource.
		assertEquals(home.getString(R.string.google_place_search_api), nearby.param("key"));
		CCPracticalitiesListFragment list = (CCPracticalitiesListFragment) topFragment(home);
		assertEquals(List.of("SBI ATM MI Road", "HDFC Bank ATM"), rowNames(list));

		// A query that matches nothing leaves the list empty and shows a toast, as the next line
		// checks.
		searchFor(list, "zzzz");
		assertEquals(home.getString(R.string.place_result_empty), ShadowToast.getTextOfLatestToast());
		searchFor(list, "hdfc");
		// searchFor cleared the requests, so get(0) is the "hdfc" search, not the earlier one.
		Received text = server.requests("textsearch").get(0);
		assertEquals("POST", text.method);
		assertEquals("hdfc", text.param("query"));
		assertEquals(List.of("HDFC Bank ATM"), rowNames(list));

		list.getView().findViewById(R.id.imageButton_topbar_right_icon).performClick();
		settleFrames(50);
		CCMapPracticalityFragment mapScreen = (CCMapPracticalityFragment) topFragment(home);
		GoogleMap map = ((SupportMapFragment) mapScreen.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		List<Marker> markers = map.getMarkers();
		// One marker, not two: the map shows the narrowed list, not the first nearby answer.
		assertEquals(1, markers.size());
		assertEquals(26.911, markers.get(0).getPosition().latitude, 1e-9);
		// Popping back returns to the list fragment, whose view still holds the narrowed rows.
		home.getSupportFragmentManager().popBackStack();
		settleFrames(50);

		ListView lv = (ListView) list.getView().findViewById(R.id.listView_practicalities_list);
		// Adapter position 1 is used although only one place is listed. rowNames skips items that
		// are not CCGoogleSearch, so the adapter holds another item before this row.
		View row = lv.getAdapter().getView(1, null, lv);
		row.findViewById(R.id.ib_practicalities_list_address).performClick();
		Intent geo = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// Checks only the start, with six decimals, because the URI can carry more after the
		// coordinates.
		assertTrue(geo.getDataString(), geo.getDataString().startsWith("geo:26.911000,75.785000"));

		server.clearRequests();
		// Goes through the list's item click listener, unlike the address button above, which has
		// its own listener.
		lv.performItemClick(row, 1, 0);
		waitForAnswerTo("details/json");
		assertEquals("gp-jai-2", server.requests("details/json").get(0).param("placeid"));
		CCPracticalitiesDetailsFragment details = (CCPracticalitiesDetailsFragment) topFragment(home);
		View v = details.getView();
		assertEquals("HDFC Bank ATM", ((TextView) v.findViewById(R.id.tv_practicalities_name)).getText().toString());
		assertEquals("Ashok Marg, Jaipur", ((TextView) v.findViewById(R.id.tv_practicalities_address)).getText().toString());
		LinearLayout types = (LinearLayout) v.findViewById(R.id.ll_practicalities_types_container);
		assertEquals(3, types.getChildCount());
		assertEquals("Atm", ((TextView) types.getChildAt(0)).getText().toString());
		// The details call's answer has a second, larger photo: the screen loads that one.
		waitForFrames("the details photo", () -> server.requests("place/photo").stream()
				.anyMatch(r -> "gp-jai-2-photo-2".equals(r.param("photoreference"))));
	}

	/**
	 * The 1 s idle lets the delayed search fire. The wait then needs both the recorded request and
	 * a progress bar that is no longer visible, so the answer has been applied before rows are
	 * read.
	 */
	private static void searchFor(CCPracticalitiesListFragment list, String text) {
		server.clearRequests();
		((EditText) shown(list.getView(), R.id.etSearch)).setText(text);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitForFrames("the text search", () -> !server.requests("textsearch").isEmpty()
				&& list.getView().findViewById(R.id.progress_practicalities_search).getVisibility() != View.VISIBLE);
	}

	/**
	 * Counts only CCGoogleSearch items and reads each name from a freshly built row view.
	 */
	private static List<String> rowNames(CCPracticalitiesListFragment list) {
		ListView lv = (ListView) list.getView().findViewById(R.id.listView_practicalities_list);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof CCGoogleSearch)
				names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_practicalities_list_name)).getText().toString());
		return names;
	}
}
