/*
 * Shows one travel route as a card of legs on the map screen. create puts the route info and a
 * date string into the fragment arguments, and onCreate reads them back. When the view is created,
 * iniUI inflates one row per leg with its times, price, carrier and a second line chosen by the
 * first letter of the leg's transport type. Clicks are passed to the parent CCMapFragment. The add
 * button also writes this route into the home activity's current trip and reports its travel cost
 * to an optional ViewStateChangeListener.
 */
package com.pelredor.tripigator.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.gettingheremap.CCExploreMap;
import com.pelredor.tripigator.model.ModelRoute;
import com.pelredor.tripigator.model.ModelRouteInfo;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCCustomTextView;

import hirondelle.date4j.DateTime;

import java.util.List;

public class CCMapTransportFragment extends Fragment implements View.OnClickListener{
	
	private static String TYPE = "type";
	private static final String ROUTES = "routes";
	private static final String DATE = "date";
	private static final String VIEW = "view";
	
	private LinearLayout llTripRoot;
	
	private ViewGroup rootView;
	private List<ModelRoute> routeList;
	private CCMapFragment mainMapFragment;
	private CCExploreMap mainMapFragment2;
	private String date;
	private View rlTop = null;
	private ModelRouteInfo routeInfo;
	private CCHomeActivity home;
	private int totalContents;

	/**
	 * Stays null until setViewStateChangeListener is called; while it is null, an add click
	 * notifies no one.
	 */
	private ViewStateChangeListener viewStateChangeListener = null;
	
	public interface ViewStateChangeListener {
		public void onViewStateChange(Integer travelCost);
	}
	
	
	/**
	 * Only the route info and date go into the arguments. isGettingHere is not stored; iniUI asks
	 * the parent fragment for that mode instead.
	 */
	public static CCMapTransportFragment create(ModelRouteInfo modelRoute,
			String date, boolean isGettingHere) {
		CCMapTransportFragment fragment = new CCMapTransportFragment();
		Bundle args = new Bundle();
		args.putParcelable(ROUTES, modelRoute);
		args.putString(DATE, date);
		fragment.setArguments(args);
		return fragment;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the arguments set by create; without them getArguments() is null and this line
		// throws.
		routeInfo = getArguments().getParcelable(ROUTES);
		
		routeList = routeInfo.getRoute();
		date = getArguments().getString(DATE);		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = (ViewGroup)inflater.inflate(R.layout.list_item_map_travel, container, false);			
		// iniUI looks up views inside rootView, so it can only run after the inflate above.
		iniUI(); //Always keep at last
		
		
		
		return rootView;
	}
	
	public void onResume() {
		super.onResume();
		
	};
	
