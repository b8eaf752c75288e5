/*
 * Drives the launcher, home and profile activities through account flows under Robolectric. It
 * checks both the screens and the requests the server recorded, looked up by path with their
 * parameters. Each test clicks views by id, then waits with settle or waitFor for answers that
 * arrive after the click returns. Social sign-in is steered by handing an account to Session or
 * Plus before the button is pressed; with none set, the flow ends as cancelled. The private
 * helpers at the end read fragments, texts and field errors for the assertions.
 */
package com.pelredor.tripigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gms.plus.Plus;
import com.pelredor.tripigator.exploreFragments.CCExploreFragment;
import com.pelredor.tripigator.fragments.CCHomeFragment;
import com.pelredor.tripigator.mytripfragment.CCMyTripsFragment;
import com.pelredor.tripigator.notifications.CCNotificationFragment;
import com.pelredor.tripigator.registrationfragments.CCForgotPasswordFragment;
import com.pelredor.tripigator.registrationfragments.CCIntroFragment;
import com.pelredor.tripigator.registrationfragments.CCLogInFragment;
import com.pelredor.tripigator.registrationfragments.CCSignUpFragment;
import com.pelredor.tripigator.utility.CCConstants;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCTwoButtonDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer.Received;

/** Jobs 1-8: intro, sign-up, log-in, Facebook, Google+, forgot password, guest, session start-up. */
public class AccountJobsTest extends JobTestBase {

	/**
	 * Runs before each test and clears any Facebook session left by an earlier one, so only tests
	 * that set an account sign in through Facebook.
	 */
	@Before
	public void noFacebookSession() {
		Session.setActiveSession(null);
		touchMode();
	}

	/** Job 1: the intro carousel's six pages and its buttons to log-in and sign-up. */
	@Test
	public void introCarouselLeadsToLogInAndSignUp() {
		CCLauncherActivity launcher = startLauncher().get();
		// A fresh launcher begins on the intro fragment.
		assertTrue(top(launcher) instanceof CCIntroFragment);
		ViewPager pager = launcher.findViewById(R.id.viewPager_intro);
		assertEquals(6, pager.getAdapter().getCount());
		// Jumps without smooth scrolling; settle gives the pager time to build the page before its
		// texts are read.
		pager.setCurrentItem(1, false);
		settle(50);
		assertTrue(texts(pager).contains("Get personalised plans"));
		pager.setCurrentItem(5, false);
		settle(50);
		assertTrue(texts(pager).contains(launcher.getString(R.string.build_travel_profile)));

		click(launcher, R.id.bt_intro_login);
		assertTrue(top(launcher) instanceof CCLogInFragment);
		// Back from log-in returns to the intro, so both buttons are checked from the same
		// starting screen.
		launcher.onBackPressed();
		settle(50);
		assertTrue(top(launcher) instanceof CCIntroFragment);
		click(launcher, R.id.bt_intro_sign_up);
		assertTrue(top(launcher) instanceof CCSignUpFragment);
	}

	/** Job 2: sign-up by email; a malformed address is refused on the screen first. */
	@Test
	public void signUpByEmail() {
		// Saved before launch so the sign-up request can be checked for this registration id.
		saveRegistrationId("reg-sign-up");
		CCLauncherActivity launcher = startLauncher().get();
		click(launcher, R.id.bt_intro_sign_up);
		typeInto(launcher, R.id.et_sign_up_name, "Neha Kapoor");
		typeInto(launcher, R.id.et_sign_up_email, "neha.example.org");
		typeInto(launcher, R.id.et_sign_up_password, "secret123");
		click(launcher, R.id.bt_sign_up);
		// Validation happens on the screen: the error is set on the field and no sign-up request
		// is sent.
		assertEquals("Please enter a valid email address", errorOf(launcher, R.id.et_sign_up_email));
		assertTrue(server.requests("/m/signup").isEmpty());

		// A new address for this run, used both as input and as the expected username parameter.
		String email = newEmail();
		typeInto(launcher, R.id.et_sign_up_email, email);
		click(launcher, R.id.bt_sign_up);
		CCHomeActivity home = homeStartedBy(launcher);
		Received signUp = server.requests("/m/signup").get(0);
		assertEquals("true", signUp.param("sign_up"));
		assertEquals("manual", signUp.param("login_type"));
		assertEquals(email, signUp.param("username"));
		// The password travels Base64-encoded; decoding it must give back the typed text.
		assertEquals("secret123", decoded(signUp.param("password")));
		assertEquals("reg-sign-up", signUp.param("registration_id"));
		assertNotNull(CCUtility.getUserToken(home));
		assertEquals("Neha Kapoor", text(home, R.id.tv_drawer_user_name));
		// Opening home also finishes the launcher.
		assertTrue(launcher.isFinishing());
	}

