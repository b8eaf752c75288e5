/*
 * Shows the four route sort options (added, duration, price and relevance) with an orange tick on
 * the sort supplied by the caller, and saves the row the user taps. All four options are always
 * visible here, unlike the activity and hotel dialogs with their explore flag. Callers read
 * getSortSelected after dismissal.
 */
package com.pelredor.tripigator.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.network.NetworkConstants;

public class CCSortRouteDialog extends Dialog implements View.OnClickListener {

    /**
     * Keeps the caller's sort if the dialog is cancelled instead of tapped.
     */
    private NetworkConstants.RouteSort sortSelected;

    public CCSortRouteDialog(Context context, NetworkConstants.RouteSort sortSelected) {
        super(context);
        this.sortSelected = sortSelected;
        initUI();
    }

    public CCSortRouteDialog(Context context, NetworkConstants.RouteSort sortSelected, int theme) {
        super(context, theme);
        this.sortSelected = sortSelected;
        initUI();
    }

    protected CCSortRouteDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initUI();
    }

    private void initUI() {
        setContentView(R.layout.dialog_layout_route_sort);

        //Set Added
        CCCustomTextView tvAdded = (CCCustomTextView)findViewById(R.id.tvAdded);
        // All four rows share this dialog as their listener, and onClick tells them apart by view
        // id.
        tvAdded.setOnClickListener(this);

        //Set Duration
        CCCustomTextView tvDuration = (CCCustomTextView)findViewById(R.id.tvDuration);
        tvDuration.setOnClickListener(this);

        //Set Price
        CCCustomTextView tvPrice = (CCCustomTextView)findViewById(R.id.tvPrice);
        tvPrice.setOnClickListener(this);

        //Set Relevance
        CCCustomTextView tvRelevance = (CCCustomTextView)findViewById(R.id.tvRelevance);
        tvRelevance.setOnClickListener(this);

        // At most one row is ticked: the matching row gets the orange tick on its right and the
        // others stay plain.
        switch (sortSelected) {
            case ADDED:
                tvAdded.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getContext().getResources().getDrawable(R.drawable.sort_orange_tick), null);
                break;
            case DURATION:
                tvDuration.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getContext().getResources().getDrawable(R.drawable.sort_orange_tick), null);
                break;
            case PRICE:
                tvPrice.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getContext().getResources().getDrawable(R.drawable.sort_orange_tick), null);
                break;
            case RELEVANCE:
                tvRelevance.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getContext().getResources().getDrawable(R.drawable.sort_orange_tick), null);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cases are ordered differently from the rows, but each id maps to exactly one
            // RouteSort. The field is set before dismiss so listeners fired by the dismissal read
            // the choice.
            case R.id.tvAdded:
                sortSelected = NetworkConstants.RouteSort.ADDED;
                break;
            case R.id.tvRelevance:
                sortSelected = NetworkConstants.RouteSort.RELEVANCE;
                break;
            case R.id.tvPrice:
                sortSelected = NetworkConstants.RouteSort.PRICE;
                break;
            case R.id.tvDuration:
                sortSelected = NetworkConstants.RouteSort.DURATION;
                break;
        }
        // Runs for every click, so an unrecognised id closes the dialog and keeps the old sort.
        dismiss();
    }

    public NetworkConstants.RouteSort getSortSelected() {
        return sortSelected;
    }

    /**
     * Only the stored value changes; the tick from initUI stays where it was.
     */
    public void setSortSelected(NetworkConstants.RouteSort sortSelected) {
        this.sortSelected = sortSelected;
    }
}
