/*
 * Exercises route screens for a guest session against the test server: the route list for a
 * planned trip's first leg with its sort, filter and route swap, the route detail, the trip map,
 * and explore's getting-here flow started from a destination or from search. Most tests call
 * planTripFromDelhi, which fills in the plan form and opens the first plan, and then
 * openFirstLegRoutes, which clears the recorded requests and opens the leg's routes, so
 * server.requests("/m/route") starts with the list's own request. Frames only advance as the clock
 * moves, so the helpers alternate actions with settleFrames and waitForFrames, and each test ends
 * by waiting for outstanding requests.
 */
package com.pelredor.tripigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.pelredor.tripigator.cardview.CCTripPlanFragmentScroll;
import com.pelredor.tripigator.cardview.CCTripPlanViewPagerFragment;
import com.pelredor.tripigator.exploreFragments.CCExploreFragment;
import com.pelredor.tripigator.exploreFragments.CCExploreSearchFragment;
import com.pelredor.tripigator.fragments.CCChoosePlaceFragment;
import com.pelredor.tripigator.gettingheremap.CCExploreMap;
import com.pelredor.tripigator.gettingheremap.CCSelectSourceForExplore;
import com.pelredor.tripigator.map.CCMapFragment;
import com.pelredor.tripigator.model.CCExploreSearch;
import com.pelredor.tripigator.model.ModelRoute;
import com.pelredor.tripigator.model.ModelRouteInfo;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.plantripfragments.CCPlanMyTripFragment;
import com.pelredor.tripigator.route.CCRouteTripDetailFragment;
import com.pelredor.tripigator.route.TripRoutelistFragment;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.slideup.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import server.StandInServer.Received;

/** Jobs 34-37: routes, route detail, the trip map and explore "getting here". */
public class RouteJobsTest extends JobTestBase {
	@Before
	public void framesAsTimeMoves() {
		// Set before any screen opens, so timeline and map building happens only when a test moves
		// time forward.
		framesOnlyAsTimeMoves();
	}

	@After
	public void answersHandled() {
		// Runs after each test so that answers still in flight are handled before the next test
		// begins.
		waitForRequestsToFinish();
	}

	/** Job 34: the route list of a planned trip's first leg, then "+" on another route swaps it in. */
	@Test
	public void routeListAndChangingALegsRoute() {
		CCHomeActivity home = openHomeAsGuest();
		planTripFromDelhi(home);
		// The leg's route and the trip total are saved before the swap so the expected new total
		// can be worked out.
		ModelRouteInfo before = home.getTripPlanCustomized().getTrip().get(0).getRouteInfo();
		int totalBefore = home.getTripPlanCustomized().getTripCost();

		TripRoutelistFragment list = openFirstLegRoutes(home);
		// openFirstLegRoutes cleared the earlier requests, so index 0 is the list's first-page
		// request.
		Received req = server.requests("/m/route").get(0);
		assertEquals("delhi", req.param("source"));
		// Leg 0 runs from the start point to stop 1, so the destination is the second stop's id.
		assertEquals(home.getTripPlanCustomized().getTrip().get(1).getDestinationId(), req.param("destination"));
		assertEquals("relevance", req.param("sort_by"));
		assertEquals("1", req.param("page"));

		ListView lv = (ListView) list.getView().findViewById(R.id.route_lvPlaceSearch);
		ListAdapter rows = lv.getAdapter();
		// Header and footer rows are not routes; for example, 5 adapter rows with one header and
		// one footer give 3 routes.
		int routes = rows.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
		assertTrue("several routes listed: " + routes, routes > 1);
		// Row 0 is the leg's current route (marked added); row 1 another one with a "+".
		View first = rows.getView(1, null, lv);
		// Adapter position 1, just after the header, holds the leg's own route.
		assertEquals(View.VISIBLE, first.findViewById(R.id.route_added_textview).getVisibility());
		View second = rows.getView(2, null, lv);
		View plus = second.findViewById(R.id.route_plus_image);
		assertEquals(View.VISIBLE, plus.getVisibility());
		// The plus view's tag holds the ModelRouteInfo it would add, which supplies the expected
		// route id and cost.
		ModelRouteInfo other = (ModelRouteInfo) plus.getTag();
		plus.performClick();
		settleFrames(50);

		ModelRouteInfo now = home.getTripPlanCustomized().getTrip().get(0).getRouteInfo();
		assertEquals(other.getRouteId(), now.getRouteId());
		assertTrue(!before.getRouteId().equals(now.getRouteId()));
		// Only the swapped leg's cost changes. For example, a total of 10000 with an old leg cost
		// of 3000 and a new leg cost of 2500 should give 9500.
		assertEquals(totalBefore - before.getTravelCost() + other.getTravelCost(),
				(int) home.getTripPlanCustomized().getTripCost());
		// The confirmation text is in the activity's layout, not in the list fragment.
		assertEquals("Route changed", ((TextView) home.findViewById(R.id.txtActivityAdded)).getText().toString());
	}

