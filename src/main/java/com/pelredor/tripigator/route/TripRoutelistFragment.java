/*
 * Shows the routes for one leg of a trip, or for a source–destination pair opened from explore,
 * fetched page by page from the routes API. onCreate reads arguments and trip state from
 * CCHomeActivity and sends the first request. getRequestPayload builds the query from the filter,
 * sort, traveller and paging fields, and onAPIResponse feeds the results into listRouteInfo, which
 * backs the adapter. The sort and filter dialogs report back through onDismiss, which resets
 * paging and fetches again, while the list view calls onLoadMore to append further pages. Outside
 * explore, the route already chosen for the leg is kept at the top of the list and replaced when
 * the user adds another.
 */
package com.pelredor.tripigator.route;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelredor.tripigator.CCApplication;
import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.controllers.CCRouteController;
import com.pelredor.tripigator.model.ModelRouteInfo;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.model.RouteTrip;
import com.pelredor.tripigator.network.APIObserver;
import com.pelredor.tripigator.network.NetworkConstants;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.tripigatorInterface.CCOnLoadMoreListViewListener;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCListViewFadeView;
import com.pelredor.tripigator.view.CCRouteFilterDialog;
import com.pelredor.tripigator.view.CCSortRouteDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Display list of routes for a leg between two destinations
 * 
 */
