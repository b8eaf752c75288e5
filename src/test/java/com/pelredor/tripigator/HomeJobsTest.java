/*
 * Drives the home activity under Robolectric through its dashboard, drawer, "Places near by",
 * blog, invite and help flows, asserting which fragment is on top, what the views show and what
 * reached the test server. Most steps go through click, which performs the click and then settles
 * the looper so fragment transactions finish before the check. Location comes from the shadow
 * LocationManager, started services are run by the base class's runStartedServices, and waitFor
 * polls until a condition holds. Two helpers work around rendering: drawFrames draws the window
 * frame by frame so the drawer's slide can complete, and drawnText records what a badge paints on
 * a canvas.
 */
package com.pelredor.tripigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelredor.tripigator.exploreFragments.CCExploreFragment;
import com.pelredor.tripigator.fragments.CCHomeFragment;
import com.pelredor.tripigator.fragments.CCWebViewFragment;
import com.pelredor.tripigator.helpscreenfragments.CCHelpScreenFragment;
import com.pelredor.tripigator.notifications.CCNotificationFragment;
import com.pelredor.tripigator.plantripfragments.CCPlanMyTripFragment;
import com.pelredor.tripigator.tripshared.CCSharedTripsFragment;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCTwoButtonDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer.Received;

/** Jobs 9-11 and 61-63: home, the drawer, "Places near by", blog, invite friends, help screens. */
public class HomeJobsTest extends JobTestBase {

	@Before
	public void phoneInHand() {
		touchMode();
	}