	/** Job 35: tapping a route opens its detail (legs, price, travellers); "Add to trip" puts it in the leg. */
	@Test
	public void routeDetailAddsTheRouteToTheTrip() {
		CCHomeActivity home = openHomeAsGuest();
		planTripFromDelhi(home);
		TripRoutelistFragment list = openFirstLegRoutes(home);
		ListView lv = (ListView) list.getView().findViewById(R.id.route_lvPlaceSearch);
		// Row 1 is the leg's current route; the first other route that is a same-day flight or train is opened.
		int row = 2;
		while (!sameDayFlightOrTrain(((ModelRouteInfo) lv.getAdapter().getItem(row)).getRoute().get(0))) {
			row++;
		}
		ModelRouteInfo other = (ModelRouteInfo) lv.getAdapter().getItem(row);
		// Performs an item click with the built row view at that position and id 0.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, 0);
		settleFrames(50);

		CCRouteTripDetailFragment detail = (CCRouteTripDetailFragment) topFragment(home);
		View v = detail.getView();
		ModelRoute leg = other.getRoute().get(0);
		assertEquals("Delhi, NCT to Jaipur, Rajasthan", text(v, R.id.destinationname));
		// The price is shown as the bare travel cost, for example 2500 appears as "2500".
		assertEquals(String.valueOf(other.getTravelCost()), text(v, R.id.route_price_textview));
		// Agrees with the adults=2 that the route request sends for this planned trip.
		assertEquals("2 travellers", text(v, R.id.traveller_count));
		LinearLayout legs = (LinearLayout) v.findViewById(R.id.deatinationLayout);
		assertEquals(other.getRoute().size(), legs.getChildCount());
		// Only the first five characters of the depart time, the hours and minutes, appear in the
		// leg line.
		assertTrue(text(legs.getChildAt(0), R.id.tvInfo1).contains(leg.getDepartTime().substring(0, 5)));
		// The same-day leg carries the trip's date: "14 - Dec - 2026" reads "14Dec".
		String date = text(v, R.id.date);
		assertTrue(text(legs.getChildAt(0), R.id.tvInfo1).contains(date.substring(0, 2) + date.substring(5, 8)));
		Button add = (Button) v.findViewById(R.id.bt_add_to_trip);
		assertTrue(add.isEnabled());

		// The label reads ADDED and the leg's route id has changed with no wait in between, so
		// adding happens within the click.
		add.performClick();
		assertEquals("ADDED", add.getText().toString());
		assertEquals(other.getRouteId(), home.getTripPlanCustomized().getTrip().get(0).getRouteInfo().getRouteId());
	}

