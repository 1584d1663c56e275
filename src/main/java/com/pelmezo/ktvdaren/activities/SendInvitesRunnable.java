/*
 * Sends a group invitation command to each listed user in order, using the activity's groupIdStr
 * and groupName, then dismisses the progress dialog with the positive code. If any send throws,
 * the remaining users are skipped and the dialog is dismissed with code 2 instead.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Dialog;

import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.model.ChatUser;

import java.util.ArrayList;

class SendInvitesRunnable implements Runnable {
    final ArrayList invites;
    final IMFriendsSearchActivity activity;
    SendInvitesRunnable(IMFriendsSearchActivity activity, ArrayList invites) {
        this.activity = activity;
        this.invites = invites;
    }
    @Override
    public void run() {
        try {
            for (int i = 0; i < invites.size(); i++) {
                // The user id becomes a String by concatenation with an empty string. Return
                // values are not checked, so only an exception counts as a failure.
                ImClient.getInstance().sendGroupCommand(activity,
                        ((ChatUser) invites.get(i)).getUserId() + "",
                        activity.groupIdStr,
                        activity.groupName);
            }
            if(activity.progressDialog!=null){
                activity.progressDialog.dismiss(Dialog.BUTTON_POSITIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(activity.progressDialog!=null){
                // 2 表示发送邀请失败
                activity.progressDialog.dismiss(2);
            }
        }
    }
    
}
