/*
 * Shows the given names in a dialog without a title that closes on either Cancel or OK. Callers
 * read isOk after it closes, for example from a dismiss listener, to learn which button was
 * pressed.
 */
package com.pelredor.tripigator.collaborate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelredor.tripigator.R;

public class CCConfirmSendingDialog extends Dialog implements View.OnClickListener {

	private boolean isOk = false;
	private Button okButton;
	private String names;
	public CCConfirmSendingDialog(Context context, int theme,String names) {
		super(context, theme);
		this.names = names;
		initUI();
	}
	public CCConfirmSendingDialog(Context context,String names) {
		super(context);
		this.names = names;
		initUI();
	}

	protected CCConfirmSendingDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener,String names) {
		super(context, cancelable, cancelListener);
		this.names = names;
		initUI();
	}
	/**
	 * Each constructor calls this after storing names, so the text view is filled once the layout
	 * is set; isOk starts false.
	 */
	private void initUI()
	{
		isOk = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_send_invitations_to);
		
		((TextView)findViewById(R.id.tvNames)).setText(names);
		
		findViewById(R.id.tvCancel).setOnClickListener(this);
		findViewById(R.id.tvOk).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCancel:
			isOk = false;
			break;
		case R.id.tvOk:
			isOk = true;
			break;
		default:
			break;
		}
		dismiss();
	}
	public boolean  isOk()
	{
		return isOk;
	}
}