	/**
	 * Job 36: the trip map has a marker per city and per leg; a city shows its activities; from the
	 * route list the map asks for the leg's routes and one can be swapped in from the pager.
	 */
	@Test
	public void tripMapShowsCitiesActivitiesAndSwapsRoutes() {
		CCHomeActivity home = openHomeAsGuest();
		CCTripPlanFragmentScroll trip = planTripFromDelhi(home);
		List<ModelTrip> stops = home.getTripPlanCustomized().getTrip();
		trip.getView().findViewById(R.id.ivTitleMapButton).performClick();
		settleFrames(50);
		CCMapFragment mapScreen = (CCMapFragment) topFragment(home);
		GoogleMap map = mapOf(mapScreen);
		List<Marker> markers = map.getMarkers();
		// There is one marker per city and one per leg between cities: n stops give n + (n - 1),
		// so 3 stops give 5 markers.
		assertEquals(2 * stops.size() - 1, markers.size());
		// Markers alternate city, leg, city, so index 0 is the start point and index 2 is the
		// second stop.
		assertEquals(stops.get(0).getStartPointName(), markers.get(0).getTitle());
		assertEquals(stops.get(1).getDestinationName(), markers.get(2).getTitle());

		// Tapping the second stop's marker fills the activities pager with that stop's activities.
		map.clickMarker(markers.get(2));
		settleFrames(50);
		ViewPager activities = (ViewPager) mapScreen.getView().findViewById(R.id.pagerMapActivities);
		assertEquals(stops.get(1).getActivities().size(), activities.getAdapter().getCount());
		// instantiateItem builds page 0 so that its view can be read.
		Fragment page = (Fragment) activities.getAdapter().instantiateItem(activities, 0);
		assertEquals(stops.get(1).getActivities().get(0).getActivityName(), text(page.getView(), R.id.tvPlaceAgain));

		// Going back returns to the trip screen, whose timeline is rebuilt on layout;
		// openFirstLegRoutes waits for that rebuild.
		home.getSupportFragmentManager().popBackStack();
		settleFrames(50);
		TripRoutelistFragment list = openFirstLegRoutes(home);
		// Subtracting 2 removes the header and footer rows, leaving the number of routes the map
		// pager should also hold.
		int listed = list.getView().<ListView>findViewById(R.id.route_lvPlaceSearch).getAdapter().getCount() - 2;
		// Cleared so the map's own request is at index 0.
		server.clearRequests();
		list.getView().findViewById(R.id.imageButton_topbar_right_icon).performClick();
		waitForAnswerTo("/m/route");
		mapScreen = (CCMapFragment) topFragment(home);
		Received req = server.requests("/m/route").get(0);
		assertEquals("delhi", req.param("source"));
		// The map's request has no page parameter, unlike the paged list request.
		assertEquals(null, req.param("page"));
		ViewPager transports = (ViewPager) mapScreen.getView().findViewById(R.id.pagerMap);
		assertEquals(listed, transports.getAdapter().getCount());
		// Page 1 is the second route; instantiateItem builds it so its add button can be clicked.
		Fragment second = (Fragment) transports.getAdapter().instantiateItem(transports, 1);
		settleFrames(50);
		ModelRouteInfo before = stops.get(0).getRouteInfo();
		second.getView().findViewById(R.id.ivAddButton).performClick();
		settleFrames(50);
		// Only a change of id is checked, because the test does not fix which route page 1 holds.
		assertTrue(!before.getRouteId().equals(home.getTripPlanCustomized().getTrip().get(0).getRouteInfo().getRouteId()));
		assertEquals("Route changed", ((TextView) home.findViewById(R.id.txtActivityAdded)).getText().toString());
	}

