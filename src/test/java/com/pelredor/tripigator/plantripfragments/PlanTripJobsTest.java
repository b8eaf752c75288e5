/*
 * Exercises the home activity's plan-a-trip form under Robolectric: its defaults, the start place
 * and destination choosers, the interests, calendar, travellers, price and energy dialogs, and the
 * checks made by Plan now. Each test opens the form through base class helpers, drives its views,
 * and reads the query parameters of the last recorded /m/v2/trips or /m/autocomplete request to
 * see what the form sent. The calendar is a separate activity started for result, so tests build
 * it from the recorded intent and hand its result back to the home activity. tapDate and cells
 * find day cells in the calendar grid.
 */
package com.pelredor.tripigator.plantripfragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelredor.tripigator.CCCurrentDestinationService;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.TripJobsTestBase;
import com.pelredor.tripigator.fragments.CCChoosePlaceFragment;
import com.pelredor.tripigator.fragments.CCChooseRegionFragment;
import com.pelredor.tripigator.view.CalendarTransparentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;

import hirondelle.date4j.DateTime;
import server.StandInServer.Received;

/** Jobs 12-15: the plan-a-trip form, its choosers and dialogs, and the checks before planning. */
public class PlanTripJobsTest extends TripJobsTestBase {

	/**
	 * Takes the newest plan request; if none was recorded the get fails at index -1.
	 */
	private static Received lastPlanRequest() {
		return server.requests("/m/v2/trips").get(server.requests("/m/v2/trips").size() - 1);
	}

	/**
	 * Job 12: the form's defaults; "Budget" reveals price and energy; "Plan now" asks v2/trips for
	 * the chosen trip, leaving out the places the user has been to.
	 */
	@Test
	public void planFormSendsTheChosenTrip() {
		JsonObject asha = account("Asha Rao");
		// Records two places as visited on the server before login, so the plan request has to
		// list them as places to avoid.
		JsonObject beenTo = new JsonObject(), data = new JsonObject();
		JsonArray places = new JsonArray();
		for (String id : new String[]{"goa", "kochi"}) {
			JsonObject place = new JsonObject();
			place.addProperty("destination_id", id);
			places.add(place);
		}
		data.add("add", places);
		beenTo.add("token", asha.get("token"));
		beenTo.add("user_id", asha.get("user_id"));
		beenTo.add("data", data);
		call("POST", "places-been-to", beenTo);
		CCHomeActivity home = logInAndOpenHome(asha);
		openPlanForm(home);
		assertTrue(topFragment(home) instanceof CCPlanMyTripFragment);
		// The default start is the coming Friday and the end two days later, shown as day over
		// month.
		LocalDate friday = comingFriday();
		DateTimeFormatter shown = DateTimeFormatter.ofPattern("dd\nMMM", Locale.getDefault());
		assertEquals(friday.format(shown), text(home, R.id.tvStartOn));
		assertEquals(friday.plusDays(2).format(shown), text(home, R.id.tvEndsOn));
		assertEquals("2\nnights", text(home, R.id.tvTotalNights));
		assertEquals("2 adults", text(home, R.id.tvTravellersText));
		// Price and energy stay hidden until Budget is tapped.
		assertEquals(View.GONE, home.findViewById(R.id.relPriceRange).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.relEnergyLevel).getVisibility());

