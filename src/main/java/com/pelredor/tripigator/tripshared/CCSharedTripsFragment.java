/*
 * Shows the trips shared with the user as a swipeable pager of trip cards or as a list, fetching
 * them page by page from the server and letting the user rename or delete one. Requests go out
 * through VolleyHelper and come back in onAPIResponse, which routes them by request code: 206 adds
 * a page via processMyTripResponse, 201 removes the deleted trip, and 202 redraws after a rename.
 * Both views read the same myTrips list, and each view asks for more pages near its end, sharing
 * pageNumber and totalPageCount. The lock and proceed flags control when refreshUI may redraw, and
 * indexOfView carries the trip chosen in the options menu to the rename and delete calls.
 */
package com.pelredor.tripigator.tripshared;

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
import com.pelredor.tripigator.mytripfragment.CCDialogMoreOption;
import com.pelredor.tripigator.mytripfragment.CCDialogRename;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.tripigatorInterface.CCOnLoadMoreListViewListener;
import com.pelredor.tripigator.tripshared.model.SharedWithMe;
import com.pelredor.tripigator.tripshared.model.TripSharedRoot;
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

public class CCSharedTripsFragment extends Fragment implements APIObserver,
		DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener,
		ViewPager.OnPageChangeListener,CCOnLoadMoreListViewListener
{

	private TextView tvEmptyView;

	private ImageView ivToggleView;

	private ToggleSwipeViewPager mPager;

	private PagerAdapter mPagerAdapter;

	private SharedTripsListAdapter listAdapter;

	private CCListViewFadeView listView;

	private CCNotificationsIconView tvCount1;

	private CCApplication application;

	private CCHomeActivity home;

	/**
	 * Holds every shared trip loaded so far. It is null until the first page arrives, and later
	 * pages are appended to it rather than replacing it.
	 */
	private TripSharedRoot myTrips = null;

	private View rootView;

	private CCDialogMoreOption moreDialog;

	private CCDialogRename renameDialog;

	private CCTwoButtonDialog confirmDialog;

	/**
	 * Which of the two views is showing; refreshUI reapplies it after each redraw and the toggle
	 * icon flips it.
	 */
	private Type type = Type.PAGER;

	/**
	 * refreshUI only redraws while this is false. initialize and the start of onAPIResponse clear
	 * it, and onResume and the end of onAPIResponse set it.
	 */
	private boolean lock = false;

	/**
	 * Position in the loaded shared list of the trip whose options menu was opened; -1 until a
	 * menu icon is tapped. Rename, delete and the scroll after a change all read it.
	 */
	private Integer indexOfView = -1;

	/**
	 * Last page requested; starts at 1 because onCreate fetches page 1.
	 */
	private int pageNumber = 1;

	/**
	 * Recomputed from the server's total count after each page. It is 0 until the first response,
	 * so neither load-more path requests anything before then.
	 */
	private int totalPageCount = 0;

	/**
	 * Last page selected in the pager, restored by refreshPager after a redraw.
	 */
	private int selectedPager = 0;

	private CCLineProgressBarView lineProgressBarView = null;

	private enum Type
	{
		PAGER, LIST;
	}

	/**
	 * False while paused or after a trip is opened, so a page response arriving then stores the
	 * data without redrawing.
	 */
	private boolean proceed = true;



	@Override
	public void onLoadMore(){
		// The page counter is bumped before the request, so the next page is always fetched and
		// pageNumber names the last page asked for; a failed request moves it back one.
		if(pageNumber <= totalPageCount)
		{
			pageNumber += 1;
			getSahredTrips(false, pageNumber);
		}else{
			// Nothing is left to fetch, so the list's loading state is ended at once.
			listView.onLoadMoreComplete();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		application = (CCApplication) getActivity().getApplication();

		// The first page is requested before any view exists, with the progress dialog shown until
		// the response is handled.
		getSahredTrips(true,1);
	}

	private Handler h = new Handler();

	/**
	 * Creates the handler if the field is null.
	 */
	private Handler getHandler()
	{
		if (h == null)
			h = new Handler();
		return h;
	}

	private View fl;

	private boolean firstTime = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.trip_plan_main_layout, container,
				false);
		try
		{
			doCreateView();
		}catch(Exception e){
			e.printStackTrace();
		}

		CCUtility.sendGAScreen(getActivity(), "Card_View_Shared");
		return rootView;
	}

	private void doCreateView()
	{
		fl = rootView.findViewById(R.id.fl);
		if (firstTime)
		{
			// The content container is hidden on the first view creation only; onAPIResponse
			// reveals it two seconds after a valid response.
			fl.setVisibility(View.INVISIBLE);
			firstTime = false;
		}
		initialize();
	}

	private void initialize()
	{
		lock = false;
		application = (CCApplication) getActivity().getApplication();
		home = (CCHomeActivity) getActivity();
		home.setPlanRequestParam(null);
		// Stores this fragment in a static field of CCTripPlanFragmentNoScroll, overwritten each
		// time the view is rebuilt.
		CCTripPlanFragmentNoScroll.listner = this;
		tvEmptyView = (TextView) rootView.findViewById(R.id.tvEmptyView);
		mPager = (ToggleSwipeViewPager) rootView.findViewById(R.id.pager);
		((TextView) rootView.findViewById(R.id.tv_topbar_title))
				.setText(getString(R.string.shared_trips));

		rootView.findViewById(R.id.rl_topbar_back_button_container)
				.setOnClickListener(this);

		ivToggleView = (ImageView) rootView.findViewById(R.id.ivToggleListView);
		ivToggleView.setOnClickListener(this);

		listView = (CCListViewFadeView) rootView
				.findViewById(R.id.llScrollCards);
		listView.setOffsetBeforeLoad(2);
		listView.setOnItemClickListener(this);
		listView.setOnLoadMoreListener((CCOnLoadMoreListViewListener)this);

		// The adapter reads myTrips when asked, so it can be attached before any data exists;
		// getCount returns 0 until then.
		mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
		mPager.setAdapter(mPagerAdapter);

		tvCount1 = (CCNotificationsIconView) rootView
				.findViewById(R.id.tvCount2);

		moreDialog = new CCDialogMoreOption(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar, this);
		renameDialog = new CCDialogRename(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar, this);
		confirmDialog = new CCTwoButtonDialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		confirmDialog.setUIElements(getActivity().getString(R.string.delete),
				home.getString(R.string.do_you_want_to_delete_this_plan),
				home.getString(R.string.ok),
				home.getString(R.string.cancel_capital));
		mPager.setClipToPadding(false);
		// 4 dp converted to pixels for the screen density, e.g. 8 px at a density of 2.0.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		mPager.setPageMargin(margin);
		mPager.setOnPageChangeListener(this);
		lineProgressBarView = (CCLineProgressBarView) rootView.findViewById(R.id.line_progress_bar_trip_plan);
		lineProgressBarView.setVisibility(View.GONE);


	}

	/**
	 * Every page request uses request code 206, which onAPIResponse routes to
	 * processMyTripResponse and which also tags the progress dialog. Load-more calls pass false
	 * and show no dialog. When offline, an error is shown and the fragment leaves by popping the
	 * back stack.
	 */
	private void getSahredTrips(boolean showDialog, int pageNumber)
	{
		if (application.isOnline())
		{
			if(showDialog)
				application.showProgressDialog(getActivity(), getString(R.string.please_wait), true, 206);
			VolleyHelper.getInstance(getActivity().getApplicationContext()).getSharedTrips(206, getRequestParam(pageNumber), this);
		} else
		{
			application.displayInternetConnectionError(getActivity(), this);
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	/**
	 * Builds the token and user_id pairs. A pageNumber of -1 leaves out the page field, which is
	 * how the delete request reuses this.
	 */
	private List<BasicNameValuePair> getRequestParam(int pageNumber)
	{
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("token",
				CCUtility.getUserToken(getActivity())));
		param.add(new BasicNameValuePair("user_id",
				CCUtility.getUserID(getActivity())));
		if(pageNumber!=-1){
			param.add(new BasicNameValuePair("page", String.valueOf(pageNumber)));
		}
		return param;
	}

	/**
	 * Returns the drawer's highlight to the home entry when this screen is destroyed.
	 */
	@Override
	public void onDestroy()
	{
		((CCHomeActivity) getActivity()).setSelectedMenuColor(R.id.tv_drawer_home);
		super.onDestroy();
	}

	public void onDismiss(DialogInterface dialog)
	{

	}

	/**
	 * On failure the dialog is dismissed, and for a failed page load past the first, pageNumber
	 * steps back so that page is asked for again next time; e.g. a failed page 3 leaves pageNumber
	 * at 2.
	 */
	@Override
	public void onAPIResponse(boolean isSuccess, String response,
			int responseCode, int APIIndex)
	{
		CCUtility.CCDisplayLog(isSuccess + " " + responseCode + " " + APIIndex + " " + response);
		if (!isSuccess)
			try
			{
				application.dismissProgressDialog();
				if (APIIndex == 206 && pageNumber > 1)
				{
					pageNumber -= 1;
					lineProgressBarView.setVisibility(View.GONE);
					listView.onLoadMoreComplete();
				}
				CCUtility
						.DisplayToastMessage(getActivity(),
								R.string.unable_to_retireive_data_please_try_again);
				return;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		/**
		 * getActivity() may be null if the fragment is no longer attached.
		 */
		if (getActivity() != null)
			try
			{
				JSONObject jsonObject = new JSONObject(response);
				// A response is processed only when its token check passes.
				if (((CCHomeActivity) getActivity()).isTokenValid(jsonObject))
				{
					// Unlocked so refreshUI may redraw while this response is handled, then locked
					// again so later calls skip until the next response.
					lock = false;
					if (APIIndex == 206)
						processMyTripResponse(response);
					else if (APIIndex == 201)
					{
						handleDeleteSuccessResponse();
					} else if (APIIndex == 202)
						refreshAdapter();
					lock = true;

					// Dismissing the dialog and revealing the content container are delayed by
					// 2000 ms after a valid response.
					getHandler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							application.dismissProgressDialog();
							fl.setVisibility(View.VISIBLE);
						}
					}, 2000);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
	}

	/**
	 * Applies a confirmed delete locally: drops the trip at indexOfView, lowers the saved user's
	 * shared-trip count by one, updates the badge, then rebuilds the pager. If the saved user JSON
	 * fails to parse, the count update is skipped but the list and pager are still refreshed.
	 */
	private void handleDeleteSuccessResponse()
	{
		// The cast selects remove(int), by position; passing the Integer itself would call
		// remove(Object) and look for an equal element instead.
		myTrips.getSharedWithMe().remove((int) indexOfView);
		CCUtility.DisplayToastMessage(getActivity(),
				R.string.trip_deleted_successfully);

		try
		{
			String response = CCUtility
					.getUserJsonRespons(getActivity()
							.getApplicationContext());
			CCUser ccUser = new CCUser(new JSONObject(response));
			ccUser.setSharedTripCount(ccUser.getSharedTripCount() - 1);
			CCUtility.saveUserJsonResponse(getActivity()
					.getApplicationContext(),
					ccUser.saveUserDetails());
			home.setCcUser(ccUser);

			if (tvCount1 != null)
			{
				tvCount1.setNotificationCount(ccUser.getSharedTripCount());
				tvCount1.postInvalidate();
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		// remove plan from pager;
		mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		refreshAdapter();
	}

	/**
	 * Parses a page with Gson. The first page becomes myTrips, and its total count is written into
	 * the saved user as the shared-trip count; later pages only append their trips. Any exception
	 * is logged.
	 */
	private void processMyTripResponse(String response)
	{
		try
		{
			Gson gson = new Gson();
			TripSharedRoot myTripsTemp = gson.fromJson(response,
					TripSharedRoot.class);
			if (myTrips == null){
				myTrips = myTripsTemp;
				String sUser = CCUtility.getUserJsonRespons(getActivity().getApplicationContext());
				CCUser ccUser = new CCUser(new JSONObject(sUser));
				ccUser.setSharedTripCount(myTrips.getSharedWithMeCount());
				
				CCUtility.saveUserJsonResponse(getActivity().getApplicationContext(), ccUser.saveUserDetails());
				home.setCcUser(ccUser);
			}
			else
				myTrips.getSharedWithMe().addAll(myTripsTemp.getSharedWithMe());
			home = (CCHomeActivity) getActivity();
			if (home == null)
			{
				CCUtility
						.CCDisplayLogError("Unable to process MyTrips, home==null");
			}
			else
			{
				home.setSharedTrips(myTrips);

				if (tvCount1 != null)
				{
					tvCount1.setVisibility(View.VISIBLE);
					tvCount1.setNotificationCount(getUserSharedTripCount());
					tvCount1.postInvalidate();
				}
				if(proceed)
					refreshUI();

				// Example: a total count of 12 gives ceil(12 / 5.0) = ceil(2.4) = 3, so onLoadMore
				// keeps requesting while pageNumber is 3 or less.
				totalPageCount = (int)Math.ceil(myTrips.getSharedWithMeCount() / 5.0);
				lineProgressBarView.setVisibility(View.GONE);
				listView.onLoadMoreComplete();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			CCUtility.CCDisplayLogError("Unable to processMyTripResponse ");
		}
	}

	/**
	 * Redraws both views from myTrips and reapplies the current view type, but only when unlocked
	 * and still attached to an activity.
	 */
	private void refreshUI()
	{
		if (!lock)
		{
			home = (CCHomeActivity) getActivity();
			if (home != null)
			{
				home.setSharedTrips(myTrips);
				showHideEmptyView();

				refreshPager();
				refreshListView();

				if (type == Type.PAGER)
					hideListView();
				else
					showListView();
			}
		}
	}

	private void refreshPager()
	{
		setNumPlansNotification();
		// Swiping is turned off when there is one trip or none.
		mPager.setSwipable(myTrips.getSharedWithMe().size() > 1);
		mPagerAdapter.notifyDataSetChanged();
		// selectedPager is restored only if it is still a valid position after the data changed.
		if (selectedPager > -1 && selectedPager < mPager.getAdapter().getCount())
		{
			mPager.setCurrentItem(selectedPager);
		}
	}

	/**
	 * Redraws after a rename or delete and scrolls both views to the changed trip.
	 */
	private void refreshAdapter()
	{
		mPagerAdapter.notifyDataSetChanged();
		refreshListView();
		showHideEmptyView();
		int toItem;
		toItem = indexOfView;
		// Example: with indexOfView 4 and 3 trips left, toItem becomes 3.
		if (toItem > myTrips.getSharedWithMe().size()) toItem -= 1;
		if (toItem > -1 && toItem <= myTrips.getSharedWithMe().size())
		{
			/**
			 * Scroll to plan that has changed;
			 */
			mPager.setCurrentItem(toItem);
			listView.setSelection(toItem);
		}
		mPager.setSwipable(myTrips.getSharedWithMe().size() > 1);
	}

	/**
	 * Saves the first visible row and its pixel offset before swapping in a new adapter, then
	 * restores them so the list does not jump back to the top; an empty list gives an offset of 0.
	 */
	private void refreshListView()
	{
		int i = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		listAdapter = new SharedTripsListAdapter(getActivity(),
				R.layout.list_of_plans_toggle_item_main,
				myTrips.getSharedWithMe(), this);
		listView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		listView.setSelectionFromTop(i, top);
	}

	/**
	 * Shows the empty message when the list is null or has no trips.
	 */
	private void showHideEmptyView()
	{
		if (myTrips.getSharedWithMe() == null
				|| myTrips.getSharedWithMe().size() == 0)
		{
			tvEmptyView.setVisibility(View.VISIBLE);
			tvEmptyView.setText(getString(R.string.no_plans_to_display));
		} else
			tvEmptyView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onPause()
	{
		proceed = false;
		super.onPause();
	}

	/**
	 * Re-enables redraws and refreshes once if data is already loaded, then locks refreshUI until
	 * the next response.
	 */
	@Override
	public void onResume()
	{
		proceed = true;
		try
		{
			if (mPagerAdapter != null)
			{
				mPagerAdapter.notifyDataSetChanged();
				if (myTrips != null)
					refreshUI();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		lock = true;
		super.onResume();
	}


	/**
	 * The badge shows the count saved on the user, not the size of the loaded list, so it can be
	 * larger than the number of trips fetched so far.
	 */
	private void setNumPlansNotification()
	{
		if (getActivity() != null)
		{
			if (tvCount1 != null && myTrips != null && myTrips.getSharedWithMeCount() != null)
			{
				tvCount1.setNotificationCount(getUserSharedTripCount());
				tvCount1.setVisibility(View.VISIBLE);
				tvCount1.setCircleFillColor(Color.parseColor("#F26C4F"));
				tvCount1.postInvalidate();
			}
		}
	}

	protected void showListView()
	{
		ivToggleView.setImageResource(R.drawable.nav_grid_view);
		type = Type.LIST;
		mPager.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.VISIBLE);
	}

	protected void hideListView()
	{
		ivToggleView.setImageResource(R.drawable.menu_task);
		type = Type.PAGER;
		mPager.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns 0 when detached or when the activity holds no user.
	 */
	private int getUserSharedTripCount()
	{
		if (getActivity() != null)
		{
			CCUser user = ((CCHomeActivity) getActivity()).getCcUser();
			if (user != null)
				return user.getSharedTripCount();
		}
		return 0;
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.rl_topbar_back_button_container:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.ivToggleListView:
			if (type == Type.PAGER)
				showListView();
			else
				hideListView();
			break;
		case R.id.ivIcMore:
		case R.id.ivTripPlanMore:
			// The tapped icon's tag holds the trip's position, kept for the rename or delete
			// chosen next in the options dialog.
			indexOfView = (Integer) v.getTag();
			moreDialog.show();
			break;
		case R.id.rlMoreEdit:
			dismissDialog(moreDialog);
			// The rename box is filled with the trip's current name.
			String prevName = myTrips.getSharedWithMe().get(indexOfView).getTripData().getTripName();
			((EditText)renameDialog.findViewById(R.id.etRenameEditText)).setText(prevName);
			renameDialog.show();
			break;
		case R.id.rlMoreDelete:
			dismissDialog(moreDialog);
			// show dialog to confirm before delete
			confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// The delete request is sent from the dismiss callback, and only when the
					// dialog's action type is 1.
					if (confirmDialog.getButtonActionType() == 1)
						deleteTrip();
				}
			});
			confirmDialog.show();
			break;
		case R.id.bRenameOk:
			EditText name = (EditText)renameDialog.findViewById(R.id.etRenameEditText);
			// renamePlan writes the new name into the loaded trip before the request is sent.
			renamePlan(name.getText().toString());
			dismissDialog(renameDialog);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the whole trip data back as a nested JSON object, with mode and type as strings. If
	 * building the JSON fails, nothing is sent, but the local name stays changed.
	 */
	private void renamePlan(String newName)
	{
		SharedWithMe plan = myTrips.getSharedWithMe().get(indexOfView);
		plan.getTripData().setTripName(newName);
		Gson gson = new Gson();
		String tripDataJson = gson.toJson(plan.getTripData());
		JSONObject params = new JSONObject();
		try
		{
			params.put("token", CCUtility.getUserToken(getActivity()));
			params.put("user_id", CCUtility.getUserID(getActivity()));
			params.put("trip_id", plan.getTripId());
			params.put("trip_mode", String.valueOf(plan.getTripMode()));
			params.put("trip_type", String.valueOf(plan.getTripType()));
			params.put("trip_data", new JSONObject(tripDataJson));
		} catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
		renameTripPlan(params);
	}

	/**
	 * Request code 202 routes the reply to refreshAdapter in onAPIResponse.
	 */
	private void renameTripPlan(JSONObject j)
	{
		if (application.isOnline())
		{
			application.showProgressDialog(getActivity(), getString(R.string.please_wait), true, 202);
			VolleyHelper.getInstance(getActivity().getApplicationContext()).saveMyTrips(202, j, this);
		} else
			application.displayInternetConnectionError(getActivity(), this);
	}

	/**
	 * Request code 201 routes the reply to handleDeleteSuccessResponse, so the trip is removed
	 * locally only after the server answers.
	 */
	private void deleteTrip()
	{
		if (application.isOnline())
		{
			application.showProgressDialog(getActivity(), getString(R.string.please_wait), true, 201);
			VolleyHelper.getInstance(getActivity().getApplicationContext())
					.deleteTrip(201, getRequestParamDeleteTrip(), this);
		} else
			application.displayInternetConnectionError(getActivity(), this);
	}

	private List<BasicNameValuePair> getRequestParamDeleteTrip()
	{
		// Base parameters without a page; the selected trip's id is added below.
		List<BasicNameValuePair> param = getRequestParam(-1);
		param.add(new BasicNameValuePair("trip_id", myTrips.getSharedWithMe()
				.get(indexOfView).getTripId()));
		return param;
	}

	private void dismissDialog(Dialog d)
	{
		if (d != null && d.isShowing()) d.dismiss();
	}

	/**
	 * Opens the tapped trip. It stops any loading indicators and turns off redraws so a late page
	 * response will not rebuild this screen. It then gives the activity a copy of the trip's plan:
	 * writing the new ModelPlan to JSON and reading it back creates separate objects, so edits in
	 * the opened screen leave the loaded data untouched.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		proceed = false;
		application.dismissProgressDialog();
		lineProgressBarView.setVisibility(View.GONE);
		listView.onLoadMoreComplete();
		Gson gson = new Gson();
		home.setTripPlanCustomized(null);
		// The row id is used as the index into the loaded list.
		SharedWithMe tripData = myTrips.getSharedWithMe().get((int)id);
		ModelPlan modelPlan = new ModelPlan();
		modelPlan.setTrip(tripData.getTripData().getTrip());
		modelPlan.setTripCost(tripData.getTripData().getTripCost());
		modelPlan.setTripScore(tripData.getTripData().getTripScore());
		String json = gson.toJson(modelPlan);
		ModelPlan clonedTrip = gson.fromJson(json, ModelPlan.class);
		home.setTripPlanCustomized(clonedTrip);

		home.setPlanIndex((int)id);
		home.addIndividualTripFragment(false, true, tripData.getTripData().getTripName(),tripData.getTripId());
	}

	/**
	 * Builds one CCTripPlanFragmentNoScroll page per loaded trip, at full page width.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
	{
		public ScreenSlidePagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public float getPageWidth(int position)
		{
			return 1f;
		}

		@Override
		public Fragment getItem(int i)
		{
			final SharedWithMe trip = myTrips.getSharedWithMe().get(i);
			return CCTripPlanFragmentNoScroll.create(i, false,true, getUserSharedTripCount(),trip.getTripData().getTripName(),trip.getTripId());
		}

		@Override
		public int getCount()
		{
			return (myTrips != null && myTrips.getSharedWithMe() != null) ? myTrips.getSharedWithMe().size() : 0;
		}
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	/**
	 * Records the page for refreshPager, then checks whether to fetch more.
	 */
	@Override
	public void onPageSelected(int position)
	{
		selectedPager = position;
		checkIfLoadMore(position);


	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	/**
	 * Starts loading when the selected page is among the last three, e.g. position 7 or later with
	 * 10 pages. The progress bar acts as the guard: it becomes visible here and is hidden again
	 * when a page arrives, fails or nothing is left, so only one request runs at a time.
	 */
	private void checkIfLoadMore(int position)
	{
		int totalCount = getViewPagerTotalCount();

		if(position >= totalCount-2-1 && lineProgressBarView.getVisibility() == View.GONE)
		{
			lineProgressBarView.setVisibility(View.VISIBLE);
			loadMoreData();
		}
	}

	private int getViewPagerTotalCount()
	{
		int totPage = 0;
		if(mPager.getAdapter() != null)
			totPage = mPager.getAdapter().getCount();

		return totPage;
	}

	/**
	 * Unlike onLoadMore, this also stops once every trip the server counts is loaded. When nothing
	 * is fetched, the bar is hidden so a later page selection can check again.
	 */
	private void loadMoreData()
	{
		if(pageNumber <= totalPageCount  && myTrips.getSharedWithMe().size() < myTrips.getSharedWithMeCount())
		{
			pageNumber += 1;
			getSahredTrips(false, pageNumber);
		}else{
			lineProgressBarView.setVisibility(View.GONE);
		}
	}
}
