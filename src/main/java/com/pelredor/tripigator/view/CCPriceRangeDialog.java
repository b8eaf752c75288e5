/*
 * Shows four radio buttons, one per PriceRange, labelled from the enum, with the range passed to
 * the constructor checked. The Done listener reads the buttons back in enum order, stores the
 * checked range and dismisses. getPriceRange then returns that stored value, so callers read it
 * once the dialog has closed.
 */
package com.pelredor.tripigator.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import com.pelredor.tripigator.R;

/**
 * Single-choice dialog for the trip's price range. The choice is taken only when Done is pressed;
 * closing it otherwise keeps the range it was opened with.
 */
public class CCPriceRangeDialog extends Dialog {

    /**
     * toString gives the label shown to the user.
     */
    public enum PriceRange {
        ECONOMY("Economy"),
        PREMIUM("Premium"),
        LUXURY("Luxury"),
        FLY_ECONOMY("Fly economy");

        private final String text;

        private PriceRange(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    // One radio button per range, in the enum's order.
    private static final int[] RADIO_IDS = {R.id.rb_price_economy, R.id.rb_price_premium, R.id.rb_price_luxury, R.id.rb_price_fly_economy};

    /**
     * Stays null when the dialog is opened with null; then no button starts checked.
     */
    private PriceRange priceRange;

    public CCPriceRangeDialog(Context context, int theme, PriceRange priceRange) {
        super(context, theme);
        this.priceRange = priceRange;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rl_dialog_price_range);

        // The enum's ordinal indexes RADIO_IDS, so the enum and the id array must have the same
        // length and order; an extra constant would run past the array.
        final PriceRange[] levels = PriceRange.values();
        for (int i = 0; i < levels.length; i++) {
            RadioButton rb = (RadioButton) findViewById(RADIO_IDS[i]);
            rb.setText(levels[i].toString());
            rb.setChecked(levels[i] == priceRange);
        }
        findViewById(R.id.b_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no button is checked the opened range is kept; if several were, the last one
                // in enum order wins.
                for (int i = 0; i < levels.length; i++) {
                    if (((RadioButton) findViewById(RADIO_IDS[i])).isChecked())
                        CCPriceRangeDialog.this.priceRange = levels[i];
                }
                dismiss();
            }
        });
    }

    public PriceRange getPriceRange() {
        return priceRange;
    }
}
