/*
 * Fills the shared parts of a trip-plan card screen from a ModelPlan: start and end dates, day and
 * night counts, place names and codes, and commute icons. setUpCommonElements fills the center and
 * top panels from the plan's first trip and the trip at index tripSize. getBetweenView inflates
 * one connector layout for a pair of trip indexes and fills it from both trips. Text goes through
 * setValue, and icons go through setImage, setImageRes and setImageResBasedOnScreenSize. These
 * helpers look views up in the group they are given or, when that group is null, in rootView,
 * which is read but never assigned here, so a subclass must set it first.
 */
package com.pelredor.tripigator.cardview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.model.ClickTag;
import com.pelredor.tripigator.model.ModelPlan;
import com.pelredor.tripigator.model.ModelRoute;
import com.pelredor.tripigator.model.ModelTrip;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.utility.CCConstants;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base fragment whose helpers subclasses call after inflating their own layout into rootView.
 */
public class CCTripPlanFragmentBase extends Fragment {
    public static String startDate = null;
    /**
     * Pattern that diffInDays uses to parse trip dates; getDateAndMonth relies on the same
     * day-month order.
     */
    protected final String DATE_FORMAT = "dd-MM-yyyy";
    protected int topViewHeight;
    protected CCHomeActivity homeActivity;
    protected ViewGroup rootView;
    protected int rootHeight = 0;

    /**
     * Tells setImageRes which way to turn a rotated commute icon.
     */
    protected enum Direction {
        TOP, RIGHT, BOTTOM, LEFT
    }

    /**
     * Any exception from either panel is logged and swallowed, so a bad plan leaves the screen
     * partly filled instead of crashing it; the center panel runs first, so a failure there also
     * skips the top panel.
     */
    protected void setUpCommonElements(ModelPlan plan, View vwRoot, boolean isScroll, int tripSize,
                                       OnClickListener listner, boolean isClckbl) {
        try {
            setUpCenterPanel(plan, tripSize);
            setUpTopPanel(plan, listner, isClckbl);
        } catch (Exception e) {
            CCUtility.CCDisplayLogError("Unable to setup center and top panel");
            e.printStackTrace();
        }

    }

    /**
     * tripSize is used as the index of the last trip, not as a count, so it must be a valid index
     * into plan.getTrip().
     */
    protected void setUpCenterPanel(ModelPlan plan, int tripSize) {
        TextView tv = (TextView) rootView.findViewById(R.id.tvStartDate);
        tv.setText(getDateAndMonth(plan.getTrip().get(0).getDepartDate()));

        tv = (TextView) rootView.findViewById(R.id.tvEndDate);
        tv.setText(getDateAndMonth(plan.getTrip().get(tripSize).getArrivalDate()));

        long diffInDays = diffInDays(plan.getTrip().get(tripSize).getArrivalDate(), plan.getTrip().get(0).getDepartDate());
        // Both counts start one below the whole-day gap and are then raised by the times. For
        // example, a departure at 09:00 three calendar days before an arrival at 15:00 gives a gap
        // of 3 and starting counts of 2. The morning start adds a night and a day, giving 3 and 3.
        // The afternoon arrival adds a day, giving 4 days and 3 nights.
        long nightsCnt = diffInDays - 1;
        long daysCnt = diffInDays - 1;
        String startTime = plan.getTrip().get(0).getDepartTime();
        startTime = CCUtility.addLeadingZeroIfNeededTime(startTime);
        String endTime = plan.getTrip().get(tripSize).getArrivalTime();
        endTime = CCUtility.addLeadingZeroIfNeededTime(endTime);

        if (startTime == null)
            startTime = "";

        if (endTime == null)
            endTime = "";

        DateTime dtStartTime = new DateTime(startTime);
        DateTime dtEndTime = new DateTime(endTime);
        DateTime dtMidNight = new DateTime("00:00:00");
        DateTime dtBeforeMidNight = new DateTime("23:59:00");
        DateTime dtNoon = new DateTime("12:00:00");

        // Noon itself matches this first branch, so a noon start adds only a night; starts from
        // midnight up to just before noon add both a night and a day.
        if (dtStartTime.gteq(dtNoon) && dtStartTime.lteq(dtBeforeMidNight)) {
            nightsCnt++;
        } else if (dtStartTime.gteq(dtMidNight) && dtStartTime.lteq(dtNoon)) {
            nightsCnt++;
            daysCnt++;
        }

        // An arrival before noon adds no day.
        if (dtEndTime.gteq(dtNoon) && dtEndTime.lteq(dtBeforeMidNight)) {
            daysCnt++;
        }

        tv = (TextView) rootView.findViewById(R.id.tvDaysCount);
        tv.setText("" + daysCnt);
        tv = (TextView) rootView.findViewById(R.id.tvNightsCount);
        tv.setText("" + nightsCnt);
    }

