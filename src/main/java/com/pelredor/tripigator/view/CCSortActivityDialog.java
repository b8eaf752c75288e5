/*
 * Offers the activity sort choices added, distance, popularity and relevance, marks the current
 * one with an orange tick, and records the option the user taps. The caller passes in the current
 * sort, shows the dialog and reads getSortSelected once it is dismissed. The isFromExplore flag,
 * reachable only through the four-argument constructor, removes the Added option and its divider.
 */
package com.pelredor.tripigator.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.network.NetworkConstants;

public class CCSortActivityDialog extends Dialog implements View.OnClickListener {

    /**
     * Holds the sort handed in until a tap replaces it; cancelling with a back press leaves it
     * unchanged.
     */
    private NetworkConstants.ActivitySort sortSelected;

    public CCSortActivityDialog(Context context, NetworkConstants.ActivitySort sortSelected) {
        super(context);
        this.sortSelected = sortSelected;
        initUI(false);
    }

    public CCSortActivityDialog(Context context, NetworkConstants.ActivitySort sortSelected, int theme) {
        super(context, theme);
        this.sortSelected = sortSelected;
        initUI(false);
    }

    protected CCSortActivityDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initUI(false);
    }

    public CCSortActivityDialog(Context context, NetworkConstants.ActivitySort sortType, int theme, boolean isFromExplore) {
        super(context, theme);
        this.sortSelected = sortType;
        initUI(isFromExplore);
    }

    private void initUI(boolean isFromExplore) {
        setContentView(R.layout.dialog_layout_activites_sort);

        //Set Added
        CCCustomTextView tvAdded = (CCCustomTextView)findViewById(R.id.tvAdded);
        // The hidden Added row gets no click listener, so ADDED cannot be picked in this variant.
        if(isFromExplore) {
            findViewById(R.id.view_divider_sort_added).setVisibility(View.GONE);
            tvAdded.setVisibility(View.GONE);
        } else {
            tvAdded.setOnClickListener(this);
        }

        //Set Distance
        CCCustomTextView tvDistance = (CCCustomTextView)findViewById(R.id.tvDistance);
        tvDistance.setOnClickListener(this);

        //Set Popularity
        CCCustomTextView tvPopularity = (CCCustomTextView)findViewById(R.id.tvPopularity);
        tvPopularity.setOnClickListener(this);

        //Set Relevance
        CCCustomTextView tvRelevance = (CCCustomTextView)findViewById(R.id.tvRelevance);
        tvRelevance.setOnClickListener(this);

        // Only the row matching the incoming sort gets the tick. If ADDED arrives while Added is
        // hidden, the tick lands on an invisible row.
        switch (sortSelected) {
            case ADDED:
                // The arguments run left, top, right, bottom, so the tick sits at the row's right
                // edge at the drawable's intrinsic size.
                tvAdded.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getContext().getResources().getDrawable(R.drawable.sort_orange_tick), null);
                break;
            case DISTANCE:
                tvDistance.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getContext().getResources().getDrawable(R.drawable.sort_orange_tick), null);
                break;
            case POPULARITY:
                tvPopularity.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getContext().getResources().getDrawable(R.drawable.sort_orange_tick), null);
                break;
            case RELEVANCE:
                tvRelevance.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getContext().getResources().getDrawable(R.drawable.sort_orange_tick), null);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAdded:
                // Each value is stored before dismiss, so a dismiss listener that calls
                // getSortSelected sees the user's choice.
                sortSelected = NetworkConstants.ActivitySort.ADDED;
                break;
            case R.id.tvDistance:
                sortSelected = NetworkConstants.ActivitySort.DISTANCE;
                break;
            case R.id.tvPopularity:
                sortSelected = NetworkConstants.ActivitySort.POPULARITY;
                break;
            case R.id.tvRelevance:
                sortSelected = NetworkConstants.ActivitySort.RELEVANCE;
                break;
        }
        // Every click dismisses, even one whose id matches no case, and that leaves sortSelected
        // as it was.
        dismiss();
    }

    public NetworkConstants.ActivitySort getSortSelected() {
        return sortSelected;
    }

    /**
     * Changes only the stored value; the tick drawn in initUI does not move.
     */
    public void setSortSelected(NetworkConstants.ActivitySort sortSelected) {
        this.sortSelected = sortSelected;
    }
}
