/*
 * Shows a trip itinerary as a list built from the customized plan's trip entries, which come from
 * the hosting CCHomeActivity, under a blurred header image taken from the second entry. Clicks on
 * list views come back to onClick and are dispatched by the tags on the clicked view. A route
 * opens its detail screen at once. A hotel opens from plan data when a matching id is found, and
 * otherwise it is fetched through VolleyHelper, as every activity is. Responses arrive at
 * onAPIResponse, which routes by api index to Gson parsing and a detail fragment. onCreate must
 * run before onCreateView, because initUI reads the plan and adapter set there.
 */
package com.pelredor.tripigator.plantripfragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.controllers.CCTripItenaryAdapter;
import com.pelredor.tripigator.model.ActivityModel;
import com.pelredor.tripigator.model.ModelHotel;
import com.pelredor.tripigator.model.ModelHotelInfo;
import com.pelredor.tripigator.model.ModelPlan;
import com.pelredor.tripigator.model.ModelRoom;
import com.pelredor.tripigator.model.ModelRouteInfo;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCNetworkBlurImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CCTripItenaryFragment extends Fragment implements View.OnClickListener,
		APIObserver {
	private ListView lvTripItenary;
	private CCTripItenaryAdapter tripItenaryAdapter;
	/**
	 * Destination the activity had selected when this fragment was created. It is checked first
	 * for a hotel to reuse and for its saved room selections.
	 */
	private ModelTrip tripPlanSelectedDestination;
	/**
	 * Plan whose trip list feeds the adapter and is indexed by the position tag of a clicked view.
	 */
	private ModelPlan tripPlanCustomized;
	/**
	 * Stays null unless the arguments carry "TITLE". It is passed on to the route detail screen.
	 */
	private String title = null;
	/**
	 * Set in initUI and used by the network methods and onAPIResponse, so those depend on initUI
	 * having run.
	 */
	private CCApplication application = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tripPlanSelectedDestination = ((CCHomeActivity) getActivity())
				.getTripPlanSelectedDestination();
		try {
			tripPlanCustomized = ((CCHomeActivity) getActivity())
					.getTripPlanCustomized();

			// When the plan or its trip list is null, the adapter gets an empty list so the
			// ListView still has an adapter to show.
			if (tripPlanCustomized != null
					&& tripPlanCustomized.getTrip() != null) {
				tripItenaryAdapter = new CCTripItenaryAdapter(
						(ArrayList<ModelTrip>) tripPlanCustomized.getTrip(),
						this);

			} else {
				tripItenaryAdapter = new CCTripItenaryAdapter(
						new ArrayList<ModelTrip>(), this);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cctrip_itenary,
				container, false);

		// Arguments are required: containsKey is called on the bundle without a null check.
		Bundle bundle = getArguments();
		if (bundle.containsKey("TITLE")) {
			title = bundle.getString("TITLE");
		}
		// Failures in initUI are printed and the inflated view is still returned, so the screen
		// appears with whatever was set up before the failure.
		try {
			initUI(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
		CCUtility.sendGAScreen(getActivity(), "Trip_Summary");//GoogleAnalyticsScreen
		return view;
	}

	private void initUI(View view) {
		application = (CCApplication) getActivity().getApplication();
		lvTripItenary = (ListView) view.findViewById(R.id.lvTripItenary);
		view.findViewById(R.id.imageButton_Close).setOnClickListener(this);
		lvTripItenary.setAdapter(tripItenaryAdapter);

		// GET IMAGE FROM NETWORK AND SET TO TRIP HEADER
		CCNetworkBlurImageView backgroundImage = (CCNetworkBlurImageView) view
				.findViewById(R.id.imgBlurDestinationPic);

		// The header uses index 1, so a plan needs at least two trip entries. For example, a
		// one-entry plan leaves the header without a URL.
		if (tripPlanCustomized.getTrip()!= null && tripPlanCustomized.getTrip().size()>1){
			if(tripPlanCustomized.getTrip().get(1).getImageUrl()!=null)
				backgroundImage.setImageUrl(tripPlanCustomized.getTrip().get(1)
						.getImageUrl(), VolleyHelper.getInstance(
						getActivity().getApplicationContext())
						.getImageLoader());
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		if (tripPlanCustomized != null && tripPlanCustomized.getTrip() != null) {
			// A new adapter is built over the current trip list each time the fragment resumes.
			tripItenaryAdapter = new CCTripItenaryAdapter(
					(ArrayList<ModelTrip>) tripPlanCustomized.getTrip(), this);
			tripItenaryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onClick(View v) {
		// The close button pops the back stack. Any other view is treated as an itinerary view and
		// must carry destination id, object, time and position tags, or the toString and valueOf
		// calls throw.
		switch (v.getId()) {
			case R.id.imageButton_Close:
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			default:
				Object objDestID = v.getTag(R.string.destID_tag);
				Object objT = v.getTag(R.string.object_tag);
				String destID = objDestID.toString();
				String inTime = (String) v.getTag(R.string.time_tag);
				Object objPosition = v.getTag(R.string.position_tag);
				// The position tag is read as a string, so a tag of "2" selects the third trip
				// entry as the activity's selected destination before the branch on the object
				// type.
				int posiotion = Integer.valueOf(objPosition.toString());
				((CCHomeActivity) getActivity())
						.setTripPlanSelectedDestination((ModelTrip) tripPlanCustomized
								.getTrip().get(posiotion));

				// For a route, its travel cost is saved as the old cost alongside the active route
				// before the route detail opens with this screen's title and the view's time.
				if (objT instanceof ModelRouteInfo) {
					CCUtility.CCDisplayLog("Oops its     Route");
					ModelRouteInfo info = (ModelRouteInfo) objT;
					((CCHomeActivity) getActivity()).setActiveRoute(info);
					((CCHomeActivity) getActivity()).setOldRouteCost(info
							.getTravelCost());
					((CCHomeActivity) getActivity()).addRouteDetailFragment(false, title, inTime);
				}
				else if (objT instanceof ActivityModel) {
					CCUtility.CCDisplayLog("Oops its     Activity");
					ActivityModel activityModel = (ActivityModel) objT;
					// Activities are never resolved locally; each click triggers a request.
					getActivityFromServer(destID, activityModel.getActivityId());
				}

				else if (objT instanceof ModelHotelInfo) {
					CCUtility.CCDisplayLog("Oops its     Hotel");
					ModelHotelInfo modelHotelInfo = (ModelHotelInfo) objT;
					ModelHotel hotelSel = modelHotelInfo.getHotel();
					getHotelFromServer(destID, hotelSel.getHotelId());
				}
				break;
		}
	}

	/**
	 * The network is used only when no hotel with this id is found in the plan data.
	 */
	private void getHotelFromServer(String destinationID, String hotelId) {
		if (!canGetHotelLocallyAndLaunch(hotelId)) {
			getHotelFromServerNow(destinationID, hotelId);
		}
	}

	/**
	 * Searches in two passes: first the selected destination's hotel, then every trip in the
	 * activity's current customized plan, comparing ids without regard to case. The detail screen
	 * is opened here on a match, and the caller only reads the returned flag.
	 */
	private boolean canGetHotelLocallyAndLaunch(String hotelId) {
		boolean success = false;
		// The selected destination's hotel is opened only when its id matches the requested one,
		// ignoring case.
		if (tripPlanSelectedDestination != null
				&& tripPlanSelectedDestination.getHotelInfo() != null
				&& tripPlanSelectedDestination.getHotelInfo().getHotel() != null
				&& tripPlanSelectedDestination.getHotelInfo().getHotel().getHotelId()
						.equalsIgnoreCase(hotelId)) {
			ModelHotel hotelSel = tripPlanSelectedDestination.getHotelInfo()
					.getHotel();
			((CCHomeActivity) getActivity()).addHotelDetailFragment(hotelSel.getDestinationId(),
					hotelSel.getHotelId(), hotelSel, false);
			success = true;
		}

		if (!success) {
			ModelHotel hotelSel = null;
			CCHomeActivity homeActivity = ((CCHomeActivity) getActivity());
			List<ModelTrip> myTrips = homeActivity.getTripPlanCustomized()
					.getTrip();
			// Trips without hotel info are skipped. The break stops at the first matching hotel,
			// so success is true after the loop only when a match was found.
			for (ModelTrip modelTrip : myTrips) {
				if (modelTrip.getHotelInfo() != null
						&& modelTrip.getHotelInfo().getHotel() != null) {
					if (modelTrip.getHotelInfo().getHotel().getHotelId()
							.equalsIgnoreCase(hotelId)) {
						hotelSel = modelTrip.getHotelInfo().getHotel();
						success = true;
						break;
					}
				} else {
					success = false;
				}
			}
			if (success) {
				((CCHomeActivity) getActivity()).addHotelDetailFragment(hotelSel.getDestinationId(),
						hotelSel.getHotelId(), hotelSel, false);
			}
		}
		return success;
	}

	/**
	 * Turns the activity's plan request parameters into hotel query parameters, renaming "adults"
	 * to "adult", "start-date" to "checkin" and "end-date" to "checkout". Other names pass through
	 * unchanged, and empty strings are left out. Example: adults=2 with start-date set sends
	 * checkin, adult=2 and children=0.
	 */
	private void getHotelFromServerNow(String destinationID, String hotelId) {
		if (application.isOnline()) {
			// The progress dialog is shown with 20 while the request uses 30. Both indexes lead to
			// launchHotelDetailScreen.
			application.showProgressDialog(getActivity(),
					getString(R.string.please_wait), true,
					20);
			int adultCount = 0;
			int childrenCount = 0;
			String checkInDate = "";
			String checkOutDate = "";
			String theme = "";
			String energy_level = "";
			String trip_type = "";
			List<BasicNameValuePair> lstParam = ((CCHomeActivity) getActivity())
					.getPlanRequestParam();
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			if (lstParam != null) {
				for (BasicNameValuePair bNVP : lstParam) {
					if (bNVP.getName().equals("adults")) {
						// parseInt throws NumberFormatException on a non-numeric value, and
						// nothing in this method catches it.
						adultCount = Integer.parseInt(bNVP.getValue());
					} else if (bNVP.getName().equals("children")) {
						childrenCount = Integer.parseInt(bNVP.getValue());
					} else if (bNVP.getName().equals("start-date")) {
						checkInDate = bNVP.getValue();
					} else if (bNVP.getName().equals("end-date")) {
						checkOutDate = bNVP.getValue();
					} else if (bNVP.getName().equals("energy-level")) {
						energy_level = bNVP.getValue();
					} else if (bNVP.getName().equals("trip-type")) {
						trip_type = bNVP.getValue();
					} else if (bNVP.getName().equals("theme")) {
						theme = bNVP.getValue();
					}
				}
			}
			if (checkInDate != null && !checkInDate.isEmpty())
				nameValuePairs.add(new BasicNameValuePair(
						"checkin", checkInDate));
			if (checkOutDate != null && !checkOutDate.isEmpty())
				nameValuePairs.add(new BasicNameValuePair(
						"checkout", checkOutDate));
			if (theme != null && !theme.isEmpty())
				nameValuePairs.add(new BasicNameValuePair(
						"theme", theme));
			if (energy_level != null && !energy_level.isEmpty())
				nameValuePairs.add(new BasicNameValuePair(
						"energy-level", energy_level));
			if (trip_type != null && !trip_type.isEmpty())
				nameValuePairs.add(new BasicNameValuePair(
						"trip-type", trip_type));
			// Counts start at 0, so adult and children are sent even when the plan parameters lack
			// them.
			if (adultCount >= 0)
				nameValuePairs.add(new BasicNameValuePair(
						"adult", String
						.valueOf(adultCount)));
			if (childrenCount >= 0)
				nameValuePairs.add(new BasicNameValuePair(
						"children", String
						.valueOf(childrenCount)));

			// 30 is the api index echoed back to onAPIResponse, where it selects hotel parsing.
			VolleyHelper.getInstance(getActivity().getApplicationContext())
					.getHotelForSummery(
							30,
							destinationID, hotelId, nameValuePairs,
							CCTripItenaryFragment.this);
		} else {
			CCUtility
					.DisplayToastMessage(getActivity(),
							R.string.internet_disabled_error_message);
		}
	}

	private void getActivityFromServer(String destinationID, String activityId) {
		if (application.isOnline()) {
			application
					.showProgressDialog(getActivity(),
							getString(R.string.please_wait), true,
							16);
			// 16 routes the response to launchActivityDetailScreen.
			VolleyHelper.getInstance(getActivity().getApplicationContext())
					.getActivityByID(16,
							destinationID, activityId,
							CCTripItenaryFragment.this);
		} else {
			CCUtility
					.DisplayToastMessage(getActivity(),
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
		// The dialog is dismissed before any check, so it closes on failure as well. The success
		// flag is only logged; any non-null response is dispatched by index.
		application.dismissProgressDialog();
		try {
			if (response != null) {
				switch (apiIndex) {
					case 20:
						launchHotelDetailScreen(response);
						break;
					case 30:
						launchHotelDetailScreen(response);
						break;

					// Indexes other than 20, 30 and 16 are ignored.
					case 16:
						launchActivityDetailScreen(response);
						break;
					default:
						break;
				}
			} else {
				CCUtility.CCDisplayLog(getResources().getString(
						R.string.unable_to_retireive_data_please_try_again));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void launchActivityDetailScreen(String response) {
		try {
			Gson gson = new Gson();
			ActivityModel activityModel = gson.fromJson(response,
					ActivityModel.class);
			// The parsed activity is marked as added before the detail screen opens.
			activityModel.setAdded(true);
			((CCHomeActivity) getActivity()).addActivityDetailFragment(activityModel.getDestinationId(),
					activityModel.getActivityId(), activityModel, false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the fetched hotel. When it has the same id as the selected destination's hotel, room
	 * selections are copied over by position before the detail screen opens.
	 */
	private void launchHotelDetailScreen(String response) {
		try {
			Gson gson = new Gson();
			ModelHotel hotelSel = gson.fromJson(response, ModelHotel.class);
			// Gets old Room Info;
			if (tripPlanSelectedDestination != null
					&& tripPlanSelectedDestination.getHotelInfo() != null
					&& tripPlanSelectedDestination.getHotelInfo().getHotel() != null) {
				ModelHotel savedHotel = tripPlanSelectedDestination
						.getHotelInfo().getHotel();
				if (savedHotel.getHotelId().equalsIgnoreCase(
						hotelSel.getHotelId())) {
					// i counts every saved room, selected or not, so positions stay aligned. For
					// example, saved rooms [unselected, selected] set the selection on fetched
					// room 1. The fetched hotel must have at least as many rooms as the saved one,
					// or get(i) throws and the catch below skips the launch.
					int i = 0;
					for (ModelRoom savedRoom : savedHotel.getRooms()) {
						if (savedRoom.getSelected() != null) {
							((ModelRoom) hotelSel.getRooms().get(i))
									.setSelected(savedRoom.getSelected());
						}
						++i;
					}
				}
			}
			hotelSel.setDestinationId(hotelSel
					.getDestinationId());
			hotelSel.setDestinationName(hotelSel
					.getDestinationName());
			((CCHomeActivity) getActivity())
					.addHotelDetailFragment(hotelSel.getDestinationId(), hotelSel.getHotelId(),
							hotelSel, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
