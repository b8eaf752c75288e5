/*
 * Tests the notification list and push delivery end to end against the server. Each test signs a
 * new user up, pauses frames, and has a seeded second account save and share trips through direct
 * HTTP calls, so the server holds notifications for the new user. The list test opens the
 * notification screen and checks the rows' order, text and colour, and what each tap opens. The
 * push tests broadcast a receive intent and run by hand the service that the app's receiver
 * started. With home resumed they check the toast and badge; with home paused they check a system
 * notification whose intent reopens home.
 */
package com.pelredor.tripigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelredor.tripigator.cardview.CCTripPlanFragmentScroll;
import com.pelredor.tripigator.fragments.CCWebViewFragment;
import com.pelredor.tripigator.notifications.CCNotificationFragment;
import com.pelredor.tripigator.utility.CCUtility;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import server.StandInServer.Received;

/** Jobs 50-51: the notification list and push notifications. */
public class NotificationJobsTest extends JobTestBase {
	/**
	 * Target of the announcement; compared with the URL the web view last loaded.
	 */
	private static final String BLOG = "http://www.travelblog.example/blog/monsoon";

	@After
	public void answersHandled() {
		// JUnit runs this before the base class's stopAppQueue, so the queue is empty when it is
		// stopped.
		waitForRequestsToFinish();
	}

