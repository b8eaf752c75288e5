/*
 * A dialog that asks for one or more comma-separated emails. OK validates the text and, if it
 * passes, stores it as the email, sets isOk and dismisses. Cancel dismisses with isOk left false,
 * so a dismiss listener can tell the two apart through isOk and getEmail.
 */
package com.pelredor.tripigator.collaborate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.utility.CCUtility;

public class CCDialogEmailShare extends Dialog implements View.OnClickListener
	{

		private Button okButton;
		private EditText etRenameEditText;
		private boolean isOk = false;
		
		private String email;

		public CCDialogEmailShare(Context context) {
			super(context);
			initUI();
		}

		public CCDialogEmailShare(Context context, int theme, String plan) {
			super(context, theme);
			initUI();
		}

		protected CCDialogEmailShare(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
			initUI();
		}

		/**
		 * Uses the layout's rename ids, relabelling the OK button and setting the hint for
		 * sharing.
		 */
		private void initUI() 
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layout_dialog_share_email);
			okButton = (Button) findViewById(R.id.bRenameOk);
			etRenameEditText = (EditText) findViewById(R.id.etRenameEditText);

			okButton.setText(getContext().getString(R.string.share));
			etRenameEditText.setHint(getContext().getString(R.string.enter_comma_separated_email_ids));

			findViewById(R.id.bRenameCancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							dismiss();
						}
					});

			findViewById(R.id.bRenameOk).setOnClickListener(this);
		}

		public String getEmail() {
			return email;
		}

		/**
		 * validate runs first, so an empty field gets its own error and validateMultiple is not
		 * reached.
		 */
		@Override
		public void onClick(View v) {
			
			if (validate() && validateMultiple()) 
			{
				email = etRenameEditText.getText().toString();
				isOk = true;
				dismiss();
			}
		}

		/**
		 * Splits on commas when there is one and rejects the text if any piece is blank or
		 * CCUtility.emailValidation returns true for it; for example, x,,y fails on its empty
		 * middle piece. A trailing comma adds no piece, because String.split drops trailing empty
		 * strings.
		 */
		private boolean validateMultiple() {
			boolean allFine = true;
			String emails = etRenameEditText.getText().toString();
			
			if (emails.contains(",")) 
			{
				for (String e : emails.split(",")) 
				{
					if (e.trim().length() == 0 || CCUtility.emailValidation(e)) 
					{
						allFine = false;
						break;
					}
				}
			} 
			else 
			{
				if (CCUtility.emailValidation(emails)) 
				{
					allFine = false;
				}
			}

			if (!allFine) 
			{
				etRenameEditText.setError(getContext().getString(R.string.enter_valid_emails));
				etRenameEditText.requestFocus();
			}

			return allFine;
		}

		/**
		 * Null or whitespace-only text fails with a prompt to enter emails.
		 */
		private boolean validate() 
		{
			boolean valid = true;

			if (etRenameEditText.getText() == null || (etRenameEditText.getText().toString().trim().length() == 0)) 
			{
				valid = false;
				etRenameEditText.setError(getContext().getString(R.string.please_enter_emails));
				etRenameEditText.requestFocus();
			} 

			return valid;

		}
		
		public boolean isOk() {
			return isOk;
		}

		public void setOk(boolean isOk) {
			this.isOk = isOk;
		}
	}
