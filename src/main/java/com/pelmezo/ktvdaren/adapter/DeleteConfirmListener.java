/*
 * Handles the delete-confirmation dialog. On a positive click it removes the account held by the
 * originating delete listener, reloads the adapter's user list from AccountManager and refreshes
 * the list; a negative click does nothing.
 */
package com.pelmezo.ktvdaren.adapter;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog.ConfirmPwListener;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;

class DeleteConfirmListener implements ConfirmPwListener {
	final DeleteUserClickListener deleteClickListener;

	public DeleteConfirmListener(DeleteUserClickListener deleteClickListener) {
		this.deleteClickListener = deleteClickListener;
	}

	@Override
	public void onPositiveClick(ConfirmPwDialog dialog) {
		AccountManager.getInstance().removeAccount(
				deleteClickListener.adapter.activity,
				deleteClickListener.currentUserId);
		// The list is read again rather than edited in place, so the adapter shows whatever
		// AccountManager now stores.
		deleteClickListener.adapter.users = AccountManager.getInstance()
				.getAccounts(deleteClickListener.adapter.activity);
		deleteClickListener.adapter.notifyDataSetChanged();

	}

	@Override
	public void onNegativeClick(ConfirmPwDialog dialog) {
	}
}