	/** Job 3: log-in by email; a wrong password gets the server's message and no home. */
	@Test
	public void logInByEmail() {
		CCLauncherActivity launcher = startLauncher().get();
		click(launcher, R.id.bt_intro_login);
		typeInto(launcher, R.id.et_log_in_email, "asha@example.com");
		typeInto(launcher, R.id.et_log_in_password, "travel999");
		click(launcher, R.id.bt_log_in);
		// waitFor is needed because the answer arrives after the click returns; the toast shows
		// the server's message.
		waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The email or password is incorrect", ShadowToast.getTextOfLatestToast());
		// A refused log-in starts no activity and saves no token.
		assertNull(shadowOf(launcher).peekNextStartedActivity());
		assertNull(CCUtility.getUserToken(launcher));

		typeInto(launcher, R.id.et_log_in_password, "travel123");
		click(launcher, R.id.bt_log_in);
		CCHomeActivity home = homeStartedBy(launcher);
		// Index 1, because the refused attempt was the first request to this path.
		Received logIn = server.requests("/m/signup").get(1);
		assertEquals("false", logIn.param("sign_up"));
		assertEquals("asha@example.com", logIn.param("email"));
		assertEquals("Asha Rao", text(home, R.id.tv_drawer_user_name));
		assertEquals("u1", CCUtility.getUserID(home));
	}

	/** Job 4: sign-up with Facebook through the sign-up screen's Facebook button. */
	@Test
	public void signUpWithFacebook() {
		String email = newEmail();
		// The account handed over when the Facebook button opens the session; its id must come
		// back as social_id.
		Session.setAccount(new GraphUser("fb-" + email, "Meera Nair", email));
		CCLauncherActivity launcher = startLauncher().get();
		click(launcher, R.id.bt_intro_sign_up);
		click(launcher, R.id.bt_sign_up_fb);
		CCHomeActivity home = homeStartedBy(launcher);
		Received signUp = server.requests("/m/signup").get(0);
		assertEquals("facebook", signUp.param("login_type"));
		assertEquals("true", signUp.param("sign_up"));
		assertEquals("fb-" + email, signUp.param("social_id"));
		// The request carries the access token of the active session.
		assertEquals(Session.getActiveSession().getAccessToken(), signUp.param("access_token"));
		assertEquals(CCConstants.LoginType.FACEBOOK, CCUtility.getUserObject(home).getLoginType());
		assertEquals("Meera Nair", text(home, R.id.tv_drawer_user_name));
	}

	/** Job 5: log-in with Google+; a cancelled sign-in says so and signs nobody in. */
	@Test
	public void logInWithGooglePlus() {
		CCLauncherActivity launcher = startLauncher().get();
		click(launcher, R.id.bt_intro_login);
		click(launcher, R.id.bt_log_in_google_plus);
		// With no account set, the Google+ button reports a cancelled sign-in and sends nothing.
		assertEquals(launcher.getString(R.string.launcher_sign_in_cancelled), ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests("/m/signup").isEmpty());

		String email = newEmail();
		// Setting an account makes the next press of the same button succeed on the same screen.
		Plus.setAccount(new Plus.Account("gp-" + email, "Kiran Das", email, null));
		click(launcher, R.id.bt_log_in_google_plus);
		CCHomeActivity home = homeStartedBy(launcher);
		Received logIn = server.requests("/m/signup").get(0);
		assertEquals("google+", logIn.param("login_type"));
		assertEquals("gp-" + email, logIn.param("social_id"));
		assertEquals(CCConstants.LoginType.GOOGLE_PLUS, CCUtility.getUserObject(home).getLoginType());
		assertEquals("Kiran Das", text(home, R.id.tv_drawer_user_name));
	}

	/** Job 6: forgot password from the log-in screen; the typed address comes along. */
	@Test
	public void forgotPasswordMailsTheUser() {
		CCLauncherActivity launcher = startLauncher().get();
		click(launcher, R.id.bt_intro_login);
		typeInto(launcher, R.id.et_log_in_email, "ravi@");
		click(launcher, R.id.tv_login_forgot_password);
		assertTrue(top(launcher) instanceof CCForgotPasswordFragment);
		// The partly typed address is carried over into the forgot-password field, and it is still
		// refused as invalid.
		assertEquals("ravi@", text(launcher, R.id.et_forgot_password));
		click(launcher, R.id.bt_forgot_password);
		assertEquals("Please enter a valid email address", errorOf(launcher, R.id.et_forgot_password));
		assertTrue(server.requests("/m/recover-password").isEmpty());

		// Counted before the request so the new mail is found at index mails; its element 0 is
		// checked as the recipient.
		int mails = server.mails().size();
		typeInto(launcher, R.id.et_forgot_password, "ravi@example.com");
		click(launcher, R.id.bt_forgot_password);
		// Success returns to the log-in fragment with a toast naming the address.
		waitFor("the answer", () -> top(launcher) instanceof CCLogInFragment);
		assertEquals("We have sent password reset instructions to ravi@example.com", ShadowToast.getTextOfLatestToast());
		assertEquals(mails + 1, server.mails().size());
		assertEquals("ravi@example.com", server.mails().get(mails)[0]);
	}

