/*
 * Extends the friend picker so that submitting a selection does what the intent extra "returntype"
 * asks. With 2 or 3 it adds group members. With 1 or 4 it chats with one friend or builds a group
 * from several. With 5 it sends family invites. Any other value falls back to the parent. Long
 * tasks show a CommonPopupWindow with a callback object and run their Runnable on a new thread.
 * The package-level on… methods then end each flow through the parent's onFriendsSubmitted.
 * Picking a friend first checks the login, then the friend's follows and fans flags, before the
 * parent's selection runs.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.popup.PopupMenuDialog;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.BaseNotice;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.model.message.FamilyMessage;
import com.pelmezo.ktvdarenlib.model.message.IMTextSession;
import com.pelmezo.ktvdarenlib.model.message.Playlist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 用户选择好友
 */
public class IMFriendsSearchActivity extends MyFriendsSearchActivity{
	
	int returnType;
	
	LoadingDialog chatEntityHolder;
	int sessionId;
	String groupIdStr = "";
	
	//预先选中的用户
	ArrayList<ChatUser> preSelectedUsers;  // source: getIntent().getSerializableExtra("preSelected"); 
	
	long groupId;
	String groupName = "";
	ArrayList<ChatUser> selectedUsers;
	String[] selectedNames = new String[1];
	
	CommonPopupWindow progressDialog;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so the fields are set when the parent's
		// creation code runs, including any overridden methods it calls.
		Intent i = getIntent();
		if (i != null) {
			// 0/默认，自己; 1/选中后直接聊天; 2/添加群成员
			returnType = i.getIntExtra("returntype", 0);
			// group id
			groupIdStr = i.getStringExtra("groupid");
			// session id
			sessionId = i.getIntExtra("sessionid", 0);
			groupName = i.getStringExtra("groupname");
		}

		Serializable serializable = i.getSerializableExtra("preSelected");
		// Only an ArrayList is taken. The cast is unchecked, so its elements are not verified to
		// be ChatUser.
		if (serializable != null && serializable instanceof ArrayList) {
			preSelectedUsers = (ArrayList<ChatUser>) serializable;
		}
		
