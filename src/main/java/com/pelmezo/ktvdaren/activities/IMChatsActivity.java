/*
 * Shows the user's conversation list and opens the matching screen for each kind of conversation.
 * onCreate builds the views and the main-looper handler. Each resume starts a ChatListLoader with
 * forceRefresh true, registers a ChatsReceiver for IMService.ACTION_CHATS_UPDATE that reloads with
 * false, and reports the foreground to IMService. onPause unregisters the receiver, clears the
 * handler queue and reports the background, so update broadcasts are handled only while the screen
 * is resumed. A tap goes to a screen chosen by ChatMessage.getType(). A long press opens a bottom
 * popup whose clear and delete buttons act on the pressed entry, and the handler puts what 1 lists
 * into the ChatAdapter.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.family.FamilyActivityGroup;
import com.pelmezo.ktvdaren.adapter.ChatAdapter;
import com.pelmezo.ktvdaren.im.ImHelper;
import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdaren.model.BasicTopMenubar;
import com.pelmezo.ktvdaren.model.ChatItemView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.FamilyMessage;
import com.pelmezo.ktvdarenlib.model.message.IMTextSession;
import com.pelmezo.ktvdarenlib.model.message.Playlist;

import java.util.List;

/**
 * As ChatItemView.ItemClickDelegate, rows can report taps on parts of a row through
 * onMessageClick; this activity is passed twice to the ChatAdapter constructor.
 */
public class IMChatsActivity extends BaseAty implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener ,ChatItemView.ItemClickDelegate, AbsListView.OnScrollListener{
	private static final String TAG = IMChatsActivity.class.getSimpleName();

	private PullToRefreshListView listView;
	private BasicTopMenubar menubar;
	private View backButton;
	private View addChatButton;
	private View emptyView;

	private ChatAdapter adapter;
	ChatsHandler handler;
	private int screenHeight;