	 public void iniUI() {
		 // Casts the parent, so this fragment must be nested inside a CCMapFragment or the cast
		 // throws.
		 mainMapFragment = (CCMapFragment)getParentFragment();
		 
		 rlTop = rootView.findViewById(R.id.rlTop);
		 home = (CCHomeActivity)getActivity();
		 llTripRoot = (LinearLayout)rootView.findViewById(R.id.llTravelDetailRoot);
		  
		 rootView.findViewById(R.id.ivClose).setOnClickListener(this);
		 rlTop.setOnClickListener(this);		  
		 
		 
		 // With fewer than two legs the top bar is hidden, but it keeps its layout space.
		 if(routeList.size() < 2)
			 rlTop.setVisibility(View.INVISIBLE);
		 
		 // Clears any earlier rows so a rebuilt view does not show each leg twice.
		 llTripRoot.removeAllViews();
		 
		 	
		 // The header runs from the first leg's source to the last leg's destination, so an empty
		 // route list throws here.
		 String journeySrc = CCUtility.getAnySourceName(routeList.get(0));
		 String journeyDest = CCUtility.getAnyDestinationName(routeList.get(routeList.size()-1));
		 CCUtility.setText(rootView, R.id.tvFromTo, journeySrc+" to "+journeyDest);
		 
		 totalContents = routeList.size();
		 
		 String carrier;
		 String info1;
		 String info2;
		 		  
		 ModelRoute route;
		 for(int i = 0; i < totalContents; i++) {
			 
			 route = routeList.get(i);
			 
			 View rootViewTD = getActivity().getLayoutInflater().inflate(R.layout.trip_detail_fragment,null);
			 
			 ImageView ivAdd = (ImageView)rootViewTD.findViewById(R.id.ivAddButton);
			 ImageView ivAdded = (ImageView)rootViewTD.findViewById(R.id.ivAddded);
			 CCCustomTextView tvSecondLine = (CCCustomTextView)rootViewTD.findViewById(R.id.tvSecondLine);
			 
			 if(i == 0)
				 rootViewTD.findViewById(R.id.vBorder).setVisibility(View.VISIBLE);
			 
			 // Only legs before the last get a waiting time, because the entry at index i is the
			 // wait before leg i+1.
			 if(i >=0 && i < routeList.size()-1) {
				 String waitingTime = getWaitingTime(routeInfo, i);
				 if(waitingTime != null)
					 waitingTime = getActivity().getString(R.string.waiting_time)+waitingTime;
				 if(waitingTime != null) {
					 View rlWaitingTime = rootViewTD.findViewById(R.id.rlWaitingTime);
					 TextView tvWaitingTime = (TextView)rlWaitingTime.findViewById(R.id.tvWiatingTime);
					 rlWaitingTime.setVisibility(View.VISIBLE);
					 tvWaitingTime.setText(waitingTime);
				 }
			 }
			 
			 if(mainMapFragment.isGettingHere()) {
				 ivAdd.setOnClickListener(this);
				 // In getting-here mode, a route that is already the current trip's route shows
				 // only the "added" icon; any other route shows only the add button.
				 if(routeInfo.getRouteId().equalsIgnoreCase(
						 home.getTripPlanCustomized().getTrip().get(home.getTripIndex()).getRouteInfo().getRouteId())) {
					 ivAdd.setVisibility(View.GONE);
				 }
				 else {
					 ivAdded.setVisibility(View.GONE);
				 }
			 }
			 else {
				 ivAdd.setVisibility(View.GONE);
			 }
			 			 
			 CCUtility.setText(rootViewTD, R.id.tvPrice, route.getCost());
			 if(route.getCost() == null)
				 CCUtility.hideView(rootViewTD, R.id.ivRupeeIcon);
			 	 			 			 
			 String src = CCUtility.getAnySourceName(routeList.get(i));
			 String dest = CCUtility.getAnyDestinationName(routeList.get(i));
			 
			 String duration = CCUtility.addLeadingZeroIfNeededTime(route.getDuration());
			 
			 String eta ="";
			 String etd ="";
			 // Keeps the first five characters, the HH:MM part. A null or short time is caught,
			 // and the value stays empty.
			 try {
				etd = route.getDepartTime().substring(0,5);
				eta = route.getArrivalTime().substring(0,5);
			 } catch (Exception e) {	
				 e.printStackTrace();
			}
			 
			 
			 char tType = route.getTransportType().charAt(0);
			 
			 
			 // Assumes the padded duration is HH:MM, so a value such as 02:30 becomes "02h 30m".
			 duration = duration.substring(0, 2)+"h "+duration.substring(3, 5)+"m";
			 String dateToDisplay = getFormattedDayOnlyDayMonth(date, route.getArriveDay());
			 // Default row text, which any transport type not handled below keeps.
			 info1 = duration+"  "+dateToDisplay+" "+CCUtility.addLeadingZeroIfNeededTime(etd);
			 info2 = CCUtility.addLeadingZeroIfNeededTime(eta);
			 
			 
			 // Flights (A) and trains (T) show the transport service as the carrier, and flights
			 // add the source and destination codes.
			 if(tType == 'A' || tType == 'T') {
				 
				 carrier = route.getTransportService();
				 
				 info1 = duration+"  "+dateToDisplay+" "+route.getSourceCode()+"  "+CCUtility.addLeadingZeroIfNeededTime(etd);
				 info2 = route.getDestinationCode()+" "+CCUtility.addLeadingZeroIfNeededTime(eta);
				 
				 
				 if(tType == 'A') {
					 rootViewTD.findViewById(R.id.ivFlightLogo).setVisibility(View.VISIBLE);
				 }
				 
				 if(tType == 'T') {
					 String tId = route.getTransportId();
					 // Trains replace the codes with station names and drop the duration and date
					 // from info1.
					 info1 = route.getSourceName()+"  "+CCUtility.addLeadingZeroIfNeededTime(etd);
					 info2 = route.getDestinationName()+" "+CCUtility.addLeadingZeroIfNeededTime(eta);
					 // A transport id such as "12345/Express" is split so the carrier becomes
					 // "12345" and the second line shows "Express". Only the first two parts are
					 // used.
					 if(tId.indexOf('/') != -1) {
						 String [] arr = tId.split("/");
						 carrier = arr[0]; 
						 tvSecondLine.setVisibility(View.VISIBLE);
						 tvSecondLine.setText(arr[1]);
					 }
				 }
				 
				 CCUtility.setText(rootViewTD, R.id.tvCarrierName, CCUtility.truncate(carrier, 18, getActivity()));
			 }
			 else if(tType == 'C') {
				 
				 
				 
				 // Builds the cab's second line from whatever is present. With a distance of 12
				 // and a duration of 02h 30m it reads "12km (02h 30m)". If neither is present, the
				 // line stays hidden.
				 String temp = null;
				 Integer cabDistance = route.getDistance();
				 if(CCUtility.nullCheck(cabDistance))
					 temp = cabDistance+"km ";
				 
				 
				 if(CCUtility.nullCheck(duration))
					 temp = (temp == null ? "" : temp)+"("+duration+")";
				 
				 if(temp != null) {
					 tvSecondLine.setVisibility(View.VISIBLE);
					 tvSecondLine.setText(temp);
				 }
				 
				 info1 = src;
				 info2 = dest;
				 if(CCUtility.nullCheck(etd))
					 info1 += " "+CCUtility.addLeadingZeroIfNeededTime(etd);
				 if(CCUtility.nullCheck(eta))
					 info2 += " "+CCUtility.addLeadingZeroIfNeededTime(eta);
				 CCUtility.setText(rootViewTD, R.id.tvCarrierName, "Cab");
			 }
			 else if(tType == 'B') {
				 
				 // Buses show the duration on the second line and the plain source and destination
				 // names with times.
				 tvSecondLine.setText(duration);
				 tvSecondLine.setVisibility(View.VISIBLE);
				 
				 info1 = src;
				 info2 = dest;
				 if(CCUtility.nullCheck(etd))
					 info1 += " "+CCUtility.addLeadingZeroIfNeededTime(etd);
				 if(CCUtility.nullCheck(eta))
					 info2 += " "+CCUtility.addLeadingZeroIfNeededTime(eta);
				 CCUtility.setText(rootViewTD, R.id.tvCarrierName, "Bus");
			 }
			 
			 
			 CCUtility.setText(rootViewTD, R.id.tvInfo1, info1);
			 CCUtility.setText(rootViewTD, R.id.tvInfo2, info2);
			 
			 // The generic carrier logo is chosen from the same type letter used above.
			 CCUtility.setImage(rootViewTD, R.id.ivCarrierGenericLogo, tType);
			 
			 llTripRoot.addView(rootViewTD);
		}
		 
	 }
	 
	 
	 /**
	  * Shortens getFormattedDay's output by keeping the two-digit day and the three characters
	  * that follow " - ", which start the month name.
	  */
	 public static String getFormattedDayOnlyDayMonth(String date, Integer arriveDay) {
		 String ans = getFormattedDay(date, arriveDay);
		 if(ans != null) {
			 ans = ans.substring(0, 2) + ans.substring(5, 8);
		 }
		return ans;
	 }
	 
