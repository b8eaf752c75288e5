/*
 * Shows one trip plan as a fixed-height card page, filled from plans held by CCHomeActivity and
 * opened in full when tapped. create() packs the page index, page count, trip flags and trip
 * name/id into the arguments, and onCreate() reads them back. onCreateView() picks one of two
 * layouts and waits for the first layout pass. onGlobalLayout() then measures the view, shrinks
 * the shared rootHeight from the base class, calls iniUI() once and removes itself. iniUI() picks
 * the ModelPlan and stacks line, between and bottom views whose heights come from rootHeight.
 * onClick() hands the plan and request params to the activity and opens the trip detail.
 */
package com.pelredor.tripigator.cardview;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.ModelPlan;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.model.Planned;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.tripshared.model.SharedWithMe;
import com.pelredor.tripigator.utility.CCConstants;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCNetworkRoundedCornerBlurImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * This class is responsible for showing a fragment on viewpager
 * 
 */
public class CCTripPlanFragmentNoScroll extends CCTripPlanFragmentBase
		implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

	private static final String POS = "pos";

	private static final String NUM_PAGES = "num_pages";

	private static final String IS_MY_TRIP = "is_my_trip";

	private static final String IS_SHARED_TRIP = "is_shared_trip";

	private static final String TRIP_ID = "TRIP_ID";

	/**
	 * Bundle key for the trip name; the arguments are written and read with this same key, so its
	 * text only has to match itself.
	 */
	private static String TRIP_NAME = "TRIP_ NAME";

	private int numPages;

	private int position = 0;

	private ModelPlan modelPlan;

	private TextView tvRated;

	/**
	 * Static, so every instance shares one listener set from outside; iniUI() attaches it to the
	 * more icon and tags the icon with the card position so the listener can tell which card was
	 * tapped.
	 */
	public static View.OnClickListener listner;

	private View ivVpMore;

	private View rl;

	private Gson gson;

	private String tripId;

	private String tripName;

	private boolean isMyTrip = false;

	private boolean isSharedTrip = false;

	private LinearLayout ll;

	private TextView tvTripName;

	/**
	 * The method create the custom fragment with the arguments
	 * 
	 * @param pos
	 * @param numPages
	 * @param tripName
	 * @param tripId
	 * @param isSharedTrip
	 * @param isMyTrip
	 * @return
	 */
	public static CCTripPlanFragmentNoScroll create(int pos, boolean isMyTrip,
			boolean isSharedTrip, int numPages, String tripName, String tripId) {
		CCTripPlanFragmentNoScroll fragment = new CCTripPlanFragmentNoScroll();
		Bundle args = new Bundle();
		args.putInt(POS, pos);
		args.putBoolean(IS_MY_TRIP, isMyTrip);
		args.putBoolean(IS_SHARED_TRIP, isSharedTrip);
		args.putInt(NUM_PAGES, numPages);
		args.putString(TRIP_NAME, tripName);
		args.putString(TRIP_ID, tripId);
		fragment.setArguments(args);

		return fragment;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelredor.tripigator.cardview.CCTripPlanFragmentBase#
	 * onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			position = getArguments().getInt(POS);
			numPages = getArguments().getInt(NUM_PAGES);
			isMyTrip = getArguments().getBoolean(IS_MY_TRIP);
			isSharedTrip = getArguments().getBoolean(IS_SHARED_TRIP);

			// Trip id and name are read only for my or shared trips; for other plans they stay
			// null and are passed on as null in onClick().
			if (isMyTrip || isSharedTrip) {
				tripId = getArguments().getString(TRIP_ID);
				tripName = getArguments().getString(TRIP_NAME);
			}
		}

		// The host activity must be a CCHomeActivity, or this cast throws.
		homeActivity = (CCHomeActivity) getActivity();

		gson = new Gson();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelredor.tripigator.cardview.CCTripPlanFragmentBase#
	 * onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
	 * android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		int resId = R.layout.trip_plan_layout_no_scroll;

		// My and shared trips use a layout with the trip name and more icon; other plans use the
		// plain layout.
		if (isMyTrip || isSharedTrip) {
			resId = R.layout.my_trip_layout_no_scroll;
		}

		rootView = (ViewGroup) inflater.inflate(resId, container, false);

		doFindViewById();

		// the UI is built once the view has been measured
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

		return rootView;
	}

	/**
	 * This method responsible for finding the Fragment view elements
	 */
	private void doFindViewById() {

		tvRated = (TextView) rootView.findViewById(R.id.tvRated);
		ll = (LinearLayout) rootView.findViewById(R.id.llTopLayout);

		rl = rootView.findViewById(R.id.vDefaultBack);

		// These views are looked up only for my or shared trips, and iniUI() uses them only under
		// the same condition.
		if (isMyTrip || isSharedTrip) {
			ivVpMore = rootView.findViewById(R.id.ivTripPlanMore);
			tvTripName = (TextView) rootView.findViewById(R.id.tvTripName);
		}
		rootView.findViewById(R.id.llTopLayout).setOnClickListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelredor.tripigator.cardview.CCTripPlanFragmentBase#
	 * onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelredor.tripigator.cardview.CCTripPlanFragmentBase#
	 * onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The method will create the view on the fragment and will attach all the
	 * child views
	 */
	private void iniUI() {
		if (isMyTrip) {
			// The page position indexes straight into the activity's planned list; an out-of-range
			// index throws and is swallowed by onGlobalLayout().
			Planned tripData = ((CCHomeActivity) getActivity()).getMyTrips()
					.getPlanned().get(position);

			modelPlan = new ModelPlan();
			modelPlan.setTrip(tripData.getTripData().getTrip());
			modelPlan.setTripCost(tripData.getTripData().getTripCost());
			modelPlan.setTripScore(tripData.getTripData().getTripScore());

			setText(tvTripName, tripData.getTripData().getTripName());
		} else if (isSharedTrip) {
			SharedWithMe tripData = ((CCHomeActivity) getActivity())
					.getSharedTrips().getSharedWithMe().get(position);

			modelPlan = new ModelPlan();
			modelPlan.setTrip(tripData.getTripData().getTrip());
			modelPlan.setTripCost(tripData.getTripData().getTripCost());
			modelPlan.setTripScore(tripData.getTripData().getTripScore());

			setText(tvTripName, tripData.getTripData().getTripName());
		} else {
			modelPlan = ((CCHomeActivity) getActivity()).getLstTripPlans()[position];
		}

		// Labels are 1-based: for position 2 of 5 pages a my or shared trip shows "3  of  5", a
		// plain plan shows the rated_ string followed by 3.
		if (!isMyTrip && !isSharedTrip)
			setText(tvRated, getString(R.string.rated_) + (position + 1));
		else
			setText(tvRated, (position + 1) + "  of  " + numPages);

		if (isMyTrip || isSharedTrip) {
			ivVpMore.setTag(Integer.valueOf(position));
			ivVpMore.setOnClickListener(listner);
		}

		// One less than the number of trip entries, for example 4 for a five-entry trip.
		int totalSize = modelPlan.getTrip().size() - 1;

		setUpCommonElements(modelPlan, rl, true, totalSize, this, false);

		int numIterations = getNumberOfIterations(modelPlan, totalSize);

		int numIterationsForNoScroll;

		// Short trips give up one more top-view height from the space left for the lines.
		if (totalSize < 5)
			rootHeight = rootHeight - topViewHeight;

		// At most two between views are drawn on this card; the uncapped count still decides line
		// heights in addParallelLines().
		if (numIterations > 2)
			numIterationsForNoScroll = 2;
		else
			numIterationsForNoScroll = numIterations;

		// Worked example: rootHeight 1000, topViewHeight 100 and two iterations give 1000 - 100 *
		// 2.8 * 2 = 440, the height addParallelLines() then divides.
		rootHeight = (int) (rootHeight - topViewHeight * 2.8
				* numIterationsForNoScroll);

		// Each pass adds a line and then a between view; with totalSize 4 the between views use
		// entries 3 and then 2.
		for (int i = 0; i < numIterationsForNoScroll; i++) {

			int left = totalSize - i;
			addParallelLines(ll, totalSize, numIterations);

			ll.addView(getBetweenView(modelPlan, left - 1, i + 1, this, true,
					false));
		}

		// A last line always separates the final between view from the bottom card.
		addParallelLines(ll, totalSize, numIterations);
		boolean isScroll = false;
		RelativeLayout bottomView = getBottomView(totalSize, isScroll);
		ll.addView(bottomView);

		// Entry 1 must exist, so a trip needs at least two entries; the cover image is set only
		// when a thumbnail URL is present.
		String imgUrl = ((ModelTrip) modelPlan.getTrip().get(1))
				.getThumbnailImageUrl();
		if(imgUrl != null) {
			CCNetworkRoundedCornerBlurImageView ivCover = (CCNetworkRoundedCornerBlurImageView) rootView.findViewById(R.id.ivNetWorkNoScroll);
			ivCover.setImageUrl(imgUrl,
					VolleyHelper.getInstance(getActivity().getApplicationContext()).getImageLoader(), true);
		}
	}

	/**
	 * This method will set the value on the TextView which is child of parent.
	 * 
	 * @param rootView
	 * @param resId
	 * @param s
	 */
	private void setText(ViewGroup rootView, int resId, String s) {
		if (rootView != null) {
			TextView tv = (TextView) rootView.findViewById(resId);
			setText(tv, s);
		}
	}

	/**
	 * If the data is null (or the text "null") it will display empty text on
	 * the view, otherwise the data is shown
	 * 
	 * @param tv
	 * @param s
	 */
	private void setText(TextView tv, String s) {
		if (tv != null) {
			// The text "null" in any letter case is shown as empty, the same as a null value.
			tv.setText((s == null || s.equalsIgnoreCase("null")) ? "" : s);
		}
	}

	/**
	 * Adds a parallel line view to the layout and sizes it from the remaining
	 * root height
	 */
	private void addParallelLines(LinearLayout ll, int totalSize,
			int numIteration) {
		// The line is added before its params are read, since addView gives a child without params
		// the layout's default params.
		RelativeLayout rrl = getParallelLine();
		ll.addView(rrl);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rrl
				.getLayoutParams();

		if (params == null)
			CCUtility.CCDisplayLogError("Layout param is null");
		else {
			boolean either = isMyTrip || isSharedTrip;

			// With rootHeight 440 a zero count gives 314 for my or shared trips and 338 otherwise,
			// a count of one gives 176, and any other count gives 44.
			if (numIteration == 0)
				params.height = (int) (rootHeight / (either ? 1.4 : 1.3));
			else if (numIteration == 1)
				params.height = (int) (rootHeight / (2.5));
			else
				params.height = rootHeight / 10;
		}
	}

	/**
	 * The method is responsible for adding the bottom most destination card
	 * 
	 * @param totalSize
	 * @param isScroll
	 * @return
	 */
	private RelativeLayout getBottomView(int totalSize, boolean isScroll) {

		RelativeLayout rlBottom;

		// Above six, the card shows the rest as a count, so totalSize 9 reads "4 more"; an odd
		// size up to six leaves the middle slot blank; an even size shows entry totalSize / 2, for
		// example entry 2 for size 4.
		if (totalSize > 6) { // show how many more

			rlBottom = (RelativeLayout) getView(R.layout.trip_plan_bottom_more);
			TextView tvHowManyMore = (TextView) rlBottom
					.findViewById(R.id.tvHowManyMore);

			tvHowManyMore.setText(((totalSize - 5) + " more"));
		} else if (totalSize % 2 != 0) // leave middle spot blank
			rlBottom = (RelativeLayout) getView(R.layout.trip_plan_bottom_without_commute);
		else {

			rlBottom = (RelativeLayout) getView(R.layout.trip_plan_bottom_with_commute);
			int middle = totalSize / 2;
			ModelTrip trip = (ModelTrip) modelPlan.getTrip().get(middle);

			setValue(rlBottom, R.id.tvPlaceLongBottom,
					trip.getDestinationNameTrunc(), null, this, false, true);

			setValue(rlBottom, R.id.tvPlaceShortBottom,
					trip.getDestinationCode(), null, this, false, false);

			setValue(rlBottom, R.id.tvDaysLeft,
					trip.getDestination_days_text(), null, this, false, false);

			setImage(rlBottom,
					com.pelredor.tripigator.cardview.CCTripPlanFragmentBase.Direction.LEFT,
					R.id.ivCommuteRight, R.id.ivCommuteRightSmall, trip
							.getRouteInfo().getRoute(), null, this, false);

			// iniUI() passes false, so on this card the hotel and activity counts and icons are
			// hidden.
			if (isScroll) {// Show activities and hotel only in scroll

				if (trip.getHotelInfo() != null
						&& trip.getHotelInfo().getHotel() != null) {

					setValue(rlBottom, R.id.tvRightHotelCount, "1", null, this,
							false, false);
				}

				if (trip.getActivities() != null) {

					setValue(rlBottom, R.id.tvRightACtivityCount,
							trip.getActivities().size() + "", null, this,
							false, false);
				}

			} else {

				hideView(rlBottom, R.id.tvRightHotelCount);
				hideView(rlBottom, R.id.tvRightACtivityCount);
				hideView(rlBottom, R.id.ivActivityStatic);
				hideView(rlBottom, R.id.ivHotelStatic);
			}
		}

		// Each of the three bottom layouts must contain this cost view, or the call below throws.
		TextView tvApproxCostWithCommute = (TextView) rlBottom
				.findViewById(R.id.tvApproxCostStandAlone);

		tvApproxCostWithCommute
				.setText(modelPlan.getTripCost() + "");

		// My and shared trips hide the cost row after it has been filled.
		if (isMyTrip || isSharedTrip)
			rlBottom.findViewById(R.id.llCostDisplay).setVisibility(View.GONE);

		return rlBottom;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The analytics screen name depends on the two trip flags, and the value sent is the
		// 1-based card position.
		CCUtility.sendGA(getActivity(), CCConstants.GA.SCREEN.whichCardView(isMyTrip,
				isSharedTrip), "Results", "card_selected",
				numPages + "", position + 1L);

		homeActivity.setTripPlanCustomized(null);
		ModelPlan clonedTrip;

		if (!isMyTrip && !isSharedTrip) {
			// Deep copy through GSON so that changes made by the user
			// in one tab do not affect other tabs.
			String json = gson.toJson(modelPlan);
			clonedTrip = gson.fromJson(json, ModelPlan.class);

		} else
			clonedTrip = modelPlan;

		homeActivity.setTripPlanCustomized(clonedTrip);
		homeActivity.setPlanIndex(position);

		// setTripPlanParam() reads the plan index, so it must run after setPlanIndex() above.
		if (isMyTrip || isSharedTrip)
			setTripPlanParam();

		homeActivity.addIndividualTripFragment(isMyTrip, isSharedTrip,
				tripName, tripId);
	}

	/**
	 * This method will set other parameter on the request from my trip and
	 * shared trip
	 */
	private void setTripPlanParam() {
		int pos = homeActivity.getPlanIndex();
		// Defaults of one adult and no children are kept when the trip data or its counts are
		// missing.
		String adult = "1", children = "0";
		if (isMyTrip) {
			Planned plannedTrip = homeActivity.getMyTrips().getPlanned()
					.get(pos);
			if (plannedTrip != null && plannedTrip.getTripData() != null) {

				if (plannedTrip.getTripData().getAdults() != null)
					adult = plannedTrip.getTripData().getAdults();
				if (plannedTrip.getTripData().getChildren() != null)
					children = plannedTrip.getTripData().getChildren();
			}
		} else if (isSharedTrip) {
			SharedWithMe plannedTrip = homeActivity.getSharedTrips()
					.getSharedWithMe().get(pos);
			if (plannedTrip != null && plannedTrip.getTripData() != null) {

				if (plannedTrip.getTripData().getAdults() != null)
					adult = plannedTrip.getTripData().getAdults();
				if (plannedTrip.getTripData().getChildren() != null)
					children = plannedTrip.getTripData().getChildren();
			}
		}
		// The adults and children pairs become the plan request parameters on the activity.
		List<BasicNameValuePair> urlParams = new ArrayList<BasicNameValuePair>();
		urlParams.add(new BasicNameValuePair("adults", adult));
		urlParams.add(new BasicNameValuePair("children", children));

		((CCHomeActivity) getActivity()).setPlanRequestParam(urlParams);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.ViewTreeObserver.OnGlobalLayoutListener#onGlobalLayout()
	 */
	@Override
	public void onGlobalLayout() {
		// For plain plans the top view height is taken off twice; for my or shared trips it is
		// taken off once along with the extra trip header. For example, root 1200 and top 100
		// leave 1000 for a plain plan.
		rootHeight = rootView.getHeight();
		topViewHeight = rootView.findViewById(R.id.rlTopView)
				.getMeasuredHeight();
		rootHeight = rootHeight - topViewHeight;

		if (!isMyTrip && !isSharedTrip)
			rootHeight = rootHeight - topViewHeight;
		else {
			int layoutTopHeight = rootView.findViewById(
					R.id.rlMyTripAdditionalLayout).getMeasuredHeight();
			rootHeight = rootHeight - layoutTopHeight;
		}

		// Any failure while building the card is printed and swallowed, so the listener is still
		// removed below.
		try {
			iniUI();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Before API 16 the removal method had the older name; removing the listener keeps iniUI()
		// from running on later layout passes.
		if (Build.VERSION.SDK_INT < 16)
			rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		else
			rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}
}
