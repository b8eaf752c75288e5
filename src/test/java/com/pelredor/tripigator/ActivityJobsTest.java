/*
 * Drives the activities screens from a guest home screen and checks both what each screen shows
 * and which requests reached the recording server. Most tests enter Jaipur's activities list
 * through the destination detail in explore mode (openJaipurActivities). One enters through a
 * planned trip's stop instead. From the list they tap rows, filter and sort dialogs, map markers
 * and the trip buttons. All helpers share the inherited server log and the home activity.
 * waitForActivities counts every answer to /m/activity/ since the test began, so callers pass the
 * running total: 1 after opening, 2 after a re-sort, 3 after reopening. Rows are always found by
 * name, because their order depends on the sort the server was asked for.
 */
package com.pelredor.tripigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pelredor.tripigator.map.activitiy.CCMapActivitiesFragment;
import com.pelredor.tripigator.photosFragment.CCPhotoFragment;
import com.pelredor.tripigator.plantripfragments.CCActivitiesFragment;
import com.pelredor.tripigator.plantripfragments.CCActivityDetailFragment;
import com.pelredor.tripigator.plantripfragments.CCDestinationFragment;
import com.pelredor.tripigator.view.CCActivityFilterDialog;
import com.pelredor.tripigator.view.CCHourSeekRange;
import com.pelredor.tripigator.view.CCSortActivityDialog;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import server.StandInServer.Received;

/** Jobs 31-33: activities list (filter, sort, search, add to trip), activity detail, map. */
public class ActivityJobsTest extends PlaceJobsBase {

	/** The activities tile of Jaipur's detail, explore mode. */
	private static CCHomeActivity openJaipurActivities() {
		CCHomeActivity home = openHomeAsGuest();
		home.addExploreDestinationDetailsFragment("jaipur");
		// Wait until the destination's own count reads "5", so the tap on the activities tile
		// lands on a loaded view rather than an empty one.
		waitFor("Jaipur", () -> topFragment(home) instanceof CCDestinationFragment && topFragment(home).getView() != null
				&& text(topFragment(home).getView(), R.id.tvActivityCount).equals("5"));
		topFragment(home).getView().findViewById(R.id.relActivities).performClick();
		waitForActivities(home, 1);
		return home;
	}

	/**
	 * answers is a cumulative total of requests whose path starts with /m/activity/, not a number
	 * of new ones. The short settle afterwards gives the list time to fill from the answer.
	 */
	private static void waitForActivities(CCHomeActivity home, int answers) {
		waitFor("activities " + answers, () -> server.requests("/m/activity/").size() >= answers
				&& topFragment(home) instanceof CCActivitiesFragment && topFragment(home).getView() != null);
		settle(300);
	}

	private static List<String> names(CCHomeActivity home) {
		// Names in display order, read from the tvActivityName column of the list rows.
		return column(list(home, R.id.lvActivities), R.id.tvActivityName);
	}

	/** Taps the row of the named activity. */
	private static void tapActivity(CCHomeActivity home, String name) {
		ListView list = list(home, R.id.lvActivities);
		// indexOf gives -1 for a missing name; the assertion turns that into a readable failure
		// instead of a bad row lookup.
		int position = names(home).indexOf(name);
		assertTrue(name + " not listed", position >= 0);
		// Clicks the first view inside the row that has a click listener, not the row itself.
		find(row(list, position), View::hasOnClickListeners).performClick();
		settle(100);
	}

