/*
 * Shows the current user's profile: a round avatar over a blurred copy of it, the user's name and
 * location, counts of trips, favorites and shared trips, and a wrap panel of visited destinations.
 * onCreate reads the user from the host activity. onCreateView then binds views in initUI and
 * fills them in setDataToUI. onResume reads the user again and rebuilds only the destination
 * panel. The host must be a CCHomeActivity, because every handler casts to it and every tap target
 * hands navigation to it.
 */
package com.pelredor.tripigator.profilefragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.CCPlace;
import com.pelredor.tripigator.model.CCUser;
import com.pelredor.tripigator.model.Favorites;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.utility.ViewID;
import com.pelredor.tripigator.view.CCNetworkBlurImageView;
import com.pelredor.tripigator.view.CCRoundImageView;
import com.pelredor.tripigator.view.CCWrapPanelLayout;

import java.util.ArrayList;

public class CCProfileDetailFragment extends Fragment implements View.OnClickListener
{

	private CCApplication application 					= null;
	private CCUser ccUser 								= null;
	private CCRoundImageView roundImageView 			= null;
	private CCNetworkBlurImageView networkBlurImageView = null;
	private TextView tvName 							= null;
	private TextView tvLocation 						= null;
	private TextView tvTripCount 						= null;
	private TextView tvMyFav 							= null;
	private TextView tvMyTrips 							= null;
	private TextView tvShared 							= null;

	private CCWrapPanelLayout wrapPanelDestination 		= null;

	public CCProfileDetailFragment()
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		application = (CCApplication) getActivity().getApplication();
		// onCreate runs before onCreateView, so ccUser is already set when setDataToUI reads it.
		ccUser      = ((CCHomeActivity) getActivity()).getCcUser();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		View view = inflater.inflate(R.layout.fragment_ccprofile_detail, null);

		// initUI must run first, because setDataToUI writes into the view fields assigned there
		// and would throw a NullPointerException on unassigned ones.
		initUI(view);

		setDataToUI();

		CCUtility.sendGAScreen(getActivity(), "Profile_Detail");

