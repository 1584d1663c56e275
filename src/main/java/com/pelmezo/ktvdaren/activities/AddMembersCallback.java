/*
 * Passes the outcome of a confirmation popup to the friends-search activity. Only a positive
 * dismissal calls onMembersAdded, with the activity's selectedUsers and the reload flag set at
 * construction. Any other dismissal code is ignored.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Dialog;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;

class AddMembersCallback implements CommonPopupWindow.OnDisposeListener {
    final boolean reloadOnSuccess;
    final IMFriendsSearchActivity activity; 
    AddMembersCallback(IMFriendsSearchActivity activity, boolean reloadOnSuccess){
        this.activity = activity;
        this.reloadOnSuccess = reloadOnSuccess;
    }
	@Override
	public void onDispose(int state) {
		switch (state) {
        case Dialog.BUTTON_POSITIVE:
            // selectedUsers is read when the popup is dismissed, not when this callback is built.
            activity.onMembersAdded(activity.selectedUsers, reloadOnSuccess);
            break;
        default:
            break;
        }
	}

}
