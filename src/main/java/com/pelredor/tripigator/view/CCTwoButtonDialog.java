/*
 * Loads a two-button layout, sizes its container to CCUtility's dialog width and centres it. It
 * then keeps the title, message and button views for setUIElements. Either button records its
 * choice and dismisses the dialog. The dialog type is only stored for the caller to read back;
 * nothing here acts on it.
 */
package com.pelredor.tripigator.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.utility.CCUtility;

/**
 * Modal dialog with a positive and a negative choice. The pressed button is stored in
 * buttonActionType before dismissal, so a dismiss listener can read it. dialogType is a caller-set
 * tag (1 = location settings, 50 = login).
 */
public class CCTwoButtonDialog extends Dialog implements View.OnClickListener {

    public static final int POSITIVE_BUTTON = 1;
    public static final int NEGATIVE_BUTTON = 2;

    /**
     * -1 means no type has been set.
     */
    private int dialogType = -1;
    /**
     * Stays -1 until a button is pressed.
     */
    private int buttonActionType = -1;
    private TextView tvTitle = null;
    private TextView tvMessage = null;
    private Button btPositive = null;
    private Button btNegative = null;

    public CCTwoButtonDialog(Context context, int theme) {
        super(context, theme);
        initUI();
    }

    private void initUI() {
        setContentView(R.layout.dialog_two_button_layout);

        View container = findViewById(R.id.ll_two_button_dialog_container);
        int width = CCUtility.getDialogWidth(getContext());
        // The width comes from CCUtility.getDialogWidth and the height wraps the content.
        // CENTER_IN_PARENT needs the container's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(layoutParams);

        tvTitle = (TextView)findViewById(R.id.tv_two_button_dialog_title);
        tvMessage = (TextView)findViewById(R.id.tv_two_button_dialog_message);
        btPositive = (Button)findViewById(R.id.bt_two_button_dialog_positive);
        btNegative = (Button)findViewById(R.id.bt_two_button_dialog_negative);
        btPositive.setOnClickListener(this);
        btNegative.setOnClickListener(this);
        // Only the buttons close it, so buttonActionType is always set on dismiss.
        setCancelable(false);
    }

    public void setUIElements(String title, String message, String positiveText, String negativeText) {
        tvTitle.setText(title);
        tvMessage.setText(message);
        btPositive.setText(positiveText);
        btNegative.setText(negativeText);
    }

    public int getDialogType() {
        return dialogType;
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public int getButtonActionType() {
        return buttonActionType;
    }

    @Override
    public void onClick(View v) {
        // Recorded before dismiss() so that a dismiss listener sees it.
        buttonActionType = (v.getId() == R.id.bt_two_button_dialog_positive) ? POSITIVE_BUTTON : NEGATIVE_BUTTON;
        dismiss();
    }
}
