/*
 * Binds activity rows for a list with sticky headers. Each row shows an activity's name, type,
 * time required, open hours with closed days, distance, check-in count and photo, plus add and
 * favorite icons. getView inflates list_item_activities only for a new view and caches its
 * children in a ViewHolder stored as the view's tag. One caller-supplied click listener is
 * attached to the row and both icons, and the icons carry the row position as their tag. Favorite
 * state comes from CCActivityController.isFavorite against the current Favorites, and every row
 * falls under a single header that shows the first sort label.
 */
package com.pelredor.tripigator.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.ActivityModel;
import com.pelredor.tripigator.model.Favorites;
import com.pelredor.tripigator.network.VolleyHelper;
import com.pelredor.tripigator.stickyHeaderListview.StickyListHeadersAdapter;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.CCRectangleImageView;

import java.util.ArrayList;

public class CCActivitiesAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Backing rows, held by reference rather than copied, so edits the caller makes to this list
     * appear on the next redraw.
     */
    private ArrayList<ActivityModel> lstActivities = null;
    private CCActivityController activityCntrl;
    private View.OnClickListener onClickListener = null;
    /**
     * Favorites consulted for each row's favorite icon; setFavories replaces it for later binds.
     */
    private Favorites favories = null;
    /**
     * When true the add icon is hidden on every bound row.
     */
    private boolean isFromExplore = false;
    /**
     * Sort labels; only the first entry is shown, in the header.
     */
    private ArrayList<String> sortList = null;

    public Favorites getFavories() {
        return favories;
    }

    public void setFavories(Favorites favories) {
        this.favories = favories;
    }

    public CCActivitiesAdapter(ArrayList<ActivityModel> lstActivities, Favorites favoriteJson, View.OnClickListener onClickListner, boolean isFromExplore, ArrayList<String> sortList) {
        super();
        this.lstActivities = lstActivities;
        favories = favoriteJson;
        this.onClickListener = onClickListner;
        // Used here only for the per-row favorite check.
        activityCntrl = new CCActivityController();
        this.isFromExplore = isFromExplore;
        this.sortList = sortList;
    }

    @Override
    public int getCount() {
        return lstActivities.size();
    }

    @Override
    public Object getItem(int position) {
        return lstActivities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ActivityModel activityModel = lstActivities.get(position);

        Context context = parent.getContext();
        // Inflation, view lookups and listener wiring happen only for a new view. A recycled view
        // keeps its holder and listeners, so the code below must set every field again for the new
        // row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_activities, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvActivityName = (TextView) convertView.findViewById(R.id.tvActivityName);
            viewHolder.tvActivityType = (TextView) convertView.findViewById(R.id.tvActivityType);
            viewHolder.tvTimeRequired = (TextView) convertView.findViewById(R.id.tvTimeRequired);
            viewHolder.tvOpenHours = (TextView) convertView.findViewById(R.id.tvOpenHours);
            viewHolder.tvCheckInCount = (TextView) convertView.findViewById(R.id.tvCheckInCount);
            viewHolder.ivAddActivity = (ImageView) convertView.findViewById(R.id.ivAddActivity);
            viewHolder.ivActivityPhoto = (CCRectangleImageView) convertView.findViewById(R.id.ivActivityPhoto);
            viewHolder.ivMyFavorite = (ImageView) convertView.findViewById(R.id.ivMyFavorite);
            viewHolder.ivRightCheck = convertView.findViewById(R.id.ivRightCheck);
            viewHolder.tvCheckInStaticText = convertView.findViewById(R.id.tvCheckInStaticText);
            viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);

            // The same listener serves both icons and the whole row.
            viewHolder.ivMyFavorite.setOnClickListener(onClickListener);
            viewHolder.ivAddActivity.setOnClickListener(onClickListener);
            convertView.setOnClickListener(onClickListener);
            convertView.setTag(viewHolder);
        }

        final ViewHolder holder = (ViewHolder) convertView.getTag();
        if (isFromExplore)
            holder.ivAddActivity.setVisibility(View.GONE);

        // Distance is shown as the raw number from getDistance; with isShowDIstance false the view
        // is GONE and takes no space.
        if (activityModel.isShowDIstance()) {
            holder.tvDistance.setVisibility(View.VISIBLE);
            holder.tvDistance.setText(String.valueOf(activityModel.getDistance()));
        } else
            holder.tvDistance.setVisibility(View.GONE);

        holder.tvActivityName.setText(activityModel.getActivityName());
        holder.tvActivityType.setText(activityModel.getActivityType());
        holder.tvTimeRequired.setText(context.getString(R.string.Time_required) + " " + CCUtility.getDurationInHourAndMin(activityModel.getActivityTime()));
        // Hours are shown only when both start and end are non-empty, giving "<Open hours label>
        // <start> to <end>". Otherwise the text is cleared so a recycled row does not keep another
        // activity's hours.
        if (activityModel.getActivityVisitTimeStart() != null && activityModel.getActivityVisitTimeStart().length() > 0
                && activityModel.getActivityVisitTimeEnd() != null && activityModel.getActivityVisitTimeEnd().length() > 0) {
            holder.tvOpenHours.setText(context.getString(R.string.Open_hours) + " " + CCUtility.getHourAndMinutes(activityModel.getActivityVisitTimeStart()) + " to " + CCUtility.getHourAndMinutes(activityModel.getActivityVisitTimeEnd()));
        } else
            holder.tvOpenHours.setText("");

        String closedOn = CCUtility.getClosedDays(activityModel.getAvailableDays());

        // Closed days go on a new line after the hours text set above, so with no hours the text
        // starts with a newline.
        if (closedOn != null && closedOn.length() > 0) {
            holder.tvOpenHours.setText(holder.tvOpenHours.getText().toString() + "\n" + closedOn);
        }

        // Every link in this chain may be null, and the count shows only when it is above zero.
        // INVISIBLE rather than GONE keeps the space of the three check-in views, so the row
        // layout does not shift between rows.
        if (activityModel.getApiParams() != null
                && activityModel.getApiParams().getFoursquare() != null
                && activityModel.getApiParams().getFoursquare().getCheckIns() != null
                && activityModel.getApiParams().getFoursquare().getCheckIns().intValue() > 0) {
            holder.tvCheckInCount.setVisibility(View.VISIBLE);
            holder.ivRightCheck.setVisibility(View.VISIBLE);
            holder.tvCheckInStaticText.setVisibility(View.VISIBLE);
            holder.tvCheckInCount.setText(String.valueOf(activityModel.getApiParams().getFoursquare().getCheckIns()));
        } else {
            holder.tvCheckInCount.setVisibility(View.INVISIBLE);
            holder.ivRightCheck.setVisibility(View.INVISIBLE);
            holder.tvCheckInStaticText.setVisibility(View.INVISIBLE);
        }
        holder.ivActivityPhoto.setDefaultImageResId(R.drawable.default_bg_1);
        // The photo is loaded from its URL through the shared ImageLoader from VolleyHelper, with
        // default_bg_1 set just before as the default resource.
        holder.ivActivityPhoto.setImageUrl(activityModel.getImageUrl(), VolleyHelper.getInstance(context).getImageLoader());

        // The add icon reflects the model's added flag, which CCActivityController sets in
        // markAddedActivity, addActivity and removeActivity.
        if (activityModel.isAdded()) {
            holder.ivAddActivity.setImageResource(R.drawable.general_added_green);
        } else {
            holder.ivAddActivity.setImageResource(R.drawable.ic_add);
        }

        if (activityCntrl.isFavorite(favories, activityModel)) {
            holder.ivMyFavorite.setImageResource(R.drawable.favourites_clicked);
        } else {
            holder.ivMyFavorite.setImageResource(R.drawable.profile_favourites);
        }

        // Positions are rewritten on every bind because a recycled view may last have shown a
        // different row. This lets the shared listener map a click back to an item.
        holder.ivAddActivity.setTag(position);
        holder.ivMyFavorite.setTag(position);
        holder.position = position;

        return convertView;
    }

    /**
     * Cached child views of one row, stored as the row view's tag; getPosition gives the position
     * it was last bound to, or -1 before its first bind.
     */
    public static class ViewHolder {
        public int getPosition() {
            return position;
        }

        private int position = -1;
        private TextView tvActivityName = null;
        private TextView tvActivityType = null;
        private TextView tvTimeRequired = null;
        private TextView tvOpenHours = null;
        private TextView tvCheckInCount = null;
        private ImageView ivAddActivity = null;
        private ImageView ivMyFavorite = null;
        private CCRectangleImageView ivActivityPhoto = null;
        public TextView tvDistance = null;
        private View ivRightCheck = null;
        private View tvCheckInStaticText = null;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Header views are recycled with the same tag pattern as rows, holding the single label
        // TextView.
        final HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();

            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_sort_type_selected, null);
            holder.tv = (TextView) convertView.findViewById(R.id.tvSortSelected);

            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        String sortSelectd;
        // With an empty sortList the label is left untouched, so a recycled header keeps its
        // earlier text.
        if (sortList.size() > 0) {
            sortSelectd = sortList.get(0);
            holder.tv.setText(sortSelectd);
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Every item returns the same id, so all rows sit under one sticky header.
        return 0;
    }

    private static class HeaderViewHolder {
        private TextView tv;
    }
}
