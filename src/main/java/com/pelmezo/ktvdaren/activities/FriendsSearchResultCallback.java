/*
 * On a positive popup dismissal, sets activity result code 2 when at least one user is selected,
 * then passes selectedUsers and the reload flag to onFriendsSubmitted. Other dismissal codes are
 * ignored.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Dialog;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;

class FriendsSearchResultCallback implements CommonPopupWindow.OnDisposeListener {
    final boolean reloadOnSuccess;
    final IMFriendsSearchActivity activity;
    FriendsSearchResultCallback(IMFriendsSearchActivity activity, boolean reloadOnSuccess){
        this.activity = activity;
        this.reloadOnSuccess = reloadOnSuccess;
    }
	@Override
	public void onDispose(int which) {
		switch (which) {
        case Dialog.BUTTON_POSITIVE:
            if (activity.selectedUsers != null && activity.selectedUsers.size() > 0) {
                activity.setResult(2);
            }
            // onFriendsSubmitted is called even when the selection is null or empty; only the
            // result code depends on it.
            activity.onFriendsSubmitted(activity.selectedUsers, reloadOnSuccess);
            break;
        default:
            break;
        }
	}

}
