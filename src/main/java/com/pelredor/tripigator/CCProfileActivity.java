/*
 * Hosts the settings screens. onCreate shows the settings list as the root screen, and every
 * sub-screen is added over it on the back stack. The fragments share one CCUser through getCcUser
 * and report token failures through isTokenValid, which ends the activity with the logout result
 * for the caller to act on.
 */
package com.pelredor.tripigator;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelredor.tripigator.fragments.CCWebViewFragment;
import com.pelredor.tripigator.model.CCUser;
import com.pelredor.tripigator.settingfragments.CCChangePasswordFragment;
import com.pelredor.tripigator.settingfragments.CCMyAccountsFragment;
import com.pelredor.tripigator.settingfragments.CCNotificationSettingsFragment;
import com.pelredor.tripigator.settingfragments.CCSettingsFragment;
import com.pelredor.tripigator.utility.CCConstants;
import com.pelredor.tripigator.utility.CCUtility;

import org.json.JSONObject;

/**
 * Hosts the settings screens, chosen by the int extra FRAGMENT_TYPE (13 = settings). Result 14
 * tells home to log the user out.
 */
public class CCProfileActivity extends FragmentActivity {

	/**
	 * Also the default when FRAGMENT_TYPE is missing, so a start with no extra opens settings.
	 */
	private static final int FRAGMENT_TYPE_SETTINGS = 13;
	private static final int RESULT_LOGOUT = 14;

	private CCUser ccUser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ccprofile);
		if (savedInstanceState == null) {
			if (getIntent().getIntExtra("FRAGMENT_TYPE", FRAGMENT_TYPE_SETTINGS) == FRAGMENT_TYPE_SETTINGS)
				// Not on the back stack: the settings back button then closes the activity.
				addFragments(new CCSettingsFragment(), false);
			else
				finish();
		}
	}

	private void addFragments(Fragment fragment, boolean addToBackStack) {
		String tag = fragment.getClass().getSimpleName();
		// A commit that fails, such as one made after the state is saved, is logged instead of
		// crashing, and the screen is simply not shown.
		try {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.fragment_profile_container, fragment, tag);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			if (addToBackStack)
				fragmentTransaction.addToBackStack(tag);
			fragmentTransaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
			CCUtility.CCDisplayLogError("Unable to commit fragment transaction");
		}
	}

	/** One cached user shared by the settings screens, so their edits are seen by each other. */
	public CCUser getCcUser() {
		// Loaded on first call and never reloaded, so a user saved elsewhere while this activity
		// lives is not seen here.
		if (ccUser == null)
			ccUser = CCUtility.getUserObject(getApplicationContext());
		return ccUser;
	}

	public void hideKeyBoard(EditText editText) {
		if (editText == null)
			return;
		// Flag 0 hides the keyboard with no extra conditions, for the window the field belongs to.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * As in CCHomeActivity: only the two token errors count as invalid. Home then logs the user
	 * out and opens the launcher, through result 14.
	 */
	public boolean isTokenValid(JSONObject response) {
		// A missing error gives null, which matches neither string, so answers without an error
		// count as valid, and so do all other errors.
		String error = response.optString("error", null);
		if (getString(R.string.token_expired).equals(error) || getString(R.string.invalid_token).equals(error)) {
			// This finishes the activity, so after a false result callers must not go on using its
			// views.
			onLogoutClicked();
			return false;
		}
		return true;
	}

	public void addMyAccountsFragment() {
		addFragments(new CCMyAccountsFragment(), true);
	}

	public void addChangePasswordFragment() {
		addFragments(new CCChangePasswordFragment(), true);
	}

	public void addNotificationSettingsFragment() {
		addFragments(new CCNotificationSettingsFragment(), true);
	}

	public void addAboutusWebViewFragment() {
		CCWebViewFragment webViewFragment = new CCWebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("WEB_URL", CCConstants.ABOUT_US_URL);
		// false keeps the web screen's top bar; the analytics screen is sent once the commit is
		// queued.
		bundle.putBoolean("REMOVE_TOP_BAR", false);
		webViewFragment.setArguments(bundle);
		addFragments(webViewFragment, true);
		CCUtility.sendGAScreen(this, "about_us");
	}

	public void onLogoutClicked() {
		// Finishing here also drops any sub-screens on the back stack.
		setResult(RESULT_LOGOUT);
		finish();
	}
}