	/** Job 7: "Get inspired" opens home as a guest: it works, but the drawer stays locked. */
	@Test
	public void browseAsGuest() {
		CCLauncherActivity launcher = startLauncher().get();
		click(launcher, R.id.tv_get_inspired);
		// Guest home is started for a result under its own request code.
		assertEquals(CCHomeActivity.SKIP_LOG_IN_LAUNCH_HOME_SCREEN_REQUEST_CODE,
				shadowOf(launcher).peekNextStartedActivityForResult().requestCode);
		CCHomeActivity home = homeStartedBy(launcher);
		assertNull(CCUtility.getUserToken(home));
		assertTrue(topFragment(home) instanceof CCHomeFragment);
		// A guest sees no my-trips tile and cannot open the drawer.
		assertEquals(View.GONE, home.findViewById(R.id.rl_home_my_trips).getVisibility());
		DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(home.findViewById(R.id.scrollView_drawer)));

		// The menu button asks a guest to log in; the negative button dismisses the dialog without
		// starting anything.
		click(home, R.id.imageButton_menu);
		assertTrue(ShadowDialog.getLatestDialog() instanceof CCTwoButtonDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_two_button_dialog_negative).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());

		click(home, R.id.rl_home_explore);
		assertTrue(home.getSupportFragmentManager().findFragmentByTag(CCExploreFragment.class.getSimpleName()).isVisible());
		waitFor("the regions", () -> !server.requests("/m/region/all").isEmpty());
		// Guest requests are sent without a token parameter.
		assertNull(server.requests("/m/region/all").get(0).param("token"));
	}

	/**
	 * Job 8: at start-up home fetches the profile and favourites (services) and registers the
	 * device; what changed on another device shows after that.
	 */
	@Test
	public void sessionStartUpRefreshesProfileAndRegistersDevice() throws Exception {
		saveRegistrationId("reg-start-up");
		// Opens home as a freshly signed-up user and keeps the controller so the activity can be
		// paused and resumed later.
		ActivityController<CCHomeActivity> controller = signUpAndOpenHomeController("Vikram Singh");
		CCHomeActivity home = controller.get();
		String user = CCUtility.getUserID(home), token = CCUtility.getUserToken(home);
		assertEquals(View.GONE, home.findViewById(R.id.rl_home_my_trips).getVisibility());

		// Device registration combines the id saved before start-up with the user's id and token.
		waitFor("register-device", () -> !server.requests("/m/register-device").isEmpty());
		Received register = server.requests("/m/register-device").get(0);
		assertEquals("reg-start-up", register.param("registration_id"));
		assertEquals(user, register.param("user_id"));
		assertEquals(token, register.param("token"));

		// Request bodies under the same user id and token: two trips whose names fill the %s, and
		// two destination favourites, all saved outside this activity.
		String auth = "\"user_id\":\"" + user + "\",\"token\":\"" + token + "\"";
		String trip = "\"trip_id\":\"0\",\"trip_mode\":\"0\",\"trip_type\":\"0\",\"trip_data\":{\"trip_name\":\"%s\",\"trip\":[{},{},{}]}";
		onAnotherDevice("save-trip", "{" + auth + "," + String.format(trip, "Rajasthan") + "}");
		onAnotherDevice("save-trip", "{" + auth + "," + String.format(trip, "Kerala") + "}");
		onAnotherDevice("favourite", "{" + auth + ",\"data\":{\"add\":[{\"type\":\"destination\",\"destination_id\":\"jaipur\",\"entity_id\":\"jaipur\"},"
				+ "{\"type\":\"destination\",\"destination_id\":\"goa\",\"entity_id\":\"goa\"}]}}");
		// Runs the services home started; both requests must carry the user id and token, and the
		// stored favourites response then contains an added destination.
		runStartedServices();
		for (String path : new String[] {"/m/my-profile", "/m/my-favourites"}) {
			assertEquals(path, user, server.requests(path).get(0).param("user_id"));
			assertEquals(path, token, server.requests(path).get(0).param("token"));
		}
		assertTrue(CCUtility.getUserFavoriteJsonResponse(home).contains("Goa"));

		// Pause and resume, then the drawer's home item, make home show the changes: the my-trips
		// tile appears, the trip count is 2 and the token is unchanged.
		controller.pause().resume();
		home.findViewById(R.id.tv_drawer_home).performClick();
		settle(50);
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_home_my_trips).getVisibility());
		assertEquals(2, CCUtility.getUserObject(home).getTripCounts());
		assertEquals(token, CCUtility.getUserToken(home));
	}

	// ---- rules: token expiry, the guest gate, validation, the Facebook cancel path

	/** Token expiry on home: a token_expired answer logs the user out and opens the log-in. */
	@Test
	public void expiredTokenOnHomeLogsOut() {
		CCHomeActivity home = signUpAndOpenHome("Sunil Joshi");
		String token = CCUtility.getUserToken(home);
		// Makes the server treat this token as expired, so the request from my trips triggers the
		// log-out.
		server.expireToken(token);
		click(home, R.id.tv_drawer_my_trips);
		assertTrue(topFragment(home) instanceof CCMyTripsFragment);
		waitFor("the log-out", () -> CCUtility.getUserToken(home) == null);
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(CCLauncherActivity.class.getName(), login.getComponent().getClassName());
		// With this flag set, the launcher opens straight on the log-in fragment, as the
		// guest-gate test shows.
		assertTrue(login.getBooleanExtra("LOGIN_FROM_HOME_SCREEN", false));
		assertNull(CCUtility.getUserObject(home));
		waitFor("the log-out request", () -> !server.requests("/m/logout").isEmpty());
		// The log-out request still sends the expired token.
		assertEquals(token, server.requests("/m/logout").get(0).param("token"));
	}

	/** Token expiry in settings: CCProfileActivity returns 14, and home logs out to the launcher. */
	@Test
	public void expiredTokenInSettingsLogsOutThroughResult14() {
		CCHomeActivity home = signUpAndOpenHome("Farah Khan");
		home.findViewById(R.id.tv_drawer_accounts_settings).performClick();
		Intent settings = shadowOf(home).getNextStartedActivity();
		// The settings activity is built from the intent that home started.
		CCProfileActivity profile = org.robolectric.Robolectric.buildActivity(CCProfileActivity.class, settings).setup().get();
		server.expireToken(CCUtility.getUserToken(home));
		click(profile, R.id.tv_list_item_settings_notification_settings);
		// Saving makes a request with the expired token, after which settings finishes with result
		// 14.
		click(profile, R.id.bt_done);
		waitFor("the settings to close", profile::isFinishing);
		assertEquals(14, shadowOf(profile).getResultCode());

		// Home handles result 14 by clearing the token, finishing and starting the launcher
		// without the flag.
		shadowOf(home).receiveResult(settings, 14, null);
		assertNull(CCUtility.getUserToken(home));
		assertTrue(home.isFinishing());
		Intent launcher = shadowOf(home).getNextStartedActivity();
		assertEquals(CCLauncherActivity.class.getName(), launcher.getComponent().getClassName());
		assertFalse(launcher.getBooleanExtra("LOGIN_FROM_HOME_SCREEN", false));
	}

	/** The guest gate: "Continue" opens the log-in from home; a log-in there returns 1 and opens the feature. */
	@Test
	public void guestGateLogInReturnsToHome() {
		CCHomeActivity home = openHomeAsGuest();
		click(home, R.id.imageButton_home_notification);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CCTwoButtonDialog);
		assertEquals("Account", ((TextView) dialog.findViewById(R.id.tv_two_button_dialog_title)).getText().toString());
		// The positive button leads to the launcher, started with the flag.
		dialog.findViewById(R.id.bt_two_button_dialog_positive).performClick();
		settle(20);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(CCLauncherActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("LOGIN_FROM_HOME_SCREEN", false));

		CCLauncherActivity launcher = org.robolectric.Robolectric.buildActivity(CCLauncherActivity.class, intent).setup().get();
		assertTrue(top(launcher) instanceof CCLogInFragment);
		typeInto(launcher, R.id.et_log_in_email, "ravi@example.com");
		typeInto(launcher, R.id.et_log_in_password, "travel456");
		click(launcher, R.id.bt_log_in);
		// A log-in started from home finishes the launcher with result 1 instead of opening a new
		// home.
		waitFor("the log-in", launcher::isFinishing);
		assertEquals(1, shadowOf(launcher).getResultCode());
		assertNull(shadowOf(launcher).getNextStartedActivity());

		// Cleared so the register-device request found next comes from this log-in.
		server.clearRequests();
		shadowOf(home).receiveResult(intent, 1, null);
		waitFor("register-device", () -> !server.requests("/m/register-device").isEmpty());
		assertEquals("u2", server.requests("/m/register-device").get(0).param("user_id"));
		// After result 1, home registers the device for the new user and sets RESULT_OK, and the
		// notification button then opens the notifications fragment.
		assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
		click(home, R.id.imageButton_home_notification);
		assertTrue(topFragment(home) instanceof CCNotificationFragment);
	}

	/** Sign-up and log-in validation: each field's check stops the request; a taken address is refused. */
	@Test
	public void signUpAndLogInValidation() {
		CCLauncherActivity launcher = startLauncher().get();
		click(launcher, R.id.bt_intro_sign_up);
		typeInto(launcher, R.id.et_sign_up_email, "asha@example.com");
		typeInto(launcher, R.id.et_sign_up_password, "secret123");
		click(launcher, R.id.bt_sign_up);
		// Checks run in field order, name first and then password, and each one stops before any
		// request is sent.
		assertEquals("Please enter your name", errorOf(launcher, R.id.et_sign_up_name));
		typeInto(launcher, R.id.et_sign_up_name, "Asha Again");
		// Blank spaces count as a missing password.
		typeInto(launcher, R.id.et_sign_up_password, "  ");
		click(launcher, R.id.bt_sign_up);
		// The name error is cleared once the name is filled in.
		assertNull(errorOf(launcher, R.id.et_sign_up_name));
		assertEquals("Please enter a password", errorOf(launcher, R.id.et_sign_up_password));
		assertTrue(server.requests("/m/signup").isEmpty());
		typeInto(launcher, R.id.et_sign_up_password, "secret123");
		click(launcher, R.id.bt_sign_up);
		waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		// The server refuses an address that is already registered, the toast shows its message,
		// and no token is saved.
		assertEquals("An account with asha@example.com already exists", ShadowToast.getTextOfLatestToast());
		assertNull(CCUtility.getUserToken(launcher));

		click(launcher, R.id.tv_sign_up_login);
		assertTrue(top(launcher) instanceof CCLogInFragment);
		click(launcher, R.id.bt_log_in);
		assertEquals("Please enter your email address", errorOf(launcher, R.id.et_log_in_email));
		typeInto(launcher, R.id.et_log_in_email, "asha@example.com");
		click(launcher, R.id.bt_log_in);
		assertEquals("Please enter a password", errorOf(launcher, R.id.et_log_in_password));
		// Only the refused sign-up reached the server; both log-in checks stopped before sending a
		// request.
		assertEquals(1, server.requests("/m/signup").size());
	}

	/** The Facebook cancel path: no account handed over, nobody is signed in. */
	@Test
	public void facebookCancelSignsNobodyIn() {
		CCLauncherActivity launcher = startLauncher().get();
		click(launcher, R.id.bt_intro_login);
		click(launcher, R.id.bt_log_in_fb);
		// No account is set, because the method run before each test cleared the session, so the
		// Facebook flow cancels; settle(100) gives it time to finish.
		settle(100);
		assertFalse(Session.getActiveSession().isOpened());
		assertTrue(server.requests("/m/signup").isEmpty());
		assertNull(shadowOf(launcher).getNextStartedActivity());
		assertNull(CCUtility.getUserToken(launcher));
		assertTrue(top(launcher) instanceof CCLogInFragment);
	}

	// ---- helpers

	private static Fragment top(CCLauncherActivity launcher) {
		// The fragment now in the launcher's container, used to tell which screen is showing.
		return launcher.getSupportFragmentManager().findFragmentById(R.id.fragment_launcher_container);
	}

	private static void click(Activity activity, int id) {
		// Every click is followed by settle(30), so the assertions after it see the click's
		// follow-up work.
		activity.findViewById(id).performClick();
		settle(30);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String errorOf(Activity activity, int id) {
		CharSequence error = ((EditText) activity.findViewById(id)).getError();
		// Null when the field shows no error, so assertNull can check that an error was cleared.
		return error == null ? null : error.toString();
	}

	private static String decoded(String base64) {
		return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	/** A GCM registration id saved the way the registration would keep it. */
	private static void saveRegistrationId(String id) {
		CCUtility.saveRegistrationId(RuntimeEnvironment.getApplication(), id);
	}

	private static List<String> texts(View view) {
		// Depth-first list of the texts of every TextView under view, in child order; views that
		// are neither TextViews nor ViewGroups add nothing.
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
}
