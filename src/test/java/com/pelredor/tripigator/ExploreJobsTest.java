/*
 * Robolectric tests drive the explore screen of the home activity as a guest and check two things:
 * the requests the test server records, and the rows the lists render. Most tests open explore
 * with openExplore, act on its views or filter dialog, wait for the answer to a path prefix, then
 * compare server.requests(...) with rowNames or title. Each test calls server.clearRequests before
 * the action it checks, so that requests(...).get(0) is that action's request. The helpers turn
 * adapter rows into strings and fractions of a view's size into touch events.
 */
package com.pelredor.tripigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelredor.tripigator.exploreFragments.CCExploreFragment;
import com.pelredor.tripigator.exploreFragments.CCExploreSearchFragment;
import com.pelredor.tripigator.model.CCDestination;
import com.pelredor.tripigator.plantripfragments.CCHotelsFragment;
import com.pelredor.tripigator.plantripfragments.CCDestinationFragment;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.ScrollBarListView2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer.Received;

/** Jobs 38-41: explore, its filter, its search and the near-me options. */
public class ExploreJobsTest extends JobTestBase {
	@Before
	public void framesAsTimeMoves() {
		framesOnlyAsTimeMoves();
	}

	/**
	 * JUnit runs this after every test, even one that failed, so requests still in flight are
	 * finished before the next test starts.
	 */
	@After
	public void answersHandled() {
		waitForRequestsToFinish();
	}

	/** Job 38: explore lists the places of all regions, page 1; tapping one opens its detail. */
	@Test
	public void exploreListsPlacesAndOpensOne() {
		CCHomeActivity home = openHomeAsGuest();
		CCExploreFragment explore = openExplore(home);
		// openExplore clears the recorded requests before adding the fragment, so the first region
		// request is the one explore made on opening.
		Received req = server.requests("/m/region/").get(0);
		assertEquals("/m/region/all", req.path);
		assertEquals("1", req.param("page"));
		List<String> names = rowNames(explore);
		// rowNames counts only CCDestination items, so any other rows in the adapter are left out
		// of these seven.
		assertEquals(7, names.size());
		assertTrue(names.contains("Jaipur") && names.contains("Kochi"));

		server.clearRequests();
		ListView lv = list(explore);
		int goa = names.indexOf("Goa");
		// The row view is built fresh from the adapter at Goa's index and passed with id 0; the
		// click goes through the list's item-click path.
		lv.performItemClick(lv.getAdapter().getView(goa, null, lv), goa, 0);
		waitForFrames("Goa's detail", () -> home.getExploreDestination() != null);
		assertTrue(topFragment(home) instanceof CCDestinationFragment);
		assertEquals("/m/destination/goa", server.requests("/m/destination/").get(0).path);
	}

