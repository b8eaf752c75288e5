/*
 * Settings screen shown inside CCProfileActivity, which supplies the current user and the methods
 * that open the other settings screens. onCreate reads the user from the host, and onCreateView
 * builds the top bar, routes every row's taps to this fragment and shows the change-password row
 * only for manual logins. onClick either calls back into the host, opens the store page or an
 * email chooser, or logs out. For a manual login, logout sends the stored token and user id to the
 * server, and the reply arrives later in onAPIResponse, which passes it to the host's
 * isTokenValid.
 */
package com.pelredor.tripigator.settingfragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.pelredor.tripigator.CCProfileActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.CCUser;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.utility.CCUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class CCSettingsFragment extends Fragment implements View.OnClickListener, APIObserver{

	/**
	 * Set once in onCreate and left null if the host has no user; then login-type handling is
	 * skipped but the shared logout steps still run.
	 */
	private CCUser ccUser = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The cast requires the fragment to be attached to CCProfileActivity, or it throws
		// ClassCastException; a user changed later in the activity is not seen until the fragment
		// is recreated.
		ccUser = ((CCProfileActivity) getActivity()).getCcUser();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_cc_settings, null);
		// Listeners are attached first, then changeUIBasedonLoginType adjusts the change-password
		// row and adds its listener only when it is visible.
		iniUI(view);
		changeUIBasedonLoginType(view);
		
		CCUtility.sendGAScreen(getActivity(),"settings");
		return view;
	}
	
	private void iniUI(View view)
	{
		// Passing 0 as the right icon hides the right button, so only the back container and left
		// logo are active on this screen.
		setUpTopBarUI(view, getResources().getString(R.string.settings), R.drawable.nav_brand_logo, 0);
		
		view.findViewById(R.id.tv_settings_my_accounts).setOnClickListener(this);
		view.findViewById(R.id.tv_list_item_settings_linked_accounts).setOnClickListener(this);
		view.findViewById(R.id.tv_list_item_settings_notification_settings).setOnClickListener(this);
		view.findViewById(R.id.tv_settings_rate_us_on_app_store).setOnClickListener(this);
		view.findViewById(R.id.tv_settings_send_feed_back).setOnClickListener(this);
		view.findViewById(R.id.tv_settings_about_us).setOnClickListener(this);
		view.findViewById(R.id.tv_settings_log_out).setOnClickListener(this);
	}

	/**
	 * A null user, or a login type other than the three handled, leaves the change-password row
	 * and divider as the layout defines them.
	 */
	private void changeUIBasedonLoginType(View view)
	{
		if(ccUser!=null)
		{
			switch (ccUser.getLoginType()) 
			{
			case MANUAL:
				{
					view.findViewById(R.id.tv_settings_change_password).setVisibility(View.VISIBLE);
					view.findViewById(R.id.settings_view_divider_forgot_password).setVisibility(View.VISIBLE);
					// This is the only place the row gets a listener, so the change-password case
					// in onClick is reachable only for manual logins.
					view.findViewById(R.id.tv_settings_change_password).setOnClickListener(this);
				}
				break;
				
			case FACEBOOK:
				{					
					view.findViewById(R.id.settings_view_divider_forgot_password).setVisibility(View.GONE);
					view.findViewById(R.id.tv_settings_change_password).setVisibility(View.GONE);
				}
				break;
				
				case GOOGLE_PLUS:{					
					view.findViewById(R.id.settings_view_divider_forgot_password).setVisibility(View.GONE);
					view.findViewById(R.id.tv_settings_change_password).setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}
		
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		
	}

	/**
	 * An icon id of 0 makes that icon INVISIBLE, keeping its space; otherwise the id is set as its
	 * background, and only the right button then receives clicks.
	 */
	public void setUpTopBarUI(View rootView, String title, int leftIconId, int rightIconId)
	{
		TextView tvTopBarTitle = (TextView) rootView.findViewById(R.id.tv_topbar_title);
		ImageView imageViewTopBarLeftIcon = (ImageView) rootView.findViewById(R.id.imageView_topbar_left_icon);
		ImageButton imageButtonTopBarRightIcon = (ImageButton) rootView.findViewById(R.id.imageButton_topbar_right_icon);
		
		tvTopBarTitle.setText(title);
		
		// an icon id of 0 hides the icon
		if(leftIconId==0)
		{
			imageViewTopBarLeftIcon.setVisibility(View.INVISIBLE);
		}
		else
		{
			imageViewTopBarLeftIcon.setBackgroundResource(leftIconId);
		}
		
		if(rightIconId==0)
		{
			imageButtonTopBarRightIcon.setVisibility(View.INVISIBLE);
		}
		else
		{
			imageButtonTopBarRightIcon.setBackgroundResource(rightIconId);
			imageButtonTopBarRightIcon.setOnClickListener(this);
		}
		
		rootView.findViewById(R.id.rl_topbar_back_button_container).setOnClickListener(this);
	}	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tv_settings_my_accounts:
			
			((CCProfileActivity) getActivity()).addMyAccountsFragment();
			break;
		case R.id.tv_settings_change_password:
			((CCProfileActivity) getActivity()).addChangePasswordFragment();
			break;

		case R.id.tv_list_item_settings_notification_settings:
			((CCProfileActivity) getActivity()).addNotificationSettingsFragment();
			break;
			
		case R.id.tv_settings_rate_us_on_app_store:
			Uri uri = Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			// NO_HISTORY keeps the store activity out of the history stack once the user leaves
			// it.
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			try {
			    startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
			    // no store app installed, fall back to the web page
			    Intent intent1 = new Intent(Intent.ACTION_VIEW,
			        Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getApplicationContext().getPackageName()));
			    intent1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent1);
			}
			break;
			
		case R.id.tv_settings_send_feed_back:			
			// SENDTO with a mailto URI limits the chooser to email apps; both recipients share one
			// comma-separated address part.
			Intent emailIntent = new Intent(
                    Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto","feedback.one@mailhost.example,feedback.two@mailhost.example", null));
             
             emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[Feedback]: Tripigator");
             startActivity(Intent.createChooser(emailIntent, "Send feedback using..."));
			
			break;
		case R.id.tv_settings_about_us:
			
			((CCProfileActivity) getActivity()).addAboutusWebViewFragment();
			
			break;
		case R.id.tv_settings_log_out:
			if(ccUser!=null)
			{
				CCUtility.CCDisplayLog("User login type: " + ccUser.getLoginType());
				// Only Facebook and manual logins get a provider-specific step; every other type
				// goes straight on to the shared logout steps below.
				switch (ccUser.getLoginType()) {
				case FACEBOOK:
					callFacebookLogout(getActivity().getApplicationContext());
					break;

				case MANUAL:
					try
					{
						// The request body is {"token": ..., "user_id": ...}, built from values
						// stored on the device; passing this as observer routes the reply to
						// onAPIResponse.
						JSONObject jsonObject = new JSONObject();
						String userToken = CCUtility.getUserToken(getActivity().getApplicationContext());
						String userID = CCUtility.getUserID(getActivity().getApplicationContext());
						
						jsonObject.put("token", userToken);
						jsonObject.put("user_id", userID);
						
						VolleyHelper.getInstance(getActivity().getApplicationContext()).userLogoutAPI(5, jsonObject, this);
						
					}
					catch (Exception e) {
						// Any failure while building or sending the request is only logged, and
						// logout continues.
						e.printStackTrace();
					}					
					
					break;

				default:
					break;
				}
			}
			// Runs for every login type and even with no user; the manual logout request is not
			// awaited before the host handles logout.
			CCUtility.setPendingNotificationsCount(getActivity().getApplicationContext(),false);
			((CCProfileActivity) getActivity()).onLogoutClicked();
			break;
		case R.id.rl_topbar_back_button_container:
			// Back pops the top fragment when the back stack has entries; with an empty stack it
			// closes the activity.
			if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>0)
			{
				getActivity().getSupportFragmentManager().popBackStackImmediate();
			}
			else
			{
				getActivity().finish();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * This static function for calling facebook logout
	 * @param context
	 */
	public static void callFacebookLogout(Context context)
	{
		// An open active session is closed and its token cleared, and a closed one is left as is;
		// with no active session, a new one is created for the context, made active, then closed
		// and cleared.
		Session session = Session.getActiveSession();
		if (session != null) 
		{
			if (!session.isClosed()) 
			{
				session.closeAndClearTokenInformation();
			}
		}
		else 
		{
			session = new Session(context);
			Session.setActiveSession(session);

			session.closeAndClearTokenInformation();
		}
	}
	
	/**
	 * The reply is parsed as JSON and handed to the host; unparsable text, or a detached fragment
	 * whose getActivity is null, only logs the exception.
	 */
	@Override
	public void onAPIResponse(boolean success, String response,
			int responseCode, int apiIndex) {
		
		CCUtility.CCDisplayLog("Success: " + success);
		CCUtility.CCDisplayLog("response: " + response);
		CCUtility.CCDisplayLog("responseCode: " + responseCode);
		
		try
		{
			JSONObject jsonObject = new JSONObject(response);
			((CCProfileActivity) getActivity()).isTokenValid(jsonObject);
		}
		catch (JSONException e) {
			
			e.printStackTrace();
		}
		catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}

}
