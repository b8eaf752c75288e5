/*
 * Renders each shared trip as a list row with its name, a date range from the first leg's
 * departure to the last leg's arrival, and a column of leg cards. getView reuses rows through a
 * ViewHolder kept in the row's tag, then rebuilds the leg cards on every bind. Each middle leg
 * gets a card from addCardDetail with a commute icon and hotel and activity counts. A closing card
 * leads from the last stop back to the start point. The more icon carries the row position as its
 * tag, so the one shared click listener can tell which row was tapped.
 */
package com.pelredor.tripigator.tripshared;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.tripshared.model.SharedWithMe;
import com.pelredor.tripigator.utility.CCUtility;

import java.util.List;

public class SharedTripsListAdapter extends ArrayAdapter<SharedWithMe> {
    /**
     * Row layout inflated for new rows; it must contain every id that getView and hideViews look
     * up.
     */
    private final int layoutResource;
    private final View.OnClickListener listener;

    public SharedTripsListAdapter(Context context, int resource, List<SharedWithMe> objects, View.OnClickListener listener) {
        super(context, resource, objects);
        layoutResource = resource;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SharedWithMe item=getItem(position);
        ViewHolder holder=null;
        // Only a new row is inflated and wired, so the price views are hidden and the listener is
        // attached once per row view, and recycled rows keep both.
        if(convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(getContext()).inflate(layoutResource,null);
            holder.name =(TextView)convertView.findViewById(R.id.tvRatedN);
            holder.date=(TextView)convertView.findViewById(R.id.tvDate);
            hideViews(convertView);
            holder.ivMore=(ImageView) convertView.findViewById(R.id.ivIcMore);
            holder.ivMore.setVisibility(View.VISIBLE);
            if(listener!=null){
                holder.ivMore.setOnClickListener(listener);
            }
            holder.llDetail =(LinearLayout) convertView.findViewById(R.id.llPlanMapCards);
            convertView.setTag(holder);
        }
        else{
            holder=(ViewHolder)convertView.getTag();
        }
        // Set on every bind, because a recycled row may now show a different position.
        holder.ivMore.setTag(Integer.valueOf(position));
        setText(holder.name, item.getTripData().getTripName());
        List<ModelTrip> trips=item.getTripData().getTrip();
        // The legs list must hold at least one entry: when it is empty, get(0) below throws
        // outside any try block.
        int tripSize=trips.size();
        String startDate=getDateAndMonth(trips.get(0).getDepartDate());
        String endDate=getDateAndMonth(trips.get(tripSize-1).getArrivalDate());
        setText(holder.date, startDate + " - " + endDate);
        String src=trips.get(0).getStartPointNameTrunc();
        RelativeLayout llCardDetail;
        // A recycled row still holds the previous item's cards, so they are cleared before new
        // ones are added.
        holder.llDetail.removeAllViews();
        // Skips the first and last legs. With 4 legs, i runs 1 and 2, giving start→stop1 (route of
        // leg 0) and stop1→stop2 (route of leg 1).
        for(int i=1; i<tripSize-1; i++){
            try {
                ModelTrip trip=trips.get(i);
                String dest=trip.getDestinationNameTrunc();
                char[] commuteTypes = CCUtility.getCommuteTypes(trips.get(i-1).getRouteInfo().getRoute());
                int hotelCount = (trip.getHotelInfo() != null && trip.getHotelInfo().getHotel() != null) ? 1 : 0;
                int activityCount = (trip.getActivities() != null) ? trip.getActivities().size() : 0;
                llCardDetail = addCardDetail(src, dest, commuteTypes[0], true, hotelCount, activityCount);
                src=dest;
                holder.llDetail.addView(llCardDetail);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        try {
            // The closing card uses leg tripSize-2's route. With a single leg, get(-1) throws and
            // only the log line results.
            llCardDetail = addCardDetail(src, trips.get(0).getStartPointNameTrunc(), CCUtility.getSingleCommuteType(trips.get(tripSize - 2).getRouteInfo()), false, null, null);
            holder.llDetail.addView(llCardDetail);
        }catch (Exception e){
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Inflates a new card each call. When the flag is false the counts area is INVISIBLE, so it
     * keeps its space and cards stay aligned.
     */
    private RelativeLayout addCardDetail(String src, String dest, char commuteType, boolean showHotelActivityCount, Integer hotelCount, Integer activityCount) {
        RelativeLayout llCardDetail;
        llCardDetail = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.list_of_plans_toggle_item_sub, null);
        CCUtility.setFormattedText((TextView) llCardDetail.findViewById(R.id.tvSource), src);
        CCUtility.setFormattedText((TextView) llCardDetail.findViewById(R.id.tvDest), dest);
        setImage((ImageView) llCardDetail.findViewById(R.id.ivCommuteType), commuteType);
        View rootCount = llCardDetail.findViewById(R.id.llHotelActivityCount);
        if(showHotelActivityCount) {
            rootCount.setVisibility(View.VISIBLE);
            setText((TextView) llCardDetail.findViewById(R.id.tvHotelCount), hotelCount);
            setText((TextView) llCardDetail.findViewById(R.id.tvActivityCount), activityCount);
        }else{
            rootCount.setVisibility(View.INVISIBLE);
        }
        return llCardDetail;
    }

    private void setImage(ImageView imageView, char commuteType) {
        // Any letter not matched below shows the walk icon.
        int commuteRes=R.drawable.walk_smallest;
        switch (commuteType){
            case 'A':
                commuteRes=R.drawable.airplane_smallest;
                break;
            case 'T':
                commuteRes=R.drawable.train_smallest;
                break;
            case 'C':
                commuteRes=R.drawable.car_smallest;
                break;
            case 'F':
                commuteRes=R.drawable.ferry_smallest;
                break;
            case 'B':
                commuteRes=R.drawable.bus_smallest;
                break;
        }
        imageView.setImageResource(commuteRes);
    }

    private void hideViews(View convertView) {
        convertView.findViewById(R.id.tvApproxStatic).setVisibility(View.INVISIBLE);
        convertView.findViewById(R.id.tvPrice).setVisibility(View.INVISIBLE);
        convertView.findViewById(R.id.ivRupeeBlack).setVisibility(View.INVISIBLE);
    }

    protected String getDateAndMonth(String date) {
        String formattedDate;
        if(date==null || date.trim().length()<1){
            formattedDate="";
        }else {
            formattedDate= CCUtility.addLeadingZeroIfNeededDate(date);
            formattedDate=formattedDate.substring(0, 2)+" "+CCUtility.getMonthFromNum(Integer.parseInt(formattedDate.substring(3, 5)));
        }
        return formattedDate;
    }

    private void setText(TextView tv, String text, int limit){
        setText(tv, text.length()>limit?text.substring(0,limit)+ getContext().getString(R.string.three_dots):text);
    }

    private void setText(TextView tv, String text){
        // A null string shows as empty.
        tv.setText(text==null?"":text);
    }

    private void setText(TextView tv, Integer text){
        // A null count leaves the TextView's text unchanged.
        if(text!=null) {
            setText(tv, String.valueOf(text));
        }
    }

    /**
     * Caches a row's child views so a rebind skips the findViewById lookups.
     */
    private class ViewHolder{
        TextView name;
        TextView date;
        ImageView ivMore;
        LinearLayout llDetail;
    }
}