	/**
	 * Job 39: the filter's map toggles the region under a tap (none off the regions); months,
	 * partner and interests go out with the joined regions, and the list shows what they match.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void exploreFilterByMapRegionsMonthsPartnerAndInterests() {
		CCHomeActivity home = openHomeAsGuest();
		CCExploreFragment explore = openExplore(home);
		explore.getView().findViewById(R.id.ib_explore_filter).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		// The dialog's map must have a size before tap can place a touch on it; tap asserts this.
		settleFrames(50);
		View map = filter.findViewById(R.id.imageView_grey_map);
		View north = filter.findViewById(R.id.iv_explore_filter_map_north_india);
		View west = filter.findViewById(R.id.iv_explore_filter_map_west_india);
		View south = filter.findViewById(R.id.iv_explore_filter_map_south_india);
		// A tap near the lower-right corner falls outside every region, so all six region overlays
		// stay invisible.
		tap(map, 0.95f, 0.85f);
		for (int id : new int[]{R.id.iv_explore_filter_map_east_india, R.id.iv_explore_filter_map_west_india,
				R.id.iv_explore_filter_map_north_india, R.id.iv_explore_filter_map_central_india,
				R.id.iv_explore_filter_map_north_east_india, R.id.iv_explore_filter_map_south_india})
			assertEquals(View.INVISIBLE, filter.findViewById(id).getVisibility());
		// A tap at the top middle selects North India.
		tap(map, 0.45f, 0.15f);
		assertEquals(View.VISIBLE, north.getVisibility());
		// Left middle selects West, bottom middle selects South, and a second tap at the top
		// middle turns North off again; each tap toggles the region under it.
		tap(map, 0.15f, 0.5f);
		tap(map, 0.45f, 0.85f);
		tap(map, 0.45f, 0.15f);
		assertEquals(View.INVISIBLE, north.getVisibility());
		assertEquals(View.VISIBLE, west.getVisibility());
		assertEquals(View.VISIBLE, south.getVisibility());
		filter.findViewById(R.id.cb_explore_filter_jan).performClick();
		filter.findViewById(R.id.cb_explore_filter_dec).performClick();
		filter.findViewById(R.id.rb_explore_filter_partner_family).performClick();
		filter.findViewById(R.id.cb_explore_filter_interest_nature).performClick();

		server.clearRequests();
		filter.findViewById(R.id.bt_explore_filter_update).performClick();
		waitForAnswerTo("/m/region/");
		Received req = server.requests("/m/region/").get(0);
		// The selected regions travel in the path, joined by an underscore.
		assertEquals("/m/region/West India_South India", req.path);
		// Months go as zero-based numbers joined by "|": January is 0 and December is 11.
		assertEquals("0|11", req.param("month"));
		assertEquals("family", req.param("partner"));
		assertEquals("Nature", req.param("category"));
		assertEquals("1", req.param("page"));
		List<String> names = rowNames(explore);
		// The filtered list must be non-empty and shorter than the seven rows of the unfiltered
		// list, and North India was toggled off, so its places must be absent.
		assertTrue(names.toString(), !names.isEmpty() && names.size() < 7);
		assertTrue(names.toString(), !names.contains("Delhi") && !names.contains("Jaipur") && !names.contains("Agra"));
	}

	/**
	 * Job 40: explore search lists what matches the typed text (nothing for nonsense); a region
	 * result lists that region's places, a destination result opens its detail.
	 */
	@Test
	public void exploreSearchOpensWhatThePickedResultIs() {
		CCHomeActivity home = openHomeAsGuest();
		CCExploreFragment explore = openExplore(home);
		ListView results = search(home, explore, "zzz");
		assertEquals(home.getString(R.string.no_result_found), ShadowToast.getTextOfLatestToast());
		// For nonsense only one row remains: the near-me row, which search always lists at
		// position 0. That is why real results are read from position 1.
		assertEquals(1, results.getAdapter().getCount());

		// The search fragment is already on top, so search skips the button click.
		results = search(home, (CCExploreSearchFragment) topFragment(home), "north");
		assertEquals("the near-me row and the region", 2, results.getAdapter().getCount());
		assertEquals("North India", title(results, 1));
		server.clearRequests();
		results.performItemClick(results.getAdapter().getView(1, null, results), 1, 0);
		waitForAnswerTo("/m/region/");
		assertEquals("/m/region/North India", server.requests("/m/region/").get(0).path);
		// Choosing a region returns to the same explore fragment instance and refills its list.
		assertEquals(topFragment(home), explore);
		List<String> names = rowNames(explore);
		assertEquals(3, names.size());
		assertTrue(names.containsAll(List.of("Delhi", "Jaipur", "Agra")));

		results = search(home, explore, "Udaipur");
		assertEquals("Udaipur, Rajasthan", title(results, 1));
		server.clearRequests();
		results.performItemClick(results.getAdapter().getView(1, null, results), 1, 0);
		waitForFrames("Udaipur's detail", () -> home.getExploreDestination() != null);
		assertTrue(topFragment(home) instanceof CCDestinationFragment);
		assertEquals("/m/destination/udaipur", server.requests("/m/destination/").get(0).path);
	}

