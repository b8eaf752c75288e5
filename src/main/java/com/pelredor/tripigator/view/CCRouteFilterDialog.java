/*
 * Shows a route filter dialog where the user picks a departure time window on a CCRouteSeekRange,
 * one stop count from four mutually exclusive toggles, and a set of transport carriers from
 * checkboxes. Each constructor either stores its inputs or keeps the field defaults, then calls
 * initUI, which inflates the layout and copies that state into the widgets. Pressing update with
 * at least one carrier checked reads the widgets back into timeStart, timeEnds, stops and
 * lstTransportType, sets isUpdated and dismisses. The close button dismisses without reading
 * anything back, so callers check isUpdated and then use the getters after dismissal.
 */
package com.pelredor.tripigator.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.controllers.CCRouteController;
import com.pelredor.tripigator.network.NetworkConstants.TransportType;
import com.pelredor.tripigator.utility.CCUtility;

import java.util.HashMap;

public class CCRouteFilterDialog extends Dialog implements View.OnClickListener ,CompoundButton.OnCheckedChangeListener{

	/**
	 * Opens with the field defaults for time, stops and carriers.
	 */
	protected CCRouteFilterDialog(Context context, boolean cancelable,DialogInterface.OnCancelListener cancelListener,int timeRangeStarts,int timeRangeEnds,HashMap<String, Boolean> lstActivityTypes) {
		super(context, cancelable, cancelListener);
		initUI();
	}
	ToggleButton tbAll,tbNonStop,tbOneStop,tbMultiStop;
	CCCheckBox chkFlight,chkTrain,chkBus,chkCab,chkFerry,chkWalk;
	// The route list's defaults, kept by the constructors that are given no route filter.
	private int stops = -1;
	/**
	 * initUI unboxes the value for each of six TransportType keys, so whatever map is here needs
	 * an entry for each of them.
	 */
	private HashMap<TransportType, Boolean> lstTransportType = new CCRouteController().getCarriers();
	/**
	 * HH:MM strings in half-hour steps, in the form CCRouteSeekRange.setRangeValue parses; the
	 * defaults span the whole day.
	 */
	String timeStart = "00:00",timeEnds = "24:00";
	/**
	 * Set only by a successful update, so the caller can tell a confirmed filter from a dialog
	 * that was just closed.
	 */
	private boolean isUpdated=false;
	CCRouteSeekRange routeRangeSeekBar;
	/**
	 * Field initializers run before this body, so these assignments replace the defaults before
	 * initUI reads them. The map is kept by reference, so a confirmed update writes into the
	 * caller's own map.
	 */
	public CCRouteFilterDialog(Context context, int theme,String timeStart,String timeEnds,int stops,HashMap<TransportType, Boolean> lstTransportType) {
		super(context, theme);
		this.stops=stops;
		this.lstTransportType=lstTransportType;
		this.timeStart=timeStart;
		this.timeEnds=timeEnds;
		initUI();
	}

	public CCRouteFilterDialog(Context context,
			int timeRangeStarts, int timeRangeEnds,HashMap<String, Boolean> lstActivityTypes) {
		super(context);
		initUI();
	}

