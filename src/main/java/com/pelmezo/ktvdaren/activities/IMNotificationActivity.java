/*
 * Shows the notification messages of one IM session as a pull-to-refresh list of friend requests,
 * family invites and family join requests, and lets the user act on each. onCreate reads the
 * session id, builds the views and loads the first page of 30 messages through LocalDataLoader.
 * Scrolling to the footer loads the next page, starting from the last item's mode value.
 * updateItemStates, reachable from helper classes through updateItemStatesOf, sets each message's
 * follow, fan or membership flags in place. A row's button either opens a conversation for the
 * item or shows a LoadingDialog and starts a background thread for the friend, join or invite
 * request.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.family.FamilyHelper;
import com.pelmezo.ktvdaren.model.FriendInvitingItemView;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.database.FriendsDbManager;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.CommandMessage;
import com.pelmezo.ktvdarenlib.model.message.FamilyInvite;
import com.pelmezo.ktvdarenlib.model.message.FamilyJoinRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own scroll, long-click and row-button listener, so every row reports its taps back
 * to onItemAction.
 */
public class IMNotificationActivity extends BaseAty implements
		AbsListView.OnScrollListener,
		AdapterView.OnItemLongClickListener, FriendInvitingItemView.ClickDelegate {

	/**
	 * Session whose messages are listed; -1 means the intent carried no sessionId extra.
	 */
	int sessionId;
	
	FriendInvitingAdapter adapter;
	PullToRefreshListView listView;
	ListFooterLoadView footerView;
	/**
	 * Holds the most recent LoadingDialog; each of addFriend, joinFamily and inviteToFamily
	 * replaces it with a new one.
	 */
	LoadingDialog progressDialog;

	private View backButton;

	/**
	 * Created and registered only when a valid session id was given, so it stays null otherwise.
	 */
	private BroadcastReceiver receiver;

	/**
	 * Static forwarders give helper classes a way to call loadSessionMessages and
	 * updateItemStates.
	 */
	static void loadSessionMessagesOf(IMNotificationActivity activity, Runnable runnable) {
		activity.loadSessionMessages(runnable);
	}

	static void updateItemStatesOf(IMNotificationActivity activity, List list) {
		activity.updateItemStates(list);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_notification_activity);
		sessionId = getIntent().getIntExtra("sessionId", -1);

		// A missing extra yields the default -1. The activity then shows a parameter-error toast
		// and closes without building views or registering the receiver.
		if (sessionId == -1) {
			ToastUtils.showShort(this, "参数错误！");
			finish();
		} else {
			initViews();

			// Listens for the BC_Update_MyFriends action from here until onDestroy.
			receiver = new FriendsUpdateReceiver(this);
			IntentFilter filter = new IntentFilter("BC_Update_MyFriends");
			registerReceiver(receiver, filter);
			
			// 先加载本地数据
			loadSessionMessages(null);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// The null check covers the early-finish path in onCreate, where no receiver was ever
		// registered.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	private void initViews() {
		backButton = this.findViewById(R.id.topbar_btn_back);
    	backButton.setOnClickListener(new FinishClickListener4(this));
    	
		((TextView) this.findViewById(R.id.topbar_txt_title)).setText("好友邀请");

		listView = (PullToRefreshListView) this
				.findViewById(R.id.im_notifications_listview);
		listView.setTopHeadHeight(0); // 没有headerview
		listView.setHeaderDividersEnabled(false);

		ReloadNotificationRunnable task = new ReloadNotificationRunnable(this);
		listView.setTask(task);

		// The hint view is inflated with no parent, so it gets no layout params from its XML; they
		// are set here explicitly, with a height of list_hintview_height.
		View hintView = LayoutInflater.from(this).inflate(
				R.layout.list_header_hint, null);
		hintView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.list_hintview_height)));
		listView.setPullnReleaseHintView(hintView);

		listView.setOnItemLongClickListener(this);

		// The footer starts hidden and also acts as a retry button through RefreshClickListener.
		// It is added before setAdapter, which older Android versions require for footers.
		footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(
				R.layout.list_footer_loader_view, null);
		footerView.hideAll();
		footerView.setOnClickListener(new RefreshClickListener(this));
		listView.addFooterView(footerView);

		adapter = new FriendInvitingAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}

	/**
	 * Loads the first page: BegintId 0, Forward 0, page size 30, sent to the
	 * LocalService_IM_SearchSessionMsg local service. successTask goes to the loader, and
	 * NotificationLoadCallback receives the result.
	 */
	void loadSessionMessages(Runnable successTask) { 
		String args = "SearchStr: SessionId:" + sessionId
				+ " BegintId:0 Forward:0 PageSize:30";
		new LocalDataLoader<ChatMessage2>(this, "LocalService_IM_SearchSessionMsg", args,
				successTask).execute(new NotificationLoadCallback(this));
	}

	/**
	 * Loads the page after the last loaded item, sending that item's mode value as BegintId with
	 * Forward 1. With an empty adapter lastId stays 0. Example: 30 items are loaded and the last
	 * has mode 812, so args end with BegintId:812 Forward:1 PageSize:30.
	 */
	final void loadMore() {
		int lastId = 0;
		int count = adapter.getCount();
		if (count > 0) {
			ChatMessage2 item = adapter.getItemAt(count - 1); 
			if (item != null) {
				lastId = item.getMode();
			}
		}

		String args = "SearchStr: SessionId:" + sessionId
				+ " BegintId:" + lastId + " Forward:1 PageSize:30";
		// lastId is also handed to the loader itself, and NotificationPageCallback receives the
		// page.
		new LocalDataLoader<ChatMessage2>(this, "LocalService_IM_SearchSessionMsg", args,
				lastId).execute(new NotificationPageCallback(this));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
			// The end counts as reached when the footer is attached to this list and the bottom of
			// the last visible child touches or passes the list's height.
			if (footerView.getParent() == listView
					&& listView.getChildAt(listView.getChildCount() - 1)
							.getBottom() >= listView.getHeight()) {
				// A load starts only when the footer's status is 0; showLoading is called before
				// loadMore.
				if (footerView.getStatus() == 0) {
					footerView.showLoading();
					loadMore();
				}
			} else {
				// Once the list is scrolled away from the end, a footer in status 2 or 3 is hidden
				// again. Other statuses are left as they are.
				if (footerView.getStatus() == 2
						|| footerView.getStatus() == 3) {
					footerView.hideAll();
				}
			}
	}

	/**
	 * Backs the list with a lazily created list of ChatMessage2. getCount is 0 until the first
	 * addItems call with non-null data.
	 */
	class FriendInvitingAdapter extends BaseAdapter {

		List<ChatMessage2> items;

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FriendInvitingItemView itemView = null;
			// A recycled view that is not a FriendInvitingItemView is replaced by a fresh
			// inflation, so the cast below cannot fail. The friend_inviting_item layout must have
			// a FriendInvitingItemView as its root.
			if (convertView == null || !(convertView instanceof FriendInvitingItemView)) {
				convertView = LayoutInflater.from(IMNotificationActivity.this)
						.inflate(R.layout.friend_inviting_item, null);
			}

			itemView = (FriendInvitingItemView) convertView;
			ChatMessage2 item = getItemAt(position);

			itemView.setItem(item);
			itemView.setOnClickDelegate(IMNotificationActivity.this);

			return itemView;
		}

		public ChatMessage2 getItemAt(int position) {
			// Positions are not range-checked; callers must pass an index below getCount.
			return items == null ? null : items.get(position);
		}

		/**
		 * Empties the list but keeps the same instance, so later addItems calls append to it.
		 */
		void clearItems() {
			if (items != null) {
				items.clear();
			}
		}

		/**
		 * Appends to whatever is already held; null data leaves the adapter unchanged.
		 */
		void addItems(List<ChatMessage2> data) {
			if (data != null) {
				if (this.items == null) {
					this.items = new ArrayList<ChatMessage2>();
				}
				this.items.addAll(data);
			}
		}
	}
	
	/**
	 * Sets flags on each message in place and skips null entries. Command messages get follow and
	 * fan flags from the local friends table. Family invites, checked for the current user, and
	 * join requests, checked for the sender, get a member count of 1 when
	 * FamilyHelper.checkMembership returns 0, and 0 otherwise.
	 */
	final void updateItemStates(List<ChatMessage2> notifications_) {
		if (notifications_ == null || notifications_.size() == 0) {
			return;
		}

		Iterator<ChatMessage2> iter = notifications_.iterator();

		// Per-uid caches of the last family id whose check gave state 0 (flagArray) or any other
		// state (countFlagArray). Each cache holds one family id per uid, so a result for another
		// family overwrites it. Example: two invites for family A with current uid 7: the first
		// calls checkMembership and stores A under 7, and the second is answered from the cache
		// without another call.
		SparseArray<String> flagArray = new SparseArray<String>();
		SparseArray<String> countFlagArray = new SparseArray<String>();
		
		int currentUid = AccountManager.getInstance().getCurrentUid(this);
		while (iter.hasNext()) {
			ChatMessage2 msg = iter.next();
			
			if (msg == null) {
				continue;
			} else if (msg instanceof CommandMessage) {
				CommandMessage command = (CommandMessage) msg;
				String userId = command.getText();
				// The command text is used as the user id for the friends lookup; a user not in
				// the table gets both flags false.
				ChatUser friend = FriendsDbManager.findFriend(this, userId);
				if (friend != null) {
					command.setFollowedFlag(friend.getFollows() == 1);
					command.setFanFlag(friend.getFans() == 1);
				} else {
					command.setFollowedFlag(false);
					command.setFanFlag(false);
				}
			} else if (msg instanceof FamilyInvite) {
				FamilyInvite invite = (FamilyInvite) msg;
				String familyId = invite.getValue();
				
				// An empty family id or a current uid of 0 skips the check and gives a member
				// count of 0.
				if (familyId == null || "".equals(familyId) || currentUid == 0) {
					invite.setMemberCount(0);
					continue;
				}
				
				String inQueueFamilyId = flagArray.get(currentUid);
				if (familyId.equals(inQueueFamilyId)) {
					invite.setMemberCount(1);
					continue;
				}
				
				String failedQueueFamilyId = countFlagArray.get(currentUid);
				if (familyId.equals(failedQueueFamilyId)) {
					invite.setMemberCount(0);
					continue;
				}
				
				int memberState = FamilyHelper.checkMembership(currentUid, familyId);
				if (memberState == 0) {
					invite.setMemberCount(1);
					flagArray.put(currentUid, familyId);
				} else {
					invite.setMemberCount(0);
					countFlagArray.put(currentUid, familyId);
				}
			} else if (msg instanceof FamilyJoinRequest) {
				FamilyJoinRequest request = (FamilyJoinRequest) msg;
				String familyId = request.getValue();
				ChatUser user = request.getSender();
				
				// Without a family id, a sender, or a non-zero sender uid, the request gets a
				// member count of 0 and no lookup is made.
				if (familyId == null || "".equals(familyId) || user == null) {
					request.setMemberCount(0);
					continue;
				}
				
				int uid = user.getUserId();
				if (uid == 0) {
					request.setMemberCount(0);
					continue;
				}
				
				// The caches are shared with the invite branch and keyed by uid, so a join request
				// from the current user reuses an invite's result for the same family.
				String inQueueFamilyId = flagArray.get(uid);
				if (familyId.equals(inQueueFamilyId)) {
					request.setMemberCount(1);
					continue;
				}
				
				String failedQueueFamilyId = countFlagArray.get(uid);
				if (familyId.equals(failedQueueFamilyId)) {
					request.setMemberCount(0);
					continue;
				}
				
				int memberState = FamilyHelper.checkMembership(uid, familyId);
				if (memberState == 0) {
					request.setMemberCount(1);
					flagArray.put(uid, familyId);
				} else {
					request.setMemberCount(0);
					countFlagArray.put(uid, familyId);
				}
			}
		}
	}

	@Override
	public void onItemAction(int action, ChatMessage2 item_) {
		if (item_ == null) {
			return;
		}
		
		switch (action) {
		case R.id.friend_inviting_item_img:
		{
			Intent intent = new Intent();
			intent.putExtra("WoStatus", 2);
			intent.putExtra("UserCryptId", item_.getText());
			intent.setClass(this, KongjianActivity.class);
			startActivity(intent);
			
			break;
		}
		case R.id.friend_inviting_item_bttn:
		{
			if (item_ instanceof CommandMessage) {
				CommandMessage command = (CommandMessage) item_;
				// A handled command that was accepted opens a chat with the sender and finishes
				// this activity. A handled command that was not accepted does nothing.
				if (command.isHandled()) {
					if (command.isAccepted()) {
						// 添加会话，并跳转
						
						ChatUser user = command.getSender();
						if (user != null) {
							// When the sender has no avatar, the icon falls back to the content of
							// the first saved type-1 contact for the sender's circle id. It stays
							// null if there is no such contact.
							final ImageSource avatar = user.getAvatar();
							String iconUrl = avatar != null ? avatar.toString() : null;
							if (avatar == null) {
								List<ChatMessage> contacts = IMDatabaseHelper.getContactsByType(this, 1, user.getCircleId());
								if (contacts != null && contacts.size() > 0) {
									ChatMessage contact = contacts.get(0);
									if (contact != null) {
										iconUrl = contact.getContent();
									}
								}
							}
							
							// Saves a type-1 contact for the sender, stamped with the current
							// time. Its id, type and name are then passed to
							// IMConversationActivity.
							ChatMessage savedContact = IMDatabaseHelper.saveContact(this,
									1, "", user.getCircleId(),
                                    user.getNickname(), iconUrl, "",
									Calendar.getInstance().getTimeInMillis());
							
							Intent intent = new Intent();
							IMConversationActivity.putConversationExtras(intent,
									savedContact.getId(), savedContact.getType(),
									savedContact.getName(),
									user.getCircleId(), 0);
							intent.setClass(this, IMConversationActivity.class);
							startActivity(intent);
							
							finish();
						}
					}
					
					break;
				}
				
				// An unhandled command sends a friend request, but only when there is a sender and
				// the current uid is not 0.
				ChatUser user = command.getSender();
				if (user != null) {
					int uid = AccountManager.getInstance().getCurrentUid(this);
					if (uid != 0) {
						addFriend(uid, user.getUserId(), user.getCircleId());
					}
				}
			} else if (item_ instanceof FamilyJoinRequest) {
				FamilyJoinRequest request = (FamilyJoinRequest) item_;
				
				// With payload 1, a type-6 contact keyed by the message value is saved, its
				// conversation opens, and the method returns. Any other payload invites the sender
				// to that family instead.
				int payload = request.getPayload();
				if (payload == 1) {
					String familyId = request.getValue();
					ChatMessage savedContact = IMDatabaseHelper.saveContact(this,
							6, familyId, "",
                            request.getIcon(), null, "",
							Calendar.getInstance().getTimeInMillis());
					
					Intent intent = new Intent();
					IMConversationActivity.putConversationExtras(intent,
							savedContact.getId(), savedContact.getType(),
							savedContact.getName(), familyId, 0);
					intent.setClass(this, IMConversationActivity.class);
					startActivity(intent);
					
					finish();
					return;
				}

				// The sender's nickname becomes the name in the progress text; only a non-zero
				// sender uid goes ahead.
				ChatUser user = request.getSender();
				if (user != null) {
					int userId = user.getUserId();
					if (userId != 0) {
						String targetCryptId = user.getCircleId();
						String text = user.getNickname();

						String circleCryptId = request.getValue();

						String anchorCryptId = request.getIcon();
						
						inviteToFamily(userId, targetCryptId,
								circleCryptId, text);
					}
				}
			} else if (item_ instanceof FamilyInvite) {
				FamilyInvite invite = (FamilyInvite) item_;
				
				int payload = invite.getPayload();
				// Takes the same payload-1 path as join requests. Otherwise the current user joins
				// the family in the message value, with the message icon passed as the anchor
				// circle id, provided the uid is not 0.
				if (payload == 1) {
					String familyId = invite.getValue();
					ChatMessage savedContact = IMDatabaseHelper.saveContact(this,
							6, familyId, "",
                            invite.getIcon(), null, "",
							Calendar.getInstance().getTimeInMillis());
					Intent intent = new Intent();
					IMConversationActivity.putConversationExtras(intent,
							savedContact.getId(), savedContact.getType(),
							savedContact.getName(), familyId, 0);
					intent.setClass(this, IMConversationActivity.class);
					startActivity(intent);
					
					finish();
					return;
				}

				int uid = AccountManager.getInstance().getCurrentUid(this);
				String circleCryptId = invite.getValue();
				String anchorCircleId = invite.getIcon();
				
				if (uid != 0) {
					joinFamily(uid, circleCryptId, anchorCircleId);
				}
			}
			
			break;
		}
		}
	}

	/**
	 * Shows the progress dialog before starting FriendAddThread, which receives this activity
	 * along with both ids.
	 */
	private void addFriend(int userId, int targetId, String targetCircleId) {
		progressDialog = LoadingDialog.create(this);
		progressDialog.setMessage("正在添加好友...");
		progressDialog.show();

		new FriendAddThread(this, userId, targetId, targetCircleId).start();
	}

	private void joinFamily(int circleUserId, String circleId, String anchorCircleId) {
		progressDialog = LoadingDialog.create(this);
		progressDialog.setMessage("正在加入该家族...");
		progressDialog.show();

		new FamilyJoinThread(this, circleUserId, circleId, anchorCircleId).start();
	}

	private void inviteToFamily(int circleUserId, String targetCircleId,
			String circleId, String inviteName) {
		progressDialog = LoadingDialog.create(this);
		// Names the person being added when a nickname is known; otherwise it falls back to a
		// generic applicant text.
		if (inviteName != null && !"".equals(inviteName)) {
			progressDialog.setMessage("正在将" + inviteName + "加入家族...");
		} else {
			progressDialog.setMessage("正在将申请人加入家族...");
		}
		progressDialog.show();

		new FamilyOperationThread(this, circleUserId, circleId, targetCircleId,
				inviteName).start();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// ListView positions include header rows, so the header count is subtracted before
		// indexing the adapter. Long presses on headers or on rows that are not item views, such
		// as the footer, open nothing.
		int headerViewsCount = listView.getHeaderViewsCount();

		if (position >= headerViewsCount) {
			position -= headerViewsCount;
			if (view != null && view instanceof FriendInvitingItemView) {
				ChatMessage2 item = adapter.getItemAt(position);
				if (item != null) {
					LinearLayout operateView = (LinearLayout) LayoutInflater.from(this)
							.inflate(R.layout.im_notification_message_operate, null);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.BOTTOM;
					
					// A bottom-anchored popup with a delete button slides up in and down out.
					// DeleteNotificationClickListener receives both the item and the popup.
					AnimatedPopup popup = new AnimatedPopup(this, operateView,
							params, R.anim.trans_up_in, R.anim.trans_down_out);
					
					Button deleteButton = (Button) operateView.findViewById(R.id.im_notification_message_operate_delete);
					deleteButton.setOnClickListener(new DeleteNotificationClickListener(this, item, popup));
					
					popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				}
			}
		}
		// Always consumes the long press, so no item click follows it.
		return true;
	}
}
