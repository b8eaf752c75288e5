/*
 * Drives the eateries screens of a guest's Jaipur explore detail against the test server and
 * checks what they show and what they request. openJaipurEateries opens the detail, waits for its
 * eateries count and taps the tile, then waitForEateries waits for the list request and the list
 * screen. names reads the listed names, and filter sets the filter dialog's type toggles. The
 * tests count requests under /m/restaurant/ to tell which actions fetch anew (sorting, opening a
 * detail by id) from those that only work on rows already loaded (filter, search, opening a row).
 */
package com.pelredor.tripigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pelredor.tripigator.map.eatery.CCMapEateriesFragment;
import com.pelredor.tripigator.plantripfragments.CCDestinationFragment;
import com.pelredor.tripigator.plantripfragments.CCRestaurantDetailFragment;
import com.pelredor.tripigator.plantripfragments.CCRestaurantsFragment;
import com.pelredor.tripigator.view.CCRestaurantFilterDialog;
import com.pelredor.tripigator.view.CCSortRestaurantDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import server.StandInServer.Received;

/** Jobs 28-30: restaurants (eateries) list with type filter, sort and search, detail and map. */
public class RestaurantJobsTest extends PlaceJobsBase {

	/** The eateries tile of Jaipur's detail, explore mode. */
	private static CCHomeActivity openJaipurEateries() {
		CCHomeActivity home = openHomeAsGuest();
		home.addExploreDestinationDetailsFragment("jaipur");
		// Waiting for the count of 3 means the tile is clicked only after the destination's data
		// is on screen, and it ties the later list size of three to that count.
		waitFor("Jaipur", () -> topFragment(home) instanceof CCDestinationFragment && topFragment(home).getView() != null
				&& text(topFragment(home).getView(), R.id.tvEateriesCount).equals("3"));
		topFragment(home).getView().findViewById(R.id.relEateries).performClick();
		// Exactly one answered restaurant request is expected here; a later sort raises the
		// expected count.
		waitForEateries(home, 1);
		return home;
	}

	private static void waitForEateries(CCHomeActivity home, int answers) {
		// answers is the running total of requests under /m/restaurant/, so a caller expecting a
		// refetch passes one more than before, for example 2 after the popularity sort. The
		// fragment check stops the list from being read off the previous screen.
		waitFor("eateries " + answers, () -> server.requests("/m/restaurant/").size() >= answers
				&& topFragment(home) instanceof CCRestaurantsFragment && topFragment(home).getView() != null);
		// The short settle gives the answer time to reach the list rows before they are read.
		settle(300);
	}

	private static List<String> names(CCHomeActivity home) {
		return column(list(home, R.id.lvRestaurants), R.id.tvRestaurantName);
	}

	/** Sets the filter dialog's type toggles as given (type, on/off pairs), then presses Update. */
	private static void filter(CCHomeActivity home, Object... typeAndOn) {
		shown(home, R.id.rlFilter).performClick();
		CCRestaurantFilterDialog filter = dialog(CCRestaurantFilterDialog.class);
		// Arguments come in pairs of a type name and a Boolean; for example ("Cafe", false)
		// unchecks the Cafe toggle, and an odd count fails at typeAndOn[i + 1].
		for (int i = 0; i < typeAndOn.length; i += 2) {
			String type = (String) typeAndOn[i];
			// A toggle is matched by its on-text, which is the same type label the rows show, such
			// as Cafe.
			ToggleButton toggle = (ToggleButton) find(filter.findViewById(R.id.wrapPanelRestaurantType),
					v -> v instanceof ToggleButton && ((ToggleButton) v).getTextOn().equals(type));
			// Clicking only on a mismatch means a toggle already in the wanted state is left
			// alone, so calling filter twice with the same pair does not flip it back.
			if (toggle.isChecked() != (Boolean) typeAndOn[i + 1]) {
				toggle.performClick();
			}
		}
		filter.findViewById(R.id.updatebutton).performClick();
		settle(50);
	}

	/**
	 * Job 28: the list by distance; the type filter and the name search work on the loaded rows,
	 * and the filter still holds after sorting by popularity.
	 */
	@Test
	public void eateriesFilterByTypeSearchByNameAndSortByPopularity() {
		CCHomeActivity home = openJaipurEateries();
		// The first list request asks for distance ordering by default.
		Received first = server.requests("/m/restaurant/jaipur").get(0);
		assertEquals("distance", first.param("sort_by"));
		List<String> all = names(home);
		assertEquals(3, all.size());
		assertTrue(all.containsAll(Arrays.asList("Laxmi Mishthan Bhandar", "Suvarna Mahal", "Tapri Central")));
		ListView list = list(home, R.id.lvRestaurants);
		assertEquals("Cafe", column(list, R.id.tvRestaurantType).get(all.indexOf("Tapri Central")));
		// Rows are looked up by the name's index because the distance order of the three is not
		// asserted.
		assertEquals("5300", column(list, R.id.tvCheckInCount).get(all.indexOf("Tapri Central")));

		filter(home, "Cafe", false);
		// The names are sorted before comparing, since the test does not fix the distance order of
		// the two that remain.
		assertEquals(Arrays.asList("Laxmi Mishthan Bhandar", "Suvarna Mahal"), names(home).stream().sorted().toList());
		search(home, "tapri");
		// "tapri" matches only the Cafe row the filter already hid, so an empty list shows that
		// search works within the filtered rows; "MAHAL" in capitals then shows that the match
		// ignores case.
		assertEquals("the search keeps the filter", 0, names(home).size());
		search(home, "MAHAL");
		assertEquals(Arrays.asList("Suvarna Mahal"), names(home));
		shown(home, R.id.ivSearchClear).performClick();
		assertEquals(2, names(home).size());
		// Still one request: the filter, both searches and the clear all ran on the first answer.
		assertEquals(1, server.requests("/m/restaurant/").size()); // filter and search are local

		shown(home, R.id.rlSort).performClick();
		dialog(CCSortRestaurantDialog.class).findViewById(R.id.tvPopularity).performClick();
		// A sort refetches, so the expected request count rises to 2.
		waitForEateries(home, 2);
		assertEquals("popularity", server.requests("/m/restaurant/jaipur").get(1).param("sort_by"));
		// Not sorted here: this order comes from the server's popularity answer, and the Cafe
		// filter still holds after the reload.
		assertEquals(Arrays.asList("Laxmi Mishthan Bhandar", "Suvarna Mahal"), names(home));

		filter(home, "Cafe", true);
		// Turning Cafe back on returns Tapri Central to its popularity place between the other two
		// without waiting for a new request.
		assertEquals(Arrays.asList("Laxmi Mishthan Bhandar", "Tapri Central", "Suvarna Mahal"), names(home));
	}

