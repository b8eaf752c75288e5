/*
 * Tests the screens that follow Plan now: the cards pager and its list, a plan's detail timeline,
 * its itinerary summary, its photos, the paging of plans and the running total. Each test starts
 * as a guest, plans a trip through the base class helpers, and then drives the top fragment of
 * home. It checks both what that fragment shows and which requests the server recorded. Navigation
 * goes forward by clicks and back by popping the fragment back stack, so views are looked up again
 * on the top fragment after each step.
 */
package com.pelredor.tripigator.cardview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.TripJobsTestBase;
import com.pelredor.tripigator.map.CCMapFragment;
import com.pelredor.tripigator.photosFragment.CCPhotoFragment;
import com.pelredor.tripigator.plantripfragments.CCActivityDetailFragment;
import com.pelredor.tripigator.plantripfragments.CCDestinationFragment;
import com.pelredor.tripigator.plantripfragments.CCHotelDetailFragment;
import com.pelredor.tripigator.plantripfragments.CCHotelsFragment;
import com.pelredor.tripigator.plantripfragments.CCTripItenaryFragment;
import com.pelredor.tripigator.route.CCRouteTripDetailFragment;
import com.pelredor.tripigator.route.TripRoutelistFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import server.StandInServer.Received;

/** Jobs 16-19: the generated plans as cards and list, a plan's detail, its summary and its photos. */
public class TripPlanJobsTest extends TripJobsTestBase {

	/** Plans from Delhi to anywhere (six plans) for culture, the default dates and travellers. */
	private static CCTripPlanViewPagerFragment planFromDelhi(CCHomeActivity home, String... destinations) {
		openPlanForm(home);
		chooseStart(home, "Del", "Delhi, NCT");
		// With no destinations the going-to chooser is skipped. Otherwise they come in
		// typed-and-row pairs, as chooseDestinations takes them.
		if (destinations.length > 0) {
			chooseDestinations(home, destinations);
		}
		pickInterests(home, R.id.cb_culture);
		return planNow(home);
	}

	private static ViewPager pager(CCHomeActivity home) {
		return topFragment(home).getView().findViewById(R.id.pager);
	}

	private static String total(CCHomeActivity home) {
		return text(topFragment(home).getView(), R.id.tvApproxCostStandAlone);
	}

	private static void back(CCHomeActivity home) {
		// popBackStack is asynchronous, so settle runs before the next screen is read.
		home.getSupportFragmentManager().popBackStack();
		settle(50);
	}

	/** Job 16: the plans come as ranked cards after a first-time help screen; the toggle lists them, and a list row opens that plan. */
	@Test
	public void viewThePlansAsCardsAndList() {
		CCHomeActivity home = openHomeAsGuest();
		CCTripPlanViewPagerFragment plans = planFromDelhi(home, "West", "West India");
		// Choosing West India narrows the result to three plans, so the count text, the pager and
		// the list all agree on 3.
		assertTrue(texts(plans.getView()).contains("3 plans found"));
		assertEquals(3, pager(home).getAdapter().getCount());
		assertEquals("Rated #1", text(shownCard(home), R.id.tvRated));
		// Switching without animation shows page 1 at once, and its card is the second ranked.
		pager(home).setCurrentItem(1, false);
		settle(50);
		assertEquals("Rated #2", text(shownCard(home), R.id.tvRated));

		plans.getView().findViewById(R.id.ivToggleListView).performClick();
		ListView list = plans.getView().findViewById(R.id.llScrollCards);
		assertEquals(View.VISIBLE, list.getVisibility());
		// The toggle hides the pager with INVISIBLE and shows the list in its place.
		assertEquals(View.INVISIBLE, pager(home).getVisibility());
		assertEquals(3, list.getAdapter().getCount());
		// The row is built fresh by the adapter rather than taken from the laid-out list, and this
		// built row is the one performItemClick reports as clicked.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Rated #3", text(row, R.id.tvRatedN));
		assertTrue(texts(row).toString(), texts(row).containsAll(Arrays.asList("Delhi", "Goa")));
		list.performItemClick(row, 2, list.getAdapter().getItemId(2));
		settle(50);
		closeHelpScreen(home);
		assertTrue(topFragment(home) instanceof CCTripPlanFragmentScroll);
		// The detail title writes the rank without the card's #, and its total must equal the
		// price shown on the row.
		assertEquals("Rated 3", text(topFragment(home).getView(), R.id.tv_topbar_title));
		assertEquals(text(row, R.id.tvPrice), total(home));
	}