    /**
     * Expects a padded "dd-MM..." string: the first two characters become the day and characters 3
     * to 4 become the month number passed to getMonthFromNum. A null input, or one too short or
     * with a non-numeric month, yields an empty string.
     */
    protected String getDateAndMonth(String date) {
        String dateString = "";
        if (date == null) {
            return dateString;
        }

        date = CCUtility.addLeadingZeroIfNeededDate(date);
        try {
            dateString = date.substring(0, 2) + " " + CCUtility.getMonthFromNum(Integer.parseInt(date.substring(3, 5)));
        } catch (Exception e) {
            // malformed date, leave the text empty
        }

        return dateString;
    }

    /**
     * Fills the origin of the first trip, whose place texts are never clickable here. Only its
     * outgoing commute icon, pointed right, honours isClickable.
     */
    protected void setUpTopPanel(ModelPlan plan, OnClickListener listner, boolean isClickable) {
        ClickTag clickTag;
        clickTag = new ClickTag(false, 0);
        setValue(null, R.id.tvPlaceLongBottom, plan.getTrip().get(0).getStartPointNameTrunc(), clickTag,
                listner, false, true);
        setValue(null, R.id.tvPlaceShortBottom, plan.getTrip().get(0).getStartPointCode(), clickTag,
                listner, false, false);

        clickTag = new ClickTag(true, 0);
        setImage(null, Direction.RIGHT, R.id.ivCommuteRight, R.id.ivCommuteRightSmall, plan.getTrip().get(0).getRouteInfo().getRoute(),
                clickTag, listner, isClickable);
    }

