/*
 * Adapter for a ListView that shows one row per ModelRouteInfo: the price, the duration, a strip
 * of route legs, a carrier line with a stop count, and a departure–arrival time. Rows reuse their
 * child views through a ViewHolder kept in each row's tag. tripRouteDestinationFrom marks the
 * route already chosen: the matching row shows the added icon, and other rows show a plus button
 * whose tag is that row's route and whose clicks go to the supplied listener. isExplore only
 * decides whether the time line is hidden for a single leg of type 'C'.
 */
package com.pelredor.tripigator.route;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.ModelRoute;
import com.pelredor.tripigator.model.ModelRouteInfo;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.utility.CCConstants;
import com.pelredor.tripigator.utility.CCUtility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CCRouteTripAdapter extends BaseAdapter{


	/**
	 * Stored as given, without a copy; when it is null, getCount reports 0.
	 */
	private ArrayList<ModelRouteInfo> lstRouteTrip = null;
	private View.OnClickListener onClickListener = null;
	/**
	 * When this is null, no route is marked as chosen, and both the added icon and the plus button
	 * stay hidden on every row.
	 */
	private ModelTrip tripRouteDestinationFrom;
	private final boolean isExplore;
	/**
	 * Shared field that is rebuilt for each row in getView, so transport types from one row do not
	 * carry into the next.
	 */
	private Set<String> sortedSet;

	public CCRouteTripAdapter(ArrayList<ModelRouteInfo> lstTemplateTripData, 
			View.OnClickListener onClickListener,
			ModelTrip tripRouteDestinationFrom,
			boolean isExplore) {
		this.lstRouteTrip = lstTemplateTripData;
		this.onClickListener = onClickListener;
		this.tripRouteDestinationFrom = tripRouteDestinationFrom;
		this.isExplore = isExplore;
	}

	@Override
	public int getCount() {
		int count = 0;

		if(lstRouteTrip != null){
			count = lstRouteTrip.size();
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		return lstRouteTrip.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup viewGroup) {
		Object object = lstRouteTrip.get(position);

		ViewHolder viewholder = null;

		// A new row is inflated only when there is no recycled view; otherwise the holder is taken
		// back from the tag.
		if(contentView==null){
			LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

			viewholder = new ViewHolder();

			contentView = inflater.inflate(R.layout.custom_routelist_view,null);
			viewholder.tvRouteTrip = (TextView)contentView.findViewById(R.id.route_type);
			viewholder.tvHour = (TextView)contentView.findViewById(R.id.route_hour_textview);
			viewholder.tvPrice = (TextView)contentView.findViewById(R.id.route_price_textview);
			viewholder.tvAdded = (ImageView)contentView.findViewById(R.id.route_added_textview);
			viewholder.llRouteLayout = (LinearLayout)contentView.findViewById(R.id.route_view_layout);
			viewholder.ivPlus = (ImageView)contentView.findViewById(R.id.route_plus_image);
			viewholder.tvDepartArrival = (TextView)contentView.findViewById(R.id.tvDepartArrival);

			contentView.setTag(viewholder);
		}else{
			viewholder = (ViewHolder)contentView.getTag();
		}

		if(object != null){
			// Reset on every bind because a recycled row may still show state from another route.
			viewholder.tvAdded.setVisibility(View.INVISIBLE);

			if(object instanceof ModelRouteInfo){
				ModelRouteInfo objRouteInfo = (ModelRouteInfo) object;

				//economy
				if(objRouteInfo.getTravelCost() != null){
					viewholder.tvPrice.setText(String.valueOf(objRouteInfo.getTravelCost()));
					viewholder.tvPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.economy, 0, 0, 0);
				}else{
					// When the cost is missing, the row shows "NA" and the economy icon is
					// removed.
					viewholder.tvPrice.setText("NA");
					viewholder.tvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}

				//HOUR
				if(objRouteInfo.getDuration() != null){
					viewholder.tvHour.setText(CCUtility.getFormattedTime(objRouteInfo.getDuration()));
				}

				//route
				if(objRouteInfo.getRoute() != null){
					// Clears the leg views left over from a recycled row before adding this
					// route's legs.
					viewholder.llRouteLayout.removeAllViews();
					
					List<ModelRoute> lstRouteTemp = objRouteInfo.getRoute();
					sortedSet = new HashSet<String>();
					// The time line uses the first leg's departure and the last leg's arrival.
					setDEpartArrivalTime(lstRouteTemp, viewholder.tvDepartArrival);
					for (ModelRoute objModelRoute : lstRouteTemp) {
						LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
						RelativeLayout tempLayout = (RelativeLayout)inflater.inflate(R.layout.route_type_view, null);

						ImageView ivRouteTypeImage = (ImageView)tempLayout.findViewById(R.id.route_type_image);
						TextView tvRouteFrom = (TextView)tempLayout.findViewById(R.id.route_from);
						TextView tvRouteTo = (TextView)tempLayout.findViewById(R.id.route_to);

						ivRouteTypeImage.setImageResource(CCConstants.getTransportImage(objModelRoute.getTransportType()));
						tvRouteFrom.setText(CCUtility.getAnySourceName(objModelRoute));
						tvRouteTo.setText(CCUtility.getAnyDestinationName(objModelRoute));
						// The set keeps each transport type once, so two legs of the same type add
						// only one carrier entry.
						sortedSet.add(objModelRoute.getTransportType());

						viewholder.llRouteLayout.addView(tempLayout);
					}
					String strCarrier = CCUtility.getCarriersFromSet(sortedSet, viewGroup.getContext());
					String strNonStop;
					// A transit count of 0 gives "(Non-stop)", and a count of 2 gives "(2 stop)".
					if(objRouteInfo.getTransitCount()==0){
						strNonStop = "(" + "Non-stop" + ")";
					}else{
						strNonStop = "(" + objRouteInfo.getTransitCount() + " stop" + ")";
					}

					// If the carrier text splits into more than two parts on '&', such as "A & B &
					// C", the stop text moves onto a new line.
					String[] size = strCarrier.split("&");
					if(size.length > 2){
						strNonStop = "\n" + strNonStop;
					}

					// Carrier text is drawn black at full size; the stop text uses the small-text
					// colour at half size; the two are joined with a space.
					SpannableString previousContenet = new SpannableString(strCarrier);
					previousContenet.setSpan(new StyleSpan(Typeface.NORMAL), 0, previousContenet.length(), 0);
					previousContenet.setSpan(new ForegroundColorSpan(Color.BLACK), 0, previousContenet.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					previousContenet.setSpan(new RelativeSizeSpan(1.0f), 0, previousContenet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					SpannableString contentOfCurrentNode = new SpannableString(strNonStop);
					contentOfCurrentNode.setSpan(new StyleSpan(Typeface.NORMAL), 0, contentOfCurrentNode.length(), 0);
					contentOfCurrentNode.setSpan(new ForegroundColorSpan(viewGroup.getResources().getColor(R.color.plan_trip_small_text_color)), 0, contentOfCurrentNode.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					contentOfCurrentNode.setSpan(new RelativeSizeSpan(0.5f), 0, contentOfCurrentNode.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					CharSequence finalText=TextUtils.concat(previousContenet, " ",contentOfCurrentNode);
					viewholder.tvRouteTrip.setText(finalText);
				}

				if(tripRouteDestinationFrom == null){
					viewholder.tvAdded.setVisibility(View.INVISIBLE);
					viewholder.ivPlus.setVisibility(View.INVISIBLE);
				}else{
					// Row ids are compared with equals, so this row's route id must not be null.
					if(objRouteInfo.getRouteId().equals(tripRouteDestinationFrom.getRouteInfo().getRouteId())){
						viewholder.tvAdded.setVisibility(View.VISIBLE);
						viewholder.ivPlus.setVisibility(View.INVISIBLE);
					}else{
						viewholder.tvAdded.setVisibility(View.INVISIBLE);
						viewholder.ivPlus.setVisibility(View.VISIBLE);
					}
				}

				// The tag carries this row's ModelRouteInfo so the shared listener can tell which
				// route was tapped.
				viewholder.ivPlus.setTag(object);
				viewholder.ivPlus.setOnClickListener(onClickListener);
			}
		}
		return contentView;
	}

	public class ViewHolder{
		TextView tvRouteTrip = null;
		TextView tvTripNoStop = null;
		TextView tvHour = null;
		TextView tvPrice = null;
		ImageView tvAdded = null;
		LinearLayout llRouteLayout = null;
		ImageView ivPlus = null;
		TextView tvDepartArrival;

		public ViewHolder() {
		}
	}

	/**
	 * Fills the time line as "start - end", using only the first five characters of each time
	 * after padding; for example "09:05:00" gives "09:05". It does nothing when the list is null
	 * or empty or the view is null. Any exception, such as a null time or one shorter than five
	 * characters, hides the view.
	 */
	private void setDEpartArrivalTime(List<ModelRoute> lstInternalRoutes, TextView tvDepartArrival) {
		if(lstInternalRoutes != null && lstInternalRoutes.size() >= 1 && tvDepartArrival != null){
			try {
				
				// An empty transport type makes charAt(0) throw, and the catch below then hides
				// the view.
				boolean isDirectFlightEarlier = (lstInternalRoutes.size()==1 && isExplore && lstInternalRoutes.get(0).getTransportType().charAt(0)=='C');
//				single leg of transport type 'C' while exploring: no times shown
				if(isDirectFlightEarlier){
					tvDepartArrival.setVisibility(View.GONE);
				}else{
					tvDepartArrival.setVisibility(View.VISIBLE);					
					//start time
					String strData = lstInternalRoutes.get(0).getDepartTime();
					strData = CCUtility.addLeadingZeroIfNeededTime(strData);
					strData = strData.substring(0, 5);
					strData += " - ";

					//end time
					String strEndTime = lstInternalRoutes.get(lstInternalRoutes.size()-1).getArrivalTime();
					strEndTime = CCUtility.addLeadingZeroIfNeededTime(strEndTime);

					strEndTime = strEndTime.substring(0, 5);
					strData += strEndTime;

					tvDepartArrival.setText(strData);
				}
			} catch (Exception e) {
				// Any parsing or formatting failure hides the time line instead of showing partial
				// text.
				tvDepartArrival.setVisibility(View.GONE);
				e.printStackTrace();
			}
		}//else leave it empty
	} 
}
