/*
 * Shows one month as a GridView of seven weekday header cells followed by whole weeks of dates,
 * with arrows and optional flings to move month by month. onCreate reads the month, year and two
 * flags from the arguments, and onCreateView wires the controls. refreshView rebuilds the dates
 * list that DateAdapter reads, so grid position p maps to dates[p - 7]. Bounds and per-date
 * colours are read only when cells are drawn, so changes made through the setters show after the
 * next refreshView. Taps on selectable dates reach the CaldroidListener as midnight Dates.
 */
package com.pelredor.tripigator.view.caldroid;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.pelredor.tripigator.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import hirondelle.date4j.DateTime;

/**
 * Month calendar. A 7-column grid shows the weekday names, then the weeks of the month from
 * Sunday; arrows (and, with "enableSwipe", a horizontal fling) change the month. Dates outside
 * the min/max dates are greyed and cannot be picked; any date can get its own background resource
 * and text colour. Arguments: "month" (1-12), "year", "enableSwipe", "sixWeeksInCalendar".
 */
public class CaldroidFragment extends Fragment {

    /**
     * Text colour for dates outside the bounds and for days of the neighbouring months.
     */
    private static final int GREY = 0xFFBBBBBB;

    /**
     * Holds 1 to 12, but stays 0 until onCreate; refreshView checks for 0 to tell that it is too
     * early to draw.
     */
    private int month;
    private int year;
    private boolean enableSwipe;
    private boolean sixWeeksInCalendar;
    private DateTime minDate;
    private DateTime maxDate;
    /**
     * Keyed by date-only values, so the time of day in a Date passed to the setters does not
     * matter; a second call for the same day replaces the first.
     */
    private final HashMap<DateTime, Integer> backgroundForDate = new HashMap<>();
    private final HashMap<DateTime, Integer> textColorForDate = new HashMap<>();
    /**
     * Every date shown in the grid, starting from the Sunday on or before the first of the month;
     * refreshView rebuilds it in place.
     */
    private final ArrayList<DateTime> dates = new ArrayList<>();
    private CaldroidListener caldroidListener;
    private TextView monthTitle;
    private final DateAdapter adapter = new DateAdapter();

    /**
     * Bounds are inclusive and compared by day; null removes the bound.
     */
    public void setMinDate(Date date) {
        minDate = date == null ? null : CalendarHelper.convertDateToDateTime(date);
    }

    public void setMaxDate(Date date) {
        maxDate = date == null ? null : CalendarHelper.convertDateToDateTime(date);
    }

    public void setBackgroundResourceForDate(int backgroundRes, Date date) {
        backgroundForDate.put(CalendarHelper.convertDateToDateTime(date), backgroundRes);
    }

    public void setTextColorForDate(int colorRes, Date date) {
        textColorForDate.put(CalendarHelper.convertDateToDateTime(date), colorRes);
    }

    public void setCaldroidListener(CaldroidListener listener) {
        caldroidListener = listener;
    }

