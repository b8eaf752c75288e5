/*
 * Shows a dialog for entering or renaming a trip name, checks that the name is not blank and
 * records the result on the dialog itself. A non-null starting name pre-fills the field and
 * switches the header to the rename text. After the dialog closes, the caller can read isOk() to
 * tell a confirmed entry from a cancel, and getTripName() for the value.
 */
package com.pelredor.tripigator.mytripfragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.pelredor.tripigator.R;

public class CCDialogSave extends Dialog implements View.OnClickListener {

    private String tripName;
    EditText etRenameEditText;

    /**
     * Stays false when the dialog closes through cancel, so tripName then keeps its starting
     * value.
     */
    boolean isOk = false;

    public CCDialogSave(Context context) {
        super(context);
        initUI();
    }

    public CCDialogSave(Context context, int theme, String tripName) {
        super(context, theme);
        this.tripName = tripName;
        initUI();
    }

    protected CCDialogSave(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initUI();
    }

    /**
     * Runs inside the constructor, so only a tripName passed to the constructor reaches the field
     * and header. Calling setTripName afterwards changes neither.
     */
    private void initUI() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input_edit_text);

        TextView tvTripNameHeader = (TextView) findViewById(R.id.tvTripNameHeader);
        etRenameEditText = (EditText) findViewById(R.id.etRenameEditText);

        if (tripName != null) {
            etRenameEditText.setText(tripName);
            tvTripNameHeader.setText(getContext().getString(R.string.Rename));
        } else {
            tvTripNameHeader.setText(getContext().getString(R.string.Enter_trip_name));
        }

        findViewById(R.id.bRenameCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.bRenameOk).setOnClickListener(this);
    }

    public String getTripName() {
        return tripName;
    }

    public void setTripName(String tripName) {
        this.tripName = tripName;
    }

    @Override
    public void onClick(View v) {
        if (validate()) {
            // The text is stored exactly as typed. Validation trims only to test for emptiness, so
            // an entry such as " Trip 1 " is saved with its spaces.
            tripName = etRenameEditText.getText().toString();
            isOk = true;
            dismiss();
        }
    }

    private boolean validate() {
        boolean result = true;
        // A blank entry such as three spaces trims to length 0. It then shows the error on the
        // field and takes focus, and the false result keeps the dialog open.
        if (etRenameEditText.getText() == null || etRenameEditText.getText().toString().trim().length() == 0) {
            etRenameEditText.setError(getContext().getString(R.string.Please_enter_trip_name));
            etRenameEditText.requestFocus();
            result = false;
        }
        return result;
    }

    public boolean isOk() {
        return isOk;
    }

    public void setOk(boolean isOk) {
        this.isOk = isOk;
    }
}