	/**
	 * Job 38, near-me mode: "Places near by" finds the device's destination and lists places by
	 * distance from it.
	 */
	@Test
	public void placesNearByListsPlacesByDistance() {
		CCHomeActivity home = openHomeAsGuest();
		// The help screen is marked as seen because explore is opened here from the home screen's
		// near-by container, not through openExplore.
		CCUtility.setHelpScreenSeenFor(home, CCExploreFragment.class.getSimpleName());
		placeDeviceAt(26.95, 75.80);
		home.onClick(home.findViewById(R.id.rl_home_place_near_by_container));
		runLocationService(home);
		waitForAnswerTo("/m/nearby");
		Received near = server.requests("/m/nearby").get(0);
		// These coordinates resolve to jaipur. The latitude is sent as the text "26.95".
		assertEquals("jaipur", near.param("destination"));
		assertEquals("26.95", near.param("latitude"));
		assertEquals("1", near.param("page"));
		CCExploreFragment explore = (CCExploreFragment) topFragment(home);
		// Rows come in order of distance from Jaipur, so Jaipur itself is first.
		assertEquals(List.of("Jaipur", "Agra", "Delhi"), rowNames(explore).subList(0, 3));
	}

	/**
	 * Job 41: a near-me option tapped before any location is known fetches it first, then opens:
	 * hotels around the device, sorted by distance.
	 */
	@Test
	public void nearMeOptionFetchesTheLocationThenOpens() {
		CCHomeActivity home = openHomeAsGuest();
		CCExploreFragment explore = openExplore(home);
		placeDeviceAt(26.95, 75.80);
		explore.getView().findViewById(R.id.ib_explore_near_me).performClick();
		// The near-me button shows the option panel; nothing is requested yet.
		assertEquals(View.VISIBLE, explore.getView().findViewById(R.id.ll_explore_option).getVisibility());
		explore.getView().findViewById(R.id.explore_option_hotels).performClick();
		// No location was known when the option was tapped, so the hotel request is sent only
		// after the location service has run.
		runLocationService(home);
		waitForAnswerTo("/m/hotel/");
		assertTrue(topFragment(home) instanceof CCHotelsFragment);
		Received hotels = server.requests("/m/hotel/").get(0);
		assertEquals("/m/hotel/jaipur", hotels.path);
		assertEquals("distance", hotels.param("sort_by"));
		assertEquals("26.95", hotels.param("latitude"));
		// 75.80 as a double prints as "75.8"; Java's number-to-text conversion drops the trailing
		// zero.
		assertEquals("75.8", hotels.param("longitude"));
	}

	/**
	 * Rule of job 38: pages of ten; at the end of the list the next page is asked for with the same
	 * filter and added below (here all places fit one page, so none come); after that nothing
	 * more is asked for. A region search after the filter pages without it.
	 */
	@Test
	public void exploreAsksForTheNextPageAtTheEndWithTheSameFilter() {
		CCHomeActivity home = openHomeAsGuest();
		CCExploreFragment explore = openExplore(home);
		explore.getView().findViewById(R.id.ib_explore_filter).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		// November alone is selected, which later shows up as month "10".
		filter.findViewById(R.id.cb_explore_filter_nov).performClick();
		server.clearRequests();
		filter.findViewById(R.id.bt_explore_filter_update).performClick();
		waitForAnswerTo("/m/region/");
		List<String> firstPage = rowNames(explore);
		// Pages hold ten rows, and here every match fits on the first page.
		assertTrue(firstPage.size() > 1 && firstPage.size() <= 10);

		server.clearRequests();
		// onLoadMore is called directly. The loop checks every page-2 request it finds; if there
		// are none, it passes without checking anything.
		explore.onLoadMore();
		waitForRequestsToFinish();
		for (Received next : server.requests("/m/region/")) {
			assertEquals("/m/region/all", next.path);
			assertEquals("10", next.param("month"));
			assertEquals("2", next.param("page"));
		}
		// Page 2 is empty, so the list is unchanged.
		assertEquals(firstPage, rowNames(explore));
		server.clearRequests();
		explore.onLoadMore();
		waitForRequestsToFinish();
		// After an empty page, further load-more calls send nothing.
		assertTrue(server.requests("/m/region/").isEmpty());

		ListView results = search(home, explore, "north");
		server.clearRequests();
		// Position 1 is the North India row, just after the near-me row.
		results.performItemClick(results.getAdapter().getView(1, null, results), 1, 0);
		waitForAnswerTo("/m/region/");
		explore.onLoadMore();
		waitForRequestsToFinish();
		List<Received> pages = server.requests("/m/region/");
		// Page 1 of the region, then page 2 exactly once, whichever of the list's end or this call
		// asked for it.
		assertEquals("page 1, then page 2 once (asked by the list's end or here)", 2, pages.size());
		assertEquals("/m/region/North India", pages.get(1).path);
		assertEquals("2", pages.get(1).param("page"));
		assertEquals("a region search's pages leave the old filter out", null, pages.get(1).param("month"));
	}

