/*
 * Untitled dialog whose constructor gives each check box a CCCheckBox.Type by position, labels it
 * with the type's text, and checks it if that type is in the given list. The Done handler builds a
 * new list from the boxes in id order and replaces the stored one before dismissing.
 * getCheckedInterests returns the stored list, so the caller reads it after dismissal.
 */
package com.pelredor.tripigator.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.pelredor.tripigator.R;

import java.util.ArrayList;

/**
 * Check boxes for the trip interests, one per CCCheckBox.Type except NONE. The checked ones are
 * taken only when Done is pressed; closing it otherwise keeps the list it was opened with.
 */
public class CCPickInterestsDialog extends Dialog {

    // In the order of CCCheckBox.Type, which ends with NONE.
    private static final int[] CHECK_BOX_IDS = {R.id.cb_adventure, R.id.cb_culture, R.id.cb_family,
            R.id.cb_friends, R.id.cb_hideaway, R.id.cb_lifestyle, R.id.cb_nature, R.id.cb_romantic,
            R.id.cb_spiritual, R.id.cb_wildlife};

    /**
     * Null if null was passed and Done was never pressed; after Done it is a fresh list and never
     * null.
     */
    private ArrayList<CCCheckBox.Type> checkedInterests;

    public CCPickInterestsDialog(Context context, int theme, ArrayList<CCCheckBox.Type> checkedInterests) {
        super(context, theme);
        this.checkedInterests = checkedInterests;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rl_dialog_pick_interests);

        // Looping over CHECK_BOX_IDS rather than types is what leaves the trailing NONE without a
        // box; types must have at least as many values as there are ids.
        CCCheckBox.Type[] types = CCCheckBox.Type.values();
        for (int i = 0; i < CHECK_BOX_IDS.length; i++) {
            CCCheckBox cb = (CCCheckBox) findViewById(CHECK_BOX_IDS[i]);
            cb.setType(types[i]);
            cb.setText(types[i].toString());
            // A null list leaves every box unchecked.
            cb.setChecked(checkedInterests != null && checkedInterests.contains(types[i]));
        }
        findViewById(R.id.b_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh list, so the one passed in is never changed; boxes come out in
                // CHECK_BOX_IDS order whatever order they were ticked in.
                ArrayList<CCCheckBox.Type> checked = new ArrayList<CCCheckBox.Type>();
                for (int id : CHECK_BOX_IDS) {
                    CCCheckBox cb = (CCCheckBox) findViewById(id);
                    if (cb.isChecked())
                        checked.add(cb.getType());
                }
                CCPickInterestsDialog.this.checkedInterests = checked;
                dismiss();
            }
        });
    }

    public ArrayList<CCCheckBox.Type> getCheckedInterests() {
        return checkedInterests;
    }
}
