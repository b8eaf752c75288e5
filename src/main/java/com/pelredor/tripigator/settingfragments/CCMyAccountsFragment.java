package com.pelredor.tripigator.settingfragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCProfileActivity;
import com.pelredor.tripigator.CCUploadImageActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.CCUser;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.utility.CCConstants;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCDatePickerDialog;
import com.pelredor.tripigator.view.CCRoundImageView;
import com.pelredor.tripigator.view.CCThreeButtonDialog;

import org.json.JSONObject;

/**
 * 
 * @desctiption This class contains UI to represent my accounts settings.
 * 
 */
public class CCMyAccountsFragment extends Fragment implements View.OnClickListener,
		DialogInterface.OnDismissListener, APIObserver {
	/* instance of application */
	private CCApplication application = null;
	/* views */
	/* contains edittext to show username */
	private EditText et_UserName = null;
	/* contains edittext to show mobilenumebr */
	private EditText et_MobileNumber = null;
	/* contains textview to show dob */
	private TextView tvDob = null;
	/* intege to store request code for different type of dialogs */
	private static final int DIALOG_TYPE_PROFILE = 0;
	/* string to store user profile image path */
	private String imagePath = null;
	/* views */
	CCRoundImageView profileImageView;
	private CCDatePickerDialog datePickerDialog = null;
	private long timeStamp;
	/**
	 * Shared with the activity and changed in place after a successful update, so the activity
	 * sees the new values too.
	 */
	CCUser user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* initializing application instance */
		application = (CCApplication) getActivity().getApplication();
		/* getting user details from activity */
		user = ((CCProfileActivity) getActivity()).getCcUser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_cc_my_accounts, null);
		/* initializing UI */
		initUI(root);
		/* set user data to UI */
		setDataToUI();
		/* sending GA view */
		CCUtility.sendGAScreen(getActivity(), "my_accounts");
		return root;
	}

	/**
	 * This method will intialize all the views for this fragment.
	 * 
	 * @param root
	 *            This contains the root view of this xml.
	 */
	private void initUI(View root) {
		/* setup on click listeners */
		root.findViewById(R.id.rl_cancel_container).setOnClickListener(this);
		root.findViewById(R.id.rl_done_container).setOnClickListener(this);
		root.findViewById(R.id.bt_cancel).setOnClickListener(this);
		root.findViewById(R.id.bt_done).setOnClickListener(this);
		/* imageview */
		profileImageView = (CCRoundImageView) root
				.findViewById(R.id.imageView_my_accounts);
		/* textview */
		if (!user.getLoginType().equals(CCConstants.LoginType.MANUAL)) {
			root.findViewById(R.id.tv_change_profile_photo).setVisibility(
					View.INVISIBLE);
		} else {
			root.findViewById(R.id.tv_change_profile_photo)
					.setOnClickListener(this);

		}
		et_UserName = (EditText) root.findViewById(R.id.et_my_accounts_name);
		tvDob = (TextView) root.findViewById(R.id.tv_my_accounts_dob);
		et_MobileNumber = (EditText) root
				.findViewById(R.id.et_my_accounts_mobile_number);
		tvDob.setOnClickListener(this);
	}

	/**
	 * Setup user data to ui views.
	 */
	private void setDataToUI() {
		if (user != null) {
			et_UserName.setText(user.getName());
			profileImageView.setDefaultImageResId(R.drawable.defualt_profile);
			if (!TextUtils.isEmpty(user.getProfileUrl())) {
				// A profile URL holds a web address for social logins but a Base64 image for
				// manual ones, so it is decoded locally for MANUAL.
				switch (user.getLoginType()) {
				case FACEBOOK:
				case GOOGLE_PLUS:
					profileImageView.setImageUrl(
							user.getProfileUrl(),
							VolleyHelper.getInstance(
									getActivity().getApplicationContext())
									.getImageLoader());
					break;
				case MANUAL:
					Bitmap bitmap = CCUtility.base64StringToImage(user
							.getProfileUrl());
					profileImageView.setLocalImageBitmap(bitmap);
				}

			}

			// The stored date is "dd-MM-yyyy" and is shown as "dd LLL, yyyy", for example
			// 05-03-1990 becomes "05 Mar, 1990" in an English locale.
			if (!TextUtils.isEmpty(user.getDateOfBirth()))
				tvDob.setText(CCUtility.getFormatedDateTime(
						user.getDateOfBirth(), "dd-MM-yyyy",
						"dd LLL, yyyy"));
			et_MobileNumber.setText(user.getContactNumber());
		}
	}

	/**
	 * @description This method will validate data entered by user before
	 *              sending to server.
	 * @return boolean True if all data is valid.
	 */
	private boolean validateData() {
		boolean flag;
		String name = et_UserName.getText().toString();
		et_UserName.setError(null);
		if (TextUtils.isEmpty(name) || name.trim().length() == 0) {
			flag = false;
			et_UserName.setError(getResources().getString(
					R.string.please_enter_your_name));
			et_UserName.requestFocus();
		} else {
			flag = true;
		}
		return flag;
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
		case R.id.tv_change_profile_photo:
			showImagePicDialog(DIALOG_TYPE_PROFILE, getString(R.string.profile_pic));
			break;
		/* dob */
		case R.id.tv_my_accounts_dob:
			// The field holds display text, so it is turned back into a timestamp to start the
			// picker on the current date.
			long timeStamp = CCUtility.getTimeStamp(tvDob.getText().toString(),
					"dd LLL, yyyy");
			displayDatePickerDialog(timeStamp);
			break;
		/* cancel button */
		case R.id.rl_cancel_container:
		case R.id.bt_cancel:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		/* done button */
		case R.id.rl_done_container:
		case R.id.bt_done:
			updateAccountDetails();
			break;
		}
	}

	/**
	 * @description This method will show a dialog to pick the profile pic of
	 *              user.
	 * @param dialogType
	 *            Type of dialog to display.
	 * @param title
	 *            title of dialog.
	 */
	private void showImagePicDialog(int dialogType, String title) {
		application.setupThreeButtonDialog(getActivity(), title, getString(R.string.take_photo),
				getString(R.string.choose_from_gallery), getString(R.string.cancel), dialogType, this);
	}

	/**
	 * This method will call update account details api.
	 */
	private void updateAccountDetails() {
		if (validateData()) {
			/* check internet connectivity */
			if (application.isOnline()) {
				/* json object to store post parameters */
				JSONObject jsonData = new JSONObject();
				// The progress dialog is shown before the JSON is built, so a failure while
				// building it leaves the dialog showing after the error toast.
				try {
					/* showing progress dialog */
					application
							.showProgressDialog(
									getActivity(),
									getString(R.string.please_wait),
									true,
									8);
					/* adding parameters to json object */
					jsonData.put("user_id", CCUtility
							.getUserID(getActivity().getApplicationContext()));
					jsonData.put("token", CCUtility
							.getUserToken(getActivity()
									.getApplicationContext()));
					jsonData.put("name", et_UserName.getText()
							.toString());
					jsonData.put("contact_number", et_MobileNumber
							.getText().toString());
					/*
					 * as image parameter is optional , only add image param if
					 * image is added
					 */
					if (imagePath != null) {
						jsonData.put("image_en_content",
								CCUtility.imageToBase64String(imagePath));
					}
					/* checking date of birth entry */
					if (!TextUtils.isEmpty(tvDob.getText().toString())) {
						jsonData.put("birthday",
								CCUtility.getFormatedDateTime(tvDob.getText()
										.toString(),
										"dd LLL, yyyy",
										"dd-MM-yyyy"));
					}
					/* calling update profile api */
					VolleyHelper
							.getInstance(getActivity().getApplicationContext())
							.updateProfile(
									8,
									jsonData, this);
				} catch (Exception e) {
					e.printStackTrace();
					CCUtility
							.DisplayToastMessage(
									getActivity(),
									R.string.error_while_updating_account_details_try_again_later);
				}
			} else {
				application.displayInternetConnectionError(getActivity(), this);
			}
		}
	}

	private String getBirthday() {
		return null;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (dialog instanceof CCThreeButtonDialog) {
			/* casting to three button dialog, to get its action types */
			CCThreeButtonDialog alertDialog = (CCThreeButtonDialog) dialog;
			/* storing action type of clicked button */
			int actionType = alertDialog.getButtonActionType();
			// Action 1 is take photo (upload code 1), action 2 is choose from gallery (upload code
			// 0); any other action, such as cancel, does nothing.
			if (actionType == 1) {
				Intent uploadPicIntent = new Intent(getActivity(),
						CCUploadImageActivity.class);
				/* putting information about requesting to capture image */
				uploadPicIntent.putExtra(
						"upload_image_request_code",
						1);
				/* calling upload pic activity */
				startActivityForResult(uploadPicIntent,
						10);
			} else if (actionType == 2) {
				Intent uploadPicIntent = new Intent(getActivity(),
						CCUploadImageActivity.class);
				/* putting information about requesting to open gallery */
				uploadPicIntent.putExtra(
						"upload_image_request_code",
						0);
				/* calling upload pic activity */
				startActivityForResult(uploadPicIntent,
						10);
			}

		} else if (dialog instanceof CCDatePickerDialog) {
			CCDatePickerDialog datePickerDialog = (CCDatePickerDialog) dialog;
			/* storing action type of clicked button */
			int actionType = datePickerDialog.getButtonActionType();
			// Only action 1 of the date picker changes the field; any other action leaves the old
			// date as it was.
			if (actionType == 1) {
				timeStamp = datePickerDialog.getSelectedTimeStamp();
				tvDob.setText(CCUtility.getFormatedDateTime(timeStamp,
						"dd LLL, yyyy"));
			}
		}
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
					switch (index) {
					/* update profile api */
					case 8:
						/* checking response message */
						if (jsonObject.has("error")) {
							/* something went wrong while updating details */
							String errorMsg = jsonObject
									.optString("message");
							application.setupSingleButtonDialog(getActivity(),
									getString(R.string.error), errorMsg,
									getString(R.string.close), -1, this);
						} else {
							/* details updated successfully */
							user.setName(et_UserName.getText().toString());
							user.setContactNumber(et_MobileNumber.getText()
									.toString());
							// When no date was chosen the empty display text is still converted
							// here, so what is stored depends on how getFormatedDateTime handles
							// an empty string.
							user.setDateOfBirth(CCUtility.getFormatedDateTime(
									tvDob.getText().toString(),
									"dd LLL, yyyy",
									"dd-MM-yyyy"));
							// The saved profile URL becomes the Base64 image, matching the MANUAL
							// decode in setDataToUI.
							if (imagePath != null) {
								user.setProfileUrl(CCUtility
										.imageToBase64String(imagePath));
							}
							String userResponse = user.saveUserDetails();
							CCUtility.saveUserJsonResponse(getActivity()
									.getApplicationContext(), userResponse);
							CCUtility
									.DisplayToastMessage(
											getActivity(),
											R.string.account_details_updated_successfully);
							getActivity().getSupportFragmentManager()
									.popBackStack();
						}
					}
				}
			} catch (Exception e) {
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 matches both startActivityForResult calls in onDismiss; other results
		// are ignored.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 10) {
			if (data != null) {
				try {
					imagePath = data
							.getStringExtra("upload_image_path_intent_key");
					/* loading image to decode */
					Bitmap myBitmap = CCUtility.decodeSampledBitmapFromFile(
							imagePath, CCUtility.getImageWidth(profileImageView),
							CCUtility.getImageHeight(profileImageView));
					/* checking if bitmap is properly loaded */
					if (myBitmap != null) {
						/* setting bitmap in imageview */
						profileImageView.setLocalImageBitmap(myBitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * This method will display date picker dialog to select date of birth for
	 * user.
	 * 
	 * @param timeStamp
	 *            timestamp of date to be set initially.
	 */
	private void displayDatePickerDialog(long timeStamp) {
		// One dialog is created and reused, and its listener is set once; the start date is set
		// again on every show.
		if (datePickerDialog == null) {
			datePickerDialog = new CCDatePickerDialog(getActivity(),
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			datePickerDialog.setOnDismissListener(this);
		}
		datePickerDialog.setCancelable(false);
		datePickerDialog.setInitialDate(timeStamp);
		datePickerDialog.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		((CCProfileActivity) getActivity()).hideKeyBoard(et_UserName);
		((CCProfileActivity) getActivity()).hideKeyBoard(et_MobileNumber);
	}

}