public class TripRoutelistFragment extends Fragment implements
		View.OnClickListener, APIObserver, DialogInterface.OnDismissListener,
		CCOnLoadMoreListViewListener {

	/**
	 * Last parsed onwards reply; updateRouteAdapter overwrites it on each one.
	 */
	RouteTrip routeINfo;
	/**
	 * Departure window bounds, sent only when both are non-empty; onCreate starts them at the full
	 * day.
	 */
	private String travelTimeStart;
	private String travelTimeEnd;
	/**
	 * Transport types mapped to whether each is selected; getCarriers joins the selected ones, and
	 * the filter dialog can replace the whole map.
	 */
	HashMap<NetworkConstants.TransportType, Boolean> lstCarrier;
	CCRouteController routeCntrl;
	NetworkConstants.RouteSort sortType;
	TextView tvSortSelected;
	int adults = 0;
	int children = 0;
	private CCHomeActivity home;
	private CCApplication application = null;
	private CCListViewFadeView lvRouteTrip = null;
	private EditText etSearchRouteTrip = null;
	private CCRouteTripAdapter mRouteTripAdapter = null;
	private ArrayList<ModelRouteInfo> listRouteInfo = new ArrayList<ModelRouteInfo>();
	private ModelTrip tripRouteDestinationFrom = null;
	/**
	 * -1 means no stop limit, so no hops parameter is sent.
	 */
	private int stops = -1;
	/**
	 * Travel cost of the route currently on the leg, used as the previous value when the user
	 * swaps routes.
	 */
	private Integer oldRoutePrice = null;
	private boolean isExplore = false;
	private String eSourceId;
	private String eDestinationId;
	private String eDeparDate;
	private String title;
	public static final String IS_EXPLORE = "IS_EXPLORE";
	public static final String E_SOURCE_ID = "E_SOURCE_ID";
	public static final String E_DEST_ID = "E_DEST_ID";
	public static final String E_DEPART_DATE = "E_DEPART_DATE";
	public static final String TITLE = "TITLE";
	/**
	 * 1-based page requested for onwards results; reset to 1 whenever the sort or filter changes.
	 */
	private int pageNumber = 1;
	/**
	 * Pages available for the current query, derived from the route count in the latest onwards
	 * reply.
	 */
	private int totalPageCount = 0;
	/**
	 * Chooses what a return-route reply opens: the explore map when true, or the route detail for
	 * currentSelectedPosition when false.
	 */
	private boolean showExploreMap = true;
	private int currentSelectedPosition = 0;
	private String departDate;
	/**
	 * True while a load-more request is pending, so its reply does not put the leg's current route
	 * at the top again.
	 */
	private boolean onLoad = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			isExplore = getArguments().getBoolean(IS_EXPLORE, false);
			eSourceId = getArguments().getString(E_SOURCE_ID);
			eDestinationId = getArguments().getString(E_DEST_ID);
			eDeparDate = getArguments().getString(E_DEPART_DATE);
			title = getArguments().getString(TITLE);
			// The transport type argument is only read for route-from-to requests.
			if (((CCHomeActivity) getActivity()).isRouteFromTORequest()) {
				transportType = getArguments().getString(TRANSPORT_TYPE);
			}

		}

		application = (CCApplication) getActivity().getApplication();
		routeCntrl = new CCRouteController();
		home = (CCHomeActivity) getActivity();
		travelTimeStart = "00:00";
		travelTimeEnd = "24:00";
		stops = -1;
		sortType = NetworkConstants.RouteSort.RELEVANCE;
		lstCarrier = routeCntrl.getCarriers();
		// Outside explore, tripIndex must be set before the first request because
		// getRequestPayload reads the trip list at that index.
		if (!isExplore) {
			
			/*add for Trip Tab*/
			if (home != null && home.getTripPlanCustomized() != null) {
				tripIndex = home.getTripIndex();
				tripRouteDestinationFrom = home.getTripPlanCustomized()
						.getTrip().get(tripIndex);
				oldRoutePrice = tripRouteDestinationFrom.getRouteInfo()
						.getTravelCost();
				((CCHomeActivity) getActivity())
						.setOldRouteCost(oldRoutePrice);
			}
			
		}
		// Traveller counts are read first so the payload built by the request below can include
		// them.
		getTravellersCount();
		// The first request runs in onCreate, before the view exists; it asks for page 1 of
		// onwards routes and shows a progress dialog.
		getRoutToTrip(true, true);

	}

	/**
	 * Retrieves the number of adult and child travellers
	 */

	private void getTravellersCount() {
		List<BasicNameValuePair> lstParam = ((CCHomeActivity) getActivity())
				.getPlanRequestParam();
		if (lstParam == null) {
			return;

		}

		// In explore, adults and children stay 0, so the payload omits both.
		if (isExplore) {
			return;

		}

		// Every pair is scanned, so a later pair with the same name overwrites an earlier value.
		for (BasicNameValuePair bNVP : lstParam) {
			if (bNVP.getName().equals("adults")) {
				adults = Integer.parseInt(bNVP.getValue());
			}

			if (bNVP.getName().equals("children")) {
				children = Integer.parseInt(bNVP.getValue());
			}

		}

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_trip_routelist_fragment, container, false);
		initUI(view);
		CCUtility.sendGAScreen(getActivity(), "Route_List");
		return view;

	}

	/**
	 * Initializes the UI
	 * 
	 * @param v
	 *            - View object
	 */

	private void initUI(View v) {

		v.findViewById(R.id.rlFilter).setOnClickListener(this);
		v.findViewById(R.id.rlSort).setOnClickListener(this);
		tvSortSelected = (TextView) v.findViewById(R.id.tvSortSelected);
		tvSortSelected.setText(CCUtility.getSortName(sortType));

		// Zero means no trip-summary icon on the top bar, so explore screens show only the map
		// button.
		int drawableActivityAdded = 0;
		if (!isExplore) {
			drawableActivityAdded = R.drawable.nav_addto_trips;

		}
		CCUtility.setUpTopBarUI(v, getString(R.string.Getting_here), null,
				R.drawable.nav_brand_logo, R.drawable.nav_map, drawableActivityAdded,
				this);

		lvRouteTrip = (CCListViewFadeView) v.findViewById(R.id.route_lvPlaceSearch);
		LayoutInflater inflater = LayoutInflater.from(v.getContext());
		View HeaderView = inflater.inflate(R.layout.search_layout, null);
		View footerView = inflater.inflate(
				R.layout.layout_activity_filter_sort, null);
		// Header and footer are present but invisible; the header still shifts list positions by
		// one, which the item click handler corrects for.
		footerView.setVisibility(View.INVISIBLE);
		HeaderView.setVisibility(View.INVISIBLE);
		lvRouteTrip.addHeaderView(HeaderView);
		// The false argument makes the footer non-selectable.
		lvRouteTrip.addFooterView(footerView, null, false);
		lvRouteTrip.setOnLoadMoreListener(this);

		etSearchRouteTrip = (EditText) v.findViewById(R.id.route_etSearch);
		etSearchRouteTrip.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Hides the search icon while text is present and restores it when the field is
				// empty.
				if (etSearchRouteTrip.getText().toString().length() > 0) {
					etSearchRouteTrip.setCompoundDrawablesWithIntrinsicBounds(
							0, 0, 0, 0);
				} else {
					etSearchRouteTrip.setCompoundDrawablesWithIntrinsicBounds(
							android.R.drawable.ic_menu_search, 0, 0, 0);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		lvRouteTrip.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header view, so real routes start at 1 and map to index
				// position - 1.
				if (position < 1) {
					return;
				}
				currentSelectedPosition = position - 1;
				home.setMapRouteInfoList(listRouteInfo);
				// In explore the detail screen needs return routes too, so a return request is
				// sent first and its reply opens the detail for currentSelectedPosition.
				if (isExplore) {
					showExploreMap = false;
					getRoutToTrip(false, true);

				}

				else {
					if (listRouteInfo != null) {
						ModelRouteInfo active = listRouteInfo.get(position - 1);
						((CCHomeActivity) getActivity())
								.setActiveRoute(active);
						((CCHomeActivity) getActivity()).addRouteDetailFragment(
								isExplore, title, departDate);
					}

				}

			}
		});

		CCHomeActivity home = ((CCHomeActivity) getActivity());
		if (!isExplore) {
			home.getTripPlanCustomized().getTrip();
		}
		
		// The adapter is given listRouteInfo itself, so later adds and removes on that list show
		// after notifyDataSetChanged.
		mRouteTripAdapter = new CCRouteTripAdapter(listRouteInfo,
				TripRoutelistFragment.this, tripRouteDestinationFrom,
				isExplore);

		lvRouteTrip.setAdapter(mRouteTripAdapter);

	}

	/**
	 * When onwards is true it sends the source-to-destination query with id 14, whose reply is
	 * appended to the list; otherwise it sends the reverse direction with id 203, whose reply goes
	 * to the return list. The id serves as both the request index and the progress-dialog key.
	 */
	private void getRoutToTrip(boolean onwards, boolean isShowProgressDialog) {

		try {
			int connectionId;
			if (onwards) {
				connectionId = 14;
			} else {
				connectionId = 203;
			}

			if (application.isOnline()) {

				// Load-more passes false, so paging shows no blocking dialog.
				if (isShowProgressDialog) {
					application
							.showProgressDialog(
									getActivity(),
									getString(R.string.loadingroute), true,
									connectionId);
				}

				VolleyHelper
						.getInstance(getActivity().getApplicationContext())
						.routeTrip(
								connectionId,
								getRequestPayload(onwards), this);
			} else {
				// When offline, nothing is requested and only a toast appears.
				CCUtility
						.DisplayToastMessage(getActivity(),
								R.string.internet_disabled_error_message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Legs outside explore take their endpoints from the trip list; explore uses the ids from the
	 * arguments, swapped for a return request.
	 */
	private List<BasicNameValuePair> getRequestPayload(boolean onwards) {

		String sourceId;
		String destinationId;
		CCHomeActivity home = ((CCHomeActivity) getActivity());
		if (!isExplore) {
			List<ModelTrip> ModelTrip = home.getTripPlanCustomized().getTrip();
			departDate = ModelTrip.get(tripIndex).getDepartDate();
			/** ADDING_CASE **/
			if (tripIndex == 0) {
				sourceId = ModelTrip.get(tripIndex).getStartPoint();
			} else {
				sourceId = ModelTrip.get(tripIndex).getDestinationId();
            }
            // The leg ending at the last stop goes to that stop's return point. For example, with
            // four trip entries and tripIndex 2 the destination is entry 3's return point, while
            // with tripIndex 1 it is entry 2's destination id.
            if (tripIndex == (ModelTrip.size() - 2)) {
                destinationId = ModelTrip.get(tripIndex + 1).getReturnPoint();
			} else {

                destinationId = ModelTrip.get(tripIndex + 1).getDestinationId();
			}
		} else {
			/** explore WorldPage & Trip list return case **/
			if (onwards) {
				sourceId = eSourceId;
				destinationId = eDestinationId;
			} else {
				sourceId = eDestinationId;
				destinationId = eSourceId;
			}

			departDate = eDeparDate;
		}

		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("source", sourceId));
		param.add(new BasicNameValuePair("destination", destinationId));
		/***** Customize Route***********************/
		param.add(new BasicNameValuePair("depart_date", departDate));
		if (adults > 0) {
			param.add(new BasicNameValuePair("adults", String.valueOf(adults)));
		}
		if (children > 0) {
			param.add(new BasicNameValuePair("children", String
					.valueOf(children)));
		}
		// ADDED is not sent to the server; updateRouteAdapter sorts those replies locally instead.
		if (sortType != NetworkConstants.RouteSort.ADDED) {
			param.add(new BasicNameValuePair("sort_by", sortType.toString()));
		}
		if (travelTimeStart != null && travelTimeStart.length() > 0
				&& travelTimeEnd != null && travelTimeEnd.length() > 0) {
			param.add(new BasicNameValuePair("depart_time_start",
					travelTimeStart));
			param.add(new BasicNameValuePair("depart_time_end", travelTimeEnd));
		}

		if (stops != -1) {
			param.add(new BasicNameValuePair("hops", String.valueOf(stops)));
		}
		/**********************************************/

		String carriers = getCarriers();
		/** transport_mode explore **/
		if (((CCHomeActivity) getActivity()).isRouteFromTORequest() && !isFilterInitForRouteFromTo){

			if(((CCHomeActivity) getActivity()).getExploreSearchItem().getTransport()!=null)
				carriers=((CCHomeActivity) getActivity()).getExploreSearchItem().getTransport();			
		}

		// An empty carrier string adds no transport_mode parameter.
		if (carriers != null && carriers.length() > 0) {
			param.add(new BasicNameValuePair("transport_mode", carriers));
		}

		/**
		 * Adding PageNumber
		 */
		param.add(new BasicNameValuePair("page", String.valueOf(onwards ? pageNumber : 1)));

		return param;
	}

	/**
	 * Retuns the selected carriers
	 * 
	 * @return - String list of carriers
	 */

	private String getCarriers() {

		// Keys are copied to an array before the loop; the join follows HashMap iteration order,
		// which is unspecified.
		NetworkConstants.TransportType[] arrayCarriers = lstCarrier.keySet().toArray(
				new NetworkConstants.TransportType[lstCarrier.keySet().size()]);
		String strCarriers = new String();
		// Selected types are lowercased and comma-joined. For example, BUS and TRAIN selected
		// gives "bus,train" or "train,bus"; with none selected the result is empty.
		for (int i = 0; i < arrayCarriers.length; i++) {
			if (lstCarrier.get(arrayCarriers[i])) {
				if (strCarriers.trim().length() > 0) {
					strCarriers = strCarriers + ",";
				}
				strCarriers = strCarriers
						+ arrayCarriers[i].toString().toLowerCase();
			}
		}
		return strCarriers;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.rlSort:
			showSortDialog();
			break;

		case R.id.rlFilter:
			showFilterDialog();
			break;

		// The plus button's tag carries the route it belongs to, and choosing it makes that route
		// the leg's route.
		case R.id.route_plus_image:
			Object objectdata = v.getTag();
			ModelRouteInfo routeInfo = (ModelRouteInfo) objectdata;

			if (routeInfo != null) {
				((CCHomeActivity) getActivity()).setActiveTrip(routeInfo);
				CCHomeActivity home =  (((CCHomeActivity) getActivity()));

					List<ModelTrip> ModelTripList = home.getTripPlanCustomized().getTrip();
					ModelTrip finalTrip = ModelTripList.get(tripIndex);
					finalTrip.setRouteInfo(routeInfo);
					mRouteTripAdapter.notifyDataSetChanged();
					
					int[] location = new int[2];
					View addedView = getView().findViewById(
							R.id.imageButton_topbar_right_before1_icon);
					addedView.getLocationOnScreen(location);
					((CCHomeActivity) getActivity()).showCustomToast(
							getString(R.string.Route_changed), location,
							addedView.getMeasuredWidth(), getView()
									.findViewById(R.id.route_topBar)
									.getMeasuredHeight(),
							R.id.imageButton_topbar_right_before1_icon);
			}
			// The trip total is updated from the previous cost to the new one. The new cost then
			// becomes the previous value for the next swap, both here and in the activity.
			CCUtility.updateTripTotalPrice(getActivity(), oldRoutePrice,
					routeInfo.getTravelCost());
			oldRoutePrice = routeInfo.getTravelCost();
			((CCHomeActivity) getActivity()).setOldRouteCost(routeInfo
					.getTravelCost());
			break;

		case R.id.rl_topbar_back_button_container:

			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.imageButton_topbar_right_icon:

			launchMap();

			break;

		case R.id.imageButton_topbar_right_before1_icon:
			CCUtility.sendGA(getActivity(), "Route_List", "Trip_Summary",
					"trip_summary_selected", null, null);
			((CCHomeActivity) getActivity()).addTripItenaryFragment(title);
			break;

		default:
			break;
		}
	}

	/**
	 * Show a map with routes on it
	 */

	public void launchMap() {

		CCUtility
				.sendGA(getActivity(), "Route_List", "Map", "map_selected", null,
						null);
		
		// The activity is given the current list before the empty check, so an empty list is still
		// handed over.
		home.setMapRouteInfoList(listRouteInfo);

		if (listRouteInfo == null || listRouteInfo.size() < 1) {
			CCUtility.DisplayToastMessage(getActivity(),
					R.string.no_route_to_display);
			return;
		}

		// Explore maps need return routes as well, so a return request runs first; showExploreMap
		// makes its reply open the explore map.
		if (isExplore) {
			getRoutToTrip(false, true);
		} else {
			home.addMapFragment(true, title);
		}
	}

	@Override
	public void onAPIResponse(boolean success, String response,
			int responseCode, int apiIndex) {
		CCUtility.CCDisplayLog("Success: " + success);
		CCUtility.CCDisplayLog("response: " + response);
		CCUtility.CCDisplayLog("responseCode: " + responseCode);
		application.dismissProgressDialog();
		// Completion is signalled on every reply, success or not, so the list view can ask for
		// more.
		lvRouteTrip.onLoadMoreComplete();
		// A failed page is asked for again by the next load-more.
		if (!success && apiIndex == 14 && pageNumber > 1)
			pageNumber--;
		if (success) {
			try {
				switch (apiIndex) {
				// 14 carries onwards results, which are appended to the list; 203 carries return
				// results for the map or detail screen.
				case 14:
					updateRouteAdapter(response);
					break;

				case 203:

					Gson gson = new Gson();
					RouteTrip routInfoReturn = gson.fromJson(response,
							RouteTrip.class);
					ArrayList<ModelRouteInfo> listRouteInfoReturn = new ArrayList<ModelRouteInfo>();
					// Return routes are copied into a new list before being handed to the
					// activity.
					listRouteInfoReturn.addAll(routInfoReturn.getRoutes());
					home.setMapRouteInfoListReturn(listRouteInfoReturn);

					if (showExploreMap) {
						home.addExploreMapFragment(title, isExplore);
					} else {
						// currentSelectedPosition was set by the item click that sent this
						// request.
						if (listRouteInfo != null) {
							ModelRouteInfo active = listRouteInfo
									.get(currentSelectedPosition);

							((CCHomeActivity) getActivity())
									.setActiveRoute(active);
							((CCHomeActivity) getActivity())
									.addRouteDetailFragment(isExplore, title,
											departDate);
						}
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// Parse or UI failures are logged and the reply is dropped.
				CCUtility
						.CCDisplayLogError("Error on APIResponse TripRouteListFragment "
								+ e.getMessage());
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Coming back to this screen makes the next return reply open the explore map again.
		showExploreMap = true;
		/** filter triptype **/
		CCHomeActivity home = (CCHomeActivity) getActivity();

		/** Explore WorldPage route filter page initial selection **/
		if ((((CCHomeActivity) getActivity()).isRouteFromTORequest()) && (((CCHomeActivity) getActivity())
				.getExploreSearchItem().getTransport()!=null) && !isFilterInitForRouteFromTo) {

			// Before the first filter dismissal, route-from-to requests show only the explore
			// transport as selected; each type is compared to it by its string form, ignoring
			// case.
			lstCarrier.clear();
			String trans_type=((CCHomeActivity) getActivity())
					.getExploreSearchItem().getTransport();
			lstCarrier.put(NetworkConstants.TransportType.BUS,
					trans_type.equalsIgnoreCase(NetworkConstants.TransportType.BUS.toString()));
			lstCarrier.put(NetworkConstants.TransportType.CAB,
					trans_type.equalsIgnoreCase(NetworkConstants.TransportType.CAB.toString()));
			lstCarrier.put(NetworkConstants.TransportType.AIRO_PLANE, trans_type
					.equalsIgnoreCase(NetworkConstants.TransportType.AIRO_PLANE.toString()));
			lstCarrier.put(NetworkConstants.TransportType.TRAIN,
					trans_type.equalsIgnoreCase(NetworkConstants.TransportType.TRAIN.toString()));
			lstCarrier.put(NetworkConstants.TransportType.FERRY,
					trans_type.equalsIgnoreCase(NetworkConstants.TransportType.FERRY.toString()));
			lstCarrier.put(NetworkConstants.TransportType.WALK,
					trans_type.equalsIgnoreCase(NetworkConstants.TransportType.WALK.toString()));
			lstCarrier.put(NetworkConstants.TransportType.NONE,
					trans_type.equalsIgnoreCase(NetworkConstants.TransportType.NONE.toString()));
		}

		/*add for Trip Tab*/
		if (!isExplore) {

			// Moves the leg's current route, which may have been changed on another screen, to the
			// top of the list.
			if (listRouteInfo != null && listRouteInfo.size() > 0) {
				List<ModelTrip> ModelTripList = home.getTripPlanCustomized().getTrip();
				ModelTrip finalTrip = ModelTripList.get(tripIndex);
				ModelRouteInfo existingRouteInfo = finalTrip.getRouteInfo();
				if (existingRouteInfo != null) {
					removeExistingRoutInfoFromMainList(existingRouteInfo);
				}
			}
		}

		mRouteTripAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes the first entry with the same route id, ignoring case, then inserts the given route
	 * at index 0; if no entry matches, the route is still added. Breaking right after the removal
	 * stops the for-each from continuing over the changed list.
	 */
	private void removeExistingRoutInfoFromMainList(
			ModelRouteInfo existingRouteInfo) {

		for (ModelRouteInfo route : listRouteInfo) {
			if (route.getRouteId().equalsIgnoreCase(
					existingRouteInfo.getRouteId())) {
				listRouteInfo.remove(route);
				break;
			}
		}

		listRouteInfo.add(0, existingRouteInfo);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void updateRouteAdapter(String response) {

		Gson gson = new Gson();
		routeINfo = gson.fromJson(response, RouteTrip.class);
		// Ten routes per page: a count of 25 gives ceil(2.5) = 3 pages, and a count of 0 gives 0.
		totalPageCount = (int) Math.ceil(routeINfo.getRouteCount() / 10.0);
		if (sortType == NetworkConstants.RouteSort.ADDED) {
			routeCntrl.sortRoutes(routeINfo.getRoutes(),
					tripRouteDestinationFrom, sortType);
		}

		// The leg's current route is dropped from the fresh page so it appears only once, at the
		// top.
		if (!isExplore) {
			CCHomeActivity home = (CCHomeActivity) getActivity();
			List<ModelTrip> ModelTripList = home.getTripPlanCustomized().getTrip();
			ModelTrip finalTrip = ModelTripList.get(tripIndex);
			ModelRouteInfo existingRouteInfo = finalTrip.getRouteInfo();
			if (existingRouteInfo != null) {
				removeExistingRoutInfo(routeINfo, existingRouteInfo);
			}

		}

		listRouteInfo.addAll(routeINfo.getRoutes());
		if (!isExplore) {

			CCHomeActivity home = (CCHomeActivity) getActivity();
			List<ModelTrip> ModelTripList = home.getTripPlanCustomized().getTrip();
			ModelTrip finalTrip = ModelTripList.get(tripIndex);
			ModelRouteInfo existingRouteInfo = finalTrip.getRouteInfo();
			// Only a first-page reply, not a load-more, re-inserts the current route at index 0;
			// later pages just append.
			if (existingRouteInfo != null && (!onLoad)) {
				listRouteInfo.add(0, existingRouteInfo);

			}

		}
		mRouteTripAdapter.notifyDataSetChanged();
		// A toast shows when, after this reply, the list holds no routes at all.
		if ((listRouteInfo != null) && (listRouteInfo.size() == 0)) {
			CCUtility.DisplayToastMessage(getActivity()
					.getApplicationContext(), "Sorry no results found!");
		}
		// Cleared on every successful onwards reply, so the next load-more sets it again.
		onLoad = false;
		CCUtility.CCDisplayLog("adapter set--->: "
				+ mRouteTripAdapter.getCount());

	}

	/**
	 * Removes, in place, at most the first route in the parsed page whose id matches, ignoring
	 * case.
	 */
	private void removeExistingRoutInfo(RouteTrip routeINfo,
			ModelRouteInfo existingRouteInfo) {

		ArrayList<ModelRouteInfo> routes = routeINfo.getRoutes();

		for (ModelRouteInfo route : routes) {
			if (route.getRouteId().equalsIgnoreCase(
					existingRouteInfo.getRouteId())) {
				routes.remove(route);
				break;
			}
		}

	}

	private void showSortDialog() {

		CCSortRouteDialog routeSort = new CCSortRouteDialog(getActivity(),
				sortType, android.R.style.Theme_Translucent_NoTitleBar);
		// Both dialogs report back through onDismiss, which reads their selection.
		routeSort.setOnDismissListener(this);
		routeSort.show();

	}

	private void showFilterDialog() {

		CCRouteFilterDialog routeFilter = new CCRouteFilterDialog(
				getActivity(), android.R.style.Theme_Translucent_NoTitleBar,
				travelTimeStart, travelTimeEnd, stops, lstCarrier);

		routeFilter.setOnDismissListener(this);
		routeFilter.show();
	}

	/**
	 * Clears the list and restarts from page 1 so new results do not mix with old ones.
	 */
	protected void applySortAndFilter() {
		listRouteInfo.clear();
		pageNumber = 1;
		getRoutToTrip(true, true);
	}

	
	private boolean isFilterInitForRouteFromTo=false;
	@Override
	public void onDismiss(DialogInterface dialog) {

		// During route-from-to requests, any filter dismissal marks the explore transport as
		// replaced, even when nothing changed; a new fetch runs only when the dialog reports an
		// update.
		if (dialog instanceof CCRouteFilterDialog) {
			CCRouteFilterDialog routeDialog = (CCRouteFilterDialog) dialog;
			
			/** from now on the filter selection replaces the explore transport **/
			if (((CCHomeActivity) getActivity()).isRouteFromTORequest()) {
				isFilterInitForRouteFromTo = true;
			}

			if (routeDialog.isUpdated()) {
				travelTimeStart = routeDialog.getTimeStart();
				travelTimeEnd = routeDialog.getTimeEnds();
				stops = routeDialog.getStops();
				lstCarrier = routeDialog.getLstTransportType();
				applySortAndFilter();
			}

		} else if (dialog instanceof CCSortRouteDialog) {
			CCSortRouteDialog routeSortDialog = (CCSortRouteDialog) dialog;
			NetworkConstants.RouteSort sortTypeSelected = routeSortDialog.getSortSelected();
			// If sort is updated
			if (sortTypeSelected != sortType) {
				sortType = sortTypeSelected;
				listRouteInfo.clear();
				pageNumber = 1;
				listRouteInfo.clear();
				pageNumber = 1;
				getRoutToTrip(true, true);
				tvSortSelected.setText(CCUtility.getSortName(sortType));
			}
		}
	}

	@Override
	public void onLoadMore() {
		// Paging continues only while pageNumber is within totalPageCount and more than one route
		// is listed; otherwise the list view is told loading is done.
		if (pageNumber <= totalPageCount && listRouteInfo.size() > 1) {
			pageNumber++;
			getRoutToTrip(true, false);
			// Set after sending; the reply arrives later through onAPIResponse, and
			// updateRouteAdapter reads it there.
			onLoad = true;
		} else {
			onLoad = false;
			lvRouteTrip.onLoadMoreComplete();
		}
	}

	/**
	 * Argument key for the transport type read in onCreate for route-from-to requests.
	 */
	public static String TRANSPORT_TYPE = "TRANSPORT_TYPE";
	private String transportType;
	/**
	 * Stays -1 until onCreate copies the index from the activity, which happens only outside
	 * explore.
	 */
	private int tripIndex = -1;

}
