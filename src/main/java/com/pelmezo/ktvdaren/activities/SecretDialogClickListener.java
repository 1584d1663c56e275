/*
 * Handles the two buttons of the secret-edit dialog on AccountSecureSettingsAty. OK reads the
 * input and checks it with checkSecretDialogContent for fieldName. If accepted, it dismisses the
 * dialog, clears secretDialog and saves the value with the callback; an invalid entry leaves the
 * dialog open. Cancel only dismisses and clears the dialog.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

class SecretDialogClickListener implements View.OnClickListener
{
	final AccountSecureSettingsAty owner;
	final TextView input;
	final String fieldName;
	final Runnable callback;

	SecretDialogClickListener(AccountSecureSettingsAty owner, TextView input,
			String fieldName, Runnable callback)
	{
		this.owner = owner;
		this.input = input;
		this.fieldName = fieldName;
		this.callback = callback;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.edit_dialog_secret_ok :
			{
				String inputValue = input.getText().toString();
				if (owner.checkSecretDialogContent(fieldName, inputValue))
				{
					owner.secretDialog.dismiss();
					owner.secretDialog = null;
					owner.setSecretValue(fieldName, inputValue, callback);
				}
				break;
			}

			case R.id.edit_dialog_secret_cancel :
			{
				owner.secretDialog.dismiss();
				owner.secretDialog = null;
				break;
			}

			default :
				break;
		}
	}
}
