/*
 * Every method is static and keeps no state of its own; the only shared state is the app's default
 * SharedPreferences. saveUserJsonResponse caches the user JSON and lifts the session id and token
 * out of it, and the getters read them back. logout sends them through VolleyHelper, and
 * clearUserDetails removes them and marks the user logged out. The formatting helpers build on
 * each other: getHourAndMinutes pads through addLeadingZeroIfNeededTime, and the restaurant
 * helpers share splitTimings and closedOn. The bitmap helpers chain bounds decoding, sampleSize,
 * downscaling, and fastblur with its row and column passes.
 */
package com.pelredor.tripigator.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.CCDestination;
import com.pelredor.tripigator.model.CCUser;
import com.pelredor.tripigator.model.ModelPlan;
import com.pelredor.tripigator.model.ModelRoute;
import com.pelredor.tripigator.model.ModelRouteInfo;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.NetworkConstants;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.view.CCCheckBox;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Static helpers shared by the whole app: session preferences, logging, toasts, analytics,
 * date/time and distance formatting, labels, icon lookups, view helpers and bitmap work.
 */
public final class CCUtility {

	/**
	 * Tag of every log line written here.
	 */
	private static final String TAG = "Tripigator";
	/**
	 * Gates only the debug log; CCDisplayLogError always writes.
	 */
	private static final boolean LOG_ENABLED = true;

	// preference keys (default SharedPreferences of the app)
	private static final String KEY_USER_ID = "key_user_id";
	private static final String KEY_USER_TOKEN = "key_user_token";
	private static final String KEY_USER_JSON = "key_user_json";
	private static final String KEY_FAVORITES_JSON = "key_user_favourites_json";
	private static final String KEY_REGISTRATION_ID = "key_registration_id";
	private static final String KEY_PENDING_NOTIFICATIONS = "key_pending_notifications";
	/**
	 * The screen key is appended, giving one boolean per screen.
	 */
	private static final String KEY_HELP_SEEN_PREFIX = "key_help_screen_seen_";
	/**
	 * Holds the current CCDestination as Gson JSON.
	 */
	private static final String KEY_CURRENT_DESTINATION = "key_current_destination";

	// commute letters, most significant first; picks the main and second icon of a route
	private static final String COMMUTE_PRIORITY = "ATFBCW";
	/**
	 * Index 0 is Monday, matching bit 0 of available_days and the first restaurant timings entry.
	 */
	private static final String[] DAY_NAMES = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

	/**
	 * Private, so no instance can be made.
	 */
	private CCUtility() {
	}

	// ---------------------------------------------------------------- logging and toasts

	public static void CCDisplayLog(String message) {
		// String.valueOf turns a null message into the text null.
		if (LOG_ENABLED) Log.d(TAG, String.valueOf(message));
	}

	public static void CCDisplayLogError(String message) {
		Log.e(TAG, String.valueOf(message));
	}

