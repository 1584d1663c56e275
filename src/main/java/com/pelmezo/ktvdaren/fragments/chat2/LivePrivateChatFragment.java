/*
 * Drives the private-chat tab of a live room: it lists whisper messages for one IM session,
 * composes text with inline face icons, and sends it to the current anchor or to an @-selected
 * audience member. Messages flow from messageStore into ChatListAdapter. A send writes the message
 * to IMDatabaseHelper, reloads the store and queues an IMSendService request, while broadcasts
 * passed to handleIntent reload, clear, replace or retarget messages. onAttach, onCreate,
 * onCreateView and onActivityCreated must run in that order, because messageStore and the adapter
 * exist only after the last one. An optional speech interval locks input after each send until
 * IntervalSpeechTimer finishes.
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
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.pelmezo.ktvdaren.activities.live.LiveAudiencesAty;
import com.pelmezo.ktvdaren.activities.live.LiveRoomAty;
import com.pelmezo.ktvdaren.activities.live.LiveTabController;
import com.pelmezo.ktvdaren.im.ConversationMsgHelper;
import com.pelmezo.ktvdaren.im.IMSendService;
import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.ResizeRelativeLayout;
import com.pelmezo.ktvdaren.model.live.LiveRoomPrivateChatBulletinItemView;
import com.pelmezo.ktvdaren.model.live.LiveRoomPrivateChatCommonItemView;
import com.pelmezo.ktvdaren.model.live.LiveRoomUnknownItemView;
import com.pelmezo.ktvdaren.popup.ChatOptionDialog;
import com.pelmezo.ktvdaren.popup.PublicPrivatePopup;
import com.pelmezo.ktvdaren.text.FaceHelper;
import com.pelmezo.ktvdaren.text.FaceItem;
import com.pelmezo.ktvdaren.text.SpanConfig;
import com.pelmezo.ktvdarenlib.constants.BroadcastActions;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.live.ServerEndpoint;
import com.pelmezo.ktvdarenlib.model.live.WhisperMessage;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.MessageFactory3;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements LiveTabController so the host LiveRoomAty can route tab changes and broadcast intents
 * here; the two scroll callbacks are left empty.
 */
public class LivePrivateChatFragment extends Fragment implements AbsListView.OnScrollListener, LiveTabController {
	/**
	 * context and roomActivity both hold the attached activity and are set only in onAttach;
	 * onCreate and every view builder depend on them.
	 */
	Context context;
	LiveRoomAty roomActivity;
	private LiveRoomPrivateChatBulletinItemView bulletinItemView;

	private View rootView;
	private ViewGroup bottomMenuLayout;
	private ImageView atButton;
	EditText inputEdit;
	private View emotionButton;
	private View sendButton;
	private ViewGroup bottomPanel;
	private ViewPager morePager;
	private ResizeRelativeLayout rootLayout;
	PublicPrivatePopup userInfoDialog;
	private ChatOptionDialog chatOptionDialog;
	InputMethodManager inputMethodManager;
	private ClipboardManager clipboardManager;
	private LinearLayout dotContainer;
	private ImageView[] dotViews;
	private LoadingDataProgress loadingProgress;
	private FacePagerAdapter faceAdapter;
	/**
	 * Every face click first resets this to false and sets it true only when the click goes on to
	 * rewrite the input box, so an ignored click leaves it false.
	 */
	boolean insertingFace = false;
	PullToRefreshListView chatList;
	ChatListAdapter chatAdapter;
	/**
	 * Null until onActivityCreated; loadMessages checks for that, but the adapter, handleIntent
	 * and the send path assume it exists.
	 */
	ConversationMsgHelper messageStore = null;

	/**
	 * -1 means no session argument was given; handleIntent then never reloads on
	 * ACTION_CHATS_UPDATE.
	 */
	private int sessionId = -1;
	private String groupIdEncrypted;
	private String currUserIdEncrypted;

	/**
	 * While atUserId is null or empty, a send goes to the current anchor; setAtTarget fills these
	 * and clearAtTarget empties them again.
	 */
	private String atUserId = null;
	private String atUserNick = null;

	/**
	 * Face clicks take substrings of this at the edit box's selection indices, so it must be at
	 * least as long as the selection end; a send stores the trailing-trimmed box text here.
	 */
	String inputText = "";
	/**
	 * False from a send that starts the countdown until unlockInput or the timer's onFinish; the
	 * send button and the avatar popup check it.
	 */
	boolean canSend = true;

	/**
	 * Zero means no limit. onCreate stores the argument unchanged and uses it directly as the
	 * timer length in milliseconds, while handleRoomMessageIntent multiplies its value by 1000 for
	 * the timer.
	 */
	private long speechIntervalSeconds;
	private CountDownTimer countDownTimer;

	/**
	 * -1 marks that no row has been bound yet, so updateUnreadCount takes the whole count as
	 * unread on the first bind instead of a difference.
	 */
	private int lastMessageCount = -1;
	private int unreadCount = 0;

