/*
 * Shows one chat session and lets the user send text with faces and @-mentions, pictures from the
 * gallery or camera, and hold-to-record voice clips. Resending and each of the three send paths
 * follow the same route: build the message, stamp it with the later of now and the last listed
 * message's time, insert it with IMDatabaseHelper to get its id, reload the list with
 * searchMessages in mode 2, then enqueue a type-6 request on IMSendService keyed by that id and
 * tagged with the session id. The messages come from a ConversationMsgHelper, and MessageAdapter
 * renders them. A broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * reloads or patches the list when chats change or a send finishes. The input bar, the
 * voice-recording states and the emotion, more and keyboard panels all live in one bit field,
 * uiFlags. Only setInputMode, setVoiceMode and setPanelMode change it, and applyUiChanges then
 * updates just the views whose bits flipped.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.family.FamilyActivityGroup;
import com.pelmezo.ktvdaren.activities.live.LiveRoomAty;
import com.pelmezo.ktvdaren.box.live.ThunderBoxLiveRoomAty;
import com.pelmezo.ktvdaren.im.FilePlayer;
import com.pelmezo.ktvdaren.im.FileRecorder;
import com.pelmezo.ktvdaren.im.ConversationMsgHelper;
import com.pelmezo.ktvdaren.im.ImHelper;
import com.pelmezo.ktvdaren.im.IMSendService;
import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdaren.im.VoiceHub;
import com.pelmezo.ktvdaren.model.IMConversationAssignMsgItem;
import com.pelmezo.ktvdaren.model.IMConversationImgItem;
import com.pelmezo.ktvdaren.model.IMConversationInviteToEnterLiveRoomItem;
import com.pelmezo.ktvdaren.model.IMConversationInviteToVODLiveItem;
import com.pelmezo.ktvdaren.model.IMConversationMusicShareItem;
import com.pelmezo.ktvdaren.model.IMConversationSystemMsgItem;
import com.pelmezo.ktvdaren.model.IMConversationTextEmoteItem;
import com.pelmezo.ktvdaren.model.IMConversationUnknowItem;
import com.pelmezo.ktvdaren.model.IMConversationVoiceItem;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.text.FaceHelper;
import com.pelmezo.ktvdaren.text.FaceItem;
import com.pelmezo.ktvdaren.text.SpanConfig;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdaren.util.UiStyles;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.SongInfo;
import com.pelmezo.ktvdarenlib.model.live.RoomShare;
import com.pelmezo.ktvdarenlib.model.message.ArticleShare;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.InviteChatMessage;
import com.pelmezo.ktvdarenlib.model.message.InviteMessage;
import com.pelmezo.ktvdarenlib.model.message.MessageFactory3;
import com.pelmezo.ktvdarenlib.model.message.MusicShare;
import com.pelmezo.ktvdarenlib.model.message.PictureMessage;
import com.pelmezo.ktvdarenlib.model.room.RoomInfo;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Subclasses must supply updateTitle and may override getLayoutResId and getTopHeadHeight. The
 * activity is itself the touch listener for the speak button, the scroll listener for the message
 * list and the listener for voice recording.
 */