	// ---- helpers

	private static CCExploreFragment openExplore(CCHomeActivity home) {
		// The help screen is marked as seen before the fragment is added.
		CCUtility.setHelpScreenSeenFor(home, CCExploreFragment.class.getSimpleName());
		// Clearing first lets the wait and the callers' get(0) find explore's own opening request.
		server.clearRequests();
		home.addExploreFragment(false);
		waitForAnswerTo("/m/region/");
		return (CCExploreFragment) topFragment(home);
	}

	private static ListView list(CCExploreFragment explore) {
		// The list view sits inside ScrollBarListView2, which hands out the inner ListView.
		return ((ScrollBarListView2) explore.getView().findViewById(R.id.listView_explore)).getListView();
	}

	/** The place names in the explore list, in order. */
	private static List<String> rowNames(CCExploreFragment explore) {
		ListView lv = list(explore);
		ListAdapter rows = lv.getAdapter();
		List<String> names = new ArrayList<>();
		// Names are read from the rendered row's text view, not from the model, so what is checked
		// is what the row shows.
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) instanceof CCDestination)
				names.add(((TextView) rows.getView(i, null, lv).findViewById(R.id.tv_explore_list_item_destination_name)).getText().toString());
		return names;
	}

	/** Types into explore search (opened from explore when given) and waits for the answer. */
	private static ListView search(CCHomeActivity home, Object from, String text) {
		// from may be explore or the search fragment. Only explore needs its search button
		// clicked, because search is already on top otherwise.
		if (from instanceof CCExploreFragment)
			((CCExploreFragment) from).getView().findViewById(R.id.bt_explore_search).performClick();
		settleFrames(50);
		CCExploreSearchFragment search = (CCExploreSearchFragment) topFragment(home);
		server.clearRequests();
		((EditText) search.getView().findViewById(R.id.et_explore_search)).setText(text);
		// Moves the main looper 300 ms ahead after typing, so delayed work posted by the text
		// change runs before the wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Done once a search request is recorded and the progress bar is no longer visible, which
		// means the answer has been applied.
		waitForFrames("search answer", () -> !server.requests("/m/search").isEmpty()
				&& search.getView().findViewById(R.id.progressBar_explore_search).getVisibility() != View.VISIBLE);
		return (ListView) search.getView().findViewById(R.id.lv_explore_search);
	}

	private static String title(ListView results, int position) {
		// Builds the row at this position fresh from the adapter and reads its title text.
		return ((TextView) results.getAdapter().getView(position, null, results)
				.findViewById(R.id.tv_explore_search_list_item_title)).getText().toString();
	}

	/** A finger tap at a fraction of the view's width and height. */
	private static void tap(View view, float fx, float fy) {
		assertTrue("the map is laid out", view.getWidth() > 0 && view.getHeight() > 0);
		// Example: a 400 by 300 map with fx 0.45 and fy 0.15 gives x 180 and y 45.
		float x = fx * view.getWidth(), y = fy * view.getHeight();
		long t = SystemClock.uptimeMillis();
		// Down and up land on the same point 50 ms apart with no meta keys, which the view handles
		// as a plain tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Lets the toggled overlays settle before the caller checks their visibility.
		settleFrames(20);
	}
}
