/*
 * Shows the info screen for a chat session with one other user, built from the session title,
 * current user number, other user's id and session id in the launching intent. Its list holds one
 * row from ChatInfoAdapter. Clicks in that row open the other user's profile, a friend picker with
 * that user preselected, message search or a clear-conversation confirmation popup, or they start
 * quitting the session on a background thread. A receiver registered in onCreate and unregistered
 * in onDestroy closes the screen on "updateconversation". A result of 1 from message search is
 * passed back to the caller before the screen closes.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.ScaleImageView;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.message.SimpleOwner;

import java.util.ArrayList;

/**
 * 聊天信息
 */
public class ChatInfoActivity extends BaseAty implements
		AbsListView.OnScrollListener {

	private ImageButton backButton;
	private ChatInfoAdapter adapter;
	private PullToRefreshListView listView;
	/**
	 * Id of the other party, from the "OtherId" extra; it drives the avatar, the profile launch
	 * and the user preselected in the friend picker.
	 */
	private String otherUserId;
	/**
	 * Session id from the "SessionId" extra, 0 when that extra is missing; it is passed to message
	 * search, the friend picker and quitSession.
	 */
	int sessionId;
	CommonPopupWindow popupWindow;
	private String sessionTitle;
	private String curUserNo;
	private ConversationUpdateReceiver updateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_info_activity);

		// onDestroy nulls the receiver after unregistering it, so each created instance builds a
		// fresh one here.
		if (updateReceiver == null) {
			updateReceiver = new ConversationUpdateReceiver();
		}
		// The action must match the string ConversationUpdateReceiver compares against, or the
		// broadcast would not close this screen.
		IntentFilter filter = new IntentFilter("updateconversation");
		registerReceiver(updateReceiver, filter);
		// initViews runs after setContentView because it looks up the top bar and the list in that
		// layout.
		initViews();
	}

	@Override
	protected void onDestroy() {
		// The null check keeps the receiver from being unregistered twice; unregistering one that
		// is not registered throws IllegalArgumentException.
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
			updateReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Adapter for a fixed one-row list. That row holds every control on this screen, and all its
	 * clicks go through ItemClickListener, which picks the action by view id.
	 */
	public class ChatInfoAdapter extends BaseAdapter {
		final ChatInfoActivity activity = ChatInfoActivity.this;

		public ChatInfoAdapter() {
			super();
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		public int getCount() {
			return 1;
		};

		public Object getItem(int position) {
			return position;
		};

		public long getItemId(int position) {
			return position;
		};

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; listeners and the avatar are set again on every
			// call, so reuse carries over nothing stale.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatInfoActivity.this)
						.inflate(R.layout.chat_info_listview, parent, false);
			}
			ScaleImageView otherImage = (ScaleImageView) convertView
					.findViewById(R.id.chat_info_imageother);
			otherImage.setOnClickListener(new ItemClickListener());

			loadOtherAvatar(otherImage);
			ScaleImageView addButton = (ScaleImageView) convertView
					.findViewById(R.id.chat_info_imageadd);
			addButton.setOnClickListener(new ItemClickListener());
			LinearLayout layout = (LinearLayout) convertView
					.findViewById(R.id.chat_info_search);
			layout.setOnClickListener(new ItemClickListener());
			layout = (LinearLayout) convertView
					.findViewById(R.id.chat_info_clear);
			layout.setOnClickListener(new ItemClickListener());
			layout = (LinearLayout) convertView
					.findViewById(R.id.chat_info_stick);
			layout.setOnClickListener(new ItemClickListener());
			TextView stickNote = (TextView) convertView
					.findViewById(R.id.chat_info_sticktext);
			Button quitButton = (Button) convertView
					.findViewById(R.id.chat_info_quit);
			quitButton.setOnClickListener(new ItemClickListener());
			return convertView;
		}

		class ItemClickListener implements View.OnClickListener {
			final ChatInfoAdapter adapter = ChatInfoAdapter.this;


			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.chat_info_imageother:
					Intent intent = new Intent();
					intent.putExtra("WoStatus", 2);
					intent.putExtra("UserCryptId", otherUserId);
					intent.setClass(ChatInfoActivity.this, KongjianActivity.class);
					startActivity(intent);
					break;
				case R.id.chat_info_imageadd:
					// The other party goes into a one-item preselection list by its id, stored as
					// the circle id. The list is sent with the session id and the returntype and
					// preSelectedLock extras.
					ArrayList<ChatUser> preSelected = new ArrayList<ChatUser>();
					ChatUser otherUser = new ChatUser();
					otherUser.setCircleId(otherUserId);
					preSelected.add(otherUser);
					intent = new Intent(ChatInfoActivity.this,
							IMFriendsSearchActivity.class);
					intent.putExtra("returntype", 3);
					intent.putExtra("preSelectedLock", true);
					intent.putExtra("sessionid", sessionId);
					if (preSelected != null) {
						intent.putExtra("preSelected", preSelected);
					}
					startActivity(intent);
					break;
				case R.id.chat_info_search:
					intent = new Intent(ChatInfoActivity.this,
							MsgSearchActivity.class);
					intent.putExtra("SessionId", sessionId);
					// Request code 1 is the one onActivityResult checks for.
					startActivityForResult(intent, 1);
					break;
				case R.id.chat_info_clear:
					LinearLayout layout = (LinearLayout) LayoutInflater
							.from(ChatInfoActivity.this).inflate(
									R.layout.chatnote_delete_popup, null);
					// The confirmation popup fills the width, sits at the bottom and slides up in
					// and down out; both its buttons get the popup so they can close it.
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
					AnimatedPopup popup = new AnimatedPopup(
							ChatInfoActivity.this, layout, params,
							R.anim.trans_up_in, R.anim.trans_down_out);
					Button bttn = (Button) layout
							.findViewById(R.id.chatnote_bttn_clear);
					bttn.setOnClickListener(new ClearConversationClickListener(
							this, popup));
					bttn = (Button) layout.findViewById(R.id.chatnote_bttn_cancel);
					bttn.setOnClickListener(new DismissPopupClickListener(this,
							popup));
					popup.showAtLocation(getWindow().getDecorView(),
							Gravity.CENTER, 0, 0);
					break;
				case R.id.chat_info_quit:
					quitSession(sessionId);
					break;
				}
			}
		}
	}

	private void initViews() {
		// Missing string extras come back null and the session id falls back to 0; nothing here
		// checks them.
		Intent intent = getIntent();
		sessionTitle = intent.getStringExtra("SessionTitle");
		curUserNo = intent.getStringExtra("CurUserNo");
		otherUserId = intent.getStringExtra("OtherId");
		sessionId = intent.getIntExtra("SessionId", 0);

		backButton = (ImageButton) findViewById(R.id.topbar_btn_back);
		backButton.setOnClickListener(new BackClickListener());
		TextView title = (TextView) findViewById(R.id.topbar_txt_title);
		title.setText("聊天信息");

		listView = (PullToRefreshListView) findViewById(R.id.chat_info_listview);
		// Head and footer heights of 0 leave the pull-to-refresh list showing only the single
		// adapter row.
		listView.setTopHeadHeight(0);
		listView.setBottomFooterHeight(0);
		adapter = new ChatInfoAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}

	/**
	 * 退出指定的会话
	 * 
	 * @param sessionId
	 */
	public void quitSession(int sessionId) {
		// DeleteChatRunnable runs on a new thread instead of the UI thread, and each call starts
		// another thread.
		Thread thread = new Thread(new DeleteChatRunnable(this, sessionId));
		thread.start();
	}

	public void loadOtherAvatar(ScaleImageView imageView) {
		// The avatar is loaded for the other party's id, with chatinfo_userdefault as the fallback
		// drawable.
		imageView.loadEntityWithResource(new SimpleOwner(otherUserId),
				R.drawable.chatinfo_userdefault);
	}

	/**
	 * Both scroll callbacks are empty; they exist because the activity registers itself as the
	 * list's OnScrollListener.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	private class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.topbar_btn_back:
				finish();
				break;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result of 1 from message search (request code 1) is forwarded to this screen's
		// caller, and the screen then closes; any other result leaves it open.
		switch (requestCode) {
		case 1:
			if (resultCode == 1) {
				setResult(resultCode, data);
				finish();
			}

			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class ConversationUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// An "updateconversation" broadcast closes the screen; a null action or any other
			// action is ignored.
			String action = intent.getAction();
			if (action != null) {
				if ("updateconversation".equals(action)) {
					finish();
				}
			}
		}

	}
}
