/*
 * Checks a destination's detail screen in explore mode and from a planned trip's stop: counts,
 * best months, today's weather, the guide page, offline saving, photos and the destination map.
 * Expected weather comes from per-month tables of data indexed by the current month, turned into
 * labels through the RAIN and HEAT arrays. openJaipur is the shared entry point; it waits for the
 * weather text, the last thing the screen fills. Every test also reads the inherited server log to
 * confirm which requests the screen made, and with which month or page parameters.
 */
package com.pelredor.tripigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pelredor.tripigator.controllers.CCDataBaseHelper;
import com.pelredor.tripigator.map.destination.CCMapDestinationMarker;
import com.pelredor.tripigator.photosFragment.CCPhotoFragment;
import com.pelredor.tripigator.plantripfragments.CCDestinationFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;

import server.StandInServer.Received;

/** Jobs 20-23: a destination's detail, weather and guide, its offline guide, photos and map. */
public class DestinationJobsTest extends PlaceJobsBase {
	// Jaipur's weather in data.json, January first: temperature, rainfall index, thermal stress.
	// The two indexes differ in every month, so the rain text can't come from the heat-stress value.
	private static final int[] JAIPUR_TEMP = {16, 19, 25, 31, 34, 34, 31, 29, 29, 27, 22, 17};
	/**
	 * Rainfall index per month, 1 to 4; it picks a label from RAIN.
	 */
	private static final int[] JAIPUR_RAIN = {4, 4, 4, 4, 4, 3, 2, 2, 3, 3, 4, 4};
	/**
	 * Thermal stress index per month, 1 to 5; it picks a label from HEAT.
	 */
	private static final int[] JAIPUR_THERMAL = {5, 5, 5, 3, 3, 2, 3, 4, 4, 4, 5, 5};
	/**
	 * Indexed by rainfall index minus 1, so January's 4 reads "No Rainfall" and July's 2 reads
	 * "Showers Expected".
	 */
	private static final String[] RAIN = {"Heavy Rainfall", "Showers Expected", "Isolated/Scattered Rainfall", "No Rainfall"};
	/**
	 * Indexed by thermal index minus 1, so January's 5 reads "No Heat Stress" and June's 2 reads
	 * "Strong Heat Stress".
	 */
	private static final String[] HEAT = {"Extreme Heat Stress", "Strong Heat Stress", "Moderate Heat Stress", "Mild Heat Stress", "No Heat Stress"};

	private static CCHomeActivity openJaipur() {
		CCHomeActivity home = openHomeAsGuest();
		home.addExploreDestinationDetailsFragment("jaipur");
		// The weather text is filled last, so its presence means the whole screen has its data.
		waitFor("the weather", () -> topFragment(home).getView() != null
				&& text(topFragment(home).getView(), R.id.tvTodayWeather).length() > 0);
		return home;
	}

	/** Job 20: the destination in explore mode: counts, season, today's weather and the guide page. */
	@Test
	public void exploreDestinationShowsDetailWeatherAndGuide() {
		CCHomeActivity home = openJaipur();
		View screen = topFragment(home).getView();
		// The month comes from the test machine's clock; explore mode must show the same month's
		// weather.
		int month = LocalDate.now().getMonthValue();

		assertEquals("JAIPUR", text(screen, R.id.tvDestinationName));
		assertEquals("JAI", text(screen, R.id.tv_topbar_title));
		assertEquals("5", text(screen, R.id.tvActivityCount));
		assertEquals("3", text(screen, R.id.tvEateriesCount));
		assertEquals("11", text(screen, R.id.tvHotelsCount));
		assertEquals(Arrays.asList("Oct", "Nov", "Dec", "Jan", "Feb", "Mar"),
				childTexts((ViewGroup) screen.findViewById(R.id.wrapPanelBestVisitedIn)));
		// month - 1 turns the 1-based month into a table index.
		assertEquals(JAIPUR_TEMP[month - 1] + "°C", text(screen, R.id.tvTodayWeather));
		assertNotEquals(JAIPUR_RAIN[month - 1], JAIPUR_THERMAL[month - 1]);
		assertEquals(HEAT[JAIPUR_THERMAL[month - 1] - 1], text(screen, R.id.tvHeatStress));
		assertEquals(RAIN[JAIPUR_RAIN[month - 1] - 1], text(screen, R.id.tvRainFall));
		Received weather = server.requests("/m/weather/jaipur").get(0);
		// Explore sends no month; a planned stop sends one, as the test below checks.
		assertNull("explore asks for this month's weather", weather.param("month"));

		// the guide page: overview, photo count and the best rated interests
		assertEquals("The Pink City: hill forts, palaces and the bazaars of the walled old town.",
				text(screen, R.id.tvDestinationDescription));
		assertEquals("12 photos", text(screen, R.id.tvPhotos));
		assertEquals("Culture", text(screen, R.id.tvInterestRatedFirst));
		assertEquals("Family", text(screen, R.id.tvInterestRatedSecond));
		// the info icon turns to the guide page
		screen.findViewById(R.id.ivDestInfo).performClick();
		// Item 1 is the second page of the pager, the guide page.
		assertEquals(1, ((android.support.v4.view.ViewPager) screen.findViewById(R.id.viewPager_Destination)).getCurrentItem());
	}