		return view;
	}

	private void initUI(View view)
	{
		// Both icon ids are non-zero, so both icons stay visible and the right (settings) icon
		// gets this fragment as its click listener.
		setUpTopBarUI(view, getResources().getString(R.string.profile),
				R.drawable.nav_brand_logo, R.drawable.nav_account_settings);

		roundImageView          = (CCRoundImageView) view.findViewById(R.id.imgUserProfilePic);
		networkBlurImageView    = (CCNetworkBlurImageView) view.findViewById(R.id.imgBlurProfilePic);
		tvName                  = (TextView) view.findViewById(R.id.tvUserName);
		tvLocation              = (TextView) view.findViewById(R.id.tvUserLocation);
		tvTripCount             = (TextView) view.findViewById(R.id.tvTripsCount);
		tvMyFav                 = (TextView) view.findViewById(R.id.tvMyFavCount);
		tvMyTrips               = (TextView) view.findViewById(R.id.tvMyTripsCountDetail);
		tvShared                = (TextView) view.findViewById(R.id.tvSharedCount);
		wrapPanelDestination    = (CCWrapPanelLayout) view.findViewById(R.id.wrapPanel_destination_been);

		view.findViewById(R.id.relMyFav).setOnClickListener(this);
		view.findViewById(R.id.relTripCount).setOnClickListener(this);
		view.findViewById(R.id.relShareCount).setOnClickListener(this);
		view.findViewById(R.id.imgBtnEdit).setOnClickListener(this);

	}

	private void setDataToUI()
	{

		// With a null user, every view keeps its layout defaults and the destination panel is not
		// built here.
		if (ccUser != null)
		{

			// The default blur image stays in place whenever no picture is set below, for example
			// when the profile URL is empty.
			networkBlurImageView.setDefaultImageResId(R.drawable.default_profile_blur_main);

			if (!TextUtils.isEmpty(ccUser.getProfileUrl()))
			{
				Bitmap bitmap = null;

				// For Facebook and Google+ logins the profile field holds a URL that is loaded
				// through the shared Volley image loader. For manual logins the same field holds a
				// base64-encoded image that is decoded locally. Any other login type leaves both
				// images at their defaults.
				switch (ccUser.getLoginType())
				{

				case FACEBOOK:
				case GOOGLE_PLUS:

					roundImageView.setImageUrl(ccUser.getProfileUrl(),
							VolleyHelper
							.getInstance(
									getActivity()
									.getApplicationContext())
									.getImageLoader());

					networkBlurImageView.setImageUrl(ccUser.getProfileUrl(),
							VolleyHelper
							.getInstance(
									getActivity()
									.getApplicationContext())
									.getImageLoader());
					break;

				case MANUAL:
					bitmap = CCUtility.base64StringToImage(ccUser
							.getProfileUrl());

					roundImageView.setLocalImageBitmap(bitmap);
					networkBlurImageView.setLocalImageBitmap(bitmap);
					break;
				}

			}

			tvName.setText(ccUser.getName());

			// Without a location, the location label keeps its layout text.
			if (ccUser.getLocation() != null)
			{
				tvLocation.setText(CCUtility.getOnlyDestinationName(ccUser
						.getLocation()));
			}

			// For example, 3 trips gives the two-line label "3\nTrips"; the detail counter below
			// gets just "3".
			tvTripCount.setText(String.valueOf(ccUser.getTripCounts())
					+ "\nTrips");
			tvMyTrips.setText(String.valueOf(ccUser.getTripCounts()));

			tvMyFav.setText(String.valueOf(ccUser.getFavouritesCount()));

			tvShared.setText(String.valueOf(ccUser.getSharedTripCount()));

			setVisitedDestination();

			try
			{
				// The cached favorites response overrides the user's favorites count when it
				// parses and has a places list. For example, a user count of 5 with 7 cached
				// places shows 7. Any exception while reading or parsing is printed, and the
				// user's count stays.
				String strResponse = CCUtility
						.getUserFavoriteJsonResponse(getActivity().getApplication());

				if (strResponse != null && strResponse.length() > 0)
				{

					Favorites favorites = new Gson().fromJson(strResponse,Favorites.class);

					if (favorites != null && favorites.getPlaces() != null)
					{

						tvMyFav.setText(String.valueOf(favorites.getPlaces().size()));
					}

				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

		}

	}

	/**
	 * Rebuilds the destination panel from the user's visited places, one rounded-border TextView
	 * per place, inserted at index i so the panel keeps the list's order. ccUser must be non-null;
	 * both callers check this first.
	 */
	private void setVisitedDestination()
	{
		wrapPanelDestination.setHorizontalSpacing(6);
		wrapPanelDestination.setVerticalSpacing(6);

		// Clears both the panel's own child list and its views, so rebuilding from onResume does
		// not duplicate tags. onResume also runs right after the first onCreateView, so the panel
		// is built twice on first display.
		wrapPanelDestination.getChildrens().clear();
		wrapPanelDestination.removeAllViews();

		TextView txtDest     = null;
		ViewID viewIDGenerator = ViewID.getInstance();

		ArrayList<CCPlace> lstDestinations = ccUser.getVisitedDestinations();

		if (lstDestinations != null)
		{
			for (int i = 0; i < lstDestinations.size(); i++)
			{
				txtDest = new TextView(getActivity().getApplicationContext());

				txtDest.setText(CCUtility.getOnlyDestinationName(lstDestinations
						.get(i).getName()));

				txtDest.setPadding(12, 8, 12, 8);

				txtDest.setTextAppearance(getActivity()
						.getApplicationContext(),
						android.R.style.TextAppearance_DeviceDefault_Medium);
				txtDest.setBackgroundResource(R.drawable.shape_textview_round_border);
				txtDest.setTextColor(getResources().getColor(
						R.color.destination_been_to_text_field));

				// Each tag gets a unique id from the shared ViewID generator.
				txtDest.setId(viewIDGenerator.getUniqueId());

				wrapPanelDestination.addView(txtDest, i);
			}
		}

		// Requests a redraw after the children have changed.
		wrapPanelDestination.postInvalidate();
	}

	/*
	 * This method work for customizing top bar
	 */
	public void setUpTopBarUI(View rootView, String title, int leftIconId,
			int rightIconId)
	{
		// 1. Initialise UI element
		TextView tvTopBarTitle = (TextView) rootView
				.findViewById(R.id.tv_topbar_title);
		ImageView imageViewTopBarLeftIcon = (ImageView) rootView
				.findViewById(R.id.imageView_topbar_left_icon);
		ImageButton imageButtonTopBarRightIcon = (ImageButton) rootView
				.findViewById(R.id.imageButton_topbar_right_icon);

		// 2. Set Title
		tvTopBarTitle.setText(title);

		// 3. Set left icon
		if (leftIconId == 0)
			imageViewTopBarLeftIcon.setVisibility(View.INVISIBLE);
		else
			imageViewTopBarLeftIcon.setBackgroundResource(leftIconId);

		// 4. Set right icon(setting icon)
		if (rightIconId == 0)
			imageButtonTopBarRightIcon.setVisibility(View.INVISIBLE);
		else
		{
			imageButtonTopBarRightIcon.setBackgroundResource(rightIconId);
			// A tap on the right icon reaches onClick, which launches the profile activity.
			imageButtonTopBarRightIcon.setOnClickListener(this);
		}

		// 5. Set back button on top (navigate back)
		rootView.findViewById(R.id.rl_topbar_back_button_container)
		.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		// Every branch delegates to the host CCHomeActivity; only the My Trips branch also sends
		// an analytics event.
		switch (v.getId())
		{
		case R.id.imageButton_topbar_right_icon:
			((CCHomeActivity) getActivity())
					.launchProfileActivity(13);
			break;
		case R.id.relMyFav:
			((CCHomeActivity) getActivity()).addMyFavoritesFragment();
			break;
		case R.id.relTripCount:
			CCUtility.sendGA(getActivity(), "Profile_Detail", "My_Trips", "mytrip_selected", null, null);
			((CCHomeActivity) getActivity()).addMyTripFragment();
			break;
		case R.id.relShareCount:
			((CCHomeActivity) getActivity()).addSharedTripsFragment();
			break;
		case R.id.imgBtnEdit:
			((CCHomeActivity) getActivity()).addAvoidDestinationFragment();
			break;
		case R.id.rl_topbar_back_button_container:
			// Back pops the fragment back stack immediately when it has entries and otherwise
			// finishes the activity.
			if (getActivity().getSupportFragmentManager()
					.getBackStackEntryCount() > 0)
				getActivity().getSupportFragmentManager()
				.popBackStackImmediate();
			else
			{
				getActivity().finish();
			}
			break;
		}

	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Re-reads the user on every resume, but only the destination panel is refreshed; the name
		// and counts keep what onCreateView set.
		ccUser = ((CCHomeActivity) getActivity()).getCcUser();
		if (ccUser != null)
			setVisitedDestination();
	}

}
