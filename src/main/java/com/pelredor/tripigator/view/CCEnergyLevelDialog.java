/*
 * Untitled dialog with one radio button per EnergyLevel. The constructor labels each button with
 * its level's text and checks the one matching the level passed in. The Done handler scans the
 * buttons, stores the checked level and dismisses, and the caller reads getEnergyLevel afterwards.
 */
package com.pelredor.tripigator.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import com.pelredor.tripigator.R;

/**
 * Single-choice dialog for the trip's energy level. The choice is taken only when Done is pressed;
 * closing it otherwise keeps the level it was opened with.
 */
public class CCEnergyLevelDialog extends Dialog {

    /**
     * toString gives the label shown to the user.
     */
    public enum EnergyLevel {
        RELAXED("Relaxed"),
        NORMAL("Normal"),
        ACTIVE("Active");

        private final String text;

        private EnergyLevel(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    // One radio button per level, in the enum's order.
    private static final int[] RADIO_IDS = {R.id.rb_energy_relaxed, R.id.rb_energy_normal, R.id.rb_energy_active};

    /**
     * Can be null if the caller passed null; then no button starts checked, and it stays null
     * unless Done finds a checked button.
     */
    private EnergyLevel energyLevel;

    public CCEnergyLevelDialog(Context context, int theme, EnergyLevel energyLevel) {
        super(context, theme);
        this.energyLevel = energyLevel;
        // Must come before setContentView, because window features can no longer be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rl_dialog_energy_level);

        // Position i pairs levels[i] with RADIO_IDS[i]; a new level without a matching id would
        // index past RADIO_IDS and throw.
        final EnergyLevel[] levels = EnergyLevel.values();
        for (int i = 0; i < levels.length; i++) {
            RadioButton rb = (RadioButton) findViewById(RADIO_IDS[i]);
            rb.setText(levels[i].toString());
            rb.setChecked(levels[i] == energyLevel);
        }
        findViewById(R.id.b_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no button is checked, the level stays as it was.
                for (int i = 0; i < levels.length; i++) {
                    if (((RadioButton) findViewById(RADIO_IDS[i])).isChecked())
                        CCEnergyLevelDialog.this.energyLevel = levels[i];
                }
                dismiss();
            }
        });
    }

    public EnergyLevel getEnergyLevel() {
        return energyLevel;
    }
}
