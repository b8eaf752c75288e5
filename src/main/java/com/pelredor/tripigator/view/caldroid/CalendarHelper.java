/*
 * Converts in both directions through a default-time-zone Calendar, so a round trip keeps the day
 * and resets the time to midnight.
 */
package com.pelredor.tripigator.view.caldroid;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import hirondelle.date4j.DateTime;

/**
 * Converts between java.util.Date and the date-only date4j DateTime used by CaldroidFragment.
 */
public class CalendarHelper {

    /** The day of the given date in the default time zone; the time of day is dropped. */
    public static DateTime convertDateToDateTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar months count from 0 and date4j months from 1; the - 1 in convertDateTimeToDate
        // undoes this + 1.
        return DateTime.forDateOnly(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH));
    }

    /** Midnight of the given day in the default time zone. */
    public static Date convertDateTimeToDate(DateTime dateTime) {
        return new GregorianCalendar(dateTime.getYear(), dateTime.getMonth() - 1, dateTime.getDay()).getTime();
    }
}