    /**
     * Parses both dates in UTC so that no daylight-saving shift makes a day shorter or longer than
     * the one-day constant, which would throw off the integer division. The result is an unsigned
     * whole-day gap, and any parse exception leaves it at 0.
     */
    protected long diffInDays(String d1, String d2) {
        long diffInDays = 0;
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date day1 = sdf.parse(d1);
            Date day2 = sdf.parse(d2);

            diffInDays = Math.abs((day1.getTime() - day2.getTime()) / CCConstants.ONE_DAY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return diffInDays;
    }

    protected RelativeLayout getParallelLine() {
        return (RelativeLayout) getView(R.layout.trip_plan_common_parallel_line_long);
    }

    /**
     * Integer division: a tripSize of 5 gives 2 and a tripSize of 0 gives 0, because -1 / 2
     * truncates toward zero; plan is not read.
     */
    protected int getNumberOfIterations(ModelPlan plan,
                                        int tripSize) {
        return (tripSize - 1) / 2;
    }

    /**
     * Builds one connector view between two stops, with the right side showing rightIdx's
     * destination and the left side showing leftIdx's destination. Both indexes must be in range,
     * while null entries in the trip list are skipped. The clickTag index ties each view back to
     * the trip it came from.
     */
    protected RelativeLayout getBetweenView(ModelPlan plan, int leftIdx, int rightIdx, OnClickListener listner, boolean isClickable, boolean isScroll) {
        RelativeLayout rl = getRawBetweenView();
        ModelTrip leftTrip = plan.getTrip().get(leftIdx);
        ModelTrip rightTrip = plan.getTrip().get(rightIdx);
        ClickTag clickTag;

        if (rightTrip != null) {
            clickTag = new ClickTag(false, rightIdx);
            setValue(rl, R.id.tvPlaceShortRight, rightTrip.getDestinationCode(), clickTag,
                    listner, isClickable, false);
            setValue(rl, R.id.tvPlaceLongRight, rightTrip.getDestinationNameTrunc(), clickTag,
                    listner, isClickable, true);
            setValue(rl, R.id.tvDaysRight, rightTrip.getDestination_days_text(), clickTag,
                    listner, isClickable, false);
            // In scroll mode the counts are filled: the hotel count is fixed at "1" when a hotel
            // exists, and the activity count is the list size. Otherwise the counts and their
            // static icons are removed from layout with GONE.
            if (isScroll) {
                if (rightTrip.getHotelInfo() != null && rightTrip.getHotelInfo().getHotel() != null)
                    setValue(rl, R.id.tvRightHotelCount, "1", clickTag,
                            listner, isClickable, true);
                if (rightTrip.getActivities() != null)
                    setValue(rl, R.id.tvRightACtivityCount, rightTrip.getActivities().size() + "", clickTag,
                            listner, isClickable, true);
            } else {
                hideView(rl, R.id.tvRightHotelCount);
                hideView(rl, R.id.tvRightACtivityCount);
                hideView(rl, R.id.ivActivityStatic);
                hideView(rl, R.id.ivHotelStatic);
            }
        }

        if (leftTrip != null) {
            clickTag = new ClickTag(false, leftIdx);
            setValue(rl, R.id.tvDaysLeft, leftTrip.getDestination_days_text(), clickTag,
                    listner, isClickable, false);
            // The left trip's destination is written into the ids named "Bottom", the same ids
            // that setUpTopPanel uses for the origin.
            setValue(rl, R.id.tvPlaceShortBottom, leftTrip.getDestinationCode(), clickTag,
                    listner, isClickable, false);
            setValue(rl, R.id.tvPlaceLongBottom, leftTrip.getDestinationNameTrunc(), clickTag,
                    listner, isClickable, true);
            if (isScroll) {
                if (leftTrip.getHotelInfo() != null && leftTrip.getHotelInfo().getHotel() != null) {
                    setValue(rl, R.id.tvLeftHotelCount, "1", clickTag,
                            listner, isClickable, true);
                }
                if (leftTrip.getActivities() != null)
                    setValue(rl, R.id.tvLeftActivityCount, leftTrip.getActivities().size() + "", clickTag,
                            listner, isClickable, true);
            } else {
                hideView(rl, R.id.tvLeftActivityCount);
                hideView(rl, R.id.ivActivityStaticLeft);
                hideView(rl, R.id.tvLeftHotelCount);
                hideView(rl, R.id.ivHotelLeftStatic);
            }
        }


        // Place texts carry false tags and commute icons carry true tags, each with the index of
        // its own trip. The left trip's icon points up and the right trip's icon points down.
        clickTag = new ClickTag(true, leftIdx);
        if (leftTrip != null && leftTrip.getRouteInfo() != null)
            setImage(rl, Direction.TOP, R.id.ivCommuteLeft, R.id.ivCommuteLeftSmall, leftTrip.getRouteInfo().getRoute(),
                    clickTag, listner, isClickable);

        clickTag = new ClickTag(true, rightIdx);
        if (rightTrip != null && rightTrip.getRouteInfo() != null)
            setImage(rl, Direction.BOTTOM, R.id.ivCommuteRight, R.id.ivCommuteRightSmall, rightTrip.getRouteInfo().getRoute(),
                    clickTag, listner, isClickable);

        return rl;
    }

    protected RelativeLayout getRawBetweenView() {
        return (RelativeLayout) getView(R.layout.trip_plan_common_commute);
    }

    /**
     * Null-tolerant: a missing group or id is only logged, so callers can hide ids that a layout
     * may lack.
     */
    protected void hideView(ViewGroup rl, int i) {
        if (rl == null) {
            CCUtility.CCDisplayLogError("VG null");
            return;
        }

        View view = rl.findViewById(i);
        if (view != null)
            view.setVisibility(View.GONE);
        else {
            CCUtility.CCDisplayLogError("view is null");
        }

    }

    /**
     * Writes val into the TextView with id resId. When isTrunc is set, text longer than 10
     * characters is cut to 10 and the three_dots string is appended, so an 11-character name shows
     * as its first 10 characters plus the dots. The selector background and the listener are added
     * only when the view is clickable, but the tag is set either way.
     */
    protected void setValue(ViewGroup vg, int resId, String val, ClickTag clickTag, OnClickListener listner,
                            boolean isClckbl, boolean isTrunc) {
        ViewGroup vgLocal = vg;
        if (vgLocal == null)
            vgLocal = rootView;

        TextView tv = (TextView) vgLocal.findViewById(resId);
        int TRUNCATE_LEN = 10;
        tv.setText("" + ((isTrunc && val != null && val.length() > TRUNCATE_LEN) ? (val.substring(0, TRUNCATE_LEN) + getActivity().getString(R.string.three_dots)) : val));
        if (isClckbl)
            tv.setBackgroundResource(R.drawable.selector_drawer_menu);

        if (clickTag != null)
            tv.setTag(clickTag);

        if (isClckbl && listner != null)
            tv.setOnClickListener(listner);
    }

    /**
     * commuteTypes must be non-empty, because the first converted character picks the main icon.
     * The main icon gets the tag and listener even when isClckbl is false, and only its background
     * depends on that flag. A second route shows the small icon, which is never given the
     * clickable background.
     */
    protected void setImage(ViewGroup vg, Direction dir, int locId, int locIdSmall,
                            List<ModelRoute> commuteTypes, ClickTag clickTag, OnClickListener listner, boolean isClckbl) {
        ViewGroup vgLocal = vg;
        if (vgLocal == null)
            vgLocal = rootView;
        char[] crrTypes = CCUtility.getCommuteTypes(commuteTypes);
        ImageView iv = (ImageView) vgLocal.findViewById(locId);
        iv.setTag(clickTag);
        iv.setOnClickListener(listner);
        setImageRes(crrTypes[0], iv, dir, false, isClckbl);
        if (commuteTypes.size() > 1) {
            iv = (ImageView) vgLocal.findViewById(locIdSmall);
            iv.setVisibility(View.VISIBLE);
            setImageRes(crrTypes[1], iv, dir, true, false);
        }
    }

    /**
     * Only the 'A' icon is rotated: 0 degrees for TOP, -90 for LEFT, 90 for RIGHT and 180 for
     * BOTTOM. Other icons keep whatever rotation the view already has.
     */
    protected void setImageRes(char ch, ImageView iv, Direction dir, boolean isSmall, boolean isClickable) {
        int resId = CCUtility.getCommuteResource(ch, false, isSmall);
        // Rotate the 'A' commute icon to point along the direction
        if (ch == 'A') {
            float rotateAngle = 0;
            switch (dir) {
                case TOP:
                    rotateAngle = 0;
                    break;
                case LEFT:
                    rotateAngle = -90;
                    break;
                case RIGHT:
                    rotateAngle = 90;
                    break;
                case BOTTOM:
                    rotateAngle = 180;
                    break;
                default:
                    break;
            }
            iv.setRotation(rotateAngle);
        }
        setImageResBasedOnScreenSize(iv, resId, isSmall);
        if (isClickable)
            iv.setBackgroundResource(R.drawable.selector_drawer_menu);
    }

    /**
     * Scales the drawable to a share of the screen width, a sixteenth for small icons and an
     * eighth for main icons, keeping its aspect ratio.
     */
    private void setImageResBasedOnScreenSize(ImageView iv, int resId, boolean isSmall) {
        Bitmap icon = BitmapFactory.decodeResource(getResources(), resId);
        int newWidth;
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        if (isSmall)
            newWidth = size.x / 16;
        else
            newWidth = size.x / 8;

        // Multiplying before dividing keeps precision. For example, on a 1080-px-wide screen a
        // 64x48 icon becomes 135 wide and 48*135/64 = 101 high.
        int newHeight = icon.getHeight() * newWidth / icon.getWidth();
        iv.setImageBitmap(Bitmap.createScaledBitmap(icon, newWidth, newHeight, true));
    }

    /**
     * Inflates with no parent, so the root's layout_* attributes are not applied; callers are
     * expected to attach the view themselves, and getActivity() must be non-null.
     */
    protected View getView(int resId) {
        return getActivity().getLayoutInflater().inflate(resId, null);
    }


}
