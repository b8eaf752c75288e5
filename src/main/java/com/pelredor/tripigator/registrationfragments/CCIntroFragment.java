/*
 * Landing screen with six swipeable intro pages and a circle page indicator. It offers login,
 * sign-up, or a direct jump to the home screen through the host CCLauncherActivity. Page fragments
 * and the adapter are built once in onCreate, and onCreateView attaches that adapter to a freshly
 * inflated pager, so a recreated view reuses the same adapter.
 */
package com.pelredor.tripigator.registrationfragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelredor.tripigator.CCLauncherActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.controllers.CCViewPagerAdapter;
import com.pelredor.tripigator.fragments.CCViewPagerIntroFragment;
import com.pelredor.tripigator.uicontrollers.CirclePageIndicator;
import com.pelredor.tripigator.utility.CCUtility;

import java.util.ArrayList;

public class CCIntroFragment extends Fragment implements View.OnClickListener
{

	private View rootView 									= null;
	private ArrayList<Fragment> pagerIntroFragments 		= new ArrayList<Fragment>();

	private ViewPager viewPager 							= null;
	private CCViewPagerAdapter viewPagerAdapter 			= null;

	public CCIntroFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setUpViewPagerFragments();
		// Uses the child fragment manager because the pages are nested inside this fragment.
		viewPagerAdapter = new CCViewPagerAdapter(getChildFragmentManager(), pagerIntroFragments);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		rootView = inflater.inflate(R.layout.fragment_ccintro, null);

		initUI();

		CCUtility.sendGAScreen(getActivity(), "Landing_Intro_Screen");

		return rootView;

	}

	private void initUI()
	{
		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager_intro);

		viewPager.setAdapter(viewPagerAdapter);

		CirclePageIndicator indicator = (CirclePageIndicator) rootView.findViewById(R.id.circle_view_pager_indicator);
		// The indicator is attached after setAdapter, so the pager already has its pages.
		indicator.setViewPager(viewPager);

		rootView.findViewById(R.id.bt_intro_login).setOnClickListener(this);
		rootView.findViewById(R.id.bt_intro_sign_up).setOnClickListener(this);
		rootView.findViewById(R.id.tv_get_inspired).setOnClickListener(this);
	}

	private void setUpViewPagerFragments()
	{
		// Clearing first means a repeat call rebuilds the list instead of appending a second set
		// of six pages.
		pagerIntroFragments.clear();

		// The first page shows the main logo with a null title and only a tagline. The last
		// argument counts 0 to 5, in the order the pages are added.
		pagerIntroFragments.add(CCViewPagerIntroFragment.initialize(R.drawable.tripigator_main_logo, null, getResources().getString(R.string.personalized_travel_plans_at_your_fingertips), 0));

		pagerIntroFragments.add(CCViewPagerIntroFragment.initialize(R.drawable.intro_page_1, getResources().getString(R.string.get_personalised_plans),
				getResources().getString(R.string.add_one_or_more_destinations_dont_know_where_to_go_select_interests_get_plans), 1));

		pagerIntroFragments.add(CCViewPagerIntroFragment.initialize(R.drawable.intro_page_2, getResources().getString(R.string.plan_it_together),
				getResources().getString(R.string.got_travel_Companions_collaborate_with_them_in_real_time), 2));

		pagerIntroFragments.add(CCViewPagerIntroFragment.initialize(R.drawable.intro_page_3, getResources().getString(R.string.discover_places),
				getResources().getString(R.string.find_places_matching_your_taste_looking_for_a_specific_hotel_or_activity_type_in_the_search_bar), 3));

		pagerIntroFragments.add(CCViewPagerIntroFragment.initialize(R.drawable.intro_page_4, getResources().getString(R.string.near_me_now),
				getResources().getString(R.string.find_things_to_do_hotels_restaurants_atms_hospitals_right_next_to_you), 4));

		pagerIntroFragments.add(CCViewPagerIntroFragment.initialize(R.drawable.intro_page_5, getResources().getString(R.string.build_travel_profile),
				getResources().getString(R.string.add_destinations_you_have_already_been_to_and_avoid_them_in_the_future_travel_plans), 5));
	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		// "Get inspired" goes straight to the home screen without logging in or signing up.
		case R.id.tv_get_inspired:
			((CCLauncherActivity) getActivity()).launchHomeScreen();
			break;
		case R.id.bt_intro_sign_up:
			((CCLauncherActivity) getActivity()).addSignUpFragment(false);
			break;
		case R.id.bt_intro_login:
			((CCLauncherActivity) getActivity()).addLoginFragment(false);
			break;

		}

	}
}
