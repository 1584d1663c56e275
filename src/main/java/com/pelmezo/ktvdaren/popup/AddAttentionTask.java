/*
 * Runs the add-attention request for a PublicPrivatePopup on a background thread, then passes the
 * integer result to the progress popup's dismiss.
 */
package com.pelmezo.ktvdaren.popup;

import android.os.AsyncTask;

import com.pelmezo.ktvdarenlib.chat.UserService;

class AddAttentionTask extends AsyncTask<Object,Integer,Integer> {
	final PublicPrivatePopup owner;
	final CommonPopupWindow progressDialog;

	AddAttentionTask(PublicPrivatePopup owner, CommonPopupWindow progressDialog){
		this.owner = owner;
		this.progressDialog = progressDialog;
	}
	@Override
	protected Integer doInBackground(Object... params) {
		return requestAttention(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		onResult(result);
	}
	/**
	 * Reads userId and encryptedId from the owner when the task runs, so both must already be set.
	 */
	protected Integer requestAttention(Object... params) {
	return	UserService.addAttentionByCode(owner.userId, owner.encryptedId);
	}
	protected void onResult(Integer result) {
		progressDialog.dismiss(result);
	}
	

}