	/** Job 17: a card opens the plan's timeline; its stops, transport icons and map button open their screens. */
	@Test
	public void tripPlanDetailOpensItsParts() {
		CCHomeActivity home = openHomeAsGuest();
		planJaipurAndAgra(home);
		String cardCost = text(shownCard(home), R.id.tvApproxCostStandAlone);
		// Counts every request under /m/ so far; the detail must open from the plan already loaded
		// and add none.
		int asked = server.requests("/m/").size();
		CCTripPlanFragmentScroll detail = openShownCard(home);
		assertEquals("no request when the detail opens", asked, server.requests("/m/").size());
		View timeline = detail.getView();
		assertEquals("Rated 1", text(timeline, R.id.tv_topbar_title));
		assertEquals(cardCost, total(home));
		assertTrue(texts(timeline).toString(), texts(timeline).containsAll(Arrays.asList("DEL", "Jaipur", "Agra", "Save to My Trips", "Collaborate")));

		// tap climbs from the Jaipur label to the clickable stop that holds it.
		tap(viewWithText(timeline, "Jaipur"));
		settle(50);
		assertTrue(topFragment(home) instanceof CCDestinationFragment);
		assertEquals("jaipur", home.getTripPlanSelectedDestination().getDestinationId());
		waitFor("destination", () -> server.requests("/m/destination/jaipur").size() == 1);
		back(home);

		// The commute icon is looked up under rlTopView; the route request it causes must be for
		// Delhi to Jaipur.
		topFragment(home).getView().findViewById(R.id.rlTopView).findViewById(R.id.ivCommuteRight).performClick();
		settle(50);
		assertTrue(topFragment(home) instanceof TripRoutelistFragment);
		waitFor("routes", () -> server.requests("/m/route").size() == 1);
		Received routes = server.requests("/m/route").get(0);
		assertEquals("delhi", routes.param("source"));
		assertEquals("jaipur", routes.param("destination"));
		back(home);

		topFragment(home).getView().findViewById(R.id.ivTitleMapButton).performClick();
		settle(50);
		assertTrue(topFragment(home) instanceof CCMapFragment);
	}

