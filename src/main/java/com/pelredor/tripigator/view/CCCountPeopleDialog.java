/*
 * Dialog for picking adult and child counts with plus and minus buttons. The working values live
 * only in the two text views. The done button parses them back into the count fields and
 * dismisses, so the getters return the starting counts until done is pressed, and still return
 * them if the dialog is closed another way.
 */
package com.pelredor.tripigator.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelredor.tripigator.R;

public class CCCountPeopleDialog extends Dialog implements
        android.view.View.OnClickListener{

    private int adultCount;
    private int childrenCount;


    private TextView tvAdult;
    private TextView tvChildren;

    public CCCountPeopleDialog(Context context, int adultCount, int childrenCount) {
        super(context);
        initUI(adultCount, childrenCount);
    }

    public CCCountPeopleDialog(Context context, int theme, int adultCount, int childrenCount) {
        super(context, theme);
        initUI(adultCount, childrenCount);
    }

    protected CCCountPeopleDialog(Context context,
                                  boolean cancelable,
                                  DialogInterface.OnCancelListener cancelListener,
                                  int adultCount,
                                  int childrenCount) {
        super(context, cancelable, cancelListener);
        initUI(adultCount, childrenCount);
    }


    public int getAdultCount() {
        return adultCount;
    }

    public int getChildrenCount() {
        return childrenCount;
    }

    /**
     * Counts are expected to be non-negative: -1 would be shown as 0-1, which getInt cannot parse.
     */
    private void initUI(int adultC, int childrenC) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rl_dialog_count_people);

        tvAdult = (TextView) findViewById(R.id.tvAdult);
        tvChildren = (TextView) findViewById(R.id.tvChildren);

        this.adultCount = adultC;
        this.childrenCount = childrenC;
        setValue(tvAdult, adultCount);
        setValue(tvChildren, childrenCount);

        findViewById(R.id.b_minus_adult).setOnClickListener(this);
        findViewById(R.id.b_plus_adult).setOnClickListener(this);
        findViewById(R.id.b_minus_children).setOnClickListener(this);
        findViewById(R.id.b_plus_children).setOnClickListener(this);
        findViewById(R.id.b_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adultCount = getInt(tvAdult);
                childrenCount = getInt(tvChildren);
                dismiss();
            }
        });
    }

    private int getInt(TextView tv) {
        return Integer.parseInt(tv.getText().toString());
    }

    @Override
    public void onClick(View v) {
        TextView tv = null;
        int val = 0;
        switch(v.getId())
        {
            case R.id.b_minus_adult:
                tv = tvAdult;
                // Adults never drop below 1: 01 stays 01, while 03 becomes 02.
                if ((val = getInt(tv)) > 1)
                    --val;
                break;
            case R.id.b_plus_adult:
                // No break: control falls into the next case, which keeps tvAdult because tv is
                // already set, then adds one.
                tv = tvAdult;
            case R.id.b_plus_children:
                if(tv == null)
                    tv = tvChildren;
                // There is no upper bound: 99 becomes 100, which is shown without padding.
                val = getInt(tv) + 1;
                break;
            case R.id.b_minus_children:
                if(tv == null)
                    tv = tvChildren;
                // Children stop at 0.
                if ((val = getInt(tv)) > 0)
                    --val;
        }
        // Only the four counter buttons register this listener, and each of their cases sets tv
        // before this call.
        setValue(tv, val);
    }

    private void setValue(TextView tv, int val) {
        // Pads to two digits so 7 shows as 07; getInt parses 07 back to 7.
        tv.setText((val < 10 ? "0" : "") + (val));
    }
}
