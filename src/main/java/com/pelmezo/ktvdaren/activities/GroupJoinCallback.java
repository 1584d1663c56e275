/*
 * Forwards a positive popup dismissal to onGroupJoinConfirmed, with the list and reload flag
 * captured at construction; other codes do nothing.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Dialog;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;

import java.util.ArrayList;

class GroupJoinCallback implements CommonPopupWindow.OnDisposeListener {
   /**
    * Only the reference is kept, so any change made to this list before dismissal is what the
    * activity receives.
    */
   final ArrayList alreadyInDatabase;
   final boolean reloadOnSuccess;
   final IMFriendsSearchActivity activity;
   GroupJoinCallback(IMFriendsSearchActivity act, ArrayList alreadyInDatabase, boolean reload){
	   activity = act;
	   this.alreadyInDatabase = alreadyInDatabase;
	   reloadOnSuccess = reload;
   }
	@Override
	public void onDispose(int state) {
		switch (state) {
        case Dialog.BUTTON_POSITIVE:
            activity.onGroupJoinConfirmed(alreadyInDatabase, reloadOnSuccess);
            break;
        default:
            break;
        }
	}

}
