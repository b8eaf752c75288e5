/*
 * Drives the trip-planning screens of CCHomeActivity as a user would and prepares server data with
 * direct HTTP calls. The view helpers walk the view tree depth-first and skip anything not
 * VISIBLE, in order to read texts, find views by text and tap them. The form helpers chain these,
 * so planJaipurAndAgra runs openPlanForm, chooseStart, chooseDestinations, pickInterests and
 * planNow in that order, each step ending on settle. Waits compare the server's request counts
 * with counts taken before an action, so only requests caused by that action count. The data
 * helpers post JSON to the same server through call, and logInAndOpenHome then enters such an
 * account through the real log-in screen.
 */
package com.pelredor.tripigator;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelredor.tripigator.cardview.CCTripPlanFragmentScroll;
import com.pelredor.tripigator.cardview.CCTripPlanViewPagerFragment;
import com.pelredor.tripigator.helpscreenfragments.CCHelpScreenFragment;
import com.pelredor.tripigator.utility.CCUtility;

import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Base of the plan-a-trip and trip-managing job tests (jobs 12-19, 43-49): the plan form filled
 * in as a user does it, through the place and region choosers and the form's dialogs; and what
 * other users or earlier sessions left on the server (accounts, saved and shared trips).
 */
public abstract class TripJobsTestBase extends JobTestBase {