	/**
	 * Job 18: the summary lists each stop with its transport, activities and hotel; a route opens
	 * its detail, an activity is fetched, the plan's hotel opens without a request.
	 */
	@Test
	public void tripSummaryListsAndOpensItsItems() {
		CCHomeActivity home = openHomeAsGuest();
		planJaipurAndAgra(home);
		openShownCard(home).getView().findViewById(R.id.ivTitleActivityAddedButton).performClick();
		settle(50);
		assertTrue(topFragment(home) instanceof CCTripItenaryFragment);
		ListView rows = topFragment(home).getView().findViewById(R.id.lvTripItenary);
		// Four rows. Positions 1 and 2 are the Jaipur and Agra stops, each listed with the place
		// before it and its transport; the other rows are not checked here.
		assertEquals(4, rows.getAdapter().getCount());
		List<String> jaipur = texts(rows.getAdapter().getView(1, null, rows));
		assertTrue(jaipur.toString(), jaipur.containsAll(Arrays.asList("Delhi", "Jaipur", "Train to Jaipur", "Amber Fort", "Hawa Mahal", "Rambagh Palace")));
		List<String> agra = texts(rows.getAdapter().getView(2, null, rows));
		assertTrue(agra.toString(), agra.containsAll(Arrays.asList("Jaipur", "Agra", "Taj Mahal")));

		// Taps go to laid-out children through getChildAt, because only views placed in the list
		// carry its listeners; the getView rows above are only read.
		tap(viewWithText(rows.getChildAt(1), "Train to Jaipur"));
		assertTrue(topFragment(home) instanceof CCRouteTripDetailFragment);
		assertEquals("jaipur", home.getTripPlanSelectedDestination().getDestinationId());
		back(home);

		// The list is looked up again after each back, because the fragment's view may have been
		// rebuilt when it returned.
		rows = topFragment(home).getView().findViewById(R.id.lvTripItenary);
		tap(viewWithText(rows.getChildAt(1), "Amber Fort"));
		waitFor("activity", () -> topFragment(home) instanceof CCActivityDetailFragment);
		// The activity request carries the destination id and the activity id in its path.
		assertEquals("/m/activity/jaipur/jai-a1", server.requests("/m/activity/").get(0).path);
		back(home);

		rows = topFragment(home).getView().findViewById(R.id.lvTripItenary);
		tap(viewWithText(rows.getChildAt(1), "Rambagh Palace"));
		settle(50);
		assertTrue(topFragment(home) instanceof CCHotelDetailFragment);
		// The hotel already in the plan opens from its own data, so no hotel request may be made.
		assertEquals(0, server.requests("/m/hotel/").size());
	}

	/** Job 19: the camera opens the photos of the plan's activities, page 1 first; nearing the last loaded photo asks for page 2. */
	@Test
	public void tripPhotosPageOnAsTheUserSwipes() {
		CCHomeActivity home = openHomeAsGuest();
		planJaipurAndAgra(home);
		openShownCard(home).getView().findViewById(R.id.iv_trip_plan_camera).performClick();
		settle(50);
		assertTrue(topFragment(home) instanceof CCPhotoFragment);
		waitFor("photos", () -> server.requests("/m/bulk/photos").size() == 1);
		Received first = server.requests("/m/bulk/photos").get(0);
		// The ids are the plan's activities written as destination_name, joined by | with a
		// trailing one, in stop order.
		assertEquals("jaipur_Amber Fort|jaipur_Hawa Mahal|jaipur_City Palace|agra_Taj Mahal|agra_Agra Fort|agra_Mehtab Bagh|", first.param("ids"));
		assertEquals("1", first.param("page"));
		View screen = topFragment(home).getView();
		ViewPager photos = screen.findViewById(R.id.viewPager_photo_fragment);
		// Page 1 brings 10 of the 15 photos, and the counter shows the position plus one.
		waitFor("first page", () -> photos.getAdapter().getCount() == 10);
		assertEquals("1", text(screen, R.id.tv_photo_view_pager_page_count));
		assertEquals("15", text(screen, R.id.tv_photo_view_pager_total_count));

		// Item 6, the seventh of ten loaded, asks for nothing. Item 7 does, and page 2 brings the
		// count to 15. At item 14, the last, all photos are in and no third request follows.
		photos.setCurrentItem(6, false);
		settle(100);
		assertEquals("7", text(screen, R.id.tv_photo_view_pager_page_count));
		assertEquals(1, server.requests("/m/bulk/photos").size());
		photos.setCurrentItem(7, false);
		waitFor("second page", () -> photos.getAdapter().getCount() == 15);
		assertEquals("2", server.requests("/m/bulk/photos").get(1).param("page"));
		photos.setCurrentItem(14, false);
		settle(200);
		assertEquals(2, server.requests("/m/bulk/photos").size());
	}