		chooseStart(home, "Del", "Delhi, NCT");
		chooseDestinations(home, "Jai", "Jaipur, Rajasthan", "Agr", "Agra, Uttar Pradesh");
		pickInterests(home, R.id.cb_culture, R.id.cb_family);
		// Budget hides itself and shows the price and energy rows with their defaults.
		home.findViewById(R.id.relBudget).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.relPriceRange).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.relBudget).getVisibility());
		assertEquals("Premium", text(home, R.id.tvPriceRange));
		assertEquals("Normal", text(home, R.id.tvEnergyLevel));
		planNow(home);

		Received plan = lastPlanRequest();
		DateTimeFormatter sent = DateTimeFormatter.ofPattern("dd-MM-yyyy");
		// Places go out as ids, and several are joined with "|".
		assertEquals("delhi", plan.param("start-point"));
		assertEquals("jaipur|agra", plan.param("places"));
		assertEquals("culture|family", plan.param("theme"));
		assertEquals(friday.format(sent), plan.param("start-date"));
		assertEquals(friday.plusDays(2).format(sent), plan.param("end-date"));
		assertEquals("2", plan.param("adults"));
		// With no children chosen, the parameter is left out entirely.
		assertNull(plan.param("children"));
		// The defaults Premium and Normal send 2; the luxury and active choices below send 3.
		assertEquals("2", plan.param("trip-type"));
		assertEquals("2", plan.param("energy-level"));
		assertEquals("1", plan.param("page"));
		assertEquals("goa|kochi", plan.param("avoid-places"));
		// The message lists the screen's texts if no plan was found.
		assertTrue(texts(topFragment(home).getView()).toString(),
				texts(topFragment(home).getView()).contains("1 plans found"));
	}

	/**
	 * Job 13: "Starting from" lists the current location first, searches places a second after
	 * typing, says when nothing matches, and puts the pick on the form; an unknown current
	 * location is fetched through the location service when its row is tapped.
	 */
	@Test
	public void chooseTheStartingPlace() {
		CCHomeActivity home = openHomeAsGuest();
		openPlanForm(home);
		home.findViewById(R.id.relStartingFrom).performClick();
		settle(50);
		assertTrue(topFragment(home) instanceof CCChoosePlaceFragment);
		ListView rows = home.findViewById(R.id.lvPlaceSearch);
		// Before any search, only the current location row is listed.
		assertEquals(Arrays.asList("Current location"), texts(rows));

		// A search with no match shows a toast and leaves the list as it was.
		search(home, "Xanadu");
		assertEquals("No result found", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Current location"), texts(rows));

		((android.widget.EditText) home.findViewById(R.id.etSearch)).setText("Mu");
		idleFor(600);
		((android.widget.EditText) home.findViewById(R.id.etSearch)).setText("Mum");
		idleFor(600);
		settle(100);
		assertEquals("typing within a second waits", 1, server.requests("/m/autocomplete").size());
		// The search helper lets the delay pass, so only the final text is looked up as a place.
		search(home, "Mumb");
		assertEquals("lookup=Mumb&type=place", lastOf("/m/autocomplete").query);
		assertEquals(Arrays.asList("Current location", "Mumbai, Maharashtra"), texts(rows));

		rowWithText(rows, "Mumbai, Maharashtra").performClick();
		settle(50);
		assertTrue(topFragment(home) instanceof CCPlanMyTripFragment);
		// The form shows only the part of the name before the comma.
		assertEquals("Mumbai", text(home, R.id.tvStartingFrom));

		LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		Location jaipur = new Location(LocationManager.GPS_PROVIDER);
		jaipur.setLatitude(26.92);
		jaipur.setLongitude(75.79);
		// Gives the GPS provider a last known location for the service to resolve.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, jaipur);
		home.findViewById(R.id.relStartingFrom).performClick();
		settle(50);
		tap(viewWithText(home.findViewById(R.id.lvPlaceSearch), "Current location"));
		// Skips any other started services until the location service's intent turns up.
		Intent service = shadowOf(home).getNextStartedService();
		while (service != null && !service.getComponent().getClassName().equals(CCCurrentDestinationService.class.getName())) {
			service = shadowOf(home).getNextStartedService();
		}
		assertNotNull("the location service is started", service);
		// Robolectric does not run started services by itself, so the test builds this one from
		// the recorded intent and starts it.
		Robolectric.buildService(CCCurrentDestinationService.class, service).create().startCommand(0, 1);
		waitFor("the current place on the form", () -> topFragment(home) instanceof CCPlanMyTripFragment);
		assertEquals("Jaipur", text(home, R.id.tvStartingFrom));
	}

	/** Job 14: "Going to" picks several destinations and regions, one can be removed again, and Done writes the rest to the form. */
	@Test
	public void chooseDestinationsAndRegions() {
		CCHomeActivity home = openHomeAsGuest();
		openPlanForm(home);
		home.findViewById(R.id.relGoingTo).performClick();
		settle(50);
		assertTrue(topFragment(home) instanceof CCChooseRegionFragment);
		ListView rows = home.findViewById(R.id.lvPlaceSearch);

		search(home, "India");
		// The destination chooser looks up regions rather than places.
		assertEquals("lookup=India&type=region", lastOf("/m/autocomplete").query);
		assertEquals(Arrays.asList("North India", "West India", "South India"), texts(rows));
		rowWithText(rows, "South India").performClick();
		// After each pick, the wait lets the picked list update before the next search.
		idleFor(1000);
		settle(50);
		search(home, "Go");
		rowWithText(rows, "Goa, Goa").performClick();
		idleFor(1000);
		settle(50);
		search(home, "Ud");
		rowWithText(rows, "Udaipur, Rajasthan").performClick();
		idleFor(1000);
		settle(50);
		// The picks are listed in the order they were picked, each followed by Remove.
		assertEquals(Arrays.asList("South India", "Remove", "Goa, Goa", "Remove", "Udaipur, Rajasthan", "Remove"), texts(rows));
		// Removing a destination drops it from the picks; it stays listed at the top, without a
		// Remove, like a search result.
		viewWithText(rowWithText(rows, "Goa, Goa"), "Remove").performClick();
		settle(50);
		assertEquals(Arrays.asList("Goa, Goa", "South India", "Remove", "Udaipur, Rajasthan", "Remove"), texts(rows));

		home.findViewById(R.id.tv_top_bar_done).performClick();
		settle(50);
		assertTrue(topFragment(home) instanceof CCPlanMyTripFragment);
		// Done writes the remaining picks to the form, joined with commas, each without the part
		// after the comma.
		assertEquals("South India, Udaipur", text(home, R.id.tvGoingTo));
	}

	/** Job 14 from the keyboard: Done on the keyboard adds the search's first result next to the regions already picked. */
	@Test
	public void keyboardDoneAddsTheFirstResult() {
		CCHomeActivity home = openHomeAsGuest();
		openPlanForm(home);
		home.findViewById(R.id.relGoingTo).performClick();
		settle(50);
		ListView rows = home.findViewById(R.id.lvPlaceSearch);
		search(home, "India");
		rowWithText(rows, "South India").performClick();
		idleFor(1000);
		settle(50);
		search(home, "Go");
		assertEquals("Goa, Goa", texts(rows).get(0));
		((EditText) home.findViewById(R.id.etSearch)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle(50);
		home.findViewById(R.id.tv_top_bar_done).performClick();
		settle(50);
		assertEquals("South India, Goa", text(home, R.id.tvGoingTo));
	}

	/** Job 15: the interests, calendar, travellers, price range and energy dialogs fill the form and become the plan's parameters. */
	@Test
	public void formDialogsSetTheTripDetails() {
		CCHomeActivity home = openHomeAsGuest();
		openPlanForm(home);
		chooseStart(home, "Del", "Delhi, NCT");
		chooseDestinations(home, "Go", "Goa, Goa");

		pickInterests(home, R.id.cb_adventure, R.id.cb_culture, R.id.cb_nature);
		// With three interests, the summary names two and counts the rest.
		assertEquals("Adventure, Culture and 1 more", text(home, R.id.tvPickInterest));

		home.findViewById(R.id.relStartAndEndDates).performClick();
		// The dates row starts the calendar for a result instead of opening a dialog.
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(CalendarTransparentActivity.class.getName(), started.intent.getComponent().getClassName());
		CalendarTransparentActivity calendar = Robolectric.buildActivity(CalendarTransparentActivity.class, started.intent).setup().get();
		// The start is a week ahead and the end three days later, which gives 3 nights.
		LocalDate start = LocalDate.now().plusDays(7), end = start.plusDays(3);
		// With only one date chosen, Done shows a toast and the calendar stays open.
		tapDate(calendar, start);
		calendar.findViewById(R.id.b_done).performClick();
		assertEquals("Please select a start and an end date", ShadowToast.getTextOfLatestToast());
		assertFalse(calendar.isFinishing());
		tapDate(calendar, end);
		calendar.findViewById(R.id.b_done).performClick();
		assertTrue(calendar.isFinishing());
		// Returns the calendar's result to the home activity, as the platform would.
		shadowOf(home).receiveResult(started.intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
		settle(50);
		assertEquals("3\nnights", text(home, R.id.tvTotalNights));
		assertEquals(end.format(DateTimeFormatter.ofPattern("dd\nMMM", Locale.getDefault())), text(home, R.id.tvEndsOn));

		home.findViewById(R.id.relTravellers).performClick();
		Dialog people = ShadowDialog.getLatestDialog();
		// One more adult on top of the default 2 and one child make 3 adults and 1 child, 4
		// travellers in all.
		people.findViewById(R.id.b_plus_adult).performClick();
		people.findViewById(R.id.b_plus_children).performClick();
		people.findViewById(R.id.b_done).performClick();
		settle(50);
		assertEquals("3 adults, 1 child", text(home, R.id.tvTravellersText));
		assertEquals("4 travellers", text(home, R.id.tvTravellersCount));

		// Budget has to be tapped first, or the price row stays hidden.
		home.findViewById(R.id.relBudget).performClick();
		home.findViewById(R.id.relPriceRange).performClick();
		Dialog price = ShadowDialog.getLatestDialog();
		price.findViewById(R.id.rb_price_luxury).performClick();
		price.findViewById(R.id.b_done).performClick();
		settle(50);
		home.findViewById(R.id.relEnergyLevel).performClick();
		Dialog energy = ShadowDialog.getLatestDialog();
		energy.findViewById(R.id.rb_energy_active).performClick();
		energy.findViewById(R.id.b_done).performClick();
		settle(50);
		assertEquals("Luxury", text(home, R.id.tvPriceRange));
		assertEquals("Active", text(home, R.id.tvEnergyLevel));

		home.findViewById(R.id.btnPlanNow).performClick();
		waitFor("plan request", () -> server.requests("/m/v2/trips").size() == 1);
		Received plan = lastPlanRequest();
		DateTimeFormatter sent = DateTimeFormatter.ofPattern("dd-MM-yyyy");
		assertEquals("adventure|culture|nature", plan.param("theme"));
		assertEquals(start.format(sent), plan.param("start-date"));
		assertEquals(end.format(sent), plan.param("end-date"));
		assertEquals("3", plan.param("adults"));
		assertEquals("1", plan.param("children"));
		assertEquals("3", plan.param("trip-type"));
		assertEquals("3", plan.param("energy-level"));
		assertEquals("goa", plan.param("places"));
	}

	/**
	 * Rule of job 12: "Plan now" checks, in order, a start place, an interest, an adult (the
	 * travellers dialog keeps at least one), and that the start is not also a destination; only
	 * then is v2/trips asked.
	 */
	@Test
	public void planNowChecksTheFormInOrder() {
		CCHomeActivity home = openHomeAsGuest();
		openPlanForm(home);
		// Delhi is picked as a destination before any start, so choosing it as the start later
		// triggers the last check.
		chooseDestinations(home, "Del", "Delhi, NCT", "Jai", "Jaipur, Rajasthan");
		home.findViewById(R.id.btnPlanNow).performClick();
		assertEquals("Please select where you are starting from", ShadowToast.getTextOfLatestToast());

		chooseStart(home, "Del", "Delhi, NCT");
		home.findViewById(R.id.btnPlanNow).performClick();
		assertEquals("Please select at least one interest", ShadowToast.getTextOfLatestToast());

		pickInterests(home, R.id.cb_romantic);
		home.findViewById(R.id.relTravellers).performClick();
		Dialog people = ShadowDialog.getLatestDialog();
		// Three minus taps from the default 2 adults still leave 1, since the dialog keeps at
		// least one adult.
		for (int i = 0; i < 3; i++) {
			people.findViewById(R.id.b_minus_adult).performClick();
		}
		people.findViewById(R.id.b_done).performClick();
		settle(50);
		assertEquals("1 adult", text(home, R.id.tvTravellersText));

		home.findViewById(R.id.btnPlanNow).performClick();
		settle(50);
		assertEquals("Destination cannot be the same as the starting point", ShadowToast.getTextOfLatestToast());
		assertTrue(topFragment(home) instanceof CCPlanMyTripFragment);
		// None of the failed checks sent a plan request.
		assertEquals(0, server.requests("/m/v2/trips").size());
	}

	/**
	 * Same lookup as lastPlanRequest, for any path.
	 */
	private static Received lastOf(String path) {
		return server.requests(path).get(server.requests(path).size() - 1);
	}

	/** Taps the calendar cell of the given day (the calendar opens on the month of the form's start). */
	private static void tapDate(Activity calendar, LocalDate day) {
		GridView grid = calendar.findViewById(R.id.calendar_gridview);
		DateTime wanted = DateTime.forDateOnly(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
		// Only one step right is taken, so the day must fall in the shown month or the next one.
		if (!Arrays.asList(cells(grid)).contains(wanted)) {
			calendar.findViewById(R.id.calendar_right_arrow).performClick();
		}
		int pos = Arrays.asList(cells(grid)).indexOf(wanted);
		assertTrue("no cell for " + day, pos >= 0);
		// Selects the cell through an item click, as a tap on the grid would.
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, grid.getAdapter().getItemId(pos));
	}

	private static Object[] cells(GridView grid) {
		// Positions 0 to 6 stay null and never equal a date, so only items from position 7 on can
		// match.
		Object[] cells = new Object[grid.getAdapter().getCount()];
		for (int i = 7; i < cells.length; i++) {
			cells[i] = grid.getAdapter().getItem(i);
		}
		return cells;
	}
}
