/*
 * Shows a live room's public chat for one IM session and lets the user post text, emoji and gift
 * messages into it. Messages live in a ConversationMsgHelper that ChatAdapter reads directly.
 * Outgoing messages are written to IMDatabaseHelper first, then queued on IMSendService; status
 * broadcasts come back through handleIntent, which reloads or replaces rows. FacePagerAdapter
 * builds the emoji pages and splices face codes into the input at the cursor. When a room has a
 * speech interval, each successful send in room mode 2 disables input and starts a CountDownTimer
 * that turns input back on when it finishes.
 */
package com.pelmezo.ktvdaren.fragments.chat2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.live.LiveRoomAty;
import com.pelmezo.ktvdaren.activities.live.LiveTabController;
import com.pelmezo.ktvdaren.im.ConversationMsgHelper;
import com.pelmezo.ktvdaren.im.IMSendService;
import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.live.LiveRoomPublicChatCommonItemView;
import com.pelmezo.ktvdaren.model.live.LiveRoomPublicChatSysItemView;
import com.pelmezo.ktvdaren.model.live.LiveRoomUnknownItemView;
import com.pelmezo.ktvdaren.popup.ChatOptionDialog;
import com.pelmezo.ktvdaren.popup.PublicPrivatePopup;
import com.pelmezo.ktvdaren.text.FaceHelper;
import com.pelmezo.ktvdaren.text.FaceItem;
import com.pelmezo.ktvdaren.text.SpanConfig;
import com.pelmezo.ktvdarenlib.constants.BroadcastActions;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.GoodsEntityV1;
import com.pelmezo.ktvdarenlib.model.live.GiftMessage;
import com.pelmezo.ktvdarenlib.model.live.ServerEndpoint;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.MessageFactory3;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** 公聊界面 */
public class LivePublicChatFragment extends Fragment implements AbsListView.OnScrollListener,
		LiveTabController {

	private static final String TAG = "LivePublicChatFragment";

	/**
	 * Request codes for postMessage. postMessage always sends what = ASSIGN_ADAPTER and carries
	 * the code passed in as arg1, so NOTIFY_ADAPTER arrives as arg1, not as what.
	 */
	private static final int ASSIGN_ADAPTER = 1;
	private static final int NOTIFY_ADAPTER = 2;

	/**
	 * Implemented by the hosting activity; onAttach casts the activity to this interface.
	 */
	public interface ChatHost {
		void hideAllPanels();

		View getMaskView();

		String getRoomId();

		boolean isAdmin(String userUid);

		boolean isMuted(String userUid);

		String getRoomName();

		List<UserSummary> getMicUsers();

		int getRoomMode();
	};

	/**
	 * Set in onAttach and used for inflation, database calls and toasts, so it is valid only while
	 * the fragment is attached.
	 */
	Context context;
	private LiveRoomAty liveRoomActivity;

	private LoadingDataProgress loadingProgress;

	EditText inputEdit;
	private View emotionButton; // 表情按钮（便捷表情）
	private View sendButton; // 发送按钮
	private ViewGroup bottomLayout;
	ViewGroup bottomPanel;// 拓展框
	private ViewPager moreViewPager;

	private LinearLayout moreDotLayout;

	private ImageView[] dotViews;

	private FacePagerAdapter facePagerAdapter;

	private ChatOptionDialog menuDialog;
	PublicPrivatePopup userCardDialog;
	PullToRefreshListView chatListView;

	private String replyUserId;

	private String replyUserName;

	ChatAdapter chatAdapter;

	private View rootView;
	
	/**
	 * Taken from the arguments. They are used as the group and sender ids of outgoing messages,
	 * and userIdEncrypted also marks the user's own rows in the list.
	 */
	private String groupIdEncrypted;
	private String userIdEncrypted;
	
	/**
	 * A value of zero means no cooldown; the send path starts the timer only when this is
	 * non-zero.
	 */
	private long intervalSpeech;
	/**
	 * Null until an interval is known. While it runs, inputEnabled stays false and the hint shows
	 * the remaining seconds.
	 */
	private CountDownTimer intervalTimer;


	ConversationMsgHelper chatManager = null;

	/**
	 * Stays -1 unless the arguments supply an id; handleIntent skips reloads while it is -1.
	 */
	private int sessionId = -1;

	ChatHost host;

	InputMethodManager inputMethodManager;

	/**
	 * The emoji click handler slices this string with the EditText's selection offsets, so it must
	 * match the field's current text.
	 */
	String inputText = "";

	/**
	 * Receives postMessage requests and the delayed keyboard and scroll tasks.
	 */
	private Handler handler = new ListScrollHandler(this);

	int selectionCursor = 0;

	/**
	 * Set by the face click handler while it rewrites the input text.
	 */
	boolean emojiInserting = false;

	/**
	 * Read by ChatAdapter.notifyDataSetChanged to decide whether to post NOTIFY_ADAPTER.
	 */
	boolean autoScroll = true;

	long lastNotifyTime = 0;

	/**
	 * False during the post-send cooldown. It blocks sending, avatar cards and keyboard scrolling.
	 */
	boolean inputEnabled = true;

	/**
	 * Keeps the dot row in step with the emoji pager by lighting the dot of the selected page and
	 * greying all others.
	 */
	private class MorePagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positonOffsetPixel) {
		}

		@Override
		public void onPageSelected(int position) {
			if (dotViews != null) {
				for (int i = 0; i < dotViews.length; i++) {
					if (i == position) {
						dotViews[i]
								.setImageResource(R.drawable.im_conversation_more_dot_light);
					} else
						dotViews[i]
								.setImageResource(R.drawable.im_conversation_more_dot_grey);
				}
			}
		}
	}

	/**
	 * Builds every emoji page up front in its constructor. Each page has up to facesPerPage face
	 * slots plus a delete slot, and all pages are kept in pageViews for the adapter's lifetime.
	 */
	private class FacePagerAdapter extends PagerAdapter {
		private ArrayList<FaceItem> faceItems;
		private int facesPerPage = 20;
		private ArrayList<View> pageViews;
		/**
		 * Slot order matters: index j here is the j-th face on a page, and FaceClickListener's
		 * fall-through switch counts in the same order.
		 */
		private int[] faceIds = {
				R.id.im_conversation_more_face_11,
				R.id.im_conversation_more_face_12,
				R.id.im_conversation_more_face_13,
				R.id.im_conversation_more_face_14,
				R.id.im_conversation_more_face_15,
				R.id.im_conversation_more_face_16,
				R.id.im_conversation_more_face_17,
				R.id.im_conversation_more_face_21,
				R.id.im_conversation_more_face_22,
				R.id.im_conversation_more_face_23,
				R.id.im_conversation_more_face_24,
				R.id.im_conversation_more_face_25,
				R.id.im_conversation_more_face_26,
				R.id.im_conversation_more_face_27,
				R.id.im_conversation_more_face_31,
				R.id.im_conversation_more_face_32,
				R.id.im_conversation_more_face_33,
				R.id.im_conversation_more_face_34,
				R.id.im_conversation_more_face_35,
				R.id.im_conversation_more_face_36,
		};

		public FacePagerAdapter() {
			// add data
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
			// Ceiling division: 45 faces give (45 + 19) / 20 = 3 pages, and the last page shows 5
			// faces.
			int pageCount = faceItems == null ? 0
					: (faceItems.size() + facesPerPage - 1) / facesPerPage;
			for (int i = 0; i < pageCount; i++) {
				LinearLayout viewGroup = (LinearLayout) LayoutInflater.from(context)
						.inflate(R.layout.im_conversation_more_faceitem, null,
								false);
				ImageView faceView = null;
				for (int j = 0; j < facesPerPage; j++) {
					// Slots past the end of the list are made INVISIBLE, not GONE, so the grid
					// keeps its shape. They still get a listener, but the click handler's bounds
					// check ignores them.
					if (facesPerPage * i + j < faceItems.size()) {
						faceView = (ImageView) viewGroup
								.findViewById(faceIds[j]);
						faceView.setVisibility(View.VISIBLE);
						faceView.setImageResource(faceItems.get(facesPerPage
								* i + j).getResId());
					} else {
						faceView = (ImageView) viewGroup
								.findViewById(faceIds[j]);
						faceView.setVisibility(View.INVISIBLE);
					}
					faceView.setOnClickListener(new FaceClickListener(i));
				}
				// add delete button
				faceView = (ImageView) viewGroup
						.findViewById(R.id.im_conversation_more_face_37);
				faceView.setVisibility(View.VISIBLE);
				faceView.setImageResource(R.drawable.im_staticface_delete);
				faceView.setOnClickListener(new FaceClickListener(i));
				pageViews.add(viewGroup);
			}
		}
		
		/**
		 * Remembers which page it belongs to, so a slot's position within the page can be turned
		 * into an index in faceItems.
		 */
		private class FaceClickListener implements View.OnClickListener{
			private int pageIndex;
			public FaceClickListener(int pageIndex) {
				this.pageIndex = pageIndex;
			}

			@Override
			public void onClick(View v) {
				emojiInserting = false;
				// Each case falls through to the ones below it, adding one per case, so idx is the
				// slot's position. For example, face_13 passes two increments (idx 2), and face_36
				// gives 19. On page 1, face_13 maps to index 20 + 2 = 22.
				int idx = 0;
				switch (v.getId()) {
				case R.id.im_conversation_more_face_36:
					idx++;
				case R.id.im_conversation_more_face_35:
					idx++;
				case R.id.im_conversation_more_face_34:
					idx++;
				case R.id.im_conversation_more_face_33:
					idx++;
				case R.id.im_conversation_more_face_32:
					idx++;
				case R.id.im_conversation_more_face_31:
					idx++;
				case R.id.im_conversation_more_face_27:
					idx++;
				case R.id.im_conversation_more_face_26:
					idx++;
				case R.id.im_conversation_more_face_25:
					idx++;
				case R.id.im_conversation_more_face_24:
					idx++;
				case R.id.im_conversation_more_face_23:
					idx++;
				case R.id.im_conversation_more_face_22:
					idx++;
				case R.id.im_conversation_more_face_21:
					idx++;
				case R.id.im_conversation_more_face_17:
					idx++;
				case R.id.im_conversation_more_face_16:
					idx++;
				case R.id.im_conversation_more_face_15:
					idx++;
				case R.id.im_conversation_more_face_14:
					idx++;
				case R.id.im_conversation_more_face_13:
					idx++;
				case R.id.im_conversation_more_face_12:
					idx++;
				case R.id.im_conversation_more_face_11:
					try {
						int index = pageIndex * facesPerPage + idx;
						if (faceItems != null && index >= 0
								&& index < faceItems.size()) {
							emojiInserting = true;
							// The face code replaces the current selection: the text before the
							// selection start, then the code, then the text after the selection
							// end.
							int selectionStart = inputEdit
									.getSelectionStart();
							int selectionEnd = inputEdit.getSelectionEnd();
							String textBefore = inputText.substring(0,
									selectionStart);
							String textAfter = inputText.substring(selectionEnd);

							textBefore += faceItems.get(index).getFirstCode();
							// current cursor when face input completes
							selectionCursor = selectionEnd;

							SpanConfig spanConfig = new SpanConfig(
									inputEdit.getTextSize());
							spanConfig.setCursorStart(selectionCursor);

							FaceHelper.applyFaceInput(context, inputEdit,
									inputText, textBefore + textAfter,
									spanConfig);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				case R.id.im_conversation_more_face_37:
					// delete
					try {
						// Delete does nothing on empty text.
						if (inputText == null || inputText.length() <= 0) {
							break;
						}
						emojiInserting = true;
						int selectionStart = inputEdit.getSelectionStart();
						int selectionEnd = inputEdit.getSelectionEnd();
						String textBefore = inputText.substring(0,
								selectionStart);
						String textAfter = inputText.substring(selectionEnd);
						// erase the entire emoji before the cursor

						textBefore = textBefore.substring(
								0,
								FaceHelper.snapToTokenStart(context, textBefore,
										textBefore.length() - 1));

						selectionCursor = selectionEnd;
						SpanConfig spanConfig = new SpanConfig(
								inputEdit.getTextSize());
						spanConfig.setCursorStart(selectionCursor);
						FaceHelper.applyFaceInput(context, inputEdit,
								inputText, textBefore + textAfter,
								spanConfig);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		}

		@Override
		public int getCount() {
			return (pageViews == null) ? 0 : pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the page view itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Positions outside the built pages are ignored on both add and remove.
			if (pageViews != null && position < pageViews.size()) {
				container.removeView(pageViews.get(position));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (pageViews != null && position < pageViews.size()) {
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}
			return null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast runs before the type check, so a host that is not a ChatHost throws
		// ClassCastException. A ChatHost that is not a LiveRoomAty throws
		// IllegalArgumentException.
		host = (ChatHost) activity;
		if (activity != null && activity instanceof LiveRoomAty) {
			liveRoomActivity = (LiveRoomAty) activity;
		} else
			throw new IllegalArgumentException("Activity不是LiveRoomAty吗");
		context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// The session id, encrypted ids and speech interval come from the arguments. A non-zero
		// interval creates a countdown with one-second ticks; the interval is not scaled here.
		Bundle args = this.getArguments();
		if (args != null) {
			sessionId = args.getInt("groupSestionID");
			groupIdEncrypted = args.getString("groupIDEncrypted");
			userIdEncrypted = args.getString("curUserIDEncrypted");
			long time = args.getLong("intervalspeech");
			if (time != 0) {
				setIntervalSpeech(time);
				intervalTimer = new IntervalSpeechTimer(getIntervalSpeech(), 1000);
			}
		}
		// hidePanelDelayed and scrollToBottomDelayed return early while this is null.
		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void startIntervalTimer() {
		if (intervalTimer != null) {
			intervalTimer.start();
		}
	}
	
	private void cancelIntervalTimer() {
		if (intervalTimer != null) {
			intervalTimer.cancel();
		}
	}
	
	/**
	 * Updates the hint with the remaining seconds on each one-second tick, and restores input when
	 * the countdown ends.
	 */
	private class IntervalSpeechTimer extends CountDownTimer {

		public IntervalSpeechTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.d("IntervalSpeech", "还需要等待" + millisUntilFinished / 1000 + "秒才能发言");
			showCountdownHint(millisUntilFinished);
		}

		@Override
		public void onFinish() {
			Log.d("IntervalSpeech", "可以发言了");
			enableInput();
			inputEnabled = true;
		}
	}

	/**
	 * Must run after rootView is inflated; bindListeners and initMoreFaces use the views found
	 * here. The input bar is shown only when the activity's selected menu is 0, and the emoji
	 * panel starts hidden.
	 */
	private void initViews() {
		chatListView = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_public_chat);
		loadingProgress = (LoadingDataProgress) rootView
				.findViewById(R.id.live_public_chat_loading);

		inputEdit = (EditText) rootView
				.findViewById(R.id.im_conversation_bottommenu_edit_content);
		emotionButton = rootView
				.findViewById(R.id.im_conversation_bottommenu_bttn_emotion);
		sendButton = rootView
				.findViewById(R.id.im_conversation_bottommenu_bttn_send);

		bottomLayout = (ViewGroup) rootView.findViewById(R.id.layout_bottom);
		bottomPanel = (ViewGroup) rootView
				.findViewById(R.id.im_conversation_bottom_panel);
		
		if(((LiveRoomAty)getActivity()).getSelectedMenu() == 0){
			bottomLayout.setVisibility(View.VISIBLE);
		}else{
			bottomLayout.setVisibility(View.GONE);
		}

		moreViewPager = (ViewPager) rootView
				.findViewById(R.id.im_conversation_more_viewpager);

		bottomPanel.setVisibility(View.GONE);
	}

	/**
	 * Needs moreViewPager from initViews. It creates one dot per emoji page and lights the first.
	 * With no pages, dotViews stays null, which MorePagerListener checks for.
	 */
	private void initMoreFaces() {

		facePagerAdapter = new FacePagerAdapter();
		moreViewPager.setAdapter(facePagerAdapter);
		moreViewPager.setOnPageChangeListener(new MorePagerListener());

		moreDotLayout = (LinearLayout) rootView
				.findViewById(R.id.im_conversation_more_dot);
		moreDotLayout.removeAllViews();
		int count = facePagerAdapter != null ? facePagerAdapter
				.getCount() : 0;
		if (count > 0) {
			dotViews = new ImageView[count];
			for (int i = 0; i < count; i++) {
				dotViews[i] = new ImageView(context);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				dotViews[i].setLayoutParams(layoutParams);
				dotViews[i]
						.setImageResource(R.drawable.im_conversation_more_dot_grey);
				// The dot padding scales with density / 1.5: density 3.0 gives 6 px, density 1.5
				// gives 3 px.
				int padding = (int) (3 * (getResources()
						.getDisplayMetrics().density / 1.5f));
				dotViews[i].setPadding(padding, 0, padding, 0);
				moreDotLayout.addView(dotViews[i]);
			}
			dotViews[0]
					.setImageResource(R.drawable.im_conversation_more_dot_light);
		}
	}

	/**
	 * One BottomMenuClickListener serves the emotion button, send button and input field, and
	 * dispatches by view id.
	 */
	private void bindListeners() {
		BottomMenuClickListener bottomMenuClickListener = new BottomMenuClickListener();
		emotionButton.setOnClickListener(bottomMenuClickListener);
		sendButton.setOnClickListener(bottomMenuClickListener);
		chatListView.setOnResizeListener(new ListScrollListener(this));
		inputEdit.addTextChangedListener(new ListTextWatcher(this));
		inputEdit.setOnClickListener(bottomMenuClickListener);
		chatListView.setOnTouchListener(new ListTouchListener(this));
	}

	/**
	 * Posts the hide task after delay milliseconds; it does nothing if the input method manager is
	 * missing.
	 */
	public void hidePanelDelayed(long delay, boolean override) {
		if (inputMethodManager == null)
			return;
		handler.postDelayed(new ListHideKeyboardTask(this, override), delay);
	}

	/**
	 * Skipped during the send cooldown, so the keyboard task is not posted while input is
	 * disabled.
	 */
	public void scrollToBottomDelayed(int delayMillis) {
		if (inputMethodManager == null || !inputEnabled)
			return;
		handler.postDelayed(new ListShowKeyboardTask(this), delayMillis);
	}

	public void hideBottomPanel() {
		this.bottomPanel.setVisibility(View.GONE);
	}

	/**
	 * Scrolls to the last row after a fixed 600 ms.
	 */
	public void scrollToLastDelayed() {
		handler.postDelayed(new ShowViewTask(this), 600);
	}

	/**
	 * trim current message list
	 * 
	 * @param max
	 */
	void trimHistory(int max) {
		// Removals are capped at half the current size. For example, 7 messages with max 5 give 7
		// >> 1 = 3 removals.
		int cnt = chatManager.size();
		if (max > cnt >> 1) {
			max = cnt >> 1;
		}
		for (int i = 0; i < max; i++)
			chatManager.removeAt(i);
	}

	@Override
	public void onActivityCreated(Bundle savedInstance) {
		super.onActivityCreated(savedInstance);

		Log.d(TAG, "onActivityCreated");
		// Created here, before the adapter, because ChatAdapter.getCount reads it directly. The
		// first load queries type 2 for this session with an empty filter, and results come back
		// through ListMessageListener.
		chatManager = new ConversationMsgHelper(context, 200);

		chatListView.setHeaderDividersEnabled(false);
		chatListView.setFooterDividersEnabled(false);
		chatListView.setOnScrollListener(this);

		chatAdapter = new ChatAdapter();
		chatListView.setAdapter(chatAdapter);
		// 公聊没有下拉加载,所以隐藏不用
		loadingProgress.setVisibility(View.GONE);
		chatManager.setListener(new ListMessageListener(this));
		chatManager.searchMessagesDefault(context, 2, sessionId, "");
	}

	/**
	 * request chat history for $type.
	 * 
	 * @param type
	 *            history type
	 * @param nearTo
	 *            session id
	 */
	public void requestChatHistory(int type, int nearTo, String filter) {
		// Does nothing before onActivityCreated has created chatManager.
		if (chatManager != null) {
			chatManager.searchMessagesDefault(context, type, nearTo, filter);
		}
	}

	/** 发送消息 */
	void postMessage(int msgType) {
		// Queues onto the handler rather than acting directly, so list work runs on the handler's
		// thread after the current call returns.
		Message msg = Message.obtain();
		msg.what = ASSIGN_ADAPTER;
		msg.arg1 = msgType;
		handler.sendMessage(msg);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		chatListView.setOnResizeListener(null);
		inputEdit.addTextChangedListener(null);
		inputEdit.setOnClickListener(null);
		chatListView.setOnTouchListener(null);
		chatManager.clear();
		cancelIntervalTimer();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * The chat-mode flag picks the value 3 or 1 for MessageFactory3's third argument. The room id
	 * from the host is stored through setAvatar.
	 */
	private ChatMessage2 buildChatMessage(String message, boolean chatMode) {
		ChatMessage2 chatMessage = null;
		chatMessage = MessageFactory3.create(5, 0, chatMode ? 3 : 1,
				groupIdEncrypted, userIdEncrypted, null, 0, 0,
				message, 0);
		chatMessage.setAvatar(host.getRoomId());
		double d = 0;
		// The new message copies the last message's distance value. It falls back to the current
		// time in milliseconds when the list is empty or the last value is zero.
		if (chatManager.size() != 0) {
			ChatMessage2 m = chatManager.get(chatManager.size() - 1);
			if (m != null)
				d = m.getDistance();
		}
		if (d == 0)
			d = Calendar.getInstance().getTimeInMillis();
		chatMessage.setDistance(d);
		return chatMessage;
	}

	/**
	 * Inserts the message into the database first and stores the returned row id through setMode.
	 * It then reloads the list with the same query used at startup, and queues a type 6 request
	 * keyed by that id and tagged with the session. It returns true only when enqueue returns 1;
	 * otherwise the row is still in the database and the list.
	 */
	private boolean sendChatMessage(ChatMessage2 message) {
		boolean sent = false;
		// 公聊放入全部chats
		message.setMode(IMDatabaseHelper.insertMessage(context, message));
		
		chatManager.searchMessagesDefault(context, 2,
				sessionId, "");

		Bundle data = IMSendService.buildRequest(
				6, "" + message.getMode(),
				message);
		data.putInt("SessionId", sessionId);
		int ret = IMSendService.enqueue(data, true);
		if (1 == ret) {
			postMessage(NOTIFY_ADAPTER);
			sent = true;
		}
		return sent;

	}

	/**
	 * Deletes the old row and list entry, then sends the message again, so it gets a new row id.
	 */
	void onMessageReceived(ChatMessage2 message) {
		// 删除原消息，再重新发送
		removeChatMessage(message);
		chatAdapter.notifyDataSetChanged();

		sendChatMessage(message);
	}

	void removeChatMessage(ChatMessage2 message) {
		// getMode holds the database row id assigned in sendChatMessage or sendGoodsMessage.
		int newId = message.getMode();
		IMDatabaseHelper.deleteMessage(context, newId);
		chatManager.removeById(newId);
	}

	/**
	 * Opens a user card popup for another user's message. It is ignored during the send cooldown
	 * and raises the host's mask view first.
	 */
	class AvatarClickListener implements View.OnClickListener {

		final LivePublicChatFragment owner = LivePublicChatFragment.this;

		ChatMessage2 message;

		AvatarClickListener(ChatMessage2 message) {
			this.message = message;
		}

		@Override
		public void onClick(View v) {
			if (message != null && inputEnabled) {
				hidePanelDelayed(200,true);
				host.getMaskView().setVisibility(View.VISIBLE);
				userCardDialog = new PublicPrivatePopup.Builder(context,new ListChatOptionCallback(this))
									.userId(liveRoomActivity.getAccountUser().getUserid())
									.encryptedId(message.getOwnerName())
									.title(message.getAvatarUrl())
									.build();
			}
		}
	}

	/**
	 * Attached only to failed-state rows (send state 2) of types 1 and 3. It shows
	 * ChatOptionDialog anchored at the state view, and its callback receives this listener, which
	 * holds the message.
	 */
	class ConversationStateClickListener implements View.OnClickListener {

		final LivePublicChatFragment owner = LivePublicChatFragment.this;

		ChatMessage2 message = null;
		private View anchorView;

		ConversationStateClickListener(ChatMessage2 message, View anchorView) {
			this.message = message;
			this.anchorView = anchorView;
		}

		@Override
		public void onClick(View v) {

			menuDialog = new ChatOptionDialog.Builder(context,new ListPopupActionCallback(this)).build();
			menuDialog.show(anchorView);
		}
	}


	/** 公聊界面适配器 */
	class ChatAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public ChatAdapter() {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return chatManager.size();
		}

		@Override
		public Object getItem(int position) {
			return getMessage(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			ChatMessage2 message = getMessage(position);
			return message == null ? -1 : message.getMsgType();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;

			int itemType = getItemViewType(position);

			// Types 1, 3 and 7 share the common row, type 2 uses the tip row, and every other
			// value (including -1 for a missing message) gets the unknown-item placeholder.
			switch (itemType) {
			case 1:
			case 3:
			case 7:
				LiveRoomPublicChatCommonItemView commonItemView;
				// A recycled view is reused only if it has the right class, because rows of other
				// types can be offered as convertView.
				if (convertView == null
						|| !(convertView instanceof LiveRoomPublicChatCommonItemView)) {
					commonItemView = (LiveRoomPublicChatCommonItemView) inflater
							.inflate(
									R.layout.live_public_chat_common_item_view,
									parent, false);
				} else {
					commonItemView = (LiveRoomPublicChatCommonItemView) convertView;
				}
				// The right image is visible only for type 7 rows.
				if (itemType != 1 && itemType != 3) {
					commonItemView.getRightImg().setVisibility(View.VISIBLE);
				} else {
					commonItemView.getRightImg().setVisibility(View.INVISIBLE);
				}
				ChatMessage2 message = getMessage(position);
				String user = message.getSenderId();
				boolean isAdmin = host.isAdmin(user);
				boolean isMuted = host.isMuted(user);
				commonItemView.bindMessage(message, userIdEncrypted, isAdmin,
						isMuted, host.getRoomName(), host.getMicUsers());
				// The user's own rows get no avatar listener, so a user cannot open their own
				// card.
				if (user.equals(userIdEncrypted)) {
					commonItemView.getLeftImg().setOnClickListener(null);
				} else {
					commonItemView.getLeftImg().setOnClickListener(
							new AvatarClickListener(message));
				}
				if (message.getSendState() == 2) {
					if (itemType == 1
							|| itemType == 3) {
						commonItemView.getConversationState().setOnClickListener(
								new ConversationStateClickListener(message,
										commonItemView.getConversationState()));
					}
				}
				view = commonItemView;
				break;
			case 2:
				LiveRoomPublicChatSysItemView sysItemView;
				if (convertView == null
						|| !(convertView instanceof LiveRoomPublicChatSysItemView)) {
					sysItemView = (LiveRoomPublicChatSysItemView) inflater
							.inflate(R.layout.live_public_chat_tip_item_view,
									parent, false);
				} else {
					sysItemView = (LiveRoomPublicChatSysItemView) convertView;
				}
				sysItemView.setItem(getMessage(position));
				view = sysItemView;
				break;
			default:
				LiveRoomUnknownItemView unknownItemView;
				if (convertView == null
						|| !(convertView instanceof LiveRoomUnknownItemView)) {
					unknownItemView = (LiveRoomUnknownItemView) inflater
							.inflate(R.layout.live_unknown_item_view, parent,
									false);
				} else {
					unknownItemView = (LiveRoomUnknownItemView) convertView;
				}
				view = unknownItemView;

				break;
			}

			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			long now = System.currentTimeMillis();
			if (!autoScroll && (now - lastNotifyTime) > 3000) {
				postMessage(NOTIFY_ADAPTER);
				autoScroll = true;
			} else {
				if (autoScroll)
					postMessage(NOTIFY_ADAPTER);
			}
		}

		/**
		 * Returns null for positions outside chatManager's range.
		 */
		public ChatMessage2 getMessage(int position) {
			ChatMessage2 message = null;
			if (position >= 0 && position < chatManager.size()) {
				message = chatManager.get(position);
			}
			return message;
		}
	}
	
	/**
	 * 传递意图
	 * @param intent
	 */
	@Override
	public void handleIntent(Intent intent) {
		// Routes each broadcast by action; an intent without an action is ignored.
		String action = intent.getAction();
		if (action == null){
			return;
		}
		if (IMService.ACTION_CHATS_UPDATE.equals(action)) {
			boolean updateMine = false;
			int[] ids = null;
			if (intent != null) {
				ids = intent.getIntArrayExtra("chatIds");
			}
			// Reloads only if this session id is among chatIds. For example, ids {4, 9} with
			// session 9 trigger a reload, while {4} does not.
			if (ids != null && ids.length > 0) {
				for (int i = 0; i < ids.length; i++) {
					if (ids[i] == sessionId) {
						updateMine = true;
						break;
					}
				}
			}
			if (updateMine && sessionId != -1) {
				if (chatAdapter != null)
					requestChatHistory(2, sessionId,
							"");
			}
		} else if ("clearconversation".equals(action)) {
			// Clear all bubbles.
			chatManager.clear();
			chatAdapter.notifyDataSetChanged();
		} else if (IMSendService.ACTION_REQUEST_UPDATE.equals(action)) {
			if (intent == null || intent.getExtras() == null) {
				return;
			}
			Bundle bundle = intent.getExtras();

			int result = IMSendService.getRequestType(bundle);
			switch (result) {
			// For type 6 results on this session, the row is reloaded by its database id (getMode)
			// so the bubble shows the new send state.
			case 6:
				int chatId = bundle.getInt("SessionId");
				if (chatId == this.sessionId) {
					Serializable reqData = IMSendService
							.getRequestData(bundle);
					if (reqData == null || !(reqData instanceof ChatMessage2)) {
						break;
					}
					ChatMessage2 chatMessage = (ChatMessage2) reqData;
					if (chatAdapter != null) {
						chatManager.replaceMessage(context, chatMessage.getMode());
						chatAdapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		} else if (BroadcastActions.settings.equals(action)) {
			// Interval settings apply only when the broadcast's room id matches this group.
			String groupid = intent.getStringExtra("roomid");
			if(groupid != null && groupid.equals(groupIdEncrypted)){	
				handleIntervalUpdate(intent);
			}
		} else if (BroadcastActions.chat.equals(action)) {
			if(intent != null){
				ServerEndpoint entity = (ServerEndpoint) intent.getSerializableExtra("chatOptionEntity");
				if(entity != null){
					// A port of 0 means: show the bottom bar unless the top view is hidden, switch
					// to tab 0, focus the input and open the keyboard after getTimeout().
					// getPath() is then used as the reply nickname and getHost() as the reply user
					// id.
					if(entity.getPort()==0){
						if(!liveRoomActivity.isTopViewHidden()){
							liveRoomActivity.setBottomBarVisible(true);
						}
						liveRoomActivity.selectTab(0);
						inputEdit.requestFocus();
						scrollToBottomDelayed(entity.getTimeout());
						setReplyTarget(entity.getPath(), entity.getHost());
					}
				}
			}
		}
	}
	
	private void handleIntervalUpdate(Intent intent) {
		// The extra is -1 when missing, and an unchanged value is ignored. A change cancels any
		// countdown and re-enables input at once. The new value is treated as seconds: 5 gives a
		// 5000 ms countdown, and 0 creates no new timer.
		int interval = intent.getIntExtra("msggrequent",-1);
		if (interval != -1 && intervalSpeech != interval) {
			if(intervalTimer != null){
				intervalTimer.cancel();
			}
			enableInput();
			setIntervalSpeech(interval);
			if (intervalSpeech != 0) {
				intervalTimer = new IntervalSpeechTimer(getIntervalSpeech() * 1000, 1000);
			}
		}
	}

	@Override
	public List<String> getTitles(){
		List<String> titles = new ArrayList<String>();
		titles.add(IMService.ACTION_CHATS_UPDATE);
		titles.add("clearconversation");
		titles.add(IMSendService.ACTION_REQUEST_UPDATE);
		titles.add(BroadcastActions.chat);
		return titles;
	}

	public int getPanelId(){
		return 0;
	}
	
	@Override
	public boolean setTabEnabled(int pos, boolean fromUser) {
		if (!fromUser || pos != getPanelId()){
			return false;
		}
		
		if(bottomPanel.getVisibility() == View.VISIBLE){
			bottomPanel.setVisibility(View.GONE);
		}else{
			host.hideAllPanels();
		}
		
		return true;
	}

	@Override
	public void setCurrentTab(int pos) {
		// Passes false, which shows the input bar (the flag is inverted in setInputPanelVisible).
		setInputPanelVisible(false);
	}

	@Override
	public void removeTab(int pos) {
		setInputPanelVisible(true);
	}

	/**
	 * The order matters: initViews finds the views that bindListeners and initMoreFaces use.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstance) {
		Log.d(TAG, "onCreateView");

		rootView = LayoutInflater.from(context).inflate(
				R.layout.live_public_chat_fragment, container, false);
		initViews();
		bindListeners();
		initMoreFaces();
		return rootView;
	}

	/**
	 * @param visible
	 *            是否隐藏自己的编辑框
	 */
	public void setInputPanelVisible(boolean visible) {
		// Inverted flag: false shows and focuses the editor, true hides the bar and clears any
		// reply target. Either way the emoji panel closes.
		if (!visible) {
			inputEdit.setFocusable(true);
			inputEdit.setFocusableInTouchMode(true);
			inputEdit.requestFocus();
			this.bottomLayout.setVisibility(View.VISIBLE);
			this.scrollToBottomDelayed(200);
		} else {
			this.hidePanelDelayed(200,false);
			clearReplyTarget();
			this.bottomLayout.setVisibility(View.GONE);
		}
		this.bottomPanel.setVisibility(View.GONE);
	}

	/**
	 * Does not change inputEnabled; callers set it themselves.
	 */
	public void disableInput() {
		inputEdit.setGravity(Gravity.CENTER);
		emotionButton.setEnabled(false);
		inputEdit.setEnabled(false);
	}

	public void enableInput() {
		inputEnabled = true;
		inputEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		emotionButton.setEnabled(true);
		inputEdit.setEnabled(true);
		inputEdit.setHint("请输入内容");
	}

	/** 显示倒计时 */
	public void showCountdownHint(long millisUntilFinished) {
		// Truncates to whole seconds with a leading zero: 7,400 ms shows "请等待07秒", and 12,000 ms
		// shows "请等待12秒".
		int time = (int) (millisUntilFinished / 1000);
		String timeStr = null;
		timeStr = "请等待" + (time < 10 ? "0" + time : time) + "秒";
		inputEdit.setHint(timeStr);
	}

	private long getIntervalSpeech() {
		return intervalSpeech;
	}

	private void setIntervalSpeech(long intervalSpeech) {
		this.intervalSpeech = intervalSpeech;
	}
	
	
	/**
	 * Builds a gift message with the same distance rule as buildChatMessage, inserts it and queues
	 * a type 6 request. Unlike sendChatMessage, it adds the message to the list only if enqueue
	 * returns 1 and does not reload from the database.
	 */
	public boolean sendGoodsMessage(GoodsEntityV1 good, int num,String nick, String uid) {
		boolean sent = false;
		GiftMessage m = new GiftMessage(0, 7, groupIdEncrypted, userIdEncrypted, null, 0,0,
				null, 0);
		if (good.getSmallImgUrl()!=null) m.setGiftImg(good.getSmallImgUrl().toString());
		m.setKind(5);
		m.setGiftId(good.getId());
		m.setGiftCount(num);
		m.setFromNick(host.getRoomId());
		m.setGiftTitle(good.getName());
		m.setToNick(nick);
		m.setToUid(uid);
		double d = 0;
		if (chatManager.size() != 0) {
			ChatMessage2 mt = chatManager.get(chatManager.size() - 1);
			if (mt != null)
				d = mt.getDistance();
		}
		if (d == 0)
			d = Calendar.getInstance().getTimeInMillis();
		m.setDistance(d);
		
		m.setMode(IMDatabaseHelper.insertMessage(context, m));

		Bundle data = IMSendService.buildRequest(
				6, "" + m.getMode(),
				m);
		data.putInt("SessionId", sessionId);
		int ret = IMSendService.enqueue(data, true);
		if (1 == ret) {
			chatManager.add(m);
			postMessage(NOTIFY_ADAPTER);
			sent = true;
		}
		return sent;
		
	}

	void setReplyTarget(String nick, String uid) {
		// Ignored unless both values are non-null. Both are trimmed, the input is cleared and the
		// hint becomes "@" plus the nickname.
		if (nick == null || uid == null)
			return;
		this.replyUserId = uid.trim();
		this.replyUserName = nick.trim();
		inputEdit.setText("");
		inputEdit.setHint("@" + replyUserName);
	}

	private void clearReplyTarget() {
		this.replyUserId = null;
		this.replyUserName = null;
		inputEdit.setHint("");
		inputEdit.setText("");
	}

	private class BottomMenuClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Dispatches by view id for the emotion button, the input field and the send button.
			switch (v.getId()) {
			// 表情
			case R.id.im_conversation_bottommenu_bttn_emotion:
				// Hides the keyboard after 200 ms, scrolls to the last row after 600 ms and asks
				// the handler to refresh.
				hidePanelDelayed(200, false);
				scrollToLastDelayed();
				postMessage(NOTIFY_ADAPTER);
				break;
			// 点击输入框
			case R.id.im_conversation_bottommenu_edit_content:
				if (bottomPanel.getVisibility() == View.VISIBLE)
					hideBottomPanel();
				break;
			// 发送消息
			case R.id.im_conversation_bottommenu_bttn_send:
				// 输入框被限制
				boolean chatMode = false;
				if (!inputEnabled) {
					ToastUtils.showShort(context, "请稍后发言");
					return;
				}

				// Trailing whitespace is removed, and text that is only whitespace is rejected
				// with a toast.
				inputText = inputEdit.getText().toString();
				inputText = MiscUtils.trimTrailingWhitespace(inputText);

				if ("".equals(inputText.trim())) {
					ToastUtils.showShort(context, "请输入内容");
					return;
				}
				// 输入框为回复
				if (replyUserId != null && replyUserName != null) {
					// With reply target nickname "nick", id "42" and text "hi", the sent text is
					// "@nick[42] hi", sent in chat mode.
					inputText = "@" + replyUserName + "[" + replyUserId + "] "
							+ inputText;
					chatMode = true;
				}

				ChatMessage2 chatMessage = buildChatMessage(inputText, chatMode);
				if (sendChatMessage(chatMessage)) {
					// The cooldown starts only after a successful send, with a non-zero interval,
					// in room mode 2.
					if (intervalSpeech != 0 && host.getRoomMode() == 2) {
						inputEnabled = false;
						disableInput();
						startIntervalTimer();
					}
					// The reply target is cleared only on success, so a failed send keeps it for a
					// retry.
					clearReplyTarget();
				}
				break;
			default:
				break;
			}
		}
	}

}
