/*
 * Tests the profile and settings screens by driving real activities. Home opens settings through
 * an intent that the test picks up and builds into a CCProfileActivity. Results travel back to
 * home through receiveResult, as the system would deliver them. State is checked in three places:
 * the user, token and counters kept through CCUtility, the server's record of requests, and toasts
 * and view texts. Helpers here shadow those of JobTestBase for this class: click, back and text
 * each work on a whole activity and settle 30 ms after acting.
 */
package com.pelredor.tripigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.pelredor.tripigator.mytripfragment.CCMyTripsFragment;
import com.pelredor.tripigator.profilefragments.CCAvoidDestinationFragment;
import com.pelredor.tripigator.profilefragments.CCMyFavFragment;
import com.pelredor.tripigator.profilefragments.CCProfileDetailFragment;
import com.pelredor.tripigator.settingfragments.CCChangePasswordFragment;
import com.pelredor.tripigator.settingfragments.CCMyAccountsFragment;
import com.pelredor.tripigator.settingfragments.CCNotificationSettingsFragment;
import com.pelredor.tripigator.settingfragments.CCSettingsFragment;
import com.pelredor.tripigator.fragments.CCWebViewFragment;
import com.pelredor.tripigator.model.CCUser;
import com.pelredor.tripigator.utility.CCConstants;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCDatePickerDialog;
import com.pelredor.tripigator.view.CCThreeButtonDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer.Received;

/** Jobs 54-60: profile detail, avoid destinations, the settings hub and its screens, log out. */
public class ProfileJobsTest extends JobTestBase {

	@Before
	public void phoneInHand() {
		touchMode();
	}

	/** Job 54: the profile shows what the server holds for the user and links to its lists. */
	@Test
	public void profileDetailShowsCountsAndPlaces() throws Exception {
		// The controller is kept so pause and resume can be driven after the server data is in
		// place.
		ActivityController<CCHomeActivity> controller = signUpAndOpenHomeController("Anita Desai");
		CCHomeActivity home = controller.get();
		String auth = auth(home);
		// Sends the data with this user's id and token instead of entering it through the screens,
		// so the counts below can only come from what the app loads back. The trip has three empty
		// stops but counts as one trip.
		onAnotherDevice("save-trip", "{" + auth + ",\"trip_id\":\"0\",\"trip_mode\":\"0\",\"trip_type\":\"0\","
				+ "\"trip_data\":{\"trip_name\":\"Rajasthan\",\"trip\":[{},{},{}]}}");
		// Favourites carry no avoid flag; been-to places do, and they appear in the panel checked
		// below, in the order sent.
		onAnotherDevice("favourite", "{" + auth + ",\"data\":{\"add\":[" + place("jaipur", false) + "," + place("agra", false) + "]}}");
		onAnotherDevice("places-been-to", "{" + auth + ",\"data\":{\"add\":[" + place("udaipur", true) + "," + place("goa", true) + "]}}");
		onAnotherDevice("update-profile", "{" + auth + ",\"location\":\"Pune\"}");
		runStartedServices();
		controller.pause().resume();

		click(home, R.id.rl_drawer_user_profile_container);
		assertTrue(topFragment(home) instanceof CCProfileDetailFragment);
		assertEquals("Anita Desai", text(home, R.id.tvUserName));
		assertEquals("Pune", text(home, R.id.tvUserLocation));
		// This count and its label sit on two lines in one view, unlike the favourite count.
		assertEquals("1\nTrips", text(home, R.id.tvTripsCount));
		assertEquals("2", text(home, R.id.tvMyFavCount));
		assertEquals("0", text(home, R.id.tvSharedCount));
		assertEquals(List.of("Udaipur", "Goa"), texts(home.findViewById(R.id.wrapPanel_destination_been)));

		click(home, R.id.relTripCount);
		assertTrue(topFragment(home) instanceof CCMyTripsFragment);
		back(home);
		click(home, R.id.relMyFav);
		assertTrue(topFragment(home) instanceof CCMyFavFragment);
		back(home);
		click(home, R.id.imageButton_topbar_right_icon);
		Intent settings = shadowOf(home).getNextStartedActivity();
		assertEquals(CCProfileActivity.class.getName(), settings.getComponent().getClassName());
		// 0 is the default, so a missing extra fails too.
		assertEquals(13, settings.getIntExtra("FRAGMENT_TYPE", 0));
	}

