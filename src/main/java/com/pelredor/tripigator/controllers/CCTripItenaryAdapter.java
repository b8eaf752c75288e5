/*
 * Fills list rows for an itinerary stored as an ArrayList of ModelTrip, choosing each row's layout
 * by its index. Index 0 gives an empty View, and the last index gives only a vertical stack of
 * route rows built from the previous entry's route info. Any other index inflates a destination
 * card holding the legs from the previous entry's route info, then this entry's activities and
 * hotel, and a cost total. Every sub-row carries tags for its model object, destination id and
 * position (route rows also carry a depart date), and all of them share the one click listener
 * passed in.
 */
package com.pelredor.tripigator.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.ActivityModel;
import com.pelredor.tripigator.model.ModelRoute;
import com.pelredor.tripigator.model.ModelRouteInfo;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.utility.CCUtility;

import java.util.ArrayList;

public class CCTripItenaryAdapter extends BaseAdapter{

	/**
	 * Read directly by every getter; getView also reads the entry at position-1 for each row after
	 * the first, because a row's route info comes from the entry before it.
	 */
	private ArrayList<ModelTrip> lstTripItenary=null;
	private View.OnClickListener listener;
	
	public CCTripItenaryAdapter(ArrayList<ModelTrip> tripItenary,View.OnClickListener listener) {
		lstTripItenary=tripItenary;
		this.listener=listener;
	}
	
	@Override
	public int getCount() {
		return lstTripItenary.size();
	}

	@Override
	public Object getItem(int position) {
		return lstTripItenary.get(position);
	}

