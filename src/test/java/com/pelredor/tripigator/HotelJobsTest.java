/*
 * Drives the hotels list, filter and sort dialogs, hotel detail, reviews and hotel map under
 * Robolectric, checking the screens and the query parameters each request sent to the test server.
 * Most tests start from openJaipurHotels, which opens Jaipur in explore mode and taps its hotels
 * tile; waitForHotels then counts /m/hotel/ requests, so each later step that asks the server
 * again waits for one more answer. Touch input is simulated with hand-built MotionEvents on the
 * price slider, list rows are tapped through their first clickable view, and the map is checked
 * through the Robolectric GoogleMap's markers and camera target. The trip tests keep a running
 * expected total and compare it with the trip's shown total after each hotel or room change.
 */
package com.pelredor.tripigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pelredor.tripigator.controllers.CCDataBaseHelper;
import com.pelredor.tripigator.map.hotel.CCMapHotelFragment;
import com.pelredor.tripigator.model.RecentActivity;
import com.pelredor.tripigator.photosFragment.CCPhotoFragment;
import com.pelredor.tripigator.plantripfragments.CCDestinationFragment;
import com.pelredor.tripigator.plantripfragments.CCHotelDetailFragment;
import com.pelredor.tripigator.plantripfragments.CCHotelsFragment;
import com.pelredor.tripigator.view.CCCheckBox;
import com.pelredor.tripigator.view.CCHotelAmenitiesDialog;
import com.pelredor.tripigator.view.CCHotelFilterDialog;
import com.pelredor.tripigator.view.CCHotelRoomTypeDialog;
import com.pelredor.tripigator.view.CCPriceSeekRange;
import com.pelredor.tripigator.view.CCSortHotelDialog;
import com.pelredor.tripigator.view.CalendarTransparentActivity;

import hirondelle.date4j.DateTime;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import server.StandInServer.Received;

/** Jobs 24-27: hotels list (filter, sort, search, paging), detail, reviews and map. */
public class HotelJobsTest extends PlaceJobsBase {

	/** The hotels tile of Jaipur's detail (explore mode): the list's first page. */
	private static CCHomeActivity openJaipurHotels() {
		CCHomeActivity home = openHomeAsGuest();
		home.addExploreDestinationDetailsFragment("jaipur");
		// A hotels count of "11" shows the destination's data has arrived, so the tile below is
		// ready to be tapped.
		waitFor("Jaipur", () -> topFragment(home) instanceof CCDestinationFragment && topFragment(home).getView() != null
				&& text(topFragment(home).getView(), R.id.tvHotelsCount).equals("11"));
		topFragment(home).getView().findViewById(R.id.relHotels).performClick();
		waitForHotels(home, 1);
		return home;
	}

	/** Waits for the given number of hotel list answers to be shown. */
	private static void waitForHotels(CCHomeActivity home, int answers) {
		// Counts requests on every /m/hotel/ path, which is why callers pass the running total of
		// list answers (1, 2, 3) and not a per-step count; the 300 ms settle lets the list fill.
		waitFor("hotel list " + answers, () -> server.requests("/m/hotel/").size() >= answers
				&& topFragment(home) instanceof CCHotelsFragment && topFragment(home).getView() != null);
		settle(300);
	}

	private static ListView hotels(CCHomeActivity home) {
		return list(home, R.id.lvHotels);
	}

	/** Taps the list row showing the hotel (the row itself, not its icons). */
	private static void tapHotel(CCHomeActivity home, String name) {
		ListView list = hotels(home);
		// The position comes from the row's index in column, so it matches the adapter position
		// used by row.
		int position = column(list, R.id.tvHotelName).indexOf(name);
		assertTrue(name + " not listed", position >= 0);
		tap(row(list, position));
	}

	/** Clicks the outermost view of a row that takes clicks. */
	private static void tap(View row) {
		// find returns the outermost view that has a click listener, so a row's inner icons, which
		// sit deeper, are not hit.
		find(row, View::hasOnClickListeners).performClick();
		settle(100);
	}

