/*
 * Builds the hotel filter dialog shown over CCHomeActivity: a price range bar, four star-class
 * boxes of which at most one stays checked, one toggle per amenity and, in explore mode, check-in
 * and check-out dates. A constructor stores the incoming filter values, and then initUI builds the
 * views from them. Nothing is written back until the update button passes the price check; that
 * copies the star class and amenity toggles into the fields and sets isUpdated before dismissing.
 * The getters expose the result, and isUpdated tells an update apart from a plain close. Dates
 * travel through static fields of CalendarTransparentActivity: showCalendarDialog fills them
 * before starting that activity, and setStartEndDateToUI reads them back and also stores them on
 * the home activity, where the next initUI picks them up.
 */
package com.pelredor.tripigator.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelredor.tripigator.CCHomeActivity;
import com.pelredor.tripigator.R;
import com.pelredor.tripigator.network.NetworkConstants;
import com.pelredor.tripigator.utility.CCConstants;
import com.pelredor.tripigator.utility.CCUtility;
import com.pelredor.tripigator.utility.ViewID;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CCHotelFilterDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	CCWrapPanelLayout wrapPanelAmenities;
	CCPriceSeekRange priceRangeSeekBar;
	CCCheckBox Hotel1_2, Hotel3, Hotel4, Hotel5;
	private int priceRangeStarts, priceRangeEnds;
	private int selectedPriceRangeStarts, selectedPriceRangeEnds;
	/**
	 * Starts as CCUtility's full amenity map; the first constructor replaces it with the caller's
	 * map, and setSelectedAmenities writes into whichever map is held, so the caller's map sees
	 * the new choices.
	 */
	private HashMap<NetworkConstants.Amenities, Boolean> lstAmenities = CCUtility.getAllAmenities();
	private NetworkConstants.HotelClass hotelClass = NetworkConstants.HotelClass.NONE;
	/**
	 * Set to true only by a successful update; closing through the top bar leaves it false.
	 */
	private boolean isUpdated=false;
	private Activity activity;
	private TextView tvCheckInDate=null, tvCheckOutDate=null, tvTotalNights=null;        
	private Date checkInDate = null;
    private Date checkOutDate = null;
    private boolean isExplore=false;
    public static final int REQUEST_CODE_TRIP_CALENDAR = 0x001;
    /**
     * Stay bounds currently shown, first the Friday default from initUI and later the dates picked
     * in the calendar.
     */
    private Date StartDate,EndDate;
    
    /**
     * The fields must be set before initUI, which reads the price bounds, amenity map, star class
     * and explore flag to build the views; the context must be a CCHomeActivity or the cast throws
     * ClassCastException.
     */
    public CCHotelFilterDialog(Context ctx, int theme, int priceRangeStarts, int priceRangeEnds, 
    		int selectedPriceRangeStarts, int selectedPriceRangeEnds, 
    		HashMap<NetworkConstants.Amenities, Boolean> lstAmenities, NetworkConstants.HotelClass hotelClass, boolean isExplore) {
		super(ctx, theme);
		
		this.priceRangeStarts = priceRangeStarts;
		this.priceRangeEnds = priceRangeEnds;
		this.selectedPriceRangeStarts = selectedPriceRangeStarts;
		this.selectedPriceRangeEnds = selectedPriceRangeEnds;
		this.lstAmenities = lstAmenities;
		this.hotelClass = hotelClass;
		activity = (CCHomeActivity)ctx;
		setExplore(isExplore);
		initUI();
	}

    /**
     * A hotel filter has no time range or activity types, so the dialog opens with the hotel
     * list's defaults: every amenity off and no star class.
     */
    public CCHotelFilterDialog(Context ctx, int timeRangeStarts, int timeRangeEnds, 
    		HashMap<String, Boolean> lstActivityTypes) {
		// Price bounds stay at zero, the amenity map at CCUtility's default, the star class at
		// NONE and explore off, so the date rows are hidden.
		super(ctx);
		activity = (CCHomeActivity)ctx;
		initUI();
	}

	protected CCHotelFilterDialog(Context context, boolean cancelable, 
			DialogInterface.OnCancelListener cancelListener, int timeRangeStarts, int timeRangeEnds, 
			HashMap<String, Boolean> lstActivityTypes) {
		// Same defaults as the constructor above, with the cancelable flag and cancel listener
		// handed to Dialog.
		super(context, cancelable, cancelListener);
		activity = (CCHomeActivity)context;
		initUI();
	}
	
	private void initUI()
	{
		// requestWindowFeature has to run before setContentView, because Dialog rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_hotel_filter);

		this.findViewById(R.id.updatebutton).setOnClickListener(this);
		this.findViewById(R.id.imageButton_top_bar_close).setOnClickListener(this);
		priceRangeSeekBar=(CCPriceSeekRange)findViewById(R.id.priceRangeSeekBar);
		Hotel1_2=(CCCheckBox)findViewById(R.id.star1_2);
		Hotel1_2.setOnCheckedChangeListener(this);
		Hotel3=(CCCheckBox)findViewById(R.id.star3);
		Hotel3.setOnCheckedChangeListener(this);
		Hotel4=(CCCheckBox)findViewById(R.id.star4);
		Hotel4.setOnCheckedChangeListener(this);
		Hotel5=(CCCheckBox)findViewById(R.id.star5);
		Hotel5.setOnCheckedChangeListener(this);
		
		// Outside explore mode the date label and picker row are hidden, but the dates below are
		// still computed and stored.
		if(!isExplore) {
			findViewById(R.id.tvDateText).setVisibility(View.GONE);
			findViewById(R.id.rlDateOption).setVisibility(View.GONE);
		}
		
		tvCheckInDate = (TextView) findViewById(R.id.tvCheckinDate);		
		tvCheckOutDate = (TextView) findViewById(R.id.tvCheckOutDate);
		tvTotalNights = (TextView) findViewById(R.id.tvTotalNights);

		// Default stay: one night starting on the coming Friday
		Calendar cal = Calendar.getInstance();
		// From Monday to Friday, setting DAY_OF_WEEK to FRIDAY picks that same week's Friday, so
		// on a Friday the stay starts today; on Saturday or Sunday the two-day push first moves
		// into the following week, so the chosen Friday lies ahead.
		if(cal.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY || cal.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY)
		{
			cal.add(Calendar.DATE, 2);
		}
		cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
		// The defaults also go into CalendarTransparentActivity's static fields, which the
		// calendar reads when it opens.
		CalendarTransparentActivity.bStart=StartDate=cal.getTime();
		cal.add(Calendar.DATE,1);
		CalendarTransparentActivity.bEnd=EndDate=cal.getTime();
		
		CCHomeActivity act=(CCHomeActivity)activity;
		// Dates already stored on the home activity, for example by setStartEndDateToUI, take the
		// place of the Friday default.
		if(act.getCheckinDate()!=null){
			this.setCheckInDate(act.getCheckinDate());
			this.setCheckOutDate(act.getCheckOutDate());
			tvCheckInDate.setText(CCUtility.getFormatedDateTime(this.getCheckInDate().getTime(), activity.getString(R.string.datetime_format_plan_trip)));         	
			tvCheckOutDate.setText(CCUtility.getFormatedDateTime(this.getCheckOutDate().getTime(), activity.getString(R.string.datetime_format_plan_trip)));
			// Nights are found by dividing milliseconds by 86,400,000 and rounding, so a 23-hour
			// night across a daylight-saving change still counts.
			long totalNights = act.getCheckOutDate().getTime() - act.getCheckinDate().getTime();
			// Example: Friday to Sunday is 172,800,000 ms, which divides and rounds to 2.
			totalNights = Math.round(totalNights / (double) CCConstants.ONE_DAY);
			tvTotalNights.setText(totalNights+"\n"+activity.getString(R.string.nights));
		}
		else{
		tvCheckInDate.setText(CCUtility.getFormatedDateTime(StartDate.getTime(), activity.getString(R.string.datetime_format_plan_trip)));         	
		this.setCheckInDate(StartDate);
		long totalNights = (EndDate.getTime() - StartDate.getTime());
		totalNights = Math.round(totalNights / (double) CCConstants.ONE_DAY);
		tvTotalNights.setText(totalNights+"\n"+activity.getString(R.string.nights));
		tvCheckOutDate.setText(CCUtility.getFormatedDateTime(EndDate.getTime(), activity.getString(R.string.datetime_format_plan_trip)));
		this.setCheckOutDate(EndDate);
		}

		this.findViewById(R.id.btSelectAll).setOnClickListener(this);
		this.findViewById(R.id.btClearAll).setOnClickListener(this);

		((TextView)this.findViewById(R.id.tv_top_bar_title)).setText(getContext().getString(R.string.Filter));

		wrapPanelAmenities = (CCWrapPanelLayout)findViewById(R.id.wrapPanelAmenities);
		wrapPanelAmenities.setHorizontalAlignment(CCWrapPanelLayout.HorizontalAlign.LEFT);
		// The list is cleared first so it holds only the toggles added below; setSelectedAmenities
		// later casts every entry of this list to ToggleButton.
		wrapPanelAmenities.getChildrens().clear();
		
		Object[] activityTypes = lstAmenities.keySet().toArray();
		Context ctx = getContext();
		
		ViewID idGenerator = ViewID.getInstance();

		// Toggle order follows the HashMap's key order, so it is not fixed; each toggle keeps its
		// amenity as its tag.
		for(Object obj : activityTypes)
		{
			wrapPanelAmenities.addView(createAmenityView(ctx, idGenerator.getUniqueId(), (NetworkConstants.Amenities)obj, lstAmenities.get(obj)));
			
		}
		
		wrapPanelAmenities.postInvalidate();
		
		// The third value is a tenth of the upper bound by integer division, e.g. 500 gives 50 and
		// 9 gives 0.
		this.priceRangeSeekBar.setMinandMaxValues(priceRangeStarts, priceRangeEnds, priceRangeEnds/10);
		this.priceRangeSeekBar.setRangeValue(selectedPriceRangeStarts, selectedPriceRangeEnds);

		// At most one box is checked here; NONE or any other class leaves all four clear.
		switch (hotelClass) {
		case STAR1_2:
			Hotel1_2.setChecked(true);
			break;
		case STAR3:
			Hotel3.setChecked(true);
			break;
		case STAR4:
			Hotel4.setChecked(true);
			break;
		case STAR5:
			Hotel5.setChecked(true);
			break;
		default:
			break;
		}
		// The listener is registered even when the date row is hidden, where it cannot be tapped.
		this.findViewById(R.id.rlDateOption).setOnClickListener(this);
	}

	/**
	 * Create the ToggleButton programmatically
	 * @param ctx
	 * @param id
	 * @param amenity
	 * @param isChecked
	 * @return
	 */
	private ToggleButton createAmenityView(Context ctx, int id, NetworkConstants.Amenities amenity, boolean isChecked)
	{
		// Text on and text off are the same amenity label, so only the color shows the state: gray
		// at first, then white from onCheckedChanged while checked.
		ToggleButton toggleButton = new ToggleButton(ctx);

		toggleButton.setId(id);

		toggleButton.setBackgroundResource(R.drawable.selector_activity_type);
		String text = CCConstants.getAmenityText(amenity);
		toggleButton.setTextOn(text);
		toggleButton.setTextOff(text);
		toggleButton.setTextColor(ctx.getResources().getColor(R.color.light_gray_activity_type));
		toggleButton.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
		
		toggleButton.setPadding(20, 12, 20, 12);
		toggleButton.setOnCheckedChangeListener(this);
		// Flip twice so the listener always runs and applies the text color
		toggleButton.setChecked(!isChecked);
		toggleButton.setChecked(isChecked);
		// The tag is the key that setSelectedAmenities writes back into lstAmenities.
		toggleButton.setTag(amenity);
		return toggleButton;
		
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		// The slider is read on every click, not only on update, so the getters report its
		// position at the last click of any button.
		selectedPriceRangeStarts = priceRangeSeekBar.getSelectedMinValue();
		selectedPriceRangeEnds = priceRangeSeekBar.getSelectedMaxValue();
		
		switch (v.getId()) {
		case R.id.btSelectAll:
			hotelFilterOptionsSelectClear(true);
			break;
		case R.id.btClearAll:
			hotelFilterOptionsSelectClear(false);
			break;
		case R.id.updatebutton:
			// Equal ends, say 100 and 100, show a toast and keep the dialog open with nothing
			// saved.
			if(selectedPriceRangeStarts == selectedPriceRangeEnds)
			{
				CCUtility.DisplayToastMessage(getContext(), "Minimum and maximum price cannot be same");
			}
			else
			{
				setSelectedHotelClass();
				setSelectedAmenities();
				this.isUpdated = true;
				this.dismiss();
			}
			break;
		case R.id.rlDateOption:
			showCalendarDialog(); 
			break;
		// Closing saves nothing and leaves isUpdated false.
		case R.id.imageButton_top_bar_close:
			this.dismiss();
		default:
			break;
		}
	}
	
	/**
	 * Selects/Unselects all amenities
	 * @param isSelectAll true to select all, false to clear
	 */
	private void hotelFilterOptionsSelectClear(boolean isSelectAll)
    {
    	// Only ToggleButton children change; each setChecked runs onCheckedChanged, which recolors
    	// the text, while lstAmenities is updated only on update.
    	CCWrapPanelLayout wpLayout = (CCWrapPanelLayout)findViewById(R.id.wrapPanelAmenities);
    	for(int i=0; i<wpLayout.getChildCount(); i++)
    	{
    		View childView = wpLayout.getChildAt(i);
    		if(childView instanceof ToggleButton)
    		{
    			if(isSelectAll)
    			{
    				((ToggleButton)childView).setChecked(true);
    			}
    			else
    			{
    				((ToggleButton)childView).setChecked(false);
    			}
    		}
    	}
    }
	
	/**
	 * Takes the first checked box in the order 1-2, 3, 4, 5; if none is checked, hotelClass keeps
	 * the value it already had.
	 */
	private void setSelectedHotelClass()
	{
		if(Hotel1_2.isChecked())
		{
			hotelClass = NetworkConstants.HotelClass.STAR1_2;
		}
		else if(Hotel3.isChecked())
		{
			hotelClass = NetworkConstants.HotelClass.STAR3;
		}
		else if(Hotel4.isChecked())
		{
			hotelClass = NetworkConstants.HotelClass.STAR4;
		}
		else if(Hotel5.isChecked())
		{
			hotelClass = NetworkConstants.HotelClass.STAR5;
		}
	}
	
	private void setSelectedAmenities()
	{
		// Every child is cast to ToggleButton and its tag is used as the key, so the panel must
		// hold only the toggles made by createAmenityView.
		List<View> list = wrapPanelAmenities.getChildrens();
		for(View child : list)
		{
			ToggleButton tButton = ((ToggleButton)child);
			lstAmenities.put((NetworkConstants.Amenities)tButton.getTag(), tButton.isChecked());
		}
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Star boxes and amenity toggles share this listener: CCCheckBox instances are the star
		// boxes, and every other button is an amenity toggle.
		if(buttonView instanceof CCCheckBox)
		{
			if(isChecked)
			{
				buttonView.setTextColor(Color.parseColor("#ffe06749"));
				// Unchecking the other boxes calls back into this method with isChecked false for
				// each box that changes, turning it black.
				unselectOtherStars(buttonView);				
			}
			else
			{
				buttonView.setTextColor(getContext().getResources().getColor(android.R.color.black));
			}
		}
		else
		{
			if(buttonView.isChecked())
			{
				buttonView.setTextColor(getContext().getResources().getColor(R.color.White));
			}
			else
			{
				buttonView.setTextColor(getContext().getResources().getColor(R.color.light_gray_activity_type));
			}
		}
	}

	/**
	 * Also sets black directly, which covers boxes that were already unchecked, since
	 * setChecked(false) fires no listener when the state does not change.
	 */
	private void unselectOtherStars(CompoundButton buttonView)
	{
		if(buttonView != Hotel1_2)
		{
			Hotel1_2.setChecked(false);
			Hotel1_2.setTextColor(getContext().getResources().getColor(android.R.color.black));
		}
		if(buttonView != Hotel3)
		{
			Hotel3.setChecked(false);
			Hotel3.setTextColor(getContext().getResources().getColor(android.R.color.black));
		}
		if(buttonView != Hotel4)
		{
			Hotel4.setChecked(false);
			Hotel4.setTextColor(getContext().getResources().getColor(android.R.color.black));
		}
		if(buttonView != Hotel5)
		{
			Hotel5.setChecked(false);
			Hotel5.setTextColor(getContext().getResources().getColor(android.R.color.black));
		}
	}

	/**
	 * Dates pass through the calendar activity's static fields, not the intent, and the result
	 * comes back to the host activity's onActivityResult under REQUEST_CODE_TRIP_CALENDAR.
	 */
	private void showCalendarDialog(){
		Intent iCalendarTravelDates=new Intent(activity,CalendarTransparentActivity.class);
		CalendarTransparentActivity.bStart=getCheckInDate();
		CalendarTransparentActivity.bEnd=getCheckOutDate();
		activity.startActivityForResult(iCalendarTravelDates, REQUEST_CODE_TRIP_CALENDAR);	  
	 }

	/**
	 * Reads the dates from the calendar's static fields, redraws the three labels and stores the
	 * dates both here and on CCHomeActivity, so the initUI of a later dialog starts from them.
	 */
	public void setStartEndDateToUI() { 
		StartDate = CalendarTransparentActivity.bStart;
		EndDate = CalendarTransparentActivity.bEnd;
		tvCheckInDate.setText(CCUtility.getFormatedDateTime(StartDate.getTime(), activity.getString(R.string.datetime_format_plan_trip)));         	
		tvCheckOutDate.setText(CCUtility.getFormatedDateTime(EndDate.getTime(), activity.getString(R.string.datetime_format_plan_trip)));
		long totalNights = (EndDate.getTime() - StartDate.getTime());
		totalNights = Math.round(totalNights / (double) CCConstants.ONE_DAY);
		tvTotalNights.setText(totalNights+"\n"+activity.getString(R.string.nights));
		this.setCheckInDate(StartDate);
		this.setCheckOutDate(EndDate);
		((CCHomeActivity)activity).setCheckinDate(StartDate);
		((CCHomeActivity)activity).setCheckOutDate(EndDate);
    }
	
	public int getSelectedPriceRangeStarts() {
		return selectedPriceRangeStarts;
	}

	public void setSelectedPriceRangeStarts(int selectedPriceRangeStarts) {
		this.selectedPriceRangeStarts = selectedPriceRangeStarts;
	}

	public int getSelectedPriceRangeEnds() {
		return selectedPriceRangeEnds;
	}

	public void setSelectedPriceRangeEnds(int selectedPriceRangeEnds) {
		this.selectedPriceRangeEnds = selectedPriceRangeEnds;
	}

	public HashMap<NetworkConstants.Amenities, Boolean> getLstAmenities() {
		return lstAmenities;
	}

	public void setLstAmenities(HashMap<NetworkConstants.Amenities, Boolean> lstAmenities) {
		this.lstAmenities = lstAmenities;
	}

	public NetworkConstants.HotelClass getHotelClass() {
		return hotelClass;
	}

	public void setHotelClass(NetworkConstants.HotelClass hotelClass) {
		this.hotelClass = hotelClass;
	}

	public boolean isUpdated() {
		return isUpdated;
	}

	public void setUpdated(boolean isUpdated) {
		this.isUpdated = isUpdated;
	}

	public Date getCheckInDate() {
		return checkInDate;
	}

	public void setCheckInDate(Date checkInDate) {
		this.checkInDate = checkInDate;
	}

	public Date getCheckOutDate() {
		return checkOutDate;
	}

	public void setCheckOutDate(Date checkOutDate) {
		this.checkOutDate = checkOutDate;
	}
	
	public void setExplore(boolean isExplore) {
		this.isExplore = isExplore;
	}
}
