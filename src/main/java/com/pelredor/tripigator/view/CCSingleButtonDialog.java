/*
 * Builds a non-cancelable dialog with a title, a message and one button that only closes it. Every
 * constructor binds the layout and views in initUI, so setUIElements can fill in the text at any
 * point afterwards. dialogType is a plain int tag kept for the caller, and the dialog never reads
 * it.
 */
package com.pelredor.tripigator.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.utility.CCUtility;

public class CCSingleButtonDialog extends Dialog implements View.OnClickListener {

    public static final int DIALOG_TYPE_DEFAULT = -1;
    public static final int DIALOG_TYPE_INTERNET_ERROR = 0;
    public static final int DIALOG_TYPE_LOCATION_SERVICES = 1;

    /**
     * Starts at DIALOG_TYPE_DEFAULT until a caller tags the dialog with one of the constants
     * above.
     */
    private int dialogType = DIALOG_TYPE_DEFAULT;
    private TextView tvTitle = null;
    private TextView tvMessage = null;
    private Button button = null;

    public CCSingleButtonDialog(Context context) {
        super(context);
        initUI();
    }

    public CCSingleButtonDialog(Context context, int theme) {
        super(context, theme);
        initUI();
    }

    protected CCSingleButtonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initUI();
    }

    private void initUI() {
        setContentView(R.layout.dialog_single_button_layout);

        View container = findViewById(R.id.rl_single_button_dialog_container);
        int width = CCUtility.getDialogWidth(getContext());
        // The container gets the width from CCUtility.getDialogWidth, the height of its content,
        // and is centred; RelativeLayout params need the container's parent in the layout to be a
        // RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(layoutParams);

        tvTitle = (TextView)findViewById(R.id.tv_single_button_dialog_title);
        tvMessage = (TextView)findViewById(R.id.tv_single_button_dialog_message);
        button = (Button)findViewById(R.id.bt_single_button_dialog_okay);
        button.setOnClickListener(this);
        // Back presses and outside touches no longer close the dialog, so the button is the only
        // way out through the UI.
        setCancelable(false);
    }

    public void setUIElements(String title, String message, String buttonText) {
        // A null title removes both the title and the vCenterLine view, and GONE means they take
        // no space in the layout.
        if(title == null) {
            tvTitle.setVisibility(View.GONE);
            findViewById(R.id.vCenterLine).setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        tvMessage.setText(message);
        button.setText(buttonText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the okay button has this listener, so any other id is ignored.
            case R.id.bt_single_button_dialog_okay:
                dismiss();
                break;
        }
    }

    public int getDialogType() {
        return dialogType;
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }
}
