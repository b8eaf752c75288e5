/*
 * Drives the app end to end under Robolectric against a local HTTP server. The server starts once
 * per JVM and its request log is cleared before each test. App singletons are reset before each
 * test, and the Volley queue is stopped and dropped after it. Helpers start the app as a user
 * does, from the launcher through sign-up or guest entry, and then build whichever activity it
 * started. Waiting idles the main looper in a loop while Volley's threads answer: with free frames
 * (waitFor, settle), or after framesOnlyAsTimeMoves with the clock moved 16 ms per step
 * (waitForFrames, settleFrames).
 */
package com.pelredor.tripigator;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.facebook.Session;
import com.google.android.gms.plus.Plus;
import com.pelredor.tripigator.controllers.CCDataBaseHelper;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.utility.CCUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Base of the job tests: the stand-in server is up and the app points at it; each test starts
 * where a user starts, from the launcher or from CCHomeActivity's own navigation.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	protected static StandInServer server;
	/**
	 * Shared by all tests in the JVM, so each newEmail call gets a distinct number.
	 */
	private static final AtomicInteger users = new AtomicInteger();

	@Before
	public void startServerAndResetApp() throws Exception {
		// Only the first test starts the server; later tests reuse it with its system properties
		// already set.
		if (server == null) {
			server = StandInServer.start().setSystemProperties();
		}
		// Empties the log so server.requests(path) in a test sees only that test's calls.
		server.clearRequests();
		// These statics reset so that an account or database helper left by an earlier test cannot
		// carry into this one.
		Session.setAccount(null);
		Plus.setAccount(null);
		CCDataBaseHelper.singleInstance = null;
	}

	@After
	public void stopAppQueue() throws Exception {
		// The helper's singleton field is private, so it is read by reflection. Stopping the queue
		// ends its worker threads, and nulling the field below makes the next test's app build a
		// fresh helper and queue.
		Field f = VolleyHelper.class.getDeclaredField("singleInstance");
		f.setAccessible(true);
		VolleyHelper helper = (VolleyHelper) f.get(null);
		// A test that never used the network leaves the helper null; with no helper or no queue,
		// nothing is stopped.
		RequestQueue queue = helper == null ? null : helper.getVollyRequestQueue();
		if (queue != null) {
			queue.stop();
		}
		f.set(null, null);
	}

	/** Runs the main looper until the condition holds: answers arrive from real threads. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// Gives up after 15 s. Each pass runs every task due on the main looper, so answers that
		// Volley's threads post get handled, then checks the condition, then sleeps 20 ms.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// fail throws an AssertionError naming what was awaited.
		fail("timed out waiting for " + what);
	}

	/** Lets pending network answers and posted work run for a while. */
	protected static void settle(long millis) {
		// Has no condition to end early, so it always uses the full time; settle(50) makes roughly
		// three passes.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// One more idle after the loop runs work posted during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A fresh e-mail address per call, for users that the server has not seen. */
	protected static String newEmail() {
		// For example, the first call gives "user1." followed by the current nanoTime and the
		// domain; the counter keeps two calls in the same nanosecond apart.
		return "user" + users.incrementAndGet() + "." + System.nanoTime() + "@example.org";
	}

	/** The app as a user starts it: the launcher through the launcher intent. */
	protected static ActivityController<CCLauncherActivity> startLauncher() {
		// ACTION_MAIN with CATEGORY_LAUNCHER matches a launcher tap; setup() takes the activity
		// through create, start, resume and visible.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(CCLauncherActivity.class, intent).setup();
	}

	/** Signs a new user up on the launcher's sign-up screen and opens home as the launcher does. */
	protected static CCHomeActivity signUpAndOpenHome(String name) {
		return signUpAndOpenHomeController(name).get();
	}

	/** Opens home as a guest, through the intro's "Get inspired". */
	protected static CCHomeActivity openHomeAsGuest() {
		CCLauncherActivity launcher = startLauncher().get();
		// Only asks the launcher to start home; homeStartedBy then builds the activity from the
		// recorded intent.
		launcher.launchHomeScreen();
		return homeStartedBy(launcher);
	}

	/** Builds the CCHomeActivity that the given activity started. */
	protected static CCHomeActivity homeStartedBy(android.app.Activity starter) {
		// The start can follow a network answer, so this polls. getNextStartedActivity then
		// consumes the intent so a later wait does not find it again.
		waitFor("home to be started", () -> peekStarted(starter, CCHomeActivity.class) != null);
		Intent intent = shadowOf(starter).getNextStartedActivity();
		return Robolectric.buildActivity(CCHomeActivity.class, intent).setup().get();
	}

	private static Intent peekStarted(android.app.Activity starter, Class<?> type) {
		Intent i = shadowOf(starter).peekNextStartedActivity();
		// Peeks without consuming. Returns null when nothing is queued, when the intent has no
		// component, or when it names another class.
		return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()) ? i : null;
	}

	protected static void typeInto(android.app.Activity activity, int id, String text) {
		View v = activity.findViewById(id);
		// The resource entry name makes the failure readable; a view that is not an EditText
		// throws ClassCastException on the cast below.
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), v);
		((EditText) v).setText(text);
	}

	/** The fragment on top of home's container. */
	protected static Fragment topFragment(CCHomeActivity home) {
		// findFragmentById gives the fragment most recently added to the container.
		return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container_home);
	}

	// ---- Group 1 (account, session, profile): start-up services and another device's changes.

	/**
	 * Runs the services the app started, as Android would: the intent services' onHandleIntent
	 * (profile and favourites fetches), other services through onStartCommand.
	 */
	protected static void runStartedServices() {
		Intent intent;
		// Drains the application's queue of started services in order, each intent once. Intents
		// for any other class are consumed and never run.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (name.equals(CCUserProfileIntentService.class.getName())) {
				// handleIntent runs onHandleIntent on the test thread, so the fetch's work has
				// begun before the next intent is taken.
				Robolectric.buildIntentService(CCUserProfileIntentService.class, intent).create().handleIntent();
			} else if (name.equals(CCUserFavoriteIntentService.class.getName())) {
				Robolectric.buildIntentService(CCUserFavoriteIntentService.class, intent).create().handleIntent();
			} else if (name.equals(CCCurrentDestinationService.class.getName())) {
				// Flags 0 and start id 1, as for a first start.
				Robolectric.buildService(CCCurrentDestinationService.class, intent).create().startCommand(0, 1);
			}
		}
	}

	/**
	 * A phone in the user's hand is in touch mode. Without it, list views keep a selection and
	 * re-sync to it when their data changes: explore's first page then lands scrolled down and its
	 * smoothScrollToPosition(0) animates forever under the paused looper.
	 */
	protected static void touchMode() {
		// Applies to the whole instrumentation, so views created afterwards start in touch mode.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	/**
	 * Signs a new user up on the launcher's sign-up screen and opens home as the launcher does,
	 * keeping home's controller so that a test can pause and resume it.
	 */
	protected static ActivityController<CCHomeActivity> signUpAndOpenHomeController(String name) {
		CCLauncherActivity launcher = startLauncher().get();
		// The sign-up request carries the saved registration id, so the form is not used until
		// push registration has stored one.
		waitFor("push registration", () -> CCUtility.getSavedRegistrationId(launcher) != null);
		launcher.addSignUpFragment(false);
		// Lets the fragment transaction commit so the sign-up fields exist before typing.
		settle(50);
		typeInto(launcher, R.id.et_sign_up_name, name);
		typeInto(launcher, R.id.et_sign_up_email, newEmail());
		typeInto(launcher, R.id.et_sign_up_password, "secret123");
		// The click sends the sign-up; home is started only after the server's answer arrives,
		// hence the wait below.
		launcher.findViewById(R.id.bt_sign_up).performClick();
		waitFor("home to be started", () -> peekStarted(launcher, CCHomeActivity.class) != null);
		// Returns the controller rather than the activity so a test can pause and resume home.
		return Robolectric.buildActivity(CCHomeActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
	}

	/** What the signed-in user does on another device: a POST of JSON to the server, answer as text. */
	protected static String onAnotherDevice(String path, String json) throws Exception {
		// Blocks on the test thread with no looper involved; getInputStream throws IOException for
		// an error status, failing the test.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "/" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		try (java.io.InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	// ---- jobs 34-53 (routes, explore, practicalities, notifications, favourites): the device's
	// place, frames that move with the clock, waiting for answers

	/** Puts the device at a place: location allowed, GPS on, with its last fix there. */
	protected static void placeDeviceAt(double latitude, double longitude) {
		// Both permissions are granted so the app's location checks pass whichever one they ask
		// for.
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		android.location.LocationManager manager = (android.location.LocationManager) app
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// The fix is stamped with the current wall-clock time.
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
	}

	/** Runs the location service that the activity started (Robolectric runs none) until it answers. */
	protected static void runLocationService(android.app.Activity starter) {
		// Consumes the activity's next started service and asserts there is one; clearing requests
		// first lets the wait see only this service's call.
		Intent started = shadowOf(starter).getNextStartedService();
		assertNotNull("no location service started", started);
		server.clearRequests();
		Robolectric.buildService(CCCurrentDestinationService.class, started).create().startCommand(0, 1);
		// Both the request to the server and the app's cached destination answer must exist, so
		// the answer was handled, not just sent.
		waitForFrames("the current location's destination", () -> !server.requests("/m/current-location").isEmpty()
				&& com.pelredor.tripigator.utility.CCUtility.getCachedDestinationResponse(starter) != null);
		// A further 100 ms of frames lets the screen react to the cached destination.
		settleFrames(100);
	}

	/**
	 * From now on frames (layout, drawing, animation) run only as the helpers below move the clock,
	 * one frame time per step. Running free, a frame that asks for the next one (the explore list's
	 * smooth scroll back to the top, when it cannot move) keeps the main looper busy for ever.
	 * Call it after signUpAndOpenHome, whose waits need free frames; Robolectric resets it per test.
	 */
	protected static void framesOnlyAsTimeMoves() {
		// While paused, the Choreographer produces a frame only when the looper's clock is
		// advanced.
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
	}

	/** waitFor, with the clock moving a frame at a time. */
	protected static void waitForFrames(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// idleFor moves the looper's clock 16 ms, about one frame, and runs what falls due;
			// the real sleep is short, 5 ms, since the clock is moved here anyway.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Waits for a request (since the requests were cleared) and for the app to handle the answers. */
	protected static void waitForAnswerTo(String path) {
		// Assumes requests were cleared beforehand; otherwise an older request to the path ends
		// the first wait at once.
		waitForFrames(path, () -> !server.requests(path).isEmpty());
		waitForRequestsToFinish();
	}

	/**
	 * Waits until the app's queue has no request left unanswered (requests that answers start
	 * included), so that every answer has been handled, and none reaches the next test's app.
	 */
	protected static void waitForRequestsToFinish() {
		try {
			// Reads Volley's private set of requests added and not yet finished. A request started
			// from an answer is added before the one that started it finishes, so an empty set
			// means the whole chain is done.
			Field f = VolleyHelper.class.getDeclaredField("singleInstance");
			f.setAccessible(true);
			VolleyHelper helper = (VolleyHelper) f.get(null);
			// No helper or queue means no app request can be pending, so this returns at once.
			if (helper == null || helper.getVollyRequestQueue() == null) {
				return;
			}
			Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
			current.setAccessible(true);
			java.util.Set<?> requests = (java.util.Set<?>) current.get(helper.getVollyRequestQueue());
			waitForFrames("the app's requests to be answered", () -> {
				// Volley's threads change the set under its own lock, so the check takes the same
				// lock.
				synchronized (requests) {
					return requests.isEmpty();
				}
			});
		} catch (ReflectiveOperationException e) {
			// A missing field turns into a test failure instead of a checked exception.
			throw new AssertionError(e);
		}
	}

	/** The view with this id that is on screen (lists also hold hidden copies of some bars). */
	protected static View shown(View root, int id) {
		// Depth-first, parent before children; the first match wins. isShown needs the view and
		// all its ancestors to be visible and attached, which skips hidden copies.
		if (root.getId() == id && root.isShown()) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View found = shown(((android.view.ViewGroup) root).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** settle, with the clock moving a frame at a time. */
	protected static void settleFrames(long millis) {
		long end = System.currentTimeMillis() + millis;
		// do-while makes at least one step even for 0 ms; unlike settle there is no extra idle
		// after the loop.
		do {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
	}
}
