/*
 * A modal filter dialog where the user picks months, a travel partner, interests and map regions.
 * Pressing update turns those choices into name-value pairs and a region string that the caller
 * reads back through getters after the dialog closes. The six region overlay images carry the
 * region choice through their visibility, and taps on the map are hit-tested against each
 * overlay's rendered pixels to toggle them. getButtonAction tells the caller whether the close
 * icon (cancel) or the update button was pressed, and only update rebuilds getNvl and
 * getSelectedRegion.
 */
package com.pelredor.tripigator.exploreFragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.view.CCImageViewExploreMap;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as its own click listener, so onClick receives every click registered in initUI and
 * dispatches on the view's type and id.
 */
public class CCExploreFilterDialog extends Dialog implements View.OnClickListener {

	/**
	 * Values reported by getButtonAction: cancel for the close icon, update for the update button.
	 */
	public static final int BUTTON_ACTION_CANCEL = 0;
	public static final int BUTTON_ACTION_UPDATE = 1;
	/**
	 * Starts as cancel and is only changed by the two buttons, so closing the dialog any other way
	 * leaves the last value in place, even across later shows.
	 */
	private int buttonAction = BUTTON_ACTION_CANCEL;
	private ImageView ivMapEastIndia = null, ivMapWestIndia = null,
			ivMapNorthIndia = null, ivMapCentralIndia = null,
			ivMapNorthEastIndia = null, ivMapSouthIndia = null;
	/**
	 * Fixed order east, west, north, central, north-east, south, filled in initUI and walked by
	 * checkColorOnImageView.
	 */
	private ImageView [] imageMapsViews = new ImageView[6];
	/**
	 * A checked box's array index is sent as the month value, so January is 0 and December is 11.
	 */
	private CheckBox [] monthCheckBoxs = new CheckBox[12];
	/**
	 * The box's displayed text, not its index, is what gets sent.
	 */
	private CheckBox [] interestCheckBoxs = new CheckBox[10];
	private RadioButton rbAlone = null, rbSpouse = null, rbFamily = null,
			rbFriends = null;
	/**
	 * Stays null until the first update press. After that the same list is cleared and refilled on
	 * each update, so a reference the caller holds shows the latest contents.
	 */
	private List<BasicNameValuePair> nvl = null;
	/**
	 * Remains "all" until an update press sets it.
	 */
	private String selectedRegion = "all";
	
	
	public CCExploreFilterDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		// Each constructor builds the views right after super, so every field is set before the
		// dialog can be shown.
		initUI();
	}

	public CCExploreFilterDialog(Context context, int theme) {
		super(context, theme);
		initUI();
	}

	public CCExploreFilterDialog(Context context) {
		super(context);
		initUI();
	}
	
	private void initUI(){
		// The layout must be inflated before any findViewById below can find the views.
		setContentView(R.layout.dialog_fragment_filter);
		findViewById(R.id.imageButton_topbar_right_icon).setOnClickListener(this);
		findViewById(R.id.imageView_grey_map).setOnClickListener(this);
		findViewById(R.id.bt_explore_filter_update).setOnClickListener(this);
		
		ivMapEastIndia = (ImageView) findViewById(R.id.iv_explore_filter_map_east_india);
		ivMapWestIndia = (ImageView) findViewById(R.id.iv_explore_filter_map_west_india);
		ivMapNorthIndia = (ImageView) findViewById(R.id.iv_explore_filter_map_north_india);
		ivMapCentralIndia = (ImageView) findViewById(R.id.iv_explore_filter_map_central_india);
		ivMapNorthEastIndia = (ImageView) findViewById(R.id.iv_explore_filter_map_north_east_india);
		ivMapSouthIndia = (ImageView) findViewById(R.id.iv_explore_filter_map_south_india);
		//hide all region overlays initially
		ivMapEastIndia.setVisibility(View.INVISIBLE);
		ivMapWestIndia.setVisibility(View.INVISIBLE);
		ivMapNorthIndia.setVisibility(View.INVISIBLE);
		ivMapCentralIndia.setVisibility(View.INVISIBLE);
		ivMapNorthEastIndia.setVisibility(View.INVISIBLE);
		ivMapSouthIndia.setVisibility(View.INVISIBLE);
		
		// Array order must match the order that checkColorOnImageView and the region loop rely on.
		imageMapsViews[0] = ivMapEastIndia;
		imageMapsViews[1] = ivMapWestIndia;
		imageMapsViews[2] = ivMapNorthIndia;
		imageMapsViews[3] = ivMapCentralIndia;
		imageMapsViews[4] = ivMapNorthEastIndia;
		imageMapsViews[5] = ivMapSouthIndia;
		
		monthCheckBoxs[0] = (CheckBox) findViewById(R.id.cb_explore_filter_jan);
		monthCheckBoxs[1] = (CheckBox) findViewById(R.id.cb_explore_filter_feb);
		monthCheckBoxs[2] = (CheckBox) findViewById(R.id.cb_explore_filter_march);
		monthCheckBoxs[3] = (CheckBox) findViewById(R.id.cb_explore_filter_april);
		monthCheckBoxs[4] = (CheckBox) findViewById(R.id.cb_explore_filter_may);
		monthCheckBoxs[5] = (CheckBox) findViewById(R.id.cb_explore_filter_june);
		monthCheckBoxs[6] = (CheckBox) findViewById(R.id.cb_explore_filter_july);
		monthCheckBoxs[7] = (CheckBox) findViewById(R.id.cb_explore_filter_aug);
		monthCheckBoxs[8] = (CheckBox) findViewById(R.id.cb_explore_filter_sep);
		monthCheckBoxs[9] = (CheckBox) findViewById(R.id.cb_explore_filter_oct);
		monthCheckBoxs[10] = (CheckBox) findViewById(R.id.cb_explore_filter_nov);
		monthCheckBoxs[11] = (CheckBox) findViewById(R.id.cb_explore_filter_dec);
		
		rbAlone = (RadioButton) findViewById(R.id.rb_explore_filter_partner_alone);
		rbSpouse = (RadioButton) findViewById(R.id.rb_explore_filter_partner_spouse);
		rbFamily = (RadioButton) findViewById(R.id.rb_explore_filter_partner_family);
		rbFriends = (RadioButton) findViewById(R.id.rb_explore_filter_partner_friends);
	
		interestCheckBoxs[0] = (CheckBox) findViewById(R.id.cb_explore_filter_interest_adventure);
		interestCheckBoxs[1] = (CheckBox) findViewById(R.id.cb_explore_filter_interest_culture);
		interestCheckBoxs[2] = (CheckBox) findViewById(R.id.cb_explore_filter_interest_family);
		interestCheckBoxs[3] = (CheckBox) findViewById(R.id.cb_explore_filter_interest_friends);
		interestCheckBoxs[4] = (CheckBox) findViewById(R.id.cb_explore_filter_interest_hideaway);
		interestCheckBoxs[5] = (CheckBox) findViewById(R.id.cb_explore_filter_interest_lifestyle);
		interestCheckBoxs[6] = (CheckBox) findViewById(R.id.cb_explore_filter_interest_nature);
		interestCheckBoxs[7] = (CheckBox) findViewById(R.id.cb_explore_filter_interest_romantic);
		interestCheckBoxs[8] = (CheckBox) findViewById(R.id.cb_explore_filter_interest_spiritual);
		interestCheckBoxs[9] = (CheckBox) findViewById(R.id.cb_explore_filter_interest_wildlife);
		
		// Bulk select and clear buttons for months and interests, dispatched in onClick.
		findViewById(R.id.btSelectAll).setOnClickListener(this);
		findViewById(R.id.btClearAll).setOnClickListener(this);
		findViewById(R.id.btClearAllInterests).setOnClickListener(this);
		findViewById(R.id.btSelectAllInterests).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Map taps skip the id switch. The view's recorded touch point is used directly as pixel
		// coordinates into each overlay's bitmap.
		if (v instanceof CCImageViewExploreMap) {
			Point point = ((CCImageViewExploreMap)v).getTouchPoints();
			checkColorOnImageView(point.x, point.y);
		} else {
			switch (v.getId()) {
			case R.id.btSelectAll:
				markSelectedForMonths(true);
				break;
			case R.id.btClearAll:
				markSelectedForMonths(false);
				break;
			case R.id.btSelectAllInterests:
				markSelectedForIntersts(true);
				break;
			case R.id.btClearAllInterests:
				markSelectedForIntersts(false);
				break;
			case R.id.imageButton_topbar_right_icon:
				setButtonAction(BUTTON_ACTION_CANCEL);
				dismiss();
				break;
			case R.id.bt_explore_filter_update:
				setButtonAction(BUTTON_ACTION_UPDATE);
				// Created on first use only, and reused after that.
				if(getNvl()==null){
					setNvl(new ArrayList<BasicNameValuePair>());
				}
				// Clearing drops the pairs from the previous update so an unchecked choice does
				// not survive.
				getNvl().clear();
				//fetch months
				StringBuilder monthBuilder = new StringBuilder();
				// Indices are joined with "|": with January, March and December checked, the value
				// is "0|2|11". With none checked, no month pair is added.
				for(int i=0;i<monthCheckBoxs.length;i++){
					CheckBox checkBox = monthCheckBoxs[i];
					if(checkBox.isChecked()){
						if(monthBuilder.length()==0){
							monthBuilder.append(i);
						}else{
							monthBuilder.append("|").append(i);
						}
					}
				}
				if(monthBuilder.length()>0){
					BasicNameValuePair nameValuePair = new BasicNameValuePair("month", monthBuilder.toString());
					getNvl().add(nameValuePair);
				}
				//fetch partner.
				String partner = null;
				if(rbAlone.isChecked()){
					partner = "alone";
				}else if(rbSpouse.isChecked()){
					partner = "spouse";
				}else if(rbFamily.isChecked()){
					partner = "family";
				}else if(rbFriends.isChecked()){
					partner = "friends";
				}
				if(partner!=null){
					BasicNameValuePair nameValuePair = new BasicNameValuePair("partner", partner);
					getNvl().add(nameValuePair);
				}
				//fetch interests
				StringBuilder interestBuilder= new StringBuilder();
				for(int i=0;i<interestCheckBoxs.length;i++){
					CheckBox checkBox = interestCheckBoxs[i];
					if(checkBox.isChecked()){
						if(interestBuilder.length()==0){
							interestBuilder.append(checkBox.getText().toString());
						}else{
							interestBuilder.append("|").append(checkBox.getText().toString());
						}
					}
				}
				if(interestBuilder.length()>0){
					BasicNameValuePair nameValuePair = new BasicNameValuePair("category", interestBuilder.toString());
					getNvl().add(nameValuePair);
				}
				//fetch region.
				StringBuilder regionBuilder = new StringBuilder();
				
				// All six overlays visible collapses to "all" instead of listing each region.
				if(ivMapEastIndia.getVisibility() == View.VISIBLE 
						&& ivMapWestIndia.getVisibility() == View.VISIBLE
						&& ivMapNorthIndia.getVisibility() == View.VISIBLE
						&& ivMapCentralIndia.getVisibility() == View.VISIBLE
						&& ivMapNorthEastIndia.getVisibility() == View.VISIBLE
						&& ivMapSouthIndia.getVisibility() == View.VISIBLE){
					regionBuilder.append("all");
				}else{
					if(ivMapEastIndia.getVisibility() == View.VISIBLE){
						regionBuilder.append("East India");
					}
					if(ivMapWestIndia.getVisibility() == View.VISIBLE){
						if(regionBuilder.length()>0){
							regionBuilder.append("_");
						}
						regionBuilder.append("West India");
					}
					if(ivMapNorthIndia.getVisibility() == View.VISIBLE){
						if(regionBuilder.length()>0){
							regionBuilder.append("_");
						}
						regionBuilder.append("North India");
					}
					if(ivMapCentralIndia.getVisibility() == View.VISIBLE){
						if(regionBuilder.length()>0){
							regionBuilder.append("_");
						}
						regionBuilder.append("Central India");
					}
					if(ivMapSouthIndia.getVisibility() == View.VISIBLE){
						if(regionBuilder.length()>0){
							regionBuilder.append("_");
						}
						regionBuilder.append("South India");
					}
					if(ivMapNorthEastIndia.getVisibility() == View.VISIBLE){
						if(regionBuilder.length()>0){
							regionBuilder.append("_");
						}
						regionBuilder.append("North East India");
					}
				}
				if(regionBuilder.length()==0){
					//no region selected, fall back to all.
					regionBuilder.append("all");
				}
				setSelectedRegion(regionBuilder.toString());
				// Dismissal comes after all results are stored, so a dismiss listener can read
				// them.
				dismiss();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The month boxes sit in two layouts. Each direct child that is a CheckBox is set and other
	 * children are skipped. Nested boxes are not reached.
	 */
	private void markSelectedForMonths(boolean isSelectAll) {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			View v = linearLayout.getChildAt(i);
			if (v instanceof CheckBox) {
				((CheckBox) v).setChecked(isSelectAll);
			}
		}
		LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout2);
		for (int i = 0; i < linearLayout1.getChildCount(); i++) {
			View v = linearLayout1.getChildAt(i);
			if (v instanceof CheckBox) {
				((CheckBox) v).setChecked(isSelectAll);
			}
		}
	}

	private void markSelectedForIntersts(boolean isSelectAll) {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout3);
		// The bound stops one short of the child count, so the last child of linearLayout3 is
		// never changed here.
		for (int i = 0; i < linearLayout.getChildCount()-1; i++) {
			View v = linearLayout.getChildAt(i);
			if (v instanceof CheckBox) {
				((CheckBox) v).setChecked(isSelectAll);
			}
		}
		LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout4);
		for (int i = 0; i < linearLayout1.getChildCount(); i++) {
			View v = linearLayout1.getChildAt(i);
			if (v instanceof CheckBox) {
				((CheckBox) v).setChecked(isSelectAll);
			}
		}
	}
	
	/**
	 * Each overlay is rendered to its drawing cache and sampled at the touch point. Any nonzero
	 * ARGB value there toggles that overlay's visibility, so a tap where two overlays both have
	 * nonzero pixels toggles both. A point outside a bitmap's bounds makes getPixel throw.
	 */
	private void checkColorOnImageView(int x,int y){
		for(ImageView imageMap : imageMapsViews){
			imageMap.setDrawingCacheEnabled(true);  
			Bitmap hotspots = imageMap.getDrawingCache();
			// If no cache bitmap could be built, that overlay is left unchanged.
			if(hotspots != null){
				int pixel ;
				pixel = hotspots.getPixel(x, y);
				if (pixel != 0) {
					//toggle the region overlay under the touched pixel
					if(imageMap.getVisibility() == View.INVISIBLE){
						imageMap.setVisibility(View.VISIBLE);
					}else{
						imageMap.setVisibility(View.INVISIBLE);
					}
				}
			}
			// Disabling the cache discards it, so the next tap renders fresh bitmaps.
			imageMap.setDrawingCacheEnabled(false);
		}
	}

	/**
	 * Read after dismissal to decide whether to apply getNvl and getSelectedRegion.
	 */
	public int getButtonAction() {
		return buttonAction;
	}

	public void setButtonAction(int buttonAction) {
		this.buttonAction = buttonAction;
	}

	/**
	 * "all" by default, or the joined region string from the last update press.
	 */
	public String getSelectedRegion() {
		return selectedRegion;
	}

	public void setSelectedRegion(String selectedRegion) {
		this.selectedRegion = selectedRegion;
	}

	/**
	 * Null before the first update press.
	 */
	public List<BasicNameValuePair> getNvl() {
		return nvl;
	}

	public void setNvl(List<BasicNameValuePair> nvl) {
		this.nvl = nvl;
	}

}
