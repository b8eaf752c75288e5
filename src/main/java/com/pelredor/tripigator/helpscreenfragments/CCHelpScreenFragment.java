package com.pelredor.tripigator.helpscreenfragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.cardview.CCTripPlanFragmentScroll;
import com.pelredor.tripigator.cardview.CCTripPlanViewPagerFragment;
import com.pelredor.tripigator.controllers.CCViewPagerAdapter;
import com.pelredor.tripigator.exploreFragments.CCExploreFragment;
import com.pelredor.tripigator.uicontrollers.CirclePageIndicator;
import com.pelredor.tripigator.utility.CCUtility;

import java.util.ArrayList;

/**
 * This is used for showing the help screen for the users view the corresponding screen.
 * It can be of different types as mentioned below.
 */
public class CCHelpScreenFragment extends Fragment implements View.OnClickListener {

    /**
     *  Defaulting to this type. Show everything that is available.
     */
    public final static int HELP_SCREEN_FOR_ALL = 0;
    /**
     * Explore Dashboard help Screen.
     */
    public final static int HELP_SCREEN_FOR_EXPLORE = 1;
    /**
     * Plan Activity cards help screen.
     */
    public final static int HELP_SCREEN_FOR_PLAN_A_TRIP_CARD = 2;
    /**
     * Plan Activity details help screen.
     */
    public final static int HELP_SCREEN_FOR_PLAN_A_TRIP_DETAILS = 3;

    /**
     * Filled once per view creation by setUpFragments and shared with the adapter built in
     * onCreate, so the adapter sees the pages added later.
     */
    private ArrayList<Fragment> pagerFragments = new ArrayList<>();

    private CCViewPagerAdapter viewPagerAdapter = null;


    /**
     * Kept as a field so setHelpScreenSeen, which runs on close and on destroy, knows which screen
     * was shown.
     */
    private int type = HELP_SCREEN_FOR_ALL;

    public CCHelpScreenFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before onCreateView fills pagerFragments; the adapter is handed the
        // list itself, not a filled copy.
        viewPagerAdapter = new CCViewPagerAdapter(getChildFragmentManager(),pagerFragments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so layout params from the container are not applied to the
        // root view.
        View view =  inflater.inflate(R.layout.fragment_cc_help_screen,null);

        // Without arguments, or without the "HELP_SCREEN_FOR" key, the type stays
        // HELP_SCREEN_FOR_ALL.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("HELP_SCREEN_FOR")) {
                type = bundle.getInt("HELP_SCREEN_FOR");
            }

        }
        // The pages must be in the list before initUI attaches the adapter to the pager.
        setUpFragments(type,view);
        initUI(view);
        CCUtility.sendGAScreen(getActivity(), "Help_Screen");
        return view;
    }

    /**
     *  Function to initialize the UI Elements.
     * @param view
     */
    private void initUI(View view) {

        ViewPager viewPager = (ViewPager)view.findViewById(R.id.viewPager_help_screen);
        viewPager.setAdapter(viewPagerAdapter);
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator)view.findViewById(R.id.circle_view_pager_indicator);
        circlePageIndicator.setViewPager(viewPager);

        // The root view gets this listener too, so taps on the overlay are consumed, but only
        // ivClose acts in onClick.
        view.setOnClickListener(this);
        view.findViewById(R.id.ivClose).setOnClickListener(this);
    }

    /**
     * This function is responsible for the filling up the array list with the correct fragments based
     * on the type of the fragment to be shown in the Help Screen.
     *
     * @param type
     * @param view
     */
    private void setUpFragments(int type,View view) {

        ArrayList<Integer> helpScreenList = new ArrayList<>();

        // A value outside the four constants adds no image, which leaves the pager with zero
        // pages.
        switch (type) {
            case HELP_SCREEN_FOR_PLAN_A_TRIP_CARD:
                helpScreenList.add(R.drawable.help_plan_card_overlay);
                break;
            case HELP_SCREEN_FOR_PLAN_A_TRIP_DETAILS:
                helpScreenList.add(R.drawable.help_plan_details_overlay);
                break;
            case HELP_SCREEN_FOR_EXPLORE:
                helpScreenList.add(R.drawable.help_explore_overlay);
                break;
            case HELP_SCREEN_FOR_ALL:
                helpScreenList.add(R.drawable.help_plan_card_overlay);
                helpScreenList.add(R.drawable.help_plan_details_overlay);
                helpScreenList.add(R.drawable.help_explore_overlay);
                break;
        }

        for (Integer assetId : helpScreenList ) {
            pagerFragments.add(CCHelpScreenPagerFragment.initialize(assetId));
        }
        // A single page needs no position dots; INVISIBLE keeps the space the indicator takes up
        // in the layout.
        if (helpScreenList.size() == 1) {
            view.findViewById(R.id.circle_view_pager_indicator).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                // Marked before popping the back stack; onDestroy marks it again, so the flag is
                // written twice on close.
                setHelpScreenSeen();
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((CCHomeActivity)getActivity()).setSelectedMenuColor(R.id.tv_drawer_home);
        setHelpScreenSeen();
    }

    /**
     * This function is used for setting up the value for the corresponding help screen
     * that has been believed to have been shown.
     */

    private void setHelpScreenSeen() {
        // HELP_SCREEN_FOR_ALL has no case, so showing every page records no screen as seen.
        switch (type) {
            case HELP_SCREEN_FOR_PLAN_A_TRIP_CARD:
                // The key is the simple class name of the screen the help belongs to, e.g.
                // "CCExploreFragment" for the explore help.
                CCUtility.setHelpScreenSeenFor(getActivity().getApplicationContext(), CCTripPlanViewPagerFragment.class.getSimpleName());
                break;
            case HELP_SCREEN_FOR_PLAN_A_TRIP_DETAILS:
                CCUtility.setHelpScreenSeenFor(getActivity().getApplicationContext(), CCTripPlanFragmentScroll.class.getSimpleName());
                break;

            case HELP_SCREEN_FOR_EXPLORE:
                CCUtility.setHelpScreenSeenFor(getActivity().getApplicationContext(), CCExploreFragment.class.getSimpleName());
                break;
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

}
