/*
 * Shows the user's notifications as a paged list, marks a tapped one as read on the server, and
 * opens either the linked trip or the linked URL. Each request goes through VolleyHelper with an
 * API index: 28 fetches a list page, 29 sends a read update and 207 fetches a trip. Every reply
 * comes back to onAPIResponse, which switches on that index. pageNumber and lstNotification are
 * shared state: onLoadMore raises the page before it sends a request, and each failure path lowers
 * it again so the same page is asked for next time. The first page is only requested from onResume
 * while the list is empty, and load-more is switched off once the list holds the server's total
 * count.
 */
package com.pelredor.tripigator.notifications;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.pelredor.tripigator.controllers.CCNotificationAdapter;
import com.pelredor.tripigator.model.ModelPlan;
import com.pelredor.tripigator.model.TripData;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.notifications.model.CCNotifications;
import com.pelredor.tripigator.notifications.model.Notification;
import com.pelredor.tripigator.tripigatorInterface.CCOnLoadMoreListViewListener;
import com.pelredor.tripigator.tripshared.model.SharedWithMe;
import com.pelredor.tripigator.tripshared.model.TripSharedRoot;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCListViewFadeView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CCNotificationFragment extends Fragment implements View.OnClickListener, APIObserver, CCOnLoadMoreListViewListener, AdapterView.OnItemClickListener{
	private CCApplication application=null;
	private CCListViewFadeView lvNotifications;
	private CCNotificationAdapter notificationAdapter;
	private int pageNumber=1;
    private CCNotifications ccNotifications=null;
    /**
     * The same list instance is handed to the adapter in onCreate, so appending to it and calling
     * notifyDataSetChanged is what updates the screen.
     */
    private ArrayList<Notification> lstNotification=null;
    private View rootView=null;
    /**
     * The last tapped notification, kept so that an error reply to the index 29 update can set its
     * action back to 'N'; only the most recent tap is tracked.
     */
    private Notification updatedNotification=null;
    public static final int NOTIFICATION_ACTIVITY_REQUEST_CODE=17;
	public static final int NOTIFICATION_ACTIVITY_RESULT=18;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (CCApplication)getActivity().getApplication();
		lstNotification=new ArrayList<Notification>();
		// The adapter is built here before any view exists; initUI attaches it to the list view
		// once the layout has been inflated.
		notificationAdapter=new CCNotificationAdapter(lstNotification, this);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_ccnotification, null);
		initUI();
		CCUtility.sendGAScreen(getActivity(), "Notification_List");
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// setUpNotificationView appends rather than replaces, so refetching page 1 on every resume
		// would duplicate items; the fetch only runs while nothing has loaded yet.
		if(lstNotification.size()<=0)
		getNotificationsFromServer(true);
	}
	private void initUI() {
		ImageView imgIcon = (ImageView) rootView.findViewById(R.id.imgIcon);
		rootView.findViewById(R.id.imageButton_top_bar_close)
		.setOnClickListener(this);

		imgIcon.setImageResource(R.drawable.nav_notification);
		((TextView)rootView.findViewById(R.id.tv_top_bar_title)).setText(R.string.notifications);
		lvNotifications=(CCListViewFadeView)rootView.findViewById(R.id.lvNotifications);
		lvNotifications.setAdapter(notificationAdapter);
		lvNotifications.setOnItemClickListener(this);
		// This listener is removed in setUpNotificationView once every notification has arrived.
		lvNotifications.setOnLoadMoreListener(this);
	}
	/**
	 * showProgress is true for the first page from onResume and false for load-more calls, which
	 * only the list view signals.
	 */
	private void getNotificationsFromServer(boolean showProgress)
	{
		if(application.isOnline())
		{
			if(showProgress)
			application.showProgressDialog(getActivity(),	getString(R.string.please_wait), true,28);
			VolleyHelper volleyHelper=VolleyHelper.getInstance(getActivity().getApplicationContext());
			// The reply is handled by onAPIResponse under index 28, which appends the page through
			// setUpNotificationView.
			volleyHelper.getNotifications(28, getNotificationNameValuePairs(), "NOTIFICATIONS" ,this);
		}
		else
		{

			CCUtility.DisplayToastMessage(getActivity(), R.string.internet_disabled_error_message);
			// A load-more that could not be sent is asked for again by the next one.
			if(pageNumber>1)
				--pageNumber;
			// Releases the list's loading state, since no response will arrive to do it for this
			// request.
			lvNotifications.onLoadMoreComplete();
		}
	}
	/**
	 * Sends the notification id, user id, token and a one-character action; onAPIResponse handles
	 * the reply under index 29, and offline the call only shows a toast.
	 */
	private void updateNotification(int notification_id, char action)
	{
		ArrayList<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("notification_id",String.valueOf(notification_id)));
		nameValuePairs.add(new BasicNameValuePair("user_id",CCUtility.getUserID(getActivity().getApplicationContext())));
		nameValuePairs.add(new BasicNameValuePair("token",CCUtility.getUserToken(getActivity().getApplicationContext())));
		nameValuePairs.add(new BasicNameValuePair("notification_action",String.valueOf(action)));

		if (application.isOnline()) {
			VolleyHelper volleyHelper = VolleyHelper
					.getInstance(getActivity().getApplicationContext());
			volleyHelper.updateNotifications(29,
					nameValuePairs, "NOTIFICATIONS", this);

		} else {
			CCUtility.DisplayToastMessage(getActivity(),
					R.string.internet_disabled_error_message);
		}
	}
	/**
	 * The page starts at 1 and is only lowered while it is above 1, so in this code the page
	 * parameter is always sent.
	 */
	private ArrayList<NameValuePair> getNotificationNameValuePairs(){
		ArrayList<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("token", CCUtility.getUserToken(getActivity().getApplicationContext())));
		nameValuePairs.add(new BasicNameValuePair("user_id", CCUtility.getUserID(getActivity().getApplicationContext())));
		if(pageNumber>=1)
		nameValuePairs.add(new BasicNameValuePair("page",String.valueOf(pageNumber)));
		return nameValuePairs;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.imageButton_top_bar_close:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		}

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
    	((CCHomeActivity)getActivity()).setSelectedMenuColor(R.id.tv_drawer_home);
	}

	@Override
	public void onPause() {
		super.onPause();
		CCUtility.setPendingNotificationsCount(getActivity().getApplicationContext(), false);
	}

	/**
	 * Gson exceptions are not caught here; they reach onAPIResponse, which then rolls the page
	 * number back.
	 */
	private void setUpNotificationView(String response)
	{
		Gson gson=new Gson();
		ccNotifications=gson.fromJson(response, CCNotifications.class);
		ArrayList<Notification> lstDummy=ccNotifications.getNotifications();
		lstNotification.addAll(lstDummy);
		notificationAdapter.notifyDataSetChanged();
		// Example: the server reports 25 notifications, and once the appended pages bring the list
		// to 25 entries, load-more stops. The check is for exact equality with the reported total.
		if(ccNotifications.getNotificationCount()==lstNotification.size())
			lvNotifications.setOnLoadMoreListener(null);
	}
	@Override
	public void onLoadMore() {
		// Only asks for another page after a first page has been parsed and the server's total is
		// not yet reached; in any other case the load-more state is closed at once so the list
		// does not stay waiting.
		if(lstNotification.size()>0 && ccNotifications!=null && ccNotifications.getNotificationCount()!=lstNotification.size())
		{
			// Raised before the request; the offline path and both failure paths in onAPIResponse
			// lower it again.
			++pageNumber;
			getNotificationsFromServer(false);
		}else
			lvNotifications.onLoadMoreComplete();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		updatedNotification=lstNotification.get(position);
		// Type 3 opens the notification's URL through addAboutFragment, and every other type opens
		// the trip named by its trip id. Both branches mark the item 'R' locally before the server
		// confirms it; an error reply sets it back to 'N'.
		if(updatedNotification.getNotificationType()!=3)
		{
			updatedNotification.setNotificationAction('R');
			notificationAdapter.notifyDataSetChanged();
			openTridDetailScreen(updatedNotification.getData().getTripId());
			updateNotification(updatedNotification.getNotificationId(), 'R');
		}
		else
		{
			updatedNotification.setNotificationAction('R');
			notificationAdapter.notifyDataSetChanged();
			((CCHomeActivity)getActivity()).addAboutFragment(updatedNotification.getData().getUrl(), true, false);
			updateNotification(updatedNotification.getNotificationId(), 'R');
		}
	}

	/**
	 * Fetches the full trip by id; onAPIResponse passes the index 207 reply to
	 * launchTripDetailScreen.
	 */
	private void openTridDetailScreen(String tripId)
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("user_id", CCUtility
				.getUserID(getActivity().getApplicationContext())));
		nameValuePairs.add(new BasicNameValuePair("token", CCUtility
				.getUserToken(getActivity().getApplicationContext())));
		nameValuePairs.add(new BasicNameValuePair("trip_id", tripId));
		if (application.isOnline()) {
			application.showProgressDialog(getActivity(),
					getString(R.string.please_wait), true,
					207);
			VolleyHelper volleyHelper = VolleyHelper
					.getInstance(getActivity().getApplicationContext());
			volleyHelper.getTripById(207, nameValuePairs,
					this);
		} else {

			CCUtility.DisplayToastMessage(getActivity(),
					R.string.internet_disabled_error_message);
		}
	}


	@Override
	public void onAPIResponse(boolean success, String response,
			int responseCode, int apiIndex) {
		CCUtility.CCDisplayLog("Success : " + success);
		CCUtility.CCDisplayLog("Response : " + response);
		CCUtility.CCDisplayLog("ResponseCode : " + responseCode);
		CCUtility.CCDisplayLog("ApiIndex : " + apiIndex);
		// Done for every reply whatever its index, so the dialog and the list's loading state are
		// always closed before dispatching.
		application.dismissProgressDialog();
		lvNotifications.onLoadMoreComplete();
		if(success && response!=null)
		{
			switch(apiIndex)
			{
			case 28:
				try {
					setUpNotificationView(response);
				} catch (Exception e) {
					e.printStackTrace();
					// A page that could not be parsed is counted as not loaded, so the next
					// load-more asks for the same page again.
					if(pageNumber>1)
						--pageNumber;
				}
				break;
				case 207:
					try {
						launchTripDetailScreen(response);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 29:
					try {
						JSONObject jsonObject=new JSONObject(response);
						// A reply with an "error" key undoes the optimistic 'R' on the last tapped
						// item; a "success" key is only logged.
						if(jsonObject.has("error"))
						{
							CCUtility.DisplayToastMessage(getActivity(), R.string.unable_to_update_notification);
							if(updatedNotification!=null)
							{
								updatedNotification.setNotificationAction('N');
								notificationAdapter.notifyDataSetChanged();
							}
							
						}
						else
						{
							if(jsonObject.has("success"))
							{
								if(jsonObject.optBoolean("success"))
									CCUtility.CCDisplayLog("Notification updated successfully!");
							}

						}


					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
		else
		{
			// Only list fetches touch the page number; failed updates and trip fetches just show
			// the toast.
			if(apiIndex==28 && pageNumber>1)
				--pageNumber;
			try{
				CCUtility.DisplayToastMessage(getActivity(), R.string.unable_to_retireive_data_please_try_again);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void launchTripDetailScreen(String response) {
		if (getActivity() != null) {
			CCHomeActivity activity = ((CCHomeActivity) getActivity());
			// Cleared before the response is parsed, so if parsing throws, the activity holds no
			// customized plan rather than one from an earlier trip.
			activity.setTripPlanCustomized(null);

			Gson gson = new Gson();
			SharedWithMe trip = gson.fromJson(response, SharedWithMe.class);

			// The activity's shared trips are replaced by a one-item list holding this trip, so
			// plan index 0 refers to it when the individual trip screen opens.
			activity.setSharedTrips(new TripSharedRoot());
			activity.getSharedTrips().setSharedWithMe(
					new ArrayList<SharedWithMe>());
			activity.getSharedTrips().getSharedWithMe().add(trip);
			activity.setPlanIndex(0);
			TripData data = trip.getTripData();

			// Copies trip, cost and score out of the parsed trip data into the plan the trip
			// screen uses.
			ModelPlan modelPlan = new ModelPlan();
			modelPlan.setTrip(data.getTrip());
			modelPlan.setTripCost(data.getTripCost());
			modelPlan.setTripScore(data.getTripScore());
			activity.setTripPlanCustomized(modelPlan);
			setTripPlanParam(trip);
			activity.addIndividualTripFragment(false, true,
					data.getTripName(), trip.getTripId());
		}

	}

	/**
	 * Passes the trip's adult and child counts to the activity as plan request parameters, using
	 * defaults for any that are missing. Example: a trip with adults "2" and no children value
	 * gives adults=2 and children=0.
	 */
	private void setTripPlanParam(SharedWithMe sharedTrip) {
		String adults = null;
		String children = null;
		if (sharedTrip != null && sharedTrip.getTripData() != null) {
			adults = sharedTrip.getTripData().getAdults();
			children = sharedTrip.getTripData().getChildren();
		}
		/*
		 * Default to one adult and no children when the trip data
		 * does not provide them
		 */
		if (adults == null)
			adults = "1";
		if (children == null)
			children = "0";
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("adults", adults));
		nameValuePairs.add(new BasicNameValuePair("children", children));
		((CCHomeActivity) getActivity()).setPlanRequestParam(nameValuePairs);

	}
}
