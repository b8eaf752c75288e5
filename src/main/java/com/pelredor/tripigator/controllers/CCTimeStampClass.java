/*
 * Turns an epoch time stamp into a short relative phrase such as "Moments ago", "5 minutes ago",
 * "In 2 days", "Yesterday" or a date. getTimeStamp converts the input to milliseconds, measures
 * its absolute distance from the system clock, and picks a bucket from 0 to 7 by comparing that
 * distance with the interval constants. getTimeString then passes the bucket to a formatting
 * helper. The stamp and its direction sit in static fields that getTimeStamp sets before any
 * helper runs, and the helpers read them from there.
 */
package com.pelredor.tripigator.controllers;

import java.util.Calendar;

/**
 * A utility class for converting a time stamp (in seconds or milliseconds) to a relative String
 * returns: minutes ago,hours ago,days ago or weeks ago based on the time stamp diff w.r.to CPU time
 */
public class CCTimeStampClass {
    /**
     * Interval lengths in milliseconds; a month is fixed at 31 days and a year at twelve such
     * months, 372 days, so bucket edges do not follow the calendar.
     */
    private static long oneMinute = (60*1000);
	private static long oneHour = (60*60*1000L);
	private static long oneDay = (oneHour*24);
	private static long oneWeek = (oneDay*7);
	private static long oneMonth =(oneDay*31);
	private static long oneYear = (oneMonth*12);
	private static long fiveYear = 10380144640L;
    
	/**
	 * Static state shared by all calls; getTimeStamp writes timeStampDate and isFutureTime before
	 * calling getTimeString, and the formatting helpers read them instead of taking them as
	 * parameters.
	 */
	private static int resultTime = 0;
    private static long timeStampDate = 0l;
    private static boolean isFutureTime = false;
    private static boolean weekFactor = false;
    private static boolean minuteFactor = false;
    private static boolean hoursFactor = false;
    
     public static String getTimeStamp(final long timeStampIn) throws Exception{
    	 
    	// Counts decimal digits: 1500000000 gives about 9.18 plus 1, truncated to 10. Zero yields
    	// negative infinity and a negative input NaN, which cast to Integer.MIN_VALUE and 0, so
    	// the check below rejects both.
    	int digits = (int) (Math.log10(timeStampIn)+1);
    	
    	// Ten digits are read as seconds and scaled, 1500000000 becoming 1500000000000; any other
    	// accepted length is taken unchanged as milliseconds.
    	final long timeStamp = digits == 10 ? timeStampIn * 1000: timeStampIn;
    	
    	isFutureTime = timeStamp >= System.currentTimeMillis();
		
    	if(digits < 10)
			throw new Exception("Invalid timestamp detected, please verify if you are sending proper "
					+ "time stamp of the format Long(xxxxxxxxxxxxx)");
    	
    	timeStampDate = timeStamp;
    	
    	// Absolute distance, so past and future stamps share the buckets and only isFutureTime
    	// picks the wording.
    	final long time = getDifference(timeStamp,System.currentTimeMillis());
    	
    	// Example: a stamp 90 minutes away gives 5400000, which is at least oneHour and below
    	// oneDay, so bucket 2 and getHours.
    	if(time > 0 && time < oneMinute){
    		resultTime = 0; // moments ago
    	}else if(time >= oneMinute && time < oneHour){
    		resultTime = 1; // minutes ago
    	}else if(time >= oneHour && time < oneDay){
    		resultTime = 2; // hours ago
    	}else if(time >= oneDay && time < oneWeek){
    		resultTime = 3; // days ago
    	}else if(time >= oneWeek && time < oneMonth){
    		resultTime = 4; // weeks ago
    	}else if(time >= oneMonth && time < oneYear){
    		resultTime = 5; // months ago
    	}else if(time >= oneYear && time < fiveYear){
    		resultTime = 6; // years ago
    	}else{
    		resultTime = 7;
    	}
    	
    	return getTimeString(time,resultTime);
    }

