/*
 * Drives sign-in. onCreate either skips to home when a session is stored or shows the first
 * fragment. The fragments and the Facebook and Google+ callbacks all go through manualSignUp, and
 * its single network answer comes back through onAPIResponse. requestLoginType carries the login
 * type from the request to that answer, so a refused Facebook sign-in can be logged out and a
 * missing login_type filled in. isLoginFromHome is read once in onCreate and decides both the
 * first screen and whether success returns a result or opens home.
 */
package com.pelredor.tripigator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.plus.Plus;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.NetworkConstants;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.registrationfragments.CCForgotPasswordFragment;
import com.pelredor.tripigator.registrationfragments.CCIntroFragment;
import com.pelredor.tripigator.registrationfragments.CCLogInFragment;
import com.pelredor.tripigator.registrationfragments.CCSignUpFragment;
import com.pelredor.tripigator.utility.CCConstants;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.FBLoginButton;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Start of the app: hosts the intro, log-in, sign-up and forgot-password fragments and signs the
 * user in (email, Facebook or Google+) through the signup endpoint. The answer is stored as the
 * session, then home opens; when started from home with LOGIN_FROM_HOME_SCREEN it returns
 * result 1 instead.
 */
public class CCLauncherActivity extends FragmentActivity implements APIObserver,
		FBLoginButton.UserInfoChangedCallback {

	/**
	 * Set in onCreate; gives the online check and the shared progress dialog that onAPIResponse
	 * dismisses.
	 */
	private CCApplication application = null;
	/**
	 * Decides the first screen, what launchHomeScreen does and how onSignedIn ends.
	 */
	private boolean isLoginFromHome = false;
	// login_type of the request in flight; kept in the stored user when the answer has none
	private String requestLoginType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (CCApplication) getApplication();
		// Before any sign-in, so that sign-up, log-in and home's register-device carry the id.
		registerForPushIfNeeded();
		isLoginFromHome = getIntent().getBooleanExtra("LOGIN_FROM_HOME_SCREEN", false);
		// A stored session skips the sign-in screens.
		if (!isLoginFromHome && CCUtility.getUserID(getApplicationContext()) != null) {
			startActivity(new Intent(this, CCHomeActivity.class));
			finish();
			// Returning after finish keeps setContentView and the fragment setup from running in
			// an activity that is already closing.
			return;
		}
		setContentView(R.layout.activity_cclauncher);
		// Only on a fresh start: after recreation the fragment manager restores the shown screen
		// and its back stack itself, and a new replace would discard them.
		if (savedInstanceState == null) {
			// From home the log-in screen comes first, and closing it goes back to home.
			if (isLoginFromHome)
				addLoginFragment(true);
			else
				addFragment(new CCIntroFragment(), true);
		}
	}

	/** Registers with GCM off the main thread when no registration id is saved, and saves the id. */
	private void registerForPushIfNeeded() {
		final Context context = getApplicationContext();
		if (CCUtility.getSavedRegistrationId(context) != null)
			return;
		// The register call blocks on network I/O, so it runs on its own thread; a saved id means
		// no registration is made.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					CCUtility.saveRegistrationId(context,
							GoogleCloudMessaging.getInstance(context).register(CCConstants.GCM_SENDER_ID));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The first screen is not put on the back stack, so closing it finishes the activity; every
	 * other screen replaces the current one and goes back to it.
	 */
	private void addFragment(Fragment fragment, boolean isFirstScreen) {
		// The simple class name serves as both the fragment tag and the back-stack name, so a
		// screen can be looked up by its class name.
		String tag = fragment.getClass().getSimpleName();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_launcher_container, fragment, tag);
		if (!isFirstScreen)
			transaction.addToBackStack(tag);
		transaction.commit();
	}

	public void addLoginFragment(boolean isFirstScreen) {
		addFragment(new CCLogInFragment(), isFirstScreen);
	}

	public void addSignUpFragment(boolean isFirstScreen) {
		addFragment(new CCSignUpFragment(), isFirstScreen);
	}

	/**
	 * The typed email goes under EMAIL for the forgot-password screen to read; that screen goes on
	 * the back stack, which onAPIResponse pops after the mail is sent.
	 */
	public void addForgotPasswordFragment(String email) {
		Fragment fragment = new CCForgotPasswordFragment();
		Bundle bundle = new Bundle();
		bundle.putString("EMAIL", email);
		fragment.setArguments(bundle);
		addFragment(fragment, false);
	}

	/**
	 * "Get inspired": home as a guest, started for result so that a login made there (RESULT_OK)
	 * also closes this screen. From home it just goes back there.
	 */
	public void launchHomeScreen() {
		if (isLoginFromHome) {
			finish();
			return;
		}
		startActivityForResult(new Intent(this, CCHomeActivity.class),
				CCHomeActivity.SKIP_LOG_IN_LAUNCH_HOME_SCREEN_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as pressing back from home, leaves this screen open so the user
		// can still sign in.
		if (requestCode == CCHomeActivity.SKIP_LOG_IN_LAUNCH_HOME_SCREEN_REQUEST_CODE
				&& resultCode == RESULT_OK)
			finish();
	}

	/**
	 * Sends the sign-up or log-in JSON built by the fragments (or by the Facebook and Google+
	 * sign-ins below) to the signup endpoint; the answer arrives in onAPIResponse.
	 */
	public void manualSignUp(JSONObject signUpData, boolean isSignUp) {
		// When offline, no request and no progress dialog start, so onAPIResponse is not called
		// for this attempt.
		if (!application.isOnline()) {
			application.displayInternetConnectionError(this, null);
			return;
		}
		// Saved before sending because onAPIResponse gets only the answer, not the request; an
		// absent key gives an empty string here.
		requestLoginType = signUpData.optString("login_type");
		// Selects register or log-in; the same index is given to the progress dialog.
		int apiIndex = isSignUp ? NetworkConstants.API_INDEX_REGISTER_USER : NetworkConstants.API_INDEX_LOGIN;
		application.showProgressDialog(this, getString(R.string.please_wait), true, apiIndex);
		VolleyHelper.getInstance(getApplicationContext()).userLoginOrSignUp(apiIndex, signUpData, this);
	}

	/**
	 * Same offline check and dialog as manualSignUp; onAPIResponse tells this answer apart by
	 * API_INDEX_FORGOT_PASSWORD.
	 */
	public void forgotPassword(JSONObject emailData) {
		if (!application.isOnline()) {
			application.displayInternetConnectionError(this, null);
			return;
		}
		application.showProgressDialog(this, getString(R.string.please_wait), true,
				NetworkConstants.API_INDEX_FORGOT_PASSWORD);
		VolleyHelper.getInstance(getApplicationContext()).forgotPasswordAPI(
				NetworkConstants.API_INDEX_FORGOT_PASSWORD, emailData, this);
	}

	/** Facebook: the button hands over the signed-in account, or null when logged out or cancelled. */
	@Override
	public void onUserInfoFetched(GraphUser user) {
		if (user == null)
			return;
		Session session = Session.getActiveSession();
		// The Facebook button works the same on both screens, so the shown fragment decides
		// sign-up or log-in; a missing email property makes socialSignUp use the Facebook id as
		// username.
		socialSignUp(isSignUpScreenShown(), "facebook", user.getId(), user.getName(),
				(String) user.getProperty("email"), null, session != null ? session.getAccessToken() : null);
	}

	public void onGooglePlusFetchClicked(boolean isSignUp) {
		// A null account is treated as a cancelled sign-in; Google+ sends an image URL but never
		// an access token.
		Plus.Account account = Plus.signIn(this);
		if (account == null) {
			CCUtility.DisplayToastMessage(this, R.string.launcher_sign_in_cancelled);
			return;
		}
		socialSignUp(isSignUp, "google+", account.id, account.name, account.email, account.imageUrl, null);
	}

	/**
	 * True only while the sign-up fragment fills the container; on the intro or log-in screen
	 * Facebook therefore logs in.
	 */
	private boolean isSignUpScreenShown() {
		return getSupportFragmentManager().findFragmentById(R.id.fragment_launcher_container) instanceof CCSignUpFragment;
	}

	/** Same endpoint as the email sign-in; null values leave their key out. */
	private void socialSignUp(boolean isSignUp, String loginType, String socialId, String name,
			String email, String imageUrl, String accessToken) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Sent as the text "true" or "false", not as a JSON boolean.
			jsonObject.put("sign_up", String.valueOf(isSignUp));
			jsonObject.put("login_type", loginType);
			jsonObject.put("social_id", socialId);
			jsonObject.put("email", email);
			// Example: a Facebook account with id 123 and no email is sent with username 123 and
			// no email key.
			jsonObject.put("username", email != null ? email : socialId);
			jsonObject.put("name", name);
			jsonObject.put("image_url", imageUrl);
			jsonObject.put("access_token", accessToken);
			// Null while GCM registration has not finished or has failed, and then left out.
			jsonObject.put("registration_id", CCUtility.getSavedRegistrationId(getApplicationContext()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		manualSignUp(jsonObject, isSignUp);
	}

	@Override
	public void onAPIResponse(boolean success, String response, int responseCode, int apiIndex) {
		CCUtility.CCDisplayLog("Success: " + success + " response: " + response);
		// Every request started here shows the dialog, so every answer dismisses it first.
		application.dismissProgressDialog();
		JSONObject jsonObject = null;
		try {
			// A failed call and a body that is not a JSON object both leave jsonObject null, which
			// is handled below as a connectivity error.
			if (success)
				jsonObject = new JSONObject(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// For sign-in calls, any failed or refused answer logs out an open Facebook session;
		// forgot-password answers never touch it.
		if (apiIndex != NetworkConstants.API_INDEX_FORGOT_PASSWORD && (jsonObject == null || jsonObject.has("error")))
			closeFacebookSession();
		if (jsonObject == null) {
			CCUtility.DisplayToastMessage(this, R.string.connectivity_error_try_later);
		} else if (jsonObject.has("error")) {
			// The server's message, or else its error text, is shown as it is.
			String message = jsonObject.optString("message");
			CCUtility.DisplayToastMessage(this, TextUtils.isEmpty(message) ? jsonObject.optString("error") : message);
		} else if (apiIndex == NetworkConstants.API_INDEX_FORGOT_PASSWORD) {
			String message = jsonObject.optString("message");
			CCUtility.DisplayToastMessage(this, TextUtils.isEmpty(message) ? getString(R.string.launcher_password_mail_sent) : message);
			// popBackStack throws IllegalStateException after the state is saved, so in that case
			// the forgot-password screen stays shown.
			if (!getSupportFragmentManager().isStateSaved())
				getSupportFragmentManager().popBackStack();
		} else {
			// Any other answer without error is a successful register or log-in.
			onSignedIn(jsonObject);
		}
	}

	/** A Facebook sign-in the server refused is logged out, so that the button can try again. */
	private void closeFacebookSession() {
		Session session = Session.getActiveSession();
		// Only when the request was a Facebook one, so a refused email or Google+ sign-in leaves a
		// Facebook session open.
		if ("facebook".equals(requestLoginType) && session != null && session.isOpened())
			session.closeAndClearTokenInformation();
	}

	/**
	 * The answer is the user object (as CCUser reads it) with top-level user_id and token;
	 * saveUserJsonResponse stores it and takes the session id and token from it.
	 */
	private void onSignedIn(JSONObject user) {
		try {
			// The server's login_type wins when present; otherwise the type that was sent is
			// stored with the user.
			if (!user.has("login_type"))
				user.put("login_type", requestLoginType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CCUtility.saveUserJsonResponse(getApplicationContext(), user.toString());
		// From home, result 1 goes back to the caller instead of opening a second home.
		if (isLoginFromHome)
			setResult(1);
		else
			startActivity(new Intent(this, CCHomeActivity.class));
		// Finishing on both paths keeps the launcher off the back stack behind home.
		finish();
	}
}
