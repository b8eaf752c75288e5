/*
 * Builds a non-cancelable dialog with a title and three buttons, two positive and one negative. A
 * tap stores which button was pressed in buttonActionType and then dismisses, so a dismiss
 * listener can branch on getButtonActionType. dialogType is a separate int tag the caller may set
 * to tell dialogs apart. Every constructor binds the views in initUI before setUIElements supplies
 * the text.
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

public class CCThreeButtonDialog extends Dialog implements View.OnClickListener {

    public static final int POSITIVE_BUTTON_ONE = 1;
    public static final int POSITIVE_BUTTON_TWO = 2;
    public static final int NEGATIVE_BUTTON = 3;

    /**
     * -1 means untagged, and the dialog itself never reads this value.
     */
    private int dialogType = -1;
    /**
     * Stays -1 until a button is pressed, then holds one of the three constants above.
     */
    private int buttonActionType = -1;
    private TextView tvTitle = null;
    private Button btPositiveOne = null;
    private Button btPositiveTwo = null;
    private Button btNegative = null;

    public CCThreeButtonDialog(Context context) {
        super(context);
        initUI();
    }

    public CCThreeButtonDialog(Context context, int theme) {
        super(context, theme);
        initUI();
    }

    protected CCThreeButtonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initUI();
    }

    private void initUI() {
        setContentView(R.layout.dialog_three_button_layout);

        View container = findViewById(R.id.ll_three_button_dialog_container);
        int width = CCUtility.getDialogWidth(getContext());
        // Width comes from CCUtility.getDialogWidth, height wraps the content, and the container
        // is centred, which needs a RelativeLayout parent in the layout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(layoutParams);

        tvTitle = (TextView)findViewById(R.id.tv_three_button_dialog_title);
        btPositiveOne = (Button)findViewById(R.id.bt_three_dialog_positive_one);
        btPositiveTwo = (Button)findViewById(R.id.bt_three_dialog_positive_two);
        btNegative = (Button)findViewById(R.id.bt_three_dialog_negative);
        btPositiveOne.setOnClickListener(this);
        btPositiveTwo.setOnClickListener(this);
        btNegative.setOnClickListener(this);
        // Back presses and outside touches are ignored, which leaves the three buttons as the way
        // to close the dialog from the UI.
        setCancelable(false);
    }

    public void setUIElements(String title, String positiveOneText, String positiveTwoText, String negativeText) {
        // Nothing here checks for null, and a null string shows as empty text.
        tvTitle.setText(title);
        btPositiveOne.setText(positiveOneText);
        btPositiveTwo.setText(positiveTwoText);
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

    public void setButtonActionType(int buttonActionType) {
        this.buttonActionType = buttonActionType;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_three_dialog_positive_one:
                // Recorded before dismiss, so the dismiss listener sees which button closed the
                // dialog.
                setButtonActionType(POSITIVE_BUTTON_ONE);
                dismiss();
                break;
            case R.id.bt_three_dialog_positive_two:
                setButtonActionType(POSITIVE_BUTTON_TWO);
                dismiss();
                break;
            case R.id.bt_three_dialog_negative:
                setButtonActionType(NEGATIVE_BUTTON);
                dismiss();
                break;
        }
    }
}
