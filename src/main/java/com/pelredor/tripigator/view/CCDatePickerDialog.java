/*
 * Dialog around a DatePicker whose Done and Cancel buttons both record which was pressed and then
 * dismiss. The caller seeds it with setInitialDate. After dismissal it checks getButtonActionType
 * before reading getSelectedTimeStamp. Conversions use a Calendar in the default time zone.
 */
package com.pelredor.tripigator.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.pelredor.tripigator.R;

import java.util.Calendar;

/**
 * Date picker with Done and Cancel. The pressed button is stored before dismissal; the picked date
 * is read back as a timestamp at local midnight.
 */
public class CCDatePickerDialog extends Dialog implements View.OnClickListener {

    public static final int BUTTON_DONE = 1;
    public static final int BUTTON_CANCEL = 2;

    /**
     * Stays -1 if the dialog closes without a button click, for example by a back press or outside
     * touch.
     */
    private int buttonActionType = -1;
    private DatePicker datePicker = null;

    public CCDatePickerDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_date_picker_layout);
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        findViewById(R.id.bt_dialog_date_picker_done).setOnClickListener(this);
        findViewById(R.id.bt_dialog_date_picker_cancel).setOnClickListener(this);
    }

    public void setInitialDate(long timeStamp) {
        // Only the year, month and day reach the picker; the time of day in the stamp is dropped.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public long getSelectedTimeStamp() {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes every field first, so the set below leaves hour, minute, second and
        // millisecond at 0; any picked day gives that day at 00:00:00.000 local time.
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTimeInMillis();
    }

    public int getButtonActionType() {
        return buttonActionType;
    }

    @Override
    public void onClick(View v) {
        // Commits a value still being typed into one of the picker's fields.
        datePicker.clearFocus();
        // Any clicked view other than Done counts as Cancel.
        buttonActionType = (v.getId() == R.id.bt_dialog_date_picker_done) ? BUTTON_DONE : BUTTON_CANCEL;
        dismiss();
    }
}
