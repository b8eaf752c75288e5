/*
 * Lets the user pick how hotels are sorted (added, distance, price or relevance), showing an
 * orange tick beside the sort passed in and saving whichever row is tapped. Construction wires the
 * rows and ticks the current sort; the caller shows the dialog and reads getSortSelected after it
 * closes. Passing isFromExplore as true hides the Added row and its divider.
 */
package com.pelredor.tripigator.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.network.NetworkConstants;

public class CCSortHotelDialog extends Dialog implements View.OnClickListener {

    /**
     * Keeps the constructor's sort until a row is tapped; cancelling the dialog keeps the old
     * value.
     */
    private NetworkConstants.HotelSort sortSelected;

    public CCSortHotelDialog(Context context, NetworkConstants.HotelSort sortSelected) {
        super(context);
        this.sortSelected = sortSelected;
        initUI(false);
    }

    public CCSortHotelDialog(Context context, NetworkConstants.HotelSort sortSelected, int theme) {
        super(context, theme);
        this.sortSelected = sortSelected;
        initUI(false);
    }

    protected CCSortHotelDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initUI(false);
    }

    public CCSortHotelDialog(Context context, NetworkConstants.HotelSort sortSelected, int theme, boolean isFromExplore) {
        super(context, theme);
        this.sortSelected = sortSelected;
        initUI(isFromExplore);
    }

    private void initUI(boolean isFromExplore) {
        setContentView(R.layout.dialog_layout_hotel_sort);

        //Set Added
        CCCustomTextView tvAdded = (CCCustomTextView)findViewById(R.id.tvAdded);
        // With Added hidden, no listener is attached to it, so only distance, price and relevance
        // remain selectable.
        if(isFromExplore) {
            findViewById(R.id.view_divider_sort_added).setVisibility(View.GONE);
            tvAdded.setVisibility(View.GONE);
        } else {
            tvAdded.setOnClickListener(this);
        }

        //Set Distance
        CCCustomTextView tvDistance = (CCCustomTextView)findViewById(R.id.tvDistance);
        tvDistance.setOnClickListener(this);

        //Set Price
        CCCustomTextView tvPrice = (CCCustomTextView)findViewById(R.id.tvPrice);
        tvPrice.setOnClickListener(this);

        //Set Relevance
        CCCustomTextView tvRelevance = (CCCustomTextView)findViewById(R.id.tvRelevance);
        tvRelevance.setOnClickListener(this);

        // Exactly one row is ticked for ADDED, DISTANCE, PRICE or RELEVANCE. If ADDED arrives
        // while Added is hidden, the tick sits on an invisible row.
        switch (sortSelected) {
            case ADDED:
                // The drawable slots run left, top, right, bottom, so the tick appears at the
                // row's right edge at its own size.
                tvAdded.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getContext().getResources().getDrawable(R.drawable.sort_orange_tick), null);
                break;
            case DISTANCE:
                tvDistance.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getContext().getResources().getDrawable(R.drawable.sort_orange_tick), null);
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
        // Each id maps to one HotelSort regardless of case order, and the value is written before
        // dismiss so an OnDismissListener reads the new choice.
        switch (v.getId()) {
            case R.id.tvAdded:
                sortSelected = NetworkConstants.HotelSort.ADDED;
                break;
            case R.id.tvDistance:
                sortSelected = NetworkConstants.HotelSort.DISTANCE;
                break;
            case R.id.tvRelevance:
                sortSelected = NetworkConstants.HotelSort.RELEVANCE;
                break;
            case R.id.tvPrice:
                sortSelected = NetworkConstants.HotelSort.PRICE;
                break;
        }
        // Any click closes the dialog, including one with an unmatched id, which leaves
        // sortSelected as it was.
        dismiss();
    }

    public NetworkConstants.HotelSort getSortSelected() {
        return sortSelected;
    }

    /**
     * Does not redraw the tick, because initUI sets it only once.
     */
    public void setSortSelected(NetworkConstants.HotelSort sortSelected) {
        this.sortSelected = sortSelected;
    }
}
