/*
 * Shows a sign-up form with name, email and password fields and social sign-in buttons, and hands
 * the actual work to the hosting CCLauncherActivity, which it casts to in several places, so it
 * must be attached to that activity. onCreateView inflates the layout and wires the fields and
 * buttons through initUI, and onClick then routes each tap. For manual sign-up, validateData
 * checks the fields first; the values are then packed into a JSONObject with the password
 * Base64-encoded and an optional saved registration id, and passed to the activity's manualSignUp.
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

/**
 * Signup Screen
 * 
 */
public class CCSignUpFragment extends Fragment implements View.OnClickListener{

	/**
	 * Facebook button; its permissions and user-info callback are set in initUI, and the callback
	 * goes straight to the activity.
	 */
	private FBLoginButton loginBtn;
	private EditText etName = null;
	private EditText etEmail = null;
	private EditText etPassword = null;

	/**
	 * Empty constructor of the fragment
	 */
	public CCSignUpFragment() {
		//empty constructor
	}

	/**
	 * Called when the fragment is created
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Called on creation of the fragment view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ccsign_up, container, false);
		initUI(view);
		CCUtility.sendGAScreen(getActivity(), "sign_up");
		return view;
	}

	/**
	 * initialize the views associated with this fragment
	 */
	private void initUI(View view) {
		((TextView)view.findViewById(R.id.tv_top_bar_title)).setText(R.string.sign_up);
		
		//hide icon
		view.findViewById(R.id.imgIcon).setVisibility(View.GONE);
		
		// Bound here and read later by onClick and validateData, so those depend on onCreateView
		// having run first.
		etName = (EditText)view.findViewById(R.id.et_sign_up_name);
		etEmail = (EditText)view.findViewById(R.id.et_sign_up_email);
		etPassword = (EditText)view.findViewById(R.id.et_sign_up_password);

		view.findViewById(R.id.imageButton_top_bar_close).setOnClickListener(this);
		view.findViewById(R.id.tv_sign_up_login).setOnClickListener(this);
		view.findViewById(R.id.bt_sign_up_google_plus).setOnClickListener(this);
		view.findViewById(R.id.bt_sign_up).setOnClickListener(this);

		loginBtn = (FBLoginButton) view.findViewById(R.id.bt_sign_up_fb);
		loginBtn.setReadPermissions(CCConstants.FB_PERMISSIONS);
		// Throws ClassCastException if the host activity is not a CCLauncherActivity.
		loginBtn.setUserInfoChangedCallback((CCLauncherActivity)getActivity());
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_sign_up_login:
			// Removes this screen from the back stack, then asks the activity to show the login
			// screen instead.
			getActivity().getSupportFragmentManager().popBackStack();
			((CCLauncherActivity)getActivity()).addLoginFragment(false);
			break;
		// Nothing to do here, because the button's own callback set in initUI handles the Facebook
		// flow.
		case R.id.bt_sign_up_fb:
			break;
		case R.id.bt_sign_up_google_plus:
			((CCLauncherActivity)getActivity()).onGooglePlusFetchClicked(true);
			break;
		case R.id.imageButton_top_bar_close:
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard using the email field's window token; any view in the same window
			// would give the same token.
			imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
			
			// When this screen was pushed onto the back stack it is popped; when it is the root,
			// the whole activity closes.
			if(getActivity().getSupportFragmentManager().getBackStackEntryCount() >0){
				getActivity().getSupportFragmentManager().popBackStack();
			}else{
				getActivity().finish();
			}
			break;
		case R.id.bt_sign_up:
			if(validateData()){
				JSONObject object = new JSONObject();
				try {
					final String name = etName.getText().toString();
					final String email = etEmail.getText().toString();
					final String password = etPassword.getText().toString();

					object.put("sign_up","true");//parameter to differentiate between sign up and sign in
					object.put("login_type", "manual");
					object.put("name", name);
					// The email is sent both as username and as email.
					object.put("username", email);
					object.put("email", email);
					
					// password.getBytes() uses the platform default charset, and Base64.DEFAULT
					// adds a trailing newline, e.g. "abc" becomes "YWJj\n".
					String userPasswordBase64 = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
					object.put("password", userPasswordBase64);
					
					String regId = CCUtility.getSavedRegistrationId(getActivity().getApplicationContext());
					// The key is left out entirely when no registration id has been saved.
					if(regId != null){
						object.put("registration_id", regId);
					}
					
					((CCLauncherActivity)getActivity()).manualSignUp(object, true);
				} catch (JSONException e) {
					// A JSON error stops the sign-up call from being made and shows a toast
					// instead.
					e.printStackTrace();
					CCUtility.DisplayToastMessage(getActivity(), R.string.error_while_registering_try_again_later);
				}
			}

			break;
		}
	}

	/**
	 * Clears all old errors, then checks name, email presence, email format and password in that
	 * order; only the first failing field gets an error and focus. Whitespace-only input counts as
	 * empty, so a name of "  " fails even if the email is also bad. Returns true only when every
	 * check passes.
	 */
	private boolean validateData() {
		boolean isValid = false;
		
		final String name = etName.getText().toString();
		final String email = etEmail.getText().toString();
		final String password = etPassword.getText().toString();
		
		etName.setError(null);
		etEmail.setError(null);
		etPassword.setError(null);
		
		if(TextUtils.isEmpty(name) || name.trim().length() == 0){
			etName.setError(getResources().getString(R.string.please_enter_your_name));
			etName.requestFocus();
		}else if(TextUtils.isEmpty(email) || email.trim().length() == 0){
			etEmail.setError(getResources().getString(R.string.please_enter_your_email));
			etEmail.requestFocus();
		}else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
			etEmail.setError(getResources().getString(R.string.please_enter_valid_email));
			etEmail.requestFocus();
		}else if(TextUtils.isEmpty(password) || password.trim().length() == 0){
			etPassword.setError(getResources().getString(R.string.please_enter_a_password));
			etPassword.requestFocus();
		}else{
			isValid = true;
		}
		
		return isValid;
	}

}