	/** Drags the filter's hour slider's left thumb to the given slot, 0 = "1hr" .. 4 = "5hr +". */
	private static void dragMinimumHours(CCHourSeekRange hours, int slot) {
		// Slot 0 goes to the left edge; any other slot works out to about slot times width / 4.
		// For a width of 800, slot 1 gives 100 + 0 + 100 = 200 and slot 2 gives 100 + 200 + 100 =
		// 400. Integer division can move x by a pixel.
		int width = hours.getWidth(), x = slot == 0 ? 0 : width / 8 + (slot - 1) * width / 4 + width / 8;
		long t = SystemClock.uptimeMillis();
		// The press starts at x = 2 near the left edge, so the left thumb is the one grabbed. The
		// move and release follow at 50 ms steps, so the gesture is a drag and not a tap.
		hours.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 5, 0));
		hours.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 5, 0));
		hours.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 5, 0));
	}

	/**
	 * Job 31: the list; the type filter and the hour range work on the loaded rows; the search
	 * keeps the filter; sorting by popularity asks again and keeps the filter.
	 */
	@Test
	public void activitiesFilterByTypeAndHoursSearchAndSort() {
		CCHomeActivity home = openJaipurActivities();
		// Explore mode asks for a distance sort and sends no month.
		Received first = server.requests("/m/activity/jaipur").get(0);
		assertEquals("distance", first.param("sort_by"));
		assertEquals(null, first.param("month"));
		List<String> all = names(home);
		assertEquals(5, all.size());
		ListView list = list(home, R.id.lvActivities);
		// Columns are indexed by each name's position, since the row order follows the server's
		// sort.
		assertEquals("Fort", column(list, R.id.tvActivityType).get(all.indexOf("Amber Fort")));
		assertEquals("Time required: 3 hr", column(list, R.id.tvTimeRequired).get(all.indexOf("Amber Fort")));
		assertEquals("Open hours: 11:00 to 21:00\nClosed on Sun", column(list, R.id.tvOpenHours).get(all.indexOf("Johari Bazaar")));

		shown(home, R.id.rlFilter).performClick();
		CCActivityFilterDialog filter = dialog(CCActivityFilterDialog.class);
		// Toggles the type button whose on-text is "Fort"; the assertion below shows Fort rows
		// then leave the list.
		find(filter.findViewById(R.id.wrapPanelActivityType),
				v -> v instanceof ToggleButton && ((ToggleButton) v).getTextOn().equals("Fort")).performClick();
		settle(50);
		// The dialog is laid out first so the slider has a real width; with width 0 every slot
		// would drag to x = 0.
		layout(filter.getWindow().getDecorView());
		// Slot 1 raises the minimum to two hours.
		dragMinimumHours((CCHourSeekRange) filter.findViewById(R.id.timeRangeSeekBar), 1);
		filter.findViewById(R.id.updatebutton).performClick();
		settle(50);
		// no Fort, and nothing under 2 hours (Hawa Mahal takes 1)
		assertEquals(Arrays.asList("City Palace", "Johari Bazaar", "Nahargarh Sunset"), names(home).stream().sorted().toList());

		// "fort" finds nothing because Amber Fort was already filtered out, which shows the search
		// runs on the filtered rows.
		search(home, "fort");
		assertEquals(0, names(home).size());
		search(home, "bazaar");
		assertEquals(Arrays.asList("Johari Bazaar"), names(home));
		shown(home, R.id.ivSearchClear).performClick();
		assertEquals(1, server.requests("/m/activity/").size()); // filter and search are local

		shown(home, R.id.rlSort).performClick();
		dialog(CCSortActivityDialog.class).findViewById(R.id.tvPopularity).performClick();
		// Choosing popularity sends a second request, so the wait is for a total of 2.
		waitForActivities(home, 2);
		assertEquals("popularity", server.requests("/m/activity/jaipur").get(1).param("sort_by"));
		// The filter still applies to the re-sorted answer: three rows, now in popularity order.
		assertEquals(Arrays.asList("City Palace", "Nahargarh Sunset", "Johari Bazaar"), names(home));
	}

	/** Jobs 32, 33: a row opens the activity's detail, its map and its photos. */
	@Test
	public void activityDetailAndItsPhotos() {
		CCHomeActivity home = openJaipurActivities();
		tapActivity(home, "Amber Fort");
		assertTrue(topFragment(home) instanceof CCActivityDetailFragment);
		View screen = topFragment(home).getView();
		assertEquals("Amber Fort", text(screen, R.id.tvActivityName));
		assertEquals("Fort", text(screen, R.id.tvActivityType));
		assertEquals("Time required: 3 hr", text(screen, R.id.tvTimeRequired));
		assertEquals("Open hours: 08:00 to 17:30", text(screen, R.id.tvOpenHours));
		assertEquals("41200", text(screen, R.id.tvCheckInCount));
		assertEquals("Hilltop fort of yellow sandstone with the Sheesh Mahal mirror hall.", text(screen, R.id.tvAbout));
		assertEquals(View.GONE, screen.findViewById(R.id.btnAddToTrip).getVisibility()); // explore has no trip
		assertEquals("3 photos", text(screen, R.id.tvPhotos));

		screen.findViewById(R.id.imageButton_topbar_right_icon).performClick(); // job 33: its own map
		settle(100);
		// Layout runs between the settles so the new map screen is measured before its map and
		// markers are read.
		layout(home);
		settle(100);
		assertTrue(topFragment(home) instanceof CCMapActivitiesFragment);
		assertEquals("Activity", text(topFragment(home).getView(), R.id.tv_topbar_title));
		// Reads the markers from the map inside the screen's child fragment with id map.
		GoogleMap map = ((SupportMapFragment) topFragment(home).getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(1, map.getMarkers().size());
		// The single marker must sit exactly at the activity's coordinates; LatLng is compared by
		// value.
		assertEquals(new LatLng(26.9855, 75.8513), map.getMarkers().get(0).getPosition());
		// Returns to the activity detail, whose photos link is tapped next.
		back(home);

		topFragment(home).getView().findViewById(R.id.tvPhotos).performClick();
		waitFor("the photos", () -> topFragment(home) instanceof CCPhotoFragment && topFragment(home).getView() != null
				&& text(topFragment(home).getView(), R.id.tv_photo_view_pager_total_count).length() > 0);
		Received photos = server.requests("/m/photos/").get(0);
		// The path carries the destination id and the activity name as given, space included.
		assertEquals("/m/photos/jaipur/Amber Fort", photos.path);
		assertEquals("1", photos.param("page"));
		assertEquals("3", text(topFragment(home).getView(), R.id.tv_photo_view_pager_total_count));
		assertEquals("Kabir Shah", text(topFragment(home).getView(), R.id.tv_photo_view_pager_user_name));
	}

	/** Job 32: an activity opened by id (a favourite, a recent item) is fetched. */
	@Test
	public void activityOpenedByIdIsFetched() {
		CCHomeActivity home = openHomeAsGuest();
		// Opens the detail straight from an id, with no list behind it, so the activity must come
		// from the server.
		home.addActivityDetailFragment("jaipur", "jai-a4", null, true);
		waitFor("the activity", () -> topFragment(home).getView() != null
				&& text(topFragment(home).getView(), R.id.tvActivityName).equals("Nahargarh Sunset"));
		// The one request is for the activity by id, under its destination.
		assertEquals("/m/activity/jaipur/jai-a4", server.requests("/m/activity/").get(0).path);
		// A time that is not whole hours shows both hours and minutes.
		assertEquals("Time required: 2 hr 30 min", text(topFragment(home).getView(), R.id.tvTimeRequired));
	}

	/** Job 33: the activities map has a marker an activity; a tap turns the pager to it. */
	@Test
	public void activitiesMapShowsTheListedActivities() {
		CCHomeActivity home = openJaipurActivities();
		// Names are kept from the list before it leaves, to check the pager's page later.
		List<String> names = names(home);
		shown(home, R.id.imageButton_topbar_right_icon).performClick();
		settle(100);
		layout(home);
		settle(100);
		assertTrue(topFragment(home) instanceof CCMapActivitiesFragment);
		View screen = topFragment(home).getView();
		assertEquals("Activities", text(screen, R.id.tv_topbar_title));
		GoogleMap map = ((SupportMapFragment) topFragment(home).getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		List<Marker> markers = map.getMarkers();
		assertEquals(5, markers.size());

		// Clicks the fifth marker. The pager must then stand on item 4, so marker i, page i and
		// list row i all describe the same activity.
		map.clickMarker(markers.get(4));
		settle(100);
		layout(home);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pagerMap);
		assertEquals(4, pager.getCurrentItem());
		// The page must show the name of row 4 of the list, which proves the three orders match.
		assertNotNull(find(pager, v -> v.getId() == R.id.tvActivityName && ((TextView) v).getText().toString().equals(names.get(4))));
	}

	/**
	 * Jobs 31, 32 in a planned trip: the trip's activities come first, also when sorted by "Added";
	 * removing one from the list and adding it back from its detail shows on the destination and
	 * the trip.
	 */
	@Test
	public void removingAndAddingAnActivityShowsOnTheTrip() {
		CCHomeActivity home = planTripToJaipur(openHomeAsGuest());
		openStop(home, "jaipur");
		// Number of activities already in the trip for this stop, read from the destination
		// screen; it must be above zero for the remove step to work.
		int inTrip = Integer.parseInt(text(topFragment(home).getView(), R.id.tvAddedActivityCount));
		assertTrue(inTrip > 0);
		topFragment(home).getView().findViewById(R.id.relActivities).performClick();
		waitForActivities(home, 1);

		Received asked = server.requests("/m/activity/jaipur").get(0);
		// From a trip, the list is sorted by relevance and asks with the stop's arrival month.
		assertEquals("relevance", asked.param("sort_by"));
		String arrival = home.getTripPlanSelectedDestination().getArrivalDate(); // dd-MM-yyyy
		// Characters 3 to 5 of dd-MM-yyyy are the month; parseInt drops a leading zero, so "03" is
		// sent as "3".
		assertEquals(String.valueOf(Integer.parseInt(arrival.substring(3, 5))), asked.param("month"));
		String tripActivity = home.getTripPlanSelectedDestination().getActivities().get(0).getActivityName();
		ListView list = list(home, R.id.lvActivities);
		int position = names(home).indexOf(tripActivity);
		// Rows already in the trip lead the list, so a trip activity's position is below the trip
		// count.
		assertTrue("the trip's activities come first", position < inTrip);

		// On a row already in the trip, this icon takes the activity out.
		row(list, position).findViewById(R.id.ivAddActivity).performClick();
		assertEquals("Activity removed", text(home.getWindow().getDecorView(), R.id.txtActivityAdded));
		// sorted by "Added" (not asked of the server), the activity taken out comes last
		shown(home, R.id.rlSort).performClick();
		dialog(CCSortActivityDialog.class).findViewById(R.id.tvAdded).performClick();
		waitForActivities(home, 2);
		// The "Added" sort still requests again (total 2) but sends no sort_by.
		assertEquals(null, server.requests("/m/activity/jaipur").get(1).param("sort_by"));
		List<String> sorted = names(home);
		assertEquals(tripActivity, sorted.get(sorted.size() - 1));
		back(home);
		// Back on the destination, the trip count has dropped by one.
		assertEquals(String.valueOf(inTrip - 1), text(topFragment(home).getView(), R.id.tvAddedActivityCount));

		topFragment(home).getView().findViewById(R.id.relActivities).performClick();
		// Reopening the list makes a third request.
		waitForActivities(home, 3);
		tapActivity(home, tripActivity);
		View detail = topFragment(home).getView();
		assertEquals("Add to trip", text(detail, R.id.btnAddToTrip));
		detail.findViewById(R.id.btnAddToTrip).performClick();
		assertEquals("Remove from trip", text(detail, R.id.btnAddToTrip));
		assertEquals("Activity added", text(home.getWindow().getDecorView(), R.id.txtActivityAdded));
		// Three steps back lead from the detail past the list and the destination to the trip
		// screen.
		back(home);
		back(home);
		back(home);
		View trip = topFragment(home).getView();
		// Some row of the trip shows the original count again, so the removal and re-adding
		// reached the trip. The text is trimmed before comparing.
		assertNotNull(find(trip, v -> v.getId() == R.id.tvRightACtivityCount
				&& ((TextView) v).getText().toString().trim().equals(String.valueOf(inTrip))));
	}
}