	/** Rule of job 16: plans come 5 a page; nearing the last loaded card asks for the next page, and none once all are in. */
	@Test
	public void plansArePagedFiveAtATime() {
		CCHomeActivity home = openHomeAsGuest();
		// With no destinations all six plans from Delhi come back, five of them on the first page.
		planFromDelhi(home);
		ViewPager cards = pager(home);
		assertTrue(texts(topFragment(home).getView()).contains("6 plans found"));
		assertEquals(5, cards.getAdapter().getCount());
		// Item 1 is not yet near the end. Item 2 is, so it asks for page 2, which adds the sixth
		// card. Once all six are in, reaching item 5 makes no further request.
		cards.setCurrentItem(1, false);
		settle(100);
		assertEquals(1, server.requests("/m/v2/trips").size());
		cards.setCurrentItem(2, false);
		waitFor("page 2", () -> cards.getAdapter().getCount() == 6);
		assertEquals("2", server.requests("/m/v2/trips").get(1).param("page"));
		cards.setCurrentItem(5, false);
		settle(200);
		assertEquals(2, server.requests("/m/v2/trips").size());
		assertEquals("Rated #6", text(shownCard(home), R.id.tvRated));
	}

	/** Rule of the trip screens (CCUtility.updateTripTotalPrice): changing a leg's route or removing a hotel changes the trip's total by the difference. */
	@Test
	public void tripTotalFollowsItsItems() {
		CCHomeActivity home = openHomeAsGuest();
		planJaipurAndAgra(home);
		openShownCard(home);
		// Totals are compared as whole numbers. For example, a total of 5000 with the train leg at
		// 800 must show 4700 after switching to a bus at 500.
		int total = Integer.parseInt(total(home));

		topFragment(home).getView().findViewById(R.id.rlTopView).findViewById(R.id.ivCommuteRight).performClick();
		ViewGroup routes = waitForList(home, TripRoutelistFragment.class, R.id.route_lvPlaceSearch);
		// added is the price of the train row, which the bus row's plus replaces, so the total
		// loses it and gains the bus price.
		int added = Integer.parseInt(text(rowWithText(routes, "Train (Non-stop)"), R.id.route_price_textview));
		View bus = rowWithText(routes, "Bus (Non-stop)");
		int busPrice = Integer.parseInt(text(bus, R.id.route_price_textview));
		bus.findViewById(R.id.route_plus_image).performClick();
		back(home);
		assertEquals(String.valueOf(total - added + busPrice), total(home));
		// The expected total carries the route change into the hotel step.
		total = total - added + busPrice;

		tap(viewWithText(topFragment(home).getView(), "Jaipur"));
		// Waits until the destination screen has made its weather request before opening its
		// hotels.
		waitFor("destination", () -> topFragment(home) instanceof CCDestinationFragment && server.requests("/m/weather").size() == 1);
		settle(50);
		topFragment(home).getView().findViewById(R.id.relHotels).performClick();
		ViewGroup hotels = waitForList(home, CCHotelsFragment.class, R.id.lvHotels);
		View rambagh = rowWithText(hotels, "Rambagh Palace");
		// Every non-digit is dropped from the price text, so a text such as 12,500 gives 12500.
		int hotelPrice = Integer.parseInt(text(rambagh, R.id.tvPrice).replaceAll("[^0-9]", ""));
		// The add icon on the plan's own hotel takes that hotel out, so the total falls by its
		// price.
		rambagh.findViewById(R.id.ivAddHotel).performClick();
		// Two pops, first the hotels list and then the destination screen, lead back to the trip
		// detail whose total is read.
		back(home);
		back(home);
		assertEquals(String.valueOf(total - hotelPrice), total(home));
	}

	/** Waits for the given screen's list to show rows, then lays it out. */
	private static ViewGroup waitForList(CCHomeActivity home, Class<?> screen, int listId) {
		// Ready only when the top fragment is of the given class and its list already has child
		// rows, so callers can pick rows at once.
		waitFor(screen.getSimpleName(), () -> screen.isInstance(topFragment(home))
				&& ((ViewGroup) topFragment(home).getView().findViewById(listId)).getChildCount() > 0);
		ViewGroup list = topFragment(home).getView().findViewById(listId);
		assertNotNull(list);
		return list;
	}
}
