/*
 * Shows the signed-in user's saved trips, fetched from the server five at a time, either as a
 * swipeable pager of cards or as a list the user can switch to. onCreate requests the first page,
 * and onAPIResponse routes each reply by request index: 25 merges a page into myTrips, 201 removes
 * a deleted trip, and 202 rebuilds the views after a rename. A card's more button stores its
 * position in indexOfView, and the rename and delete paths read it later. Both the list's
 * load-more callback and the pager nearing its end raise pageNumber and request the next page. The
 * lock and proceed flags decide whether refreshUI redraws.
 */
package com.pelredor.tripigator.mytripfragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.cardview.CCTripPlanFragmentNoScroll;
import com.pelredor.tripigator.model.CCUser;
import com.pelredor.tripigator.model.ModelPlan;
import com.pelredor.tripigator.model.MyTripsModel;
import com.pelredor.tripigator.model.Planned;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.tripigatorInterface.CCOnLoadMoreListViewListener;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCLineProgressBarView;
import com.pelredor.tripigator.view.CCListViewFadeView;
import com.pelredor.tripigator.view.CCNotificationsIconView;
import com.pelredor.tripigator.view.CCTwoButtonDialog;
import com.pelredor.tripigator.view.ToggleSwipeViewPager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the observer for its own network requests and as the click listener for its dialogs,
 * cards, list rows and pager.
 */