	private static String getTimeString(long time, int resultTime) {
		String timeStampString = "";
		switch (resultTime) {
		case 0: // moments ago
			timeStampString = isFutureTime ? "In a few moments" : "Moments ago";
		break;
		case 1: // minutes ago
			timeStampString = getMinutes(time);
		break;
		case 2: // hours ago
			timeStampString = getHours(time);
		break;
		case 3: // days ago
			timeStampString = getDays(time);
		break;
		case 4: // weeks ago
			timeStampString = getWeeks(time);
		break;
		case 5: // months ago
			timeStampString = getMonths(time);
		break;
		case 6: // years ago
			timeStampString = getMonths(time);
		break;
		case 7:
			timeStampString = isFutureTime ? getFutureTimeString() : "Long time ago";
		break;
		default:
		}
		return timeStampString;
	}

	private static String getYears(long resultTime) {
		long time = (resultTime / oneYear);
		return isFutureTime ? (time == 1 ? String.valueOf("In "+time+" year") : String.valueOf("In "+time+" years")) : 
			time == 1 ? String.valueOf(time+" year ago") : String.valueOf(time+" years ago");
	}
	
	/**
	 * Whole 31-day months, truncated: 40 days gives 1, which reads "1 month ago" or "In 1 month";
	 * any other count falls back to getDayString, which shows the stamp's own date instead of a
	 * count.
	 */
	private static String getMonths(long resultTime) {
		long time = (resultTime / oneMonth);
		return time == 1 ? (isFutureTime ? String.valueOf("In "+time+" month") : String.valueOf(time+" month ago")) : getDayString();
	}
	