public abstract class ConversationActivity extends BasicActivity implements View.OnTouchListener,
		AbsListView.OnScrollListener, FileRecorder.RecorderListener {

	String TAG = ConversationActivity.class.getSimpleName();

	/**
	 * Set when the input box is tapped or the delete face is pressed, and cleared when a face is
	 * inserted. It is exposed only through isSelectionPending.
	 */
	private boolean selectionPending = false;

	/**
	 * Used only for the scroll-to-bottom task, so that scheduleScrollToBottom can drop a pending
	 * post before it posts again.
	 */
	private Handler handler = new Handler();

	/**
	 * If a popup is still held when the screen is destroyed, onDestroy force-dismisses it and
	 * clears the reference.
	 */
	CommonPopupWindow commonPopup = null;

	/**
	 * Runs the keyboard show and hide tasks 50 ms after they are requested.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Working copy of the input text that face insertion, face deletion and @-insertion slice
	 * using the box's selection. The substring calls assume it matches the box, so the selection
	 * indexes stay in range. Sending resets it to an empty string.
	 */
	String inputText = "";
	/**
	 * Cursor position handed to SpanConfig after a face edit. It is always set from the selection
	 * end taken before the edit.
	 */
	int pendingCursor = 0;

	private ChatBroadcastReceiver chatReceiver = null;

	/**
	 * finish() sets this to 1 before the activity starts finishing, so onPause can tell a real
	 * finish apart from other teardown before it reports that the chat UI left the foreground.
	 */
	private int finishFlag;

	/**
	 * While 1, pausing counts as leaving the chat UI and is reported to IMService. It is set to 0
	 * before the chat-info, group-info and member-search screens are opened, so those pauses are
	 * not reported. onResume sets it back to 1.
	 */
	int foregroundFlag = 1;

	/**
	 * The defaults here are replaced in initViews from the intent extras. The session id filters
	 * broadcasts, keys the draft and is attached to every send request.
	 */
	int sessionId = 2;
	/**
	 * Kind of session. Form 1 puts targetId into the message subtitle and opens ChatInfoActivity.
	 * Forms 2 and 6 put it into the title and show the @ button. Form 6 opens the family screen.
	 */
	int sessionForm = 1;
	private String sessionTitle = "";

	/**
	 * Read from the "toNo" extra. It is the single other user for form 1, or the group id for form
	 * 2, judging by the extras passed to the info screens.
	 */
	String targetId = "";

	/**
	 * Encrypted id of the signed-in account. getView compares it with each message's getText() to
	 * decide whether a row is the user's own. If no account is found, it stays empty.
	 */
	String curUserNo = "";
	String curUserName = "";

	private Runnable scrollRunnable = new ConversationScrollToBottomTask(this);

	/**
	 * Handles the six actions registered in onCreate. Only the first two check that the broadcast
	 * concerns this session.
	 */
	class ChatBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action != null) {
				if (IMService.ACTION_CHATS_UPDATE.equals(action)) {
					Log.d(TAG, "接受到消息变更的广播");

					int[] chatids = null;

					boolean flag = false;

					if (intent != null) {
						chatids = intent.getIntArrayExtra("chatIds");
					}

					// The list is reloaded only when this session's id is among the changed chat
					// ids. A missing or empty array is ignored.
					if (chatids != null && chatids.length > 0) {
						for (int i = 0; i < chatids.length; i++) {
							if (chatids[i] == sessionId) {
								flag = true;
								break;
							}
						}
					}

					if (flag) {
						// 刷新数据
						if (messageAdapter != null) {
							// This is the same mode-2 reload that the send paths run after they
							// insert a message locally.
							messageAdapter.setLoadMode(2);
							messageAdapter.searchMessages(2, sessionId, "");
						}
					}
				} else if (IMSendService.ACTION_REQUEST_UPDATE.equals(action)) {
					if (intent != null && intent.getExtras() != null) {
						Bundle bundle = intent.getExtras();
						int requestType = IMSendService.getRequestType(bundle);

						// Type 6 is the request type this class enqueues for sends. A finished
						// send for this session reloads just that one message by its id, so its
						// sending state can refresh.
						if (requestType == 6) {
							int conversationId = bundle.getInt("SessionId");
							if (conversationId == sessionId) {
								Log.d(TAG, "消息发送完成，接收广播，更新界面");
								Serializable serializable = IMSendService.getRequestData(bundle);
								if (serializable != null && serializable instanceof ChatMessage2) {
									if (messageAdapter != null) {
										messageAdapter.replaceMessage(((ChatMessage2) serializable).getMode());
									}
								}
							}
						}
					}
				} else if ("updateconversation".equals(action) || "deleteselfupdate".equals(action)) {
					// Going through finish() also stops voice playback and saves the draft.
					ConversationActivity.this.finish();
				} else if ("clearconversation".equals(action)) {
					// clearMessages does not notify the list itself, so the redraw is requested
					// here.
					messageAdapter.clearMessages();
					messageAdapter.notifyDataSetChanged();
				} else if ("updategroupname".equals(action)) {
					// The new name arrives inside a nested bundle, "data", under the key
					// "groupname". The subclass then shows it through updateTitle.
					Bundle bundle = intent.getExtras().getBundle("data");
					sessionTitle = bundle.getString("groupname");

					updateTitle(sessionTitle);
				}
			}
		}
	}

	/**
	 * The old row is deleted and removed from the list, then the message is inserted again with a
	 * fresh time, so it sorts to the end under a new id before it is requeued.
	 */
	void resendMessage(ChatMessage2 messageEntity) {
		IMDatabaseHelper.deleteMessage(this, messageEntity.getMode());

		if (messageAdapter != null) {
			messageAdapter.removeMessage(messageEntity.getMode());
		}

		// If the list is empty this stays 0, so the current time wins in the max below.
		double startAtInMillis = 0.0;

		// 设置消息创建的时间
		if (messageAdapter != null && messageAdapter.getLastMessage() != null) {
			startAtInMillis = messageAdapter.getLastMessage().getScore();
		}

		// 当前时间戳
		double nowInMillis = Calendar.getInstance().getTimeInMillis();
		// Taking the later of the two keeps the message after the last one shown even if the clock
		// is behind. Example: now 1000, last score 1500, so the message gets 1500.
		double toCreated = Math.max(nowInMillis, startAtInMillis);

		messageEntity.setScore(toCreated);
		messageEntity.setDistance(toCreated);

		// insertMessage returns the new row id, which is stored with setMode. From here on,
		// getMode() is the key used for removal, row tags and the send request.
		messageEntity.setMode(IMDatabaseHelper.insertMessage(this, messageEntity));

		// 将消息显示在界面上，并使界面滚动到底端
		if (messageAdapter != null && listView != null) {
			messageAdapter.setLoadMode(2);
			messageAdapter.searchMessages(2, sessionId, "");
			// A position of count plus header count is past the last row, so the list lands at the
			// bottom.
			listView.setSelection(messageAdapter.getCount() + listView.getHeaderViewsCount());
		}

		// 将消息发送请求放到队列中
		Bundle bundle = IMSendService.buildRequest(6, "" + messageEntity.getMode(), messageEntity);
		bundle.putInt("SessionId", sessionId);
		IMSendService.enqueue(bundle, true);
	}

	/**
	 * Rows with an id of 0 or less are skipped. The session is refreshed only when the delete
	 * reports success.
	 */
	void deleteIfExists(ChatMessage2 message) {
		if (message != null) {
			if (message.getMode() > 0) {
				if (IMDatabaseHelper.deleteMessage(this, message.getMode())) {
					IMDatabaseHelper.refreshSession(this, sessionId);
				}
			}
		}
	}

	/**
	 * Deletes the stored row, refreshes the session, drops the row from the list and cancels any
	 * queued send under the same key.
	 */
	void removeMessage(ChatMessage2 messageEntity) {
		IMDatabaseHelper.deleteMessage(this, messageEntity.getMode());
		IMDatabaseHelper.refreshSession(this, sessionId);

		if (messageAdapter != null) {
			messageAdapter.removeMessage(messageEntity.getMode());
		}

		IMSendService.removeRequests(6, "" + messageEntity.getMode());
	}

	private ImageView moreButton;
	private ImageView emotionButton;
	EditText inputEdit;
	private TextView speakButton;
	private View sendButton;

	private View switchToVoiceButton;
	private View keyboardButton;

	private FrameLayout bottomPanel;
	FrameLayout emotionPanel;
	FrameLayout morePanel;

	private View atButton;
	private View imageButton;
	private View shootButton;

	/**
	 * These three views are shown and hidden by the VOICE_SPEAKING and VOICE_TO_CANCEL bits in
	 * applyUiChanges.
	 */
	private View voiceSpeakingView;
	private View voiceProgressView;
	private View voiceCancelView;

	// 输入栏、录音和面板的状态位
	int uiFlags = TEXT_INPUT_MODE;
	/**
	 * XOR of uiFlags before and after the last set*Mode call. applyUiChanges touches only the
	 * views whose bits appear here.
	 */
	private int changedMask;

	/**
	 * initViews reads the first four keys back ("sessionId", "sessionForm", "sessionTitle",
	 * "toNo"). The flag goes under "from".
	 */
	public static void putConversationExtras(Intent intent, int sessionId, int sessionForm, String sessionName,
			String targetId, int flag) {
		intent.putExtra("sessionId", sessionId);
		intent.putExtra("sessionForm", sessionForm);
		intent.putExtra("sessionTitle", sessionName);
		intent.putExtra("toNo", targetId);
		intent.putExtra("from", flag);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before initViews, which looks up every view by id.
		setContentView(getLayoutResId());

		// The soft keyboard starts hidden even though initViews gives focus to the input box.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The helper is created before initViews, so the MessageAdapter constructor reuses it
		// instead of making its own.
		msgHelper = new ConversationMsgHelper(this);

		initViews();

		ActivityStack.add(this);

		if (chatReceiver == null) {
			chatReceiver = new ChatBroadcastReceiver();
		}

		// Registration happens after initViews, so messageAdapter already exists when the first
		// broadcast arrives.
		IntentFilter filter = new IntentFilter(IMService.ACTION_CHATS_UPDATE);
		filter.addAction(IMSendService.ACTION_REQUEST_UPDATE);
		filter.addAction("updateconversation");
		filter.addAction("clearconversation");
		filter.addAction("updategroupname");
		filter.addAction("deleteselfupdate");
		registerReceiver(chatReceiver, filter);
	}

	/**
	 * Passed to the list's setTopHeadHeight in initViews. Subclasses may override it.
	 */
	public int getTopHeadHeight() {
		return ScreenUtil2.getTopBarFullHeight(this);
	}

	public int getLayoutResId() {
		return R.layout.conversation_activity;
	}

	public int getSessionId() {
		return sessionId;
	}

	public int getSessionForm() {
		return sessionForm;
	}

	public String getSessionTitle() {
		return sessionTitle;
	}

	ListFooterLoadView footerLoadView;

	public void initViews() {

		// Each value keeps its field default only when getIntent() returns null. Otherwise a
		// missing sessionId becomes 0 and a missing sessionForm becomes 1.
		Intent extras = getIntent();
		if (extras != null) {
			sessionId = extras.getIntExtra("sessionId", 0);
			sessionForm = extras.getIntExtra("sessionForm", 1);
			sessionTitle = extras.getStringExtra("sessionTitle");
			targetId = extras.getStringExtra("toNo");
		}

		// If no account is returned, curUserNo stays empty and no message is treated as the user's
		// own.
		UserInfoEntity entity = AccountManager.getInstance().getCurrentUser(this);
		if (entity != null) {
			curUserNo = entity.getEncryptuserid();
			curUserName = entity.getUsernick();

			Log.d(TAG, "mCurUserNo = " + curUserNo + "  mCurUserName = " + curUserName);
		}

		topBarHeight = getResources().getDimensionPixelSize(R.dimen.v3_topbar_height_l2);
		containerLayout = (FrameLayout) findViewById(R.id.im_conversation_container);

		listView = (PullToRefreshListView) findViewById(R.id.im_conversation_listview);

		// The list and its rows cannot take focus, so taps on messages do not pull focus away from
		// the input box.
		listView.setFocusable(false);
		listView.setFocusableInTouchMode(false);
		listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		listView.setTopHeadHeight(getTopHeadHeight());

		// The loader view is added as a list header because older messages load at the top.
		// onScroll watches it to trigger those loads. hideAll keeps it hidden until then.
		footerLoadView = (ListFooterLoadView) LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null);
		footerLoadView.hideAll();
		footerLoadView.setOnClickListener(new ConversationFooterClickListener(this));
		listView.addHeaderView(footerLoadView);
		listView.setOnScrollListener(this);

		messageAdapter = new MessageAdapter();
		// Stacking from the bottom keeps a short conversation next to the input bar.
		listView.setStackFromBottom(true);
		listView.setAdapter(messageAdapter);

		listView.setCallbacks(new ConversationRefreshListener(this));

		// A single listener serves every bottom-bar button and works out which button was pressed
		// from the view id.
		ConversationClickListener clicker = new ConversationClickListener();

		// bottom menu
		View menuLayout = findViewById(R.id.im_conversation_bottommenu);
		moreButton = (ImageView) menuLayout.findViewById(R.id.im_conversation_bottommenu_bttn_more);
		moreButton.setOnClickListener(clicker);

		emotionButton = (ImageView) menuLayout.findViewById(R.id.im_conversation_bottommenu_bttn_emotion);
		emotionButton.setOnClickListener(clicker);

		inputEdit = (EditText) menuLayout.findViewById(R.id.im_conversation_bottommenu_edit_content);
		inputEdit.setOnClickListener(clicker);
		inputEdit.setFocusable(true);
		inputEdit.requestFocus();
		inputEdit.requestFocusFromTouch();

		speakButton = (TextView) menuLayout.findViewById(R.id.im_conversation_bottommenu_bttn_speak);
		speakButton.setOnTouchListener(this);

		sendButton = menuLayout.findViewById(R.id.im_conversation_bottommenu_bttn_send);
		sendButton.setOnClickListener(clicker);

		switchToVoiceButton = menuLayout.findViewById(R.id.im_conversation_bottommenu_bttn_switch2voice);
		switchToVoiceButton.setOnClickListener(clicker);

		keyboardButton = menuLayout.findViewById(R.id.im_conversation_bottommenu_bttn_keyboard);
		keyboardButton.setOnClickListener(clicker);

		bottomPanel = (FrameLayout) findViewById(R.id.im_conversation_bottom_panel);

		morePanel = (FrameLayout) bottomPanel.findViewById(R.id.im_conversation_bottom_panel_more);
		View atLayout = morePanel.findViewById(R.id.im_conversation_more_at_layout);
		atButton = atLayout.findViewById(R.id.im_conversation_more_bttn_at);
		// 只有群组（2）和家族（6）会话显示@按钮
		if (sessionForm == 2 || sessionForm == 6) {
			atLayout.setVisibility(View.VISIBLE);
			atButton.setOnClickListener(clicker);
		} else {
			atLayout.setVisibility(View.GONE);
		}

		imageButton = morePanel.findViewById(R.id.im_conversation_more_bttn_image);
		imageButton.setOnClickListener(clicker);

		shootButton = morePanel.findViewById(R.id.im_conversation_more_bttn_shoot);
		shootButton.setOnClickListener(clicker);

		emotionPanel = (FrameLayout) bottomPanel.findViewById(R.id.im_conversation_bottom_panel_emotion);
		// 初始情况下隐藏
		morePanel.setVisibility(View.GONE);
		emotionPanel.setVisibility(View.GONE);

		unreadCountView = (TextView) findViewById(R.id.im_conversation_unreadcount);
		unreadCountView.setOnClickListener(new ConversationScrollToBottomClickListener(this));

		inputEdit.addTextChangedListener(new ConversationInputWatcher(this));

		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		assignMsgItem = (IMConversationAssignMsgItem) findViewById(R.id.im_conversation_assignlayout);
		// The @-message bar starts hidden. The click listener hides it again after the user opens
		// or closes it.
		assignMsgItem.setVisibility(View.INVISIBLE);

		// Each of the three views gets its own listener instance, but they all dispatch on the
		// view id in the same way.
		assignMsgItem.getmAssignMsgImage().setOnClickListener(new ConversationClickListener());
		assignMsgItem.getmAssignMsgComment().setOnClickListener(new ConversationClickListener());
		assignMsgItem.getmAssignMsgClose().setOnClickListener(new ConversationClickListener());

		voiceSpeakingView = findViewById(R.id.voice_speaking);
		voiceProgressView = voiceSpeakingView.findViewById(R.id.voice_speaking_img_progress);
		voiceCancelView = findViewById(R.id.voice_to_cancel);

		voiceSpeakingView.setVisibility(View.INVISIBLE);
		voiceCancelView.setVisibility(View.INVISIBLE);

		// 初始化表情Page
		initMorePanel();

		// The scroll waits 200 ms, giving the list time to receive its first rows.
		scheduleScrollToBottom();

		// 若草稿箱中缓存有数据
		String draft = (String) UserService.loadDraft(this, getSessionId());
		// loadDraft's result is cast to String. Null means there is no draft for this session.
		if (draft != null) {
			inputEdit.setText(draft);
		}
	}

	/**
	 * Reposts the scroll-to-bottom task with a 200 ms delay.
	 */
	public void scheduleScrollToBottom() {
		if (scrollRunnable != null) {
			// Removing the pending task first means several calls within 200 ms collapse into a
			// single scroll.
			handler.removeCallbacks(scrollRunnable);
			handler.postDelayed(scrollRunnable, 200);
		}
	}

	@Override
	protected void onStart() {
		Logger2.debug(TAG, "onStart");

		super.onStart();
	}

	@Override
	protected void onRestart() {
		Logger2.debug(TAG, "onReStart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Logger2.debug(TAG, "onResume");

		super.onResume();

		com.umeng.analytics.MobclickAgent.onResume(this);

		// Bitmaps recycled in onStop are restored only when the list has rows.
		if (messageAdapter != null) {
			if (messageAdapter.getCount() > 0) {
				BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
			}
		}

		// Returning to the screen restarts the sleep service with no delay and tells IMService the
		// chat UI is in the foreground. onPause undoes both.
		ImHelper.startSleepService(this, 0L);

		Intent intentIsForeground = new Intent(IMService.ACTION_UI_FOREGROUND);
		intentIsForeground.putExtra("isIMUIForeground", true);
		intentIsForeground.setClass(this, IMService.class);
		startService(intentIsForeground);

		// This re-arms the background report for the next pause, after a sub-screen may have
		// cleared it.
		foregroundFlag = 1;
	}

	@Override
	protected void onPause() {
		Logger2.debug(TAG, "onPause");

		super.onPause();

		com.umeng.analytics.MobclickAgent.onPause(this);

		// When finishing, the background report is sent only if finish() ran. Otherwise it is sent
		// only when foregroundFlag is 1. Both paths pass 86400000 ms (24 h) to the sleep service,
		// where onResume passes 0.
		if (isFinishing()) {
			if (finishFlag == 1) {
				ImHelper.startSleepService(this, 86400000L);

				Intent intent = new Intent(IMService.ACTION_UI_FOREGROUND);
				intent.putExtra("isIMUIForeground", false);
				intent.setClass(this, IMService.class);
				startService(intent);
			}
		} else {
			if (foregroundFlag == 1) {
				ImHelper.startSleepService(this, 86400000L);

				Intent intent = new Intent(IMService.ACTION_UI_FOREGROUND);
				intent.putExtra("isIMUIForeground", false);
				intent.setClass(this, IMService.class);
				startService(intent);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Frees the bitmaps in the whole view tree while the screen is hidden. onResume restores
		// them.
		BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
	}

	@Override
	protected void onDestroy() {
		Logger2.debug(TAG, "onDestroy");

		ActivityStack.remove(this);

		if (commonPopup != null) {
			commonPopup.forceDismiss();
			commonPopup = null;
		}

		if (chatReceiver != null) {
			// The receiver is unregistered before super.onDestroy, matching the registration in
			// onCreate.
			unregisterReceiver(chatReceiver);
		}

		super.onDestroy();
	}

	@Override
	public void finish() {
		Logger2.debug(TAG, "finish");
		// The flag is set before super.finish() so that onPause, which runs later while
		// isFinishing() is true, sees it.
		finishFlag = 1;
		super.finish();

		// 停止语音播放
		VoiceHub.obtain().cancelCurTask();

		// This reads inputEdit without a null check, so finish() relies on initViews having run.
		Editable editable = inputEdit.getText();

		// 保存草稿
		UserService.saveDraft(this, sessionId, editable);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open emotion or more panel. setPanelMode(0) clears every panel bit,
		// including the keyboard and the button highlights, without leaving the screen.
		if (hasFlag(EMOTION_PANEL_VISIBLE) || hasFlag(MORE_PANEL_VISIBLE)) {
			setPanelMode(0);
			return;
		}

		super.onBackPressed();
	}

	private static final String EMPTY = "";

	/**
	 * Request codes: 1 is the @ member picker, 2 is the group-info screen, 94 is the gallery pick
	 * (forwarded to the preview as 95), and 95 is the preview or camera result that becomes a
	 * picture message.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "requestCode = " + requestCode + "   resultCode = " + resultCode);
		switch (requestCode) {
		case 1:// 从@群成员页面返回
			if (resultCode == RESULT_OK && data != null) {
				String[] namelist = data.getStringArrayExtra("membersname");
				String[] idlist = data.getStringArrayExtra("membersid");
				// Names and ids are paired by index, so both arrays must be present and the same
				// length. Entries with an empty name are skipped.
				if (namelist != null && idlist != null && namelist.length == idlist.length) {
					for (int i = 0; i < namelist.length; i++) {
						if (namelist[i] != null && !EMPTY.equals(namelist[i])) {
							Log.d(TAG, "namelist = " + namelist[i] + "  idlist = " + idlist[i]);

							if (inputEdit != null) {
								// Each member is spliced in at the current selection as "@name[id]
								// ". The text is re-read from the box on every pass, so later
								// members land after the earlier ones.
								inputText = inputEdit.getText().toString();

								int start = inputEdit.getSelectionStart();
								int end = inputEdit.getSelectionEnd();

								String prefix = inputText.substring(0, start);
								String suffix = inputText.substring(end);

								// 第一个成员：若输入框已以@结尾，则不再重复添加@
								if (i == 0) {
									if (inputEdit.getText().toString().endsWith("@")) {
										inputText = prefix + namelist[i] + "[" + idlist[i] + "] " + suffix;
									} else {
										inputText = prefix + "@" + namelist[i] + "[" + idlist[i] + "] " + suffix;
									}
								} else {
									inputText = prefix + "@" + namelist[i] + "[" + idlist[i] + "] " + suffix;
								}

								// 显示图片表情
								SpanConfig config = new SpanConfig(inputEdit.getTextSize());
								config.setCursorStart(end);
								FaceHelper.applyFaceInput(this, inputEdit, inputEdit.getText().toString(), inputText,
										config);
							}
						}
					}
				}
			}
			break;
		case 2: // 会话设置界面返回
			Log.d(TAG, "会话设置页面返回，resultCode = " + resultCode);

			// Result code 1 carries the message the group-info screen chose, and the list jumps to
			// that message's id.
			if (resultCode == 1 && data != null) {
				Serializable serializable = data.getSerializableExtra("MessageEntity");
				if (serializable != null && messageAdapter != null) {
					messageAdapter.jumpToMessage(((ChatMessage2) serializable).getMode());
				}
			}
			break;
		case 94: {// 从图片选取返回
			if (data != null) {
				// 跳转到预览大图页
				Uri imgUri = data.getData();
				if (imgUri != null) {
					Intent intent = new Intent(this, IMImgPreviewActivity.class);
					intent.setDataAndType(imgUri, "image/*");
					// The preview returns under code 95, the same code the camera uses, so both
					// end in the picture-message branch.
					startActivityForResult(intent, 95);
					break;
				}
			}
			// When the gallery returns no data or no URI, the method returns here and skips
			// super.onActivityResult.
			return;
		}
		case 95:
			switch (resultCode) {
			case RESULT_OK: {
				// The preview and the camera both return the full-size file, its thumbnail and the
				// pixel size of each.
				String img = data.getStringExtra("file");
				String thumb = data.getStringExtra("thumb");

				int fileW = data.getIntExtra("file_w", 0);
				int fileH = data.getIntExtra("file_h", 0);

				int thumbW = data.getIntExtra("thumb_w", 0);
				int thumbH = data.getIntExtra("thumb_h", 0);

				PictureMessage messageEntity = (PictureMessage) MessageFactory3.create(1, 0, 6, null, curUserNo, null,
						0.0, 0.0, null, 0);

				messageEntity.setFilePath(img);
				messageEntity.setThumbPath(thumb);
				messageEntity.setHeight(fileH);
				messageEntity.setWidth(fileW);
				messageEntity.setThumbHeight(thumbH);
				messageEntity.setThumbWidth(thumbW);

				// Form 1 puts the target in the subtitle, forms 2 and 6 put it in the title, and
				// any other form leaves both unset.
				switch (sessionForm) {
				case 1:
					messageEntity.setSubtitle(targetId);
					break;
				case 2:
				case 6:
					messageEntity.setTitle(targetId);
					break;
				default:
					break;
				}

				double startAtInMillis = 0.0;

				// 设置消息创建的时间
				if (messageAdapter != null && messageAdapter.getLastMessage() != null) {
					// The picture path takes the last message's distance, whereas the text and
					// resend paths take its score.
					startAtInMillis = messageAdapter.getLastMessage().getDistance();
				}

				// 当前时间戳
				double nowInMillis = Calendar.getInstance().getTimeInMillis();
				double toCreated = Math.max(nowInMillis, startAtInMillis);

				messageEntity.setDistance(toCreated);

				// 本地存储操作
				messageEntity.setMode(IMDatabaseHelper.insertMessage(this, messageEntity));

				// 将消息显示在界面上，并使界面滚动到底端
				if (messageAdapter != null && listView != null) {
					messageAdapter.setLoadMode(2);
					messageAdapter.searchMessages(2, sessionId, "");
					listView.setSelection(messageAdapter.getCount() + listView.getHeaderViewsCount());
				}

				// 将消息发送请求放到队列中
				Bundle bundle = IMSendService.buildRequest(6, "" + messageEntity.getMode(), messageEntity);
				bundle.putInt("SessionId", sessionId);
				IMSendService.enqueue(bundle, true);
				break;
			}
			default:
				break;
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * When true, scrolling toward older rows hides the keyboard. It changes only through
	 * setScrollingUp.
	 */
	boolean scrollingUp;

	/**
	 * The previous first visible position, so onScroll can tell when the list moved up.
	 */
	private int lastFirstVisible;

	/**
	 * Required by the interface. Everything happens in onScroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Reaching the header loader view at the top starts loading older messages, the first page when
	 * the screen opens. The loader is the last header, under the list's own pull hint, so it is in
	 * view once laid out while a header row is the first row. This happens only when the loader is
	 * idle (status 0) and the adapter is not in jump mode, so one pull triggers one load.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 定位到列表头部，且存在加载更多的引导视图时
		if (footerLoadView.getParent() == view && firstVisibleItem < listView.getHeaderViewsCount()) {

			// Status 0 is the idle loader. showLoading changes the status, so repeated scroll
			// events do not start another load until the loader returns to 0.
			if (footerLoadView.getStatus() == 0) {
				footerLoadView.showLoading();

				Logger2.debug(TAG, "加载更多的数据");

				if (messageAdapter != null && messageAdapter.getLoadMode() != MessageAdapter.LOAD_JUMP) {
					messageAdapter.setLoadMode(MessageAdapter.LOAD_FORWARD);

					messageAdapter.searchMessages(MessageAdapter.LOAD_FORWARD, sessionId, "");
				}
			}
		} else {
			// Leaving the top returns to forward loading, which also ends jump mode. A loader
			// showing status 2 or 3 is hidden again.
			if (messageAdapter != null) {
				messageAdapter.setLoadMode(MessageAdapter.LOAD_FORWARD);
			}

			if (footerLoadView.getStatus() == 2 || footerLoadView.getStatus() == 3) {
				footerLoadView.hideAll();
			}
		}

		// The keyboard is hidden only when scrolling up is enabled and the first visible row moved
		// to an earlier position.
		if (isScrollingUp() && lastFirstVisible > firstVisibleItem) {
			hideKeyboardDelayed();
		}
		lastFirstVisible = firstVisibleItem;

		Logger2.debug(TAG, "onScroll firstVisibleItem = " + firstVisibleItem + "  visibleItemCount = " + visibleItemCount
				+ "  totalItemCount = " + totalItemCount);

		// totalItemCount includes the header rows. Example: first 10, 8 visible, total 18 gives
		// 18, which is not below 18, so the list counts as at the bottom.
		int lastVisibleItemPosition = firstVisibleItem + visibleItemCount;

		Logger2.debug(TAG, "lastVisibleItemPosition = " + lastVisibleItemPosition);

		if (lastVisibleItemPosition < totalItemCount) {
			// 不处于底端
			Logger2.debug(TAG, "列表处于中间（最后一项没有显示出来）");

			if (listView == null) {
				return;
			}

			// In the middle of the list, normal transcript mode lets new rows arrive without
			// pulling the reader away from older messages.
			if (listView.getTranscriptMode() != AbsListView.TRANSCRIPT_MODE_NORMAL) {
				Logger2.debug(TAG, "设置普通模式");
				listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
			}

		} else {
			// 处于底端
			if (listView == null) {
				return;
			}

			// At the bottom, always-scroll mode keeps new rows in view. refreshUnreadCount treats
			// this mode as having no unread messages.
			if (listView.getTranscriptMode() != AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
				Logger2.debug(TAG, "设置滚动模式");
				listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			}
		}
	}

	final void showKeyboardDelayed() {
		// The box takes focus first so the delayed show task has a target.
		inputEdit.requestFocus();
		mainHandler.postDelayed(new ConversationShowKeyboardTask(this), 50);
	}

	private void hideKeyboardDelayed() {
		mainHandler.postDelayed(new HideKeyboardRunnable(this), 50);
	}

	/** Records whether this screen last opened (true) or closed (false) the soft keyboard. */
	final void setKeyboardShown(boolean shown) {
		keyboardShown = shown;
	}

	/**
	 * Rows come from msgHelper. Each position maps to one of nine view types, each with its own
	 * row class. recentMessages marks the boundary rows of loaded batches so they always get a
	 * time header.
	 */
	public class MessageAdapter extends BaseAdapter {
		final ConversationActivity activity = ConversationActivity.this;


		/**
		 * Load modes stored by setLoadMode. The reload after a local insert uses a bare 2, and a
		 * new adapter starts at 0.
		 */
		public static final int LOAD_FORWARD = 0x1;
		public static final int LOAD_JUMP = 0x3;

		private int loadMode = 0;
		/**
		 * getItemViewType returns values 0 to 8, so nine types.
		 */
		private int viewTypeCount = 9;

		/**
		 * Holds the last message of every batch given to prependMessages or replaceMessages.
		 * needsTimeHeader uses it to force a header on those rows.
		 */
		private ArrayList<ChatMessage2> recentMessages;

		/**
		 * Reuses the helper created in onCreate, or makes one, then registers a
		 * MessageListCallback on it.
		 */
		public MessageAdapter() {
			if (msgHelper == null) {
				msgHelper = new ConversationMsgHelper(ConversationActivity.this);
			}

			msgHelper.setListener(new MessageListCallback(this, ConversationActivity.this));
		}

		@Override
		public int getItemViewType(int position) {
			// Message type maps to view type: 1→2, 2→1, 3→3, 4→4, 5→5, 6→6, 8→7, 9→8. Anything
			// else, including 7 or a missing message, gives 0, the unknown-message row.
			if (msgHelper != null && msgHelper.get(position) != null) {
				int messageType = msgHelper.get(position).getMsgType();
				switch (messageType) {
				case 1:
					return 2;
				case 2:
					return 1;
				case 3:
					return 3;
				case 4:
					return 4;
				case 5:
					return 5;
				case 6:
					return 6;
				case 8:
					return 7;
				case 9:
					return 8;
				default:
					break;
				}
			}

			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return viewTypeCount;
		}

		/**
		 * Appends the batch, then sets the helper's offset to the new total row count.
		 */
		public void setMessages(ArrayList<ChatMessage2> messages) {
			if (msgHelper != null) {
				msgHelper.appendAll(messages);
				msgHelper.setOffset(getCount());
			}

			notifyDataSetChanged();
		}

		/**
		 * After prepending, the offset becomes the total count, and the batch's last message is
		 * remembered for a forced time header.
		 */
		public void prependMessages(ArrayList<ChatMessage2> messages) {

			if (msgHelper != null) {
				msgHelper.prependAll(messages);
				msgHelper.setOffset(getCount());
			}

			if (messages != null && messages.size() > 0) {
				if (recentMessages == null) {
					recentMessages = new ArrayList<ChatMessage2>();
				}

				recentMessages.add(messages.get(messages.size() - 1));
			}

			notifyDataSetChanged();
		}

		/**
		 * Replaces every row. The offset becomes the batch size, or 0 for a null batch.
		 */
		public void replaceMessages(ArrayList<ChatMessage2> messages) {
			if (msgHelper != null) {
				msgHelper.replaceAll(messages);
				msgHelper.setOffset(messages == null ? 0 : messages.size());
			}

			if (messages != null && messages.size() > 0) {
				if (recentMessages == null) {
					recentMessages = new ArrayList<ChatMessage2>();
				}

				recentMessages.add(messages.get(messages.size() - 1));
			}

			notifyDataSetChanged();
		}

		public void removeMessage(int messageId) {
			if (msgHelper != null) {
				msgHelper.removeById(messageId);
			}

			notifyDataSetChanged();
		}

		public void replaceMessage(int messageId) {
			if (msgHelper != null) {
				msgHelper.replaceMessage(ConversationActivity.this, messageId);
			}

			notifyDataSetChanged();
		}

		/**
		 * Does not call notifyDataSetChanged. The caller has to redraw.
		 */
		public void clearMessages() {
			if (msgHelper != null) {
				msgHelper.clear();
			}
		}

		public ChatMessage2 getLastMessage() {
			if (msgHelper != null) {
				return msgHelper.getLast();
			}

			return null;
		}

		/**
		 * Null entries are skipped. A null or empty list means no row is forced to show a header.
		 */
		private boolean hasMessageId(int messageId) {
			boolean flag = false;

			if (recentMessages == null || recentMessages.size() <= 0) {
				return flag;
			}

			for (int i = 0; i < recentMessages.size(); i++) {
				if (recentMessages.get(i) == null) {
					continue;
				}

				if (recentMessages.get(i).getMode() == messageId) {
					return true;
				}
			}

			return flag;
		}

		/**
		 * Highest message id seen among rendered rows. It starts at 0 and only grows, except when
		 * pinning to the bottom sets it to the last message's id.
		 */
		private int maxMessageId;

		/**
		 * Called from getView for every bound row. The rendered row's id raises the seen maximum,
		 * and being pinned at the bottom marks everything as seen. Rows are then counted back from
		 * the end while their id is above the maximum. Example: ids 10,11,12,13 with position 1
		 * rendered mid-list gives a maximum of 11, then 13 and 12 count and 11 stops the scan, so
		 * the badge shows 2.
		 */
		public int refreshUnreadCount(int seenPosition) {

			int unreadCount = 0;

			if (msgHelper != null && msgHelper.get(seenPosition) != null) {
				if (maxMessageId < msgHelper.get(seenPosition).getMode()) {
					maxMessageId = msgHelper.get(seenPosition).getMode();
				}

				// 列表处于滚动模式（位于底部）时，没有未读消息
				if (listView != null && listView.getTranscriptMode() == AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
					maxMessageId = msgHelper.getLast().getMode();
				}

				// The scan stops at the first id that is not above the maximum, so the count is
				// right only while ids rise toward the end of the list.
				if (msgHelper.size() > 0) {
					for (int i = msgHelper.size() - 1; i >= 0; i--) {
						if (msgHelper.get(i).getMode() > maxMessageId) {
							unreadCount++;
						} else {
							break;
						}
					}
				}
			}

			if (unreadCount > 0) {
				if (unreadCountView != null) {
					// 更新未查看消息数
					if (unreadCount < 100) {
						unreadCountView.setText("" + unreadCount);
					} else {
						unreadCountView.setText("N");
					}

					if (unreadCountView.getVisibility() != View.VISIBLE) {
						unreadCountView.clearAnimation();
						unreadCountView.setVisibility(View.VISIBLE);
						Animation anim = AnimationUtils.loadAnimation(ConversationActivity.this, R.anim.trans_up_in);
						unreadCountView.startAnimation(anim);
					}
				}
			} else {
				if (unreadCountView != null) {
					unreadCountView.setText("1");

					if (unreadCountView.getVisibility() != View.INVISIBLE) {
						unreadCountView.clearAnimation();
						unreadCountView.setVisibility(View.INVISIBLE);
						Animation anim = AnimationUtils.loadAnimation(ConversationActivity.this, R.anim.trans_down_out);
						unreadCountView.startAnimation(anim);
					}
				}
			}

			return unreadCount;
		}

		@Override
		public int getCount() {
			return msgHelper == null ? 0 : msgHelper.size();
		}

		@Override
		public Object getItem(int position) {
			return msgHelper == null ? null : msgHelper.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids change whenever rows are inserted.
			return position;
		}

		public int getLoadMode() {
			return loadMode;
		}

		public void setLoadMode(int loadMode) {
			this.loadMode = loadMode;
		}

		/**
		 * If the id is already loaded, the list scrolls to its row, offset by the header count.
		 * Otherwise jump mode is set and the helper loads around that id while the list goes to
		 * the top. Jump mode stops onScroll's top loading until the user scrolls away from the
		 * top.
		 */
		public void jumpToMessage(int messageId) {
			if (msgHelper != null) {
				int position = -1;
				// 消息定位
				for (int i = 0; i < msgHelper.size(); i++) {
					if (msgHelper.get(i) == null) {
						continue;
					}

					if (msgHelper.get(i).getMode() == messageId) {
						position = i;
						break;
					}
				}

				if (position < 0) {
					setLoadMode(MessageAdapter.LOAD_JUMP);

					if (msgHelper != null) {
						msgHelper.loadMessagesBetween(ConversationActivity.this, MessageAdapter.LOAD_JUMP, sessionId,
								messageId, "");
					}

					if (listView != null) {
						listView.setSelection(0);
					}
				} else {
					if (listView != null) {
						listView.setSelection(position + listView.getHeaderViewsCount());
					}
				}
			}
		}

		/**
		 * Delegates to the helper. Every caller shown passes an empty search string.
		 */
		public void searchMessages(int loadMode, int sessionId, String searchStr) {
			if (msgHelper != null) {
				msgHelper.searchMessagesDefault(ConversationActivity.this, loadMode, sessionId, searchStr);
			}
		}

		/**
		 * A header is shown when either neighbour is missing. Otherwise it is shown when the
		 * distance gap is over five minutes (300000 ms) or the row is a batch boundary. Example:
		 * previous 1,000,000 and current 1,400,000 gives 400,000, so a header is shown.
		 */
		private boolean needsTimeHeader(int position) {
			long lastTime = 0;
			long nowTime = 0;

			boolean flag = true;

			int nowCid = 0;

			Object object = getItem(position);
			Object lastObject = getItem(position - 1);

			if (object != null && lastObject != null) {

				if (lastObject instanceof ChatMessage2) {
					lastTime = (long) ((ChatMessage2) lastObject).getDistance();
				}

				if (object instanceof ChatMessage2) {
					nowTime = (long) ((ChatMessage2) object).getDistance();
					nowCid = ((ChatMessage2) object).getMode();
				}

				flag = ((nowTime - lastTime) > (5 * 60 * 1000)) | hasMessageId(nowCid);
			}

			return flag;
		}

		/**
		 * Each branch reuses convertView only when it is already the right row class, otherwise it
		 * inflates one. Every branch also refreshes the unread badge, sets ownership to 2 when the
		 * sender id in getText() matches the user, binds the row and attaches the touch,
		 * long-press and click listeners by message id.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;

			// 1：对方发送，2：自己发送
			int ownership = 1;

			int type = getItemViewType(position);

			switch (type) {
			case 1: {
				IMConversationSystemMsgItem systemMsgItem;
				if (convertView != null && convertView instanceof IMConversationSystemMsgItem) {
					systemMsgItem = (IMConversationSystemMsgItem) convertView;
				} else {
					systemMsgItem = ((IMConversationSystemMsgItem) LayoutInflater.from(ConversationActivity.this)
							.inflate(R.layout.im_conversation_system_item, parent, false));
				}
				view = systemMsgItem;

				Object item = getItem(position);

				// 更新未读消息计数
				refreshUnreadCount(position);

				if (item != null && item instanceof ChatMessage2 && view != null) {
					systemMsgItem.bindMessage((ChatMessage2) item, needsTimeHeader(position));
				}

				break;
			}
			case 2:
			case 3: {
				IMConversationTextEmoteItem textItem;
				if (convertView != null && convertView instanceof IMConversationTextEmoteItem) {
					textItem = (IMConversationTextEmoteItem) convertView;
				} else {
					textItem = ((IMConversationTextEmoteItem) LayoutInflater.from(ConversationActivity.this).inflate(
							R.layout.im_conversation_text_emote_item, parent, false));
				}
				view = textItem;

				Object item = getItem(position);

				// 更新未读消息计数
				refreshUnreadCount(position);

				if (item != null && item instanceof ChatMessage2) {
					ChatMessage2 messageEntity = (ChatMessage2) item;
					String senderUserNo = messageEntity.getText();

					// Messages carry the sender's id in getText(). It is trimmed before the
					// comparison.
					if (senderUserNo != null && senderUserNo.trim().equals(curUserNo)) {
						ownership = 2;
					}

					if (view != null) {
						textItem.bind(messageEntity, ownership, needsTimeHeader(position));

						// 记录触摸位置，用于长按弹出菜单
						textItem.getConversationComment().setOnTouchListener(new TouchPositionListener());
						textItem.getConversationComment().setOnLongClickListener(
								new MessageLongClickListener(messageEntity.getMode()));
						textItem.getConversationImage().setOnClickListener(
								new MessageContentClickListener(messageEntity.getMode()));
					}
				}

				break;
			}
			case 4: {// 分享的歌曲
				IMConversationMusicShareItem musicShareItem;
				if (convertView != null && convertView instanceof IMConversationMusicShareItem) {
					musicShareItem = (IMConversationMusicShareItem) convertView;
				} else {
					musicShareItem = ((IMConversationMusicShareItem) LayoutInflater.from(ConversationActivity.this)
							.inflate(R.layout.im_conversation_musicshare_receive_item, parent, false));
				}
				view = musicShareItem;

				Object item = getItem(position);

				// 更新未读消息计数
				refreshUnreadCount(position);

				if (item != null && item instanceof MusicShare) {
					MusicShare messageEntity = (MusicShare) item;
					String senderUserNo = ((ChatMessage2) item).getText();

					if (senderUserNo != null && senderUserNo.trim().equals(curUserNo)) {
						ownership = 2;
					}

					if (view != null) {
						musicShareItem.bindMessage(messageEntity, ownership, needsTimeHeader(position));

						musicShareItem.getConversationContent().setOnTouchListener(new TouchPositionListener());
						musicShareItem.getConversationContent().setOnLongClickListener(
								new MessageLongClickListener(messageEntity.getMode()));
						musicShareItem.getConversationContent().setOnClickListener(
								new MessageContentClickListener(messageEntity.getMode()));
						musicShareItem.getConversationImage().setOnClickListener(
								new MessageContentClickListener(messageEntity.getMode()));
					}
				} else {
					Log.d(TAG, "对象类型不对");
				}

				break;
			}
			case 5: {
				IMConversationVoiceItem voiceItem;
				if (convertView != null && convertView instanceof IMConversationVoiceItem) {
					voiceItem = (IMConversationVoiceItem) convertView;
				} else {
					voiceItem = ((IMConversationVoiceItem) LayoutInflater.from(ConversationActivity.this).inflate(
							R.layout.im_conversation_voice_msg, parent, false));
				}
				view = voiceItem;

				Object item = getItem(position);

				// 更新未读消息计数
				refreshUnreadCount(position);

				if (item != null && item instanceof ChatMessage2) {
					ChatMessage2 messageEntity = (ChatMessage2) item;
					String senderUserNo = messageEntity.getText();

					if (senderUserNo != null && senderUserNo.trim().equals(curUserNo)) {
						ownership = 2;
					}

					if (view != null) {
						voiceItem.bindMessage(messageEntity, ownership, needsTimeHeader(position));

						// 正在播放的语音显示播放动画，其余还原
						if (voicePlayer != null
								&& voicePlayer.getFileName().equals(((ArticleShare) item).getFileName())) {
							voiceItem.startPlayingAnimation();
						} else {
							voiceItem.resetPlayingImages();
						}

						voiceItem.getConversationComment().setOnTouchListener(new TouchPositionListener());
						voiceItem.getConversationComment().setOnLongClickListener(
								new MessageLongClickListener(messageEntity.getMode()));
						voiceItem.getConversationComment().setOnClickListener(
								new MessageContentClickListener(messageEntity.getMode()));
						voiceItem.getConversationImage().setOnClickListener(
								new MessageContentClickListener(messageEntity.getMode()));
					}
				}

				break;
			}
			case 6: {
				IMConversationImgItem imgItem;
				if (convertView != null && convertView instanceof IMConversationImgItem) {
					imgItem = (IMConversationImgItem) convertView;
				} else {
					imgItem = ((IMConversationImgItem) LayoutInflater.from(ConversationActivity.this).inflate(
							R.layout.im_conversation_img_item, parent, false));
				}
				view = imgItem;

				Object item = getItem(position);

				// 更新未读消息计数
				refreshUnreadCount(position);

				if (item != null && item instanceof ChatMessage2) {
					ChatMessage2 messageEntity = (ChatMessage2) item;
					String senderUserNo = messageEntity.getText();

					if (senderUserNo != null && senderUserNo.trim().equals(curUserNo)) {
						ownership = 2;
					}

					if (view != null) {
						imgItem.setMessage(messageEntity, ownership, needsTimeHeader(position));

						imgItem.getConversationComment().setOnTouchListener(new TouchPositionListener());
						imgItem.getConversationComment().setOnLongClickListener(
								new MessageLongClickListener(messageEntity.getMode()));
						imgItem.getConversationComment().setOnClickListener(
								new MessageContentClickListener(messageEntity.getMode()));
						imgItem.getConversationImage().setOnClickListener(
								new MessageContentClickListener(messageEntity.getMode()));
					}
				}

				break;
			}
			case 7: {// 分享直播间的邀请消息
				IMConversationInviteToEnterLiveRoomItem inviteItem;
				if (convertView != null && convertView instanceof IMConversationInviteToEnterLiveRoomItem) {
					inviteItem = (IMConversationInviteToEnterLiveRoomItem) convertView;
				} else {
					inviteItem = (IMConversationInviteToEnterLiveRoomItem) LayoutInflater
							.from(ConversationActivity.this).inflate(
									R.layout.im_conversation_invite_to_enter_live_room_receive_item, parent, false);
				}
				view = inviteItem;

				Object item = getItem(position);

				// 更新未读消息计数
				refreshUnreadCount(position);

				if (item != null && item instanceof InviteMessage) {
					InviteMessage messageEntity = (InviteMessage) item;
					String senderUserNo = ((ChatMessage2) item).getText();

					if (senderUserNo != null && senderUserNo.trim().equals(curUserNo)) {
						ownership = 2;
					}

					if (view != null) {
						inviteItem.setMessage(messageEntity, ownership, needsTimeHeader(position));

						inviteItem.getConversationContent().setOnTouchListener(new TouchPositionListener());
						inviteItem.getConversationContent().setOnLongClickListener(
								new MessageLongClickListener(messageEntity.getMode()));
						inviteItem.getConversationContent().setOnClickListener(
								new MessageContentClickListener(messageEntity.getMode()));
						inviteItem.getConversationImage().setOnClickListener(
								new MessageContentClickListener(messageEntity.getMode()));
					}
				} else {
					Log.d(TAG, "对象类型不对");
				}

				break;
			}
			case 8: {// 点播直播间的邀请消息
				IMConversationInviteToVODLiveItem inviteToVODLiveItem;
				if (convertView != null && convertView instanceof IMConversationInviteToVODLiveItem) {
					inviteToVODLiveItem = (IMConversationInviteToVODLiveItem) convertView;
				} else {
					inviteToVODLiveItem = (IMConversationInviteToVODLiveItem) LayoutInflater
							.from(ConversationActivity.this).inflate(R.layout.im_conversation_invite_to_vodlive_item,
									parent, false);
				}
				view = inviteToVODLiveItem;

				Object item = getItem(position);

				// 更新未读消息计数
				refreshUnreadCount(position);

				if (item != null && item instanceof InviteChatMessage) {
					InviteChatMessage messageEntity = (InviteChatMessage) item;
					String senderUserNo = ((ChatMessage2) item).getText();

					if (senderUserNo != null && senderUserNo.trim().equals(curUserNo)) {
						ownership = 2;
					}

					if (view != null) {
						inviteToVODLiveItem.bindMessage(messageEntity, ownership, needsTimeHeader(position));

						inviteToVODLiveItem.getConversationContent().setOnTouchListener(new TouchPositionListener());
						inviteToVODLiveItem.getConversationContent().setOnLongClickListener(
								new MessageLongClickListener(messageEntity.getMode()));
						inviteToVODLiveItem.getConversationContent().setOnClickListener(
								new MessageContentClickListener(messageEntity.getMode()));
						inviteToVODLiveItem.getConversationImage().setOnClickListener(
								new MessageContentClickListener(messageEntity.getMode()));
					}
				}

				break;
			}
			default: {
				IMConversationUnknowItem unknownItem;
				if (convertView != null && convertView instanceof IMConversationUnknowItem) {
					unknownItem = (IMConversationUnknowItem) convertView;
				} else {
					unknownItem = ((IMConversationUnknowItem) LayoutInflater.from(ConversationActivity.this).inflate(
							R.layout.im_conversation_unknow_item, parent, false));
				}
				view = unknownItem;

				Object item = getItem(position);

				// 更新未读消息计数
				refreshUnreadCount(position);

				if (item != null && item instanceof ChatMessage2) {
					ChatMessage2 messageEntity = (ChatMessage2) item;
					String senderUserNo = messageEntity.getText();

					if (senderUserNo != null && senderUserNo.trim().equals(curUserNo)) {
						ownership = 2;
					}

					if (view != null) {
						unknownItem.bind(messageEntity, ownership, needsTimeHeader(position));

						unknownItem.getConversationComment().setOnTouchListener(new TouchPositionListener());
						unknownItem.getConversationComment().setOnLongClickListener(
								new MessageLongClickListener(messageEntity.getMode()));
					}
				}

				break;
			}
			}

			return view;
		}

		/**
		 * Finds the row by looking up the view tagged with the message id, takes that row's
		 * message and content view, and shows the message menu at the recorded touch point.
		 */
		public class MessageLongClickListener implements View.OnLongClickListener {
			final MessageAdapter adapter = MessageAdapter.this;


			private int messageId = 0;

			public MessageLongClickListener(int messageId) {
				this.messageId = messageId;
			}

			@Override
			public boolean onLongClick(View v) {
				boolean flag = false;

				// Debug output of every message body and its sending flag.
				int count = msgHelper.size();

				for (int i = 0; i < count; i++) {
					Log.d("MsgHelperData", msgHelper.get(i).getBody() + ", " + msgHelper.get(i).isSending());
				}

				switch (v.getId()) {
				case R.id.im_conversation_unknow_content:
				case R.id.im_conversation_textitem_content:
				case R.id.im_conversation_imgitem_content:
				case R.id.im_conversation_voiceitem_content:
				case R.id.im_conversation_musicshare_content:
				case R.id.im_conversation_invite_to_enter_live_room_content:
					// 没有记录到触摸位置时不弹出菜单
					if (touchX < 0 || touchY < 0) {
						// Touch coordinates of -1 mean no press was recorded, so no menu is shown.
						break;
					}

					View itemView = null;
					if (listView != null) {
						itemView = listView.findViewWithTag(messageId);
					}

					if (itemView != null) {
						ChatMessage2 messageEntity = null;
						if (itemView instanceof IMConversationTextEmoteItem) {
							messageEntity = ((IMConversationTextEmoteItem) itemView).getMessageEntity();
						} else if (itemView instanceof IMConversationVoiceItem) {
							messageEntity = ((IMConversationVoiceItem) itemView).getMessageEntity();
						} else if (itemView instanceof IMConversationImgItem) {
							messageEntity = ((IMConversationImgItem) itemView).getMessageEntity();
						} else if (itemView instanceof IMConversationMusicShareItem) {
							messageEntity = ((IMConversationMusicShareItem) itemView).getMessageEntity();
						} else if (itemView instanceof IMConversationInviteToEnterLiveRoomItem) {
							messageEntity = ((IMConversationInviteToEnterLiveRoomItem) itemView).getMessageEntity();
						} else if (itemView instanceof IMConversationUnknowItem) {
							messageEntity = ((IMConversationUnknowItem) itemView).getMessageEntity();
						}

						if (messageEntity != null) {
							Log.d(TAG, "消息对象长按 ：" + messageEntity.getBody());

							View anchorView = null;
							Log.d(TAG, "xTouch = " + touchX + ", yTouch = " + touchY);

							if (itemView instanceof IMConversationTextEmoteItem) {
								anchorView = ((IMConversationTextEmoteItem) itemView).getConversationComment();
							} else if (itemView instanceof IMConversationImgItem) {
								anchorView = ((IMConversationImgItem) itemView).getConversationComment();
							} else if (itemView instanceof IMConversationVoiceItem) {
								anchorView = ((IMConversationVoiceItem) itemView).getConversationComment();
							} else if (itemView instanceof IMConversationMusicShareItem) {
								anchorView = ((IMConversationMusicShareItem) itemView).getConversationContent();
							} else if (itemView instanceof IMConversationInviteToEnterLiveRoomItem) {
								anchorView = ((IMConversationInviteToEnterLiveRoomItem) itemView)
										.getConversationContent();
							} else if (itemView instanceof IMConversationUnknowItem) {
								anchorView = ((IMConversationUnknowItem) itemView).getConversationComment();
							}

							// Converts a 5 dp vertical offset for the popup into pixels.
							final int topBarH = topBarHeight;
							final int yOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f,
									getResources().getDisplayMetrics());

							// Returning true consumes the long press, so no click follows it.
							UiStyles.showFacePopup(getBaseContext(), anchorView, messageEntity, topBarH, yOffset,
									new MessageMenuCallback(this, messageEntity)).showAt(anchorView, (int) touchX,
									(int) touchY);
							flag = true;
							break;
						}

						// The row was found but held no message, so the long press is not
						// consumed.
						flag = false;
					}
					break;
				default:
					break;
				}
				return flag;
			}

		}

		/**
		 * Looks up the row by message id, then acts on the view id clicked. Avatars open the
		 * sender's profile, pictures open the image viewer, voice content starts playback, invites
		 * open a live room and music shares open the song player.
		 */
		public class MessageContentClickListener implements View.OnClickListener {

			private int messageId;

			public MessageContentClickListener(int messageId) {
				this.messageId = messageId;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.im_conversation_imgitem_icon:
				case R.id.im_conversation_invite_to_enter_live_room_icon:
				case R.id.im_conversation_musicshare_icon:
				case R.id.im_conversation_textitem_icon:
				case R.id.im_conversation_voiceitem_icon: {
					// 点击头像进入对方空间
					View friendItem = null;
					if (listView != null) {
						friendItem = listView.findViewWithTag(messageId);
					}

					ChatMessage2 messageEntity = null;
					if (friendItem != null) {
						if (friendItem instanceof IMConversationImgItem) {
							messageEntity = ((IMConversationImgItem) friendItem).getMessageEntity();
						} else if (friendItem instanceof IMConversationTextEmoteItem) {
							messageEntity = ((IMConversationTextEmoteItem) friendItem).getMessageEntity();
						} else if (friendItem instanceof IMConversationVoiceItem) {
							messageEntity = ((IMConversationVoiceItem) friendItem).getMessageEntity();
						} else if (friendItem instanceof IMConversationMusicShareItem) {
							messageEntity = ((IMConversationMusicShareItem) friendItem).getMessageEntity();
						} else if (friendItem instanceof IMConversationInviteToEnterLiveRoomItem) {
							messageEntity = ((IMConversationInviteToEnterLiveRoomItem) friendItem).getMessageEntity();
						} else if (friendItem instanceof IMConversationInviteToVODLiveItem) {
							messageEntity = ((IMConversationInviteToVODLiveItem) friendItem).getMessageEntity();
						}

						if (messageEntity != null) {
							Intent intent2KongjianActivity = new Intent();
							// The profile screen receives the sender id taken from the message's
							// getText() and a WoStatus of 2.
							intent2KongjianActivity.putExtra("WoStatus", 2);
							intent2KongjianActivity.putExtra("UserCryptId", messageEntity.getText());
							intent2KongjianActivity.setClass(ConversationActivity.this, KongjianActivity.class);
							// Leaving for the profile still counts as leaving the chat UI when the
							// screen pauses.
							foregroundFlag = 1;
							startActivity(intent2KongjianActivity);
						}
					}
					break;
				}
				case R.id.im_conversation_imgitem_content: {

					View itemView = null;
					if (listView != null) {
						itemView = listView.findViewWithTag(messageId);
					}

					if (itemView != null) {
						if (itemView instanceof IMConversationImgItem) {
							ChatMessage2 messageEntity = ((IMConversationImgItem) itemView).getMessageEntity();

							if (messageEntity != null && messageEntity instanceof PictureMessage) {
								String url = ((PictureMessage) messageEntity).getUrl();

								if (!TextUtils.isEmpty(url)) {
									if (NetworkManager.getInstance().getDiskCache() != null) {
										String path = NetworkManager.getInstance().getDiskCache().getCachePath()
												+ com.android.volley.toolbox.DiskCache.getKey(url);
									}

									Intent intent = new Intent(ConversationActivity.this, IMImageViewerAty.class);
									intent.putExtra("url", url);
									intent.putExtra("sessionID", sessionId);
									startActivity(intent);
								}
							}
						}
					}

					break;
				}
				case R.id.im_conversation_voiceitem_content: {

					View voiceItem = null;
					if (listView != null) {
						voiceItem = listView.findViewWithTag(messageId);
					}

					if (voiceItem != null) {
						if (voiceItem instanceof IMConversationVoiceItem) {
							// Only downloaded clips play. Clicking the clip that is already
							// playing does nothing. Otherwise any current playback is cancelled
							// and a new player is served.
							if (((IMConversationVoiceItem) voiceItem).isVoiceDownloaded()) {
								ChatMessage2 messageEntity = ((IMConversationVoiceItem) voiceItem).getMessageEntity();
								if (messageEntity != null && messageEntity instanceof ArticleShare) {

									ArticleShare audioMessageEntity = (ArticleShare) messageEntity;

									// 若语音正在被播放，则不重新播放
									if (voicePlayer != null
											&& voicePlayer.getFileName().equals(audioMessageEntity.getFileName())) {
										break;
									}

									String path = audioMessageEntity.getFileName();

									if (path != null) {
										// Messages store only the file name. The full path is
										// built under StoragePaths.hiddenVoicesDir.
										path = new File(StoragePaths.hiddenVoicesDir, path).toString();

										voicePlayer = new FilePlayer(path, messageId);
										voicePlayer.setListener(playerCallback);

										// 设置动画效果
										((IMConversationVoiceItem) voiceItem).startPlayingAnimation();

										// 开始播放
										VoiceHub.obtain().cancelCurTask();
										VoiceHub.obtain().serve(voicePlayer, true);
									}
								}
							}
						}
					}

					break;
				}
				case R.id.im_conversation_invite_to_enter_live_room_content: {

					View messageView = null;
					if (listView != null) {
						messageView = listView.findViewWithTag(messageId);
					}

					// Both invite row classes are checked here, so either kind of row with this
					// content id opens its own room screen.
					if (messageView != null && messageView instanceof IMConversationInviteToEnterLiveRoomItem) {
						InviteMessage inviteMessage = ((IMConversationInviteToEnterLiveRoomItem) messageView)
								.getMessageEntity();

						if (inviteMessage != null) {
							RoomShare roomShare = inviteMessage.getValue();
							if (roomShare != null) {
								Intent intent = new Intent(ConversationActivity.this, LiveRoomAty.class);
								intent.putExtra("groupIDEncrypted", roomShare.getGroupId());
								intent.putExtra("hostIDEncrypted", roomShare.getHostId());
								startActivity(intent);
							}
						}
					}

					// 邀请进入点播直播间
					if (messageView != null && messageView instanceof IMConversationInviteToVODLiveItem) {
						InviteChatMessage inviteChatMessage = ((IMConversationInviteToVODLiveItem) messageView)
								.getMessageEntity();

						if (inviteChatMessage != null) {
							RoomInfo roomInfo = inviteChatMessage.getValue();
							if (roomInfo != null) {
								Intent intent = new Intent(ConversationActivity.this, ThunderBoxLiveRoomAty.class);
								intent.putExtra("roominfo", roomInfo.getInfo());
								intent.putExtra("roomname", roomInfo.getRoomName());
								intent.putExtra("requesturl", roomInfo.getRequestUrl());
								intent.putExtra("ktvid", roomInfo.getKtvId());
								intent.putExtra("ktvname", roomInfo.getKtvName());
								startActivity(intent);
							}
						}
					}

					break;
				}
				case R.id.im_conversation_musicshare_content: {
					View shareItem = null;
					if (listView != null) {
						shareItem = listView.findViewWithTag(messageId);
					}

					if (shareItem != null) {
						if (shareItem instanceof IMConversationMusicShareItem) {
							MusicShare musicShare = ((IMConversationMusicShareItem) shareItem).getMessageEntity();
							if (musicShare != null) {

								SongInfo value = musicShare.getValue();
								if (value != null) {

									Log.d(TAG, "分享歌曲点击 " + value.getSongName());

									Intent intent = new Intent(ConversationActivity.this, PlaySongAty.class);

									// The song player's extras are filled from the SongInfo
									// carried by the share. The avatar, song and city URLs are
									// parsed into ImageSource values.
									PlaySongAty.putUserExtras(intent, value.getUserId(), value.getUserName(),
											ImageSource.parse(value.getUserAvatar()));
									PlaySongAty.putSongExtras(intent, value.getSongId(), value.getSongName(),
											value.getSongLevel(), value.getSongFlag(), value.getSongStatus(),
											value.getSongDuration(), ImageSource.parse(value.getSongUrl()), null);
									PlaySongAty.putChorusExtras(intent, value.isChecked(), value.getCityId(),
											value.getCityName(), ImageSource.parse(value.getCityUrl()));

									startActivity(intent);
								}
							}
						}
					}

					break;
				}
				default:
					break;
				}
			}

		}

		/**
		 * One callback instance is shared by every FilePlayer this adapter creates.
		 */
		private final FilePlayer.PlayerListener playerCallback = new VoicePlayCallback(this);
	}

	private void markSelectionPending() {
		this.selectionPending = true;
	}

	private void clearSelectionPending() {
		this.selectionPending = false;
	}

	final boolean isSelectionPending() {
		return selectionPending;
	}

	PullToRefreshListView listView;
	FrameLayout containerLayout;

	MessageAdapter messageAdapter;

	private TextView unreadCountView;

	/**
	 * Read from a dimension resource in initViews and passed to the message popup.
	 */
	private int topBarHeight;

	IMConversationAssignMsgItem assignMsgItem;

	// 查询本会话中@当前用户的消息
	public void searchAssignMessage(String searchStr) {
		// The query takes the key:value form LocalDataLoader expects, with a page size of 1. The
		// loader's result goes to LastAtMessageCallback.
		String assign_msg_input = "SearchStr:" + searchStr + " SessionId:" + this.sessionId + " MsgType:3" + " UserId:"
				+ curUserNo + " IsTargetUser:0 BegintId:0" + " Forward:1 PageSize:1";

		Log.d(TAG, "paramStr = " + assign_msg_input);

		LocalDataLoader<ChatMessage2> loader = new LocalDataLoader<ChatMessage2>(this,
				"LocalService_IM_SearchAssignMsg", assign_msg_input, Calendar.getInstance().getTimeInMillis());

		loader.execute(new LastAtMessageCallback(this));
	}

	/**
	 * The @-message shown in the assign bar. Opening or closing it writes state 5 for this
	 * message.
	 */
	ChatMessage2 assignMessage;

	private ViewPager morePager;
	private LinearLayout moreDotLayout;
	private FacePagerAdapter facePagerAdapter;
	private ImageView[] moreDots;

	InputMethodManager inputMethodManager;
	boolean keyboardShown;

	/**
	 * Each page holds 20 face slots and a delete key. The page count is rounded up: 45 faces gives
	 * (45+19)/20 = 3 pages, and the last page shows 5 faces with 15 slots invisible.
	 */
	private class FacePagerAdapter extends PagerAdapter {

		private int pageSize = 20;

		/**
		 * The 20 slot ids in rows of 7, 7 and 6. Slot face_37 is the delete key, set up
		 * separately.
		 */
		private int[] faceViewIds = { R.id.im_conversation_more_face_11, R.id.im_conversation_more_face_12,
				R.id.im_conversation_more_face_13, R.id.im_conversation_more_face_14, R.id.im_conversation_more_face_15,
				R.id.im_conversation_more_face_16, R.id.im_conversation_more_face_17,

				R.id.im_conversation_more_face_21, R.id.im_conversation_more_face_22, R.id.im_conversation_more_face_23,
				R.id.im_conversation_more_face_24, R.id.im_conversation_more_face_25, R.id.im_conversation_more_face_26,
				R.id.im_conversation_more_face_27,

				R.id.im_conversation_more_face_31, R.id.im_conversation_more_face_32, R.id.im_conversation_more_face_33,
				R.id.im_conversation_more_face_34, R.id.im_conversation_more_face_35, R.id.im_conversation_more_face_36 };

		private ArrayList<FaceItem> faceItems;
		private ArrayList<View> pageViews;

		public FacePagerAdapter() {
			super();

			if (faceItems != null) {
				faceItems.clear();
				faceItems = null;
			}

			faceItems = FaceHelper.getFaceItems();

			if (pageViews == null) {
				pageViews = new ArrayList<View>();
			} else {
				pageViews.clear();
			}

			int pageCount = faceItems == null ? 0 : (faceItems.size() + pageSize - 1) / pageSize;

			for (int i = 0; i < pageCount; i++) {
				LinearLayout layout = (LinearLayout) LayoutInflater.from(ConversationActivity.this).inflate(
						R.layout.im_conversation_more_faceitem, null, false);

				// 每页加载20个表情，最后一个为删除
				for (int j = 0; j < pageSize; j++) {
					if (pageSize * i + j < faceItems.size()) {
						((ImageView) layout.findViewById(faceViewIds[j])).setVisibility(View.VISIBLE);
						((ImageView) layout.findViewById(faceViewIds[j]))
								.setImageResource(faceItems.get(pageSize * i + j).getResId());
					} else {
						((ImageView) layout.findViewById(faceViewIds[j])).setVisibility(View.INVISIBLE);
					}

					((ImageView) layout.findViewById(faceViewIds[j])).setOnClickListener(new FaceClickListener(i));
				}

				((ImageView) layout.findViewById(R.id.im_conversation_more_face_37)).setVisibility(View.VISIBLE);
				((ImageView) layout.findViewById(R.id.im_conversation_more_face_37))
						.setImageResource(R.drawable.im_staticface_delete);
				((ImageView) layout.findViewById(R.id.im_conversation_more_face_37))
						.setOnClickListener(new FaceClickListener(i));

				pageViews.add(layout);
			}
		}

		@Override
		public int getCount() {
			return pageViews == null ? 0 : pageViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are built once in the constructor and only attached or detached here, never
			// recreated.
			if (pageViews != null && position < pageViews.size()) {
				container.removeView(pageViews.get(position));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object object = null;

			if (pageViews != null && position < pageViews.size()) {
				container.addView(pageViews.get(position));
				object = pageViews.get(position);
			}

			return object;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Maps a slot id to 0–19, then adds page times 20. Example: page 2, slot face_23 (9) gives
		 * index 49.
		 */
		private class FaceClickListener implements View.OnClickListener {
			private int page;

			public FaceClickListener(int page) {
				this.page = page;
			}

			@Override
			public void onClick(View v) {
				int index = 0;

				clearSelectionPending();

				switch (v.getId()) {
				case R.id.im_conversation_more_face_11:
					index = 0;
					break;
				case R.id.im_conversation_more_face_12:
					index = 1;
					break;
				case R.id.im_conversation_more_face_13:
					index = 2;
					break;
				case R.id.im_conversation_more_face_14:
					index = 3;
					break;
				case R.id.im_conversation_more_face_15:
					index = 4;
					break;
				case R.id.im_conversation_more_face_16:
					index = 5;
					break;
				case R.id.im_conversation_more_face_17:
					index = 6;
					break;
				case R.id.im_conversation_more_face_21:
					index = 7;
					break;
				case R.id.im_conversation_more_face_22:
					index = 8;
					break;
				case R.id.im_conversation_more_face_23:
					index = 9;
					break;
				case R.id.im_conversation_more_face_24:
					index = 10;
					break;
				case R.id.im_conversation_more_face_25:
					index = 11;
					break;
				case R.id.im_conversation_more_face_26:
					index = 12;
					break;
				case R.id.im_conversation_more_face_27:
					index = 13;
					break;
				case R.id.im_conversation_more_face_31:
					index = 14;
					break;
				case R.id.im_conversation_more_face_32:
					index = 15;
					break;
				case R.id.im_conversation_more_face_33:
					index = 16;
					break;
				case R.id.im_conversation_more_face_34:
					index = 17;
					break;
				case R.id.im_conversation_more_face_35:
					index = 18;
					break;
				case R.id.im_conversation_more_face_36:
					index = 19;
					break;
				case R.id.im_conversation_more_face_37:
					Log.d(TAG, "删除文字或表情");

					// Deletion cuts the prefix back to the start of the last character or face
					// code before the selection and keeps the suffix. Nothing happens when the
					// working text is empty.
					if (inputText != null && inputText.length() > 0) {
						markSelectionPending();

						// 获取光标区间
						int start = inputEdit.getSelectionStart();
						int end = inputEdit.getSelectionEnd();

						// 前缀
						String prefix = inputText.substring(0, start);
						// 后缀
						String suffix = inputText.substring(end);
						// 删除光标前的一个字符或表情
						int cut = FaceHelper.snapToTokenStart(ConversationActivity.this, prefix, prefix.length() - 1);
						prefix = prefix.substring(0, cut);

						// 记录光标位置
						pendingCursor = end;

						// 显示表情
						SpanConfig config = new SpanConfig(inputEdit.getTextSize());
						config.setCursorStart(pendingCursor);
						FaceHelper.applyFaceInput(ConversationActivity.this, inputEdit, inputText, prefix + suffix,
								config);
					}

					// The delete key returns here, so the index code below runs only for face
					// slots.
					return;
				default:
					return;
				}

				index = page * pageSize + index;

				if (faceItems != null && index >= 0 && index < faceItems.size()) {
					Log.d(TAG, "表情点击  " + faceItems.get(index).getFirstCode());

					if (inputEdit == null) {
						return;
					}

					clearSelectionPending();

					int start = inputEdit.getSelectionStart();
					int end = inputEdit.getSelectionEnd();

					String prefix = inputText.substring(0, start);
					String suffix = inputText.substring(end);

					// The face's first code replaces any selected text. The cursor is restored at
					// the old selection end.
					String inputs = prefix + faceItems.get(index).getFirstCode();
					Log.d(TAG, "tempStr = " + inputs);

					// 记录光标位置
					pendingCursor = end;

					// 显示表情
					SpanConfig config = new SpanConfig(inputEdit.getTextSize());
					config.setCursorStart(pendingCursor);
					FaceHelper.applyFaceInput(ConversationActivity.this, inputEdit, inputText, inputs + suffix, config);
				}
			}
		}
	}

	/**
	 * Shared by the top bar, the bottom bar, the more panel and the assign bar. Each case is
	 * picked by the view id.
	 */
	public class ConversationClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.im_conversation_assignmsg:
				Log.d(TAG, "@提示消息点击");

				if (assignMessage != null) {
					// Both opening and closing the assign bar write state 5 for the message and
					// hide the bar. Only opening it also jumps to the message.
					IMDatabaseHelper.updateMessageState(ConversationActivity.this, assignMessage.getMode(), 5);

					// 界面上跳转到该消息记录
					if (messageAdapter != null) {
						messageAdapter.jumpToMessage(assignMessage.getMode());
					}

					if (assignMsgItem != null) {
						assignMsgItem.setVisibility(View.INVISIBLE);
					}
				}

				break;
			case R.id.im_conversation_assignclose:
				Log.d(TAG, "@提示消息关闭");

				if (assignMessage != null) {
					IMDatabaseHelper.updateMessageState(ConversationActivity.this, assignMessage.getMode(), 5);

					if (assignMsgItem != null) {
						assignMsgItem.setVisibility(View.INVISIBLE);
					}
				}

				break;
			case R.id.topbar_btn_back:
				ConversationActivity.this.finish();
				break;
			case R.id.topbar_btn_right1:
				// Form 1 opens the one-to-one info screen with request code 3. Form 2 opens the
				// group info screen with code 2, whose result can jump to a message. Form 6 opens
				// the family screen with no result.
				if (sessionForm == 1) {
					Intent intent = new Intent(ConversationActivity.this, ChatInfoActivity.class);
					intent.putExtra("CurUserNo", curUserNo);
					intent.putExtra("SessionTitle", "");
					intent.putExtra("OtherId", targetId);
					intent.putExtra("SessionId", sessionId);
					foregroundFlag = 0;
					startActivityForResult(intent, 3);
				} else if (sessionForm == 2) {
					Intent intent = new Intent(ConversationActivity.this, GroupChatInfoActivity.class);
					intent.putExtra("CurUserNo", curUserNo);
					intent.putExtra("SessionTitle", sessionTitle);
					intent.putExtra("GroupId", targetId);
					intent.putExtra("SessionId", sessionId);
					foregroundFlag = 0;
					startActivityForResult(intent, 2);
				} else if (sessionForm == 6) {
					Intent intent = new Intent(ConversationActivity.this, FamilyActivityGroup.class);
					FamilyActivityGroup.startFamilyGroup(intent, targetId, sessionTitle, false);
					startActivity(intent);
				}

				break;

			// ============================
			// Bottom menu
			// ============================
			case R.id.im_conversation_bottommenu_bttn_switch2voice:
				// Switching to voice also clears every panel bit.
				setInputMode(VOICE_INPUT_MODE);
				break;
			case R.id.im_conversation_bottommenu_bttn_keyboard:
				setInputMode(TEXT_INPUT_MODE);

				// Restores the text input bar, then opens the keyboard, which closes any open
				// panel.
				setPanelMode(KEYBOARD_PANEL_VISIBLE);
				break;
			case R.id.im_conversation_bottommenu_bttn_more:
				// Opening a panel closes the keyboard. If the keyboard was up, applyUiChanges
				// shows the panel after a delay.
				setPanelMode(MORE_PANEL_VISIBLE | MORE_BUTTON_LIGHT);
				break;
			case R.id.im_conversation_bottommenu_bttn_emotion:
				setPanelMode(EMOTION_PANEL_VISIBLE | EMOTION_BUTTON_LIGHT);
				inputEdit.setFocusable(true);
				inputEdit.requestFocus();
				inputEdit.requestFocusFromTouch();

				// 滚动到底部
				if (listView != null) {
					if (listView.getTranscriptMode() != AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
						listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					}
				}

				break;
			case R.id.im_conversation_bottommenu_edit_content:
				Log.d(TAG, "点击搜索框");

				// The tap shows the keyboard in place of any panel and pins the list to the
				// bottom.
				markSelectionPending();
				Log.d(TAG, "光标位置 = " + inputEdit.getSelectionStart() + ", " + inputEdit.getSelectionEnd());

				inputEdit.setFocusable(true);
				inputEdit.requestFocus();
				inputEdit.requestFocusFromTouch();

				// 滚动到底部
				if (listView != null) {
					if (listView.getTranscriptMode() != AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
						listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					}
				}

				// 显示键盘
				setPanelMode(KEYBOARD_PANEL_VISIBLE);
				break;

			case R.id.im_conversation_bottommenu_bttn_send:

				Log.d(TAG, "发送消息");

				inputEdit.setEnabled(true);

				com.umeng.analytics.MobclickAgent.onEvent(ConversationActivity.this, "PINGLUN_SEND");

				String con = inputEdit.getText().toString();
				Log.d(TAG, "con.length = " + con.length());
				// Whitespace-only text is rejected with a toast. Newlines become spaces before the
				// message is built.
				if (con.trim().equals("")) {
					ToastUtils.showShort(ConversationActivity.this, "内容不能为空.");
					return;
				} else {
					Log.d(TAG, "1con.length = " + con.length() + "1con = " + con);

					// 将换行符全部转换成空格
					if (con.contains("\n")) {
						con = con.replace("\n", " ");
					}

					ChatMessage2 messageEntity = MessageFactory3.create(1, 0,
							FaceHelper.getMentionOffset(ConversationActivity.this, con, 1), null, curUserNo, null, 0.0,
							0.0, con, 0);

					switch (sessionForm) {
					case 1:
						messageEntity.setSubtitle(targetId);
						break;
					case 2:
					case 6:
						messageEntity.setTitle(targetId);
						break;
					default:
						break;
					}

					double startAtInMillis = 0.0;

					// 设置消息创建的时间
					if (messageAdapter != null && messageAdapter.getLastMessage() != null) {
						startAtInMillis = messageAdapter.getLastMessage().getScore();
					}

					// 当前时间戳
					double nowInMillis = Calendar.getInstance().getTimeInMillis();
					double toCreated = Math.max(nowInMillis, startAtInMillis);

					messageEntity.setDistance(toCreated);
					messageEntity.setScore(toCreated);

					// The message is flagged as sending after it is inserted, then takes the
					// returned row id as its key.
					int id = IMDatabaseHelper.insertMessage(ConversationActivity.this, messageEntity);
					messageEntity.setSending(true);
					messageEntity.setMode(id);

					// 将消息显示在界面上，并使界面滚动到底端
					if (messageAdapter != null && listView != null) {
						messageAdapter.setLoadMode(2);
						messageAdapter.searchMessages(2, sessionId, "");
						listView.setSelection(messageAdapter.getCount() + listView.getHeaderViewsCount());
					}

					// The box is cleared only after the message is queued locally. The queued
					// request carries the message itself, not the box text.
					inputText = "";
					inputEdit.setText(inputText);

					// 将消息发送请求放到队列中
					Bundle bundle = IMSendService.buildRequest(6, "" + messageEntity.getMode(), messageEntity);
					bundle.putInt("SessionId", sessionId);
					IMSendService.enqueue(bundle, true);
				}
				break;

			// callback from more-panel
			case R.id.im_conversation_more_bttn_at:
				// 跳转到@群成员页面
				setPanelMode(0);

				Intent intent = new Intent(ConversationActivity.this, IMGroupMemberSearchActivity.class);
				intent.putExtra("inputtext", inputText);
				intent.putExtra("curuserno", curUserNo);
				intent.putExtra("groupid", targetId);
				foregroundFlag = 0;
				startActivityForResult(intent, 1);
				break;
			case R.id.im_conversation_more_bttn_image:
				setPanelMode(0);

				Intent getPhoto = new Intent();
				getPhoto.setType("image/*");
				getPhoto.setAction(Intent.ACTION_GET_CONTENT);
				// The gallery result returns under request code 94 and is forwarded to the
				// preview.
				startActivityForResult(getPhoto, 94);

				break;
			case R.id.im_conversation_more_bttn_shoot:
				setPanelMode(0);

				// 启用相机
				Intent cameraIntent = new Intent(ConversationActivity.this, CameraActivity.class);
				cameraIntent.putExtra("cameraFor", 93);
				// The camera returns under 95 with the same extras as the preview.
				startActivityForResult(cameraIntent, 95);
				break;
			default:
				break;
			}
		}
	}

	// 记录消息条目上的触摸位置，供长按弹出菜单定位
	private class TouchPositionListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				touchX = event.getX();
				touchY = event.getY();
				Log.d(TAG, "mTouchX = " + touchX + ", mTouchY = " + touchY);
			} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
				touchX = touchY = -1.0F;
			}
			return false;
		}
	}

	/**
	 * Coordinates are relative to the touched row view. -1 means no press is recorded.
	 */
	private float touchX = -1.0F;
	private float touchY = -1.0F;

	ConversationMsgHelper msgHelper = null;

	/**
	 * Holds the delayed record task. A release that is too short removes everything posted to it.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Bits 0–4 are the input bar, bits 5–8 are voice recording, and bits 9–13 are the panels and
	 * button highlights. The three masks below cover exactly these ranges: 0x1f, 0x1e0 and 0x3e00.
	 */
	private static final int SPEAK_BUTTON_VISIBLE = 0x1 << 0;// 按住说话按钮可见
	private static final int EDIT_VISIBLE = 0x1 << 1;// 输入框可见
	private static final int KEYBOARD_BUTTON_VISIBLE = 0x1 << 2;// 键盘按钮可见
	private static final int SWITCH2VOICE_BUTTON_VISIBLE = 0x1 << 3; // 切换到语音按钮可见
	private static final int SEND_BUTTON_VISIBLE = 0x1 << 4;// 发送按钮可见
	private static final int SPEAK_DOWN = 0x1 << 5;// 按下说话按钮
	private static final int RECORD_PENDING = 0x1 << 6;// 等待录音开始
	private static final int VOICE_SPEAKING = 0x1 << 7;// 录音进行时
	private static final int VOICE_TO_CANCEL = 0x1 << 8; // 录音取消
	private static final int EMOTION_PANEL_VISIBLE = 0x1 << 9;// 表情面板
	private static final int MORE_PANEL_VISIBLE = 0x1 << 10;// 更多面板
	private static final int KEYBOARD_PANEL_VISIBLE = 0x1 << 11;// 键盘
	private static final int EMOTION_BUTTON_LIGHT = 0x1 << 12;// 表情按钮高亮
	private static final int MORE_BUTTON_LIGHT = 0x1 << 13;// 更多按钮高亮

	private static final int INPUT_SWITCH_MASK = 0x1f;
	private static final int VOICE_SWITCH_MASK = 0x1e0;
	private static final int PANEL_MASK = 0x3e00;

	/**
	 * Voice mode is 0x5 (speak and keyboard buttons). Text mode is 0xA (input box and voice-switch
	 * button).
	 */
	private static final int VOICE_INPUT_MODE = SPEAK_BUTTON_VISIBLE | KEYBOARD_BUTTON_VISIBLE;
	private static final int TEXT_INPUT_MODE = EDIT_VISIBLE | SWITCH2VOICE_BUTTON_VISIBLE;

	/**
	 * Replaces the input-bar bits. A mode that is a subset of voice mode, such as voice mode
	 * itself or 0, also clears every panel bit. Example: text with the emotion panel open (0x120A)
	 * switched to voice gives 0x5, and the changed mask is 0x120F.
	 */
	final void setInputMode(int mode) {
		int previous = uiFlags;

		uiFlags &= ~INPUT_SWITCH_MASK;
		uiFlags |= mode;

		// 切换到语音输入时关闭所有面板
		if ((mode & VOICE_INPUT_MODE) == mode) {
			uiFlags &= ~PANEL_MASK;
			uiFlags |= 0x0;
		}

		changedMask = previous ^ uiFlags;

		applyUiChanges();
	}

	/**
	 * Replaces only the four recording bits.
	 */
	final void setVoiceMode(int mode) {
		int previous = uiFlags;

		uiFlags &= ~VOICE_SWITCH_MASK;
		uiFlags |= mode;

		changedMask = previous ^ uiFlags;

		applyUiChanges();
	}

	/**
	 * Replaces the panel bits. Opening any panel while in voice mode switches the bar back to
	 * text. Example: 0x5 with the more button (0x2400) gives 0x240A, and the changed mask is
	 * 0x240F.
	 */
	private void setPanelMode(int mode) {
		int previous = uiFlags;

		uiFlags &= ~PANEL_MASK;
		uiFlags |= mode;

		// 打开面板时若处于语音输入，则切回文本输入
		if (mode != 0 && (uiFlags & INPUT_SWITCH_MASK) == VOICE_INPUT_MODE) {
			uiFlags &= ~INPUT_SWITCH_MASK;
			uiFlags |= TEXT_INPUT_MODE;
		}

		changedMask = previous ^ uiFlags;

		applyUiChanges();
	}

	/**
	 * True only when every bit of mode flipped in the last update.
	 */
	private boolean isChanged(int mode) {
		return (changedMask & mode) == mode;
	}

	private boolean hasFlag(int mode) {
		return (uiFlags & mode) == mode;
	}

	/**
	 * Each view updates only when its bit flipped. Input-bar controls become INVISIBLE and keep
	 * their space, while panels become GONE. When the keyboard and a panel change together,
	 * whichever is appearing waits 500 ms so the other can close first.
	 */
	private void applyUiChanges() {
		if (changedMask == 0) {
			return;
		}

		if (isChanged(SPEAK_BUTTON_VISIBLE)) {
			if (hasFlag(SPEAK_BUTTON_VISIBLE)) {
				speakButton.setVisibility(View.VISIBLE);
			} else {
				speakButton.setVisibility(View.INVISIBLE);
			}
		}

		if (isChanged(EDIT_VISIBLE)) {
			if (hasFlag(EDIT_VISIBLE)) {
				inputEdit.setVisibility(View.VISIBLE);
			} else {
				inputEdit.setVisibility(View.INVISIBLE);
			}
		}

		if (isChanged(KEYBOARD_BUTTON_VISIBLE)) {
			if (hasFlag(KEYBOARD_BUTTON_VISIBLE)) {
				keyboardButton.setVisibility(View.VISIBLE);
			} else {
				keyboardButton.setVisibility(View.INVISIBLE);
			}
		}

		if (isChanged(SWITCH2VOICE_BUTTON_VISIBLE)) {
			if (hasFlag(SWITCH2VOICE_BUTTON_VISIBLE)) {
				switchToVoiceButton.setVisibility(View.VISIBLE);
			} else {
				switchToVoiceButton.setVisibility(View.INVISIBLE);
			}
		}

		if (isChanged(SEND_BUTTON_VISIBLE)) {
			if (hasFlag(SEND_BUTTON_VISIBLE)) {
				sendButton.setVisibility(View.VISIBLE);
			} else {
				sendButton.setVisibility(View.INVISIBLE);
			}
		}

		if (isChanged(SPEAK_DOWN)) {
			if (hasFlag(SPEAK_DOWN)) {
				speakButton.setBackgroundResource(R.drawable.input_bttn_voice_down);
				speakButton.setText("松开结束");
			} else {
				speakButton.setBackgroundResource(R.drawable.input_bttn_voice_up);
				speakButton.setText("按住说话");
			}
		}

		if (isChanged(RECORD_PENDING)) {
			if (hasFlag(RECORD_PENDING)) {

			}
		}

		if (isChanged(VOICE_SPEAKING)) {
			if (hasFlag(VOICE_SPEAKING)) {
				voiceSpeakingView.setVisibility(View.VISIBLE);
				voiceProgressView.clearAnimation();
				Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotaterepeat);
				LinearInterpolator interpolator = new LinearInterpolator();
				rotateAnimation.setInterpolator(interpolator);
				voiceProgressView.startAnimation(rotateAnimation);
			} else {
				voiceProgressView.clearAnimation();
				voiceSpeakingView.setVisibility(View.INVISIBLE);
			}
		}

		if (isChanged(VOICE_TO_CANCEL)) {
			if (hasFlag(VOICE_TO_CANCEL)) {
				voiceCancelView.setVisibility(View.VISIBLE);
			} else {
				voiceCancelView.setVisibility(View.INVISIBLE);
			}
		}

		if (isChanged(EMOTION_BUTTON_LIGHT)) {
			if (hasFlag(EMOTION_BUTTON_LIGHT)) {
				emotionButton.setBackgroundResource(R.drawable.im_input_bttn_emotion_light);
			} else {
				emotionButton.setBackgroundResource(R.drawable.im_input_bttn_emotion_dim);
			}
		}

		if (isChanged(MORE_BUTTON_LIGHT)) {
			if (hasFlag(MORE_BUTTON_LIGHT)) {
				moreButton.setBackgroundResource(R.drawable.im_input_bttn_more_light);
			} else {
				moreButton.setBackgroundResource(R.drawable.im_input_bttn_more_dim);
			}
		}

		if (isChanged(EMOTION_PANEL_VISIBLE)) {
			if (hasFlag(EMOTION_PANEL_VISIBLE)) {
				// 键盘同时切换时延时显示面板
				if (isChanged(KEYBOARD_PANEL_VISIBLE)) {
					// Example: keyboard open and emotion pressed flips both the keyboard and
					// emotion bits, so the keyboard hides now and the emotion panel appears 500 ms
					// later.
					CacheImageUtil.getMainHandler().postDelayed(new ShowFooterRunnable(this), 500);
				} else {
					emotionPanel.setVisibility(View.VISIBLE);
				}
			} else {
				emotionPanel.setVisibility(View.GONE);
			}
		}

		if (isChanged(MORE_PANEL_VISIBLE)) {
			if (hasFlag(MORE_PANEL_VISIBLE)) {
				// 键盘同时切换时延时显示面板
				if (isChanged(KEYBOARD_PANEL_VISIBLE)) {
					CacheImageUtil.getMainHandler().postDelayed(new ConversationShowListTask(this), 500);
				} else {
					morePanel.setVisibility(View.VISIBLE);
				}
			} else {
				morePanel.setVisibility(View.GONE);
			}
		}

		if (isChanged(KEYBOARD_PANEL_VISIBLE)) {
			if (hasFlag(KEYBOARD_PANEL_VISIBLE)) {
				// 面板同时切换时延时显示键盘
				if (isChanged(MORE_PANEL_VISIBLE) || isChanged(EMOTION_PANEL_VISIBLE)) {
					CacheImageUtil.getMainHandler().postDelayed(new ConversationShowKeyboardTask(this), 500);
				} else {
					if (inputMethodManager != null && inputEdit != null) {
						inputMethodManager.showSoftInput(inputEdit, 0);
					}
				}
			} else {
				// Reached whenever the keyboard bit turns off, for example when switching to voice
				// or pressing back on a panel.
				inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

	}

	/**
	 * Whether the last touch point was inside speakBounds. A move acts only when this value flips.
	 */
	private boolean touchInside;

	/**
	 * Posted 300 ms after the speak button is pressed. A release before it runs removes it and
	 * shows the too-short toast.
	 */
	private Runnable voiceRecordTask = new ConversationVoiceRecordTask(this);

	/**
	 * Built once, on the first press, from the button's pixel size. Its top is -100, so the hold
	 * area extends 100 px above the button, and dragging beyond it switches to the cancel state.
	 */
	private Rect speakBounds;

	/**
	 * The player last started. getView compares its file name to animate the row that is playing.
	 */
	FilePlayer voicePlayer;
	FileRecorder recorder;

	/**
	 * Runs the recording state machine. A press moves from idle to SPEAK_DOWN and queues the
	 * record task. onStarted moves on to speaking or cancel. Moves toggle between those two. A
	 * release discards, cancels or finishes depending on the state. Returning true keeps the whole
	 * gesture on this button.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (speakBounds == null) {
				speakBounds = new Rect();
				speakBounds.left = 0;
				speakBounds.right = speakButton.getWidth();
				speakBounds.top = -100;
				speakBounds.bottom = speakButton.getHeight();
			}

			touchInside = true;

			// A press is ignored unless every recording bit is clear, so a second press during a
			// recording has no effect.
			if ((uiFlags & VOICE_SWITCH_MASK) == 0) {
				setVoiceMode(SPEAK_DOWN);

				// queue record tasks
				uiHandler.postDelayed(voiceRecordTask, 300);
			}

			break;
		case MotionEvent.ACTION_MOVE: {
			int downX = (int) e.getX();
			int downY = (int) e.getY();

			final boolean positionChanged = touchInside;

			touchInside = speakBounds.contains(downX, downY);

			if (positionChanged != touchInside) {
				// transit to other state if necessary
				if (touchInside) {
					if ((uiFlags & VOICE_SWITCH_MASK) == (SPEAK_DOWN | VOICE_TO_CANCEL)) {
						setVoiceMode(SPEAK_DOWN | VOICE_SPEAKING);
					}
				} else {
					if ((uiFlags & VOICE_SWITCH_MASK) == (SPEAK_DOWN | VOICE_SPEAKING)) {
						setVoiceMode(SPEAK_DOWN | VOICE_TO_CANCEL);
					}
				}
			}

			break;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchInside = false;

			// Example: dragging more than 100 px above the button while speaking gives
			// SPEAK_DOWN|VOICE_TO_CANCEL, and releasing then cancels the recording. Releasing
			// while speaking asks the recorder to finish through markLimitReached.
			switch (uiFlags & VOICE_SWITCH_MASK) {
			case SPEAK_DOWN:
				setVoiceMode(0);
				uiHandler.removeCallbacksAndMessages(null);
				ToastUtils.showShort(this, "录音时间过短!");
				break;
			case SPEAK_DOWN | RECORD_PENDING:
				setVoiceMode(0);
				if (recorder != null) {
					recorder.cancel();
				}
				ToastUtils.showShort(this, "录音时间过短!");
				break;
			case SPEAK_DOWN | VOICE_SPEAKING:
				setVoiceMode(0);
				recorder.markLimitReached();
				break;
			case SPEAK_DOWN | VOICE_TO_CANCEL:
				setVoiceMode(0);
				recorder.cancel();
				break;
			default:
				break;
			}

			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * Acts only while recording is still pending. The finger's position at that moment picks
	 * speaking or cancel.
	 */
	@Override
	public void onStarted() {
		if ((uiFlags & VOICE_SWITCH_MASK) == (SPEAK_DOWN | RECORD_PENDING)) {
			if (touchInside) {
				setVoiceMode(SPEAK_DOWN | VOICE_SPEAKING);
			} else {
				setVoiceMode(SPEAK_DOWN | VOICE_TO_CANCEL);
			}
		}
	}

	/**
	 * The remaining-time toast appears only during an active recording, whether or not the finger
	 * is inside the hold area.
	 */
	@Override
	public void onCountdown(int second) {
		if ((uiFlags & VOICE_SWITCH_MASK) == (SPEAK_DOWN | VOICE_SPEAKING)
				|| (uiFlags & VOICE_SWITCH_MASK) == (SPEAK_DOWN | VOICE_TO_CANCEL)) {
			ToastUtils.showShort(this, "录音时间还剩" + second + "秒");
		}
	}

	@Override
	public void onError(int errorCode) {
		// The state is read before it is reset, so the failure toast shows only when recording had
		// not started yet.
		boolean starting = (uiFlags & VOICE_SWITCH_MASK) == (SPEAK_DOWN | RECORD_PENDING);

		setVoiceMode(0);

		if (starting) {
			ToastUtils.showShort(this, "录音失败, 请重试");
		}
	}

	/**
	 * A cancelled recording leaves no file behind.
	 */
	@Override
	public void onCancelled() {
		if (recorder != null) {
			recorder.deleteFile();
		}
	}

	/**
	 * Recordings under 1000 ms are deleted with a toast. Example: 800 ms is discarded, while 3500
	 * ms becomes a voice message with a duration of 3500.
	 */
	@Override
	public void onLimitReached() {
		setVoiceMode(0);

		if (recorder != null) {
			if (recorder.getElapsedMillis() < 1000) {
				ToastUtils.showShort(this, "录音时间过短!");
				recorder.deleteFile();
			} else {

				ArticleShare messageEntity = (ArticleShare) MessageFactory3.create(1, 0, 5, null, curUserNo, null, 0.0,
						0.0, null, 0);

				// Only the recorder's file name is stored. Playback resolves it under
				// hiddenVoicesDir.
				messageEntity.setFileName(recorder.getName());
				messageEntity.setDuration(recorder.getElapsedMillis());

				switch (sessionForm) {
				case 1:
					messageEntity.setSubtitle(targetId);
					break;
				case 2:
				case 6:
					messageEntity.setTitle(targetId);
					break;
				default:
					break;
				}

				double startAtInMillis = 0.0;

				// 设置消息创建的时间
				if (messageAdapter != null && messageAdapter.getLastMessage() != null) {
					startAtInMillis = messageAdapter.getLastMessage().getDistance();
				}

				// 当前时间戳
				double nowInMillis = Calendar.getInstance().getTimeInMillis();
				// max(now, last distance) keeps a new voice message sorted after the last message
				// shown, even when the device clock is behind.
				double toCreated = Math.max(nowInMillis, startAtInMillis);

				messageEntity.setDistance(toCreated);

				// 获得新创建的消息在消息表中的id值
				messageEntity.setMode(IMDatabaseHelper.insertMessage(ConversationActivity.this, messageEntity));

				// 将消息显示在界面上，并使界面滚动到底端
				if (messageAdapter != null && listView != null) {
					messageAdapter.setLoadMode(2);
					messageAdapter.searchMessages(2, sessionId, "");
					listView.setSelection(messageAdapter.getCount() + listView.getHeaderViewsCount());
				}

				// 将消息发送请求放到队列中
				Bundle bundle = IMSendService.buildRequest(6, "" + messageEntity.getMode(), messageEntity);
				bundle.putInt("SessionId", sessionId);
				IMSendService.enqueue(bundle, true);
			}
		}
	}

	@Override
	protected void onStackPush(int flag) {

	}

	@Override
	protected void onStackPop(int flag) {

	}

	@Override
	protected void onStackClear(int flag) {

	}

	/**
	 * Called when a broadcast reports a new group name.
	 */
	public abstract void updateTitle(String title);

	public boolean isScrollingUp() {
		return scrollingUp;
	}

	public void setScrollingUp(boolean scrollingUp) {
		this.scrollingUp = scrollingUp;
	}

	/**
	 * Lights the dot for the selected face page and greys all the others.
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if (moreDots != null) {
				for (int i = 0; i < moreDots.length; i++) {
					if (i == position) {
						moreDots[i].setImageResource(R.drawable.im_conversation_more_dot_light);
					} else {
						moreDots[i].setImageResource(R.drawable.im_conversation_more_dot_grey);
					}
				}
			}
		}
	}

	/**
	 * Builds the face pager and one indicator dot per page. Nothing is created when there are no
	 * faces.
	 */
	private void initMorePanel() {
		morePager = (ViewPager) findViewById(R.id.im_conversation_more_viewpager);
		facePagerAdapter = new FacePagerAdapter();
		morePager.setAdapter(facePagerAdapter);
		morePager.setOnPageChangeListener(new PageChangeListener());

		// 页码指示点
		moreDotLayout = (LinearLayout) findViewById(R.id.im_conversation_more_dot);
		moreDotLayout.removeAllViews();

		int count = 0;

		if (facePagerAdapter != null) {
			count = facePagerAdapter.getCount();
		}

		if (count > 0) {
			moreDots = new ImageView[count];

			for (int i = 0; i < moreDots.length; i++) {
				moreDots[i] = new ImageView(this);

				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				moreDots[i].setLayoutParams(layoutParams);
				moreDots[i].setImageResource(R.drawable.im_conversation_more_dot_grey);

				float density = getResources().getDisplayMetrics().density;
				// Padding scales with density: 3 × (density / 1.5), so density 3.0 gives 6 px and
				// density 1.5 gives 3 px.
				int padding = (int) (3 * (density / 1.5F));

				moreDots[i].setPadding(padding, 0, padding, 0);

				moreDotLayout.addView(moreDots[i]);
			}

			// The pager opens on page 0, so the first dot starts lit.
			moreDots[0].setImageResource(R.drawable.im_conversation_more_dot_light);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

}