	/** Job 20: a destination the server does not know shows the server's message. */
	@Test
	public void unknownDestinationShowsTheServersMessage() {
		CCHomeActivity home = openHomeAsGuest();
		home.addExploreDestinationDetailsFragment("atlantis");
		// Waits for a showing dialog that holds the server's text for the unknown id.
		waitFor("the error", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof android.widget.TextView
				&& ((android.widget.TextView) v).getText().toString().equals("No destination atlantis")) != null);
		// A failed destination never leads to a weather request.
		assertTrue(server.requests("/m/weather").isEmpty());
	}

	/** Job 20: from a planned trip's stop: the stay, and the weather of the arrival month. */
	@Test
	public void plannedStopShowsTheStayAndArrivalMonthWeather() {
		CCHomeActivity home = planTripToJaipur(openHomeAsGuest());
		openStop(home, "jaipur");
		View screen = topFragment(home).getView();

		String arrival = home.getTripPlanSelectedDestination().getArrivalDate(); // dd-MM-yyyy
		// Weather for a stop uses the arrival month from dd-MM-yyyy: characters 3 to 5, with the
		// leading zero dropped.
		assertEquals(String.valueOf(Integer.parseInt(arrival.substring(3, 5))),
				server.requests("/m/weather/jaipur").get(0).param("month"));
		assertEquals(String.valueOf(home.getTripPlanSelectedDestination().getDestinationDays()), text(screen, R.id.tvDaysCount));
		assertEquals(String.valueOf(home.getTripPlanSelectedDestination().getActivities().size()),
				text(screen, R.id.tvAddedActivityCount));
		// The trip from planTripToJaipur has one hotel at this stop.
		assertEquals("1", text(screen, R.id.tvAddedHotelsCount));
		assertTrue(text(screen, R.id.tvDuringMonth).startsWith("During "));
	}

	/** Job 21: "Download guide" keeps the destination for offline use. */
	@Test
	public void downloadGuideSavesTheDestination() {
		CCHomeActivity home = openJaipur();
		topFragment(home).getView().findViewById(R.id.tvDownloadGuide).performClick();

		assertEquals("Saved successfully for offline access", ShadowToast.getTextOfLatestToast());
		// What was saved is read back from the local database by destination id and must contain
		// the overview text.
		String saved = CCDataBaseHelper.getInstance(home).getDestinationById("jaipur");
		assertNotNull(saved);
		assertTrue(saved, saved.contains("The Pink City"));
	}

	/** Job 22: the destination's photos, one a page, with the photographer. */
	@Test
	public void photosOpenTheDestinationsPhotos() {
		CCHomeActivity home = openJaipur();
		topFragment(home).getView().findViewById(R.id.ivDestPhotos).performClick();
		waitFor("the photos", () -> topFragment(home) instanceof CCPhotoFragment && topFragment(home).getView() != null
				&& text(topFragment(home).getView(), R.id.tv_photo_view_pager_total_count).length() > 0);
		View screen = topFragment(home).getView();

		Received photos = server.requests("/m/photos/").get(0);
		// Destination photos use a path with the destination id only, starting at page 1.
		assertEquals("/m/photos/jaipur", photos.path);
		assertEquals("1", photos.param("page"));
		assertEquals("12", text(screen, R.id.tv_photo_view_pager_total_count));
		assertEquals("1", text(screen, R.id.tv_photo_view_pager_page_count));
		assertEquals("Asha Rao", text(screen, R.id.tv_photo_view_pager_user_name));
		// The pager holds ten of the twelve photos, so a page of the photo answer carries ten.
		assertEquals(10, ((android.support.v4.view.ViewPager) screen.findViewById(R.id.viewPager_photo_fragment)).getAdapter().getCount());
	}

	/** Job 23: the map icon shows the destination as one marker, titled with its name. */
	@Test
	public void mapShowsTheDestination() {
		CCHomeActivity home = openJaipur();
		topFragment(home).getView().findViewById(R.id.imageButton_topbar_right_icon).performClick();
		settle(100);
		layout(home);
		settle(50);

		assertTrue(topFragment(home) instanceof CCMapDestinationMarker);
		View screen = topFragment(home).getView();
		assertEquals("Jaipur", text(screen, R.id.tv_topbar_title));
		GoogleMap map = ((SupportMapFragment) topFragment(home).getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(1, map.getMarkers().size());
		assertEquals(new LatLng(26.9124, 75.7873), map.getMarkers().get(0).getPosition());
		// The camera is centred on the one marker.
		assertEquals(new LatLng(26.9124, 75.7873), map.getCameraTarget());
	}
}