    /** Takes the arguments saved in savedInstanceState under key, if there are any. */
    public void restoreStatesFromKey(Bundle savedInstanceState, String key) {
        // Replaces the arguments only when the saved bundle holds them, so it must run before
        // onCreate to affect the month shown.
        if (savedInstanceState != null && savedInstanceState.getBundle(key) != null) {
            setArguments(savedInstanceState.getBundle(key));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments fall back to the current month; Calendar.MONTH counts from 0, hence
        // the + 1.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        Calendar now = Calendar.getInstance();
        month = args.getInt("month", now.get(Calendar.MONTH) + 1);
        year = args.getInt("year", now.get(Calendar.YEAR));
        enableSwipe = args.getBoolean("enableSwipe", true);
        sixWeeksInCalendar = args.getBoolean("sixWeeksInCalendar", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_view, container, false);
        monthTitle = (TextView) view.findViewById(R.id.calendar_month_year_textview);
        view.findViewById(R.id.calendar_left_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        view.findViewById(R.id.calendar_right_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });
        GridView grid = (GridView) view.findViewById(R.id.calendar_gridview);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
                if (caldroidListener != null) {
                    // The adapter disables the header cells and unselectable dates, so clicks
                    // arrive only for positions of 7 and above whose date passes isSelectable.
                    caldroidListener.onSelectDate(CalendarHelper.convertDateTimeToDate(dates.get(position - 7)), cell);
                }
            }
        });
        if (enableSwipe) {
            final GestureDetector detector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Flings that are more vertical than horizontal are left to the grid.
                    if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                        return false;
                    }
                    // A leftward fling (negative velocity) moves forward a month, and a rightward
                    // one moves back.
                    changeMonth(velocityX < 0 ? 1 : -1);
                    return true;
                }
            });
            grid.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning the detector's result lets the grid handle every touch that is not
                    // a horizontal fling, so taps still select dates.
                    return detector.onTouchEvent(event);
                }
            });
        }
        refreshView();
        return view;
    }

    private void changeMonth(int step) {
        // Counts months from year 0 so a step can cross a year end: month 1 of year Y with step -1
        // gives index 12Y - 1, which is month 12 of year Y - 1.
        int index = year * 12 + month - 1 + step;
        year = index / 12;
        month = index % 12 + 1;
        refreshView();
    }

    /** Rebuilds the shown month and redraws the cells with their current colours. */
    public void refreshView() {
        if (month == 0) {
            // Not created yet: onCreateView draws the month.
            return;
        }
        DateTime first = DateTime.forDateOnly(year, month, 1);
        // date4j numbers weekdays from 1 for Sunday to 7 for Saturday, so this is the number of
        // previous-month days that fill the first row.
        int leading = first.getWeekDay() - 1;
        // Either a fixed six rows, or just enough whole rows: 3 leading days and 31 days give (3 +
        // 31 + 6) / 7 * 7 = 35 cells.
        int cells = sixWeeksInCalendar ? 42 : (leading + first.getNumDaysInMonth() + 6) / 7 * 7;
        dates.clear();
        DateTime day = first.minusDays(leading);
        for (int i = 0; i < cells; i++) {
            dates.add(day);
            day = day.plusDays(1);
        }
        if (monthTitle != null) {
            // Skipped when refreshView runs before the view exists; onCreateView calls refreshView
            // again once the title is found.
            monthTitle.setText(new SimpleDateFormat("MMMM yyyy").format(CalendarHelper.convertDateTimeToDate(first)));
        }
        // Redraws every cell, which also picks up bound and colour changes made since the last
        // refresh.
        adapter.notifyDataSetChanged();
    }

    private boolean isSelectable(DateTime date) {
        return (minDate == null || !date.lt(minDate)) && (maxDate == null || !date.gt(maxDate));
    }

    /** Seven weekday names, then the dates. */
    private class DateAdapter extends BaseAdapter {
        /**
         * getShortWeekdays leaves index 0 empty and puts Sunday at index 1, matching the
         * Sunday-first rows.
         */
        private final String[] weekdays = new DateFormatSymbols().getShortWeekdays();

        @Override
        public int getCount() {
            return 7 + dates.size();
        }

        @Override
        public Object getItem(int position) {
            return position < 7 ? weekdays[position + 1] : dates.get(position - 7);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Works with isEnabled so the header row and greyed dates ignore taps.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= 7 && isSelectable(dates.get(position - 7));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled, so every branch below sets the text, background and colour again
            // rather than relying on the inflated defaults.
            TextView cell = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_date_cell, parent, false));
            if (position < 7) {
                cell.setText(weekdays[position + 1]);
                cell.setBackgroundResource(0);
                cell.setTextColor(Color.BLACK);
                return cell;
            }
            DateTime date = dates.get(position - 7);
            cell.setText(String.valueOf(date.getDay()));
            Integer background = backgroundForDate.get(date);
            // Resource 0 clears any background left from an earlier use of the cell.
            cell.setBackgroundResource(background != null ? background : 0);
            Integer textColor = textColorForDate.get(date);
            // Precedence: a date out of bounds is always grey, then a colour set for the date
            // applies, then black for this month and grey for neighbouring months.
            if (!isSelectable(date)) {
                cell.setTextColor(GREY);
            } else if (textColor != null) {
                // The stored value is a colour resource id and is resolved here.
                cell.setTextColor(parent.getResources().getColor(textColor));
            } else {
                cell.setTextColor(date.getMonth() == month ? Color.BLACK : GREY);
            }
            return cell;
        }
    }
}
