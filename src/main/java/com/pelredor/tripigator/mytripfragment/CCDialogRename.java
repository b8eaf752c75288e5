/*
 * Shows a text-entry dialog with no title. Its cancel button closes it, and its OK button calls a
 * listener supplied by the caller.
 */
package com.pelredor.tripigator.mytripfragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.pelredor.tripigator.R;

public class CCDialogRename extends Dialog {

    private View.OnClickListener listener;

    public CCDialogRename(Context context) {
        super(context);
        initUI();
    }

    public CCDialogRename(Context context, int theme, View.OnClickListener listener) {
        super(context, theme);
        this.listener = listener;
        initUI();
    }

    protected CCDialogRename(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initUI();
    }

    /**
     * Cancel is wired on every constructor path. OK gets a handler only when the
     * theme-and-listener constructor supplied one. OK never dismisses the dialog here, so reading
     * the text and closing are left to that listener.
     */
    private void initUI() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input_edit_text);

        findViewById(R.id.bRenameCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (listener != null) {
            findViewById(R.id.bRenameOk).setOnClickListener(listener);
        }
    }
}