	/** Job 28: a filter that leaves nothing says so. */
	@Test
	public void filterWithoutAnyTypeShowsNoResult() {
		CCHomeActivity home = openJaipurEateries();
		shown(home, R.id.rlFilter).performClick();
		CCRestaurantFilterDialog filter = dialog(CCRestaurantFilterDialog.class);
		// Clear all unchecks every type, so Update leaves no rows and shows a toast instead.
		filter.findViewById(R.id.btClearAll).performClick();
		filter.findViewById(R.id.updatebutton).performClick();
		settle(50);
		assertEquals(0, names(home).size());
		assertEquals("No result found", ShadowToast.getTextOfLatestToast());
	}

	/** Jobs 29, 30: a row opens the eatery's detail, directions and map; one opened by id is fetched. */
	@Test
	public void eateryDetailFromTheListAndById() {
		CCHomeActivity home = openJaipurEateries();
		ListView list = list(home, R.id.lvRestaurants);
		View row = row(list, names(home).indexOf("Tapri Central"));
		// The row's clickable child is found by having a click listener rather than by id.
		find(row, View::hasOnClickListeners).performClick();
		settle(100);
		assertTrue(topFragment(home) instanceof CCRestaurantDetailFragment);
		View screen = topFragment(home).getView();
		assertEquals("Tapri Central", text(screen, R.id.tvRestaurantName));
		assertEquals("Cafe", text(screen, R.id.tvRestaurantType));
		assertEquals("Prithviraj Road, C Scheme, Jaipur", text(screen, R.id.tvAddress));
		assertEquals("5300", text(screen, R.id.tvCheckInCount));
		assertTrue(text(screen, R.id.tvOpenHours), text(screen, R.id.tvOpenHours).endsWith("Closed on Mon"));
		// Opening from a list row uses the row already loaded, so the request count stays at 1.
		assertEquals(1, server.requests("/m/restaurant/").size());

		screen.findViewById(R.id.ivGettingHere).performClick();
		Intent directions = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// The geo URI carries the coordinates with six decimals; the same point is checked as the
		// single marker's position on the map below.
		assertTrue(directions.getDataString(), directions.getDataString().startsWith("geo:26.904000,75.803000"));

		screen.findViewById(R.id.imageButton_topbar_right_icon).performClick(); // the eatery's map
		settle(100);
		// The map is read only after the window has been given a measured layout.
		layout(home);
		settle(100);
		assertTrue(topFragment(home) instanceof CCMapEateriesFragment);
		assertEquals("Eatery", text(topFragment(home).getView(), R.id.tv_topbar_title));
		GoogleMap map = ((SupportMapFragment) topFragment(home).getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(1, map.getMarkers().size());
		assertEquals(new LatLng(26.904, 75.803), map.getMarkers().get(0).getPosition());

		// Opening by id with no row data makes the detail fetch /m/restaurant/jaipur/jai-r2, which
		// is the second restaurant request.
		home.addRestaurantDetailFragment("jaipur", "jai-r2", null, true, 0);
		waitFor("the eatery", () -> topFragment(home).getView() != null
				&& text(topFragment(home).getView(), R.id.tvRestaurantName).equals("Suvarna Mahal"));
		assertEquals("/m/restaurant/jaipur/jai-r2", server.requests("/m/restaurant/").get(1).path);
		// Here the whole hours text is checked, while Tapri Central's was checked only by its
		// suffix.
		assertEquals("Open hours: 12:30 - 14:45, 19:30 - 22:45", text(topFragment(home).getView(), R.id.tvOpenHours));
	}

	/** Job 30: the eateries map has a marker an eatery; a tap turns the pager to it. */
	@Test
	public void eateriesMapShowsTheListedEateries() {
		CCHomeActivity home = openJaipurEateries();
		List<String> names = names(home);
		shown(home, R.id.imageButton_topbar_right_icon).performClick();
		settle(100);
		layout(home);
		settle(100);
		assertTrue(topFragment(home) instanceof CCMapEateriesFragment);
		View screen = topFragment(home).getView();
		assertEquals("Eateries", text(screen, R.id.tv_topbar_title));
		GoogleMap map = ((SupportMapFragment) topFragment(home).getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		List<Marker> markers = map.getMarkers();
		// One marker is shown per listed eatery, three in all.
		assertEquals(3, markers.size());

		// Marker 2, pager page 2 and the third listed name all refer to one eatery, so markers,
		// pages and list rows share a single order.
		map.clickMarker(markers.get(2));
		settle(100);
		layout(home);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pagerMap);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(find(pager, v -> v.getId() == R.id.tvEateryName && ((TextView) v).getText().toString().equals(names.get(2))) != null);
	}
}
