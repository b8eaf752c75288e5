/*
 * Email/password login screen that also offers Facebook and Google+ login, sign-up and
 * forgot-password, each handled by the host CCLauncherActivity. On login, the fields are
 * validated, then a JSON request is built and passed to the host's manualSignUp. The Facebook
 * button sends user-info changes directly to the host, so the host must be a CCLauncherActivity.
 */
package com.pelredor.tripigator.registrationfragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelredor.tripigator.CCLauncherActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.utility.CCConstants;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.FBLoginButton;

import org.json.JSONException;
import org.json.JSONObject;

public class CCLogInFragment extends Fragment implements View.OnClickListener {
	private EditText etEmail = null;
	private EditText etPassword = null;
	private FBLoginButton loginBtn ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_cclog_in, container,
				false);

		initUI(view);

		CCUtility.sendGAScreen(getActivity(), "login");

		return view;
	}

	private void initUI(View v) {
		((TextView) v.findViewById(R.id.tv_top_bar_title))
				.setText(R.string.log_in);
		v.findViewById(R.id.imgIcon).setVisibility(View.GONE);
		etEmail = (EditText) v.findViewById(R.id.et_log_in_email);
		etPassword = (EditText) v.findViewById(R.id.et_log_in_password);

		v.findViewById(R.id.imageButton_top_bar_close).setOnClickListener(this);
		v.findViewById(R.id.tv_login_sign_up).setOnClickListener(this);
		v.findViewById(R.id.bt_log_in_google_plus).setOnClickListener(this);
		v.findViewById(R.id.bt_log_in).setOnClickListener(this);
		v.findViewById(R.id.tv_login_forgot_password).setOnClickListener(this);

		loginBtn = (FBLoginButton) v.findViewById(R.id.bt_log_in_fb);
		
		loginBtn.setReadPermissions(CCConstants.FB_PERMISSIONS);
		
		// The cast requires the host activity to be usable as the button's user-info callback; any
		// other host throws a ClassCastException here.
		loginBtn.setUserInfoChangedCallback((CCLauncherActivity)getActivity());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageButton_top_bar_close:

			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard before leaving, so it does not stay open over the previous
			// screen.
			imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);

			// Pops the back stack when it has entries; otherwise the activity finishes.
			if (getActivity().getSupportFragmentManager()
					.getBackStackEntryCount() > 0)
				getActivity().getSupportFragmentManager().popBackStack();
			else
				getActivity().finish();
			break;
		case R.id.tv_login_sign_up:
			// Pops the current back-stack entry before adding the sign-up fragment.
			getActivity().getSupportFragmentManager().popBackStack();
			((CCLauncherActivity) getActivity()).addSignUpFragment(false);
			break;
		case R.id.bt_log_in_google_plus:
			((CCLauncherActivity) getActivity()).onGooglePlusFetchClicked(false);
			break;
		case R.id.bt_log_in:
			if (validateData()) {
				JSONObject jsonObject = new JSONObject();
				try 
				{
					String email = etEmail.getText().toString();
					String password = etPassword.getText().toString();
					// The request carries sign_up "false" and login_type "manual", and the same
					// email is repeated under email, username and name.
					jsonObject.put("sign_up", "false");
					jsonObject.put("login_type", "manual");
					jsonObject.put("email", email);
					jsonObject.put("username", email);
					jsonObject.put("name", email);
					// Base64.DEFAULT appends a trailing newline, so "abc" is sent as "YWJj\n".
					// getBytes uses the platform default charset.
					String userPasswordBase64 = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
					jsonObject.put("password",userPasswordBase64);
					
					String regId = CCUtility.getSavedRegistrationId(getActivity().getApplicationContext());
					
					// The registration id is added only when one has been saved earlier.
					if(regId!=null)
					{
						jsonObject.put("registration_id", regId);
					}
					
					((CCLauncherActivity) getActivity()).manualSignUp(jsonObject, false);

				} catch (JSONException e) {
					e.printStackTrace();
					// A JSONException while building the request shows a login-error toast, and
					// nothing is sent.
					CCUtility.DisplayToastMessage(getActivity().getApplicationContext(),getString(R.string.error_while_login_try_again_later));
				}

			}
			break;
		case R.id.tv_login_forgot_password:
			((CCLauncherActivity) getActivity()).addForgotPasswordFragment(etEmail.getText().toString());
			break;
		default:
			break;
		}

	}

	/**
	 * Checks in order: empty email, then email format, then empty password. Only the first failure
	 * gets an error and focus, so the password is not checked while the email is invalid. A
	 * whitespace-only password is rejected, but a valid password is sent with any surrounding
	 * spaces kept.
	 */
	private boolean validateData() {
		boolean isAllOkay = false;
		String email = etEmail.getText().toString();
		String password = etPassword.getText().toString();
		
		etEmail.setError(null);
		etPassword.setError(null);
		
		if(!TextUtils.isEmpty(email) && email.trim().length()!=0)
		{
			if(!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches())
			{
				etEmail.setError(getResources().getString(R.string.please_enter_valid_email));
				etEmail.requestFocus();
			}
			else if(!TextUtils.isEmpty(password) && password.trim().length()!=0)
			{
				isAllOkay = true;
			}
			else
			{
				etPassword.setError(getResources().getString(R.string.please_enter_a_password));
				etPassword.requestFocus();
			}
		}
		else 
		{
			etEmail.setError(getResources().getString(R.string.please_enter_your_email));
			etEmail.requestFocus();
		}
		

		return isAllOkay;
	}
}