	 public static String getFormattedDay(String date, Integer arriveDay) {
		    // The padded date is expected as dd?MM?yyyy with one separator character. It is
		    // rebuilt as yyyy-MM-dd so date4j's DateTime can parse it.
		    String ansStr = CCUtility.addLeadingZeroIfNeededDate(date);
		    if(ansStr == null)
		    	return null;
		    String yyMMdd = ansStr.substring(6,10)+"-"+ansStr.substring(3,5)+"-"+ansStr.substring(0,2);
		    
		    DateTime ans = new DateTime(yyMMdd);
		    // arriveDay is an offset in days, so 1 on the last day of a month gives day 01 of the
		    // next month. A null offset cannot be added.
		    ans = ans.plusDays(arriveDay);
		    
		    String ddString = String.valueOf(ans.getDay());
		    // Pads the day to two digits so the fixed positions used by
		    // getFormattedDayOnlyDayMonth still match.
		    ddString = ddString.length()<2 ? "0"+ddString : ddString;
		    int mmInt = ans.getMonth();		    
		    String mmString = CCUtility.getMonthFromNum(mmInt);
		    String yy = String.valueOf(ans.getYear());
		    ddString = ddString+" - "+mmString+" - "+yy;		    
		return ddString;
		    		    		    
	 }
	 
