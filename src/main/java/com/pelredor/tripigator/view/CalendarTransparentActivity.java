/*
 * Lets the user pick either one date or a start/end range on a Caldroid calendar that runs from
 * today to maxSelectableMonth months ahead, and stores the choice in the static bStart and bEnd
 * fields. Every tap goes through dateItemClcked, which picks the single or range handler by
 * isSingleDate and then refreshes the fragment so recolored cells appear. A selection is shown
 * only through per-date background and text colors, so each handler repaints old cells before it
 * moves start or end. On creation any earlier bStart and bEnd are replayed as taps, and the done
 * button copies start and end back to them.
 */
package com.pelredor.tripigator.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.view.caldroid.CaldroidFragment;
import com.pelredor.tripigator.view.caldroid.CaldroidListener;
import com.pelredor.tripigator.view.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@SuppressLint("SimpleDateFormat")
public class CalendarTransparentActivity extends FragmentActivity {
	public static final String IS_SINGLE_DATE = "is_single_date";
	private CaldroidFragment caldroidFragment;
	private Date start;
	private Date end;
	public boolean isSingleDate = false;
	/**
	 * Static, so the last confirmed dates outlive this activity and seed the next launch.
	 */
	public static Date bStart=null;
	public static Date bEnd=null;
	/**
	 * Upper limit on the inclusive day count from difference; a longer range is refused.
	 */
	public static int maxSelectionRange=10;
	public static int maxSelectableMonth=6;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_transparent_activity);
		findViewById(R.id.b_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doneClick();
			}
		});
		// Setup caldroid fragment
		caldroidFragment = new CaldroidFragment();
		setMinAndMaxDate(caldroidFragment);
		// Restore state if recreated, otherwise open on the chosen month
		if (savedInstanceState != null) {
			caldroidFragment.restoreStatesFromKey(savedInstanceState,"CALDROID_SAVED_STATE");
		} else {
			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			if(bStart!=null){
				cal.setTime(bStart);
			}
			// Calendar.MONTH is zero-based, so add one for the fragment's month argument, e.g.
			// JANUARY (0) becomes 1.
			args.putInt("month", cal.get(Calendar.MONTH) + 1);
			args.putInt("year", cal.get(Calendar.YEAR));
			args.putBoolean("enableSwipe", true);
			args.putBoolean("sixWeeksInCalendar", true);
			caldroidFragment.setArguments(args);
		}
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		t.replace(R.id.calendar1, caldroidFragment);
		t.commit();
		// Setup listener
		final CaldroidListener listener = new CaldroidListener() {
			@Override
			public void onSelectDate(Date date, View view) {
				dateItemClcked(date);
			}
		};
		// Setup Caldroid
		caldroidFragment.setCaldroidListener(listener);
		// Read before the replay below, because dateItemClcked chooses its handler from this flag.
		isSingleDate = getIntent().getBooleanExtra(IS_SINGLE_DATE, false);
		if(bStart!=null&&bEnd!=null){
			dateItemClcked(bStart);
			dateItemClcked(bEnd);
		}
	}

	/**
	 * Writes the selection to the static fields and closes only once the mode's required dates
	 * exist; otherwise it shows a toast and stays open.
	 */
	protected void doneClick() {
		if (isSingleDate) {
			if (start == null) {
				CCUtility.DisplayToastMessage(this,R.string.please_choose_a_date);
			} else {
				bStart = start;
				finish();
			}
		} else {
			if (start != null && end != null) {
				bStart = start;
				bEnd = end;
				finish();
			} else {
				CCUtility.DisplayToastMessage(this,R.string.Please_select_start_and_end_date);
			}
		}
	}

	private void setMinAndMaxDate(CaldroidFragment cf) {
		Calendar cal = Calendar.getInstance();
		//pass starting date
		cf.setMinDate(cal.getTime());
		// The selectable window ends maxSelectableMonth months after now; Calendar.add clamps the
		// day when the target month is shorter.
		cal.add(Calendar.MONTH, maxSelectableMonth);
		cf.setMaxDate(cal.getTime());
	}

	private void dateItemClcked(Date date) {
		if (isSingleDate) {
			dateItemClickedSingle(date);
		} else {
			dateItemClickedRange(date);
		}
		caldroidFragment.refreshView();
	}

	private void dateItemClickedSingle(Date date) {
		// Repaint the previous single choice as an ordinary cell before highlighting the new one.
		if (start != null) {
			caldroidFragment.setBackgroundResourceForDate(
					R.color.White, start);
			caldroidFragment.setTextColorForDate(R.color.caldroid_black,
					start);
		}
		caldroidFragment.setBackgroundResourceForDate(R.color.blue, date);
		caldroidFragment.setTextColorForDate(R.color.White, date);
		start = date;
	}

	private void dateItemClickedRange(Date date) {
		// A tap after a complete range starts a new one, so the old range, endpoints included, is
		// cleared first.
		if (start != null && end != null) {
			// Coloring the previous selection range
			cleanDatesRange(caldroidFragment, start, end);
			end = null;
			start = null;
		}
		if (start == null) {
			// Just now selected start date.
			start = date;
			// coloring for previous end date
			if (start != null && end != null) {
				cleanDatesRange(caldroidFragment, start, end);
			}

			caldroidFragment
					.setBackgroundResourceForDate(R.color.blue, start);
			caldroidFragment.setTextColorForDate(R.color.White, start);
		} else if (date.getTime() == start.getTime()) {
			cleanDatesRange(caldroidFragment, start, start);
			start = null;
			end=null;
		} else {
			// Now selected end date
			end = date;
            // Checked before the dates are ordered, which works because difference uses the
            // absolute gap; e.g. start on the 1st and end on the 11th gives 10 + 1 = 11, which
            // exceeds 10, so end is dropped and start stays selected.
            if(difference(start,end)>maxSelectionRange){
            	Toast.makeText(this, getString(R.string.sorry_right_now_range_cannot_exceed_ten_days), Toast.LENGTH_LONG).show();
            	end=null;
            }else{
            	// A tap before start is allowed; swap so start is the earlier date before
            	// painting.
            	if (start.after(end)) {
    				Date t = start;
    				start = end;
    				end = t;
    			}
    			// Interior days are painted first so the endpoint styles set next overwrite the
    			// last day of the range.
    			selectDatesRange(caldroidFragment, start, end);
    			// Coloring for end points
    			caldroidFragment.setBackgroundResourceForDate(
    					R.drawable.plan_datepicker_right, start);
    			caldroidFragment.setTextColorForDate(R.color.White, start);
    			caldroidFragment.setBackgroundResourceForDate(
    					R.drawable.plan_datepicker_left, end);
    			caldroidFragment.setTextColorForDate(R.color.White, end);
            }
			
		}
	}

    /**
     * Returns the inclusive number of days between the two dates in either order, rounding any
     * part day; e.g. dates 4 days apart give 5.
     */
    private long difference(Date start, Date end) {
        long diffInMillies = Math.abs(start.getTime() - end.getTime());
        return Math.round(diffInMillies / (double) TimeUnit.DAYS.toMillis(1)) + 1;
    }
	/**
	 * Shades from the day after start through end; start is skipped because its endpoint style is
	 * applied separately.
	 */
	private void selectDatesRange(CaldroidFragment cf, Date start, Date end) {
		
		 DateTime dStart = CalendarHelper
				.convertDateToDateTime(start).plusDays(1);
		 DateTime dEnd = CalendarHelper
				.convertDateToDateTime(end);
		applyStyle(cf, dStart, dEnd, R.color.caldroid_lighter_gray, R.color.White);
	}

	/**
	 * Resets from start through the day after end, one day beyond the range, to white with black
	 * text.
	 */
	private void cleanDatesRange(CaldroidFragment cf, Date start, Date end) {
		 DateTime dStart = CalendarHelper
				.convertDateToDateTime(start);
		 DateTime dEnd = CalendarHelper
				.convertDateToDateTime(end).plusDays(1);
		applyStyle(cf, dStart, dEnd, R.color.White, R.color.caldroid_black);
	}

	private void applyStyle(CaldroidFragment cf, DateTime start,
			DateTime end, int bgColor, int textColor) {
		// Both bounds are inclusive through lteq; when start is after end nothing is painted.
		while (start.lteq(end)) {
			Date d = CalendarHelper.convertDateTimeToDate(start);
			cf.setBackgroundResourceForDate(bgColor, d);
			cf.setTextColorForDate(textColor, d);
			start = start.plusDays(1);
		}
	}

}
