/*
 * Presents two restaurant sort options, distance and popularity, ticks the one passed in, and
 * stores the tapped option before closing. Callers read getSortSelected after the dialog is
 * dismissed, and unlike the activity and hotel dialogs there is no variant that hides an option.
 */
package com.pelredor.tripigator.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.network.NetworkConstants;

public class CCSortRestaurantDialog extends Dialog implements View.OnClickListener {

    /**
     * Stays unchanged when the dialog is cancelled without a tap.
     */
    private NetworkConstants.EateriesSort sortSelected;

    public CCSortRestaurantDialog(Context context, NetworkConstants.EateriesSort sortSelected) {
        super(context);
        this.sortSelected = sortSelected;
        initUI();
    }

    public CCSortRestaurantDialog(Context context, NetworkConstants.EateriesSort sortSelected, int theme) {
        super(context, theme);
        this.sortSelected = sortSelected;
        initUI();
    }

    protected CCSortRestaurantDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initUI();
    }

    private void initUI() {
        setContentView(R.layout.dialog_layout_restaurant_sort);

        //Set Distance
        CCCustomTextView tvDistance = (CCCustomTextView)findViewById(R.id.tvDistance);
        tvDistance.setOnClickListener(this);

        //Set Popularity
        CCCustomTextView tvPopularity = (CCCustomTextView)findViewById(R.id.tvPopularity);
        tvPopularity.setOnClickListener(this);

        // Only DISTANCE and POPULARITY are handled; any other EateriesSort value leaves both rows
        // without a tick.
        switch (sortSelected) {
            case DISTANCE:
                // The orange tick is the right-hand compound drawable, drawn at its intrinsic
                // size.
                tvDistance.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getContext().getResources().getDrawable(R.drawable.sort_orange_tick), null);
                break;
            case POPULARITY:
                tvPopularity.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getContext().getResources().getDrawable(R.drawable.sort_orange_tick), null);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Stored before dismiss, so dismiss listeners see the tapped option.
            case R.id.tvDistance:
                sortSelected = NetworkConstants.EateriesSort.DISTANCE;
                break;
            case R.id.tvPopularity:
                sortSelected = NetworkConstants.EateriesSort.POPULARITY;
                break;
        }
        dismiss();
    }

    public NetworkConstants.EateriesSort getSortSelected() {
        return sortSelected;
    }

    /**
     * Updates the value only; the tick on screen was fixed in initUI.
     */
    public void setSortSelected(NetworkConstants.EateriesSort sortSelected) {
        this.sortSelected = sortSelected;
    }
}