	public static void DisplayToastMessage(Context context, int resId) {
		// A null context shows nothing and raises no error.
		if (context != null) Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void DisplayToastMessage(Context context, String message) {
		if (context != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	// Dialogs are 85% of the screen width, in px.
	public static int getDialogWidth(Context context) {
		// Example: a 1080 px wide screen gives 918.
		return (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
	}

	// ---------------------------------------------------------------- analytics

	private static Tracker getTracker(Activity activity) {
		// null when there is no activity or the application is not a CCApplication; the senders
		// then return without sending.
		if (activity == null || !(activity.getApplication() instanceof CCApplication)) return null;
		return ((CCApplication) activity.getApplication()).getTracker();
	}

	public static void sendGA(Activity activity, String screen, String category, String action, String label, Number value) {
		try {
			Tracker tracker = getTracker(activity);
			if (tracker == null) return;
			// The screen name stays set on the tracker, so later hits carry it too.
			tracker.setScreenName(screen);
			HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(category).setAction(action);
			if (label != null) builder.setLabel(label);
			// EventBuilder takes a long, so fractions are cut: 2.7 is sent as 2.
			if (value != null) builder.setValue(value.longValue());
			tracker.send(builder.build());
		} catch (Exception e) {
			CCDisplayLogError("sendGA failed: " + e);
		}
	}

	public static void sendGAScreen(Activity activity, String screenName) {
		try {
			Tracker tracker = getTracker(activity);
			if (tracker == null) return;
			tracker.setScreenName(screenName);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
			CCDisplayLogError("sendGAScreen failed: " + e);
		}
	}

	// The plan-trip choices go out as custom dimensions 1..10 of one screen view; null ones are left out.
	public static void sendGACustom(Activity activity, String screen, String startFrom, String goingTo, String interest,
			String startDate, String endDate, String adult, String child, String budget, String energy, String avoidPlaces) {
		try {
			Tracker tracker = getTracker(activity);
			if (tracker == null) return;
			// Array order fixes the dimension index: startFrom is 1 and avoidPlaces is 10.
			String[] values = {startFrom, goingTo, interest, startDate, endDate, adult, child, budget, energy, avoidPlaces};
			HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
			for (int i = 0; i < values.length; i++) {
				if (values[i] != null) builder.setCustomDimension(i + 1, values[i]);
			}
			tracker.setScreenName(screen);
			tracker.send(builder.build());
		} catch (Exception e) {
			CCDisplayLogError("sendGACustom failed: " + e);
		}
	}

	// ---------------------------------------------------------------- session and cached JSON

	private static SharedPreferences prefs(Context context) {
		// Uses the application context, so no Activity is kept, and every call reads the same
		// preference file.
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	// null when logged out
	public static String getUserID(Context context) {
		return prefs(context).getString(KEY_USER_ID, null);
	}

	// null when logged out; a non-null token is what counts as logged in
	public static String getUserToken(Context context) {
		return prefs(context).getString(KEY_USER_TOKEN, null);
	}

	/**
	 * null when never saved or after clearUserDetails.
	 */
	public static String getUserJsonRespons(Context context) {
		return prefs(context).getString(KEY_USER_JSON, null);
	}

	/**
	 * Caches the user JSON (a sign-up/login answer, my-profile answer or CCUser.saveUserDetails()).
	 * A non-empty top-level "user_id" or "token" in it also becomes the session id or token.
	 */
	public static void saveUserJsonResponse(Context context, String json) {
		if (json == null) return; // CCUser.saveUserDetails() failed: keep the cached user
		// The JSON is cached even when it cannot be parsed; parsing only decides the id and the
		// token.
		SharedPreferences.Editor editor = prefs(context).edit().putString(KEY_USER_JSON, json);
		try {
			JSONObject object = new JSONObject(json);
			// optString gives "" for a missing key. The "null" tests below also reject a value
			// that reads as the text null, so neither gets stored as a session value.
			String userId = object.optString("user_id", "");
			String token = object.optString("token", "");
			// A key that is missing or empty leaves the stored value in place. A profile answer
			// without a token therefore keeps the current session.
			if (userId.length() > 0 && !"null".equals(userId)) editor.putString(KEY_USER_ID, userId);
			if (token.length() > 0 && !"null".equals(token)) editor.putString(KEY_USER_TOKEN, token);
		} catch (Exception e) {
			CCDisplayLogError("saveUserJsonResponse: not a JSON object");
		}
		// apply updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();
	}

	public static CCUser getUserObject(Context context) {
		String json = getUserJsonRespons(context);
		// Returns null both when nothing is cached and when the cached text is not a JSON object.
		if (json == null || json.length() == 0) return null;
		try {
			return new CCUser(new JSONObject(json));
		} catch (Exception e) {
			return null;
		}
	}

	public static void clearUserDetails(Context context) {
		// Removes the session and login data and sets the status to LOGGED_OUT. The registration
		// id, help flags, pending count and current destination stay.
		prefs(context).edit().remove(KEY_USER_ID).remove(KEY_USER_TOKEN).remove(KEY_USER_JSON)
				.remove(KEY_FAVORITES_JSON).remove(CCConstants.SHARED_PREF_LOGIN_TYPE)
				.remove(CCConstants.SHARED_PREF_USER_NAME).remove(CCConstants.SHARED_PREF_USER_EMAIL)
				.remove(CCConstants.SHARED_PREF_FACEBOOK_USER_ID).remove(CCConstants.SHARED_PREF_FACEBOOK_ACCESS_TOKEN)
				.putString(CCConstants.SHARED_PREF_LOGIN_STATUS, CCConstants.LoginStatus.LOGGED_OUT.name()).apply();
	}

	// Tells the server to end the session (POST logout, request id 5); the answer goes to observer.
	public static void logout(CCUser user, Context context, APIObserver observer) {
		String token = getUserToken(context);
		// Without a token nothing is sent and the observer is never called; local session data is
		// left for clearUserDetails.
		if (token == null) return;
		String userId = getUserID(context);
		// Falls back to the user object's id when the preferences hold none.
		if (userId == null && user != null) userId = user.getUserId();
		try {
			JSONObject payload = new JSONObject();
			payload.put("token", token);
			payload.put("user_id", userId);
			// A JSONException from put is caught below and only logged.
			VolleyHelper.getInstance(context).userLogoutAPI(5, payload, observer);
		} catch (Exception e) {
			CCDisplayLogError("logout failed: " + e);
		}
	}

	public static String getUserFavoriteJsonResponse(Context context) {
		return prefs(context).getString(KEY_FAVORITES_JSON, null);
	}

	public static void saveUserFavoriteJsonResponse(Context context, String json) {
		prefs(context).edit().putString(KEY_FAVORITES_JSON, json).apply();
	}

	public static List<BasicNameValuePair> getUserProfileRequestPayLoad(Context context) {
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		// Both pairs are added even when the values are null, as when logged out.
		pairs.add(new BasicNameValuePair("user_id", getUserID(context)));
		pairs.add(new BasicNameValuePair("token", getUserToken(context)));
		return pairs;
	}

	public static String getSavedRegistrationId(Context context) {
		return prefs(context).getString(KEY_REGISTRATION_ID, null);
	}

	public static void saveRegistrationId(Context context, String registrationId) {
		prefs(context).edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
	}

	public static int getPendingNotificationsCount(Context context) {
		return prefs(context).getInt(KEY_PENDING_NOTIFICATIONS, 0);
	}

	// true adds one pending notification, false resets the count to 0
	public static void setPendingNotificationsCount(Context context, boolean increment) {
		// Example: a count of 3 becomes 4 with true, and 0 with false.
		int count = increment ? getPendingNotificationsCount(context) + 1 : 0;
		prefs(context).edit().putInt(KEY_PENDING_NOTIFICATIONS, count).apply();
	}

	public static boolean isShowHelpScreenFor(Context context, String screenKey) {
		// Returns true until setHelpScreenSeenFor is called with the same key.
		return !prefs(context).getBoolean(KEY_HELP_SEEN_PREFIX + screenKey, false);
	}

	public static void setHelpScreenSeenFor(Context context, String screenKey) {
		prefs(context).edit().putBoolean(KEY_HELP_SEEN_PREFIX + screenKey, true).apply();
	}

	public static CCDestination getCachedDestinationResponse(Context context) {
		String json = prefs(context).getString(KEY_CURRENT_DESTINATION, null);
		// Returns null when nothing is saved, or below when the saved JSON no longer maps onto
		// CCDestination.
		if (json == null) return null;
		try {
			return new Gson().fromJson(json, CCDestination.class);
		} catch (Exception e) {
			return null;
		}
	}

	public static void saveCurrentDestination(Context context, CCDestination destination) {
		SharedPreferences.Editor editor = prefs(context).edit();
		// Removing the key makes the next getCachedDestinationResponse return null.
		if (destination == null) editor.remove(KEY_CURRENT_DESTINATION);
		else editor.putString(KEY_CURRENT_DESTINATION, new Gson().toJson(destination));
		editor.apply();
	}

	// ---------------------------------------------------------------- validation

	// Returns true when the address is NOT valid, which is what the callers test for.
	public static boolean emailValidation(String email) {
		return email == null || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	// false for null, an empty string, an empty array or collection; true otherwise
	public static boolean nullCheck(Object value) {
		if (value == null) return false;
		// A whitespace-only string counts as filled: " " gives true.
		if (value instanceof CharSequence) return ((CharSequence) value).length() > 0;
		if (value.getClass().isArray()) return Array.getLength(value) > 0;
		if (value instanceof Collection) return !((Collection<?>) value).isEmpty();
		// Any other object, including an empty Map (not a Collection), gives true.
		return true;
	}

	// ---------------------------------------------------------------- dates and times

	public static String getFormatedDateTime(long millis, String pattern) {
		// A new formatter on every call, so no formatter is shared between threads; month and day
		// names follow the device locale.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	// Re-formats a date string; "" when it cannot be parsed.
	public static String getFormatedDateTime(String date, String inPattern, String outPattern) {
		try {
			// A null date or one not matching inPattern throws, which lands in the catch.
			Date parsed = new SimpleDateFormat(inPattern, Locale.getDefault()).parse(date);
			return new SimpleDateFormat(outPattern, Locale.getDefault()).format(parsed);
		} catch (Exception e) {
			return "";
		}
	}

	// Same as getFormatedDateTime, with the first space turned into a line break ("05\nMar").
	public static String getFormatedDateTimeNextLineMonnth(long millis, String pattern) {
		// A formatted text without a space comes back unchanged.
		return getFormatedDateTime(millis, pattern).replaceFirst(" ", "\n");
	}

	// Parses the date; the current time when it cannot be parsed.
	public static long getTimeStamp(String date, String pattern) {
		try {
			// A bad or null date reads as now, so a caller cannot tell failure from the current
			// time.
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime();
		} catch (Exception e) {
			return System.currentTimeMillis();
		}
	}

	// Trip day numbers of a stay (dd-MM-yyyy dates), counted from the trip start: "Day 2, 3, 4".
	public static String getListOfDays(String arrivalDate, String departDate, String firstDepartDate) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
			long start = format.parse(firstDepartDate).getTime();
			// Example: start 01-03-2015, arrival 02-03-2015 and departure 04-03-2015 give from 2
			// and to 4, so "Day 2, 3, 4". Rounding the day difference rather than truncating keeps
			// an hour of clock change from shifting the number.
			int from = (int) Math.round((format.parse(arrivalDate).getTime() - start) / (double) CCConstants.ONE_DAY) + 1;
			int to = (int) Math.round((format.parse(departDate).getTime() - start) / (double) CCConstants.ONE_DAY) + 1;
			StringBuilder days = new StringBuilder("Day ").append(from);
			// When departure is before arrival the loop does not run, leaving only "Day from".
			for (int day = from + 1; day <= to; day++) days.append(", ").append(day);
			return days.toString();
		} catch (Exception e) {
			return "";
		}
	}

	// 1 -> "Jan" ... 12 -> "Dec"; "" out of range
	public static String getMonthFromNum(int month) {
		// Locale.ENGLISH keeps the names in English whatever the device language.
		return month >= 1 && month <= 12 ? new DateFormatSymbols(Locale.ENGLISH).getShortMonths()[month - 1] : "";
	}

	// 1 -> "January" ... 12 -> "December"; "" out of range
	public static String getMonthName(int month) {
		return month >= 1 && month <= 12 ? new DateFormatSymbols(Locale.ENGLISH).getMonths()[month - 1] : "";
	}

	// "7-3-2015" -> "07-03-2015" (any separator); null stays null
	public static String addLeadingZeroIfNeededDate(String date) {
		if (date == null) return null;
		StringBuilder out = new StringBuilder();
		int start = 0;
		// Runs one past the end so the last digit group is flushed. Only one-digit groups get a
		// zero; "2015" and empty groups stay as they are.
		for (int i = 0; i <= date.length(); i++) {
			if (i == date.length() || !Character.isDigit(date.charAt(i))) {
				if (i - start == 1) out.append('0');
				out.append(date, start, i);
				if (i < date.length()) out.append(date.charAt(i));
				start = i + 1;
			}
		}
		return out.toString();
	}

	// "9:5" -> "09:05", "9:30:00" -> "09:30:00"; null stays null
	public static String addLeadingZeroIfNeededTime(String time) {
		if (time == null) return null;
		// The -1 limit keeps trailing empty parts, so "9:" becomes "09:" and the colon is not
		// lost.
		String[] parts = time.trim().split(":", -1);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) out.append(':');
			if (parts[i].length() == 1) out.append('0');
			out.append(parts[i]);
		}
		return out.toString();
	}

	// hours as a decimal: 1.5 -> "01:30"
	public static String addLeadingZeroIfNeededTime(double hours) {
		// Rounds to whole minutes: 2.999 is 180 minutes, so "03:00". Above 99 hours the hour field
		// simply grows.
		int minutes = (int) Math.round(hours * 60);
		return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
	}

	// "2:30" -> "02h 30m"; null stays null, unreadable input is returned as it is
	public static String getFormattedTime(String hhmm) {
		if (hhmm == null) return null;
		// A lone hour works ("2" gives "02h 00m"); a non-numeric part makes the catch return the
		// input unchanged.
		String[] parts = hhmm.trim().split(":");
		try {
			return String.format(Locale.US, "%02dh %02dm", Integer.parseInt(parts[0].trim()),
					parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
		} catch (Exception e) {
			return hhmm;
		}
	}

	// "9:30:00" -> "09:30"
	public static String getHourAndMinutes(String time) {
		// Padding happens before the cut: "9:30:00" first becomes "09:30:00", then "09:30".
		String padded = addLeadingZeroIfNeededTime(time);
		if (padded == null) return "";
		return padded.length() > 5 ? padded.substring(0, 5) : padded;
	}

	// 1.5 -> "1 hr 30 min"
	public static String getDurationInHourAndMin(Double hours) {
		if (hours == null) return "";
		// Rounded to whole minutes. 0.25 gives "15 min", 2.0 gives "2 hr" and 0 gives "0 min".
		int minutes = (int) Math.round(hours * 60);
		int h = minutes / 60, m = minutes % 60;
		if (h == 0) return m + " min";
		return m == 0 ? h + " hr" : h + " hr " + m + " min";
	}

	// "HH:MM[:SS]" -> seconds since midnight
	public static int getSeconds(String time) {
		String[] parts = time.trim().split(":");
		int seconds = 0;
		for (int i = 0; i < 3; i++) {
			// Example: "09:30" gives (9 * 60 + 30) * 60 + 0 = 34200. Missing parts count as 0 and
			// a fourth part is ignored. A null time or a non-number throws, and nothing here
			// catches it.
			seconds = seconds * 60 + (i < parts.length ? Integer.parseInt(parts[i].trim()) : 0);
		}
		return seconds;
	}

	// available_days bit mask, bit 0 = Monday .. bit 6 = Sunday, set = open: "Closed on Sat, Sun".
	public static String getClosedDays(Integer availableDays) {
		// Both null and 0 give "". Example: 31 sets bits 0 to 4, so Saturday and Sunday are closed
		// and the result is "Closed on Sat, Sun".
		if (availableDays == null || availableDays == 0) return "";
		List<String> closed = new ArrayList<String>();
		for (int day = 0; day < 7; day++) {
			if ((availableDays & (1 << day)) == 0) closed.add(DAY_NAMES[day]);
		}
		return closedOn(closed);
	}

	// Restaurant timings: 7 entries joined by '|', Monday first, each "HH:mm-HH:mm[,HH:mm-HH:mm]"
	// or empty when closed; a single entry applies to every day.
	private static String[] splitTimings(String timings) {
		if (timings == null || timings.trim().length() == 0) return null;
		// The -1 limit keeps trailing empty entries, so a closed Sunday at the end still counts as
		// the seventh.
		String[] days = timings.split("\\|", -1);
		// Any count other than 1 or 7 gives null, which callers turn into "".
		if (days.length == 1) return new String[]{days[0], days[0], days[0], days[0], days[0], days[0], days[0]};
		return days.length == 7 ? days : null;
	}

	// today's hours, e.g. "11:00 - 15:00, 19:00 - 23:00"; "" when unknown or closed today
	public static String getOpenHourRestaurant(String timings) {
		String[] days = splitTimings(timings);
		if (days == null) return "";
		// Calendar numbers Sunday 1 through Saturday 7. Sunday gives (1 + 5) % 7 = 6 and Monday
		// gives (2 + 5) % 7 = 0.
		int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday = 0
		StringBuilder hours = new StringBuilder();
		for (String range : days[today].split(",")) {
			String[] ends = range.trim().split("-");
			// Skips ranges without exactly one '-', including the empty entry of a closed day,
			// which therefore yields "".
			if (ends.length != 2) continue;
			if (hours.length() > 0) hours.append(", ");
			hours.append(getHourAndMinutes(ends[0])).append(" - ").append(getHourAndMinutes(ends[1]));
		}
		return hours.toString();
	}

	public static String getClosedDaysRestaurant(String timings) {
		String[] days = splitTimings(timings);
		if (days == null) return "";
		List<String> closed = new ArrayList<String>();
		for (int day = 0; day < 7; day++) {
			// A whitespace-only entry counts as closed.
			if (days[day].trim().length() == 0) closed.add(DAY_NAMES[day]);
		}
		return closedOn(closed);
	}

	private static String closedOn(List<String> days) {
		// No closed days and all seven closed both give "".
		if (days.isEmpty() || days.size() == 7) return "";
		StringBuilder text = new StringBuilder("Closed on ");
		for (int i = 0; i < days.size(); i++) text.append(i > 0 ? ", " : "").append(days.get(i));
		return text.toString();
	}

	// ---------------------------------------------------------------- distance and prices

	// great-circle distance in metres
	public static int distanceFromLatLong(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// The haversine formula with a 6371 km mean Earth radius, rounded to whole metres.
		return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	// metres -> "850 m", "1.2 km", "120 km"
	public static String getFormattedDistance(int metres) {
		if (metres < 1000) return metres + " m";
		// Example: 999 gives "999 m" and 1234 gives "1.2 km". Locale.US keeps the decimal point a
		// dot.
		if (metres < 100000) return String.format(Locale.US, "%.1f km", metres / 1000f);
		// Integer division cuts rather than rounds: 123456 gives "123 km".
		return (metres / 1000) + " km";
	}

	public static String getFormattedDistanceWithoutSpace(int metres) {
		// Example: "1.2 km" becomes "1.2km".
		return getFormattedDistance(metres).replace(" ", "");
	}

	// rounds down to a multiple of step
	public static int getFloorPriceValue(Integer price, int step) {
		int value = price == null ? 0 : price;
		// Example with step 500: 1234 gives 1000 here and 1500 from getSealPriceValue. A null
		// price counts as 0.
		return (int) Math.floor(value / (double) step) * step;
	}

	// rounds up to a multiple of step
	public static int getSealPriceValue(Integer price, int step) {
		int value = price == null ? 0 : price;
		return (int) Math.ceil(value / (double) step) * step;
	}

	// "star_rating" request value: 2 (up to two stars), 3, 4, 5; 0 for NONE
	public static int getHotelClassValue(NetworkConstants.HotelClass hotelClass) {
		if (hotelClass == null) return 0;
		switch (hotelClass) {
		// NONE and any other value fall through to 0.
		case STAR1_2: return 2;
		case STAR3: return 3;
		case STAR4: return 4;
		case STAR5: return 5;
		default: return 0;
		}
	}

	// Moves the customised trip's total held by CCHomeActivity by newPrice - oldPrice.
	public static void updateTripTotalPrice(Activity activity, Integer oldPrice, Integer newPrice) {
		if (!(activity instanceof CCHomeActivity)) return;
		ModelPlan plan = ((CCHomeActivity) activity).getTripPlanCustomized();
		if (plan == null) return;
		int total = plan.getTripCost() == null ? 0 : plan.getTripCost();
		// Changes the plan held by the activity in place. Example: total 10000, old 2000 and new
		// 2500 give 10500. A null price or cost counts as 0.
		plan.setTripCost(total + (newPrice == null ? 0 : newPrice) - (oldPrice == null ? 0 : oldPrice));
	}

	// ---------------------------------------------------------------- names and labels

	// "Goa, India" -> "Goa"
	public static String getOnlyDestinationName(String name) {
		if (name == null) return "";
		int comma = name.indexOf(',');
		// With no comma the whole name is trimmed and returned.
		return (comma >= 0 ? name.substring(0, comma) : name).trim();
	}

	// source name, else its code, else its id
	public static String getAnySourceName(ModelRoute route) {
		if (route == null) return "";
		return firstNonEmpty(route.getSourceName(), route.getSourceCode(), route.getSourceId());
	}

	public static String getAnyDestinationName(ModelRoute route) {
		if (route == null) return "";
		return firstNonEmpty(route.getDestinationName(), route.getDestinationCode(), route.getDestinationId());
	}

	private static String firstNonEmpty(String... values) {
		for (String value : values) {
			// Whitespace-only values are skipped, but the chosen value is returned untrimmed.
			if (value != null && value.trim().length() > 0) return value;
		}
		return "";
	}

	// cuts text longer than maxChars and adds "..."
	public static String truncate(String text, int maxChars, Context context) {
		if (text == null || text.length() <= maxChars) return text;
		// The cut happens before trimming. Example: "Hello world" with 6 keeps "Hello ", trims it
		// to "Hello", then adds three_dots. A null text comes back as null.
		return text.substring(0, maxChars).trim() + context.getString(R.string.three_dots);
	}

	// distinct transport types of a route as "Bus & Train"
	public static String getCarriersFromSet(Set<String> transportTypes, Context context) {
		// The TreeSet sorts the names and drops repeats, so codes "T" and "TRAIN" give one
		// "Train". Unknown codes are left out.
		TreeSet<String> names = new TreeSet<String>();
		if (transportTypes != null) {
			for (String type : transportTypes) {
				String name = getTransportTypeName(type, context);
				if (name.length() > 0) names.add(name);
			}
		}
		StringBuilder text = new StringBuilder();
		for (String name : names) text.append(text.length() > 0 ? " & " : "").append(name);
		return text.toString();
	}

	// "A" -> "Flight" etc., from the first letter; "" when unknown
	public static String getTransportTypeName(String typeCode, Context context) {
		if (typeCode == null || typeCode.length() == 0) return "";
		// Only the first letter counts, in any case, so "train" and "T" give the same name.
		switch (Character.toUpperCase(typeCode.charAt(0))) {
		case 'A': return context.getString(R.string.transport_flight);
		case 'B': return context.getString(R.string.transport_bus);
		case 'C': return context.getString(R.string.transport_cab);
		case 'F': return context.getString(R.string.transport_ferry);
		case 'T': return context.getString(R.string.transport_train);
		case 'W': return context.getString(R.string.transport_walk);
		default: return "";
		}
	}

	// sort labels: the sort value with a capital first letter ("price" -> "Price")
	private static String sortLabel(Object sort) {
		if (sort == null) return "";
		String text = sort.toString();
		// Built from toString, so the label follows each enum's text: "price" gives "Price".
		return text.length() == 0 ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}

	public static String getSortName(NetworkConstants.RouteSort sort) {
		return sortLabel(sort);
	}

	public static String getSortName(NetworkConstants.EateriesSort sort) {
		return sortLabel(sort);
	}

	public static String getSortName(NetworkConstants.ActivitySort sort) {
		return sortLabel(sort);
	}

	public static String getSortName(NetworkConstants.HotelSort sort) {
		return sortLabel(sort);
	}

	// ---------------------------------------------------------------- icons and resources

	// Matches the facility text (enum name, its text or CCConstants' display text, any case).
	public static int getAmenityResource(String amenity) {
		if (amenity == null) return 0;
		// Keeps only lowercase letters after lowercasing. Example: "Wi-Fi" becomes "wifi", which
		// matches WI_FI's name without the underscore.
		String key = amenity.toLowerCase(Locale.US).replaceAll("[^a-z]", "");
		for (NetworkConstants.Amenities value : NetworkConstants.Amenities.values()) {
			if (key.equals(value.toString().replaceAll("[^a-z]", ""))
					|| key.equals(value.name().toLowerCase(Locale.US).replace("_", ""))) {
				switch (value) {
				case AIR_CONDITIONED: return R.drawable.hotel_trustyou_room;
				case BAR:
				case CAFE:
				case RESTAURANT: return R.drawable.hotel_trustyou_resturant;
				case BUSINESS_CENTER: return R.drawable.hotel_trustyou_hotelbuilding;
				case GYM:
				case SWIMMING_POOL: return R.drawable.hotel_trustyou_wellness;
				case ROOM_SERVICE: return R.drawable.hotel_trustyou_roomservice;
				// Every matched value not listed above uses this icon.
				default: return R.drawable.hotel_trustyou_internet; // INTERNET, WI_FI
				}
			}
		}
		// 0 means no icon was found.
		return 0;
	}

	// every amenity, none selected
	public static HashMap<NetworkConstants.Amenities, Boolean> getAllAmenities() {
		HashMap<NetworkConstants.Amenities, Boolean> amenities = new HashMap<NetworkConstants.Amenities, Boolean>();
		// A new map on every call, with every key false, so callers can change it freely.
		for (NetworkConstants.Amenities amenity : NetworkConstants.Amenities.values()) amenities.put(amenity, false);
		return amenities;
	}

	// map marker art (PNG, decoded as bitmaps) for a commute letter; walk for anything else
	public static int getCommuteResource(char type, boolean selected, boolean small) {
		// Letters are case sensitive here, unlike the other lookups: a lowercase 'a' falls through
		// to walk.
		switch (type) {
		case 'A': return small ? (selected ? R.drawable.small_airplane_selected : R.drawable.small_airplane_plain)
				: (selected ? R.drawable.big_airplane_selected : R.drawable.big_airplane_plain);
		case 'B': return small ? (selected ? R.drawable.small_bus_selected : R.drawable.small_bus_plain)
				: (selected ? R.drawable.big_bus_selected : R.drawable.big_bus_plain);
		case 'C': return small ? (selected ? R.drawable.small_car_selected : R.drawable.small_car_plain)
				: (selected ? R.drawable.big_car_selected : R.drawable.big_car_plain);
		case 'F': return small ? (selected ? R.drawable.small_ferry_selected : R.drawable.small_ferry_plain)
				: (selected ? R.drawable.big_ferry_selected : R.drawable.big_ferry_plain);
		case 'T': return small ? (selected ? R.drawable.small_train_selected : R.drawable.small_train_plain)
				: (selected ? R.drawable.big_train_selected : R.drawable.big_train_plain);
		default: return small ? (selected ? R.drawable.small_walk_selected : R.drawable.small_walk_plain)
				: (selected ? R.drawable.big_walk_selected : R.drawable.big_walk_plain);
		}
	}

	// {main type, second distinct type or ' '} of a route's legs, flight > train > ferry > bus > cab > walk
	public static char[] getCommuteTypes(List<ModelRoute> routes) {
		char[] types = {' ', ' '};
		if (routes == null) return types;
		// Walks the priority letters and stops once two are found. Example: legs B, A, B give 'A'
		// first, and then 'B' when the scan reaches it, so the result is {'A', 'B'}.
		for (int i = 0, found = 0; i < COMMUTE_PRIORITY.length() && found < 2; i++) {
			char type = COMMUTE_PRIORITY.charAt(i);
			for (ModelRoute route : routes) {
				String transport = route == null ? null : route.getTransportType();
				// Only a leg's first letter, uppercased, is compared; null legs and empty types
				// are skipped.
				if (transport != null && transport.length() > 0 && Character.toUpperCase(transport.charAt(0)) == type) {
					types[found++] = type;
					break;
				}
			}
		}
		return types;
	}

	public static char getSingleCommuteType(ModelRouteInfo routeInfo) {
		// Only the main type; ' ' when routeInfo or its routes are null or none match.
		return getCommuteTypes(routeInfo == null ? null : routeInfo.getRoute())[0];
	}

	public static int getTransportIconIdForTripItenary(String type) {
		// A null or empty type maps to ' ', which picks the default icon.
		char code = type == null || type.length() == 0 ? ' ' : Character.toUpperCase(type.charAt(0));
		switch (code) {
		case 'A': return R.drawable.itenary_types_airplane;
		case 'B': return R.drawable.itenary_types_bus;
		case 'C': return R.drawable.itenary_types_car;
		case 'F': return R.drawable.itenary_types_ferry;
		case 'T': return R.drawable.itenary_types_train;
		case 'W': return R.drawable.itenary_types_walk;
		default: return R.drawable.itenary_types_getting_here;
		}
	}

	// guest rating badge (score out of 100): green from 80, yellow from 60, red below
	public static int getGuestRatingBackground(Integer score) {
		int value = score == null ? 0 : score;
		// Example: 79 gives yellow and 80 gives green; a null score counts as 0, which gives red.
		return value >= 80 ? R.drawable.ic_green_02 : value >= 60 ? R.drawable.ic_yelow_02 : R.drawable.ic_red_02;
	}

	// colour id for a TrustYou sentiment ("pos", "neu", "neg")
	public static int getRatingProgressBackground(String sentiment) {
		// Compared case-insensitively with the enums' text; anything else, including null, is
		// neutral.
		if (NetworkConstants.Sentiment.POSITIVE.toString().equalsIgnoreCase(sentiment)) return R.color.rating_sentiment_positive;
		if (NetworkConstants.Sentiment.NEGATIVE.toString().equalsIgnoreCase(sentiment)) return R.color.rating_sentiment_negative;
		return R.color.rating_sentiment_neutral;
	}

	// icon for a review category name (NetworkConstants.HotelReviewCategory texts)
	public static int getImageSourceForReviewCategory(String category) {
		// Non-breaking spaces become plain spaces on both sides, so the same name matches
		// whichever space it was written with.
		String key = category == null ? "" : category.replace('\u00A0', ' ').trim();
		for (NetworkConstants.HotelReviewCategory value : NetworkConstants.HotelReviewCategory.values()) {
			if (!value.toString().replace('\u00A0', ' ').equalsIgnoreCase(key)) continue;
			switch (value) {
			case LOCATION: return R.drawable.hotel_trustyou_location;
			case BEACH: return R.drawable.hotel_trustyou_beach;
			case HOTEL_BUILDING: return R.drawable.hotel_trustyou_hotelbuilding;
			case AMBIANCE: return R.drawable.hotel_trustyou_ambience;
			case GROUNDS: return R.drawable.hotel_trustyou_grounds;
			case RESTAURANT: return R.drawable.hotel_trustyou_resturant;
			case SERVICE: return R.drawable.hotel_trustyou_roomservice;
			case WELLNESS_AREA: return R.drawable.hotel_trustyou_wellness;
			case INTERNET: return R.drawable.hotel_trustyou_internet;
			case PRICE: return R.drawable.hotel_trustyou_price;
			case ROOM: return R.drawable.hotel_trustyou_room;
			default: return R.drawable.hotel_trustyou_hotel;
			}
		}
		// An unmatched name gets the generic hotel icon.
		return R.drawable.hotel_trustyou_hotel;
	}

	public static int getResourceIDForThisInterest(CCCheckBox.Type interest) {
		// 0 for null, meaning no icon.
		if (interest == null) return 0;
		switch (interest) {
		case ADVENTURE: return R.drawable.interest_adventure;
		case CULTURE: return R.drawable.interest_culture;
		case FAMILY: return R.drawable.interest_family;
		case FRIENDS: return R.drawable.interest_friends;
		case HIDEAWAY: return R.drawable.interest_hideaway;
		case LIFESTYLE: return R.drawable.interest_lifestyle;
		case NATURE: return R.drawable.interest_nature;
		case ROMANTIC: return R.drawable.interest_romantic;
		case SPIRITUAL: return R.drawable.interest_religious;
		case WILDLIFE: return R.drawable.interest_wildlife;
		default: return 0;
		}
	}

	// condition text ("Partly Cloudy", any case) -> enum; NONE when unknown
	public static NetworkConstants.TodayWeather getTodayWeatherEnum(String condition) {
		if (condition != null) {
			for (NetworkConstants.TodayWeather weather : NetworkConstants.TodayWeather.values()) {
				// Only the input is trimmed; the enum texts are compared as they are.
				if (weather.toString().equalsIgnoreCase(condition.trim())) return weather;
			}
		}
		return NetworkConstants.TodayWeather.NONE;
	}

	public static int getTodayWeatherIcon(NetworkConstants.TodayWeather weather) {
		// A null weather gets the same cloudy icon as the default.
		if (weather == null) return R.drawable.plan_weather_cloudy;
		switch (weather) {
		case CLEAR: case SUNNY: case MOSTLY_SUNNY: return R.drawable.plan_weather_sunny;
		case PARTLY_CLOUDY: case PARTLY_SUNNY: case SCATTERED_CLOUDS: return R.drawable.plan_weather_partlycloudy;
		case FOG: case HAZE: return R.drawable.plan_weather_fog;
		case CHANCE_OF_RAIN: case CHANCE_RAIN: case RAIN: case FREEZING_RAIN: case SLEET: return R.drawable.plan_weather_rain;
		case CHANCE_OF_A_THUNDERSTORM: case THUNDERSTORM: case THUNDERSTORMS: return R.drawable.plan_weather_thunderstorm;
		case CHANCE_OF_SNOW: case SNOW: case LIGHT_SNOW: case SNOW_SHOWERS: case ICE_PELLETS: case FLURRIES:
			return R.drawable.plan_weather_snow;
		default: return R.drawable.plan_weather_cloudy; // CLOUDY, MOSTLY_CLOUDY, OVERCAST, NONE
		}
	}

	// ---------------------------------------------------------------- view helpers

	/**
	 * Fills the included top bar (layout_topbar_with_back_button): title (and smaller subtitle),
	 * left icon, and the two right buttons, which are hidden when their icon is 0. The back
	 * container and both right buttons get the listener.
	 */
	public static void setUpTopBarUI(View root, String title, String subTitle, int leftIconRes, int rightIconRes,
			int rightBefore1IconRes, View.OnClickListener listener) {
		if (root == null) return;
		TextView tvTitle = (TextView) root.findViewById(R.id.tv_topbar_title);
		if (tvTitle != null) {
			SpannableStringBuilder text = new SpannableStringBuilder(title == null ? "" : title);
			if (subTitle != null && subTitle.length() > 0) {
				int start = text.length();
				// The subtitle goes on a new line only when there is a title before it. Example:
				// "Goa" and "3 days" give "Goa\n3 days", with the second line at 75% size.
				text.append(start > 0 ? "\n" : "").append(subTitle);
				text.setSpan(new RelativeSizeSpan(0.75f), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tvTitle.setText(text);
		}
		ImageView ivLeft = (ImageView) root.findViewById(R.id.imageView_topbar_left_icon);
		if (ivLeft != null) {
			if (leftIconRes != 0) ivLeft.setImageResource(leftIconRes);
			// INVISIBLE rather than GONE, so the icon's space stays in the layout.
			ivLeft.setVisibility(leftIconRes != 0 ? View.VISIBLE : View.INVISIBLE);
		}
		View back = root.findViewById(R.id.rl_topbar_back_button_container);
		// The same listener serves every part; callers tell the clicks apart by view.
		if (back != null) back.setOnClickListener(listener);
		setTopBarButton(root.findViewById(R.id.imageButton_topbar_right_icon), rightIconRes, listener);
		setTopBarButton(root.findViewById(R.id.imageButton_topbar_right_before1_icon), rightBefore1IconRes, listener);
	}

	// The icon goes in as background, as the screens later swap it with setBackgroundResource.
	private static void setTopBarButton(View button, int iconRes, View.OnClickListener listener) {
		if (button == null) return;
		// With 0 the old background is left and the button is hidden, though it still gets the
		// listener.
		if (iconRes != 0) button.setBackgroundResource(iconRes);
		button.setVisibility(iconRes != 0 ? View.VISIBLE : View.INVISIBLE);
		button.setOnClickListener(listener);
	}

	// null text shows as empty
	public static void setText(View root, int id, String text) {
		// The id must name a TextView inside root, or the cast fails.
		TextView tv = (TextView) root.findViewById(id);
		if (tv != null) tv.setText(text == null ? "" : text);
	}

	public static void hideView(View root, int id) {
		View view = root.findViewById(id);
		// INVISIBLE keeps the view's space; nothing here uses GONE.
		if (view != null) view.setVisibility(View.INVISIBLE);
	}

	public static void showView(View root, int id) {
		View view = root.findViewById(id);
		if (view != null) view.setVisibility(View.VISIBLE);
	}

	// transport icon for a commute letter
	public static void setImage(View root, int id, char transportType) {
		ImageView iv = (ImageView) root.findViewById(id);
		// The letter is turned into a String for CCConstants.getTransportImage.
		if (iv != null) iv.setImageResource(CCConstants.getTransportImage(String.valueOf(transportType)));
	}

	// sets text that may hold HTML entities or tags from the server ("Daman &amp; Diu")
	@SuppressWarnings("deprecation")
	public static void setFormattedText(TextView tv, String text) {
		// Html.fromHtml turns entities into characters and handles tags, so the raw markup is not
		// shown.
		if (tv != null) tv.setText(text == null ? "" : Html.fromHtml(text));
	}

	// ---------------------------------------------------------------- images

	// laid-out size, else measured, else layout params, else the screen size
	public static int getImageWidth(View view) {
		int width = view.getWidth() > 0 ? view.getWidth() : view.getMeasuredWidth();
		// MATCH_PARENT and WRAP_CONTENT are negative values, so they also fall through to the
		// screen size.
		if (width <= 0 && view.getLayoutParams() != null) width = view.getLayoutParams().width;
		return width > 0 ? width : view.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getImageHeight(View view) {
		int height = view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
		if (height <= 0 && view.getLayoutParams() != null) height = view.getLayoutParams().height;
		return height > 0 ? height : view.getResources().getDisplayMetrics().heightPixels;
	}

	// largest power of two that keeps the decoded image at least reqWidth x reqHeight
	private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Example: a 2000 x 1500 image for a 400 x 300 target. Sample 2 gives 1000 x 750 and
		// sample 4 gives 500 x 375; sample 8 would give 250 wide, too small, so the result is 4.
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) sample *= 2;
		return sample;
	}

	public static Bitmap decodeSampledBitmapFromResource(int resId, View target) {
		if (target == null) return null;
		Resources resources = target.getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode loads no pixels; it just fills outWidth and outHeight, which
		// sampleSize needs.
		BitmapFactory.decodeResource(resources, resId, options);
		options.inSampleSize = sampleSize(options, getImageWidth(target), getImageHeight(target));
		// Must be reset, or the second decode would also return no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(resources, resId, options);
	}

	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	// Scales the bitmap down to a quarter of the target area (view width x height), then blurs it.
	public static Bitmap getBlurImageBitmap(int height, Bitmap bitmap, ImageView target, Context context) {
		if (bitmap == null) return null;
		int width = target != null ? getImageWidth(target) : context.getResources().getDisplayMetrics().widthPixels;
		// A height of 0 or less falls back to the bitmap's own height.
		if (height <= 0) height = bitmap.getHeight();
		// Example: width 1080 and height 600 give a 270 x 150 bitmap, 1/16 of the pixels, which is
		// then blurred with radius 8.
		Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, width / 4), Math.max(1, height / 4), true);
		return fastblur(small, 8);
	}

	/**
	 * Stack-style blur: each row, then each column, is convolved with a triangular kernel of the
	 * given radius (weights 1..r+1..1), done as two running-sum box passes of width r+1.
	 * Returns a new mutable bitmap; null for a null bitmap or a radius below 1.
	 */
	public static Bitmap fastblur(Bitmap source, int radius) {
		if (source == null || radius < 1) return null;
		// Copying leaves the source untouched; ARGB_8888 packs each pixel's four channels into one
		// int.
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// Rows first: w pixels per line, h lines, pixels one apart, lines w apart.
		blurLines(pixels, w, h, 1, w, radius);
		// Columns next: h pixels per line, w lines, pixels w apart. This pass blurs the already
		// row-blurred values, so together they blur in both directions.
		blurLines(pixels, h, w, w, 1, radius);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	// Blurs `lines` lines of `len` pixels; pixel k of line l is at l * lineStep + k * step.
	private static void blurLines(int[] pixels, int len, int lines, int step, int lineStep, int r) {
		int[] box = new int[len];
		int[] out = new int[len];
		// The triangle's weights add up to (r + 1) squared. For r = 1 the weights are 1, 2, 1,
		// summing to 4; r = 8 gives 81.
		int divisor = (r + 1) * (r + 1);
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			java.util.Arrays.fill(out, 0);
			// Shifts 0, 8, 16 and 24 take blue, green, red and alpha out of each ARGB int, one
			// channel per round.
			for (int shift = 0; shift < 32; shift += 8) {
				// first pass: box[i] = sum of pixels i-r..i (edges repeat the end pixel)
				int sum = 0;
				// Indexes below 0 repeat pixel 0, so the edge is not darkened by missing
				// neighbours.
				for (int k = -r; k <= 0; k++) sum += channel(pixels, base, step, len, k, shift);
				box[0] = sum;
				for (int i = 1; i < len; i++) {
					// Slides the window one step: pixel i comes in and pixel i - r - 1 leaves.
					sum += channel(pixels, base, step, len, i, shift) - channel(pixels, base, step, len, i - r - 1, shift);
					box[i] = sum;
				}
				// second pass: out[i] = sum of box i..i+r, which centres the triangle on i
				sum = 0;
				for (int k = 0; k <= r; k++) sum += box[Math.min(k, len - 1)];
				for (int i = 0; i < len; i++) {
					// Example for r = 1: out[i] = box[i] + box[i + 1] = p[i - 1] + 2 p[i] + p[i +
					// 1]. Box indexes past the end repeat the last one.
					if (i > 0) sum += box[Math.min(i + r, len - 1)] - box[i - 1];
					// Each channel is ORed into its own byte of out.
					out[i] |= (Math.min(255, sum / divisor) & 0xff) << shift;
				}
			}
			// Written only after all four channels are done, because each channel's rounds still
			// read this line's unblurred pixels.
			for (int i = 0; i < len; i++) pixels[base + i * step] = out[i];
		}
	}

	private static int channel(int[] pixels, int base, int step, int len, int index, int shift) {
		// Clamps to the line's first or last pixel.
		int clamped = index < 0 ? 0 : (index >= len ? len - 1 : index);
		return (pixels[base + clamped * step] >>> shift) & 0xff;
	}

	// draws the small bitmap centred on a copy of the big one
	public static Bitmap combineBitmap(Bitmap big, Bitmap small) {
		// A missing bitmap returns the other argument itself, not a copy.
		if (big == null) return small;
		if (small == null) return big;
		Bitmap result = Bitmap.createBitmap(big.getWidth(), big.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(big, 0, 0, null);
		// Example: big 100 x 100 and small 40 x 20 put the small one at (30, 40). A small bitmap
		// larger than the big one gets negative offsets and is cropped.
		canvas.drawBitmap(small, (big.getWidth() - small.getWidth()) / 2f, (big.getHeight() - small.getHeight()) / 2f, null);
		return result;
	}

	public static Bitmap base64StringToImage(String base64) {
		if (base64 == null || base64.length() == 0) return null;
		try {
			// Malformed Base64 throws IllegalArgumentException, which the catch turns into null.
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			// Bytes that are not an image make decodeByteArray return null.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		}
	}

	// The image file, reduced to about 400 px and JPEG-compressed, as Base64; null on failure.
	public static String imageToBase64String(String filePath) {
		// 400 is the minimum for both sides. Example: 3000 x 2000 decodes with sample 4 to 750 x
		// 500, because sample 8 would make the height 250.
		Bitmap bitmap = filePath == null ? null : decodeSampledBitmapFromFile(filePath, 400, 400);
		if (bitmap == null) return null;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Quality 80 of 100; Base64.DEFAULT also breaks the text into lines.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
		return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
	}
}
