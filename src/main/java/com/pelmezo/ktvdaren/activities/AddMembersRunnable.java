/*
 * Adds the chosen users to an existing group on whatever thread runs it. Each user is joined
 * through ImClient in order, and the users who join are collected into a new list stored on the
 * activity. If anyone joined, those users are messaged and IMService is asked to refresh the group
 * chat. When a progress dialog exists, it is dismissed with the positive code in every outcome,
 * including an exception.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Dialog;
import android.content.Intent;

import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.ArrayList;

class AddMembersRunnable implements Runnable {
    final ArrayList selected;
    final IMFriendsSearchActivity activity;
    AddMembersRunnable(IMFriendsSearchActivity activity, ArrayList selected){
        this.activity = activity;
        this.selected = selected;
    }
	@Override
	public void run() {
		try {
            // A new list replaces activity.selectedUsers before any join, so code that reads it
            // later sees only users whose join returned 0.
            ArrayList<ChatUser> onlySelected = activity.selectedUsers = new ArrayList<ChatUser>();
            ArrayList invites = selected;
            int ret = 0;
            for (int i = 0; i < invites.size(); i++) {
                ret = ImClient.getInstance().joinGroup(((ChatUser) invites.get(i)).getCircleId(), activity.groupIdStr, false);
                // A join that fails with any other code is skipped and the loop goes on. Only the
                // member-limit code stops the loop, and the users after it are never tried.
                if (ret == 0) {
                    onlySelected.add((ChatUser) invites.get(i));
                } else if(ret == 66081){
                    // 群成员已达上限
                    ToastUtils.showShort(activity,"达到群成员上限，无法添加");
                    break;
                }
            }
            // If the selection is empty or no join succeeded, no message or service update is
            // sent.
            if (onlySelected.size() > 0) {
            	ImClient.getInstance().sendMessageToUsers(activity, activity.groupIdStr, onlySelected);

                Intent intent = new Intent(activity, IMService.class);
                intent.setAction(IMService.ACTION_UPDATE_CHAT_INFO);
                intent.putExtra("chatTargetId", activity.groupIdStr);
                intent.putExtra("chatId", activity.sessionId);
                // Form 2 is also the form the group-creation runnables save new groups with.
                intent.putExtra("chatForm", 2);
                activity.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	if (activity.progressDialog != null) {
        		activity.progressDialog.dismiss(Dialog.BUTTON_POSITIVE);
            }
        }
	}

}