public class CCMyTripsFragment extends Fragment implements APIObserver,
		DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener,
		ViewPager.OnPageChangeListener, CCOnLoadMoreListViewListener {

	/**
	 * Which of the two views is showing; the toggle icon switches it, and refreshUI restores it
	 * after each redraw.
	 */
	private enum Type {
		PAGER, LIST
	};

	private CCApplication application;

	/**
	 * Stays null until the first page arrives; later pages are appended to its planned list, and
	 * the same object is handed to the home activity.
	 */
	private MyTripsModel myTrips = null;

	private CCListViewFadeView listView;
	private ImageView ivToggleView;
	private View rootView;
	private Type type = Type.PAGER;
	private TextView tvEmptyView;
	/**
	 * While true, refreshUI does nothing. It is cleared in initialize and just before a successful
	 * response is handled, then set again after the response and at the end of onResume.
	 */
	private boolean lock = false;
	private ToggleSwipeViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private CCHomeActivity home;
	private CCDialogRename renameDialog;
	private CCTwoButtonDialog confirmDialog;
	/**
	 * Position of the trip picked through a more button, or -1 before any pick; rename, delete and
	 * refreshAdapter all read it.
	 */
	private Integer indexOfView = -1;
	private CCDialogMoreOption moreDialog;
	/**
	 * Last page requested, starting at 1; a failed page request steps it back.
	 */
	private int pageNumber = 1;
	private int totalPageCount = 0;
	private int selectedPager = 0;
	private CCLineProgressBarView lineProgressBarView = null;
	/**
	 * False while paused or after a trip has been opened from the list, so that late page
	 * responses merge data without redrawing.
	 */
	private boolean proceed = true;
	private Handler handler = new Handler();
	private CCNotificationsIconView tvCount1;
	private MyTripsListAdapter listAdapter;
	private View fl;
	/**
	 * Makes fl hidden only on the first view creation; a delayed task shows it after a successful
	 * response.
	 */
	private boolean firstTime = true;
	
	/**
	 * Called by the list near its end. The page guard is checked before pageNumber is incremented.
	 */
	@Override
	public void onLoadMore() {
		if (pageNumber <= totalPageCount) {
			pageNumber++;
			getMyTrips(false, pageNumber);

		} else {
			// No further page is allowed, so only the list's loading footer is stopped.
			listView.onLoadMoreComplete();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		application = (CCApplication) getActivity().getApplication();

		// The first page is requested with a blocking progress dialog before the view exists.
		getMyTrips(true, 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.trip_plan_main_layout, container,
				false);
		// Setup errors are only printed, and the root view is still returned.
		try {
			doCreateView();
		} catch (Exception e) {
			e.printStackTrace();
		}CCUtility.sendGAScreen(getActivity(), "Card_View_My_Trips");

		return rootView;
	}

	private void doCreateView() {
		fl = rootView.findViewById(R.id.fl);
		if(firstTime){
			fl.setVisibility(View.INVISIBLE);
			firstTime = false;
		}
		
		
		initialize();
	}

	private void initialize() {
		lock = false;
		application = (CCApplication) getActivity().getApplication();
		 home = (CCHomeActivity) getActivity();
		home.setPlanRequestParam(null);
		// Stores this fragment in a static field of CCTripPlanFragmentNoScroll; each view creation
		// overwrites it.
		CCTripPlanFragmentNoScroll.listner=this;
		tvEmptyView = (TextView) rootView.findViewById(R.id.tvEmptyView);
		
		
		mPager = (ToggleSwipeViewPager) rootView.findViewById(R.id.pager);
		((TextView) rootView.findViewById(R.id.tv_topbar_title)).setText(getString(R.string.text_my_trips));
		rootView.findViewById(R.id.rl_topbar_back_button_container).setOnClickListener(this);
		ivToggleView = (ImageView) rootView.findViewById(R.id.ivToggleListView);
		ivToggleView.setOnClickListener(this);
		
		listView = (CCListViewFadeView) rootView
				.findViewById(R.id.llScrollCards);

		listView.setOffsetBeforeLoad(2);
		listView.setOnItemClickListener(this);
		listView.setOnLoadMoreListener(this);

		
		// The pager is bound to a new adapter on the child fragment manager, so its card fragments
		// belong to this fragment.
		mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
		mPager.setAdapter(mPagerAdapter);

		
		tvCount1 = (CCNotificationsIconView) rootView.findViewById(R.id.tvCount2);

		
		

		// All three dialogs are built once per view creation. Taps on the rename OK, edit and
		// delete buttons arrive in onClick by view id.
		moreDialog = new CCDialogMoreOption(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar, this);
		renameDialog = new CCDialogRename(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar, this);
		confirmDialog = new CCTwoButtonDialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		confirmDialog
				.setUIElements(
						getActivity().getString(R.string.delete),
						home.getString(R.string.do_you_want_to_delete_this_plan),
						home.getString(R.string.ok),
						home.getString(R.string.cancel_capital));


		// Set offset property of ViewPager
		mPager.setClipToPadding(false);

		// Converts 4 dp to pixels for the screen density; for example, 4 dp at density 2.0 gives
		// an 8 px gap between pages.
		int padding_in_dp = 4;
		int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				padding_in_dp, getResources().getDisplayMetrics());

		mPager.setPageMargin(padding_in_px);

		mPager.setOnPageChangeListener(this);

		lineProgressBarView = (CCLineProgressBarView) rootView
				.findViewById(R.id.line_progress_bar_trip_plan);
		// A GONE progress bar also tells checkIfLoadMore that no page request is in flight.
		lineProgressBarView.setVisibility(View.GONE);

	}


	/**
	 * Index 25 tags both the progress dialog and the request. When offline, an error is shown and
	 * the fragment is popped off the back stack.
	 */
	private void getMyTrips(boolean showProgress, int page_number) {

		if (application.isOnline()) {
			if (showProgress) {
				application.showProgressDialog(getActivity(),
						getString(R.string.please_wait), true,
						25);
			}
			VolleyHelper
					.getInstance(getActivity().getApplicationContext())
					.getMyTrips(25,
							getRequestParam(page_number), this);
		} else {
			application.displayInternetConnectionError(getActivity(), this);
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	/**
	 * A page number of -1 leaves out the page parameter, which the delete request relies on.
	 */
	private List<BasicNameValuePair> getRequestParam(int page_number) {
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("token",
				CCUtility.getUserToken(getActivity())));
		param.add(new BasicNameValuePair("user_id",
				CCUtility.getUserID(getActivity())));
		if (page_number != -1) {
			param.add(new BasicNameValuePair(
					"page", String
							.valueOf(page_number)));
		}
		return param;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
		
	}

	/**
	 * A failed page request takes pageNumber back one step, so the next load-more asks for the
	 * same page again.
	 */
	@Override
	public void onAPIResponse(boolean success, String response,
			int httpStatusCode, int apiIndex) {
		CCUtility.CCDisplayLog(success + " " + httpStatusCode + " " + apiIndex
				+ " " + response);

		// The return sits inside the try, so if dismissing the dialog or showing the toast throws,
		// execution falls through to parsing the response.
		if (!success) {
			if (apiIndex == 25 && pageNumber > 1) {
				pageNumber--;
			}
			if (lineProgressBarView != null) {
				lineProgressBarView.setVisibility(View.GONE);
				listView.onLoadMoreComplete();
			}
			try {
				application.dismissProgressDialog();
				CCUtility
						.DisplayToastMessage(getActivity(),
								R.string.unable_to_retireive_data_please_try_again);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Replies that arrive after the fragment has left its activity are ignored.
		if (getActivity() != null) {

			try {
				
				JSONObject json = new JSONObject(response);

				if (((CCHomeActivity) getActivity()).isTokenValid(json)) {
					// Clearing the lock lets the handlers below redraw; it is set again right
					// after they run.
					lock = false;
					if (apiIndex == 25) {
						processMyTripResponse(response);
					} else if (apiIndex == 201) {
						handleDeleteSuccessResponse();
					} else if (apiIndex == 202) {
						refreshAdapter(true);	
					}
					lock = true;
					
					// After every successful reply, the progress dialog is dismissed and the
					// container is shown 2000 ms later.
					getHandler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							application.dismissProgressDialog();
							fl.setVisibility(View.VISIBLE);
						}
					}, 2000);
					
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes the trip at indexOfView locally and lowers the saved user's trip count by one, for
	 * example from 7 to 6. It then saves the user and updates the activity and the badge.
	 */
	private void handleDeleteSuccessResponse() {
		myTrips.getPlanned().remove(indexOfView.intValue());
		CCUtility.DisplayToastMessage(getActivity(), R.string.trip_deleted_successfully);
		// To update trip count in side bar first load user info
		try {
			String response = CCUtility.getUserJsonRespons(getActivity()
					.getApplicationContext());
			CCUser ccUser = new CCUser(new JSONObject(response));
			ccUser.setTripCounts(ccUser.getTripCounts() - 1);
			CCUtility.saveUserJsonResponse(getActivity()
					.getApplicationContext(), ccUser.saveUserDetails());

			// saved value in HomeScreen and updating Icon count
			home.setCcUser(ccUser);
			if (tvCount1 != null) {
				tvCount1.setNotificationCount(ccUser.getTripCounts());
				tvCount1.postInvalidate();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// FragmentStatePagerAdapter keeps existing page fragments on notifyDataSetChanged, so a
		// new adapter is set so that no card is shown for the removed trip. refreshAdapter(false)
		// then only notifies this new adapter.
		mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		refreshAdapter(false);
	}

	/**
	 * The first reply becomes myTrips, and each later reply only adds its planned entries.
	 * totalPageCount comes from the total kept in myTrips; for example, 12 trips give ceil(12 /
	 * 5.0) = 3 pages.
	 */
	private void processMyTripResponse(String response) {

		try {
			Gson gson = new Gson();
			MyTripsModel myTripsTemp = gson.fromJson(response, MyTripsModel.class);

			if (myTrips == null) {
				
				myTrips = myTripsTemp;
				
			} else {
				myTrips.getPlanned().addAll(myTripsTemp.getPlanned());
			}

			home = (CCHomeActivity)getActivity();
			
			if (home==null) {
				CCUtility.CCDisplayLogError("Unable to process MyTrips, home==null");
			} else {
				home.setMyTrips(myTrips);

				if (tvCount1 != null) {
					tvCount1.setVisibility(View.VISIBLE);
					// Here the badge shows how many trips are loaded so far;
					// setNumPlansNotification, reached through refreshUI, replaces this with the
					// user's trip count.
					tvCount1.setNotificationCount(myTrips.getPlanned().size());
					tvCount1.postInvalidate();
				}

				// When proceed is false, the merged data is kept but nothing is redrawn.
				if (proceed) {
					refreshUI();
				}

				// five trips per page
				totalPageCount = (int) Math.ceil((double) myTrips
						.getPlannedTripsCount() / 5.0);
				lineProgressBarView.setVisibility(View.GONE);
				listView.onLoadMoreComplete();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			CCUtility.CCDisplayLogError("Unable to processMyTripResponse ");
		}
	}

	/**
	 * Runs only while unlocked and attached. It republishes the data to the activity, rebuilds
	 * both views and reapplies the current view mode.
	 */
	private void refreshUI() {
		if (!lock) {
         home = (CCHomeActivity) getActivity();
		if(home!=null){
		home.setMyTrips(myTrips);
		showHideEmptyView();
		refreshPager();
		refreshListView();
		if (type == Type.PAGER) {
			hideListView();
		} else {
			showListView();

		}
		}
	 }
	}

	/**
	 * Swiping is allowed only when there are two or more trips. The remembered page is restored
	 * only if it is still within the adapter's count.
	 */
	private void refreshPager() {
		setNumPlansNotification();
		mPager.setSwipable(myTrips.getPlanned().size() > 1);
		mPagerAdapter.notifyDataSetChanged();

		if (selectedPager > -1
				&& selectedPager < mPager.getAdapter().getCount()) {
			mPager.setCurrentItem(selectedPager);
		}
	}

	/**
	 * A true argument replaces the pager adapter so that existing cards are rebuilt, as after a
	 * rename. Otherwise the current adapter is just notified.
	 */
	private void refreshAdapter(boolean toRefreshAdapter) {

		if (toRefreshAdapter) {
			mPagerAdapter = new ScreenSlidePagerAdapter(
					getChildFragmentManager());
			mPager.setAdapter(mPagerAdapter);
		} else {
			mPagerAdapter.notifyDataSetChanged();
		}
		refreshListView();
		showHideEmptyView();

		// indexOfView is lowered only when it exceeds the new size; for example, index 5 with 4
		// trips left becomes 4.
		int toItem = indexOfView;
		if (toItem > myTrips.getPlanned().size()) {
			toItem--;
		}
		if (toItem > -1 && toItem <= myTrips.getPlanned().size()) {
			mPager.setCurrentItem(toItem);
			listView.setSelection(toItem);
		}

		mPager.setSwipable(myTrips.getPlanned().size() > 1);
	}

	/**
	 * Saves the first visible row and its pixel offset, replaces the adapter (which resets the
	 * scroll), and then restores both so the list does not jump.
	 */
	private void refreshListView() {

		int lastViewedPosition = listView.getFirstVisiblePosition();
		View firstChild = listView.getChildAt(0);
		int top = (firstChild == null) ? 0 : firstChild.getTop();

		listAdapter = new MyTripsListAdapter(getActivity(),
				R.layout.list_of_plans_toggle_item_main, myTrips.getPlanned(),
				this);
		listView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		listView.setSelectionFromTop(lastViewedPosition, top);

	}

	/**
	 * A null or empty planned list shows the no-plans message.
	 */
	private void showHideEmptyView() {
		if (myTrips.getPlanned() == null || myTrips.getPlanned().size() == 0) {
			tvEmptyView.setVisibility(View.VISIBLE);
			tvEmptyView.setText(getString(R.string.no_plans_to_display));
		} else {
			tvEmptyView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPause() {
		proceed = false;
		super.onPause();
	}

	/**
	 * Puts the drawer highlight back on the home entry when this screen is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		((CCHomeActivity) getActivity()).setSelectedMenuColor(R.id.tv_drawer_home);
	}
	
	/**
	 * Redraws only if the adapter and data already exist. It then locks, so refreshUI stays
	 * inactive until a later response clears the lock.
	 */
	@Override
	public void onResume() {
		proceed = true;
		try {
			if (mPagerAdapter!=null) { 
				mPagerAdapter.notifyDataSetChanged();
				
				if (myTrips!=null) {
					refreshUI();
				}
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
		lock = true;		
		super.onResume();
	}

	/**
	 * The badge uses the activity user's trip count rather than the number of trips loaded, and it
	 * is drawn with a fixed fill color.
	 */
	private void setNumPlansNotification() {
		if (getActivity() != null) {
			CCUser user = ((CCHomeActivity) getActivity()).getCcUser();
			if (tvCount1 != null && user != null) {
				tvCount1.setNotificationCount(user.getTripCounts());
				tvCount1.setVisibility(View.VISIBLE);
				tvCount1.setCircleFillColor(Color.parseColor("#F26C4F"));				
				tvCount1.postInvalidate();
			}
		}
	}

	/**
	 * Builds a card fragment for each position from the current planned list; the count is 0 until
	 * data arrives.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
	

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public float getPageWidth(int position) {
			return 1f; // Full width
		}

		@Override
		public Fragment getItem(int position) {
			final Planned planned = myTrips.getPlanned().get(position);
			int tripCounts = 0;
			if (getActivity() != null) {
				CCUser user = ((CCHomeActivity) getActivity()).getCcUser();
				if (user != null) {
					tripCounts = user.getTripCounts();
				}
			}
			// Each card receives its position, the user's trip count (0 when no user is known),
			// and the trip's name and id.
			return CCTripPlanFragmentNoScroll.create(position, true, false,
					tripCounts, planned.getTripData().getTripName(),planned.getTripId());
		}

		@Override
		public int getCount() {
			if (myTrips != null && myTrips.getPlanned() != null) {
				return myTrips.getPlanned().size();
			}
			return 0;
		}
	}

	/**
	 * The toggle icon shows the other mode, so in list mode it shows the grid icon.
	 */
	protected void showListView() {
		ivToggleView.setImageResource(R.drawable.nav_grid_view);

		type = Type.LIST;
		mPager.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.VISIBLE);
	}

	protected void hideListView() {
		ivToggleView.setImageResource(R.drawable.menu_task);
		type = Type.PAGER;
		mPager.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
	}

	/**
	 * One handler serves the dialog buttons, the card more buttons, the back button and the view
	 * toggle, told apart by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bRenameOk:

			EditText name = (EditText) renameDialog
					.findViewById(R.id.etRenameEditText);
			// The rename dialog closes right away; the result comes back later as response 202.
			renamePlan(name.getText().toString());
			dismissDialog(renameDialog);
			break;
		case R.id.rlMoreEdit:
			dismissDialog(moreDialog);

			// The rename box is filled with the trip's current name before the dialog opens.
			String prevName = myTrips.getPlanned().get(indexOfView)
					.getTripData().getTripName();
			EditText etName = ((EditText) renameDialog
					.findViewById(R.id.etRenameEditText));

			etName.setText(prevName);
			renameDialog.show();
			break;
		case R.id.rlMoreDelete:
			dismissDialog(moreDialog);

			// The dismiss listener is replaced on each delete tap. The delete request is sent only
			// when the dialog was closed with button action type 1.
			confirmDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(final DialogInterface dialog) {

							// 1: positive button pressed
							if (confirmDialog.getButtonActionType() == 1) {
								deleteTrip();
							}
						}
					});
			confirmDialog.show();

			break;
		case R.id.rl_topbar_back_button_container:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		// Card more buttons carry their position as an Integer tag, which is stored for the edit
		// and delete that follow.
		case R.id.ivIcMore: //intentional
		case R.id.ivTripPlanMore:
			indexOfView = (Integer) v.getTag();
			moreDialog.show();
			break;
		case R.id.ivToggleListView:
			if (type == Type.PAGER) {
				showListView();
			} else {
				hideListView();
			}
		}

	}

	/**
	 * Changes the local name before the server answers. trip_data is serialized with Gson and
	 * re-parsed so that it is nested as an object rather than a string. If building the body
	 * fails, nothing is sent, but the local name stays changed.
	 */
	private void renamePlan(String newName) {

		Planned planned = myTrips.getPlanned().get(indexOfView);

		planned.getTripData().setTripName(newName);

		Gson gson = new Gson();
		String json = gson.toJson(planned.getTripData());
		JSONObject object = new JSONObject();
		try {
			object.put("token",
					CCUtility.getUserToken(getActivity()));
			object.put("user_id",
					CCUtility.getUserID(getActivity()));
			object.put("trip_id", planned.getTripId());
			object.put("trip_mode",
					String.valueOf(planned.getTripMode()));
			object.put("trip_type",
					String.valueOf(planned.getTripType()));
			object.put("trip_data",
					new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		renameTripPlan(object);

	}

	/**
	 * Tagged 202; a successful reply rebuilds the pager adapter through refreshAdapter(true).
	 */
	private void renameTripPlan(JSONObject requestParam) {
		if (application.isOnline()) {
			application.showProgressDialog(getActivity(),
					getString(R.string.please_wait), true,
					202);
			VolleyHelper
					.getInstance(getActivity().getApplicationContext())
					.saveMyTrips(202,
							requestParam, this);
		} else {
			application.displayInternetConnectionError(getActivity(), this);
		}
	}

	/**
	 * Tagged 201; a successful reply runs handleDeleteSuccessResponse, which removes the entry at
	 * indexOfView.
	 */
	private void deleteTrip() {
		if (application.isOnline()) {
			application.showProgressDialog(getActivity(),
					getString(R.string.please_wait), true,
					201);

			VolleyHelper
					.getInstance(getActivity().getApplicationContext())
					.deleteTrip(201,
							getRequestParamDeleteTrip(), this);
		} else {
			application.displayInternetConnectionError(getActivity(), this);
		}

	}

	/**
	 * The token and user id without a page, plus the selected trip's id.
	 */
	private List<BasicNameValuePair> getRequestParamDeleteTrip() {
		List<BasicNameValuePair> param = getRequestParam(-1);
		param.add(new BasicNameValuePair("trip_id",
				myTrips.getPlanned().get(indexOfView).getTripId()));
		return param;
	}

	private void dismissDialog(Dialog dialog) {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Opening a trip sets proceed to false, so page replies that arrive while it is open do not
	 * redraw this screen. The row id is used as the index into the planned list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		proceed = false;
		application.dismissProgressDialog();
		lineProgressBarView.setVisibility(View.GONE);
		listView.onLoadMoreComplete();

		Gson gson = new Gson();
		home.setTripPlanCustomized(null);
		Planned planned = myTrips.getPlanned().get((int) id);

		ModelPlan modelPlan = new ModelPlan();
		modelPlan.setTrip(planned.getTripData().getTrip());
		modelPlan.setTripCost(planned.getTripData().getTripCost());
		modelPlan.setTripScore(planned.getTripData().getTripScore());

		String json = gson.toJson(modelPlan);
		// A Gson round trip makes a deep copy, so edits in the opened trip do not change the entry
		// held in myTrips.
		ModelPlan clonedModelCopy = gson.fromJson(json, ModelPlan.class);

		home.setTripPlanCustomized(clonedModelCopy);
		home.setPlanIndex((int) id);

		home.addIndividualTripFragment(true, false, planned.getTripData()
				.getTripName(),planned.getTripId());

	}
	
	

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	/**
	 * The remembered page lets refreshPager restore the position after a redraw.
	 */
	@Override
	public void onPageSelected(int position) {
		selectedPager = position;
		checkIfLoadMore(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}	

	/**
	 * Starts a load when the page is within the last three; for example, with 5 cards loaded,
	 * selecting page 2 or later triggers it. The visible bar blocks repeat loads until a reply
	 * hides it.
	 */
	private void checkIfLoadMore(int position) {
		int totalCount = getViewPagerTotalCount();
		// start loading the next page a few items before the end
		if (position >= (totalCount - 2
				- 1)
				&& lineProgressBarView.getVisibility() == View.GONE) {
			lineProgressBarView.setVisibility(View.VISIBLE);
			loadMoreData();
		}
	}

	private int getViewPagerTotalCount() {
		int totPage = 0;
		if (mPager.getAdapter() != null) {
			totPage = mPager.getAdapter().getCount();
		}
		return totPage;
	}

	/**
	 * Asks for more only if the page guard passes and fewer trips are loaded than the server
	 * total; for example, 10 of 12 loaded requests the next page, while 12 of 12 only hides the
	 * bar.
	 */
	private void loadMoreData() {
		if (pageNumber <= totalPageCount
				&& myTrips.getPlanned().size() < myTrips.getPlannedTripsCount()) {
			pageNumber++;
			getMyTrips(false, pageNumber);

		} else {
			lineProgressBarView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Creates the handler only if the field has become null, so the delayed task always has a
	 * handler to post to.
	 */
	private Handler getHandler() {
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}
}
