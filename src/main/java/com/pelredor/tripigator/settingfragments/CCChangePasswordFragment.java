/*
 * Fragment with two password fields. Done validates them, then sends the user id, the token and
 * the Base64-encoded new password through VolleyHelper under request index 7, with a progress
 * dialog open until onAPIResponse closes it. A response that passes the activity's token check and
 * has no "error" key pops the fragment; otherwise a dialog or toast reports the failure. Cancel
 * pops the fragment without sending anything. The hosting activity must be a CCProfileActivity,
 * because onAPIResponse and onPause cast to it.
 */
package com.pelredor.tripigator.settingfragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCProfileActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.utility.CCUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @desctiption This class contains UI views to chaange the password for
 *              already registered accounts.
 * 
 */
public class CCChangePasswordFragment extends Fragment implements
		View.OnClickListener, APIObserver, DialogInterface.OnDismissListener {
	/* instance of CCApplication */
	private CCApplication application = null;
	/* VIEWS */
	EditText etNewPassword;
	/**
	 * Both fields are set in initUI and read by validateData and changePassword, so they stay null
	 * until onCreateView has run.
	 */
	EditText etConfirmPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// application is read later by changePassword and onAPIResponse, so it is set here before
		// any click can happen.
		super.onCreate(savedInstanceState);
		/* initializing instance of application */
		application = (CCApplication) getActivity().getApplication();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so the root element's layout_ attributes are not resolved
		// against container.
		View root = inflater.inflate(R.layout.fragment_cc_change_password,
				null);
		initUI(root);
		CCUtility.sendGAScreen(getActivity(), "change_password");
		return root;
	}

	private void initUI(View root) {
		/* edittexts */
		etNewPassword = (EditText) root.findViewById(R.id.et_new_password);
		etConfirmPassword = (EditText) root
				.findViewById(R.id.et_confirm_password);
		/* setup on click listeners */
		root.findViewById(R.id.rl_cancel_container).setOnClickListener(this);
		// Each container row and the button inside it share this handler, and onClick maps each
		// pair to the same action.
		root.findViewById(R.id.rl_done_container).setOnClickListener(this);
		root.findViewById(R.id.bt_cancel).setOnClickListener(this);
		root.findViewById(R.id.bt_done).setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/* cancel button */
		case R.id.rl_cancel_container:
		case R.id.bt_cancel:
			// Cancel discards the typed passwords by popping this fragment off the back stack.
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		/* done button */
		case R.id.rl_done_container:
		case R.id.bt_done:
			changePassword();
			break;
		}
	}

	/**
	 * This method will call change password api.
	 */
	private void changePassword() {
				
		/* perform validations to check data */
		if (validateData()) {
			/* check internet connectivity */
			if (application.isOnline()) {
				/* json object to store post parameters */
				JSONObject jsonData = new JSONObject();
				// The 7 passed to both showProgressDialog and changePassword comes back as index
				// in onAPIResponse, where only case 7 is handled, so all three must match.
				try {
					/* adding parameters to json object */
					jsonData.put("user_id", CCUtility
							.getUserID(getActivity().getApplicationContext()));
					jsonData.put("token", CCUtility
							.getUserToken(getActivity()
									.getApplicationContext()));
					// Base64.DEFAULT ends the encoding with a newline, so "abc" is sent as
					// "YWJj\n".
					jsonData.put("password", Base64.encodeToString(
							etNewPassword.getText().toString().getBytes(),
							Base64.DEFAULT));
					/* showing progress dialog */
					application.showProgressDialog(getActivity(),
							getString(R.string.please_wait), true,
							7);
					/* calling api */
					VolleyHelper
							.getInstance(getActivity().getApplicationContext())
							.changePassword(
									7,
									jsonData, this);
				} catch (JSONException e) {
					// Only the put calls throw JSONException, and they run before the progress
					// dialog opens, so there is nothing to dismiss here.
					e.printStackTrace();
					CCUtility
							.DisplayToastMessage(
									getActivity(),
									R.string.error_while_changing_password_try_again_later);
				}
			} else {
				// Offline, no request is made, and this fragment is the dismiss listener, whose
				// onDismiss does nothing.
				application.displayInternetConnectionError(getActivity(), this);
			}
		}
	}

	/**
	 * This method will check validation of data before sending to server.
	 * 
	 * @return boolean This will return true if data entered by user is valid.
	 */
	private boolean validateData() {
		// flag stays false unless both checks pass: "  " fails the trim check on the new field,
		// and "abc" against "abd" fails the match check on the confirm field.
		boolean flag = false;
		String newPassword = etNewPassword.getText().toString();
		String confirmPassword = etConfirmPassword.getText().toString();
		// Clearing earlier errors first means only the current problem is shown.
		etNewPassword.setError(null);
		etConfirmPassword.setError(null);
		if (!TextUtils.isEmpty(newPassword) && newPassword.trim().length() != 0) {
			if (TextUtils.isEmpty(confirmPassword)
					|| confirmPassword.trim().length() == 0) {
				etConfirmPassword.setError(getResources().getString(
						R.string.please_confirm_new_password));
				etConfirmPassword.requestFocus();
			} else if (!newPassword.equals(confirmPassword)) {
				etConfirmPassword.setError(getResources().getString(
						R.string.password_donot_match));
				etConfirmPassword.requestFocus();
			} else {
				flag = true;
			}

		} else {
			etNewPassword.setError(getResources().getString(
					R.string.please_enter_a_password));
			etNewPassword.requestFocus();
		}
		return flag;
	}

	@Override
	public void onAPIResponse(boolean success, String responseBody,
			int statusCode, int index) {
		/* logging response details */
		CCUtility.CCDisplayLog("Success: " + success);
		CCUtility.CCDisplayLog("response: " + responseBody);
		CCUtility.CCDisplayLog("responseCode: " + statusCode);
		/* dismissing progress dialog */
		application.dismissProgressDialog();
		if (success) {
			try {
				/* creating json object */
				JSONObject jsonObject = new JSONObject(responseBody);
				/* checking if token is valid */
				if (((CCProfileActivity) getActivity())
						.isTokenValid(jsonObject)) {
					// Only index 7 is acted on; if isTokenValid returns false, this method shows
					// nothing further.
					switch (index) {
					/* change password api */
					case 7:
						/* checking response message */
						if (jsonObject.has("error")) {
							/* something went wrong while changing password */
							String errorMsg = jsonObject
									.optString("message");
							// optString returns "" when "message" is absent, so the dialog can
							// show an empty body.
							application.setupSingleButtonDialog(getActivity(),
									getString(R.string.error), errorMsg,
									getString(R.string.close), -1, this);
						} else {
							/* password changed successfully */
							CCUtility.DisplayToastMessage(getActivity(),
									R.string.password_changed_successfully);
							getActivity().getSupportFragmentManager()
									.popBackStack();
						}
					}
				}
			}

			catch (Exception e) {
				// Any exception, including a malformed responseBody, ends in the same connectivity
				// toast as a failed request.
				e.printStackTrace();
				CCUtility.DisplayToastMessage(getActivity(),
						R.string.connectivity_error_try_later);
			}
		} else {
			CCUtility.DisplayToastMessage(getActivity(),
					R.string.connectivity_error_try_later);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	@Override
	public void onPause() {
		// Hides the keyboard for both fields through the activity whenever the fragment pauses,
		// including after popBackStack.
		super.onPause();
		((CCProfileActivity) getActivity()).hideKeyBoard(etNewPassword);
		((CCProfileActivity) getActivity()).hideKeyBoard(etConfirmPassword);
	}

}