	/** Job 9: the tiles, the notification badge and the recent-items icon of home. */
	@Test
	public void homeDashboardTilesAndBadge() {
		Context app = RuntimeEnvironment.getApplication();
		// The test relies on each call with true adding one pending notification, so two calls
		// must make the badge show "2".
		CCUtility.setPendingNotificationsCount(app, true);
		CCUtility.setPendingNotificationsCount(app, true);
		CCHomeActivity home = signUpAndOpenHome("Lata Iyer");
		assertTrue(topFragment(home) instanceof CCHomeFragment);
		View badge = home.findViewById(R.id.nvPendingNotificationsCount);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The badge paints its count on a canvas instead of holding it as TextView text, so
		// drawnText captures what it draws.
		assertEquals("2", drawnText(badge));
		// A freshly signed-up user has no trips, so the "My trips" tile stays gone.
		assertEquals(View.GONE, home.findViewById(R.id.rl_home_my_trips).getVisibility());

		click(home, R.id.rl_home_plan_trip);
		assertTrue(topFragment(home) instanceof CCPlanMyTripFragment);
		// Back pops the plan fragment; settle lets the transaction finish before the top fragment
		// is checked.
		home.onBackPressed();
		settle(30);
		assertTrue(topFragment(home) instanceof CCHomeFragment);
		click(home, R.id.imageButton_home_recent_activity);
		// The recent icon starts CCRecentActivity as a plain start, and only the class is checked
		// here.
		Intent recent = shadowOf(home).getNextStartedActivity();
		assertEquals(CCRecentActivity.class.getName(), recent.getComponent().getClassName());
		click(home, R.id.rl_home_explore);
		// Explore is found by its tag and checked for visibility, not only as the top fragment.
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("CCExploreFragment").isVisible());
	}

	/** Job 10: the drawer's header, version label and items; each item starts afresh from home. */
	@Test
	public void navigationDrawerItems() {
		CCHomeActivity home = signUpAndOpenHome("Mohan Das");
		DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
		View menu = home.findViewById(R.id.scrollView_drawer);
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(menu));
		click(home, R.id.imageButton_menu);
		// The drawer opens only as frames are drawn, so this draws up to 60 frames or stops as
		// soon as it is open.
		drawFrames(home, () -> drawer.isDrawerOpen(menu));
		assertTrue(drawer.isDrawerOpen(menu));
		// Opening the drawer as a signed-in user shows no two-button dialog.
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof CCTwoButtonDialog);
		assertEquals("Mohan Das", text(home, R.id.tv_drawer_user_name));
		assertEquals("BETA - Ver 1.0", text(home, R.id.tv_drawer_app_version));

		click(home, R.id.tv_drawer_plan_a_trip);
		assertTrue(topFragment(home) instanceof CCPlanMyTripFragment);
		click(home, R.id.tv_drawer_sahre_trips);
		assertTrue(topFragment(home) instanceof CCSharedTripsFragment);
		// Still one back stack entry after a second item: each drawer item starts from home rather
		// than stacking on the previous one.
		assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
		click(home, R.id.tv_drawer_notification);
		assertTrue(topFragment(home) instanceof CCNotificationFragment);
		assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
		click(home, R.id.tv_drawer_home);
		assertTrue(topFragment(home) instanceof CCHomeFragment);
		// Choosing "Home" clears the back stack to zero.
		assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
	}

	/**
	 * Job 11: "Places near by" fetches the location (GPS), asks the server where that is, shows it
	 * in the drawer and opens explore near me; within 30 s a second tap reuses it.
	 */
	@Test
	public void placesNearByFindsCurrentDestination() {
		// Both location permissions are granted and GPS is enabled, so the tap reaches the
		// provider.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location jaipur = new Location(LocationManager.GPS_PROVIDER);
		jaipur.setLatitude(26.9124);
		jaipur.setLongitude(75.7873);
		// The fix is stamped with the current time, so it counts as a fresh reading.
		jaipur.setTime(System.currentTimeMillis());
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, jaipur);

		CCHomeActivity home = signUpAndOpenHome("Rekha Pillai");
		// The first run clears the services started during sign-up; the run after the tap executes
		// whatever the tap started.
		runStartedServices();
		click(home, R.id.rl_home_place_near_by_container);
		runStartedServices();
		// The drawer label changes only after the server names the place, so this polls for that
		// label.
		waitFor("the current destination", () -> "Jaipur, Rajasthan".equals(text(home, R.id.tv_drawer_places_near_by)));
		Received asked = server.requests("/m/current-location").get(0);
		// The coordinates go out as request parameters and are compared to within 1e-6 degrees.
		assertEquals(26.9124, Double.parseDouble(asked.param("latitude")), 1e-6);
		assertEquals(75.7873, Double.parseDouble(asked.param("longitude")), 1e-6);
		// The answer is also cached, and the destination id read back from that cache is what the
		// nearby request uses below.
		assertEquals("jaipur", CCUtility.getCachedDestinationResponse(home).getDestination_id());

		waitFor("explore near me", () -> !server.requests("/m/nearby").isEmpty());
		Fragment explore = home.getSupportFragmentManager().findFragmentByTag("CCExploreFragment");
		assertTrue(explore.getArguments().getBoolean("IS_SHOW_PLACE_NEAR_BY"));
		assertEquals("jaipur", server.requests("/m/nearby").get(0).param("destination"));

		click(home, R.id.rl_home_place_near_by_container);
		// Within 30 s the second tap starts no service and sends no second current-location
		// request, yet explore still opens in near-me mode.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("CCExploreFragment").getArguments()
				.getBoolean("IS_SHOW_PLACE_NEAR_BY"));
		assertEquals(1, server.requests("/m/current-location").size());
	}

	/** Job 61: drawer "Blog" opens the blog in the web view under a "Blog" title. */
	@Test
	public void blogOpensInWebView() {
		CCHomeActivity home = signUpAndOpenHome("Nisha Gupta");
		click(home, R.id.tv_drawer_blog);
		assertTrue(topFragment(home) instanceof CCWebViewFragment);
		assertEquals("Blog", text(home, R.id.tv_topbar_title));
		// The web view must have loaded the blog address with query parameters marking the mobile
		// app and the OS.
		assertEquals("http://www.travelblog.example/blog/app/?mobile_app=true&os=android",
				shadowOf((WebView) home.findViewById(R.id.web_view)).getLastLoadedUrl());
		// The top bar's back button pops the web view back to home.
		click(home, R.id.rl_topbar_back_button_container);
		assertTrue(topFragment(home) instanceof CCHomeFragment);
	}

	/** Job 62: drawer "Invite friends" shares the Play-store link as text. */
	@Test
	public void inviteFriendsSharesStoreLink() {
		CCHomeActivity home = signUpAndOpenHome("Tara Sen");
		click(home, R.id.tv_drawer_invite_friends);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the real ACTION_SEND intent in its EXTRA_INTENT extra.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.pelredor.tripigator"));
	}

	/** Job 63: drawer "Help" shows all three help pages; explore's own help shows once, the first time. */
	@Test
	public void helpScreens() {
		CCHomeActivity home = signUpAndOpenHome("Uma Rao");
		click(home, R.id.tv_drawer_help_screens);
		assertTrue(topFragment(home) instanceof CCHelpScreenFragment);
		ViewPager pages = home.findViewById(R.id.viewPager_help_screen);
		// The drawer's help shows three pages and the pager indicator.
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.circle_view_pager_indicator).getVisibility());
		click(home, R.id.ivClose);
		assertTrue(topFragment(home) instanceof CCHomeFragment);

		click(home, R.id.rl_home_explore);
		// Explore's help appears only on the first visit, with a single page, and closing it
		// reveals explore itself.
		waitFor("explore's help", () -> topFragment(home) instanceof CCHelpScreenFragment);
		assertEquals(1, ((ViewPager) home.findViewById(R.id.viewPager_help_screen)).getAdapter().getCount());
		click(home, R.id.ivClose);
		assertTrue(topFragment(home) instanceof CCExploreFragment);
		home.onBackPressed();
		settle(30);
		// On the second visit the test waits for a new region request, then settles, to show that
		// explore opens directly with no help screen.
		int answers = server.requests("/m/region/all").size();
		click(home, R.id.rl_home_explore);
		waitFor("explore's places", () -> server.requests("/m/region/all").size() > answers);
		settle(200);
		assertTrue(topFragment(home) instanceof CCExploreFragment);
	}

	// ---- helpers

	private static void click(CCHomeActivity home, int id) {
		// Every click is followed by a 30 ms settle, so the fragment change it causes has finished
		// before the next check.
		home.findViewById(id).performClick();
		settle(30);
	}

	private static String text(CCHomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** The drawer slides as the screen is drawn, frame by frame. */
	private static void drawFrames(CCHomeActivity home, java.util.function.BooleanSupplier until) {
		View decor = home.getWindow().getDecorView();
		// An ARGB_8888 bitmap sized to the decor view gives each frame something to draw into.
		android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888);
		// Each pass advances the main looper by 16 ms and draws once; at most 60 passes, so about
		// 960 ms of simulated time.
		for (int i = 0; i < 60 && !until.getAsBoolean(); i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
			decor.draw(new Canvas(screen));
		}
	}

	/** The text a badge draws. */
	private static String drawnText(View badge) {
		final List<String> drawn = new ArrayList<>();
		// Without a layout the badge has no size, so it is laid out as 40 by 40 before drawing.
		badge.layout(0, 0, 40, 40);
		// The canvas subclass records every drawText call and draws nothing for circles.
		badge.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}

			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
			}
		});
		// The drawn texts are joined with commas, so a badge that drew its text twice would give
		// "2,2" and fail the check.
		return String.join(",", drawn);
	}
}
