/*
 * Creates a new group chat with the users in list, on whatever thread runs it. After createGroup
 * succeeds, each listed user is joined in order, while nicknames (current user first) and avatars
 * are gathered. If any join succeeded, the group is saved as a contact and the joined users are
 * messaged. Then, depending on returnType, the session is either opened in IMConversationActivity
 * or handed back as the activity's result. A progress dialog, if present, is dismissed with the
 * positive code whatever happens.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.model.message.MessageFactory2;
import com.pelmezo.ktvdarenlib.model.message.Playlist;

import java.util.ArrayList;
import java.util.Calendar;

class CreateGroupChatRunnable implements Runnable {
	final ArrayList list;
	final IMFriendsSearchActivity activity;
	CreateGroupChatRunnable(IMFriendsSearchActivity activity, ArrayList list){
	   this.activity = activity;
	   this.list = list;
	}
	@Override
	public void run() {
        try {
            // On status 0, selectedNames[0] serves as the group id for the joins, the contact and
            // the result. If it is null, the run ends with only the dialog dismissal.
            int status = ImClient.getInstance().createGroup("", "", activity.selectedNames, 1);
            if (status == 0 && activity.selectedNames[0] != null) {
                final Playlist p = ((Playlist) MessageFactory2.create(
                        0,
                        2,
                        activity.selectedNames[0], null, 0.0));
                // 自己是第一个群成员
                AccountManager manager = AccountManager.getInstance();
                UserInfoEntity info = manager.getCurrentUser(activity);
                // Without a signed-in user, the id stays 0.
                int currentId = 0;
                if (info != null) {
                    currentId = info.getUserid();
                }
                String encryptUserId = ImClient.getInstance().getCurrentEncryptUserId(activity);
                ChatUser chatUser = UserService.loadUserInfo(activity, currentId, encryptUserId);
                ArrayList<String> allNicknames = new ArrayList<String>();
                ArrayList<String> allAvatars = new ArrayList<String>();
                activity.selectedUsers = new ArrayList<ChatUser>();
                final ArrayList invites = list;
                // Index 0 stands for the current user and index i for list entry i - 1. For
                // example, a list of three gives four passes, which join entries 0 to 2.
                for (int i = 0; i < invites.size() + 1; i++) {
                    if (i == 0) {
                        // The current user contributes only a nickname: it is not joined and adds
                        // no avatar.
                        allNicknames.add(chatUser.getNickname());
                    } else {
                        // The nickname and avatar are recorded before the join, so a user whose
                        // join fails still appears in the summary and the paths.
                        allNicknames.add(((ChatUser) invites.get(i - 1)).getNickname());
                        if (((ChatUser) invites.get(i - 1)).getAvatar() != null) {
                            allAvatars.add(((ChatUser) invites.get(i - 1)).getAvatar().toString());
                        }
                        int ret = ImClient.getInstance().joinGroup(
                                ((ChatUser) invites.get(i - 1)).getCircleId(), activity.selectedNames[0], false);
                        if (ret == 0) {
                            Log.d("IMFriendsSearchActivityTAG", ((ChatUser) invites.get(i - 1)).getUserId() + " join success");
                            activity.selectedUsers.add(((ChatUser) invites.get(i - 1)));
                        }
                    }
                }

                // If no join succeeded, nothing is saved, no message is sent and the activity
                // stays open.
                if (activity.selectedUsers.size() > 0) {
                    String avatarsOut[] = new String[allAvatars.size()];
                    avatarsOut = allAvatars.toArray(avatarsOut);
                    p.updatePaths(avatarsOut);
                    String summary = Playlist.summarizePaths(allNicknames);
                    // Unlike CreateChatWithFriendsRunnable, no IMService refresh and no
                    // BroadCastServer message follow the save.
                    ChatMessage session = IMDatabaseHelper.saveContact(activity,
                            2,
                            activity.selectedNames[0],
                            "",
                            summary,
                            p.toJson(),
                            "",
                            Calendar.getInstance().getTimeInMillis());
                    ImClient.getInstance().sendMessageToUsers(activity, activity.selectedNames[0], activity.selectedUsers);
                    // returnType 1 opens the new conversation. returnType 4 returns the saved
                    // session under the chatentity extra with RESULT_OK and finishes. Any other
                    // value leaves the screen as it is after saving.
                    if(activity.returnType == 1){
                        Intent data = new Intent();
                        IMConversationActivity.putConversationExtras(data,
                                session.getId(),
                                session.getChatForm(),
                                session.getName(),
                                activity.selectedNames[0],
                                0);
                        data.setClass(activity, IMConversationActivity.class);
                        activity.startActivity(data);
                    }else if(activity.returnType == 4){
                        Intent data = new Intent();
                        data.putExtra("chatentity", session);
                        activity.setResult(Activity.RESULT_OK, data);
                        activity.finish();
                    }
                    
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	// Reached on every path, including a failed createGroup or an exception.
        	if (activity.progressDialog != null) {
        		activity.progressDialog.dismiss(Dialog.BUTTON_POSITIVE);
            }
        }
    }

}