	/**
	 * Returns 0 for every position, so no row id is tied to its trip.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
			String destId =""; 
			ModelTrip trip=lstTripItenary.get(position);
			String time = "";
			Context context = parent.getContext();
			LayoutInflater inflater = LayoutInflater.from(context);
			
			// Index 0 is tested first, so a one-entry list shows only the empty View; with two
			// entries, index 1 is the last and shows routes only.
			if(position == 0){
				convertView = new View(context);
			}
			else if(position == lstTripItenary.size() -1) {
				convertView = new View(context);
				LinearLayout lnrRoute = new LinearLayout(context);
				lnrRoute.setOrientation(LinearLayout.VERTICAL);
				int routeCoast = 0;
				
				// The previous entry's getRouteInfo must be non-null here, as its getters are
				// called without a check; a null travel cost or route list is skipped.
				ModelTrip tripPrev=lstTripItenary.get(position-1);
				ModelRouteInfo routeInfo = tripPrev.getRouteInfo();
				
				if(routeInfo.getTravelCost()!=null)
					routeCoast+= routeInfo.getTravelCost();
				
				if(routeInfo.getRoute() != null && routeInfo.getRoute().size()>0){
					for(ModelRoute route : routeInfo.getRoute()){
						View routeView = inflater.inflate(R.layout.item_template_trip_itenary_sub_item, null);
						routeView.findViewById(R.id.ivHasMore).setVisibility(View.VISIBLE);
						// The previous entry's depart date, stored as "dd-MM-yyyy", is reformatted
						// with the datetime_format_MMM_dd pattern, so every route row of a leg
						// shows the same date.
						time = CCUtility.getFormatedDateTime(tripPrev.getDepartDate(), "dd-MM-yyyy", context.getString(R.string.datetime_format_MMM_dd));
						((TextView)routeView.findViewById(R.id.tvTopText)).setText(time);
						
						// Falls back to the destination id when the route has no name; destId is
						// overwritten on each pass, so it ends up holding the last route's id.
						String destinationName = route.getDestinationName()==null ? route.getDestinationId() : route.getDestinationName();
						destId =  route.getDestinationId() ;
						
						((TextView)routeView.findViewById(R.id.tvMiddleText)).setText(CCUtility.getTransportTypeName(route.getTransportType(), context)
																					+ " to " + CCUtility.getOnlyDestinationName(destinationName));
						((ImageView)routeView.findViewById(R.id.ivIcon)).setImageResource(CCUtility.getTransportIconIdForTripItenary(route.getTransportType()));
						((TextView)routeView.findViewById(R.id.tvBottomText)).setText(context.getString(R.string.Trip_duration)+" "+CCUtility.getHourAndMinutes(route.getDuration()));
						
						if(route.getCost()!=null)
							((TextView)routeView.findViewById(R.id.tvActivityPrice)).setText(String.valueOf(route.getCost()));
						else
							routeView.findViewById(R.id.tvActivityPrice).setVisibility(View.INVISIBLE);
						// Tags for the click listener: the whole route info rather than the single
						// route, the destination id, the previous entry's depart date and this
						// position.
						routeView.setTag(R.string.object_tag, routeInfo);
						routeView.setBackgroundResource(R.drawable.selector_button_transparent_to_alpha_orange);
						routeView.setTag(R.string.destID_tag, destId);
						routeView.setTag(R.string.time_tag, tripPrev.getDepartDate());
						routeView.setTag(R.string.position_tag,position);
						routeView.setOnClickListener(listener);
						lnrRoute.addView(routeView);
					}
				}
				
				// The stack replaces the placeholder View, so this row holds route rows only.
				convertView = lnrRoute;
			}
			else{
				
				ModelTrip tripPrev=lstTripItenary.get(position-1);
				
				convertView=inflater.inflate(R.layout.item_template_trip_itenary_item, null);

				TextView tvStartDestination = (TextView)convertView.findViewById(R.id.tvStartDestination);
				TextView tvEndDestination = (TextView)convertView.findViewById(R.id.tvEndDestination);
				TextView tvStartEndDate = (TextView)convertView.findViewById(R.id.tvStartEndDate);
				TextView tvDaysNights = (TextView)convertView.findViewById(R.id.tvDaysNights);
				TextView tvPrice = (TextView)convertView.findViewById(R.id.tvPrice);
				TextView tvDestinationName = (TextView)convertView.findViewById(R.id.tvDestinationName);
				TextView tvDate=(TextView)convertView.findViewById(R.id.tvDestinationTopText);
				

				// Header names are set only when this entry has a destination name; at index 1 the
				// source comes from the first entry's start point name rather than its destination
				// name.
				if(tripPrev!=null && trip.getDestinationName()!=null){
					String SourceName = CCUtility.getOnlyDestinationName(tripPrev.getDestinationName());
					
					if(position==1)
					{
							SourceName = CCUtility.getOnlyDestinationName(tripPrev.getStartPointName());
					}
					tvStartDestination.setText(SourceName);
					
				
					tvEndDestination.setText(CCUtility.getOnlyDestinationName(trip.getDestinationName()));
					
					}

				tvDaysNights.setText(trip.getDestinationDays()+" "+context.getString(R.string.days)+", "+trip.getDestinationNights()+" "+context.getString(R.string.nights));
			
				// Range from the previous entry's depart date to this entry's, both parsed as
				// "dd-MM-yyyy" and shown as "dd MMM".
				tvStartEndDate.setText(CCUtility.getFormatedDateTime(tripPrev.getDepartDate(),"dd-MM-yyyy","dd MMM")+" - "+CCUtility.getFormatedDateTime(trip.getDepartDate(),"dd-MM-yyyy","dd MMM"));
				tvDestinationName.setText(CCUtility.getOnlyDestinationName(trip.getDestinationName()));
				// Passes this entry's arrival and depart dates together with the first entry's
				// depart date.
				tvDate.setText(CCUtility.getListOfDays(trip.getArrivalDate(),trip.getDepartDate(),lstTripItenary.get(0).getDepartDate()));
			
				// Card total: the leg's travel cost plus the hotel cost when a hotel exists; route
				// and activity prices are shown per row but not added. Example: travel 120 and
				// hotel 300 display as " 420".
				int totalDestCoast =0; 
				
				if(tripPrev!=null){
					
					ModelRouteInfo routeInfo = tripPrev.getRouteInfo();
					
					if(routeInfo.getTravelCost()!=null)
						totalDestCoast+= routeInfo.getTravelCost();
					
					LinearLayout lnrRoute = (LinearLayout)convertView.findViewById(R.id.lnrRouteInfo);
					lnrRoute.setOrientation(LinearLayout.VERTICAL);
					
					// Builds the same route rows as the last-row branch, but places them in the
					// card's lnrRouteInfo container instead of a new stack.
					if(routeInfo.getRoute() != null && routeInfo.getRoute().size()>0){
						for(ModelRoute route : routeInfo.getRoute()){
							View routeView = inflater.inflate(R.layout.item_template_trip_itenary_sub_item, null);
							routeView.findViewById(R.id.ivHasMore).setVisibility(View.VISIBLE);
							time = CCUtility.getFormatedDateTime(tripPrev.getDepartDate(), "dd-MM-yyyy", context.getString(R.string.datetime_format_MMM_dd));
							((TextView)routeView.findViewById(R.id.tvTopText)).setText(time);
							
							String destinationName = route.getDestinationName()==null ? route.getDestinationId() : route.getDestinationName();
							destId =  route.getDestinationId() ;
							
							((TextView)routeView.findViewById(R.id.tvMiddleText)).setText(CCUtility.getTransportTypeName(route.getTransportType(), context)+" to "+CCUtility.getOnlyDestinationName(destinationName));
							((ImageView)routeView.findViewById(R.id.ivIcon)).setImageResource(CCUtility.getTransportIconIdForTripItenary(route.getTransportType()));
							((TextView)routeView.findViewById(R.id.tvBottomText)).setText(context.getString(R.string.Trip_duration)+" "+CCUtility.getHourAndMinutes(route.getDuration()));
							
							if(route.getCost()!=null)
								((TextView)routeView.findViewById(R.id.tvActivityPrice)).setText(String.valueOf(route.getCost()));
							else
								routeView.findViewById(R.id.tvActivityPrice).setVisibility(View.INVISIBLE);
							routeView.setTag(R.string.object_tag, routeInfo);
							routeView.setBackgroundResource(R.drawable.selector_button_transparent_to_alpha_orange);
							routeView.setTag(R.string.destID_tag, destId);
							routeView.setTag(R.string.time_tag, tripPrev.getDepartDate());
						
							routeView.setTag(R.string.position_tag,position);
							
							routeView.setOnClickListener(listener);
							lnrRoute.addView(routeView);
						}
					}
				}				
				
				
				// Activity rows and the single hotel row share this container, with activities
				// first.
				LinearLayout lnrActivitiesList = (LinearLayout)convertView.findViewById(R.id.lnrActivityList);
				
				if(trip.getActivities()!=null && trip.getActivities().size()>0)
				{
					for(ActivityModel activity: trip.getActivities())
					{
						View activityView = inflater.inflate(R.layout.item_template_trip_itenary_sub_item, null);
						activityView.findViewById(R.id.ivHasMore).setVisibility(View.VISIBLE);
						((TextView)activityView.findViewById(R.id.tvMiddleText)).setText(activity.getActivityName());
						// intValue truncates toward zero, leaving the fraction for the minutes
						// line below.
						int hour  = activity.getActivityTime().intValue(); 
						// The time is in decimal hours, so the fractional part times 60 gives the
						// minutes shown in the label below: 1.5 shows as 1h 30m.
						int minutes =(int) Math.round((activity.getActivityTime() - hour)*60);
						
						((TextView)activityView.findViewById(R.id.tvBottomText)).setText(context.getString(R.string.Time_required)+" "+hour+"h "+ minutes+"m");
						// Activity rows hide the price and date; their destID tag is the id left
						// by the route loop, or "" when the leg had no routes, and they get no
						// time tag.
						activityView.findViewById(R.id.tvActivityPrice).setVisibility(View.GONE);
						activityView.findViewById(R.id.tvTopText).setVisibility(View.GONE);
						
						((ImageView)activityView.findViewById(R.id.ivIcon)).setImageResource(R.drawable.itenary_types_activity);
						
						activityView.setTag(R.string.object_tag, activity);
						activityView.setBackgroundResource(R.drawable.selector_button_transparent_to_alpha_orange);
						activityView.setTag(R.string.destID_tag, destId);
						activityView.setTag(R.string.position_tag,position);
						activityView.setOnClickListener(listener);
						lnrActivitiesList.addView(activityView);
					}
				}
				
				if(trip.getHotelInfo()!= null && trip.getHotelInfo().getHotel()!= null){
					View hotelView = inflater.inflate(R.layout.item_template_trip_itenary_sub_item, null);
					hotelView.findViewById(R.id.ivHasMore).setVisibility(View.VISIBLE);
					((TextView)hotelView.findViewById(R.id.tvMiddleText)).setText(trip.getHotelInfo().getHotel().getHotelName());
					hotelView.findViewById(R.id.tvTopText).setVisibility(View.GONE);
					((TextView)hotelView.findViewById(R.id.tvActivityPrice)).setText(String.valueOf(trip.getHotelInfo().getHotelCost()));
					// One single plus one double room gives "2 rooms"; a count of 1 uses the
					// singular room and night strings.
					int HotelRooms = trip.getHotelInfo().getSingleRooms()+trip.getHotelInfo().getDoubleRooms();
					int HotelNights = trip.getHotelInfo().getStayDays();
					((TextView)hotelView.findViewById(R.id.tvBottomText)).setText(HotelRooms+" "+(HotelRooms > 1 ? context.getString(R.string.rooms): context.getString(R.string.room))+" for "+HotelNights+" "+(HotelNights > 1 ? context.getString(R.string.nights): context.getString(R.string.night)));
					((ImageView)hotelView.findViewById(R.id.ivIcon)).setImageResource(R.drawable.plan_hotels);
					// The tag holds the whole hotel info, not only the hotel.
					hotelView.setTag(R.string.object_tag, trip.getHotelInfo());
					hotelView.setTag(R.string.destID_tag, destId);
					hotelView.setBackgroundResource(R.drawable.selector_button_transparent_to_alpha_orange);
					hotelView.setTag(R.string.position_tag,position);
					hotelView.setOnClickListener(listener);
					lnrActivitiesList.addView(hotelView);
					totalDestCoast += trip.getHotelInfo().getHotelCost();
					
				}
				
					tvPrice.setText(" "+totalDestCoast);
			}
		return convertView;
	}
}
