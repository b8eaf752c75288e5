/*
 * Dialog built wholly in its constructor: it inflates the amenity list layout, binds the given
 * names to a ListView through CCAmenitiesAdapter, and wires the close button to dismiss. Nothing
 * is returned to the caller.
 */
package com.pelredor.tripigator.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.controllers.CCAmenitiesAdapter;

import java.util.ArrayList;

/**
 * Lists a hotel's amenities, each with its icon. It only shows them; the close button dismisses it.
 */
public class CCHotelAmenitiesDialog extends Dialog {

    public CCHotelAmenitiesDialog(Context context, ArrayList<String> lstAmenities, int theme) {
        super(context, theme);
        // Must come before the findViewById calls below, which search this layout.
        setContentView(R.layout.dialog_layout_amenity_list);

        // A null list shows an empty dialog instead of failing in the adapter's getCount.
        ((ListView) findViewById(R.id.lvAmenities)).setAdapter(
                new CCAmenitiesAdapter(lstAmenities != null ? lstAmenities : new ArrayList<String>()));
        findViewById(R.id.imageButton_Close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
