/*
 * Loads the user's planned trips from the server one page at a time and shows them either as a
 * swipeable pager of card fragments or as a list, switched by a toolbar button. onCreate clears
 * the trip array held by CCHomeActivity and requests page 1. onAPIResponse appends each page to
 * that shared array, which both the pager adapter and the list adapter read. More pages are
 * requested when the pager nears its last card or the list asks for more. pageNumber is advanced
 * before each request and rolled back when the request fails.
 */
package com.pelredor.tripigator.cardview;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.ModelPlan;
import com.pelredor.tripigator.model.ModelPlanPaginated;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.tripigatorInterface.CCOnLoadMoreListViewListener;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCLineProgressBarView;
import com.pelredor.tripigator.view.CCListViewFadeView;
import com.pelredor.tripigator.view.ToggleSwipeViewPager;

import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CCTripPlanViewPagerFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,ViewPager.OnPageChangeListener,APIObserver,DialogInterface.OnDismissListener, CCOnLoadMoreListViewListener{

	/**
	 * Request code passed to VolleyHelper and to the progress dialog, and matched again in
	 * onAPIResponse.
	 */
	private static final int API_GET_PLANNED_TRIPS = 10;

	private CCHomeActivity home;
	private CCApplication application;

	private PagerAdapter mPagerAdapter;
	private ToggleSwipeViewPager mPager;
	private CCListViewFadeView  scroll;
	private View rootView;


	private String startDate,endDate;
	private ModelPlanPaginated paginated;

	/**
	 * pageNumber is the last page requested. totalPageCount is derived from the server's trip
	 * count at five trips per page. selectedPager is the last pager position selected, which
	 * refreshUI restores.
	 */
	private int pageNumber=1,
				totalPageCount=0,selectedPager=0;

	private TextView tvTitle,tvEmptyView;

	private ImageView ivToggleView;

	/**
	 * True between onResume and onPause, and set false on an item click, so a response that
	 * arrives while the fragment is hidden still stores its data but does not refresh the views.
	 */
	private boolean proceed=true;

	private Type type = Type.PAGER;

	private enum Type{
		 PAGER,LIST
	}

	private View fl;

	private CCLineProgressBarView lineProgressBarView=null;
	private Handler handler=new Handler();

	private boolean firstTime=true;

	private Handler getHandler(){
		if(handler==null){
			handler=new Handler();
		}

		return handler;
	}

	@Override
	public void onLoadMore() {
		// Both checks must pass. With 12 trips, totalPageCount is 3; after page 3, pageNumber 3 <=
		// 3 still holds, but 12 held trips is not less than 12, so no fourth request is made.
		if(pageNumber<=totalPageCount && ( home.getLstTripPlans().length < paginated.getTripsCount().intValue())){
			pageNumber++;
			fetchPlans(false, pageNumber);
		}else{
			//Handle Request as not required
			scroll.onLoadMoreComplete();
		}
		
	}

	private boolean firstTimeHelpScreen=true;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application=(CCApplication)getActivity().getApplication();
		home=(CCHomeActivity)getActivity();
		// Clears trips kept from an earlier instance so the first response replaces the array
		// instead of appending to it.
		home.setLstTripPlans(null);
		fetchPlans(true, 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView =  inflater.inflate(R.layout.trip_plan_main_layout, container, false);

		try{
			// Exceptions are swallowed here so a view is still returned even if setup fails part
			// way.
			doCreateView();
		}catch (Exception e) {
			e.printStackTrace();
		}

		CCUtility.sendGAScreen(getActivity(), "Card_View_Planned");

		return rootView;
	}



	private void doCreateView(){


			fl=rootView.findViewById(R.id.fl);



			// The content container is hidden only on the first view creation. It is made visible
			// two seconds after a response arrives.
			if(firstTime){
				fl.setVisibility(View.INVISIBLE);
				firstTime=false;
			}

			initUI();



			// When the view is recreated, for example on return from the back stack, data loaded
			// earlier is shown again without a new request.
			if(home!=null && home.getLstTripPlans() != null){

				refreshUI();
			}

	}

	private void fetchPlans(boolean showProgress,int page){

		try{

		if (application.isOnline()) {

			if(showProgress)
				application.showProgressDialog(getActivity(), getString(R.string.creating_plans_please_wait), true,API_GET_PLANNED_TRIPS);


			// The activity's parameter list is reused across requests. A trailing "page" entry
			// from the previous call is removed so only one is sent. Only the last element is
			// checked, and an empty list throws here, which is caught below.
			List<BasicNameValuePair> planRequestParam=((CCHomeActivity) getActivity()).getPlanRequestParam();
			BasicNameValuePair nv=planRequestParam.get(planRequestParam.size()-1);

			if(nv.getName().equalsIgnoreCase("page")){
				planRequestParam.remove(nv);
			}

			planRequestParam.add(new BasicNameValuePair("page", String.valueOf(page)));
			
			VolleyHelper.getInstance(getActivity().getApplicationContext()).getPlannedTrips(API_GET_PLANNED_TRIPS, planRequestParam, this);
		} else {

			// When offline on page 1, only the connection error is shown; the pager and list stay
			// empty.
			application.displayInternetConnectionError(getActivity(), this);
			// A load-more that could not be sent is asked for again by the next one.
			if(page>1){
				pageNumber--;
				lineProgressBarView.setVisibility(View.GONE);
				scroll.onLoadMoreComplete();
			}
		}
		
		}catch (Exception e) {
			e.printStackTrace();
		}catch (Error e) {
			// Error is caught as well as Exception, so failures while building the request never
			// leave this method.
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		proceed=true;
		super.onResume();
	}

	private void setStartAndEndDate(){

		// Scans the request parameters for start-date and end-date; if a name repeats, the later
		// entry wins. Both values are then converted to display form.
		List<BasicNameValuePair> param=home.getPlanRequestParam();

		if(param!=null){

			for(BasicNameValuePair nv:param){

				if(nv!=null && CCUtility.nullCheck(nv.getName())
						&& CCUtility.nullCheck(nv.getValue())){

					if(nv.getName().equalsIgnoreCase("start-date")){

						startDate=nv.getValue();
					}

					if(nv.getName().equalsIgnoreCase("end-date")){

						endDate=nv.getValue();
					}

				}

			}

		}

		startDate=parseDate(startDate);
		endDate=parseDate(endDate);


	}

	/**
	 * Reads the day from characters 0-1 and the month number from characters 3-4. For example,
	 * "07" and "11" give "07 " plus the name returned by getMonthFromNum(11). Null or too-short
	 * input throws and yields an empty string.
	 */
	private String parseDate(String s){
		String result = null;

		try {

			String month=CCUtility.getMonthFromNum(Integer.parseInt(s.substring(3,5)));

			// Capitalises the first letter of the month name and lower-cases the rest.
			month=month.toUpperCase(Locale.getDefault()).charAt(0)+ month.toLowerCase(Locale.getDefault()).substring(1, month.length());

			String day=s.substring(0,2);

			result=day + " " + month;

		} catch (Exception e) {
			e.printStackTrace();
			CCUtility.CCDisplayLogError("Failed to convert date");

			result="";
		}

		return result;
	}



	private void initUI(){

		lineProgressBarView=(CCLineProgressBarView)rootView.findViewById(R.id.line_progress_bar_trip_plan);
		lineProgressBarView.setVisibility(View.GONE);

		scroll = (CCListViewFadeView) rootView.findViewById(R.id.llScrollCards);
		scroll.setOffsetBeforeLoad(2);
		scroll.setOnItemClickListener(this);
		scroll.setOnLoadMoreListener(this);


		tvTitle=(TextView)rootView.findViewById(R.id.tv_topbar_title);

		mPager = (ToggleSwipeViewPager) rootView.findViewById(R.id.pager);
		
		mPager.setClipToPadding(false);
		// The 4 dp margin is converted to pixels so the gap between cards scales with screen
		// density.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		mPager.setPageMargin(margin);
		mPager.setOnPageChangeListener(this);

		// Uses the child fragment manager because each page is a fragment nested inside this one.
		mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());

		mPager.setAdapter(mPagerAdapter);

		rootView.findViewById(R.id.rl_topbar_back_button_container).setOnClickListener(this);

		ivToggleView=(ImageView)rootView.findViewById(R.id.ivToggleListView);
		ivToggleView.setOnClickListener(this);

		setStartAndEndDate();

		// The type field outlives view recreation, so the last chosen mode is restored here.
		if (type == Type.PAGER) {
			hideListView();
		} else {
			showListView();
		}

		tvEmptyView=(TextView)rootView.findViewById(R.id.tvEmptyView);
	}

	private void refreshUI(){



			// Shows the server's total trip count, not the number loaded so far. This needs
			// paginated to be set, which happens together with the trip array.
			tvTitle.setText(paginated.getTripsCount()+" "+ home.getString(R.string.plans_fund));
			
			// Swiping is turned off when there is at most one trip.
			mPager.setSwipable(paginated.getTripsCount().intValue() > 1);
			mPagerAdapter.notifyDataSetChanged();

			// The saved position is applied only if it is within the adapter's current count.
			if(selectedPager > -1 && selectedPager < mPager.getAdapter().getCount()){
				mPager.setCurrentItem(selectedPager);
			}


			// remember the list's scroll position so it survives the adapter swap
			int lastViewedPosition = scroll.getFirstVisiblePosition();
			View firstChild=scroll.getChildAt(0);
			int firstChildTop=firstChild==null?0:firstChild.getTop();


			// A new list adapter is built over the whole accumulated array on each refresh.
			CCPlanTripsListAdapter listAdapter = new CCPlanTripsListAdapter(getActivity(),R.layout.list_of_plans_toggle_item_main, home.getLstTripPlans());


			scroll.setAdapter(listAdapter);
			
			scroll.setSelectionFromTop(lastViewedPosition, firstChildTop);

	}

	protected void showListView() {
		ivToggleView.setImageResource(R.drawable.nav_grid_view);
		type = Type.LIST;

		mPager.setVisibility(View.INVISIBLE);
		scroll.setVisibility(View.VISIBLE);
	}

	protected void hideListView() {
		ivToggleView.setImageResource(R.drawable.menu_task);
		type = Type.PAGER;

		mPager.setVisibility(View.VISIBLE);
		scroll.setVisibility(View.INVISIBLE);
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.rl_topbar_back_button_container:{

			getActivity().getSupportFragmentManager().popBackStack();

		}
			break;

		case R.id.ivToggleListView:{
			
			if (type == Type.LIST) {
				hideListView();
			} else {
				showListView();
			}
			
		}
			break;


		default:
			break;
		}
	}

	@Override
	public void onPause() {
		proceed=false;
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Stops a pending response from refreshing this fragment's views while the trip detail
		// screen is shown.
		proceed=false;
		CCUtility.CCDisplayLogError("made proceed false");
		application.dismissProgressDialog();

		Gson gson = new Gson();
		home.setTripPlanCustomized(null);

		// The Gson round trip produces a separate ModelPlan, so edits to the customised plan do
		// not change the entry in the shared array. The item id is used as the array index.
		String json=gson.toJson(home.getLstTripPlans()[(int)id]);
		ModelPlan clonedTrip=gson.fromJson(json, ModelPlan.class);
		home.setTripPlanCustomized(clonedTrip);//own it for submitting

		home.setPlanIndex((int)id);

		home.addIndividualTripFragment(false,false,null,null);
	}


	@Override
	public void onAPIResponse(boolean success, String response,
			int responseCode, int apiIndex) {

		CCUtility.CCDisplayLog("Success: "+success);
		CCUtility.CCDisplayLog("response: "+response);
		CCUtility.CCDisplayLog("responseCode: "+responseCode);

		if(success){

			switch (apiIndex) {

			case API_GET_PLANNED_TRIPS:{


				try{

					paginated=null;
					Gson gson=new Gson();
					paginated=gson.fromJson(response, ModelPlanPaginated.class);

					// A null trip list throws here. The catch below then tries to show the
					// server's error message.
					ModelPlan[] myTypes=paginated.getTrips()
							.toArray(new ModelPlan[paginated.getTrips().size()]);



					if(myTypes!=null && myTypes.length>0){

						if(home.getLstTripPlans()==null){
							home.setLstTripPlans(myTypes);
						}else{

							// Appends the new page after the existing trips by copying both arrays
							// into a new one of combined length.
							int oldSize=home.getLstTripPlans().length;
							int newSetSize=myTypes.length;

							int newSize=oldSize+newSetSize;


							ModelPlan[] newTrips=new ModelPlan[newSize];

							System.arraycopy(home.getLstTripPlans(), 0, newTrips, 0, oldSize);
							home.setLstTripPlans(null);


							System.arraycopy(myTypes, 0, newTrips, oldSize, newSetSize);


							home.setLstTripPlans(newTrips);
						}




						// Five trips per page; for example, 12 trips gives ceil(2.4) = 3 pages.
						totalPageCount=(int) Math.ceil(paginated.getTripsCount().intValue()/5.0);

						lineProgressBarView.setVisibility(View.GONE);
						scroll.onLoadMoreComplete();

						if(proceed){

							refreshUI();
						}

					
						
						
						// The help screen check runs only once per fragment instance, after the
						// first non-empty page.
						if(firstTimeHelpScreen){
							home.checkHelpScreenStatus(CCTripPlanViewPagerFragment.class.getSimpleName(),2);


						firstTimeHelpScreen=false;
						}
					}else{

						noPlansFound();

					}


				}catch (Exception e) {

					CCUtility.CCDisplayLogError("Exception "+e.toString());

					try{

						// If the response could not be read as trips, it is parsed as a JSON
						// object and its "message" is shown. If that also fails, the error is only
						// logged.
						String errorMessage=new JSONObject(response).optString("message");
						application.setupSingleButtonDialog(getActivity(),
								getString(R.string.error),
								errorMessage,
								getString(R.string.close),
								-1, this);

					}catch(Exception e2){

						CCUtility.CCDisplayLog("God hep us, Neither array nor object Exception "+e2.toString());
					}
				}


				break;
			}

			default:
				break;
			}
		}else{

			// On failure, the empty state is shown only when nothing has been loaded. The page
			// number is rolled back so the next load-more asks for the same page again.
			if(home.getLstTripPlans()==null){
				noPlansFound();
			}
			if(pageNumber>1){
				pageNumber--;
			}
		}

		// On both success and failure, the progress dialog is dismissed and the content revealed
		// after 2000 ms.
		getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {

				application.dismissProgressDialog();
				fl.setVisibility(View.VISIBLE);
			}
		}, 2000);

		// Resets both load-more indicators whatever the outcome, so new load-more requests can be
		// made.
		lineProgressBarView.setVisibility(View.GONE);
		scroll.onLoadMoreComplete();
	}

	private void noPlansFound(){

		tvEmptyView.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.no_plans_found);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}


	/**
	 * This method will be invoked when the current page is scrolled, either as part
	 * of a programmatically initiated smooth scroll or a user initiated touch scroll.
	 *
	 * @param position             Position index of the first page currently being displayed.
	 *                             Page position+1 will be visible if positionOffset is nonzero.
	 * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
	 * @param positionOffsetPixels Value in pixels indicating the offset from position.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}




	/**
	 * This method will be invoked when a new page becomes selected. Animation is not
	 * necessarily complete.
	 *
	 * @param position Position index of the new selected page.
	 */
	@Override
	public void onPageSelected(int position) {
		selectedPager=position;
		// The position is stored first so refreshUI can return to it after the adapter changes.
		checkIfLoadMore(position);
	}




	/**
	 * Called when the scroll state changes. Useful for discovering when the user
	 * begins dragging, when the pager is automatically settling to the current page,
	 * or when it is fully stopped/idle.
	 *
	 * @param state The new scroll state.
	 * @see ViewPager#SCROLL_STATE_IDLE
	 * @see ViewPager#SCROLL_STATE_DRAGGING
	 * @see ViewPager#SCROLL_STATE_SETTLING
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * The page count comes from the activity's shared trip array. Each page is a
	 * CCTripPlanFragmentNoScroll created for its position, with the server's total count passed
	 * along.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		
		public ScreenSlidePagerAdapter(FragmentManager fm) {

			super(fm);

		}

		@Override
		public float getPageWidth(int position) {
			return 1f;
		}

		@Override
		public Fragment getItem(int position) {
			return CCTripPlanFragmentNoScroll.create(position, false, false,paginated.getTripsCount(),null,null);
		}

		@Override
		public int getCount() {

			return home !=null && home.getLstTripPlans()!=null ? 
					home.getLstTripPlans().length
					:0;
		}

	}


	private void checkIfLoadMore(int pos){


		int totalCount = getViewPagerTotalCount();

		// Triggers when the selected page is within the last three. For example, with 10 cards
		// loaded, selecting position 7 triggers a load. The progress bar's visibility serves as a
		// guard, so no second request starts while one is showing.
		if((pos >= totalCount-2 -1) && lineProgressBarView.getVisibility()==View.GONE){
			lineProgressBarView.setVisibility(View.VISIBLE);
			loadMoreData();
		}

	}

	private int getViewPagerTotalCount() {

		int totPage=0;
		if(mPager.getAdapter() !=null){
			totPage=mPager.getAdapter().getCount();
		}
		return totPage;
	}

	private void loadMoreData(){

		// Uses the same checks as onLoadMore. When no more pages remain, it hides the pager's
		// progress bar instead of ending the list's loading state.
		if(pageNumber<=totalPageCount && ( home.getLstTripPlans().length < paginated.getTripsCount().intValue())){
			pageNumber++;
			fetchPlans(false, pageNumber);
		}else{
			//Handle Request as not required
			lineProgressBarView.setVisibility(View.GONE);
		}
		
	}

}
