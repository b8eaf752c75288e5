/*
 * Loads its layout once in the constructor and keeps the message view, so setUIElement can change
 * the text while the dialog is showing.
 */
package com.pelredor.tripigator.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelredor.tripigator.R;

/**
 * Full-screen dimmed dialog with a spinning progress view and a message. Whether back cancels it
 * is left to the caller (setCancelable).
 */
public class CCProgressDialog extends Dialog {

    private TextView tvMessage = null;

    public CCProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_progress_layout);
        tvMessage = (TextView) findViewById(R.id.tv_progress_dialog_message);
    }

    /**
     * A null or empty message hides the text and leaves only the spinner.
     */
    public void setUIElement(String message) {
        tvMessage.setText(message);
        // GONE also gives up the text's space, so the layout shrinks around the spinner.
        tvMessage.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