		super.onCreate(savedInstanceState);
		
		
	}
	
	
	@Override
	public void onFriendsSubmitted(ArrayList<ChatUser> userList, boolean isNeedRequery) {
		// A null or empty selection goes straight to the parent, whatever the returnType.
		if (userList != null && userList.size() > 0) {
			if (returnType == 2) {
				// 群内←-添加成员
				progressDialog = new CommonPopupWindow(this);
				// For returnType 2 the popup gets FriendsSearchResultCallback, and the work runs
				// in AddMembersRunnable on a separate thread, keeping it off the UI thread.
				progressDialog.showFor("正在添加群成员，请稍后！",
					500, 0, false, new FriendsSearchResultCallback(this, isNeedRequery));
				if (progressDialog != null) {
					progressDialog.showNow();
				}
				new Thread(new AddMembersRunnable(this, userList)).start();
			} else if (returnType == 3) {
				// 添加群成员
				progressDialog = new CommonPopupWindow(this);
				// For returnType 3 the popup gets AddMembersCallback, and the work runs in
				// CreateChatWithFriendsRunnable.
				progressDialog.showFor("正在添加群成员，请稍后！", 
					500, 0, false, new AddMembersCallback(this, isNeedRequery));
				if (progressDialog != null) {
					progressDialog.showNow();
				}
				new Thread(new CreateChatWithFriendsRunnable(this, userList)).start();
			} else if (returnType == 1 || returnType == 4) {
				// 私聊/直接进入对话
				if (userList.size() == 1) {
					ChatUser u = userList.get(0);
					// Records the chat as a contact of type 1, stamped with the current time. A
					// null avatar is stored as an empty string.
					ChatMessage chatEntity = IMDatabaseHelper.saveContact(this, 1, "", 
							u.getCircleId(), u.getNickname(), u.getAvatar() == null ? "" : u.getAvatar().toString(), "",
							Calendar.getInstance().getTimeInMillis());
					if (returnType == 1) {
						Intent intent = new Intent();
						IMConversationActivity.putConversationExtras(intent, chatEntity.getGroupId(), 
								chatEntity.getChatType(), chatEntity.getChatMode(), u.getCircleId(), 0);
						intent.setClass(this, IMConversationActivity.class);
						startActivity(intent);
					} else if (returnType == 4) {
						Intent intent = new Intent();
						intent.putExtra("chatentity", chatEntity);
		            	setResult(RESULT_OK, intent);
		            	finish();
					}
					// The parent is told for both returnType 1 and 4, after the conversation has
					// been opened or the result set.
					super.onFriendsSubmitted(userList, isNeedRequery);
				} else {
					// 选择多人
					progressDialog = new CommonPopupWindow(this);
					progressDialog.showFor("正在添加群成员，请稍后！",
						500, 0, false, new GroupJoinCallback(this, userList, isNeedRequery));
					if (progressDialog != null) {
						progressDialog.showNow();
					}
					new Thread(new CreateGroupChatRunnable(this, userList)).start();
				}
			} else if (returnType == 5) {
				// 家族-发送邀请
				progressDialog = new CommonPopupWindow(this);
				progressDialog.showFor("正在发送家族成员的邀请，请稍后！",
					500, 0, false, new InviteSentCallback(this, isNeedRequery));
				if (progressDialog != null) {
					progressDialog.showNow();
				}
				new Thread(new SendInvitesRunnable(this, userList)).start();
			} else {
				super.onFriendsSubmitted(userList, isNeedRequery);
			}
			
		} else {
			super.onFriendsSubmitted(userList, isNeedRequery);
		}
	}
	@Override
	public void selectFriend(ChatUser friend, boolean isNeedDialog, boolean isPopMenu) {
		if (friend != null) {
			// The parent selection waits until the login and follow state below are known.
			
			// 检查 关注、粉丝 的状态
			UserInfoEntity uie = AccountManager.getInstance().getCurrentUser(this);
			// me is 0 when no user is logged in. Nothing is selected then, and the search state is
			// reset.
			int me = uie == null?0:uie.getUserid();
			if (me == 0) {
				resetSearchState(null, false);
				return;
			}
			
			boolean isFans = friend.getFans() == 1;
			boolean isFollows = friend.getFollows() == 1;
			// The parent selects only a friend whose follows and fans flags are both 1. With only
			// follows set, a follow dialog opens. Without follows, a PopupMenuDialog opens at the
			// screen's centre.
			if (isFollows) {
				if (isFans) {
					// both
					super.selectFriend(friend, isNeedDialog, isPopMenu);
				} else {
					new ConfirmPwDialog.ConfirmPwBuilder(this, new FollowDialogCallback(this, friend, me))
							.setTitle("添加关注").setPositiveText("您需要关注" + friend.getNickname() + "才能和Ta聊天哦")
							.setPositiveText("关注Ta").build().show();
				}
			} else {
				PopupMenuDialog emptyWorksDialog = PopupMenuDialog.create(this, friend, me);
				emptyWorksDialog.setListener(new InviteFriendCallback(this, emptyWorksDialog));
				emptyWorksDialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}
		}
		
	}

	@Override
	public ArrayList<BaseNotice> buildEntryItems() {
		return super.buildEntryItems();
	}
	
	@Override
	public void onChatResult(ChatMessage chatEntity) {
		// A null result is ignored entirely, and the parent is not called.
		if (chatEntity != null) {
			if (returnType == 4) {
				Intent intent = new Intent();
				intent.putExtra("chatentity", chatEntity);
            	setResult(RESULT_OK, intent);
            	finish();
			} else {
				String groupName = "";
				// The name source depends on the chat type: 1 reads an IMTextSession name, 2 a
				// Playlist title, and 6 a FamilyMessage family name. Other types use an empty
				// name. Each cast assumes the object's class matches its type; a mismatch throws
				// ClassCastException.
				switch (chatEntity.getChatType()) {
				case 1:
					groupName = ((IMTextSession) chatEntity).getName();
					break;
				case 2:
					groupName = ((Playlist) chatEntity).getTitle();
					break;
				case 6:
					groupName = ((FamilyMessage) chatEntity).getFamilyName();
					break;
				default:
					break;
					
				}
				
				Intent intent = new Intent();
				IMConversationActivity.putConversationExtras(intent, chatEntity.getGroupId(), chatEntity.getChatType(), chatEntity.getChatMode(), groupName, 0);
				intent.setClass(this, IMConversationActivity.class);
				startActivity(intent);
			}
			
			// The parent is called in both branches, after this activity has started the
			// conversation or set its result.
			super.onChatResult(chatEntity);
		}
	}

	/** Members were added to the group (returnType 2 and 3): the caller is told and this screen closes. */
	final void onMembersAdded(ArrayList<ChatUser> users, boolean isNeedRequery) {
		if (users != null && users.size() > 0) {
			// Result code 2 is set only when users were actually added; an empty list leaves the
			// result unchanged.
			setResult(2);
		}
		super.onFriendsSubmitted(users, isNeedRequery);
	}

	/** The new group chat was opened or handed back by CreateGroupChatRunnable; this screen closes. */
	final void onGroupJoinConfirmed(ArrayList<ChatUser> users, boolean isNeedRequery) {
		super.onFriendsSubmitted(users, isNeedRequery);
	}

	/** The family invites went out (returnType 5); this screen closes. */
	final void onInvitesSent(ArrayList<ChatUser> users, boolean isNeedRequery) {
		super.onFriendsSubmitted(users, isNeedRequery);
	}

	/** After a follow the user is a follower of the friend, and the rows show it. */
	final void updateUserItem(ChatUser user) {
		if (user != null) {
			user.setFans(1);
		}
		// searchAdapter can be null before a search has built it; otherwise the rows are redrawn
		// with the new flag.
		if (searchAdapter != null) {
			searchAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Ends the follow asked for before chatting: a friend who now follows both ways is selected,
	 * a failed follow leaves nothing selected.
	 */
	final void onFollowFinished(ChatUser user, boolean success) {
		if (success && user != null) {
			// The base selection: selectFriend here would ask about following once more.
			super.selectFriend(user, false, false);
		} else {
			resetSearchState(null, false);
		}
	}
}