	/**
	 * Job 37, one way: "Getting here" on Goa's detail, the source picked (after a try without one),
	 * the routes listed for today's date, then the map with both directions and the sliding panel.
	 */
	@Test
	public void exploreGettingHereToTheMapWithTheSlidingPanel() {
		CCHomeActivity home = openHomeAsGuest();
		home.addExploreDestinationDetailsFragment("goa");
		// A non-null getExploreDestination means Goa's data has arrived.
		waitForFrames("Goa", () -> home.getExploreDestination() != null);
		settleFrames(50);
		layout(home);
		topFragment(home).getView().findViewById(R.id.relGettingHere).performClick();
		settleFrames(50);
		CCSelectSourceForExplore select = (CCSelectSourceForExplore) topFragment(home);
		assertEquals("Goa", text(select.getView(), R.id.tvGoingTo));
		select.getView().findViewById(R.id.bShowResult).performClick();
		// Show results with no source is refused with a toast, and the screen stays on the source
		// picker.
		assertEquals(home.getString(R.string.please_select_starting_from), ShadowToast.getTextOfLatestToast());

		// Tapping the current-location row opens the choose-place screen that pickPlace then
		// drives.
		select.getView().findViewById(R.id.llRootCurrentLocation).performClick();
		settleFrames(50);
		pickPlace(home, "Delhi");
		assertEquals("Delhi", text(select.getView(), R.id.llCurrentLocation));
		// Cleared so the list request is index 0 and the map's reverse request is index 1.
		server.clearRequests();
		select.getView().findViewById(R.id.bShowResult).performClick();
		settleFrames(50);
		TripRoutelistFragment list = (TripRoutelistFragment) topFragment(home);
		ListView lv = (ListView) list.getView().findViewById(R.id.route_lvPlaceSearch);
		// More than 3 adapter rows means routes have arrived beyond the header and footer.
		waitForFrames("routes", () -> lv.getAdapter().getCount() > 3);
		Received req = server.requests("/m/route").get(0);
		LocalDate today = LocalDate.now();
		// The depart date is day-month-year without zero padding, for example 5-3 followed by a
		// four-digit year. It is taken from today because explore has no trip date.
		assertEquals(today.getDayOfMonth() + "-" + today.getMonthValue() + "-" + today.getYear(), req.param("depart_date"));
		assertEquals("delhi", req.param("source"));
		assertEquals("goa", req.param("destination"));
		// Explore sends no adults count, unlike the planned trip's 2.
		assertEquals(null, req.param("adults"));

		list.getView().findViewById(R.id.imageButton_topbar_right_icon).performClick();
		waitForFrames("the map", () -> topFragment(home) instanceof CCExploreMap);
		// Opening the map fetches the return direction, Goa to Delhi, as the second request.
		Received back = server.requests("/m/route").get(1);
		assertEquals("goa", back.param("source"));
		assertEquals("delhi", back.param("destination"));
		CCExploreMap mapScreen = (CCExploreMap) topFragment(home);
		GoogleMap map = mapOf(mapScreen);
		assertEquals(4, map.getMarkers().size());
		// Marker 0 sits at the explore source position, one of the four markers.
		assertEquals(home.getExploreSrcLatLng(), map.getMarkers().get(0).getPosition());

		// Tapping marker 1 shows the sliding panel, whose pager has one page per route in
		// getMapRouteInfoList.
		map.clickMarker(map.getMarkers().get(1));
		settleFrames(50);
		SlidingUpPanelLayout panel = (SlidingUpPanelLayout) mapScreen.getView().findViewById(R.id.sliding_layout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		ViewPager pages = (ViewPager) mapScreen.getView().findViewById(R.id.pagerMap);
		assertEquals(home.getMapRouteInfoList().size(), pages.getAdapter().getCount());
		// At least one two-leg route is expected. The loop keeps the last one found, and -1 would
		// remain if there were none.
		int twoLegs = -1;
		for (int i = 0; i < home.getMapRouteInfoList().size(); i++)
			if (home.getMapRouteInfoList().get(i).getRoute().size() == 2) twoLegs = i;
		pages.setCurrentItem(twoLegs);
		settleFrames(50);
		View page = ((Fragment) pages.getAdapter().instantiateItem(pages, twoLegs)).getView();
		assertEquals("Delhi, NCT to Goa, Goa", text(page, R.id.tvFromTo));
		// The waiting-time text is the stop between the two legs, checked by its suffix.
		assertTrue(text(page, R.id.tvWiatingTime).endsWith("02 HRS 05 MINS"));
		// Tapping the page's top row expands the sliding panel.
		page.findViewById(R.id.rlTop).performClick();
		assertTrue(panel.isPanelExpanded());
	}

	/**
	 * Job 37 from explore search: a "Delhi to Goa" route result opens the source screen with both
	 * places; a going-to equal to the source is flagged; "Show results" fetches both destinations'
	 * coordinates and lists the routes with the result's transport.
	 */
	@Test
	public void exploreSearchRouteResultLeadsToTheRoutes() {
		CCHomeActivity home = openHomeAsGuest();
		// Marked as seen so the explore help screen is not shown over the explore screen.
		CCUtility.setHelpScreenSeenFor(home, CCExploreFragment.class.getSimpleName());
		home.addExploreFragment(false);
		waitForAnswerTo("/m/region/");
		settleFrames(50);
		topFragment(home).getView().findViewById(R.id.bt_explore_search).performClick();
		settleFrames(50);
		CCExploreSearchFragment search = (CCExploreSearchFragment) topFragment(home);
		((EditText) search.getView().findViewById(R.id.et_explore_search)).setText("Delhi to Goa");
		// Idling the main looper for 300 ms lets delayed search work run before the results are
		// awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ListView results = (ListView) search.getView().findViewById(R.id.lv_explore_search);
		waitForFrames("results", () -> results.getAdapter().getCount() > 1);
		// The route result is at position 1, not 0.
		assertEquals("Delhi to Goa", ((CCExploreSearch) results.getAdapter().getItem(1)).getTitle());
		results.performItemClick(results.getAdapter().getView(1, null, results), 1, 0);
		settleFrames(50);

		CCSelectSourceForExplore select = (CCSelectSourceForExplore) topFragment(home);
		assertEquals("Delhi", text(select.getView(), R.id.llCurrentLocation));
		assertEquals("Goa", text(select.getView(), R.id.tvGoingTo));
		select.getView().findViewById(R.id.llGoingTO).performClick();
		settleFrames(50);
		pickPlace(home, "Delhi");
		// Choosing Delhi as going-to, the same place as the source, shows the message inline, and
		// Show results then repeats it as a toast.
		assertEquals(home.getString(R.string.source_cannot_be_same_as_destination), text(select.getView(), R.id.tvStaticPleaseFill));
		select.getView().findViewById(R.id.bShowResult).performClick();
		assertEquals(home.getString(R.string.source_cannot_be_same_as_destination), ShadowToast.getTextOfLatestToast());

		select.getView().findViewById(R.id.llGoingTO).performClick();
		settleFrames(50);
		pickPlace(home, "Goa");
		server.clearRequests();
		select.getView().findViewById(R.id.bShowResult).performClick();
		waitForFrames("routes", () -> topFragment(home) instanceof TripRoutelistFragment && !server.requests("/m/route").isEmpty());
		// Show results first fetches both destinations, source first and then going-to, for their
		// coordinates; Delhi's latitude then becomes the explore source's.
		assertEquals(2, server.requests("/m/destination/").size());
		assertEquals("/m/destination/delhi", server.requests("/m/destination/").get(0).path);
		assertEquals("/m/destination/goa", server.requests("/m/destination/").get(1).path);
		assertEquals(28.6139, home.getExploreSrcLatLng().latitude, 1e-6);
		Received req = server.requests("/m/route").get(0);
		assertEquals("delhi", req.param("source"));
		assertEquals("goa", req.param("destination"));
		// transport_mode here comes from the search result, not from any filter.
		assertEquals("a", req.param("transport_mode"));
	}

	/**
	 * Rules of job 34: the route list's request carries the sort (none for "Added") and the filter's
	 * stops and carriers, restarting at page 1; a filter without any carrier is refused.
	 */
	@Test
	public void routeListSendsSortAndFilterParameters() {
		CCHomeActivity home = openHomeAsGuest();
		planTripFromDelhi(home);
		TripRoutelistFragment list = openFirstLegRoutes(home);
		Received first = server.requests("/m/route").get(0);
		// The first request's defaults are a full-day departure window, no hops limit, six
		// transport modes and two adults.
		assertEquals("00:00", first.param("depart_time_start"));
		assertEquals("24:00", first.param("depart_time_end"));
		assertEquals(null, first.param("hops"));
		assertEquals(6, first.param("transport_mode").split(",").length);
		assertEquals("2", first.param("adults"));
		View v = list.getView();

		server.clearRequests();
		shown(v, R.id.rlSort).performClick();
		// Sorting by price also resets page to 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.tvPrice).performClick();
		waitForAnswerTo("/m/route");
		assertEquals("price", server.requests("/m/route").get(0).param("sort_by"));
		assertEquals("1", server.requests("/m/route").get(0).param("page"));
		assertEquals("Price", text(v, R.id.tvSortSelected));
		server.clearRequests();
		shown(v, R.id.rlSort).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvAdded).performClick();
		waitForAnswerTo("/m/route");
		// The Added sort sends no sort_by at all.
		assertEquals(null, server.requests("/m/route").get(0).param("sort_by"));

		shown(v, R.id.rlFilter).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		// Update with every carrier cleared is refused with a toast, and the dialog stays open.
		filter.findViewById(R.id.btClearAll).performClick();
		filter.findViewById(R.id.updatebutton).performClick();
		assertEquals(home.getString(R.string.choose_minimum_transport_option_error), ShadowToast.getTextOfLatestToast());
		assertTrue(filter.isShowing());
		server.clearRequests();
		// Train together with the non-stop toggle should send transport_mode t and hops 0.
		filter.findViewById(R.id.chkTrain).performClick();
		filter.findViewById(R.id.tbNonStop).performClick();
		filter.findViewById(R.id.updatebutton).performClick();
		waitForAnswerTo("/m/route");
		Received filtered = server.requests("/m/route").get(0);
		assertEquals("t", filtered.param("transport_mode"));
		assertEquals("0", filtered.param("hops"));
		assertEquals("1", filtered.param("page"));
		// Listed: the leg's own route first, then the non-stop trains only.
		ListView lv = (ListView) v.findViewById(R.id.route_lvPlaceSearch);
		String own = home.getTripPlanCustomized().getTrip().get(0).getRouteInfo().getRouteId();
		int trains = 0;
		// Running from 1 to count - 2 skips the header and footer rows.
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
			ModelRouteInfo route = (ModelRouteInfo) lv.getAdapter().getItem(i);
			// Only position 1 may hold the leg's own route.
			assertEquals(i == 1, route.getRouteId().equals(own));
			// The own route counts only if it is a train itself. Every later row must be a train,
			// so trains counts the filtered rows plus the own route when it qualifies.
			if (i > 1 || route.getRoute().get(0).getTransportType().equals("T"))
				trains++;
			if (i > 1)
				assertEquals("T", route.getRoute().get(0).getTransportType());
		}
		assertTrue(trains > 0);
	}

	// ---- helpers

	/** Plans a trip from Delhi through the form (start place, one interest), opens the first plan. */
	private CCTripPlanFragmentScroll planTripFromDelhi(CCHomeActivity home) {
		// Both help screens are marked seen first so neither is shown over the plan pager or the
		// trip screen.
		CCUtility.setHelpScreenSeenFor(home, CCTripPlanViewPagerFragment.class.getSimpleName());
		CCUtility.setHelpScreenSeenFor(home, CCTripPlanFragmentScroll.class.getSimpleName());
		home.addPlanTripFragment();
		settleFrames(50);
		CCPlanMyTripFragment form = (CCPlanMyTripFragment) topFragment(home);
		form.getView().findViewById(R.id.relStartingFrom).performClick();
		settleFrames(50);
		pickPlace(home, "Delhi");
		// Fetched again after pickPlace has returned to the form, so the reference is to the
		// current top fragment.
		form = (CCPlanMyTripFragment) topFragment(home);
		form.getView().findViewById(R.id.relPickInterest).performClick();
		Dialog interests = ShadowDialog.getLatestDialog();
		// One interest, culture, is the only choice made in the interests dialog.
		interests.findViewById(R.id.cb_culture).performClick();
		interests.findViewById(R.id.b_done).performClick();
		settleFrames(50);
		form.getView().findViewById(R.id.btnPlanNow).performClick();
		// Plans have arrived once getLstTripPlans is a non-empty array.
		waitForFrames("plans", () -> home.getLstTripPlans() != null && home.getLstTripPlans().length > 0);
		settleFrames(50);
		CCTripPlanViewPagerFragment pager = (CCTripPlanViewPagerFragment) topFragment(home);
		// Switching to the list view shows the cards ListView so the first plan can be clicked.
		pager.getView().findViewById(R.id.ivToggleListView).performClick();
		ListView cards = (ListView) pager.getView().findViewById(R.id.llScrollCards);
		cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
		// The timeline is built at the trip screen's first layout.
		waitForFrames("the trip's timeline", () -> topFragment(home) instanceof CCTripPlanFragmentScroll
				&& topFragment(home).getView().findViewById(R.id.ivTitleMapButton).hasOnClickListeners());
		return (CCTripPlanFragmentScroll) topFragment(home);
	}

	private static boolean sameDayFlightOrTrain(ModelRoute leg) {
		// A leg matches when getArriveDay is 0 and its transport type starts with A or T; an empty
		// type string would throw at charAt(0).
		return leg.getArriveDay() == 0 && "AT".indexOf(leg.getTransportType().charAt(0)) >= 0;
	}

	/** Types into the choose-place screen on top and taps the first result. */
	private static void pickPlace(CCHomeActivity home, String typed) {
		CCChoosePlaceFragment choose = (CCChoosePlaceFragment) topFragment(home);
		((EditText) choose.getView().findViewById(R.id.etSearch)).setText(typed);
		// A full second of looper time lets delayed search work run before results are awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView places = (ListView) choose.getView().findViewById(R.id.lvPlaceSearch);
		// At least two rows are awaited and position 1 is tapped, so position 0 is never taken as
		// a result.
		waitForFrames("places", () -> places.getAdapter().getCount() > 1);
		places.getAdapter().getView(1, null, places).performClick();
		settleFrames(50);
	}

	private static void layout(CCHomeActivity home) {
		View decor = home.getWindow().getDecorView();
		// Measures and lays out the whole window at exactly 1080 by 1920 pixels so that views
		// needing a size, such as the map and the pagers, have one.
		decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 1080, 1920);
	}

	private static String text(View root, int id) {
		// The id must name a TextView under root, or the cast fails.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static GoogleMap mapOf(Fragment screen) {
		// The map is a SupportMapFragment with id map in the screen's child fragment manager.
		return ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** Taps the trip timeline's first transport icon and waits for the routes. */
	private TripRoutelistFragment openFirstLegRoutes(CCHomeActivity home) {
		CCTripPlanFragmentScroll trip = (CCTripPlanFragmentScroll) topFragment(home);
		// Clearing here lets callers read the list's own request at index 0.
		server.clearRequests();
		// The timeline is built on the screen's first layout, again when coming back to it.
		waitForFrames("the trip timeline", () -> trip.getView().findViewById(R.id.ivCommuteRight) != null
				&& trip.getView().findViewById(R.id.ivCommuteRight).hasOnClickListeners());
		// The first commute icon on the timeline belongs to leg 0.
		trip.getView().findViewById(R.id.ivCommuteRight).performClick();
		waitForFrames("the route list", () -> topFragment(home) instanceof TripRoutelistFragment);
		TripRoutelistFragment list = (TripRoutelistFragment) topFragment(home);
		ListView lv = (ListView) list.getView().findViewById(R.id.route_lvPlaceSearch);
		// The count must exceed headers plus footers plus 1, so at least two routes are listed;
		// callers rely on this when they read rows 1 and 2.
		waitForFrames("routes", () -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount() + 1);
		return list;
	}
}
