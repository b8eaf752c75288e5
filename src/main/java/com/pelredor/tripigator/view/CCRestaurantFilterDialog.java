/*
 * Builds one ToggleButton per map key inside a CCWrapPanelLayout, checked as the map says, and
 * reads the toggles back on Update. Select all, Clear all and Update walk the panel's own child
 * list, not the map, and each toggle's on-text carries its key back. Close dismisses without
 * writing anything. Afterwards the caller reads the result from the same map or from
 * getLstRestaurantTypes.
 */
package com.pelredor.tripigator.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.utility.ViewID;

import java.util.HashMap;

/**
 * Filter dialog that edits the on/off state of each restaurant type. Changes go into the map the
 * caller passed in, but only when Update is pressed.
 */
public class CCRestaurantFilterDialog extends Dialog implements
        android.view.View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Its getChildrens list holds exactly the toggles added in initUI; the click handlers cast
     * every entry to ToggleButton.
     */
    CCWrapPanelLayout wrapPanelRestaurantType;

    private HashMap<String, Boolean> lstRestaurantTypes;

    public CCRestaurantFilterDialog(Context context, int theme, HashMap<String, Boolean> lstRestaurantTypes) {
        super(context, theme);
        // Kept by reference; setSelectedRestaurantTypes writes back into it.
        this.lstRestaurantTypes = lstRestaurantTypes;
        initUI();
    }

    private void initUI() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_restaurant_filter);
        findViewById(R.id.updatebutton).setOnClickListener(this);
        findViewById(R.id.imageButton_top_bar_close).setOnClickListener(this);
        findViewById(R.id.btSelectAll).setOnClickListener(this);
        findViewById(R.id.btClearAll).setOnClickListener(this);

        ((TextView) this.findViewById(R.id.tv_top_bar_title))
                .setText(getContext().getString(R.string.Filter));

        wrapPanelRestaurantType = (CCWrapPanelLayout) findViewById(R.id.wrapPanelRestaurantType);
        wrapPanelRestaurantType.setHorizontalAlignment(CCWrapPanelLayout.HorizontalAlign.LEFT);
        // Empties the panel's side list before adding, so it holds only this dialog's toggles.
        wrapPanelRestaurantType.getChildrens().clear();

        Context context = getContext();
        // Each toggle takes its id from ViewID's getUniqueId; onClick relies on these ids being
        // different from the four button ids it switches on.
        ViewID idGenerator = ViewID.getInstance();
        // HashMap gives no defined key order, so the toggles can appear in any order.
        for (String type : lstRestaurantTypes.keySet()) {
            wrapPanelRestaurantType.addView(
                    createRestaurantTypeView(context, idGenerator.getUniqueId(), type, lstRestaurantTypes.get(type)));
        }
        wrapPanelRestaurantType.postInvalidate();
    }

    private ToggleButton createRestaurantTypeView(Context context, int id, String text, boolean isChecked) {
        ToggleButton toggleButton = new ToggleButton(context);
        toggleButton.setId(id);
        toggleButton.setBackgroundResource(R.drawable.selector_activity_type);
        toggleButton.setTextOn(text);
        // The same text for on and off keeps the label fixed in both states, and getTextOn always
        // gives back the key.
        toggleButton.setTextOff(text);
        toggleButton.setTextColor(context.getResources().getColor(R.color.light_gray_activity_type));
        toggleButton.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        // These padding values are raw pixels, not dp.
        toggleButton.setPadding(20, 12, 20, 12);

        // Set to the opposite and back so onCheckedChanged runs once with the final state and
        // colors the text.
        toggleButton.setOnCheckedChangeListener(this);
        toggleButton.setChecked(!isChecked);
        toggleButton.setChecked(isChecked);

        return toggleButton;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSelectAll:
            case R.id.btClearAll:
                for (View view : wrapPanelRestaurantType.getChildrens()) {
                    ((ToggleButton) view).setChecked(v.getId() == R.id.btSelectAll);
                }
                break;

            case R.id.updatebutton:
                // The toggle's on-text is the map key.
                for (View view : wrapPanelRestaurantType.getChildrens()) {
                    ToggleButton tb = (ToggleButton) view;
                    // Every toggle writes its state, changed or not, over the existing key in the
                    // caller's map.
                    lstRestaurantTypes.put(tb.getTextOn().toString(), tb.isChecked());
                }
                dismiss();
                break;

            case R.id.imageButton_top_bar_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        buttonView.setTextColor(getContext().getResources().getColor(
                isChecked ? R.color.White : R.color.light_gray_activity_type));
    }

    public HashMap<String, Boolean> getLstRestaurantTypes() {
        return lstRestaurantTypes;
    }
}