	/** Job 55: places I've been to: search, pick three, remove one again, Done. */
	@Test
	public void avoidDestinationsAreSaved() {
		CCHomeActivity home = signUpAndOpenHome("Sameer Rao");
		click(home, R.id.rl_drawer_user_profile_container);
		click(home, R.id.imgBtnEdit);
		CCAvoidDestinationFragment avoid = (CCAvoidDestinationFragment) topFragment(home);
		ListView list = home.findViewById(R.id.lvPlaceSearch);
		// The list starts empty, before anything is typed.
		assertEquals(0, list.getAdapter().getCount());

		search(home, "jai");
		assertEquals("jai", server.requests("/m/autocomplete").get(0).param("lookup"));
		assertEquals("place", server.requests("/m/autocomplete").get(0).param("type"));
		pick(list, "Jaipur, Rajasthan");
		search(home, "pur");
		// "pur" matches both cities, and the assert fixes their order.
		assertEquals(List.of("Udaipur, Rajasthan", "Jaipur, Rajasthan"), rowNames(list));
		pick(list, "Udaipur, Rajasthan");
		search(home, "ag");
		pick(list, "Agra, Uttar Pradesh");
		// Removes Udaipur before Done, so the saved request adds only Jaipur and Agra and its
		// remove list stays empty, since Udaipur was never saved.
		rowView(list, "Udaipur, Rajasthan").findViewById(R.id.tvRemove).performClick();
		settle(30);
		// Clearing the search shows the picked places rather than suggestions.
		search(home, "");
		assertEquals(List.of("Jaipur, Rajasthan", "Agra, Uttar Pradesh"), rowNames(list));

		click(home, R.id.tv_top_bar_done);
		waitFor("the answer", () -> topFragment(home) instanceof CCProfileDetailFragment);
		Received saved = server.requests("/m/places-been-to").get(0);
		// A substring check on the serialized JSON, so it also fixes the order of the first
		// entry's leading fields.
		assertTrue(saved.body, saved.json().toString().contains("\"add\":[{\"type\":\"destination\",\"destination_id\":\"jaipur\""));
		assertTrue(saved.json().getAsJsonObject("data").getAsJsonArray("remove").isEmpty());
		assertEquals(home.getString(R.string.Avoid_destinatons_updated_successfully), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Jaipur", "Agra"), texts(home.findViewById(R.id.wrapPanel_destination_been)));
		assertEquals(2, CCUtility.getUserObject(home).getVisitedDestinations().size());
		assertFalse(avoid.isAdded());
	}

	/** Job 56: the settings hub: its entries, change password for email users, rate us, feedback, about us. */
	@Test
	public void settingsHubEntries() {
		CCHomeActivity home = signUpAndOpenHome("Gita Menon");
		CCProfileActivity settings = openSettings(home);
		assertTrue(top(settings) instanceof CCSettingsFragment);
		// Visible for an email user; the Facebook test expects it GONE.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_settings_change_password).getVisibility());

		click(settings, R.id.tv_settings_rate_us_on_app_store);
		Intent rate = shadowOf(settings).getNextStartedActivity();
		assertEquals("market://details?id=com.pelredor.tripigator", rate.getDataString());
		click(settings, R.id.tv_settings_send_feed_back);
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		// Feedback starts a chooser, and the mail intent rides inside it as EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getDataString().startsWith("mailto:"));
		assertEquals("[Feedback]: Tripigator", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		click(settings, R.id.tv_settings_about_us);
		assertTrue(top(settings) instanceof CCWebViewFragment);
		assertEquals(CCConstants.ABOUT_US_URL, shadowOf((WebView) settings.findViewById(R.id.web_view)).getLastLoadedUrl());
		// Back leaves the web view and returns to the hub before My accounts is tapped.
		settings.onBackPressed();
		settle(30);
		click(settings, R.id.tv_settings_my_accounts);
		assertTrue(top(settings) instanceof CCMyAccountsFragment);
	}

	/** Job 57: my account: name, phone, date of birth (picker) and a photo from the camera. */
	@Test
	public void myAccountUpdatesProfileWithPhoto() {
		CCHomeActivity home = signUpAndOpenHome("Rohit Shah");
		CCProfileActivity settings = openSettings(home);
		click(settings, R.id.tv_settings_my_accounts);
		assertEquals("Rohit Shah", text(settings, R.id.et_my_accounts_name));
		((EditText) settings.findViewById(R.id.et_my_accounts_name)).setText(" ");
		click(settings, R.id.bt_done);
		assertEquals(settings.getString(R.string.please_enter_your_name),
				((EditText) settings.findViewById(R.id.et_my_accounts_name)).getError().toString());
		assertTrue(server.requests("/m/update-profile").isEmpty());

		((EditText) settings.findViewById(R.id.et_my_accounts_name)).setText("Rohit K. Shah");
		((EditText) settings.findViewById(R.id.et_my_accounts_mobile_number)).setText("9811122233");
		click(settings, R.id.tv_my_accounts_dob);
		CCDatePickerDialog picker = (CCDatePickerDialog) ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(1991, 2, 5);
		picker.findViewById(R.id.bt_dialog_date_picker_done).performClick();
		settle(30);
		assertEquals("05 Mar, 1991", text(settings, R.id.tv_my_accounts_dob));

		click(settings, R.id.tv_change_profile_photo);
		Dialog photoDialog = ShadowDialog.getLatestDialog();
		assertTrue(photoDialog instanceof CCThreeButtonDialog);
		// The first positive button of the three-button dialog is the camera choice here; it opens
		// the upload activity with request code 1.
		photoDialog.findViewById(R.id.bt_three_dialog_positive_one).performClick();
		settle(30);
		Intent upload = shadowOf(settings).getNextStartedActivity();
		assertEquals(CCUploadImageActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals(1, upload.getIntExtra("upload_image_request_code", -1));
		Intent picture = takePhoto(upload);
		// Hands the upload activity's result to settings, as if that activity had finished.
		shadowOf(settings).receiveResult(upload, Activity.RESULT_OK, picture);

		click(settings, R.id.bt_done);
		waitFor("the answer", () -> top(settings) instanceof CCSettingsFragment);
		Received update = server.requests("/m/update-profile").get(0);
		assertEquals("Rohit K. Shah", update.param("name"));
		assertEquals("9811122233", update.param("contact_number"));
		assertEquals("05-03-1991", update.param("birthday"));
		String image = update.param("image_en_content");
		assertNotNull(image);
		assertEquals(home.getString(R.string.account_details_updated_successfully), ShadowToast.getTextOfLatestToast());
		CCUser user = CCUtility.getUserObject(home);
		assertEquals("Rohit K. Shah", user.getName());
		assertEquals("05-03-1991", user.getDateOfBirth());
		// The stored profile URL is the same Base64 image text that was sent, and the next line
		// decodes it back into an image.
		assertEquals(image, user.getProfileUrl());
		assertNotNull(CCUtility.base64StringToImage(user.getProfileUrl()));
	}

	/** Job 58: change password; a confirmation that differs is caught first. */
	@Test
	public void changePassword() {
		CCHomeActivity home = signUpAndOpenHome("Divya Nair");
		CCProfileActivity settings = openSettings(home);
		click(settings, R.id.tv_settings_change_password);
		assertTrue(top(settings) instanceof CCChangePasswordFragment);
		typeInto(settings, R.id.et_new_password, "newpass99");
		typeInto(settings, R.id.et_confirm_password, "newpass98");
		click(settings, R.id.bt_done);
		// A confirmation that differs is caught on the device: no request reaches the server.
		assertEquals(settings.getString(R.string.password_donot_match),
				((EditText) settings.findViewById(R.id.et_confirm_password)).getError().toString());
		assertTrue(server.requests("/m/change-password").isEmpty());

		typeInto(settings, R.id.et_confirm_password, "newpass99");
		click(settings, R.id.bt_done);
		waitFor("the answer", () -> top(settings) instanceof CCSettingsFragment);
		Received change = server.requests("/m/change-password").get(0);
		// The password travels Base64-encoded; decoding as UTF-8 must give back the typed text.
		assertEquals("newpass99", new String(Base64.decode(change.param("password"), Base64.DEFAULT), StandardCharsets.UTF_8));
		assertEquals(CCUtility.getUserToken(home), change.param("token"));
		assertEquals(home.getString(R.string.password_changed_successfully), ShadowToast.getTextOfLatestToast());
	}

	/** Job 59: notification settings: the three switches are sent as "true"/"false" and kept. */
	@Test
	public void notificationSettingsAreSavedAndShownAgain() {
		CCHomeActivity home = signUpAndOpenHome("Kavya Reddy");
		CCProfileActivity settings = openSettings(home);
		click(settings, R.id.tv_list_item_settings_notification_settings);
		assertTrue(top(settings) instanceof CCNotificationSettingsFragment);
		Switch share = settings.findViewById(R.id.switchSharePlan);
		// The share switch starts on.
		assertTrue(share.isChecked());
		share.setChecked(false);
		((Switch) settings.findViewById(R.id.switchTripigatorAnnouncements)).setChecked(false);
		click(settings, R.id.bt_done);
		waitFor("the answer", () -> top(settings) instanceof CCSettingsFragment);
		Received update = server.requests("/m/update-profile").get(0);
		assertEquals("false", update.param("share_plan_notification"));
		// All three switches are sent, the untouched one as "true".
		assertEquals("true", update.param("change_plan_notification"));
		assertEquals("false", update.param("push_notification"));
		assertEquals(home.getString(R.string.notification_settings_updated_successfully), ShadowToast.getTextOfLatestToast());
		assertFalse(CCUtility.getUserObject(home).isShare_plan_notification());

		// Reopening builds the screen from the stored user, so the switches must show the saved
		// values.
		click(settings, R.id.tv_list_item_settings_notification_settings);
		assertFalse(((Switch) settings.findViewById(R.id.switchSharePlan)).isChecked());
		assertTrue(((Switch) settings.findViewById(R.id.switchChangePlan)).isChecked());
		assertFalse(((Switch) settings.findViewById(R.id.switchTripigatorAnnouncements)).isChecked());
	}

	/** Job 60: log out from settings: the server ends the session, home clears it and opens the launcher. */
	@Test
	public void logOutFromSettings() {
		CCHomeActivity home = signUpAndOpenHome("Arjun Bose");
		String token = CCUtility.getUserToken(home);
		// A pending notification count is set so that the log-out can be seen clearing it.
		CCUtility.setPendingNotificationsCount(home, true);
		home.findViewById(R.id.tv_drawer_accounts_settings).performClick();
		settle(30);
		Intent intent = shadowOf(home).getNextStartedActivity();
		// The started intent is only recorded, so the test builds the settings activity from it
		// itself.
		CCProfileActivity settings = Robolectric.buildActivity(CCProfileActivity.class, intent).setup().get();
		click(settings, R.id.tv_settings_log_out);
		assertTrue(settings.isFinishing());
		// Settings finishes at once with code 14; the log-out request is waited for afterwards.
		assertEquals(14, shadowOf(settings).getResultCode());
		assertEquals(0, CCUtility.getPendingNotificationsCount(home));
		waitFor("the log-out request", () -> !server.requests("/m/logout").isEmpty());
		assertEquals(token, server.requests("/m/logout").get(0).param("token"));

		// Delivers the same code 14 to home, as the system would when settings finishes.
		shadowOf(home).receiveResult(intent, 14, null);
		assertNull(CCUtility.getUserToken(home));
		assertNull(CCUtility.getUserObject(home));
		assertTrue(home.isFinishing());
		assertEquals(CCLauncherActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** Jobs 56 and 60 for a Facebook user: no change password; log out closes the Facebook session. */
	@Test
	public void facebookUserLogsOutOfFacebook() {
		// Resets the Facebook session and sets an account before login, so the Facebook button
		// logs in as this user.
		Session.setActiveSession(null);
		String email = newEmail();
		Session.setAccount(new GraphUser("fb-" + email, "Zoya Ali", email));
		CCLauncherActivity launcher = startLauncher().get();
		launcher.addLoginFragment(false);
		settle(50);
		click(launcher, R.id.bt_log_in_fb);
		CCHomeActivity home = homeStartedBy(launcher);
		assertTrue(Session.getActiveSession().isOpened());
		CCProfileActivity settings = openSettings(home);
		assertEquals(View.GONE, settings.findViewById(R.id.tv_settings_change_password).getVisibility());
		click(settings, R.id.tv_settings_log_out);
		assertEquals(14, shadowOf(settings).getResultCode());
		assertTrue(Session.getActiveSession().isClosed());
		settle(100);
		// After settling, a Facebook user's log-out has sent no request to the server's logout
		// path.
		assertTrue(server.requests("/m/logout").isEmpty());
	}

	// ---- helpers

	private static String auth(CCHomeActivity home) {
		// Builds a JSON fragment without braces, so it can be spliced into the request bodies
		// above.
		return "\"user_id\":\"" + CCUtility.getUserID(home) + "\",\"token\":\"" + CCUtility.getUserToken(home) + "\"";
	}

	private static String place(String id, boolean avoid) {
		// The avoid flag adds avoid_in_future as the string "true"; favourites leave it out.
		return "{\"type\":\"destination\",\"destination_id\":\"" + id + "\",\"entity_id\":\"" + id + "\""
				+ (avoid ? ",\"avoid_in_future\":\"true\"" : "") + "}";
	}

	/** Settings as the drawer's "Account settings" opens them. */
	private static CCProfileActivity openSettings(CCHomeActivity home) {
		// The drawer entry starts settings by intent; the test builds that activity from the
		// recorded intent.
		home.findViewById(R.id.tv_drawer_accounts_settings).performClick();
		settle(30);
		Intent intent = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(CCProfileActivity.class, intent).setup().get();
	}

	/**
	 * The fragment currently in the profile container, which the tests use to tell settings
	 * screens apart.
	 */
	private static Fragment top(CCProfileActivity settings) {
		return settings.getSupportFragmentManager().findFragmentById(R.id.fragment_profile_container);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle(30);
	}

	private static void back(CCHomeActivity home) {
		// Uses onBackPressed(), so whatever back handling the activity has runs, followed by a
		// short settle.
		home.onBackPressed();
		settle(30);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Collects texts depth first: each TextView counts as a leaf, so a Button's text is included,
	 * and other leaves add nothing.
	 */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** Types into the search box and lets the 1 s pause pass, then waits for the list. */
	private static void search(CCHomeActivity home, String text) {
		// Counts the requests first, so the wait below needs a new autocomplete request and not an
		// earlier one.
		int before = server.requests("/m/autocomplete").size();
		((EditText) home.findViewById(R.id.etSearch)).setText(text);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// An empty search is not waited for, since no autocomplete request is expected for it and
		// the wait could only time out.
		if (!text.isEmpty()) {
			waitFor("the places", () -> server.requests("/m/autocomplete").size() > before);
			settle(100);
		}
	}

	private static List<String> rowNames(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvMiddleText)).getText().toString());
		}
		return names;
	}

	private static View rowView(ListView list, String name) {
		// indexOf gives the first row with the name; -1 fails with the name as the message.
		int i = rowNames(list).indexOf(name);
		assertTrue(name, i >= 0);
		return list.getAdapter().getView(i, null, list);
	}

	private static void pick(ListView list, String name) {
		rowView(list, name).performClick();
		settle(30);
	}

	/** CCUploadImageActivity with the camera granted: the camera hands back a thumbnail, the user accepts it. */
	private static Intent takePhoto(Intent upload) {
		// CAMERA is granted before setup, so the upload activity goes straight to the capture
		// intent checked next.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ActivityController<CCUploadImageActivity> controller = Robolectric.buildActivity(CCUploadImageActivity.class, upload).setup();
		CCUploadImageActivity activity = controller.get();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The bitmap is returned under "data", where ACTION_IMAGE_CAPTURE puts a thumbnail when no
		// output file is given.
		Bitmap thumbnail = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		thumbnail.eraseColor(0xFF3366CC);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
		// Once the image has arrived, the accept button must be enabled.
		assertTrue(activity.findViewById(R.id.bt_upload_activity_positive).isEnabled());
		activity.findViewById(R.id.bt_upload_activity_positive).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The result intent goes back to the caller, which hands it to settings.
		return shadowOf(activity).getResultIntent();
	}
}