	/** Drags the price slider's thumb from one place to another, as a finger does. */
	private static void drag(CCPriceSeekRange slider, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// All three events share the down time t and come 50 ms apart at y = 10; the move carries
		// the thumb to toX and the up ends the drag there.
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 10, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	/** Where the slider shows a value: its track runs between the thumbs' radius from each end. */
	private static float xOf(CCPriceSeekRange slider, int value, int min, int max) {
		// With a 12 dp thumb radius at density 1 and a 400 px slider, 6200 in 1000..26000 sits at
		// 12 + 376 × 5200 / 25000 ≈ 90.2 px.
		float radius = 12 * slider.getResources().getDisplayMetrics().density;
		return radius + (slider.getWidth() - 2 * radius) * (value - min) / (float) (max - min);
	}

	/** The map pager's page that shows the named hotel. */
	private static View page(ViewPager pager, String name) {
		// Only pages the pager has created as children are searched, so a page off screen throws
		// the AssertionError.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (find(page, v -> v.getId() == R.id.tvHotelName && ((android.widget.TextView) v).getText().toString().equals(name)) != null) {
				return page;
			}
		}
		throw new AssertionError("no page shows " + name);
	}

	private static int price(String shown) {
		// Prices are plain digit strings; any other format throws NumberFormatException and fails
		// the test.
		return Integer.parseInt(shown);
	}

	/** Job 24: the list's first page, local search by name, and the second page at the list's end. */
	@Test
	public void hotelListSearchesByNameAndLoadsTheSecondPageAtTheEnd() {
		CCHomeActivity home = openJaipurHotels();
		ListView list = hotels(home);

		Received first = server.requests("/m/hotel/jaipur").get(0);
		// The first page is sorted by distance, checks in today in dd-MM-yyyy form, and is page 1.
		assertEquals("distance", first.param("sort_by"));
		assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()), first.param("checkin"));
		assertEquals("1", first.param("page"));
		List<String> names = column(list, R.id.tvHotelName);
		assertEquals(10, names.size());
		// Ten hotels to a page out of eleven, so under distance sort the farthest one waits for
		// page 2.
		assertFalse("the farthest hotel is on page 2", names.contains("Fairmont Jaipur"));
		int rambagh = names.indexOf("Rambagh Palace");
		assertEquals("26000", column(list, R.id.tvPrice).get(rambagh));
		assertEquals("1 night", column(list, R.id.tvPernight).get(rambagh));
		assertEquals("5 Star", column(list, R.id.tvHotelRating).get(rambagh));

		search(home, "PALACE");
		List<String> found = column(list, R.id.tvHotelName);
		// Sorted so the check does not depend on the order the search leaves.
		found.sort(null);
		assertEquals(Arrays.asList("Jai Mahal Palace", "Pearl Palace Heritage", "Rambagh Palace"), found);
		assertEquals(1, server.requests("/m/hotel/").size()); // searching is local
		shown(home, R.id.ivSearchClear).performClick();
		// Clearing the search must restore the exact original order, not just the same names.
		assertEquals(names, column(list, R.id.tvHotelName));

		// Reaching the end of the list asks for page 2, which is appended: eleven rows, with the
		// new hotel last.
		flingToEnd(home, list);
		waitForHotels(home, 2);
		assertEquals("2", server.requests("/m/hotel/jaipur").get(1).param("page"));
		List<String> all = column(list, R.id.tvHotelName);
		assertEquals(11, all.size());
		assertEquals("Fairmont Jaipur", all.get(10));
	}

	/**
	 * Job 24: the filter's price range, star class and amenities go to the server and narrow the
	 * list; an empty price range is refused.
	 */
	@Test
	public void filterSendsPriceStarsAndAmenitiesAndShowsWhatMatches() {
		CCHomeActivity home = openJaipurHotels();
		shown(home, R.id.rlFilter).performClick();
		CCHotelFilterDialog filter = dialog(CCHotelFilterDialog.class);
		settle(50);
		layout(filter.getWindow().getDecorView());
		CCPriceSeekRange slider = (CCPriceSeekRange) filter.findViewById(R.id.priceRangeSeekBar);
		// the range runs from the cheapest to the dearest stay, in steps of 500: 1000 to 26000
		assertEquals(1000, slider.getSelectedMinValue());
		assertEquals(26000, slider.getSelectedMaxValue());

		// Dragging the max thumb to x = 0 pulls it onto the min, so both are 1000 and the update
		// is refused with a toast while the dialog stays open.
		float right = xOf(slider, 26000, 1000, 26000);
		drag(slider, right, 0);
		filter.findViewById(R.id.updatebutton).performClick();
		assertEquals("Minimum and maximum price cannot be same", ShadowToast.getTextOfLatestToast());
		assertTrue(filter.isShowing());

		drag(slider, xOf(slider, 1000, 1000, 26000), xOf(slider, 6200, 1000, 26000)); // steps of 2600
		// 6200 is 1000 plus two steps of 2600.
		assertEquals(6200, slider.getSelectedMaxValue());
		filter.findViewById(R.id.star3).performClick();
		ViewGroup amenities = (ViewGroup) filter.findViewById(R.id.wrapPanelAmenities);
		// The amenity toggle is found by its "on" text anywhere inside the wrap panel.
		find(amenities, v -> v instanceof ToggleButton && ((ToggleButton) v).getTextOn().equals("Swimming Pool")).performClick();
		filter.findViewById(R.id.updatebutton).performClick();
		assertFalse(filter.isShowing());
		waitForHotels(home, 2);

		// The filtered request is the second one; commas are stripped from filter before
		// comparing, and page goes back to 1.
		Received filtered = server.requests("/m/hotel/jaipur").get(1);
		assertEquals("1000", filtered.param("min_price"));
		assertEquals("6200", filtered.param("max_price"));
		assertEquals("3", filtered.param("star_rating"));
		assertEquals("swimming pool", filtered.param("filter").replace(",", ""));
		assertEquals("1", filtered.param("page"));
		// Only one hotel matches all three constraints.
		assertEquals(Arrays.asList("Umaid Bhawan Heritage House"), column(hotels(home), R.id.tvHotelName));
	}

	/** Job 24: in explore, the filter's stay dates are picked in the calendar and priced by the server. */
	@Test
	public void filterDatesFromTheCalendarPriceTheStay() {
		CCHomeActivity home = openJaipurHotels();
		shown(home, R.id.rlFilter).performClick();
		CCHotelFilterDialog filter = dialog(CCHotelFilterDialog.class);
		filter.findViewById(R.id.rlDateOption).performClick();
		// The date option starts the calendar for a result, which the test then answers itself.
		ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(CalendarTransparentActivity.class.getName(), asked.intent.getComponent().getClassName());

		// the calendar opens on the dialog's one night from the coming Friday; two nights later on
		Calendar in = Calendar.getInstance();
		// bStart is a static field of the calendar activity; two days past it is check-in, and two
		// days after that is check-out, giving two nights.
		in.setTime(CalendarTransparentActivity.bStart);
		in.add(Calendar.DATE, 2);
		Calendar out = (Calendar) in.clone();
		out.add(Calendar.DATE, 2);
		CalendarTransparentActivity calendar = Robolectric.buildActivity(CalendarTransparentActivity.class, asked.intent).setup().get();
		GridView days = (GridView) calendar.findViewById(R.id.calendar_gridview);
		for (Calendar day : Arrays.asList(in, out)) {
			// The scan starts at cell 7 and moves past cells that are not a DateTime or not the
			// wanted day; a day missing from the grid would run off the adapter's end.
			int cell = 7;
			while (!(days.getAdapter().getItem(cell) instanceof DateTime)
					|| !((DateTime) days.getAdapter().getItem(cell)).isSameDayAs(DateTime.forInstant(day.getTimeInMillis(), TimeZone.getDefault()))) {
				cell++;
			}
			days.performItemClick(days.getAdapter().getView(cell, null, days), cell, cell);
		}
		calendar.findViewById(R.id.b_done).performClick();
		assertTrue(calendar.isFinishing());
		// No data intent comes back, yet the dialog shows two nights, so the picked dates reach it
		// without extras.
		shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, null);
		assertEquals("2\nnights", text(filter.getWindow().getDecorView(), R.id.tvTotalNights));

		filter.findViewById(R.id.updatebutton).performClick();
		waitForHotels(home, 2);
		SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		// Both stay dates go out in dd-MM-yyyy form on the second list request.
		Received dated = server.requests("/m/hotel/jaipur").get(1);
		assertEquals(day.format(in.getTime()), dated.param("checkin"));
		assertEquals(day.format(out.getTime()), dated.param("checkout"));
		List<String> names = column(hotels(home), R.id.tvHotelName);
		assertEquals("5200", column(hotels(home), R.id.tvPrice).get(names.indexOf("Pearl Palace Heritage"))); // 2 nights
	}

	/** Job 24: sorting by price asks the server again and the list comes cheapest first. */
	@Test
	public void sortByPriceListsTheCheapestFirst() {
		CCHomeActivity home = openJaipurHotels();
		shown(home, R.id.rlSort).performClick();
		CCSortHotelDialog sort = dialog(CCSortHotelDialog.class);
		assertEquals(View.GONE, sort.findViewById(R.id.tvAdded).getVisibility()); // explore has no trip
		// Choosing price asks the server again, giving the second list answer.
		sort.findViewById(R.id.tvPrice).performClick();
		waitForHotels(home, 2);

		assertEquals("price", server.requests("/m/hotel/jaipur").get(1).param("sort_by"));
		List<String> prices = column(hotels(home), R.id.tvPrice);
		assertEquals(10, prices.size());
		// Each neighbouring pair must be non-decreasing, and the failure message prints the whole
		// list.
		for (int i = 1; i < prices.size(); i++) {
			assertTrue(prices.toString(), price(prices.get(i - 1)) <= price(prices.get(i)));
		}
		assertEquals("1200", prices.get(0)); // Zostel: two dorm beds
	}

	/** Job 25: a hotel's detail from the list, its room types and its amenities. */
	@Test
	public void hotelDetailChangesRoomTypeAndListsAmenities() {
		CCHomeActivity home = openJaipurHotels();
		tapHotel(home, "Rambagh Palace");
		// A tap on the row itself opens the detail, not an add or favourite icon.
		assertTrue(topFragment(home) instanceof CCHotelDetailFragment);
		View screen = topFragment(home).getView();

		assertEquals("Rambagh Palace", text(screen, R.id.tvHotelName));
		assertEquals("26000", text(screen, R.id.tvPrice));
		assertEquals("5 Star", text(screen, R.id.tvHotelRating));
		assertEquals("93", text(screen, R.id.tvGuestRating));
		assertEquals("Excellent", text(screen, R.id.tvGuestRatingGrade));
		assertEquals("Based on 2140 reviews", text(screen, R.id.tvSummaryCount));
		assertEquals("Luxury hotel, Heritage hotel", text(screen, R.id.tvReviewersThink));
		assertEquals("\"Palace hotel\", \"Gardens\", \"Service\"", text(screen, R.id.tvMostReviewersSay));
		assertEquals("Bhawani Singh Road, Jaipur", text(screen, R.id.tvAddress));
		assertEquals("3 photos", text(screen, R.id.tvPhotos));
		assertEquals("+ 3 more", text(screen, R.id.tvMoreAmenitiesCount));
		assertEquals("Palace Room", text(screen, R.id.tvRoomTypeName));
		assertEquals(View.GONE, screen.findViewById(R.id.btnAddToTrip).getVisibility()); // explore has no trip
		// No per-hotel request is made: the detail uses the hotel object from the list.
		assertEquals(0, server.requests("/m/hotel/jaipur/").size()); // the list's hotel is shown as it is
		List<String> recent = new ArrayList<>();
		// Viewing the detail also records the hotel in the recent-activities database as type and
		// name.
		for (RecentActivity r : CCDataBaseHelper.getInstance(home).getRecentActivities()) {
			recent.add(r.getType() + ":" + r.getName());
		}
		assertTrue(recent.toString(), recent.contains("hotel:Rambagh Palace"));

		screen.findViewById(R.id.tvChange).performClick();
		CCHotelRoomTypeDialog rooms = dialog(CCHotelRoomTypeDialog.class);
		assertEquals("Prices shown below are for 1 room 1 night", text(rooms.getWindow().getDecorView(), R.id.tvPriceDescrition));
		ListView roomList = (ListView) rooms.findViewById(R.id.lvRoomType);
		assertEquals(2, roomList.getAdapter().getCount());
		// Row 1 is the second room type; picking it closes the dialog and changes both the room
		// name and the price on the detail.
		tap(roomList.getAdapter().getView(1, null, roomList));
		assertFalse(rooms.isShowing());
		assertEquals("Grand Suite", text(screen, R.id.tvRoomTypeName));
		assertEquals("56000", text(screen, R.id.tvPrice));

		screen.findViewById(R.id.tvViewAll).performClick();
		CCHotelAmenitiesDialog amenities = dialog(CCHotelAmenitiesDialog.class);
		// The amenities dialog lists all seven.
		assertEquals(7, ((ListView) amenities.findViewById(R.id.lvAmenities)).getAdapter().getCount());
	}

	/** Jobs 25, 27: a hotel's photos (from the hotel, no request), directions and its own map. */
	@Test
	public void hotelDetailPhotosDirectionsAndMap() {
		CCHomeActivity home = openJaipurHotels();
		tapHotel(home, "Rambagh Palace");
		View screen = topFragment(home).getView();

		screen.findViewById(R.id.ivGettingHere).performClick();
		Intent directions = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// The directions intent is ACTION_VIEW with a geo: URI carrying the hotel's coordinates to
		// six decimals.
		assertTrue(directions.getDataString(), directions.getDataString().startsWith("geo:26.897700,75.808600"));

		screen.findViewById(R.id.tvPhotos).performClick();
		settle(100);
		assertTrue(topFragment(home) instanceof CCPhotoFragment);
		View photos = topFragment(home).getView();
		assertEquals("3", text(photos, R.id.tv_photo_view_pager_total_count));
		assertEquals("Rambagh Palace", text(photos, R.id.tv_photo_view_pager_destination_name));
		// Photos come from the hotel's own data, so no /m/photos request is sent.
		assertEquals(0, server.requests("/m/photos").size());
		back(home);

		topFragment(home).getView().findViewById(R.id.imageButton_topbar_right_icon).performClick();
		settle(100);
		// The map fragment is laid out between settles so it has a size before the markers are
		// read.
		layout(home);
		settle(100);
		assertTrue(topFragment(home) instanceof CCMapHotelFragment);
		assertEquals("Hotel", text(topFragment(home).getView(), R.id.tv_topbar_title));
		GoogleMap map = ((SupportMapFragment) topFragment(home).getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(1, map.getMarkers().size());
		// The single-hotel map holds one marker at the hotel's position.
		assertEquals(new LatLng(26.8977, 75.8086), map.getMarkers().get(0).getPosition());
	}

	/** Jobs 25, 26: a hotel opened by id is fetched; "Read more" shows what its reviewers say. */
	@Test
	public void hotelOpenedByIdShowsItsReviews() {
		CCHomeActivity home = openHomeAsGuest();
		home.addHotelDetailFragment("jaipur", "jai-h2", null, true);
		waitFor("the hotel", () -> topFragment(home).getView() != null
				&& text(topFragment(home).getView(), R.id.tvHotelName).equals("Pearl Palace Heritage"));
		Received byId = server.requests("/m/hotel/").get(0);
		// Opened by id, the hotel is fetched by destination and hotel id, with no query string.
		assertEquals("/m/hotel/jaipur/jai-h2", byId.path);
		assertTrue(byId.query, byId.query == null || byId.query.isEmpty());

		topFragment(home).getView().findViewById(R.id.tvReadMore).performClick();
		settle(100);
		View review = topFragment(home).getView();
		assertEquals("\"Good value\"", text(review, R.id.tvMenSay));
		assertEquals("\"Safe area\"", text(review, R.id.tvWomenSay));
		ViewGroup highlights = (ViewGroup) review.findViewById(R.id.llReviewHighLightRoot);
		assertEquals(2, highlights.getChildCount());
		assertEquals("Price", text(highlights.getChildAt(0), R.id.tvHighLightItem));
		// The percentage text can sit anywhere inside the first highlight, so it is searched for.
		assertNotNull(find(highlights.getChildAt(0), v -> v instanceof android.widget.TextView
				&& ((android.widget.TextView) v).getText().toString().equals("92% fair prices")));
		assertEquals("Restaurant", text(highlights.getChildAt(1), R.id.tvHighLightItem));
		ViewGroup goodToKnow = (ViewGroup) review.findViewById(R.id.llGoodToKnowRoot);
		assertEquals("Free wi-fi", text(goodToKnow, R.id.tvGoodToKnowFirst));
		// With one good-to-know item the right half is INVISIBLE, which keeps its layout space.
		assertEquals(View.INVISIBLE, goodToKnow.findViewById(R.id.lnrRight).getVisibility());
	}

	/** Job 27: the list's map shows a marker a hotel; tapping one turns the pager to that hotel. */
	@Test
	public void hotelsMapShowsTheListedHotels() {
		CCHomeActivity home = openJaipurHotels();
		List<String> names = column(hotels(home), R.id.tvHotelName);
		shown(home, R.id.imageButton_topbar_right_icon).performClick();
		settle(100);
		layout(home);
		settle(100);
		assertTrue(topFragment(home) instanceof CCMapHotelFragment);
		View screen = topFragment(home).getView();
		assertEquals("Hotels", text(screen, R.id.tv_topbar_title));
		GoogleMap map = ((SupportMapFragment) topFragment(home).getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		List<Marker> markers = map.getMarkers();
		// One marker for each hotel on the first page.
		assertEquals(10, markers.size());

		// Clicking marker 3 must turn the pager to item 3, show the list's fourth hotel and centre
		// the camera on that marker.
		map.clickMarker(markers.get(3));
		settle(100);
		layout(home);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pagerMap);
		assertEquals(3, pager.getCurrentItem());
		page(pager, names.get(3));
		assertEquals(markers.get(3).getPosition(), map.getCameraTarget());
	}

	/**
	 * Jobs 24, 25 in a planned trip: the trip's hotel comes first, also when sorted by "Added";
	 * changing or removing the hotel changes the trip's shown total and the stop's cost by the
	 * difference.
	 */
	@Test
	public void changingTheTripsHotelChangesTheTripTotal() {
		CCHomeActivity home = planTripToJaipur(openHomeAsGuest());
		int total = shownTripTotal(home);
		openStop(home, "jaipur");
		topFragment(home).getView().findViewById(R.id.relHotels).performClick();
		waitForHotels(home, 1);

		Received asked = server.requests("/m/hotel/jaipur").get(0);
		// In a trip the first request is sorted by relevance and carries the trip's adult count
		// and checkout date.
		assertEquals("relevance", asked.param("sort_by"));
		assertEquals("2", asked.param("adults"));
		assertEquals(home.getTripPlanSelectedDestination().getHotelInfo().getCheckOutDate(), asked.param("checkout"));
		ListView list = hotels(home);
		String tripHotel = home.getTripPlanSelectedDestination().getHotelInfo().getHotel().getHotelName();
		// The trip's hotel is listed first.
		assertEquals(tripHotel, column(list, R.id.tvHotelName).get(0));

		// "Added" sorts here: the server is not asked to sort, the trip's hotel stays first, once
		shown(home, R.id.rlSort).performClick();
		dialog(CCSortHotelDialog.class).findViewById(R.id.tvAdded).performClick();
		waitForHotels(home, 2);
		assertNull(server.requests("/m/hotel/jaipur").get(1).param("sort_by"));
		List<String> names = column(list, R.id.tvHotelName);
		assertEquals(10, names.size());
		assertEquals(tripHotel, names.get(0));
		// Counting matches checks that the trip's hotel appears once, not once pinned and again in
		// the page.
		assertEquals(1, names.stream().filter(tripHotel::equals).count());
		int oldPrice = price(column(list, R.id.tvPrice).get(0));
		int cost = home.getTripPlanSelectedDestination().getDestinationCost();

		// another hotel replaces the trip's, in the stop's cost too
		int other = names.indexOf(tripHotel.equals("Hotel Arya Niwas") ? "Zostel Jaipur" : "Hotel Arya Niwas");
		int newPrice = price(column(list, R.id.tvPrice).get(other));
		row(list, other).findViewById(R.id.ivAddHotel).performClick();
		assertEquals("Hotel changed", text(home.getWindow().getDecorView(), R.id.txtActivityAdded));
		// The stop's cost moves by the price difference: with cost 30000, old 26000 and new 2000,
		// the cost becomes 6000.
		assertEquals(cost - oldPrice + newPrice, (int) home.getTripPlanSelectedDestination().getDestinationCost());
		back(home);
		// Two backs leave the list and the stop, returning to the trip, whose shown total moves by
		// the same difference.
		back(home);
		assertEquals(total - oldPrice + newPrice, shownTripTotal(home));

		// and is removed again from the hotel's detail
		openStop(home, "jaipur");
		topFragment(home).getView().findViewById(R.id.relHotels).performClick();
		// Reopening the list sends the third /m/hotel/ request.
		waitForHotels(home, 3);
		tapHotel(home, names.get(other));
		assertEquals("Remove from trip", text(topFragment(home).getView(), R.id.btnAddToTrip));
		topFragment(home).getView().findViewById(R.id.btnAddToTrip).performClick();
		assertEquals("Add to trip", text(topFragment(home).getView(), R.id.btnAddToTrip));
		assertEquals("Hotel removed", text(home.getWindow().getDecorView(), R.id.txtActivityAdded));
		// Removing leaves cost minus the old price: the new hotel's price goes and the old one
		// does not come back.
		assertEquals(cost - oldPrice, (int) home.getTripPlanSelectedDestination().getDestinationCost());
		back(home);
		back(home);
		// Three backs leave the detail, the list and the stop.
		back(home);
		assertEquals(total - oldPrice, shownTripTotal(home));
	}

	/**
	 * Jobs 25, 27 in a planned trip: another room type for the trip's hotel, and another hotel
	 * added from the map, change the trip's shown total by the difference.
	 */
	@Test
	public void roomTypeAndMapChangesMoveTheTripTotal() {
		CCHomeActivity home = planTripToJaipur(openHomeAsGuest());
		int total = shownTripTotal(home);
		openStop(home, "jaipur");
		topFragment(home).getView().findViewById(R.id.relHotels).performClick();
		waitForHotels(home, 1);
		ListView list = hotels(home);
		int oldPrice = price(column(list, R.id.tvPrice).get(0));
		// Row 0 is the trip's hotel, pinned first as the previous test shows.
		tap(row(list, 0)); // the trip's hotel

		View detail = topFragment(home).getView();
		assertEquals("Remove from trip", text(detail, R.id.btnAddToTrip));
		detail.findViewById(R.id.tvChange).performClick();
		CCHotelRoomTypeDialog rooms = dialog(CCHotelRoomTypeDialog.class);
		ListView roomList = (ListView) rooms.findViewById(R.id.lvRoomType);
		assertEquals(2, roomList.getAdapter().getCount()); // the plan's hotel has two room types
		// Picks whichever of the two room types is not the one the detail shows now.
		int other = text(roomList.getAdapter().getView(0, null, roomList), R.id.tvRoomType)
				.equals(text(detail, R.id.tvRoomTypeName)) ? 1 : 0;
		int roomPrice = price(text(roomList.getAdapter().getView(other, null, roomList), R.id.tvPrice));
		tap(roomList.getAdapter().getView(other, null, roomList));
		assertEquals(String.valueOf(roomPrice), text(detail, R.id.tvPrice));
		// The running total and the old price follow the room change, so the map change below is
		// measured from the new room price.
		total += roomPrice - oldPrice;
		oldPrice = roomPrice;
		back(home);

		shown(home, R.id.imageButton_topbar_right_icon).performClick();
		settle(100);
		layout(home);
		settle(100);
		assertTrue(topFragment(home) instanceof CCMapHotelFragment);
		GoogleMap map = ((SupportMapFragment) topFragment(home).getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		// Marker 1 matches pager item 1 and the hotel at index 1 of home's customized list.
		map.clickMarker(map.getMarkers().get(1));
		settle(100);
		layout(home);
		ViewPager pager = (ViewPager) topFragment(home).getView().findViewById(R.id.pagerMap);
		assertEquals(1, pager.getCurrentItem());
		View page = page(pager, home.getCustomizedHotels().get(1).getHotelName());
		int newPrice = price(text(page, R.id.tvPrice));
		page.findViewById(R.id.ivAddHotel).performClick();
		settle(100);
		assertEquals("Hotel changed", text(home.getWindow().getDecorView(), R.id.txtActivityAdded));
		back(home);
		back(home);
		back(home);
		// The total now reflects both changes: the room difference already folded in, plus the map
		// hotel replacing the room price.
		assertEquals(total - oldPrice + newPrice, shownTripTotal(home));
	}
}
