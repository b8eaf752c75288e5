package com.pelredor.tripigator.settingfragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCProfileActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.CCUser;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.utility.CCUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @desctiption This class contains UI to editnotifocations settings of the
 *              user.
 * 
 */
public class CCNotificationSettingsFragment extends Fragment implements
		View.OnClickListener, APIObserver, DialogInterface.OnDismissListener {
	/* switch */
	Switch switchChangePlan;
	Switch switchTripigatorAnnouncements;
	Switch switchSharePlan;
	/* instance of application */
	private CCApplication application = null;
	/* instance to currently active user */
	CCUser user;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* initializing application instance */
		application = (CCApplication) getActivity().getApplication();
		/* getting user from acitivty */
		user = ((CCProfileActivity) getActivity()).getCcUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_cc_notifications_settings,
				null);
		initUI(root);
		CCUtility.sendGAScreen(getActivity(), "notification_settings");
		return root;
	}

	/* initialize ui views */
	private void initUI(View root) {
		/* set listerners */
		root.findViewById(R.id.rl_cancel_container).setOnClickListener(this);
		root.findViewById(R.id.rl_done_container).setOnClickListener(this);
		root.findViewById(R.id.bt_cancel).setOnClickListener(this);
		root.findViewById(R.id.bt_done).setOnClickListener(this);
		/* switch */
		switchSharePlan = (Switch) root.findViewById(R.id.switchSharePlan);
		switchChangePlan = (Switch) root.findViewById(R.id.switchChangePlan);
		switchTripigatorAnnouncements = (Switch) root
				.findViewById(R.id.switchTripigatorAnnouncements);
		// Switches start from the cached user, so cancelling leaves the server and the cache
		// unchanged.
		switchSharePlan.setChecked(user.isShare_plan_notification());
		switchChangePlan.setChecked(user.isChange_plan_notification());
		switchTripigatorAnnouncements.setChecked(user.isPush_notification());

	}

	/* function calls on start */
	@Override
	public void onStart() {
		super.onStart();
	}

	/* function calls on stop */
	@Override
	public void onStop() {
		super.onStop();
	}

	/*called when onclick performed on views*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/* cancel button */
		case R.id.rl_cancel_container:
		case R.id.bt_cancel:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		/* done button */
		case R.id.rl_done_container:
		case R.id.bt_done:
			updateNotificationSettings();
			break;
		}

	}

	/**
	 * @description This method will update notification settings on server.
	 */
	private void updateNotificationSettings() {
		
		/* check internet connectivity */
		if (application.isOnline()) {
			/* json object to store post parameters */
			JSONObject jsonData = new JSONObject();
			// The user id and token travel with every request, because the response is checked
			// against the token by the hosting activity.
			try {
				/* registering data to json object */
				jsonData.put("user_id", CCUtility
						.getUserID(getActivity().getApplicationContext()));
				jsonData.put("token", CCUtility
						.getUserToken(getActivity()
								.getApplicationContext()));
				// The flags are sent as the strings "true" and "false", not JSON booleans.
				jsonData.put("change_plan_notification",
						switchChangePlan.isChecked() ? "true"
								: "false");
				jsonData.put("share_plan_notification",
						switchSharePlan.isChecked() ? "true"
								: "false");
				jsonData.put("push_notification",
						switchTripigatorAnnouncements.isChecked() ? "true"
								: "false");
				/* showing progress view */
				application.showProgressDialog(getActivity(),
						getString(R.string.please_wait), true,
						8);
				/* calling update profile api */
				VolleyHelper
						.getInstance(getActivity().getApplicationContext())
						.updateProfile(
								8,
								jsonData, this);
			} catch (JSONException e) {
				e.printStackTrace();
				CCUtility
						.DisplayToastMessage(
								getActivity(),
								R.string.error_while_changing_notification_settings_try_again_later);
			}
		} else {
			application.displayInternetConnectionError(getActivity(), this);
		}
	}

	/*called when api response is received*/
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
					// Only index 8 is handled; any other index does nothing.
					switch (index) {
					/* update profile api */
					case 8:
						/* checking response message */
						if (jsonObject.has("error")) {
							/* something went wrong while updating settings */
							String errorMsg = jsonObject
									.optString("message");
							// An "error" key counts as failure whatever its value; the server
							// message is shown and the switches keep their new positions.
							application.setupSingleButtonDialog(getActivity(),
									getString(R.string.error), errorMsg,
									getString(R.string.close), -1, this);
						} else {
							/* changing notification data */
							user.setShare_plan_notification(switchSharePlan.isChecked());
							user.setChange_plan_notification(switchChangePlan.isChecked());
							user.setPush_notification(switchTripigatorAnnouncements.isChecked());
							/* saving new data */
							String userResponse = user.saveUserDetails();
							CCUtility.saveUserJsonResponse(getActivity()
									.getApplicationContext(), userResponse);
							/* showing toast */
							CCUtility
									.DisplayToastMessage(
											getActivity(),
											R.string.notification_settings_updated_successfully);
							/* poping back from fragment */
							getActivity().getSupportFragmentManager()
									.popBackStack();
						}
					}
				}
			}

			catch (Exception e) {
				// A body that is not valid JSON, or any other exception, shows the same message as
				// a failed network call.
				e.printStackTrace();
				/* showing error */
				CCUtility.DisplayToastMessage(getActivity(),
						R.string.connectivity_error_try_later);
			}
		} else {
			/* showing error */
			CCUtility.DisplayToastMessage(getActivity(),
					R.string.connectivity_error_try_later);
		}
	}

	/*calles when error dialog is dismissed*/
	@Override
	public void onDismiss(DialogInterface dialog) {
	}

}
