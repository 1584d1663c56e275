/*
 * Turns a one-to-one chat plus extra friends into a new group chat, on whatever thread runs it.
 * After createGroup succeeds, the first preselected user and then each user in the list are joined
 * in turn. Meanwhile nicknames, with the current user first, and avatars are gathered for the
 * group's summary and avatar paths. If at least one join succeeded, the group is saved as a
 * contact, IMService is asked to refresh it, the joined users are messaged and the conversation
 * screen opens. A progress dialog, if present, is dismissed with the positive code in every
 * outcome.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdaren.services.BroadCastServer;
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

class CreateChatWithFriendsRunnable implements Runnable {
 final IMFriendsSearchActivity activity;    
 final ArrayList list;
 CreateChatWithFriendsRunnable(IMFriendsSearchActivity activity, ArrayList list){
     this.activity = activity;
     this.list = list;
 }
	@Override
	public void run() {
		try {
            // After status 0, selectedNames[0] is used as the group's id for every join, the saved
            // contact and the intents. If it is null, everything after this check is skipped.
            int status = ImClient.getInstance().createGroup("", "", activity.selectedNames, 1);
            if (status == 0 && activity.selectedNames[0] != null) {
                // A form-2 Playlist is built only to hold the avatar paths and to produce the JSON
                // stored with the contact.
                Playlist p = ((Playlist) MessageFactory2.create(
                        0,
                        2,
                        activity.selectedNames[0], null, 0.0));
                // 自己是第一个群成员
                AccountManager manager = AccountManager.getInstance();
                UserInfoEntity info = manager.getCurrentUser(activity);
                // With no signed-in user, id 0 is passed to loadUserInfo.
                int currentId = 0;
                if (info != null) {
                    currentId = info.getUserid();
                }
                String encryptUserId = ImClient.getInstance().getCurrentEncryptUserId(activity);
                ChatUser chatUser = UserService.loadUserInfo(activity, currentId, encryptUserId);
                
                // Only the first preselected user is joined here; the others come from list. This
                // expects preSelectedUsers to hold at least one user.
                String selectId = activity.preSelectedUsers.get(0).getCircleId();
               
                ChatUser selectChatUser = UserService.loadUserInfo(activity, currentId,selectId);
                
                ArrayList<String> allNicknames = new ArrayList<String>();
                ArrayList<String> allAvatars = new ArrayList<String>();
                
                // selectedUsers is replaced and ends up holding only users whose join returned 0.
                // Below, it decides whether anything is saved.
                activity.selectedUsers = new ArrayList<ChatUser>();
                ArrayList members = list;
                // The loop runs list size plus 2 times. Index 0 is the current user, index 1 is
                // the preselected user, and from index 2 on it is list entry i - 2. For example,
                // with two friends in list, i runs from 0 to 3 and reaches list entries 0 and 1.
                for (int i = 0; i < members.size() + 2; i++) {
                    
                    if (i == 0) {
                        // The current user is only named: it is not joined and adds no avatar, so
                        // the avatar paths cover only the other members.
                        allNicknames.add(chatUser.getNickname());
                    } else if( i == 1){
                        allNicknames.add(selectChatUser.getNickname());
                        if (selectChatUser.getAvatar() != null) {
                            allAvatars.add(selectChatUser.getAvatar().toString());
                        }
                        // A failed join is just skipped. Its nickname and avatar were already
                        // recorded, so the summary still names that user.
                        int ret = ImClient.getInstance().joinGroup(selectChatUser.getCircleId(), activity.selectedNames[0], false);
                        if (ret == 0) {
                        	Log.d("IMFriendsSearchActivityTAG", selectChatUser.getUserId() + " join success");
                        	activity.selectedUsers.add(selectChatUser);
                        }
                    }else{
                        allNicknames.add(((ChatUser) members.get(i - 2)).getNickname());
                        if (((ChatUser) members.get(i - 2)).getAvatar() != null) {
                            allAvatars.add(((ChatUser) members.get(i - 2)).getAvatar().toString());
                        }
                        int ret = ImClient.getInstance().joinGroup(
                                ((ChatUser) members.get(i - 2)).getCircleId(), activity.selectedNames[0], false);
                        if (ret == 0) {
                            Log.d("IMFriendsSearchActivityTAG", ((ChatUser) members.get(i - 2)).getUserId() + " join success");
                            activity.selectedUsers.add(((ChatUser) members.get(i - 2)));
                        }
                    }
                }
               

                // If no join succeeded, nothing is saved, sent or opened.
                if (activity.selectedUsers.size() > 0) {
                    String avatarsOut[] = new String[allAvatars.size()];
                    // toArray fills the presized array, so there is exactly one path for each
                    // avatar collected.
                    avatarsOut = allAvatars.toArray(avatarsOut);
                    p.updatePaths(avatarsOut);
                    String summary = Playlist.summarizePaths(allNicknames);

                    // The saved contact supplies the chat id for the service intent and for the
                    // conversation extras.
                    ChatMessage session = IMDatabaseHelper.saveContact(activity,
                            2,
                            activity.selectedNames[0],
                            "",
                            summary,
                            p.toJson(),
                            "",
                            Calendar.getInstance().getTimeInMillis());
                    
                    BroadCastServer.handler.sendEmptyMessage(25);
                    Intent intent = new Intent(activity, IMService.class);
                    intent.setAction(IMService.ACTION_UPDATE_CHAT_INFO);
                    intent.putExtra("chatTargetId", activity.selectedNames[0]);
                    intent.putExtra("chatId", session.getId());
                    intent.putExtra("chatForm", 2);
                    activity.startService(intent);
                    	// Messages go only to the users in selectedUsers, meaning those whose join
                    	// returned 0.
                    	ImClient.getInstance().sendMessageToUsers(activity, activity.selectedNames[0], activity.selectedUsers);

                    	Intent data = new Intent();
                    	// The conversation always opens here. CreateGroupChatRunnable instead lets
                    	// returnType choose between opening it and returning the session as a
                    	// result.
                    	IMConversationActivity.putConversationExtras(data, session.getId(), session.getChatForm(), session.getName(),
                                activity.selectedNames[0], 0);
                    	data.setClass(activity, IMConversationActivity.class);
                    	activity.startActivity(data);
                }   
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	// The positive code is sent even when creation failed or threw.
        	if (activity.progressDialog != null) {
        		activity.progressDialog.dismiss(Dialog.BUTTON_POSITIVE);
            }
        }
	}

}