	/**
	 * Receives the scroll requests from sendHandlerMessage and the delayed keyboard tasks posted
	 * by postShowKeyboard and postResetInput.
	 */
	private Handler handler = new DetailListScrollHandler(this);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// instanceof already excludes null; any other host throws, so the casts to LiveRoomAty
		// elsewhere cannot fail.
		if (activity != null && activity instanceof LiveRoomAty) {
			roomActivity = (LiveRoomAty) activity;
			context = activity;
		} else {
			throw new IllegalArgumentException("Activity不是LiveRoomAty吗");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// All arguments are optional; without a bundle sessionId stays -1 and no interval timer is
		// created.
		Bundle bundle = getArguments();
		if (bundle != null) {
			sessionId = bundle.getInt("groupSestionID");
			groupIdEncrypted = bundle.getString("groupIDEncrypted");
			currUserIdEncrypted = bundle.getString("curUserIDEncrypted");
			long interval = bundle.getLong("intervalspeech");
			// A zero interval creates no timer. Otherwise the timer is only built here, not
			// started: for 15000 it runs 15000 ms with a tick every 1000 ms, once a send in room
			// mode 2 starts it.
			if (interval != 0) {
				setSpeechInterval(interval);
				countDownTimer = new IntervalSpeechTimer(getSpeechInterval(), 1 * 1000);
			}
		}
		// Relies on context having been set in onAttach.
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	private void initViews() {
		chatList = (PullToRefreshListView) rootView.findViewById(R.id.lv_private_chat);


		loadingProgress = (LoadingDataProgress) rootView.findViewById(R.id.live_private_chat_loading);
		atButton = (ImageView) rootView.findViewById(R.id.im_conversation_bottommenu_bttn_at);
		inputEdit = (EditText) rootView.findViewById(R.id.im_conversation_bottommenu_edit_content);
		emotionButton = rootView.findViewById(R.id.im_conversation_bottommenu_bttn_emotion);
		sendButton = rootView.findViewById(R.id.im_conversation_bottommenu_bttn_send);

		bottomMenuLayout = (ViewGroup) rootView.findViewById(R.id.layout_bottom);
		bottomPanel = (ViewGroup) rootView.findViewById(R.id.im_conversation_bottom_panel);
		// The bottom input menu is shown only when the host reports mode 0; setCurrentTab and
		// removeTab change it later.
		if (((LiveRoomAty) getActivity()).getBottomMenuMode() == 0) {
			bottomMenuLayout.setVisibility(View.VISIBLE);
		} else {
			bottomMenuLayout.setVisibility(View.GONE);
		}

		morePager = (ViewPager) rootView.findViewById(R.id.im_conversation_more_viewpager);
		// The face panel starts hidden; the emotion button shows it and the edit box, a send or a
		// tab change hides it again.
		bottomPanel.setVisibility(View.GONE);

		rootLayout = (ResizeRelativeLayout) rootView.findViewById(R.id.layout_root);
	}

	/**
	 * Builds every face page eagerly in the constructor; each page has twenty face slots listed in
	 * faceIds in row order plus a delete slot, face_37. instantiateItem and destroyItem only
	 * attach and detach these prebuilt views.
	 */
	private class FacePagerAdapter extends PagerAdapter {

		private int pageSize = 20;
		private ArrayList<FaceItem> faces;
		private ArrayList<View> pageViews;
		private int[] faceIds = { R.id.im_conversation_more_face_11, R.id.im_conversation_more_face_12, R.id.im_conversation_more_face_13, R.id.im_conversation_more_face_14, R.id.im_conversation_more_face_15,
				R.id.im_conversation_more_face_16, R.id.im_conversation_more_face_17, R.id.im_conversation_more_face_21, R.id.im_conversation_more_face_22, R.id.im_conversation_more_face_23,
				R.id.im_conversation_more_face_24, R.id.im_conversation_more_face_25, R.id.im_conversation_more_face_26, R.id.im_conversation_more_face_27, R.id.im_conversation_more_face_31,
				R.id.im_conversation_more_face_32, R.id.im_conversation_more_face_33, R.id.im_conversation_more_face_34, R.id.im_conversation_more_face_35, R.id.im_conversation_more_face_36 };

		public FacePagerAdapter() {
			if (faces != null) {
				faces.clear();
				faces = null;
			}
			// The face list comes from FaceHelper; a null result gives zero pages and later an
			// empty dot row.
			faces = FaceHelper.getFaceItems();
			if (pageViews == null) {
				pageViews = new ArrayList<View>();
			} else {
				pageViews.clear();
			}
			// Ceiling division: 45 faces give (45 + 19) / 20 = 3 pages, and the last page shows
			// only 5 faces.
			int pageCount = faces == null ? 0 : (faces.size() + pageSize - 1) / pageSize;
			for (int i = 0; i < pageCount; i++) {
				LinearLayout pageView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.im_conversation_more_faceitem, null, false);
				// Every slot, and after the loop the delete slot face_37, gets a FaceClickListener
				// holding the page number i.
				for (int j = 0; j < pageSize; j++) {
					// The list index for slot j on page i is pageSize * i + j, so page 2 slot 3 is
					// face 43. Slots past the end are made invisible but still get a listener, and
					// their clicks fail the bounds check.
					if (pageSize * i + j < faces.size()) {
						((ImageView) pageView.findViewById(faceIds[j])).setVisibility(View.VISIBLE);
						((ImageView) pageView.findViewById(faceIds[j])).setImageResource(faces.get(pageSize * i + j).getResId());
					} else {
						((ImageView) pageView.findViewById(faceIds[j])).setVisibility(View.INVISIBLE);
					}
					((ImageView) pageView.findViewById(faceIds[j])).setOnClickListener(new FaceClickListener(i));
				}
				((ImageView) pageView.findViewById(R.id.im_conversation_more_face_37)).setVisibility(View.VISIBLE);
				((ImageView) pageView.findViewById(R.id.im_conversation_more_face_37)).setImageResource(R.drawable.im_staticface_delete);
				((ImageView) pageView.findViewById(R.id.im_conversation_more_face_37)).setOnClickListener(new FaceClickListener(i));
				pageViews.add(pageView);
			}
		}

		@Override
		public int getCount() {
			// initMorePager sizes the dot row from this count, one dot per prebuilt page.
			return pageViews == null ? 0 : pageViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (pageViews != null && position < pageViews.size())
				container.removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view itself is returned as the key, which is what lets isViewFromObject
			// compare by identity.
			if (pageViews != null && position < pageViews.size()) {
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}
			return null;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * faceIndex holds the page number; onClick maps the clicked slot id to its place 0 to 19
		 * on the page and adds faceIndex * pageSize.
		 */
		private class FaceClickListener implements View.OnClickListener {

			private int faceIndex;

			public FaceClickListener(int faceIndex) {
				this.faceIndex = faceIndex;
			}

			@Override
			public void onClick(View view) {
				// Reset first, so it stays false when the click is ignored by a bounds check.
				insertingFace = false;
				switch (view.getId()) {
				case R.id.im_conversation_more_face_11:
					// On the second page, faceIndex 1, this slot is face 20.
					int face11 = 0 + faceIndex * pageSize;
					if (faces == null || face11 < 0 || face11 >= faces.size())
						break;
					insertingFace = true;
					// The selection [start, end) of inputText is replaced by the face's first
					// code. For "abcd" with selection 1 to 3 the new text is "a" + code + "d", and
					// the cursor start handed to FaceHelper is the old selection end, 3.
					int face11SelectionStart = inputEdit.getSelectionStart();
					int face11SelectionEnd = inputEdit.getSelectionEnd();
					String face11InputText_B = inputText.substring(0, face11SelectionStart);
					String face11InputText_A = inputText.substring(face11SelectionEnd);
					String face11InputText = face11InputText_B + faces.get(face11).getFirstCode() + face11InputText_A;
					cursorPosition = face11SelectionEnd;
					SpanConfig face11SpanConfig = new SpanConfig(inputEdit.getTextSize());
					face11SpanConfig.setCursorStart(cursorPosition);
					// FaceHelper receives the old text, the new text and a span config sized to
					// the edit box's text size, and applies the result to inputEdit.
					FaceHelper.applyFaceInput(context, inputEdit, inputText, face11InputText, face11SpanConfig);
					break;
				case R.id.im_conversation_more_face_12:
					// Same steps as the first slot with offset 1 within the page.
					int face12 = 1 + faceIndex * pageSize;
					if (faces == null || face12 < 0 || face12 >= faces.size())
						break;
					insertingFace = true;
					int face12SelectionStart = inputEdit.getSelectionStart();
					int face12SelectionEnd = inputEdit.getSelectionEnd();
					String face12InputText_B = inputText.substring(0, face12SelectionStart);
					String face12InputText_A = inputText.substring(face12SelectionEnd);
					String face12InputText = face12InputText_B + faces.get(face12).getFirstCode() + face12InputText_A;
					cursorPosition = face12SelectionEnd;
					SpanConfig face12SpanConfig = new SpanConfig(inputEdit.getTextSize());
					face12SpanConfig.setCursorStart(cursorPosition);
					FaceHelper.applyFaceInput(context, inputEdit, inputText, face12InputText, face12SpanConfig);
					break;
				case R.id.im_conversation_more_face_13:
					int face13 = 2 + faceIndex * pageSize;
					if (faces == null || face13 < 0 || face13 >= faces.size())
						break;
					insertingFace = true;
					int face13SelectionStart = inputEdit.getSelectionStart();
					int face13SelectionEnd = inputEdit.getSelectionEnd();
					String face13InputText_B = inputText.substring(0, face13SelectionStart);
					String face13InputText_A = inputText.substring(face13SelectionEnd);
					String face13InputText = face13InputText_B + faces.get(face13).getFirstCode() + face13InputText_A;
					cursorPosition = face13SelectionEnd;
					SpanConfig face13SpanConfig = new SpanConfig(inputEdit.getTextSize());
					face13SpanConfig.setCursorStart(cursorPosition);
					FaceHelper.applyFaceInput(context, inputEdit, inputText, face13InputText, face13SpanConfig);
					break;
				case R.id.im_conversation_more_face_14:
					int face14 = 3 + faceIndex * pageSize;
					if (faces == null || face14 < 0 || face14 >= faces.size())
						break;
					insertingFace = true;
					int face14SelectionStart = inputEdit.getSelectionStart();
					int face14SelectionEnd = inputEdit.getSelectionEnd();
					String face14InputText_B = inputText.substring(0, face14SelectionStart);
					String face14InputText_A = inputText.substring(face14SelectionEnd);
					String face14InputText = face14InputText_B + faces.get(face14).getFirstCode() + face14InputText_A;
					cursorPosition = face14SelectionEnd;
					SpanConfig face14SpanConfig = new SpanConfig(inputEdit.getTextSize());
					face14SpanConfig.setCursorStart(cursorPosition);
					FaceHelper.applyFaceInput(context, inputEdit, inputText, face14InputText, face14SpanConfig);
					break;
				case R.id.im_conversation_more_face_15:
					int face15 = 4 + faceIndex * pageSize;
					if (faces == null || face15 < 0 || face15 >= faces.size())
						break;
					insertingFace = true;
					int face15SelectionStart = inputEdit.getSelectionStart();
					int face15SelectionEnd = inputEdit.getSelectionEnd();
					String face15InputText_B = inputText.substring(0, face15SelectionStart);
					String face15InputText_A = inputText.substring(face15SelectionEnd);
					String face15InputText = face15InputText_B + faces.get(face15).getFirstCode() + face15InputText_A;
					cursorPosition = face15SelectionEnd;
					SpanConfig face15SpanConfig = new SpanConfig(inputEdit.getTextSize());
					face15SpanConfig.setCursorStart(cursorPosition);
					FaceHelper.applyFaceInput(context, inputEdit, inputText, face15InputText, face15SpanConfig);
					break;
				case R.id.im_conversation_more_face_16:
					int face16 = 5 + faceIndex * pageSize;
					if (faces == null || face16 < 0 || face16 >= faces.size())
						break;
					insertingFace = true;
					int face16SelectionStart = inputEdit.getSelectionStart();
					int face16SelectionEnd = inputEdit.getSelectionEnd();
					String face16InputText_B = inputText.substring(0, face16SelectionStart);
					String face16InputText_A = inputText.substring(face16SelectionEnd);
					String face16InputText = face16InputText_B + faces.get(face16).getFirstCode() + face16InputText_A;
					cursorPosition = face16SelectionEnd;
					SpanConfig face16SpanConfig = new SpanConfig(inputEdit.getTextSize());
					face16SpanConfig.setCursorStart(cursorPosition);
					FaceHelper.applyFaceInput(context, inputEdit, inputText, face16InputText, face16SpanConfig);
					break;
				case R.id.im_conversation_more_face_17:
					int face17 = 6 + faceIndex * pageSize;
					if (faces == null || face17 < 0 || face17 >= faces.size())
						break;
					insertingFace = true;
					int face17SelectionStart = inputEdit.getSelectionStart();
					int face17SelectionEnd = inputEdit.getSelectionEnd();
					String face17InputText_B = inputText.substring(0, face17SelectionStart);
					String face17InputText_A = inputText.substring(face17SelectionEnd);
					String face17InputText = face17InputText_B + faces.get(face17).getFirstCode() + face17InputText_A;
					cursorPosition = face17SelectionEnd;
					SpanConfig face17SpanConfig = new SpanConfig(inputEdit.getTextSize());
					face17SpanConfig.setCursorStart(cursorPosition);
					FaceHelper.applyFaceInput(context, inputEdit, inputText, face17InputText, face17SpanConfig);
					break;
				case R.id.im_conversation_more_face_21:
					// First slot of the second row; its offset within the page is 7.
					int face21 = 7 + faceIndex * pageSize;
					if (faces == null || face21 < 0 || face21 >= faces.size())
						break;
					insertingFace = true;
					int face21SelectionStart = inputEdit.getSelectionStart();
					int face21SelectionEnd = inputEdit.getSelectionEnd();
					String face21InputText_B = inputText.substring(0, face21SelectionStart);
					String face21InputText_A = inputText.substring(face21SelectionEnd);
					String face21InputText = face21InputText_B + faces.get(face21).getFirstCode() + face21InputText_A;
					cursorPosition = face21SelectionEnd;
					SpanConfig face21SpanConfig = new SpanConfig(inputEdit.getTextSize());
					face21SpanConfig.setCursorStart(cursorPosition);
					FaceHelper.applyFaceInput(context, inputEdit, inputText, face21InputText, face21SpanConfig);
					break;
				case R.id.im_conversation_more_face_22:
					int face22 = 8 + faceIndex * pageSize;
					if (faces == null || face22 < 0 || face22 >= faces.size())
						break;
					insertingFace = true;
					int face22SelectionStart = inputEdit.getSelectionStart();
					int face22SelectionEnd = inputEdit.getSelectionEnd();
					String face22InputText_B = inputText.substring(0, face22SelectionStart);
					String face22InputText_A = inputText.substring(face22SelectionEnd);
					String face22InputText = face22InputText_B + faces.get(face22).getFirstCode() + face22InputText_A;
					cursorPosition = face22SelectionEnd;
					SpanConfig face22SpanConfig = new SpanConfig(inputEdit.getTextSize());
					face22SpanConfig.setCursorStart(cursorPosition);
					FaceHelper.applyFaceInput(context, inputEdit, inputText, face22InputText, face22SpanConfig);
					break;
				case R.id.im_conversation_more_face_23:
					int face23 = 9 + faceIndex * pageSize;
					if (faces == null || face23 < 0 || face23 >= faces.size())
						break;
					insertingFace = true;
					int face23SelectionStart = inputEdit.getSelectionStart();
					int face23SelectionEnd = inputEdit.getSelectionEnd();
					String face23InputText_B = inputText.substring(0, face23SelectionStart);
					String face23InputText_A = inputText.substring(face23SelectionEnd);
					String face23InputText = face23InputText_B + faces.get(face23).getFirstCode() + face23InputText_A;
					cursorPosition = face23SelectionEnd;
					SpanConfig face23SpanConfig = new SpanConfig(inputEdit.getTextSize());
					face23SpanConfig.setCursorStart(cursorPosition);
					FaceHelper.applyFaceInput(context, inputEdit, inputText, face23InputText, face23SpanConfig);
					break;
				case R.id.im_conversation_more_face_24:
					int face24 = 10 + faceIndex * pageSize;
					if (faces == null || face24 < 0 || face24 >= faces.size())
						break;
					insertingFace = true;
					int face24SelectionStart = inputEdit.getSelectionStart();
					int face24SelectionEnd = inputEdit.getSelectionEnd();
					String face24InputText_B = inputText.substring(0, face24SelectionStart);
					String face24InputText_A = inputText.substring(face24SelectionEnd);
					String face24InputText = face24InputText_B + faces.get(face24).getFirstCode() + face24InputText_A;
					cursorPosition = face24SelectionEnd;
					SpanConfig face24SpanConfig = new SpanConfig(inputEdit.getTextSize());
					face24SpanConfig.setCursorStart(cursorPosition);
					FaceHelper.applyFaceInput(context, inputEdit, inputText, face24InputText, face24SpanConfig);
					break;
				case R.id.im_conversation_more_face_25:
					int face25 = 11 + faceIndex * pageSize;
					if (faces == null || face25 < 0 || face25 >= faces.size())
						break;
					insertingFace = true;
					int face25SelectionStart = inputEdit.getSelectionStart();
					int face25SelectionEnd = inputEdit.getSelectionEnd();
					String face25InputText_B = inputText.substring(0, face25SelectionStart);
					String face25InputText_A = inputText.substring(face25SelectionEnd);
					String face25InputText = face25InputText_B + faces.get(face25).getFirstCode() + face25InputText_A;
					cursorPosition = face25SelectionEnd;
					SpanConfig face25SpanConfig = new SpanConfig(inputEdit.getTextSize());
					face25SpanConfig.setCursorStart(cursorPosition);
					FaceHelper.applyFaceInput(context, inputEdit, inputText, face25InputText, face25SpanConfig);
					break;
				case R.id.im_conversation_more_face_26:
					int face26 = 12 + faceIndex * pageSize;
					if (faces == null || face26 < 0 || face26 >= faces.size())
						break;
					insertingFace = true;
					int face26SelectionStart = inputEdit.getSelectionStart();
					int face26SelectionEnd = inputEdit.getSelectionEnd();
					String face26InputText_B = inputText.substring(0, face26SelectionStart);
					String face26InputText_A = inputText.substring(face26SelectionEnd);
					String face26InputText = face26InputText_B + faces.get(face26).getFirstCode() + face26InputText_A;
					cursorPosition = face26SelectionEnd;
					SpanConfig face26SpanConfig = new SpanConfig(inputEdit.getTextSize());
					face26SpanConfig.setCursorStart(cursorPosition);
					FaceHelper.applyFaceInput(context, inputEdit, inputText, face26InputText, face26SpanConfig);
					break;
				case R.id.im_conversation_more_face_27:
					int face27 = 13 + faceIndex * pageSize;
					if (faces == null || face27 < 0 || face27 >= faces.size())
						break;
					insertingFace = true;
					int face27SelectionStart = inputEdit.getSelectionStart();
					int face27SelectionEnd = inputEdit.getSelectionEnd();
					String face27InputText_B = inputText.substring(0, face27SelectionStart);
					String face27InputText_A = inputText.substring(face27SelectionEnd);
					String face27InputText = face27InputText_B + faces.get(face27).getFirstCode() + face27InputText_A;
					cursorPosition = face27SelectionEnd;
					SpanConfig face27SpanConfig = new SpanConfig(inputEdit.getTextSize());
					face27SpanConfig.setCursorStart(cursorPosition);
					FaceHelper.applyFaceInput(context, inputEdit, inputText, face27InputText, face27SpanConfig);
					break;
				// First slot of the third row; its offset within the page is 14.
				case R.id.im_conversation_more_face_31:
					int face31 = 14 + faceIndex * pageSize;
					if (faces == null || face31 < 0 || face31 >= faces.size())
						break;
					insertingFace = true;
					int face31SelectionStart = inputEdit.getSelectionStart();
					int face31SelectionEnd = inputEdit.getSelectionEnd();
					String face31InputText_B = inputText.substring(0, face31SelectionStart);
					String face31InputText_A = inputText.substring(face31SelectionEnd);
					String face31InputText = face31InputText_B + faces.get(face31).getFirstCode() + face31InputText_A;
					cursorPosition = face31SelectionEnd;
					SpanConfig face31SpanConfig = new SpanConfig(inputEdit.getTextSize());
					face31SpanConfig.setCursorStart(cursorPosition);
					FaceHelper.applyFaceInput(context, inputEdit, inputText, face31InputText, face31SpanConfig);
					break;
				case R.id.im_conversation_more_face_32:
					int face32 = 15 + faceIndex * pageSize;
					if (faces == null || face32 < 0 || face32 >= faces.size())
						break;
					insertingFace = true;
					int face32SelectionStart = inputEdit.getSelectionStart();
					int face32SelectionEnd = inputEdit.getSelectionEnd();
					String face32InputText_B = inputText.substring(0, face32SelectionStart);
					String face32InputText_A = inputText.substring(face32SelectionEnd);
					String face32InputText = face32InputText_B + faces.get(face32).getFirstCode() + face32InputText_A;
					cursorPosition = face32SelectionEnd;
					SpanConfig face32SpanConfig = new SpanConfig(inputEdit.getTextSize());
					face32SpanConfig.setCursorStart(cursorPosition);
					FaceHelper.applyFaceInput(context, inputEdit, inputText, face32InputText, face32SpanConfig);
					break;
				case R.id.im_conversation_more_face_33:
					int face33 = 16 + faceIndex * pageSize;
					if (faces == null || face33 < 0 || face33 >= faces.size())
						break;
					insertingFace = true;
					int face33SelectionStart = inputEdit.getSelectionStart();
					int face33SelectionEnd = inputEdit.getSelectionEnd();
					String face33InputText_B = inputText.substring(0, face33SelectionStart);
					String face33InputText_A = inputText.substring(face33SelectionEnd);
					String face33InputText = face33InputText_B + faces.get(face33).getFirstCode() + face33InputText_A;
					cursorPosition = face33SelectionEnd;
					SpanConfig face33SpanConfig = new SpanConfig(inputEdit.getTextSize());
					face33SpanConfig.setCursorStart(cursorPosition);
					FaceHelper.applyFaceInput(context, inputEdit, inputText, face33InputText, face33SpanConfig);
					break;
				case R.id.im_conversation_more_face_34:
					int face34 = 17 + faceIndex * pageSize;
					if (faces == null || face34 < 0 || face34 >= faces.size())
						break;
					insertingFace = true;
					int face34SelectionStart = inputEdit.getSelectionStart();
					int face34SelectionEnd = inputEdit.getSelectionEnd();
					String face34InputText_B = inputText.substring(0, face34SelectionStart);
					String face34InputText_A = inputText.substring(face34SelectionEnd);
					String face34InputText = face34InputText_B + faces.get(face34).getFirstCode() + face34InputText_A;
					cursorPosition = face34SelectionEnd;
					SpanConfig face34SpanConfig = new SpanConfig(inputEdit.getTextSize());
					face34SpanConfig.setCursorStart(cursorPosition);
					FaceHelper.applyFaceInput(context, inputEdit, inputText, face34InputText, face34SpanConfig);
					break;
				case R.id.im_conversation_more_face_35:
					int face35 = 18 + faceIndex * pageSize;
					if (faces == null || face35 < 0 || face35 >= faces.size())
						break;
					insertingFace = true;
					int face35SelectionStart = inputEdit.getSelectionStart();
					int face35SelectionEnd = inputEdit.getSelectionEnd();
					String face35InputText_B = inputText.substring(0, face35SelectionStart);
					String face35InputText_A = inputText.substring(face35SelectionEnd);
					String face35InputText = face35InputText_B + faces.get(face35).getFirstCode() + face35InputText_A;
					cursorPosition = face35SelectionEnd;
					SpanConfig face35SpanConfig = new SpanConfig(inputEdit.getTextSize());
					face35SpanConfig.setCursorStart(cursorPosition);
					FaceHelper.applyFaceInput(context, inputEdit, inputText, face35InputText, face35SpanConfig);
					break;
				case R.id.im_conversation_more_face_36:
					// Last face slot on a page, offset 19, so page 2 maps it to face 59.
					int face36 = 19 + faceIndex * pageSize;
					if (faces == null || face36 < 0 || face36 >= faces.size())
						break;
					insertingFace = true;
					int face36SelectionStart = inputEdit.getSelectionStart();
					int face36SelectionEnd = inputEdit.getSelectionEnd();
					String face36InputText_B = inputText.substring(0, face36SelectionStart);
					String face36InputText_A = inputText.substring(face36SelectionEnd);
					String face36InputText = face36InputText_B + faces.get(face36).getFirstCode() + face36InputText_A;
					cursorPosition = face36SelectionEnd;
					SpanConfig face36SpanConfig = new SpanConfig(inputEdit.getTextSize());
					face36SpanConfig.setCursorStart(cursorPosition);
					FaceHelper.applyFaceInput(context, inputEdit, inputText, face36InputText, face36SpanConfig);
					break;
				case R.id.im_conversation_more_face_37:
					// Delete does nothing when there is no text.
					if (inputText == null || inputText.length() <= 0)
						break;
					insertingFace = true;
					int deleteSelectionStart = inputEdit.getSelectionStart();
					int deleteSelectionEnd = inputEdit.getSelectionEnd();
					String deleteInputText_B = inputText.substring(0, deleteSelectionStart);
					String deleteInputText_A = inputText.substring(deleteSelectionEnd);
					// The text before the selection is cut at the position snapToTokenStart
					// returns for its last character, so that last token is removed; the text
					// after the selection is kept and appended.
					deleteInputText_B = deleteInputText_B.substring(0, FaceHelper.snapToTokenStart(context, deleteInputText_B, deleteInputText_B.length() - 1));
					cursorPosition = deleteSelectionEnd;
					SpanConfig deleteSpanConfig = new SpanConfig(inputEdit.getTextSize());
					deleteSpanConfig.setCursorStart(cursorPosition);
					FaceHelper.applyFaceInput(context, inputEdit, inputText, deleteInputText_B + deleteInputText_A, deleteSpanConfig);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Ticks every countDownInterval ms to refresh the countdown hint and reopens input when the
	 * time runs out.
	 */
	private class IntervalSpeechTimer extends CountDownTimer {

		public IntervalSpeechTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.d("IntervalSpeech", "还需要等待" + millisUntilFinished / 1000 + "秒才能发言");
			// The hint shows whole seconds left, rounded down.
			showCountdownHint(millisUntilFinished);
		}

		@Override
		public void onFinish() {
			Log.d("IntervalSpeech", "可以发言了");
			unlockInput();
			canSend = true;
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The dot at the selected page gets the light image and all others the grey one;
			// dotViews stays null when there are no pages.
			if (dotViews != null)
				for (int i = 0; i < dotViews.length; i++) {
					if (i == position)
						dotViews[i].setImageResource(R.drawable.im_conversation_more_dot_light);
					else
						dotViews[i].setImageResource(R.drawable.im_conversation_more_dot_grey);
				}
		}
	}

	/**
	 * Must run after initViews, since it uses morePager and rootView.
	 */
	private void initMorePager() {
		faceAdapter = new FacePagerAdapter();
		morePager.setAdapter(faceAdapter);
		morePager.setOnPageChangeListener(new PageChangeListener());

		dotContainer = (LinearLayout) rootView.findViewById(R.id.im_conversation_more_dot);
		// Clears the container before adding exactly one dot per page.
		dotContainer.removeAllViews();
		int dotCount = 0;
		if (faceAdapter != null)
			dotCount = faceAdapter.getCount();
		if (dotCount > 0) {
			dotViews = new ImageView[dotCount];
			for (int i = 0; i < dotCount; i++) {
				dotViews[i] = new ImageView(context);
				FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				dotViews[i].setLayoutParams(dotParams);
				dotViews[i].setImageResource(R.drawable.im_conversation_more_dot_grey);
				// 3 px scaled by density / 1.5 and truncated: density 3.0 gives 6 px, 1.5 gives 3
				// px, 1.0 gives 2 px on each side.
				int padding = (int) (3 * (getResources().getDisplayMetrics().density / 1.5f));
				dotViews[i].setPadding(padding, 0, padding, 0);
				dotContainer.addView(dotViews[i]);
			}
			// The first page starts selected, and the page listener only fires on later changes,
			// so its dot is lit here.
			dotViews[0].setImageResource(R.drawable.im_conversation_more_dot_light);
		}
	}

	/**
	 * One BottomMenuClickListener serves the @, emotion, send and edit-box views and dispatches on
	 * the view id.
	 */
	private void bindListeners() {
		BottomMenuClickListener bottomMenuClickListener = new BottomMenuClickListener();
		atButton.setOnClickListener(bottomMenuClickListener);
		emotionButton.setOnClickListener(bottomMenuClickListener);
		sendButton.setOnClickListener(bottomMenuClickListener);
		chatList.setOnResizeListener(new DetailScrollListener(this));
		inputEdit.addTextChangedListener(new DetailTextWatcher(this));
		inputEdit.setOnClickListener(bottomMenuClickListener);
		chatList.setOnTouchListener(new DetailTouchListener(this));
	}

	/**
	 * Wraps the code in a message with what = 1 for the handler; every caller here passes 2.
	 */
	void sendHandlerMessage(int executeDetail) {
		Message m = Message.obtain();
		m.what = 1;
		m.arg1 = executeDetail;
		handler.sendMessage(m);
	}

	private class BottomMenuClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.im_conversation_bottommenu_bttn_at:
				openAudienceSelector();
				break;
			case R.id.im_conversation_bottommenu_bttn_emotion:
				// Posts the keyboard task after 200 ms, opens the face panel and posts scroll
				// request 2.
				showKeyboard();
				bottomPanel.setVisibility(View.VISIBLE);
				sendHandlerMessage(2);
				break;
			case R.id.im_conversation_bottommenu_edit_content:
				// Tapping the edit box collapses the face panel.
				if (bottomPanel.getVisibility() == View.VISIBLE) {
					bottomPanel.setVisibility(View.GONE);
				}
				break;
			case R.id.im_conversation_bottommenu_bttn_send:
				// 先检查发言间隔
				if (!canSend) {
					// During the countdown a send is refused with a toast, even though the button
					// stays enabled.
					ToastUtils.showShort(context, "请稍后发言");
					break;
				}
				// Only trailing whitespace is removed for sending, so "  hi  " is sent as "  hi";
				// text made only of whitespace fails the full trim check.
				inputText = MiscUtils.trimTrailingWhitespace(inputEdit.getText().toString());
				if ("".equals(inputText.trim())) {
					ToastUtils.showShort(context, "请输入内容");
				} else {
					// 没有@对象时发送给当前主播，否则发送给@的观众
					boolean toAnchor = TextUtils.isEmpty(atUserId);
					// With no @ target and no current anchor id there is no recipient, so the send
					// stops with a toast.
					if (toAnchor && TextUtils.isEmpty(roomActivity.getCurrentSongId())) {
						showToast("当前没有主播");
						break;
					}
					// && binds tighter than ||, so the send is dropped without a toast whenever
					// the recipient would be the user, either as the anchor or as the @ target.
					if (toAnchor && currUserIdEncrypted.equals(roomActivity.getCurrentSongId()) || !toAnchor && currUserIdEncrypted.equals(atUserId)) {
						break;
					}
					if (bottomPanel.getVisibility() == View.VISIBLE) {
						bottomPanel.setVisibility(View.GONE);
					}

					// The text is not cleared here; it and the @ target are cleared only after a
					// successful enqueue.
					ChatMessage2 msg = buildChatMessage(inputText, toAnchor);
					if (sendChatMessage(msg)) {
						// The countdown starts only when an interval is set and the room is in
						// mode 2; otherwise canSend stays true.
						if (speechIntervalSeconds != 0) {
							if (roomActivity.getRoomMode() == 2) {
								canSend = false;
								lockInput();
								startCountdown();
							}
						}
						// Empties the box and the @ target, so the next send defaults to the
						// anchor.
						clearAtTarget();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The text is the room name in title marks plus the room board when one is set. The room
	 * creator is the sender, the current user the recipient, and the room's user nick is stored
	 * through setAvatar. Without a login user it shows a toast and returns null.
	 */
	private WhisperMessage buildWelcomeMessage() {
		String content = "欢迎进入《" + roomActivity.getRoomInfo().getRoomname() + "》";
		if (!TextUtils.isEmpty(roomActivity.getRoomInfo().getRoomboard())) {
			content += "，" + roomActivity.getRoomInfo().getRoomboard();
		}
        WhisperMessage wm = null;
		if (roomActivity.getLoginUser() == null) {
			showToast("登录信息异常");
		} else {
			// Both time arguments get the same current milliseconds.
			double time = Calendar.getInstance().getTimeInMillis();
			ChatMessage2 chatMessage = MessageFactory3.create(5, 0, 1, null,
					roomActivity.getRoomInfo().getEncryptCreater(), currUserIdEncrypted,
					time, time, content, 1);
            chatMessage.setAvatar(roomActivity.getRoomInfo().getUsernick());
            wm = new WhisperMessage(chatMessage, groupIdEncrypted);
        }
		return wm;
	}

	public void showToast(CharSequence msg) {
		ToastUtils.showShort(roomActivity, msg);
	}

	private void openAudienceSelector() {
		// Opens the audience list in choose-people mode, passing the anchor, the current user, the
		// group and the room info.
		Intent intent = new Intent(roomActivity, LiveAudiencesAty.class);
		intent.putExtra("extraAnchorId", roomActivity.getCurrentSongId());
		intent.putExtra("extraCurrUserId", currUserIdEncrypted);
		intent.putExtra("extraGroupId", groupIdEncrypted);
		intent.putExtra("extraHomeEntity", roomActivity.getRoomInfo());
        intent.putExtra("isChoosePeopleMode", true);
		startActivity(intent);
	}

	public void setAtTarget(String nick, String uid) {
		// Ignored unless both values are given; the trimmed nick becomes the hint and any typed
		// text is dropped.
		if (nick != null && uid != null) {
			atUserId = uid.trim();
			atUserNick = nick.trim();
			inputEdit.setText("");
			inputEdit.setHint("@" + atUserNick);
		}
	}

	private void clearAtTarget() {
		// Also reached through setBottomMenuVisible(true); afterwards a send goes to the anchor.
		atUserId = null;
		atUserNick = null;
		inputEdit.setHint("");
		inputEdit.setText("");
	}

	/**
	 * Last cursor start set by a face click, equal to the old selection end.
	 */
	int cursorPosition = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("LivePrivateChatFragment", "onCreateView");
		// initViews must fill the view fields before bindListeners and initMorePager use them.
		rootView = LayoutInflater.from(context).inflate(R.layout.live_private_chat_fragment, container, false);
		initViews();
		bindListeners();
		initMorePager();
		return rootView;
	}

	/**
	 * Read by ChatListAdapter.notifyDataSetChanged to decide when to post a scroll request;
	 * initialLoad starts true.
	 */
	boolean initialLoad = true;
	long lastNotifyTime = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("LivePrivateChatFragment", "onActivityCreated");
		// The store is created here, so the adapter's getCount must not run before this point.
		messageStore = new ConversationMsgHelper(context);
		chatList.setHeaderDividersEnabled(false);
		chatList.setFooterDividersEnabled(false);
		chatList.setOnScrollListener(this);
		// The bulletin header is built from the welcome message and added before setAdapter, since
		// older Android ListViews reject headers added after an adapter is set.
		bulletinItemView = (LiveRoomPrivateChatBulletinItemView) LayoutInflater.from(roomActivity).inflate(
				R.layout.live_private_chat_bulletin_item_view, null);
		WhisperMessage wm = buildWelcomeMessage();
		bulletinItemView.bindMessage(wm, currUserIdEncrypted);
		bulletinItemView.getLeftImg().setOnTouchListener(new AvatarTouchListener(wm));
		chatList.addHeaderView(bulletinItemView);

		chatAdapter = new ChatListAdapter();
		chatList.setAdapter(chatAdapter);
		chatAdapter.notifyDataSetChanged();
		loadingProgress.setVisibility(View.GONE);

		// The listener is attached before the first search so its results reach
		// DetailMessageListener.
		messageStore.setListener(new DetailMessageListener(this));
		// Chat type 2 with an empty minId is the same query every reload in this class uses.
		messageStore.searchMessagesDefault(context, 2, sessionId, "");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("LivePrivateChatFragment", "onResume");

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("LivePrivateChatFragment", "onPause");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		chatList.setOnResizeListener(null);
		inputEdit.addTextChangedListener(null);
		inputEdit.setOnClickListener(null);
		chatList.setOnTouchListener(null);
		// Cancels the countdown so no tick or finish touches the views after they are gone.
		cancelCountdown();
	}

	/**
	 * Shared by the bulletin avatar, row avatars and the "other" image, dispatching on the view
	 * id. It always returns false, so touches continue to the view's normal handling.
	 */
	class AvatarTouchListener implements View.OnTouchListener {
		final LivePrivateChatFragment owner = LivePrivateChatFragment.this;
		ChatMessage2 liveItem;
		private boolean isSelf;

		AvatarTouchListener(ChatMessage2 chatMessage) {
			liveItem = chatMessage;
			if (liveItem == null) {
				isSelf = true;
			} else {
				// A null message counts as self, which makes every touch a no-op.
				isSelf = currUserIdEncrypted.equals(liveItem.getOwnerName());
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (liveItem != null) {
				switch (v.getId()) {
				case R.id.img_live_private_chat_common_other:
					if (!isSelf) {
						// ServerEndpoint carries the @ request: host is the owner, path is the
						// getAvatarUrl value, port 1 marks the request and timeout 100 is the
						// delay in ms. handleIntent's chat branch reads them back and calls
						// setAtTarget(path, host).
						ServerEndpoint chatOptionEntity = new ServerEndpoint();
						chatOptionEntity.setHost(liveItem.getOwnerName());
						chatOptionEntity.setPath(liveItem.getAvatarUrl());
						chatOptionEntity.setPort(1);
						chatOptionEntity.setTimeout(100);
						// 发送@指定人消息
						Intent intent = new Intent(BroadcastActions.chat);
						intent.putExtra("chatOptionEntity", chatOptionEntity);
						context.sendBroadcast(intent);
					}
					break;
				case R.id.img_live_private_chat_common_head:
				case R.id.img_live_private_chat_bulletin_head:
					// The user popup opens only for other users and outside the countdown; first a
					// keyboard task with justHideKeyBoard true is posted at once and the room mask
					// is shown.
					if (!isSelf && canSend) {
						postShowKeyboard(0, true);
						roomActivity.getMaskView().setVisibility(View.VISIBLE);
						userInfoDialog = new PublicPrivatePopup.Builder(context, new ChatOptionCallback(this)).userId(roomActivity.getLoginUser().getUserid()).encryptedId(liveItem.getOwnerName())
                                .title(liveItem.getAvatarUrl())
                                .build();
					}
					break;
				default:
					break;
				}
			}
			return false;
		}
	}

	/**
	 * Attached only to rows in state 2. It opens a ChatOptionDialog at the state view and passes
	 * itself to PopupActionCallback, so chatItem can be reached from there.
	 */
	class ConversationStateClickListener implements View.OnClickListener {

        final LivePrivateChatFragment owner = LivePrivateChatFragment.this;

        private View anchorView;
        WhisperMessage chatItem = null;

        ConversationStateClickListener(WhisperMessage wm, View anchorView) {
			chatItem = wm;
            this.anchorView = anchorView;
		}

		@Override
		public void onClick(View v) {
			chatOptionDialog = new ChatOptionDialog.Builder(context, new PopupActionCallback(this)).build();
			chatOptionDialog.show(anchorView);
		}

	}

	/**
	 * Rows are read straight from messageStore by index, so the store must be reloaded before
	 * notifyDataSetChanged to change the list.
	 */
	class ChatListAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater.from(context);

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// While initialLoad is true, every notify posts scroll request 2. When it is false, a
			// request is posted only if more than 10000 ms passed since lastNotifyTime, for
			// example 12 s, and initialLoad then becomes true again.
			if (!initialLoad && System.currentTimeMillis() - lastNotifyTime > 10000) {
				sendHandlerMessage(2);
				initialLoad = true;
			} else if (initialLoad) {
				sendHandlerMessage(2);
			}
		}

		@Override
		public int getCount() {
			return messageStore.size();
		}

		public WhisperMessage getChatItem(int index) {
			// Out-of-range indexes give null, which getItemViewType turns into -1 and so into an
			// unknown-item row.
			return (index >= 0) && (index < messageStore.size()) ? (WhisperMessage) messageStore.get(index) : null;
		}

		@Override
		public Object getItem(int position) {
			return getChatItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			WhisperMessage wm = getChatItem(position);
			return wm == null ? -1 : wm.getMsgType();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recounted on every row bind, so an unchanged message count adds a delta of 0 and
			// nothing is counted twice.
			updateUnreadCount();
			int viewType = getItemViewType(position);
			View result;
			// Types 1 and 7 share the common layout; 7 shows the right image and 1 hides it. Every
			// other type, including -1, uses the unknown-item view.
			switch (viewType) {
			case 1:
			case 7:
				LiveRoomPrivateChatCommonItemView commonItemView = null;
				// A recycled view is reused only if it is of the same class; otherwise a new one
				// is inflated.
				if (convertView == null || !(convertView instanceof LiveRoomPrivateChatCommonItemView)) {
					commonItemView = (LiveRoomPrivateChatCommonItemView) inflater.inflate(R.layout.live_private_chat_common_item_view, parent, false);
				} else {
					commonItemView = (LiveRoomPrivateChatCommonItemView) convertView;
				}
				if (viewType == 1) {
					commonItemView.getRightImg().setVisibility(View.INVISIBLE);
				} else {
					commonItemView.getRightImg().setVisibility(View.VISIBLE);
				}
				WhisperMessage wm = getChatItem(position);
				String userIdEncrypted = wm.getSenderId();
				UserSummary item = roomActivity.findUser(userIdEncrypted);
				AvatarTouchListener atl = new AvatarTouchListener(wm);
				// Avatar touches are handled only for messages from other users.
				if (userIdEncrypted.equals(currUserIdEncrypted)) {
					commonItemView.getLeftImg().setOnClickListener(null);
				} else {
					commonItemView.getLeftImg().setOnTouchListener(atl);
				}
				commonItemView.bindMessage(wm, position, item, currUserIdEncrypted, roomActivity.getRoomName(), roomActivity.getMicUsers());
				// The retry-style options dialog is attached only when the message is in state 2.
				if (wm.getState() == 2) {
					commonItemView.getConversationState().setOnClickListener(new ConversationStateClickListener(wm, commonItemView.getConversationState()));
				}
				// The "other" image gets the same touch listener when bindMessage has made it
				// visible.
				if (commonItemView.getOtherImgView().getVisibility() == View.VISIBLE) {
					commonItemView.getOtherImgView().setOnTouchListener(atl);
				} else {
					commonItemView.getOtherImgView().setOnClickListener(null);
				}
				result = commonItemView;
				break;
			default:
				LiveRoomUnknownItemView unknownItemView = null;
				if (convertView == null || !(convertView instanceof LiveRoomUnknownItemView)) {
					unknownItemView = (LiveRoomUnknownItemView) inflater.inflate(R.layout.live_unknown_item_view, parent, false);
				} else {
					unknownItemView = (LiveRoomUnknownItemView) convertView;
				}
				unknownItemView.setItem(getChatItem(position));
				result = unknownItemView;
				break;
			}
			return result;
		}

		/**
		 * For example, a first bind with 5 messages sets 5, and a later count of 8 adds 3. While
		 * tab 1 is current, updateUnreadBadge resets it to 0 each time, so only messages arriving
		 * off the tab accumulate.
		 */
		private void updateUnreadCount() {
			if (lastMessageCount != -1) {
				// 计算出最新一批消息的数量
				int delta = getCount() - lastMessageCount;
				unreadCount += delta;
			} else {
				unreadCount = getCount();
			}
			// 更新未读消息标识
			updateUnreadBadge(unreadCount);
			lastMessageCount = getCount();
		}
	}

	public void resetUnreadCount() {
		unreadCount = 0;
		roomActivity.getPrivateMsgView().setText("");
		roomActivity.getPrivateMsgView().setVisibility(View.GONE);
		roomActivity.getPrivateChatLayout().invalidate();
	}

	/**
	 * The badge is cleared when this tab is current or the count is negative. A count of 0 leaves
	 * it as it is, 1 to 99 show the number, and 100 or more, for example 120, show "N".
	 */
	public void updateUnreadBadge(int unreadCount) {
		if (roomActivity.getCurrentTab() == getTabIndex() || unreadCount < 0) {
			resetUnreadCount();
		} else {
			if (unreadCount == 0) {
				return;
			} else if (unreadCount < 100) {
				roomActivity.getPrivateMsgView().setVisibility(View.VISIBLE);
				roomActivity.getPrivateMsgView().setText("" + unreadCount);
			} else {
				roomActivity.getPrivateMsgView().setVisibility(View.VISIBLE);
				roomActivity.getPrivateMsgView().setText("N");
			}
			roomActivity.getPrivateChatLayout().invalidate();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * false shows the bottom menu; true posts the keyboard task, clears the @ target and hides it.
	 * The face panel is closed either way. setCurrentTab passes false and removeTab passes true.
	 */
	public void setBottomMenuVisible(boolean visible) {
		if (!visible) {
			bottomMenuLayout.setVisibility(View.VISIBLE);
		} else {
			showKeyboard();
			clearAtTarget();
			bottomMenuLayout.setVisibility(View.GONE);
		}
		bottomPanel.setVisibility(View.GONE);
	}

	public void loadMessages(int chatType, int groupId, String minId) {
		// A no-op before onActivityCreated has created the store.
		if (messageStore != null) {
			messageStore.searchMessagesDefault(context, chatType, groupId, minId);
		}
	}

	@Override
	public List<String> getTitles() {
		// The broadcast actions this fragment's handleIntent branches on.
		List<String> actions = new ArrayList<String>();
		actions.add(IMService.ACTION_CHATS_UPDATE);
		actions.add("clearconversation");
		actions.add(IMSendService.ACTION_REQUEST_UPDATE);
		actions.add(BroadcastActions.chat);
		return actions;
	}

	@Override
	public void handleIntent(Intent intent) {
		String action = intent.getAction();
		String data = null;
		if (action != null) {
			if (IMService.ACTION_CHATS_UPDATE.equals(action)) {
				int[] ids = null;
				if (intent != null) {
					ids = intent.getIntArrayExtra("chatIds");
				}
				boolean updateRequired = false;
				// Reloads only when this session's id appears in chatIds, a session is known and
				// the adapter exists.
				if (ids != null && ids.length > 0) {
					for (int i = 0; i < ids.length; i++) {
						if (ids[i] == sessionId) {
							updateRequired = true;
							break;
						}
					}
				}
				if (updateRequired && sessionId != -1 && chatAdapter != null) {
					loadMessages(2, sessionId, "");
				}
			} else if ("clearconversation".equals(action)) {
				// Assumes onActivityCreated has run, since the store and adapter are used without
				// checks.
				messageStore.clear();
				chatAdapter.notifyDataSetChanged();
			} else if (IMSendService.ACTION_REQUEST_UPDATE.equals(action)) {
				if (intent != null && intent.getExtras() != null) {
					Bundle bundle = intent.getExtras();
					// Only type 6 send requests for this session update the list; replaceMessage
					// gets the message's mode, the database id set in sendChatMessage.
					if (IMSendService.getRequestType(bundle) == 6) {
						int sid = bundle.getInt("SessionId");
						if (sid == sessionId) {
							Serializable serializable = IMSendService.getRequestData(bundle);
							if (serializable != null && serializable instanceof ChatMessage2 && chatAdapter != null) {
								messageStore.replaceMessage(context, ((ChatMessage2) serializable).getMode());
								chatAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			} else if (BroadcastActions.settings.equals(action)) {
				// The interval update applies only when roomid matches this group. The bulletin is
				// rebuilt whenever a roomtitle or bulletin extra is present, whatever the room.
				data = intent.getStringExtra("roomid");
				if (data != null && data.equals(groupIdEncrypted)) {
					handleRoomMessageIntent(intent);
				}
				data =  intent.getStringExtra("bulletin");
				if (intent.getStringExtra("roomtitle") != null || data != null) {
					refreshBulletin();
				}
			} else if (BroadcastActions.chat.equals(action)) {
				if (intent != null) {
					ServerEndpoint chatOptionEntity = (ServerEndpoint) intent.getSerializableExtra("chatOptionEntity");
					// Port 1 marks an @ request from AvatarTouchListener: it opens the chat panel,
					// selects tab 1, focuses the box, posts ShowKeyboardTask after timeout ms and
					// sets the @ target.
					if (chatOptionEntity != null && chatOptionEntity.getPort() == 1) {
						if (!roomActivity.isChatPanelOpen()) {
							roomActivity.setChatPanelOpen(true);
						}
						roomActivity.selectTab(1);
						inputEdit.requestFocus();
						postResetInput(chatOptionEntity.getTimeout());
						setAtTarget(chatOptionEntity.getPath(), chatOptionEntity.getHost());
					}
				}
			}
		}
	}

	private void handleRoomMessageIntent(Intent intent) {
		// -1 means the extra is missing and is ignored; the same value as now also changes
		// nothing, so a running countdown continues.
		int interval = intent.getIntExtra("msggrequent", -1);
		if (interval == -1) {
			return;
		} else if (speechIntervalSeconds != interval) {
			// On a change, any countdown is cancelled and input reopened. A new timer of interval
			// * 1000 ms is built but not started, for example 30 gives 30000 ms with 1000 ms
			// ticks; 0 builds none.
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			unlockInput();
			speechIntervalSeconds = interval;
			if (speechIntervalSeconds != 0) {
				countDownTimer = new IntervalSpeechTimer(speechIntervalSeconds * 1000, 1 * 1000);
			}
		}
	}

	private ChatMessage2 buildChatMessage(String content, boolean toAnchor) {
		// The sender is the login user and the recipient is the anchor or the @ target.
		ChatMessage2 msg = MessageFactory3.create(5, 0, 1, null,
				roomActivity.getLoginUser().getEncryptuserid(), toAnchor ? roomActivity.getCurrentSongId() : atUserId, 0, 0, content,
				0);
		WhisperMessage wm = new WhisperMessage(msg, groupIdEncrypted);
		// The new message copies the last stored message's distance, or the current milliseconds
		// when the store is empty or that value is 0.
		ChatMessage2 lastMessage = messageStore.size() == 0 ? null : messageStore.get(messageStore.size() - 1);
		double last = lastMessage == null ? 0 : lastMessage.getDistance();
		if (last == 0) {
			last = Calendar.getInstance().getTimeInMillis();
		}
		wm.setDistance(last);
		return wm;
	}

	private boolean sendChatMessage(ChatMessage2 msg) {
		boolean result = false;

		// Inserting first yields the row id that setMode stores and that the send request and
		// replaceMessage later use as the key.
		int messageId = IMDatabaseHelper.insertMessage(context, msg);
		msg.setMode(messageId);
		// The reload makes the new row appear before the upload is queued.
		messageStore.searchMessagesDefault(context, 2, sessionId, "");
		// 调用服务上传消息
		Bundle data = IMSendService.buildRequest(6, msg.getMode() + "", msg);
		data.putInt("SessionId", sessionId);
		// Success is only an enqueue result of 1; on any other result the database row and the
		// reloaded list still keep the message.
		if (IMSendService.enqueue(data, true) == 1) {
			sendHandlerMessage(2);
			result = true;
		}

		return result;
	}

	void onMessageSent(ChatMessage2 msg) {
		// Deletes the old database row and store entry, refreshes, then sends again under a new
		// id. The result of that send is ignored, so no countdown starts here.
		removeMessage(msg);
		chatAdapter.notifyDataSetChanged();
		sendChatMessage(msg);
	}

	void removeMessage(ChatMessage2 msg) {
		int messageId = msg.getMode();
		IMDatabaseHelper.deleteMessage(context, messageId);
		messageStore.removeById(messageId);
	}

	void copyMessageText(WhisperMessage chatItem) {
		// Copies the inner message body; does nothing without a clipboard service.
		if (clipboardManager != null) {
			clipboardManager.setText(chatItem.getInner().getBody());
		}
	}

	private void startCountdown() {
		if (countDownTimer != null) {
			// CountDownTimer.start runs the full interval again from the beginning.
			countDownTimer.start();
		}
	}

	private void cancelCountdown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	/**
	 * 设定发言的间隔
	 * 
	 * @param millisecond
	 */
	private void setSpeechInterval(long millisecond) {
		// Whatever unit is passed is stored as is; onCreate then uses it as the timer length in
		// milliseconds.
		speechIntervalSeconds = millisecond;
	}

	private long getSpeechInterval() {
		return speechIntervalSeconds;
	}

	public void lockInput() {
		// Centers the box text so the countdown hint sits in the middle. The send button stays
		// enabled, and canSend is what blocks sending.
		inputEdit.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		emotionButton.setEnabled(false);
		inputEdit.setEnabled(false);
	}

	public void unlockInput() {
		// Restores left alignment, the face button and the default hint; it also sets canSend, so
		// callers need not.
		canSend = true;
		inputEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		emotionButton.setEnabled(true);
		inputEdit.setEnabled(true);
		inputEdit.setHint("请输入内容");
	}

	public void showCountdownHint(long millisUntilFinished) {
		// Whole seconds, zero-padded below ten: 7500 ms shows "07" and 12000 ms shows "12".
		int seconds = (int) (millisUntilFinished / 1000);
		inputEdit.setHint("请等待" + (seconds < 10 ? "0" + seconds : seconds) + "秒");
	}

	/**
	 * 显示公告
	 */
	private void refreshBulletin() {
		// Rebuilds the welcome message from the current room info; does nothing before
		// onActivityCreated has created the header.
		if (bulletinItemView != null) {
			WhisperMessage wm = buildWelcomeMessage();
			bulletinItemView.bindMessage(wm, currUserIdEncrypted);
			bulletinItemView.getLeftImg().setOnTouchListener(new AvatarTouchListener(wm));
		}
	}

	public void showKeyboard() {
		postShowKeyboard(200, false);
	}

	public void postShowKeyboard(int delay, boolean justHideKeyBoard) {
		// Posts a HideKeyboardTask with the given flag after delay ms; nothing is posted when
		// there is no input manager. showKeyboard uses 200 ms and false.
		if (inputMethodManager != null) {
			handler.postDelayed(new HideKeyboardTask(this, justHideKeyBoard), delay);
		}
	}

	public void postResetInput(int delay) {
		// ShowKeyboardTask is posted only outside the countdown.
		if (inputMethodManager != null && canSend) {
			handler.postDelayed(new ShowKeyboardTask(this), delay);
		}
	}

	public int getTabIndex() {
		// Fixed index 1, the same tab handleIntent selects and updateUnreadBadge compares with the
		// host's current tab.
		return 1;
	}

	@Override
	public boolean setTabEnabled(int index, boolean isAnchor) {
		// Acts only for the anchor on tab 1: it closes an open face panel first and otherwise
		// closes the chat panel. The return value says whether it acted.
		boolean result = false;
		if (isAnchor && index == getTabIndex()) {
			if (bottomPanel.getVisibility() == View.VISIBLE) {
				bottomPanel.setVisibility(View.GONE);
			} else {
				roomActivity.closeChatPanel();
			}
			result = true;
		}
		return result;
	}

	@Override
	public void setCurrentTab(int index) {
		setBottomMenuVisible(false);
	}

	@Override
	public void removeTab(int index) {
		setBottomMenuVisible(true);
	}

}