	/**
	 * Job 50: a user with two shared trips and an announcement sees them newest first, unread; the
	 * announcement opens its page, a share opens the shared trip, and each is marked read.
	 */
	@Test
	public void notificationListMarksReadAndOpensWhatEachPointsTo() throws Exception {
		CCHomeActivity home = signUpAndOpenHome("Bina Shah");
		framesOnlyAsTimeMoves();
		// Marks the trip plan screen's help as seen before a tap opens that screen.
		CCUtility.setHelpScreenSeenFor(home, CCTripPlanFragmentScroll.class.getSimpleName());
		String email = CCUtility.getUserObject(home).getEmail();
		// Only the first share's id is kept, for the later tap on its row; shares are made in this
		// order, so the list shows announcement, second share, first share.
		String temples = shareTripWith(email, "Temples of the north");
		shareTripWith(email, "Forts and palaces");
		server.announce(email, "<b>New</b> on the blog: monsoon trips", BLOG);

		// Clearing here makes index 0 below the screen's own request.
		server.clearRequests();
		home.addNotificationFragment();
		waitForAnswerTo("/m/my-notifications");
		Received list = server.requests("/m/my-notifications").get(0);
		assertEquals(CCUtility.getUserToken(home), list.param("token"));
		assertEquals("1", list.param("page"));
		CCNotificationFragment screen = (CCNotificationFragment) topFragment(home);
		ListView lv = (ListView) screen.getView().findViewById(R.id.lvNotifications);
		assertEquals(3, lv.getAdapter().getCount());
		// The announcement was sent with markup; the row shows only the plain text.
		assertEquals("New on the blog: monsoon trips", rowText(lv, 0));
		assertEquals("Asha Rao shared the trip Forts and palaces with you", rowText(lv, 1));
		assertEquals("Asha Rao shared the trip Temples of the north with you", rowText(lv, 2));
		int unread = background(lv, 0);
		// Unread rows take notification_background_new.
		assertEquals(home.getResources().getColor(R.color.notification_background_new), unread);

		server.clearRequests();
		// Builds a fresh row view for position 0 to pass as the clicked view, with id 0.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		waitForFrames("the mark", () -> !server.requests("/m/notification").isEmpty());
		// The tap sends the mark before the page opens; the value is compared as the app sends it.
		assertEquals("R", server.requests("/m/notification").get(0).param("notification_action"));
		settleFrames(50);
		CCWebViewFragment page = (CCWebViewFragment) topFragment(home);
		assertEquals(BLOG, shadowOf((WebView) page.getView().findViewById(R.id.web_view)).getLastLoadedUrl());
		// Back on the list, a freshly built row 0 now has the read colour, so the adapter's data
		// was updated after the tap.
		home.getSupportFragmentManager().popBackStack();
		settleFrames(50);
		assertEquals(home.getResources().getColor(R.color.notification_background_read), background(lv, 0));

		server.clearRequests();
		// Position 2 is the oldest row, the first share made above.
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 0);
		waitForAnswerTo("/m/get-trip");
		assertEquals(temples, server.requests("/m/get-trip").get(0).param("trip_id"));
		// Requests were cleared before this tap, so index 0 is this row's mark.
		assertEquals("R", server.requests("/m/notification").get(0).param("notification_action"));
		waitForFrames("the shared trip", () -> topFragment(home) instanceof CCTripPlanFragmentScroll);
		assertEquals("Temples of the north",
				((TextView) topFragment(home).getView().findViewById(R.id.tv_topbar_title)).getText().toString());
		// Opening the share also put the trip into home's shared-with-me list.
		assertEquals(temples, home.getSharedTrips().getSharedWithMe().get(0).getTripId());
	}

	/**
	 * Job 51, app in front: sign-up and register-device carry the id that push registration saved;
	 * a push shows its message in a toast and puts up the home badge.
	 */
	@Test
	public void pushWhileTheAppIsOpenShowsAToastAndTheBadge() throws Exception {
		CCHomeActivity home = signUpAndOpenHome("Chitra Iyer");
		framesOnlyAsTimeMoves();
		String registrationId = CCUtility.getSavedRegistrationId(home);
		// The sign-up happened in this test after @Before cleared the log, so index 0 is that
		// request.
		assertEquals(registrationId, server.requests("/m/signup").get(0).param("registration_id"));
		waitForAnswerTo("/m/register-device");
		assertEquals(registrationId, server.requests("/m/register-device").get(0).param("registration_id"));
		View badge = home.findViewById(R.id.nvPendingNotificationsCount);
		// The badge is hidden before any push arrives.
		assertEquals(View.GONE, badge.getVisibility());
		String trip = shareTripWith(CCUtility.getUserObject(home).getEmail(), "Backwaters");

		receivePush("<b>Asha Rao</b> shared the trip <b>Backwaters</b> with you", trip, "1", "");
		settleFrames(50);
		assertEquals("Asha Rao shared the trip Backwaters with you", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(1, CCUtility.getPendingNotificationsCount(home));
		NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// With home in front, the push raises no system notification.
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
	}

	/**
	 * Job 51, app away: a push puts up a system notification; tapping it opens home on the shared
	 * trip (one pending), or on the announcement's page.
	 */
	@Test
	public void tappingThePushNotificationOpensItsTripOrPage() throws Exception {
		CCHomeActivity home = signUpAndOpenHome("Dev Anand");
		framesOnlyAsTimeMoves();
		CCUtility.setHelpScreenSeenFor(home, CCTripPlanFragmentScroll.class.getSimpleName());
		String trip = shareTripWith(CCUtility.getUserObject(home).getEmail(), "Rann of Kutch");
		// Pausing home makes the next push take the system notification path instead of the toast.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);

		receivePush("<b>Asha Rao</b> shared the trip <b>Rann of Kutch</b> with you", trip, "1", "");
		NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Asha Rao shared the trip Rann of Kutch with you",
				shadowOf(shown).getContentText().toString());
		server.clearRequests();
		CCHomeActivity opened = Robolectric.buildActivity(CCHomeActivity.class,
				shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
		waitForAnswerTo("/m/get-trip");
		assertEquals(trip, server.requests("/m/get-trip").get(0).param("trip_id"));
		waitForFrames("the shared trip", () -> topFragment(opened) instanceof CCTripPlanFragmentScroll);
		assertEquals("Rann of Kutch",
				((TextView) topFragment(opened).getView().findViewById(R.id.tv_topbar_title)).getText().toString());

		InstrumentationRegistry.getInstrumentation().callActivityOnPause(opened);
		// An announcement push: empty trip id, the URL, and type "3" where the share used "1".
		receivePush("<b>New</b> on the blog", "", "3", BLOG);
		shown = shadowOf(manager).getAllNotifications().get(0);
		CCHomeActivity page = Robolectric.buildActivity(CCHomeActivity.class,
				shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
		settleFrames(50);
		CCWebViewFragment web = (CCWebViewFragment) topFragment(page);
		assertEquals(BLOG, shadowOf((WebView) web.getView().findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	// ---- helpers

	/**
	 * A push as Android delivers it: the RECEIVE broadcast to the app, then the service that the
	 * app's receiver started (Robolectric runs no service by itself).
	 */
	private static void receivePush(String message, String tripId, String type, String url) {
		Application app = RuntimeEnvironment.getApplication();
		// Category and package set to the app's package so that only the app's own receiver gets
		// the broadcast.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.setPackage(app.getPackageName()).putExtra("message", message).putExtra("trip_id", tripId)
				.putExtra("notification_type", type).putExtra("url", url);
		app.sendBroadcast(push);
		// A one-element array, because the lambda cannot assign a local variable.
		Intent[] started = new Intent[1];
		waitForFrames("the receiver to start CCTripigatorGCMService", () -> {
			Intent next; // home's start-up services come first
			// Services that home started earlier are queued first; they are consumed here and
			// never run.
			while (started[0] == null && (next = shadowOf(app).getNextStartedService()) != null) {
				if (next.getComponent().getClassName().equals(CCTripigatorGCMService.class.getName())) {
					started[0] = next;
				}
			}
			return started[0] != null;
		});
		// handleIntent runs the service's onHandleIntent on the test thread, so the toast or
		// notification exists when this returns.
		Robolectric.buildIntentService(CCTripigatorGCMService.class, started[0]).create().handleIntent();
	}

	private static String rowText(ListView lv, int position) {
		// A null convertView makes the adapter build a fresh row, so its text reflects the
		// adapter's current data.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.tvTitle)).getText().toString();
	}

	private static int background(ListView lv, int position) {
		// The cast assumes each row's background is a ColorDrawable.
		return ((ColorDrawable) lv.getAdapter().getView(position, null, lv).getBackground()).getColor();
	}

	/** Asha (a seeded user) plans a trip from Delhi, saves it under the name and shares it by email. */
	private static String shareTripWith(String email, String name) throws Exception {
		// Logs in the seeded account with sign_up "false" and its password Base64-encoded; the
		// answer gives the token and user id used below.
		JsonObject login = call("POST", "signup", obj("sign_up", "false", "login_type", "manual", "email", "asha@example.com",
				"username", "asha@example.com", "name", "asha@example.com",
				"password", Base64.getEncoder().encodeToString("travel123".getBytes(StandardCharsets.UTF_8))));
		String token = login.get("token").getAsString(), user = login.get("user_id").getAsString();
		DateTimeFormatter day = DateTimeFormatter.ofPattern("dd-MM-yyyy");
		// Asks for plans starting ten days after today and ending two days after that, both
		// written dd-MM-yyyy.
		LocalDate start = LocalDate.now().plusDays(10);
		JsonObject plans = call("GET", "v2/trips?start-point=delhi&theme=culture&adults=2&trip-type=0&page=1&start-date="
				+ start.format(day) + "&end-date=" + start.plusDays(2).format(day), null);
		// Takes the first plan the server offers and copies its cost, score and trip into the save
		// request.
		JsonObject plan = plans.getAsJsonArray("trips").get(0).getAsJsonObject();
		JsonObject data = obj("trip_name", name, "trip_cost", plan.get("trip_cost").getAsString(), "trip_score",
				plan.get("trip_score").getAsString(), "adults", "2", "children", "0");
		data.add("trip", plan.get("trip"));
		JsonObject save = obj("token", token, "user_id", user, "trip_id", "0", "trip_mode", "3", "trip_type", "0");
		save.add("trip_data", data);
		// The server's answer to save-trip carries the id the trip was given.
		String tripId = call("POST", "save-trip", save).get("trip_id").getAsString();
		JsonObject share = obj("trip_id", tripId, "token", token, "user_id", user);
		JsonArray who = new JsonArray();
		who.add(obj("type", "email", "id", email));
		share.add("collaborators", who);
		// The answer must list collaborators, otherwise the share is taken as failed.
		assertTrue(call("POST", "collaborate", share).has("collaborators"));
		return tripId;
	}

	/**
	 * Reads arguments as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
	 * the last key.
	 */
	private static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.addProperty(kv[i], kv[i + 1]);
		return o;
	}

	/**
	 * A null body sends no request body. An error status throws IOException from getInputStream,
	 * and an answer with an "error" key fails with the whole answer as its message.
	 */
	private static JsonObject call(String method, String path, JsonObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/" + path).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			assertNotNull(answer);
			assertTrue(answer.toString(), !answer.has("error"));
			return answer;
		}
	}
}