	/** Runs the main looper's clock forward, for the app's delayed work (search debounce, reveals). */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The plan form's default start: the coming Friday (from a weekend, the next week's). */
	protected static LocalDate comingFriday() {
		LocalDate today = LocalDate.now();
		// A weekend day is first pushed two days into the next week, because with(FRIDAY) stays
		// inside the Monday-to-Sunday week. On a Saturday, adding 2 gives Monday and then that
		// week's Friday, six days ahead. On a Wednesday it gives the Friday two days ahead, and on
		// a Friday it gives the same day.
		return (today.getDayOfWeek().getValue() >= 6 ? today.plusDays(2) : today).with(DayOfWeek.FRIDAY);
	}

	protected static String text(android.app.Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		View v = root.findViewById(id);
		// Fails with the resource name of the id when no such view exists under root; a view that
		// is not a TextView fails the cast instead.
		assertNotNull("no view " + root.getResources().getResourceEntryName(id), v);
		return ((TextView) v).getText().toString();
	}

	/** The texts of the visible views under root, in layout order. */
	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// An invisible or gone view drops its whole subtree. Among visible TextViews only
		// non-empty texts are added, with parents before children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The first visible view under root whose text is the given one. */
	protected static View viewWithText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Matches the whole text exactly, so a view whose longer text contains it is not found.
		// The search is depth-first, so the first match in layout order wins, and null means no
		// visible view shows that text.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A tap on the view: it reaches the nearest view (itself or a parent) that handles clicks. */
	protected static void tap(View v) {
		assertNotNull("nothing to tap", v);
		View target = v;
		// Climbs until a view has a click listener. If none does, the climb stops at the topmost
		// View ancestor and the click goes to it. A tap on a child label therefore reaches its
		// clickable row.
		while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
			target = (View) target.getParent();
		}
		target.performClick();
		settle(50);
	}

	/** The list row (direct child of the list) that shows the given text. */
	protected static View rowWithText(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each direct child is searched through its own subtree, so the returned view is the
			// whole row, not the label inside it.
			if (viewWithText(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		// The message lists all visible texts of the list, showing which rows were there instead.
		throw new AssertionError("no row '" + text + "' in " + texts(list));
	}

	/** Types into the chooser's search field and waits for the debounced autocomplete answer. */
	protected static void search(CCHomeActivity home, String typed) {
		// The count is taken before typing, so requests from earlier searches cannot satisfy the
		// wait below.
		int before = server.requests("/m/autocomplete").size();
		((EditText) home.findViewById(R.id.etSearch)).setText(typed);
		// Runs the clock one second forward so the app's delayed search can fire. The two waits
		// then need a new autocomplete request and the progress bar gone, in that order.
		idleFor(1000);
		waitFor("autocomplete for " + typed, () -> server.requests("/m/autocomplete").size() > before);
		waitFor("results for " + typed, () -> home.findViewById(R.id.progressBarDestSearch).getVisibility() != View.VISIBLE);
		settle(50);
	}

	/** Home's "Plan a trip" tile. */
	protected static void openPlanForm(CCHomeActivity home) {
		settle(50);
		home.findViewById(R.id.rl_home_plan_trip).performClick();
		settle(50);
	}

	/** "Starting from": types, then taps the result row named so. */
	protected static void chooseStart(CCHomeActivity home, String typed, String row) {
		home.findViewById(R.id.relStartingFrom).performClick();
		settle(50);
		search(home, typed);
		rowWithText(home.findViewById(R.id.lvPlaceSearch), row).performClick();
		settle(50);
	}

	/** "Going to": for each pair of typed text and row name, searches and adds it; then Done. */
	protected static void chooseDestinations(CCHomeActivity home, String... typedAndRow) {
		home.findViewById(R.id.relGoingTo).performClick();
		settle(50);
		// Arguments go in pairs of typed text and row name, so their count must be even; an odd
		// count ends with ArrayIndexOutOfBoundsException at the missing row name.
		for (int i = 0; i < typedAndRow.length; i += 2) {
			search(home, typedAndRow[i]);
			rowWithText(home.findViewById(R.id.lvPlaceSearch), typedAndRow[i + 1]).performClick();
			// Runs the clock forward after each pick, before the next search types into the field.
			idleFor(1000);
			settle(50);
		}
		home.findViewById(R.id.tv_top_bar_done).performClick();
		settle(50);
	}

	/** "Interests": ticks the given check boxes of the interests dialog, then Done. */
	protected static void pickInterests(CCHomeActivity home, int... checkBoxIds) {
		home.findViewById(R.id.relPickInterest).performClick();
		settle(50);
		// The dialog opened by the tile is taken as the latest one shown. Each performClick
		// toggles a box, so an id given twice leaves it unticked.
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int id : checkBoxIds) {
			dialog.findViewById(id).performClick();
		}
		dialog.findViewById(R.id.b_done).performClick();
		settle(50);
	}

	/** Closes the help screen that a screen shows the first time. */
	protected static void closeHelpScreen(CCHomeActivity home) {
		waitFor("help screen", () -> topFragment(home) instanceof CCHelpScreenFragment);
		// The close icon is looked up in the help fragment's own view, which the wait has just
		// made the top fragment.
		topFragment(home).getView().findViewById(R.id.ivClose).performClick();
		settle(50);
	}

	/** "Plan now", then waits for the cards and closes the help screen over them. */
	protected static CCTripPlanViewPagerFragment planNow(CCHomeActivity home) {
		// Counted before the click so the wait below needs a new plans request. Then the help
		// screen is closed and the clock run forward before the check that the cards are on top.
		int before = server.requests("/m/v2/trips").size();
		home.findViewById(R.id.btnPlanNow).performClick();
		waitFor("plans", () -> server.requests("/m/v2/trips").size() > before);
		closeHelpScreen(home);
		idleFor(2000);
		Fragment top = topFragment(home);
		assertTrue("cards on top, not " + top, top instanceof CCTripPlanViewPagerFragment);
		return (CCTripPlanViewPagerFragment) top;
	}

	/** Plans Delhi to Jaipur and Agra for culture and family, the default dates and travellers. */
	protected static CCTripPlanViewPagerFragment planJaipurAndAgra(CCHomeActivity home) {
		openPlanForm(home);
		chooseStart(home, "Del", "Delhi, NCT");
		chooseDestinations(home, "Jai", "Jaipur, Rajasthan", "Agr", "Agra, Uttar Pradesh");
		pickInterests(home, R.id.cb_culture, R.id.cb_family);
		return planNow(home);
	}

	/** Taps the shown card and waits for the trip detail, closing its help screen. */
	protected static CCTripPlanFragmentScroll openShownCard(CCHomeActivity home) {
		shownCard(home).findViewById(R.id.llTopLayout).performClick();
		settle(50);
		closeHelpScreen(home);
		waitFor("trip detail", () -> topFragment(home) instanceof CCTripPlanFragmentScroll);
		return (CCTripPlanFragmentScroll) topFragment(home);
	}

	/** The card page that the pager shows now. */
	protected static View shownCard(CCHomeActivity home) {
		ViewGroup pager = topFragment(home).getView().findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The pager lays its pages side by side and scrolls between them, so the shown page is
			// the child whose left edge equals the scroll offset plus the padding. With 480-pixel
			// pages and item 1 shown, scrollX 480 picks the child at left 480.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX() + pager.getPaddingLeft()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no card shown");
	}

	// ---- what other users and earlier sessions left on the server (sent as the app would send it)

	private static final String PASSWORD = "secret123";

	protected static JsonObject call(String method, String pathAndQuery, JsonObject body) {
		try {
			// The path is joined to the server's base URL with a slash, so pathAndQuery must not
			// start with one; the query goes as written, unescaped.
			HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/" + pathAndQuery).openConnection();
			c.setRequestMethod(method);
			// Without a body only the method is set and nothing is written, as for the GET in
			// savedTrip.
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				try (OutputStream out = c.getOutputStream()) {
					out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			// The answer must be a JSON object. An error status makes getInputStream throw an
			// IOException, which the catch turns into an AssertionError that fails the test.
			return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** A user signed up earlier: the sign-up answer (token, user_id, email). */
	protected static JsonObject account(String name) {
		JsonObject in = new JsonObject();
		in.addProperty("sign_up", "true");
		in.addProperty("login_type", "manual");
		in.addProperty("name", name);
		// The email comes from newEmail; logInAndOpenHome later reads it back from the sign-up
		// answer.
		in.addProperty("email", newEmail());
		// The password is sent MIME Base64 encoded with a newline appended, while logInAndOpenHome
		// types the plain PASSWORD into the app.
		in.addProperty("password", Base64.getMimeEncoder().encodeToString(PASSWORD.getBytes(StandardCharsets.UTF_8)) + "\n");
		return call("POST", "signup", in);
	}

	/** Saves, as that user, the index-th plan from Delhi (culture, the coming weekend) under the name. */
	protected static String savedTrip(JsonObject account, String name, int index) {
		LocalDate friday = comingFriday();
		DateTimeFormatter f = DateTimeFormatter.ofPattern("dd-MM-yyyy");
		// Plans come five to a page, so index picks both the page and the place on it: index 7
		// asks for page 2 and takes its element 2. The dates are the coming Friday and the Sunday
		// after, as dd-MM-yyyy.
		JsonArray plans = call("GET", "v2/trips?start-point=delhi&theme=culture&adults=2&trip-type=0&page=" + (index / 5 + 1)
				+ "&start-date=" + friday.format(f) + "&end-date=" + friday.plusDays(2).format(f), null).getAsJsonArray("trips");
		JsonObject data = plans.get(index % 5).getAsJsonObject();
		// The fetched plan is changed in place and sent back as trip_data, with the chosen name,
		// two adults and no children.
		data.addProperty("trip_name", name);
		data.addProperty("adults", "2");
		data.addProperty("children", "0");
		JsonObject in = new JsonObject();
		in.add("token", account.get("token"));
		in.add("user_id", account.get("user_id"));
		in.addProperty("trip_id", "0");
		in.addProperty("trip_mode", "0");
		in.addProperty("trip_type", "0");
		in.add("trip_data", data);
		// Returns the trip_id from the server's answer, which share and the tests then use.
		return call("POST", "save-trip", in).get("trip_id").getAsString();
	}

	/** Shares the trip, as its owner, with the given email addresses. */
	protected static void share(JsonObject owner, String tripId, String... emails) {
		JsonObject in = new JsonObject();
		in.addProperty("trip_id", tripId);
		JsonArray people = new JsonArray();
		// Each address becomes one collaborator entry of type email; with no emails the list is
		// sent empty.
		for (String email : emails) {
			JsonObject p = new JsonObject();
			p.addProperty("type", "email");
			p.addProperty("id", email);
			people.add(p);
		}
		in.add("collaborators", people);
		in.add("token", owner.get("token"));
		in.add("user_id", owner.get("user_id"));
		call("POST", "collaborate", in);
	}

	/** Logs that user in on the launcher's log-in screen and opens home; the requests seen from then on are the app's. */
	protected static CCHomeActivity logInAndOpenHome(JsonObject account) {
		server.clearRequests();
		CCLauncherActivity launcher = startLauncher().get();
		// The log-in screen is added on the launcher directly, not reached through its buttons.
		launcher.addLoginFragment(false);
		settle(50);
		typeInto(launcher, R.id.et_log_in_email, account.get("email").getAsString());
		typeInto(launcher, R.id.et_log_in_password, PASSWORD);
		launcher.findViewById(R.id.bt_log_in).performClick();
		return homeStartedBy(launcher);
	}

	protected static int tripsCount(CCHomeActivity home) {
		return CCUtility.getUserObject(home).getTripCounts();
	}
}