	/**
	 * Must run after the fields are set, since it pushes timeStart, timeEnds, stops and
	 * lstTransportType into the widgets. Listeners are attached before any toggle is checked, so
	 * checking the starting toggle also runs onCheckedChanged, which colours it white and unchecks
	 * the others.
	 */
	private void initUI() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_route_filter);
		((TextView)findViewById(R.id.tv_top_bar_title)).setText(getContext().getString(R.string.Filter));
		findViewById(R.id.updatebutton).setOnClickListener(this);
		findViewById(R.id.imageButton_top_bar_close).setOnClickListener(this);
		
		
		chkFlight=(CCCheckBox)findViewById(R.id.chkFlight);
		chkTrain=(CCCheckBox)findViewById(R.id.chkTrain);
		chkBus=(CCCheckBox)findViewById(R.id.chkBus);
		chkCab=(CCCheckBox)findViewById(R.id.chkCar);
		chkFerry=(CCCheckBox)findViewById(R.id.chkFerry);
		chkWalk=(CCCheckBox)findViewById(R.id.chkWalk);
	
		tbAll=(ToggleButton)findViewById(R.id.tbAll);
		tbAll.setOnCheckedChangeListener(this);
		
		tbNonStop=(ToggleButton)findViewById(R.id.tbNonStop);
		tbNonStop.setOnCheckedChangeListener(this);
		
		tbOneStop=(ToggleButton)findViewById(R.id.tbOneStop);
		tbOneStop.setOnCheckedChangeListener(this);
		
		tbMultiStop=(ToggleButton)findViewById(R.id.tbMultiStop);
		tbMultiStop.setOnCheckedChangeListener(this);
		
		findViewById(R.id.btSelectAll).setOnClickListener(this);
		findViewById(R.id.btClearAll).setOnClickListener(this);
		
		routeRangeSeekBar=(CCRouteSeekRange)findViewById(R.id.hourRangeSeekBar);
		routeRangeSeekBar.setRangeValue(timeStart, timeEnds);
		// Maps stops to a toggle: -1 all, 0 non-stop, 1 one stop, 2 multi-stop; any other value
		// leaves all four unchecked.
		switch (stops) {
		case -1:
			tbAll.setChecked(true);
			break;
		case 0:
			tbNonStop.setChecked(true);
			break;
		case 1:
			tbOneStop.setChecked(true);
			break;
		case 2:
			tbMultiStop.setChecked(true);
			break;
		default:
			break;
		}
		chkFlight.setChecked(lstTransportType.get(TransportType.AIRO_PLANE));
		chkTrain.setChecked(lstTransportType.get(TransportType.TRAIN));
		chkBus.setChecked(lstTransportType.get(TransportType.BUS));
		chkCab.setChecked(lstTransportType.get(TransportType.CAB));
		chkFerry.setChecked(lstTransportType.get(TransportType.FERRY));
		chkWalk.setChecked(lstTransportType.get(TransportType.WALK));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btSelectAll:
			travelOptionSelectClear(true);
			break;
		case R.id.btClearAll:
			travelOptionSelectClear(false);
			break;
		case R.id.updatebutton:
			// An empty carrier selection only shows a toast; the dialog stays open and no field
			// changes.
			if(isMinimumTransportOptionSelected()){
			// These are the seek bar's snapped step labels, such as "06:30", not raw thumb
			// positions.
			timeStart=routeRangeSeekBar.getMinSelectedValue();
			timeEnds=routeRangeSeekBar.getMaxSelectedValue();
			setSelectedStop();
			setSelectedCarriers();
			isUpdated=true;
			dismiss();
			}else{
				CCUtility.DisplayToastMessage(getContext(), getContext().getResources().getString(R.string.choose_minimum_transport_option_error));
			}
			break;

		case R.id.imageButton_top_bar_close:
			dismiss();
			break;
		}
	}
	
	/**
	 * Scans rlCarrier's direct children and the children of any RelativeLayout among them,
	 * returning true at the first checked CCCheckBox; boxes nested deeper are not seen.
	 */
	private boolean isMinimumTransportOptionSelected() {
		RelativeLayout rlCarrier = (RelativeLayout) findViewById(R.id.rlCarrier);
		View view;
		for (int i = 0; i < rlCarrier.getChildCount(); i++) {
			 view = (View) rlCarrier.getChildAt(i);
			if (view instanceof CCCheckBox) {
				if (((CCCheckBox) view).isChecked())
					return true;
			} else if (view instanceof RelativeLayout) {
				 RelativeLayout innerLayout=(RelativeLayout) view;
				for (int j = 0; j < innerLayout.getChildCount(); j++) {
						view = innerLayout.getChildAt(j);
						if(view instanceof CCCheckBox){
							if (((CCCheckBox) view).isChecked())
								return true;
					
					}
				}
			}
		}
		return false;
	
	}

	/**
	 * Walks the same two levels of rlCarrier as isMinimumTransportOptionSelected, so both methods
	 * act on the same set of boxes.
	 */
	private void travelOptionSelectClear(boolean isSelectAll) {
		RelativeLayout rlCarrier = (RelativeLayout) findViewById(R.id.rlCarrier);
		View view;
		for (int i = 0; i < rlCarrier.getChildCount(); i++) {
			 view = (View) rlCarrier.getChildAt(i);
			if (view instanceof CCCheckBox) {
				if (isSelectAll) {
					((CCCheckBox) view).setChecked(true);
				} else {
					((CCCheckBox) view).setChecked(false);
				}
			} else if (view instanceof RelativeLayout) {
				 RelativeLayout innerLayout=(RelativeLayout) view;
				for (int j = 0; j < innerLayout.getChildCount(); j++) {
					view = innerLayout.getChildAt(j);
					if(view instanceof CCCheckBox){
						if (isSelectAll) {
							((CCCheckBox) view).setChecked(true);
						} else {
							((CCCheckBox) view).setChecked(false);
						}
					
					}
			
				}
			}
		}
		
	}

	/**
	 * Takes the first checked toggle in the order all, non-stop, one, multi. Pressing a checked
	 * toggle again unchecks it and leaves none checked; that case falls back to -1, the same as
	 * all.
	 */
	private void setSelectedStop(){
		if(tbAll.isChecked()){
			stops=-1;
		}else if(tbNonStop.isChecked()){
			stops=0;
		}else if(tbOneStop.isChecked()){
			stops=1;
		}else if(tbMultiStop.isChecked()){
			stops=2;
		}else{
			stops=-1;
		}
	}

	/**
	 * Overwrites all six entries in whichever map the constructor or setLstTransportType last
	 * stored.
	 */
	private void setSelectedCarriers(){
		lstTransportType.put(TransportType.AIRO_PLANE, chkFlight.isChecked());
		lstTransportType.put(TransportType.BUS, chkBus.isChecked());
		lstTransportType.put(TransportType.CAB, chkCab.isChecked());
		lstTransportType.put(TransportType.TRAIN, chkTrain.isChecked());
		lstTransportType.put(TransportType.FERRY, chkFerry.isChecked());
		lstTransportType.put(TransportType.WALK, chkWalk.isChecked());
	
		
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the stop toggles reach this branch; the carrier checkboxes get no listener here.
		if (buttonView instanceof ToggleButton) {
			if (isChecked) {
				buttonView.setTextColor(getContext().getResources().getColor(R.color.White));
				unselectOtherStops(buttonView);
			} else {
				buttonView.setTextColor(getContext().getResources().getColor(R.color.light_gray_activity_type));
			}
		}

	}
	
	/**
	 * Unchecking each other toggle fires onCheckedChanged again with false, which sets the same
	 * gray, so the four toggles behave as a single-choice group.
	 */
	private void unselectOtherStops(CompoundButton buttonView){
		int color=getContext().getResources().getColor(R.color.light_gray_activity_type);
		if(buttonView!=tbAll){
			tbAll.setChecked(false);
			tbAll.setTextColor(color);
		}
		if(buttonView!=tbNonStop){
			tbNonStop.setChecked(false);
			tbNonStop.setTextColor(color);
		}
		if(buttonView!=tbOneStop){
			tbOneStop.setChecked(false);
			tbOneStop.setTextColor(color);
		}
		if(buttonView!=tbMultiStop){
			tbMultiStop.setChecked(false);
			tbMultiStop.setTextColor(color);
		}
	}

	public int getStops() {
		return stops;
	}

	public void setStops(int stops) {
		this.stops = stops;
	}

	public HashMap<TransportType, Boolean> getLstTransportType() {
		return lstTransportType;
	}

	public void setLstTransportType(
			HashMap<TransportType, Boolean> lstTransportType) {
		this.lstTransportType = lstTransportType;
	}

	public String getTimeStart() {
		return timeStart;
	}

	public void setTimeStart(String timeStart) {
		this.timeStart = timeStart;
	}

	public String getTimeEnds() {
		return timeEnds;
	}


	public void setTimeEnds(String timeEnds) {
		this.timeEnds = timeEnds;
	}

	/**
	 * Stays true once set, until setUpdated changes it.
	 */
	public boolean isUpdated() {
		return isUpdated;
	}

	public void setUpdated(boolean isUpdated) {
		this.isUpdated = isUpdated;
	}

}
