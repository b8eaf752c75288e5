/*
 * Shows a dialog with no title and two rows, edit and delete, which both report to one click
 * listener supplied by the caller.
 */
package com.pelredor.tripigator.mytripfragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.pelredor.tripigator.R;

public class CCDialogMoreOption extends Dialog {

    private View.OnClickListener listener;

    public CCDialogMoreOption(Context context) {
        super(context);
        initUI();
    }

    public CCDialogMoreOption(Context context, int theme, View.OnClickListener listener) {
        super(context, theme);
        this.listener = listener;
        initUI();
    }

    protected CCDialogMoreOption(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initUI();
    }

    /**
     * Only the theme-and-listener constructor sets listener before this runs. The other two leave
     * it null, so neither row gets a click handler. The listener receives the clicked row's view,
     * and the dialog does not dismiss itself on either click.
     */
    private void initUI() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_with_two_option);

        if (listener != null) {
            findViewById(R.id.rlMoreEdit).setOnClickListener(listener);
            findViewById(R.id.rlMoreDelete).setOnClickListener(listener);
        }
    }
}
