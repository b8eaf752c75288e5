/*
 * Reads the recent list from the local database once in onCreate, turns each entry into the
 * favourites adapter's row model, and groups the rows by type under header rows so that
 * CCMyFavAdapter shows them unchanged. Taps reach onClick, which finds the row through its
 * ViewHolder position in the same list. Entries of an unknown type are dropped.
 */
package com.pelredor.tripigator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelredor.tripigator.controllers.CCDataBaseHelper;
import com.pelredor.tripigator.controllers.CCMyFavAdapter;
import com.pelredor.tripigator.model.FavoritePlace;
import com.pelredor.tripigator.model.RecentActivity;
import com.pelredor.tripigator.utility.CCUtility;

import java.util.ArrayList;

/**
 * Recently viewed destinations, activities and hotels, newest first within each group. A tap
 * returns result 16 with key_recent_type, key_recent_id and key_recent_dest_id.
 */
public class CCRecentActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * The caller matches this code before reading the three extras.
	 */
	private static final int RESULT_RECENT_SELECTED = 16;

	/** Mixed rows as CCMyFavAdapter shows them: String[] {icon id, title} headers and entries. */
	private ArrayList<Object> lstRecentActivities = new ArrayList<Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ccrecent);
		findViewById(R.id.imgIcon).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_top_bar_title)).setText(R.string.recent_activity_title);
		// onClick tells this button apart from row taps by its view id.
		findViewById(R.id.imageButton_top_bar_close).setOnClickListener(this);

		setRecentActivities();
		ListView listView = (ListView) findViewById(R.id.lstViewRecentActivities);
		// With no entries of a known type the list stays empty and this text shows instead.
		listView.setEmptyView(findViewById(R.id.tvRecentActivitiesEmpty));
		listView.setAdapter(new CCMyFavAdapter(lstRecentActivities, this));
		CCUtility.sendGAScreen(this, "Recently_Viewed");
	}

	private void setRecentActivities() {
		ArrayList<FavoritePlace> lstDestinations = new ArrayList<FavoritePlace>();
		ArrayList<FavoritePlace> lstActivities = new ArrayList<FavoritePlace>();
		ArrayList<FavoritePlace> lstHotels = new ArrayList<FavoritePlace>();
		CCDataBaseHelper dataBaseHelper = CCDataBaseHelper.getInstance(getApplicationContext());
		dataBaseHelper.openDataBase();
		ArrayList<RecentActivity> recents = dataBaseHelper.getRecentActivities();
		// A null query result is treated as no history: three empty groups, no rows, and the empty
		// view.
		if (recents != null) {
			for (RecentActivity recent : recents) {
				// The adapter's row model; the recent id goes in both the activity and the hotel
				// fields, and the adapter shows the one its type names.
				FavoritePlace place = new FavoritePlace();
				place.setType(recent.getType());
				place.setActivityId(recent.getId());
				place.setActivityName(recent.getName());
				place.setHotelId(recent.getId());
				place.setHotelName(recent.getName());
				place.setDestinationId(recent.getDestinationId());
				place.setDestinationName(recent.getDestinationName());
				// Types other than these three are skipped; within each group the database order
				// is kept.
				if ("destination".equals(recent.getType()))
					lstDestinations.add(place);
				else if ("activity".equals(recent.getType()))
					lstActivities.add(place);
				else if ("hotel".equals(recent.getType()))
					lstHotels.add(place);
			}
		}
		addGroup(R.drawable.nav_map, R.string.Destinations, lstDestinations);
		addGroup(R.drawable.activity, R.string.Activities, lstActivities);
		addGroup(R.drawable.plan_hotels, R.string.Hotels, lstHotels);
	}

	/**
	 * Empty groups get no header. Example: two hotels and nothing else give three rows, the Hotels
	 * header and then the two entries.
	 */
	private void addGroup(int iconId, int titleId, ArrayList<FavoritePlace> places) {
		if (places.size() > 0) {
			// The header holds the drawable id as a decimal string, paired with the title.
			lstRecentActivities.add(new String[]{String.valueOf(iconId), getString(titleId)});
			lstRecentActivities.addAll(places);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.imageButton_top_bar_close) {
			finish();
			return;
		}
		CCMyFavAdapter.ViewHolder viewHolder = (CCMyFavAdapter.ViewHolder) view.getTag();
		// Rows without a ViewHolder, or with position -1, are ignored.
		if (viewHolder == null || viewHolder.getPosition() == -1)
			return;
		// The position indexes lstRecentActivities directly, so the list must keep the order the
		// adapter was given.
		Object object = lstRecentActivities.get(viewHolder.getPosition());
		// Header rows are String[] and do nothing when tapped.
		if (object instanceof FavoritePlace) {
			FavoritePlace place = (FavoritePlace) object;
			Intent data = new Intent();
			data.putExtra("key_recent_type", place.getType());
			// The activity id field holds the recent id for every type, hotels and destinations
			// included, because setRecentActivities copied it there.
			data.putExtra("key_recent_id", place.getActivityId());
			data.putExtra("key_recent_dest_id", place.getDestinationId());
			setResult(RESULT_RECENT_SELECTED, data);
			finish();
		}
	}
}