	private TextView stickButton;//置顶状态后的显示
	private TextView clearButton;
	private TextView deleteButton;
	private TextView shieldButton;
	/**
	 * Non-null only from onResume to onPause; the null check in onPause keeps it from being
	 * unregistered twice.
	 */
	private BroadcastReceiver receiver;
	/**
	 * Replaced on every long press; OperateClickListener dismisses whichever popup is current.
	 */
	private AnimatedPopup popupWindow;
	/**
	 * A new dialog is made for each clear action.
	 */
	CommonPopupWindow progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_list_activity);
		initViews();
		setupList();
		handler = new ChatsHandler();
		ImHelper.resendPending(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadConversations(true);
		receiver = new ChatsReceiver();
		IntentFilter filter = new IntentFilter(IMService.ACTION_CHATS_UPDATE);
		// A new receiver is made and registered on every resume, to pair with the unregister in
		// onPause.
		this.registerReceiver(receiver, filter);
		ImHelper.startSleepService(this, 0L);
		// Sent on each resume; the false counterpart is sent in onPause and onDestroy.
		Intent intent = new Intent(IMService.ACTION_UI_FOREGROUND);
		intent.putExtra("isIMUIForeground", true);
		intent.setClass(this, IMService.class);
		startService(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// Drops list results queued before the pause; the next resume starts a new load
			// anyway.
			handler.removeCallbacksAndMessages(null);
		}
		if(receiver != null){
			// Set to null so that the next onPause without a resume in between skips the
			// unregister.
			this.unregisterReceiver(receiver);
			receiver = null;
		}
		Intent intent = new Intent(IMService.ACTION_UI_FOREGROUND);
		intent.putExtra("isIMUIForeground", false);
		intent.setClass(this, IMService.class);
		startService(intent);
	}
	
	private void initViews() {
		menubar = (BasicTopMenubar) findViewById(R.id.im_chat_list_menubar);
		backButton = menubar.findViewById(R.id.im_chat_list_menubar_back);
		addChatButton = menubar.findViewById(R.id.im_chat_list_menubar_add_new_chat);
		listView = (PullToRefreshListView) findViewById(R.id.im_chat_list_listview);
		emptyView = findViewById(R.id.im_chat_list_txt_no_chat);
	}

	private void setupList() {
		backButton.setOnClickListener(this);
		addChatButton.setOnClickListener(this);
		screenHeight = ScreenUtil2.getScreenHeight(this);
		// The same sizing rule as the share list: the screen height minus twice the divider
		// height.
		listView.setTopHeadHeight(screenHeight - listView.getDividerHeight() * 2);
		listView.setHeaderDividersEnabled(false);
		listView.setOnScrollListener(this);
		adapter = new ChatAdapter(this, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setEmptyView(emptyView);
		((View)listView.getParent()).setBackgroundResource(R.drawable.new_set_bg);
		((View)listView.getParent()).setPadding(0, 0, 0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sends the background state again, even though onPause has already sent it once.
		Intent intent = new Intent(IMService.ACTION_UI_FOREGROUND);
		intent.putExtra("isIMUIForeground", false);
		intent.setClass(this, IMService.class);
		startService(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.im_chat_list_menubar_back:
				Log.d("IMChatsActivityLog","消息页面返回");
				finish();
				break;
			// Friend search is opened with returntype 1, and the case then falls through to
			// default, which only breaks.
			case R.id.im_chat_list_menubar_add_new_chat:
				Log.d("IMChatsActivityLog","跳转到好友选择界面");
				Intent intent = new Intent();
				intent.putExtra("returntype",1);
				intent.setClass(IMChatsActivity.this,IMFriendsSearchActivity.class);
				startActivity(intent);
			default:
				break;
		}
	}

	void loadConversations(boolean forceRefresh) {
		// Each call starts a separate loader thread; calls from resume and from broadcasts can
		// overlap.
		new ChatListLoader(this, forceRefresh).start();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	private int lastFirstVisible;   									//上次首可视子项索引
	private int lastTop;        										//上次首可视子项距顶部距离
	private int upScrollCount;  										//上滑计数
	private int downScrollCount;										//下滑计数

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {

		int firstVisible = view.getFirstVisiblePosition();				//首可视子项索引
		View itemView = view.getChildAt(0);							//首可视子项
		if(itemView == null) {
			return;
		}
		int top = itemView.getTop();									//获取首可视子项距顶部距离

		// An up move needs a larger first index, or the same index with a smaller top. Three in a
		// row, past index 0, hide the bar.
		if(firstVisible > lastFirstVisible ||							//第一次判断:
				(firstVisible == lastFirstVisible && top < lastTop)) {	//判断是否能确认上滑否则跳过
			downScrollCount = 0;										//清零下滑计数
			upScrollCount ++;											//累计上滑计数
			if(upScrollCount >= 3 && firstVisible > 0) {				//第二次判断：判断上滑有效否则跳过
				hideMenubar();
				listView.setBottomFooterHeight(0);
				upScrollCount = 0;										//清零本次上滑计数
			}
		}

		// The mirror test for down moves, with no index condition; three in a row show the bar
		// again.
		if(firstVisible < lastFirstVisible ||							//同上，判断下滑
				(firstVisible == lastFirstVisible && top > lastTop) ) {
			upScrollCount  = 0;
			downScrollCount ++;
			if(downScrollCount >= 3) {
				showMenubar();
				downScrollCount = 0;
			}
		}
		lastFirstVisible = firstVisible;	//保存本次滚动参数
		lastTop = top;
	}

	void hideMenubar() {
		if (menubar != null && menubar.isMenubarShown())
			menubar.hideMenubar();
	}


	void showMenubar() {
		if (menubar != null && menubar.isHidden())
			menubar.showMenubar();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header taps are ignored; getItemAtPosition takes the raw position and handles the
		// headers itself.
		if (position >= listView.getHeaderViewsCount()) {
			Object object = listView.getItemAtPosition(position);
			if (object != null && object instanceof ChatMessage) {
				ChatMessage entry = (ChatMessage) object;
				Intent intent = new Intent();
				// getType picks both the target screen and the subclass to cast to. Types 1
				// (IMTextSession), 2 (Playlist) and 6 (FamilyMessage) open IMConversationActivity.
				// Type 3 opens system messages, 4 notification tabs and 5 one notification; other
				// types do nothing. Each object must be that subclass, or its cast throws.
				switch (entry.getType()) {
				case 1:
					IMConversationActivity
							.putConversationExtras(intent, ((IMTextSession) object).getSessionId(),
									((IMTextSession) object).getType(),
									((IMTextSession) object).getTitle(),
									((IMTextSession) object).getUserId(), 0);
					intent.setClass(this, IMConversationActivity.class);
					startActivity(intent);
					break;
				case 2:
					IMConversationActivity
							.putConversationExtras(intent, ((Playlist) object).getSessionId(),
									((Playlist) object).getType(),
									((Playlist) object).getTitle(),
									((Playlist) object).getTargetId(), 0);
					intent.setClass(this, IMConversationActivity.class);
					startActivity(intent);
					break;
				case 3:					//系统消息会话列表
					intent.setClass(this, MsgSystemTabActivity.class);
					startActivity(intent);
					break;
				case 4:				//通知会话列表
					intent.setClass(this, MsgNotificationsTabActivity.class);
					// The notification screens get only the session id; there are no conversation
					// extras.
					intent.putExtra("sessionId", entry.getSessionId());
					startActivity(intent);
					break;
				case 5:			//通知会话
					intent.setClass(this, IMNotificationActivity.class);
					intent.putExtra("sessionId", entry.getSessionId());
					startActivity(intent);
					break;
				case 6:
					IMConversationActivity
							.putConversationExtras(intent, ((FamilyMessage) object).getSessionId(),
									((FamilyMessage) object).getType(),
									((FamilyMessage) object).getTitle(),
									((FamilyMessage) object).getFamilyId(), 0);
					intent.setClass(this, IMConversationActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header positions are skipped like in onItemClick, but the press is still consumed by the
		// return below.
		if (position >= listView.getHeaderViewsCount()) {
			Object object = listView.getItemAtPosition(position);
			if(object != null && object instanceof ChatMessage){
				switch (((ChatMessage) object).getType()) {
				// System-message and notification-list rows get no popup.
				case 3:					//系统消息会话列表
					break;
				case 4:				//通知会话列表
					break;
				default:
					// Inflated fresh on every long press, so the button fields always point at the
					// popup now showing.
					LinearLayout operateview = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.chat_operate_popup ,null);
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT,
							Gravity.BOTTOM);
					popupWindow = new AnimatedPopup(this, operateview, layoutParams, R.anim.trans_up_in, R.anim.trans_down_out);
					//置顶等操作
					stickButton = (TextView) operateview.findViewById(R.id.im_chat_list_bottom_stick);
					clearButton = (TextView) operateview.findViewById(R.id.im_chat_list_bottom_clear);
					deleteButton = (TextView) operateview.findViewById(R.id.im_chat_list_bottom_delete);
					shieldButton = (TextView) operateview.findViewById(R.id.im_chat_list_bottom_shield);
					// Each of the four buttons gets its own listener bound to this entry; each
					// listener dismisses the popup before acting.
					shieldButton.setOnClickListener(new OperateClickListener((ChatMessage)object));
					clearButton.setOnClickListener(new OperateClickListener((ChatMessage)object));
					deleteButton.setOnClickListener(new OperateClickListener((ChatMessage)object));
					stickButton.setOnClickListener(new OperateClickListener((ChatMessage)object));
					View decorView = this.getWindow().getDecorView();
					// Shown over the decor view; the layout params put the content at the bottom
					// of the screen.
					popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
					break;
				}
			}
		}
		// Returning true consumes the long press in every case, so no item click follows it.
		return true;
	}

	@Override
	public void onMessageClick(ChatMessage entry, View view) {
		// Only a tap on the row image of a type 6 FamilyMessage does anything: it opens
		// FamilyActivityGroup with the family id as layout, the title, and beShow false.
		if (entry != null) {
			switch (view.getId()) {
			case R.id.chat_list_item_img:
				switch (entry.getType()) {
				case 6:
					String title = "";
					boolean beShow = false;
					String layout = "";
					if (entry instanceof FamilyMessage) {
						title = ((FamilyMessage) entry).getTitle();
						layout = ((FamilyMessage) entry).getFamilyId();

						Intent intent = new Intent(IMChatsActivity.this, FamilyActivityGroup.class);
						FamilyActivityGroup.startFamilyGroup(intent, layout, title, beShow);
						startActivity(intent);
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}

		}
	}
	class OperateClickListener implements View.OnClickListener{
		final IMChatsActivity activity = IMChatsActivity.this;
		ChatMessage entry;
		public OperateClickListener(ChatMessage entry){
			this.entry = entry;
		}
		@Override
		public void onClick(View v){
			if(popupWindow != null){
				// Dismissed before any action, so the popup closes even for buttons with no case
				// below.
				popupWindow.dismiss();
			}
			switch (v.getId()){
				case R.id.im_chat_list_bottom_clear:
					progressDialog = new CommonPopupWindow(IMChatsActivity.this);
					// Set up with a ClearChatCallback2 bound to this listener, then shown at once
					// by showNow.
					progressDialog.showFor("正在清空,请稍后！",
							500, 0, false, new ClearChatCallback2(this));
					if (progressDialog != null) {
						progressDialog.showNow();
					}
					StringBuilder mClearStringBuilder = new StringBuilder();
					String sessionId = "";
					// The query text is SessionId: followed by the id; for example, session 42
					// gives SessionId:42.
					sessionId = String.valueOf(entry.getSessionId());
					mClearStringBuilder.append("SessionId:").append(sessionId);
					// Executes the LocalService_IM_DeleteConversation request with that text and
					// reports to a ChatListLoadCallback bound to this listener.
					new LocalDataLoader<ChatMessage2>(IMChatsActivity.this,
							"LocalService_IM_DeleteConversation", mClearStringBuilder.toString())
							.execute(new ChatListLoadCallback(this));
					break;
				case R.id.im_chat_list_bottom_delete:
					// The contact is deleted from the database first. The row is removed from the
					// adapter only if that succeeds, and the list is redrawn only if the adapter
					// actually removed it.
					if(IMDatabaseHelper.deleteContact(IMChatsActivity.this,
							entry.getSessionId())){
						if(adapter.removeEntity(entry)){
							adapter.notifyDataSetChanged();
						}
					}
					break;
				default:break;
			}
		}

	}
	@SuppressLint("HandlerLeak")
	class ChatsHandler extends Handler {

		public ChatsHandler() {
			// Main looper, so adapter changes in handleMessage happen on the UI thread.
			super(getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (adapter != null) {
					// Only the List type is checked by the cast at run time, not its elements.
					adapter.setItems((List<ChatMessage>) msg.obj);
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}

	}

	class ChatsReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			// The filter admits only this action, and the null check also covers intents with no
			// action; sendBy is used only in the log.
			if(intentAction != null && IMService.ACTION_CHATS_UPDATE.equals(intentAction)){
				String sendBy = intent.getStringExtra("sendBy");
				Log.d(TAG, "BroadCast: chat update, send from " + sendBy);
				// Reloads with forceRefresh false, while onResume passes true.
				loadConversations(false);
			}
		}

	}

}