	 private String getWaitingTime(ModelRouteInfo routeInfo, int index)  {
		 String ans = null;
		if(routeInfo != null) {
			if(routeInfo.getWaitingTime() != null) {
				// The waiting-time list is indexed like the legs, so a list shorter than the route
				// throws here.
				String waitingTime = routeInfo.getWaitingTime().get(index);
				waitingTime = CCUtility.addLeadingZeroIfNeededTime(waitingTime);
				if(waitingTime != null) {
					try {
						// For example, "01:15" becomes "01 HRS 15 MINS". A string that is too
						// short is caught silently, and ans keeps what was built so far, which is
						// null if the first substring fails.
						ans = (waitingTime.substring(0,2));
						ans = ans+" HRS ";
						ans = ans+waitingTime.substring(3,5);
						ans = ans + " MINS";
						
					} catch (Exception e) {
						
					}
				}
			}
		}
		
		return ans;
	}	 

	@Override
	public void onClick(View v) {
		
		// Uses the view id to tell apart the close icon, the top bar and each row's add button,
		// which all share this listener.
		switch(v.getId()) {
		
		case R.id.ivClose : {
			mainMapFragment.hideShowVP(false);
		}
		break;
		
		case R.id.rlTop : {			
			mainMapFragment.toggleTransportType(true, rlTop);
		}
		break;
		
		case R.id.ivAddButton : {
			// Marks this route as the active trip and stores it in the current trip entry. The
			// pager and map markers are then rebuilt to match.
			home.setActiveTrip(routeInfo);
			home.getTripPlanCustomized().getTrip().get(home.getTripIndex()).setRouteInfo(routeInfo);
			mainMapFragment.setUpPager(false);
			
			char [] commuteTypes = CCUtility.getCommuteTypes(routeInfo.getRoute());				
			mainMapFragment.changeMarkerIcon(commuteTypes);
			
			if (viewStateChangeListener != null)
				viewStateChangeListener.onViewStateChange(routeInfo.getTravelCost());
		}
		break;		
		}
	}
	
	public ViewStateChangeListener getViewStateChangeListener () {
		return viewStateChangeListener;
	}
	
	public void setViewStateChangeListener (ViewStateChangeListener viewStateChangeListener) {
		this.viewStateChangeListener = viewStateChangeListener;
	}
	
	
}