	/**
	 * Builds "dd Mon" text such as "05 Mar" from timeStampDate in the default time zone, prefixed
	 * with "At " for a future stamp.
	 */
	private static String getDayString(){
		//First generate string which appears in the result
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeStampDate);
		int date = calendar.get(Calendar.DATE);
		String date_string = getLeadingZero(date);
		String month = getMonthString(calendar.get(Calendar.MONTH));
		return isFutureTime ? "At "+date_string+" "+month : date_string+" "+month;
	}
	
	/**
	 * Bucket 7 wording for future stamps: the padded day, its suffix, the month abbreviation and
	 * the four-digit year, giving text like "On 05th, Mar, " followed by the year.
	 */
	private static String getFutureTimeString(){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeStampDate);
		int date = calendar.get(Calendar.DATE);
		String date_string = getLeadingZero(date);
		String month = getMonthString(calendar.get(Calendar.MONTH));
		String year = String.valueOf(calendar.get(Calendar.YEAR));
		String superScript = getSuperScriptText(date_string);
		return "On "+date_string+superScript+", "+month+", "+year;
	}
	
	/**
	 * Suffix from the last character only: "02" gives "nd", "03" gives "rd", "10" gives "th"; a
	 * digit with no case returns "".
	 */
	private static String getSuperScriptText(String date_string){
		char edgeDigit = date_string.charAt(date_string.length() - 1);
		String Superscript = "";
		switch (edgeDigit) {
		case '0':
		case '4':
		case '5':
		case '6':
		case '7':
		case '8':
		case '9':
			Superscript = "th"; // adds th to all the numbers ending with 0,4,5,6,7,8,9
		break;
		case '2':
			Superscript = "nd"; // adds nd to all the numbers ending with 2
		break;
		case '3':
			Superscript = "rd"; // adds rd to all the numbers ending with 3
		break;
		}
		return Superscript;
	}
	
	private static String getLeadingZero(int date){
		return date >= 10 ? String.valueOf(date) : String.valueOf("0"+date);
	}
	
	private static String getMonthString(int month){
		
		String strMonth = "";
		switch(month){
		case 0:
			strMonth = "Jan";
			break;
		case 1:
			strMonth = "Feb";
			break;
		case 2:
			strMonth = "Mar";
			break;
		case 3:
			strMonth = "Apr";
			break;
		case 4:
			strMonth = "May";
			break;
		case 5:
			strMonth = "June";
			break;
		case 6:
			strMonth = "July";
			break;
		case 7:
			strMonth = "Aug";
			break;
		case 8:
			strMonth = "Sept";
			break;
		case 9:
			strMonth = "Oct";
			break;
		case 10:
			strMonth = "Nov";
			break;
		case 11:
			strMonth = "Dec";
			break;
		}
		
		return strMonth;
	}
	
	/**
	 * Whole weeks, truncated: 10 days gives "1 week ago" and 20 days "2 weeks ago"; future stamps
	 * read "In N weeks", or "After 1 week" when the count is 1 and weekFactor is set.
	 */
	private static String getWeeks(long resultTime) {
		long time = (resultTime / oneWeek);
		weekFactor = resultTime - time > 0;
		return isFutureTime ? (time == 1 && weekFactor ? String.valueOf("After "+time+" week") 
				: time == 1 ? String.valueOf("In "+time+" week") : String.valueOf("In "+time+" weeks")) : 
					time == 1 ? String.valueOf(time+" week ago") : String.valueOf(time+" weeks ago");
	}
	
	/**
	 * Whole days, truncated: 36 hours gives "1 day ago", and 3 days gives "3 days ago" or "In 3
	 * days"; counts above 7 go to getWeeks.
	 */
	private static String getDays(long resultTime) {
		long time = (resultTime / oneDay);
		return isFutureTime ? (time == 1 ? String.valueOf("In "+time+" day") : 
			(time > 1 && time <= 7 ? String.valueOf("In "+time+" days") : getWeeks(resultTime))) : 
				time == 1 ? String.valueOf(time+" day ago") : time > 1 && time <= 7 ? 
						String.valueOf(time+" days ago") : getWeeks(resultTime);
	}
	
	/**
	 * Whole hours, truncated, combined with a day-of-month comparison between the stamp and now.
	 * On the same day, 1 hour past gives "1 hour ago", 2 to 7 hours give "Today" and 9 to 23 give
	 * "N hours ago", while future stamps get "After" or "In" depending on hoursFactor. On other
	 * days, one day earlier reads "Yesterday", one day later "Tomorrow", and anything else
	 * "Today".
	 */
	private static String getHours(long resultTime){
		long time = (resultTime / oneHour);
		hoursFactor = resultTime - time > 0;
		Calendar incomingDayStamp = Calendar.getInstance();
		Calendar presentDayCalendar = Calendar.getInstance();
		incomingDayStamp.setTimeInMillis(timeStampDate);
		return (incomingDayStamp.get(Calendar.DAY_OF_MONTH) == presentDayCalendar.get(Calendar.DAY_OF_MONTH)) && time == 1 ? 
				(isFutureTime ? hoursFactor ? String.valueOf("After "+time+" hour") : String.valueOf("In "+time+" hour") : String.valueOf(time+" hour ago")) : 
				(incomingDayStamp.get(Calendar.DAY_OF_MONTH) == presentDayCalendar.get(Calendar.DAY_OF_MONTH)) && time > 0 && time <= 7 ? 
				(isFutureTime ? hoursFactor ? String.valueOf("After "+time+" hours") : String.valueOf("In "+time+" hours") : "Today") : 
				incomingDayStamp.get(Calendar.DAY_OF_MONTH) == presentDayCalendar.get(Calendar.DAY_OF_MONTH) && time > 8 && time <= 23 ? 
				(isFutureTime ? hoursFactor ? String.valueOf("After "+time+" hours") : String.valueOf("In "+time+" hours") : String.valueOf(time+" hours ago")) : 
				incomingDayStamp.get(Calendar.DAY_OF_MONTH) == presentDayCalendar.get(Calendar.DAY_OF_MONTH) - 1 ? "Yesterday" : 
					incomingDayStamp.get(Calendar.DAY_OF_MONTH) == presentDayCalendar.get(Calendar.DAY_OF_MONTH) + 1 ? "Tomorrow" : "Today";		
	}
	
	/**
	 * Whole minutes, truncated: 150 seconds gives "2 minutes ago"; future stamps read "After" when
	 * minuteFactor is set and "In" otherwise.
	 */
	private static String getMinutes(long resultTime){
		long time = resultTime / oneMinute;
		minuteFactor = resultTime - time > 0;
		
    	return isFutureTime ? (minuteFactor ? (time == 1 ? String.valueOf("After "+time+" minute") : 
    			String.valueOf("After "+time+" minutes")) : (time == 1 ? String.valueOf("In "+time+" minute") : 
    				String.valueOf("In "+time+" minutes"))) : (time == 1 ? String.valueOf(time+" minute ago") : String.valueOf(time+" minutes ago"));
	}
	
	/**
	 * Absolute value of now minus the stamp, boxed as Long and unboxed by the caller.
	 */
	private static Long getDifference(final long timeStamp, final long currentTimeMillis){
		return (currentTimeMillis - timeStamp) < 0 ? -(currentTimeMillis - timeStamp) : (currentTimeMillis - timeStamp);
	}
}
