/*
 * Requests a password reset. The email field is prefilled from an optional "EMAIL" argument, the
 * entered address is checked on submit, and a JSON body with a single "email" key is passed to the
 * host CCLauncherActivity's forgotPassword. The close button pops the back stack.
 */
package com.pelredor.tripigator.registrationfragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelredor.tripigator.CCLauncherActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.utility.CCUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class CCForgotPasswordFragment extends Fragment implements View.OnClickListener {
	private EditText etEmail = null;
	/**
	 * Stays null when no "EMAIL" argument was given, in which case setText leaves the field empty.
	 */
	private String email = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cc_forgot_password,
				container, false);

		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey("EMAIL"))
			email = bundle.getString("EMAIL");

		iniUI(view);

		CCUtility.sendGAScreen(getActivity(), "Forgot_Password");

		return view;
	}

	private void iniUI(View view) {
		((TextView) view.findViewById(R.id.tv_top_bar_title))
				.setText(R.string.forgot_password_title);
		etEmail = (EditText) view.findViewById(R.id.et_forgot_password);
		etEmail.setText(email);
		view.findViewById(R.id.imgIcon).setVisibility(View.GONE);
		view.findViewById(R.id.imageButton_top_bar_close).setOnClickListener(
				this);
		view.findViewById(R.id.bt_forgot_password).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageButton_top_bar_close:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.bt_forgot_password:
			if (validateData()) {
				JSONObject jsonObject = new JSONObject();
				try {
					// Sends the field's current text, not the prefilled argument value.
					String email = etEmail.getText().toString();
					jsonObject.put("email", email);
					((CCLauncherActivity) getActivity())
							.forgotPassword(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			break;
		default:
			break;
		}

	}

	private boolean validateData() {
		boolean isAllOkay = false;
		String email = etEmail.getText().toString();
		etEmail.setError(null);
		
		if(!TextUtils.isEmpty(email) && email.trim().length()!=0)
		{
			if(!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches())
			{
				etEmail.setError(getResources().getString(R.string.please_enter_valid_email));
				etEmail.requestFocus();
			}
			else
			{
				isAllOkay = true;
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
