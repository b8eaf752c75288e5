/*
 * Filter dialog showing an hour-range seek bar and one toggle button per activity type, taken from
 * a caller-supplied map of type names to selected flags. The constructors store the range and the
 * map, then initUI builds the toggles and sets the seek bar. Select-all and clear-all set every
 * toggle. The update button copies the seek bar range into the fields, writes each toggle's state
 * back into the same map object, and dismisses; the close button dismisses without writing
 * anything. Callers read the outcome through the getters after dismissal.
 */
package com.pelredor.tripigator.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.utility.ViewID;

import java.util.HashMap;

public class CCActivityFilterDialog extends Dialog implements
        android.view.View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private int timeRangeStarts;
    private int timeRangeEnds;

    CCHourSeekRange timeRangeSeekBar;
    CCWrapPanelLayout wrapPanelActivityType;

    /**
     * Shared with the caller: the dialog reads it to build the toggles and later puts updated
     * flags into this same map, so the caller's map changes in place.
     */
    private HashMap<String, Boolean> lstActivityTypes;

    public CCActivityFilterDialog(Context context, int timeRangeStarts, int timeRangeEnds, HashMap<String, Boolean> lstActivityTypes) {
        super(context);
        this.timeRangeStarts = timeRangeStarts;
        this.timeRangeEnds = timeRangeEnds;
        this.lstActivityTypes = lstActivityTypes;
        // initUI runs last because it reads the map and range fields set above; a null map throws
        // there.
        initUI();
    }

    public CCActivityFilterDialog(Context context, int theme, int timeRangeStarts, int timeRangeEnds, HashMap<String, Boolean> lstActivityTypes) {
        super(context, theme);
        this.timeRangeStarts = timeRangeStarts;
        this.timeRangeEnds = timeRangeEnds;
        this.lstActivityTypes = lstActivityTypes;
        initUI();
    }

    protected CCActivityFilterDialog(Context context,
                                     boolean cancelable,
                                     DialogInterface.OnCancelListener cancelListener,
                                     int timeRangeStarts,
                                     int timeRangeEnds,
                                     HashMap<String, Boolean> lstActivityTypes) {
        super(context, cancelable, cancelListener);
        this.timeRangeStarts = timeRangeStarts;
        this.timeRangeEnds = timeRangeEnds;
        this.lstActivityTypes = lstActivityTypes;
        initUI();
    }

    private void initUI() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_activity_filter);
        findViewById(R.id.updatebutton).setOnClickListener(this);
        findViewById(R.id.imageButton_top_bar_close).setOnClickListener(this);
        findViewById(R.id.btSelectAll).setOnClickListener(this);
        findViewById(R.id.btClearAll).setOnClickListener(this);

        ((TextView) this.findViewById(R.id.tv_top_bar_title))
                .setText(getContext().getString(R.string.Filter));

        wrapPanelActivityType = (CCWrapPanelLayout) findViewById(R.id.wrapPanelActivityType);
        timeRangeSeekBar = (CCHourSeekRange) findViewById(R.id.timeRangeSeekBar);

        wrapPanelActivityType.setHorizontalAlignment(CCWrapPanelLayout.HorizontalAlign.LEFT);
        // Clears the panel's child list so it holds only the toggles added below, which
        // setSelectedActivityTypes later casts to ToggleButton.
        wrapPanelActivityType.getChildrens().clear();

        // HashMap key order is unspecified, so the on-screen toggle order is not guaranteed to
        // follow the order in which the caller filled the map.
        Object[] activityTypes = lstActivityTypes.keySet().toArray();

        final Context context = getContext();
        // Each toggle gets a fresh id from the shared counter, so ids stay distinct across toggles
        // and across dialogs.
        ViewID idGenerator = ViewID.getInstance();
        for (Object obj : activityTypes) {
            wrapPanelActivityType.addView(
                    createActivityTypeView(
                            context,
                            idGenerator.getUniqueId(),
                            obj.toString(),
                            lstActivityTypes.get(obj)));
        }
        wrapPanelActivityType.postInvalidate();

        timeRangeSeekBar.setRangeValue(timeRangeStarts, timeRangeEnds);
    }

    private ToggleButton createActivityTypeView(Context context, int id, String text, boolean isChecked) {
        ToggleButton toggleButton = new ToggleButton(context);
        toggleButton.setId(id);
        toggleButton.setBackgroundResource(R.drawable.selector_activity_type);
        toggleButton.setTextOn(text);
        toggleButton.setTextOff(text);
        toggleButton.setTextColor(context.getResources().getColor(R.color.light_gray_activity_type));
        toggleButton.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        toggleButton.setPadding(20, 12, 20, 12);

        toggleButton.setOnCheckedChangeListener(this);
        // setChecked only notifies the listener when the state changes, so flipping to the
        // opposite state and back makes onCheckedChanged run with the final state and apply the
        // matching text color.
        toggleButton.setChecked(!isChecked);
        toggleButton.setChecked(isChecked);

        return toggleButton;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btSelectAll:
                activityFilterOptionSelectClear(true);
                break;

            case R.id.btClearAll:
                activityFilterOptionSelectClear(false);
                break;

            case R.id.updatebutton:
                // The fields keep the constructor values until update is pressed; closing the
                // dialog leaves them unchanged.
                timeRangeStarts = timeRangeSeekBar.getMinRangeVaue();
                timeRangeEnds = timeRangeSeekBar.getMaxRangeValue();

                setSelectedActivityTypes();
                dismiss();
                break;

            case R.id.imageButton_top_bar_close:
                dismiss();
                break;
        }
    }

    private void activityFilterOptionSelectClear(boolean isSelectAll) {
        CCWrapPanelLayout wpLayout = (CCWrapPanelLayout) findViewById(R.id.wrapPanelActivityType);
        for (int i = 0; i < wpLayout.getChildCount(); i++) {
            View view = wpLayout.getChildAt(i);

            if (view instanceof ToggleButton) {
                if (isSelectAll)
                    ((ToggleButton) view).setChecked(true);
                else
                    ((ToggleButton) view).setChecked(false);
            }
        }
    }


    private void setSelectedActivityTypes() {
        ToggleButton tb;
        for (View view : wrapPanelActivityType.getChildrens()) {
            tb = (ToggleButton) view;
            // The on-text was set to the map key, so each toggle writes back under the key it was
            // built from.
            lstActivityTypes.put(tb.getTextOn().toString(), tb.isChecked());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isChecked()) {
            buttonView.setTextColor(getContext().getResources().getColor(R.color.White));
        } else {
            buttonView.setTextColor(getContext().getResources().getColor(R.color.light_gray_activity_type));
        }
    }

    public HashMap<String, Boolean> getLstActivityTypes() {
        return lstActivityTypes;
    }

    /**
     * Replacing the map does not rebuild the toggles; a later update writes the existing toggles'
     * states into the new map.
     */
    public void setLstActivityTypes(HashMap<String, Boolean> lstActivityTypes) {
        this.lstActivityTypes = lstActivityTypes;
    }

    public int getTimeRangeStarts() {
        return timeRangeStarts;
    }

    /**
     * Does not move the seek bar; pressing update overwrites this value with the seek bar's.
     */
    public void setTimeRangeStarts(int timeRangeStarts) {
        this.timeRangeStarts = timeRangeStarts;
    }

    public int getTimeRangeEnds() {
        return timeRangeEnds;
    }

    public void setTimeRangeEnds(int timeRangeEnds) {
        this.timeRangeEnds = timeRangeEnds;
    }
}
