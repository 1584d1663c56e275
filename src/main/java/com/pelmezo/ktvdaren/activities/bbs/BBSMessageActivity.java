/*
 * Shows a forum post with a paged list of its replies, and a bottom bar for writing a reply that
 * has an emoji pager and a friend picker, both of which insert text at the cursor. onCreate calls
 * readArguments to fill the section ids and the post entity from the launching intent (written by
 * putSectionExtras). initViews then wires the list, footer, input bar and emoji pager and
 * schedules the first load after a 200 ms delay. MessageAdapter fetches replies from the
 * bbsService endpoint 30 at a time and asks for the next page when the footer scrolls into view. A
 * send goes through runWhenLoggedIn, SendReplyTask, a sending popup and handleAction, which builds
 * the insert request; inputText, contentChanged, sectionDetailId and detailEntity are shared by
 * the inner classes.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BaseAty;
import com.pelmezo.ktvdaren.activities.FriendsSearchTabActivity;
import com.pelmezo.ktvdaren.activities.KongjianActivity;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.bbs.BBSMessageTextContentItem;
import com.pelmezo.ktvdaren.model.bbs.BBSMessageTitleItem;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.text.FaceHelper;
import com.pelmezo.ktvdaren.text.FaceItem;
import com.pelmezo.ktvdaren.text.SpanConfig;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.MessageItem2;
import com.pelmezo.ktvdarenlib.model.history.SongHistory;
import com.pelmezo.ktvdarenlib.model.history.SongItem;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own list scroll listener, so onScroll can start loading the next page when
 * the footer reaches the bottom of the list.
 */
public class BBSMessageActivity extends BaseAty implements AbsListView.OnScrollListener {

	private ViewPager viewPager;
	private LinearLayout dotLayout;
	/**
	 * One indicator dot per emoji page, indexed like the ViewPager pages; PageChangeListener
	 * lights the dot of the selected page.
	 */
	private ImageView[] dotViews;
	private EmojiPagerAdapter faceAdapter;
	String logTag = "BBSMessageActivityLog";
	/**
	 * Created with the activity on the main thread and used only to post the delayed initial load
	 * in scheduleLoad.
	 */
	private Handler handler = new Handler();
	/**
	 * Popup shown while a reply is being sent; each send dismisses and replaces it, and onDestroy
	 * force-dismisses it so it does not outlive the window.
	 */
	CommonPopupWindow sendingDialog = null;
	Handler mainHandler = new Handler(Looper.getMainLooper());
	PullToRefreshListView listView;
	MessageAdapter adapter;
	ListFooterLoadView footerView;
	
	
	private View backButton;
	private TextView sendButton;
	EditText contentEdit;
	/**
	 * Text snapshot that the emoji and delete handlers slice with the EditText's selection
	 * indices, so those substring calls assume it holds the field's current text; onActivityResult
	 * also re-reads it from the field.
	 */
	String inputText = "";
	private ImageView friendsButton;
	ImageView faceButton;
	FrameLayout moreLayout;
	InputMethodManager inputMethodManager;
	long timestampA,timestampB;
	/**
	 * Uid of the current account; SendReplyTask treats 0 as not logged in and refuses to send. It
	 * is re-read in onRestart.
	 */
	int loginUserId;
	private Bundle intentExtras = null;
	MessageItem2 detailEntity;
	int sectionId = 0;
	/**
	 * Sent as bbsid in every reply page query and as a field of the insert request; it stays 0
	 * when the intent has no extras.
	 */
	int sectionDetailId = 0;
	String sectionFrom = "";
	private TextView fromText;
	LoadingDataProgress loadingProgress;
	/**
	 * Reset to false at the start of each emoji click and set to true once an insert or delete
	 * actually edits the text.
	 */
	boolean contentChanged = false;
	
	/**
	 * Writes the four extras under the keys that readArguments reads back, so callers and this
	 * activity agree on names. The entity is used as the post header only if it is a MessageItem2;
	 * other Serializable types are ignored.
	 */
	public static void putSectionExtras(Intent intent, int sectionId, int sectionDetailId, String from, Serializable entity) {
		intent.putExtra("SectionId", sectionId);
		intent.putExtra("SectionDetailId", sectionDetailId);
		intent.putExtra("SectionDetailFrom", from);
		intent.putExtra("SectionDetailEntity", entity);
	}
	
	private void readArguments() {
		intentExtras = getIntent().getExtras();
		// Without extras the defaults stay: both ids 0, detailEntity null and sectionFrom "".
		if (intentExtras != null) {
			sectionId = intentExtras.getInt("SectionId", 0);
			sectionDetailId = intentExtras.getInt("SectionDetailId", 0);
			
			Serializable entity = intentExtras.getSerializable("SectionDetailEntity");
			if (entity instanceof MessageItem2) {
				detailEntity = (MessageItem2) entity;
			}
			
			// getString returns null for a missing key, so sectionFrom can be null here; initViews
			// then hides the source label.
			sectionFrom = intentExtras.getString("SectionDetailFrom");
		}
		// The uid is read whether or not extras were present.
		loginUserId = AccountManager.getInstance().getCurrentUid(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.bbs_message_activity);

		// Must run before initViews, which reads sectionFrom and schedules a load that depends on
		// sectionDetailId.
		readArguments();
		
	    initViews();
	
	}

	@SuppressLint("NewApi")
	public void handleAction(int what, Object... args) {
		switch (what) {
		case 1:
			int bbsDetailId= (Integer) args[0];
			
			String content = (String) args[2];
			
			// Null or empty content sends nothing and returns before any request exists; the
			// sending popup that SendReplyTask already showed is not touched here.
			if (content == null || content.equals("")){
				return;
			}
			RequestSpec requestBody = ApiRequests.insertBbsDetail(sectionId, sectionDetailId, bbsDetailId, content);
			ReplyCallback rc = new ReplyCallback(this, requestBody, content);
			rc.dispatch((Object) getClass().getName());
			break;
		}
	}
	

	private void initViews() {
		
		listView = (PullToRefreshListView) findViewById(R.id.bbs_message_listview);
		// Pull-area heights start at zero, so the list shows no header or footer space before a
		// pull gesture.
		listView.setTopHeadHeight(0);
		listView.setBottomFooterHeight(0);
		listView.setHeaderDividersEnabled(false);
		RefreshRunnable task = new RefreshRunnable(this);
		listView.setTask(task);

		LayoutInflater inflater = LayoutInflater.from(this);
		View hintView = inflater.inflate(R.layout.list_header_hint, null);
		hintView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
				R.dimen.list_hintview_height)));
		listView.setPullnReleaseHintView(hintView);
		
		footerView = (ListFooterLoadView) LayoutInflater.from(this)
				.inflate(R.layout.list_footer_loader_view, null);
		// The footer starts hidden; onScroll shows its loading state and requests the next page
		// when the footer is attached and at status 0.
		footerView.hideAll();
	    footerView.setOnClickListener(new FooterLoadClickListener(this));
		listView.addFooterView(footerView);
		listView.setOnScrollListener(this);		

		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		
		backButton = findViewById(R.id.topbar_btn_back);
		backButton.setOnClickListener(new ButtonClickListener());

		TextView titleText = (TextView) findViewById(R.id.topbar_txt_title);
		titleText.setText("普通帖子");
		
		sendButton = (TextView) findViewById(R.id.chat_bar_sendMsg);//末尾的发送
		sendButton.setOnClickListener(new ButtonClickListener());
		
		friendsButton = (ImageView) findViewById(R.id.chat_bar_friends);
		friendsButton.setOnClickListener(new ButtonClickListener());
		// 底部功能条 表情
		faceButton = (ImageView) findViewById(R.id.chat_bar_face);
		faceButton.setOnClickListener(new ButtonClickListener());
		moreLayout = (FrameLayout) findViewById(R.id.chat_bar_more);
		// The emoji panel starts hidden, with the dim face icon that matches that state; the face
		// button, the content field and onBackPressed always change the panel and the icon
		// together.
		moreLayout.setVisibility(View.GONE);
		faceButton.setImageResource(R.drawable.input_bttn_emotion_dim);
			
		fromText = (TextView) findViewById(R.id.bbs_message_topmenu_from);
		
		// A null source hides the label but keeps its space; an empty string still shows the
		// prefix with nothing after it.
		if (sectionFrom != null) {
			fromText.setText("本帖来自于" + sectionFrom);
		} else {
			fromText.setVisibility(View.INVISIBLE);
		}

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		contentEdit = (EditText) findViewById(R.id.chat_bar_content);
		contentEdit.setOnClickListener(new ButtonClickListener());
		// The field is not focusable at first, so the soft keyboard does not open at launch; both
		// the field's own click and the face button call setFocusable(true) before requesting
		// focus.
		contentEdit.setFocusable(false);
		contentEdit.requestFocus();
		contentEdit.requestFocusFromTouch();
		
		contentEdit.addTextChangedListener(new MessageInputWatcher(this));
		
		// 载入帖子详情的东西
		loadingProgress = (LoadingDataProgress) findViewById(R.id.bbs_message_loading);
		// The progress view is hidden here but enabled just below, which is what lets scheduleLoad
		// call showLoading on it.
		loadingProgress.setVisibility(View.GONE);
		
		Logger2.log(logTag, "载入本地数据失败");
		
		if (loadingProgress != null) {
			loadingProgress.setEnable(true);
		}
		
		initEmojiPager();
		
		// Runs after initEmojiPager, so the first load is queued only once all views are wired.
		scheduleLoad();
	}
	
	/**
	 * A field initializer runs before onCreate, so loadRunnable already exists when initViews
	 * calls scheduleLoad.
	 */
	private Runnable loadRunnable = new InitialLoadRunnable(this);

	/**
	 * Shows the loading view, then posts loadRunnable 200 ms later. removeCallbacks runs first, so
	 * several calls within that window collapse into one load instead of queueing duplicates.
	 */
	public void scheduleLoad() {
		if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
			loadingProgress.showLoading("移动练歌房", 0);
		}
		if (loadRunnable != null) {
			handler.removeCallbacks(loadRunnable);
			handler.postDelayed(loadRunnable, 200);
		}
	}
	
	/**
	 * 初始化表情翻页控件
	 */
	private void initEmojiPager() {
		viewPager = (ViewPager) findViewById(R.id.chat_bar_more_viewpager);
		faceAdapter = new EmojiPagerAdapter();
		viewPager.setAdapter(faceAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());

		dotLayout = (LinearLayout) findViewById(R.id.chat_bar_more_dot);
		dotLayout.removeAllViews();

		// Page count from the adapter; when it is 0 no dots are made and dotViews stays null,
		// which PageChangeListener checks before using it.
		int count = 0;
		if (faceAdapter != null) {
			count = faceAdapter.getCount();
		}

		if (count > 0) {
			dotViews = new ImageView[count];
			for (int i = 0; i < count; i++) {
				dotViews[i] = new ImageView(this);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				dotViews[i].setLayoutParams(lp);
				dotViews[i].setImageResource(R.drawable.im_conversation_more_dot_grey);

				 float scale = getResources().getDisplayMetrics().density;
			     // Scales a 3-unit margin against a 1.5 density baseline and truncates it: density
			     // 3.0 gives 3*(3/1.5)=6 px, density 1.0 gives 2 px.
			     int margin = (int) (3.0f*(scale/1.5f));  
				dotViews[i].setPadding(margin, 0, margin, 0);

				dotLayout.addView(dotViews[i]);
			}
			// The pager opens on page 0, so the first dot starts lit.
			dotViews[0].setImageResource(R.drawable.im_conversation_more_dot_light);
		}
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int page) {
			// Lights only the dot whose index equals the selected page and greys all others; a
			// page index past the array leaves every dot grey.
			if (dotViews != null) {
				for (int i = 0; i < dotViews.length; i++) {
					if (i == page) {
						dotViews[i].setImageResource(R.drawable.im_conversation_more_dot_light);
					} else {
						dotViews[i].setImageResource(R.drawable.im_conversation_more_dot_grey);
					}
				}
			}
		}

	}

	
	/**
	 * Builds every page view eagerly in its constructor and returns those same views from
	 * instantiateItem. Each page holds 20 emoji slots plus a delete key in the face_37 slot.
	 */
	private class EmojiPagerAdapter extends PagerAdapter {

		private int emojiPerPage = 20;
		
		/**
		 * Slot ids in row order; a slot's position in this array is its offset within a page. The
		 * switch in EmojiClickListener maps the same ids to offsets 0 to 19 in the same order, so
		 * the two must be changed together.
		 */
		private int faceIds[] = new int[] {
				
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
				R.id.im_conversation_more_face_36};

		public EmojiPagerAdapter() {
			if (emojiList != null) {
				emojiList.clear();
				emojiList = null;
			}
			emojiList = FaceHelper.getFaceItems();
			
			
			if (pageViews == null) {
				pageViews = new ArrayList<View>();				
			} else {
				pageViews.clear();
			}
			
			int pages = 0;
			if (emojiList != null) {
				// Ceiling division by the page size: 45 faces give (45+19)/20 = 3 pages, and the
				// last page fills 5 slots and hides 15.
				pages = (emojiList.size() + emojiPerPage - 1) / emojiPerPage;
			}
			
			for (int i = 0; i < pages; i++) {
				LinearLayout faceView = (LinearLayout) LayoutInflater.from(BBSMessageActivity.this).inflate(
						R.layout.im_conversation_more_faceitem, null, false);
				for (int a = 0; a < emojiPerPage; a++) {
					// Slots past the end of the list are set INVISIBLE so the grid keeps its
					// layout; they still get a listener, but their index fails the bounds check in
					// onClick.
					if (emojiPerPage*i + a < emojiList.size()) {
						((ImageView) faceView.findViewById(faceIds[a])).setVisibility(View.VISIBLE);
						((ImageView) faceView.findViewById(faceIds[a])).setImageResource(emojiList.get(emojiPerPage*i + a).getResId());
					} else {
						((ImageView) faceView.findViewById(faceIds[a])).setVisibility(View.INVISIBLE);
					}
					((ImageView) faceView.findViewById(faceIds[a])).setOnClickListener(new EmojiClickListener(i));
				}
			
				((ImageView) faceView.findViewById(R.id.im_conversation_more_face_37)).setVisibility(View.VISIBLE);
				((ImageView) faceView.findViewById(R.id.im_conversation_more_face_37)).setImageResource(R.drawable.im_staticface_delete);
				
				((ImageView) faceView.findViewById(R.id.im_conversation_more_face_37)).setOnClickListener(new EmojiClickListener(i));
				// Each page's delete key shares that page's listener; its own case in onClick
				// removes text instead of inserting an emoji.
				pageViews.add(faceView);
			}
		}

		private ArrayList<FaceItem> emojiList;

		private ArrayList<View> pageViews;

		@Override
		public int getCount() {
			// The count follows pageViews, which is filled once in the constructor.
			return pageViews == null ? 0 : pageViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Positions are bounds-checked, so a position with no built view adds or removes
			// nothing.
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

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so an identity comparison is enough to
			// match the key to its view.
			return view == object;
		}
		
		
		/**
		 * One listener per page: pageIndex plus the slot offset gives the position in emojiList.
		 */
		private class EmojiClickListener implements View.OnClickListener {
			
			private int pageIndex = 0;
			
			public EmojiClickListener(int pageIndex) {
				this.pageIndex = pageIndex;
			}
			
			
			@Override
			public void onClick(View v) {
				contentChanged = false;
				int index = 0;
				// Maps the clicked slot to its offset within the page: for example face_21 gives 7
				// and face_36 gives 19. Ids outside the grid return without any change.
				switch (v.getId()) {
				case R.id.im_conversation_more_face_11:index = 0;
					break;
				case R.id.im_conversation_more_face_12:index = 0 + 1;
					break;
				case R.id.im_conversation_more_face_13:index = 0 + 1 + 1;
					break;
				case R.id.im_conversation_more_face_14:index = 0 + 1 + 1 + 1;
					break;
				case R.id.im_conversation_more_face_15:index = 0 + 1 + 1 + 1 + 1;
					break;
				case R.id.im_conversation_more_face_16:index = 0 + 1 + 1 + 1 + 1 + 1;
					break; 
				case R.id.im_conversation_more_face_17:index = 0 + 1 + 1 + 1 + 1 + 1 + 1;
					break; 
					
				case R.id.im_conversation_more_face_21:index = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
					break;
				case R.id.im_conversation_more_face_22:index = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
					break;
				case R.id.im_conversation_more_face_23:index = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
					break; 
				case R.id.im_conversation_more_face_24:index = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
					break;
				case R.id.im_conversation_more_face_25:index = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
					break; 
				case R.id.im_conversation_more_face_26:index = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
					break;
				case R.id.im_conversation_more_face_27:index = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
					break; 
					
				case R.id.im_conversation_more_face_31:index = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
					break;
				case R.id.im_conversation_more_face_32:index = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
					break;
				case R.id.im_conversation_more_face_33:index = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
					break; 
				case R.id.im_conversation_more_face_34:index = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
					break;
				case R.id.im_conversation_more_face_35:index = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
					break; 
				case R.id.im_conversation_more_face_36:index = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
					break;  
				case R.id.im_conversation_more_face_37:
					Log.d(logTag, "删除文字或表情");
					// Delete works only when the snapshot text is non-empty. It joins the text
					// before the selection with the text after it, so any selected range is
					// dropped, and it first cuts textBefore back to the index
					// FaceHelper.snapToTokenStart returns for its last position.
					if (inputText!= null && inputText.length() > 0){
						contentChanged = true;
						
						int activeStart = contentEdit.getSelectionStart();
						int activeEnd = contentEdit.getSelectionEnd();
						String textBefore = inputText.substring(0, activeStart);
						String textAfter = inputText.substring(activeEnd);
						
						// With the cursor at 0, textBefore is empty and the computed end index starts
						// from -1.
						textBefore = textBefore.substring(0,FaceHelper.snapToTokenStart(BBSMessageActivity.this, textBefore, textBefore.length()-1));
						
						String tempStr = textBefore + textAfter;
						// The span config takes the field's text size and activeEnd as the cursor
						// start; applyFaceInput gets both the old text and the new text.
						SpanConfig spanConf = new SpanConfig(contentEdit.getTextSize());
						spanConf.setCursorStart(activeEnd);
						FaceHelper.applyFaceInput(BBSMessageActivity.this, contentEdit, inputText, tempStr, spanConf);
					}
					// Returns so the delete path skips the insertion code below.
					return;
				default:
					return;
				}
				
				// Page index times 20 plus the offset: page 2, slot face_16 (offset 5) gives 45.
				int emojiIndex = emojiPerPage*this.pageIndex + index;
				
				// The bounds check drops clicks on hidden slots and on any page past the end of
				// the list.
				if (emojiList != null && emojiIndex >= 0 && emojiIndex < emojiList.size()) {
					Log.d(logTag, "表情点击  " + emojiList.get(emojiIndex).getFirstCode());
					
					
					if (contentEdit != null) {
						contentChanged = true;
						
						int activeStart = contentEdit.getSelectionStart();
						int activeEnd = contentEdit.getSelectionEnd();
						String textBefore = inputText.substring(0, activeStart);
						String textAfter = inputText.substring(activeEnd);
						
						// The emoji's first code replaces the selection: "abcd" with the cursor at
						// 2 becomes "ab" + code + "cd".
						String tempStr = textBefore + emojiList.get(emojiIndex).getFirstCode();
						Log.d(logTag, "tempStr = " + tempStr);
						
						tempStr = tempStr + textAfter;
						
						SpanConfig spanConf = new SpanConfig(contentEdit.getTextSize());
						spanConf.setCursorStart(activeEnd);
						
						FaceHelper.applyFaceInput(BBSMessageActivity.this, contentEdit, inputText, tempStr, spanConf);

					}
				}
				
			}
			
		}
		
	}
	
	@Override
	protected void onRestart() {
		// Re-reads the uid each time the activity returns from being stopped, before the
		// superclass handles the restart.
		loginUserId = AccountManager.getInstance().getCurrentUid(this);
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		if (sendingDialog != null) {
			sendingDialog.forceDismiss();
			sendingDialog = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Runs the send flow for the view it was built with; a new task is created on each click and
	 * handed to runWhenLoggedIn. Only the send button id does anything. Paths that leave the
	 * switch reset viewId to 0, so running the task again does nothing; the early returns for
	 * empty or too-long text leave viewId set.
	 */
	class SendReplyTask implements Runnable {
		final BBSMessageActivity activity = BBSMessageActivity.this;
		private int viewId;
		private View sourceView;
		
		public SendReplyTask (View v) {
			viewId = v.getId();
			sourceView = v;
		}
		
		public void run() {
			switch (viewId){
			case  R.id.chat_bar_sendMsg:
				Log.d(logTag, "回复帖子");
				com.umeng.analytics.MobclickAgent.onEvent(BBSMessageActivity.this, "PINGLUN_SEND");
				
				String con = contentEdit.getText().toString();
				Log.d(logTag, "con.length = " + con.length());
				
				// Text that is empty or only whitespace is rejected with a toast.
				if (con.trim().equals("")) {
					ToastUtils.showShort(BBSMessageActivity.this, "内容不能为空.");
					return;
				}
				
				// The 140 limit counts Java chars of the untrimmed text, newlines included,
				// measured before newlines are replaced.
				if (con.length() > 140){
					ToastUtils.showShort(BBSMessageActivity.this, "内容不能超过140个字符");
					return;
				}
				// With no logged-in user, a toast is shown and the switch is left without sending
				// or showing the popup.
				if(loginUserId == 0){
					ToastUtils.showShort(BBSMessageActivity.this, "亲，还没有登录哦！");
					break;
				}
				// Any earlier popup is dismissed before a new one is shown, so only one sending
				// popup exists at a time.
				if(sendingDialog != null) sendingDialog.forceDismiss();
			    sendingDialog = new CommonPopupWindow(BBSMessageActivity.this);
			    sendingDialog.showFor("发送中，请稍后！", 
						500, 0, false, new ReplyResultCallback(this));
			    sendingDialog.showNow();
			    
			    Log.d(logTag, "1con.length = "+con.length() + "1con = "+con);
			    // Newlines become spaces before sending: "a\nb" is sent as "a b". The indexOf
			    // check only skips the replace call when no newline exists.
			    int index = con.indexOf("\n");
			    String sendcon = "";
			    if (index >= 0) {
			    	sendcon = con.replace("\n", " ");
			    	
			    }else{
			    	sendcon = con;
			    	
			    }
			    // Argument order matches what handleAction reads: uid in slot 0, detail id in slot
			    // 1 (not read), text in slot 2.
			    handleAction(1, Integer.valueOf(loginUserId), Integer.valueOf(sectionDetailId), sendcon);//发送
			    break;
			}
			viewId = 0;
		}
	}
	
	public class ButtonClickListener implements View.OnClickListener {
		final BBSMessageActivity activity = BBSMessageActivity.this;
		
		@Override
		public void onClick(final View v) {

			switch (v.getId()) {
			case R.id.topbar_btn_back:
				finish();
				break;
			case R.id.chat_bar_sendMsg:
				// runWhenLoggedIn decides when the task runs; SendReplyTask still checks
				// loginUserId itself before sending.
				runWhenLoggedIn(new SendReplyTask(v), BBSMessageActivity.this);
				break;
				
		    case R.id.chat_bar_friends:		    	
	    		  Intent intent = new Intent();
                  intent.setClass(BBSMessageActivity.this, FriendsSearchTabActivity.class);
                  // Request code 1 ties this launch to the friend-result branch in
                  // onActivityResult.
                  startActivityForResult(intent, 1);                 
		    
				break;
		    case R.id.chat_bar_face:
	    		contentEdit.setFocusable(true);
		        contentEdit.requestFocus();
		        contentEdit.requestFocusFromTouch();
		        
		        // hideSoftInputFromWindow returns true when it hid a shown keyboard; the panel
		        // then appears 500 ms later, after the keyboard has closed, and otherwise it
		        // appears at once.
		        if (inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)) {
		    		
		        	Handler handler = new Handler();
		    		handler.postDelayed(new Runnable() {

		    			@Override
		    			public void run() {
		    				if (moreLayout != null){
		    					moreLayout.setVisibility(View.VISIBLE);
		    					faceButton.setImageResource(R.drawable.input_bttn_emotion_light);
		    				}
		    			}
		    		}, 500);
		    		

		        } else {
		        	
		        	if (moreLayout != null){
		            	
		            	moreLayout.setVisibility(View.VISIBLE);
		            	faceButton.setImageResource(R.drawable.input_bttn_emotion_light);
		        	}
		        	
		        }
		        
			   break;
			case  R.id.chat_bar_content:
				Log.d(logTag, "点击搜索框");
				contentEdit.setFocusable(true);
		        contentEdit.requestFocus();
		        contentEdit.requestFocusFromTouch();
		     
		        // An open emoji panel is closed and its icon dimmed first, and the keyboard shows
		        // 500 ms later; with the panel already closed the keyboard shows at once.
		        if (moreLayout != null && moreLayout.getVisibility() != View.GONE){
		        	moreLayout.setVisibility(View.GONE);
					faceButton.setImageResource(R.drawable.input_bttn_emotion_dim);
					Handler handler = new Handler();
		        	handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (inputMethodManager != null && contentEdit != null) {
								inputMethodManager.showSoftInput(contentEdit, 0);
							}
						}
					}, 500);
		        } else {
		        	if (inputMethodManager != null && contentEdit != null) {
		        		inputMethodManager.showSoftInput(contentEdit, 0);
		        	}
		        }
				break;
			
			default:
				break;
			}
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// Back closes an open emoji panel first; only a back press with the panel already closed
		// leaves the activity.
		if (moreLayout != null && moreLayout.getVisibility() != View.GONE){
			moreLayout.setVisibility(View.GONE);
			faceButton.setImageResource(R.drawable.input_bttn_emotion_dim);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(logTag, "requestCode = " + requestCode + "   resultCode = " + resultCode);
		// Handles the friend picker result: NameList and IdList must both exist and have the same
		// length, and each name is inserted as "@name " at the selection. IdList is only
		// length-checked and logged.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				
				if (data != null) {				
					String[] nameList = data.getStringArrayExtra("NameList");
					String[] idList = data.getStringArrayExtra("IdList");
					
					if (nameList != null && idList != null && nameList.length == idList.length) {
						for (int i = 0; i < nameList.length; i++) {
							Log.d(logTag,"namelist = " + nameList[i] + "  idlist = " + idList[i]);
							
							if (contentEdit != null) {
								
								// Re-read on every pass, so each insertion starts from the field's
								// current text and selection.
								inputText = contentEdit.getText().toString();
								
								int activeStart = contentEdit.getSelectionStart();
								int activeEnd = contentEdit.getSelectionEnd();
								String textBefore = inputText.substring(0, activeStart);
								String textAfter = inputText.substring(activeEnd);
								
								// With "hi " and the cursor at 3, the name "Amy" gives "hi @Amy ".
								inputText = textBefore + "@" + nameList[i] + " " + textAfter;
								
								SpanConfig spanConf = new SpanConfig(contentEdit.getTextSize());
								spanConf.setCursorStart(activeEnd);
								
								FaceHelper.applyFaceInput(BBSMessageActivity.this, contentEdit, contentEdit.getText().toString(), inputText, spanConf);
							}
						}
					}
					
				}
			}
		}	
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// The footer is at the end of the list when it is attached and the last child's bottom
		// reaches the list height; status 0 then starts the next-page load. When not at the end,
		// status 2 or 3 hides the footer.
		if (footerView.getParent() == listView  && 
			listView.getChildAt(listView.getChildCount() - 1).getBottom() >= listView.getHeight()) {
			if (footerView.getStatus() == 0) {
				footerView.showLoading();
				adapter.requestMessages(null, 1);
			}
		} else if (footerView.getStatus() == 2 || 
				   footerView.getStatus() == 3) {
			footerView.hideAll();
		}
		
	}
	
	/**
	 * Backs the reply list. getItem returns detailEntity for position 0 and messages.get(position)
	 * for positions 1 to size-1, so getCount equals messages.size() and element 0 of messages is
	 * never shown as a row.
	 */
	public class MessageAdapter extends BaseAdapter {
		final BBSMessageActivity activity = BBSMessageActivity.this;
		private List<SongHistory> messages = null;
		private ServiceRequest.RequestHandle loader = null;
		/**
		 * Raised by addMessage and lowered for each entry that addMessages removes; otherwise
		 * changed only through setReplyCount.
		 */
		private int replyCount = 0;
		
		public MessageAdapter() {
			if (messages == null) {
				messages = new ArrayList<SongHistory>();
			} else {
				messages.clear();
			}
		}
		
		
	    public int getReplyCount(){
	    	
	    	return  replyCount;
	    	
	    }
		
	    public void setReplyCount(int arg){
	    	replyCount = arg;
	    }
	    
	    
		/**
		 * Before appending, removes every entry whose getCount() is 0 or less, scanning backward
		 * so a removal does not shift indices still to be checked, and decrements replyCount for
		 * each one. A null list returns the current size with no removal and no notify.
		 */
		public int addMessages(ArrayList<SongHistory> list) {
			if (messages == null) {
				messages = new ArrayList<SongHistory>();
			}
			
			if (list == null){
				return messages.size();
			}
			
			for (int i = messages.size() - 1; i >= 0; i--) { 
				if (messages.get(i) != null && messages.get(i).getCount() <= 0) {
					messages.remove(i);
					replyCount--;
				}
			}
			
			for (int i = 0; i < list.size(); i++) {
				messages.add(list.get(i));
			}
			notifyDataSetChanged();
			
			return messages.size();
		}
		

		/**
		 * Appends one entry, notifies the list, raises replyCount and returns the new size.
		 */
		public int addMessage(SongHistory song) {
			if (messages != null) {
				messages.add(song);
			} else {
				messages = new ArrayList<SongHistory>();
				messages.add(song);
			}
			notifyDataSetChanged();
			replyCount++;
			return messages.size();
		}
		
		/**
		 * Empties the list without notifying the adapter and without resetting replyCount.
		 */
		public void clearMessages() {
			if (messages != null) {
				messages.clear();
			} else {
				messages = new ArrayList<SongHistory>();
			}
		}
		
		
		public int getMessageCount() {
			return messages == null ? 0 : messages.size();
		}
		
		/**
		 * Two row types: the post header at position 0 and reply rows everywhere else;
		 * getViewTypeCount must return 2 so recycled views are handed to the matching type.
		 */
		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;
		}
		
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			if (messages == null) {
				return detailEntity == null ? 0 : 1;
			} else {
				return messages.size(); 
			}
		}

		@Override
		public Object getItem(int position) {
			Object obj = null;
			if (position == 0) {
				obj = detailEntity;
			} else if (messages != null && position >= 1 && position < messages.size()){
				obj = messages.get(position);
			}
			return obj;
		}

		@Override   
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Type 0 asks for page 1; type 1 asks for the page after those already loaded, using 30
		 * per page: 0 loaded gives page 1, 30 gives 2, 31 gives 3. The in-flight request is
		 * cancelled before the type is checked, so even an unknown type cancels it, and only the
		 * newest request can deliver its result.
		 */
		final void requestMessages(final Runnable callback, final int type) {
			if (loader != null) {
				loader.cancel();
			}
			
			int pageNo = 1;
			
			switch (type) {
			case 0:
				pageNo = 1;
				break;
			case 1:
				int count = adapter.getMessageCount();
				int pagSize = 30;
				pageNo = ((count + pagSize - 1)/ pagSize) + 1;
				break;
			default:
				return;
			}
			
			// s=30 must match pagSize above, or the next-page number drifts from what the server
			// returns.
			final String queryString = "bbsid=" + sectionDetailId + "&i=" + pageNo + "&s=30";
			
			loader = new ServiceRequest("bbsService.aspx", "get_bbs",  queryString, new Object[0]).execute(
					new MessageLoadCallback(MessageAdapter.this, type, callback));
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			
			switch (getItemViewType(position)) {
			case 0:
				BBSMessageTitleItem itemView;
				// A recycled view is reused only if it has the row's class; otherwise a new one is
				// inflated.
				if (convertView != null && convertView instanceof BBSMessageTitleItem) {
					itemView = (BBSMessageTitleItem) convertView;
				} else {
					// Reuse convertView if possible. 
					itemView = (BBSMessageTitleItem) LayoutInflater.from(BBSMessageActivity.this).
							inflate(R.layout.bbs_message_title_item, parent, false);
				}
				
				Object obj = getItem(position);
				
				if (obj != null && obj instanceof MessageItem2) {
					itemView.setItem((MessageItem2) obj);
				} else {
					// With no post entity the header row is hidden rather than left empty.
					itemView.setVisibility(View.GONE);
				}
				
				// Listeners are created on each bind and capture the current position as their
				// floor.
				itemView.getBBSMsgTextContentImage().setOnClickListener(new MessageClickListener(position));//取头像
				
				return itemView;

			case 1:
				BBSMessageTextContentItem textItemView;
				if (convertView != null && convertView instanceof BBSMessageTextContentItem) {
					textItemView = (BBSMessageTextContentItem) convertView;
				} else {
					// Reuse convertView if possible. 
					textItemView = (BBSMessageTextContentItem) LayoutInflater.from(BBSMessageActivity.this).
							inflate(R.layout.bbs_message_textcontent_item, parent, false);
				}
					
				Object objTextContent = getItem(position);
				if (objTextContent != null && objTextContent instanceof SongHistory) {
					textItemView.bindItem((SongHistory) objTextContent, position);
				}
				
				textItemView.getBBSMsgTextContentImage().setOnClickListener(new MessageClickListener(position));//取头像
				textItemView.getBBSMsgReplyMore().setOnClickListener(new MessageClickListener(position));
				textItemView.getReplyImage(0).setOnClickListener(new MessageClickListener(position));
				textItemView.getReplyImage(1).setOnClickListener(new MessageClickListener(position));
				textItemView.getBBSMsgReply().setOnClickListener(new MessageClickListener(position));
				textItemView.getBBSMsgTextContent().setOnClickListener(new MessageClickListener(position));
				return textItemView;	
				
			default:
				return convertView;
			}
		}
		
		/**
		 * Resolves its entry with adapter.getItem(floor) at click time; floor is the list
		 * position, and floorNum shown to the user is floor + 1.
		 */
		public class MessageClickListener implements View.OnClickListener {

			int floor = 0;
			
			public MessageClickListener(int floor) {
				this.floor = floor;
			}
			
			@Override
			public void onClick(View v) {
				// Text, reply and reply-more open the reply detail screen; the reply head opens
				// the replier's space; the first or second reply head opens the person at index 0
				// or 1 of getSongs; the post head opens the author's space from MessageItem2.
				switch (v.getId()) {
				case R.id.bbs_message_textcontent:
				case R.id.bbs_message_reply:
				case R.id.bbs_message_replymore:	
					Log.d(logTag, "点击楼数");
					Object entry;
					if (adapter != null) {
						entry = adapter.getItem(floor);
					} else {
						entry = null;
					}
					
					if (entry != null && entry instanceof SongHistory) {
						
						// Field mapping for a reply: getCount is the detail id, getSong the
						// avatar, getArtist the nickname, getAlbum the content, getTime the reply
						// time and getTitle the replier's id.
						int detail_id = ((SongHistory) entry).getCount();
						
						//获得图片url
						String imgURL = null;
						ImageSource headImage = ((SongHistory) entry).getSong();
						if (headImage != null) {
							imgURL = headImage.toString();
						}
						
						//获得nickname
						String nickName = ((SongHistory) entry).getArtist() == null ? "" : ((SongHistory) entry).getArtist();
						String content = ((SongHistory) entry).getAlbum() == null ? "" : ((SongHistory) entry).getAlbum();
						int floorNum = floor + 1;
						
						String replyTime = ((SongHistory) entry).getTime();
						String host_crypted_id = ((SongHistory) entry).getTitle();
						
						String postTitle = detailEntity == null ? null : detailEntity.getSenderName();
						
						Intent intent = new Intent(BBSMessageActivity.this, LeaveMsgDetailsAty.class);
						Bundle b = new Bundle();
						b.putString("floor_host_crypted_id", host_crypted_id);
						b.putInt("detail_id", detail_id);
						b.putString("post_title", postTitle);
						b.putInt("floorNum", floorNum);
						b.putString("imgURL", imgURL);
						b.putString("nickName", nickName);
						b.putString("content", content);
						b.putString("replyTime", replyTime);
						// Null sectionFrom or a null post entity each become an empty string, so
						// this text never contains "null".
						b.putString("replyComeFrom", "本回复来自" + (sectionFrom == null ? "" : sectionFrom) + "："
						+ (detailEntity == null ? "" : detailEntity.getSenderName()));
						
						intent.putExtras(b);
						startActivity(intent);
					}
					break;
					
				case R.id.bbs_message_textcontent_head:
					Object headEntry = null;
					if (adapter != null){
						headEntry = adapter.getItem(floor);
					}
					if (headEntry != null && headEntry instanceof SongHistory){
						
		    			Bundle bundle = new Bundle();
		    			bundle.putInt("WoStatus", 2);
		    			bundle.putString("UserCryptId", ((SongHistory) headEntry).getTitle());
		    			bundle.putString("UserName", ((SongHistory) headEntry).getArtist());
		    			Intent mIntent = new Intent(BBSMessageActivity.this, KongjianActivity.class);
		    			mIntent.putExtras(bundle);
		    			startActivity(mIntent);
	    		
					}
					break;
				case R.id.bbs_message_reply_first_heard:
					
					Object firstReplyEntry;
					if (adapter != null){
						firstReplyEntry = adapter.getItem(floor);
					}else{
						firstReplyEntry = null;
					}
					
					if (firstReplyEntry != null && firstReplyEntry instanceof SongHistory){
						ArrayList<SongItem> joiners = ((SongHistory) firstReplyEntry).getSongs();
						String ta_id = "";
						String ta_name = "";
						
						// A missing first entry opens the space screen with an empty id and name.
						if (joiners != null && joiners.size() > 0) {
							ta_id = joiners.get(0) != null ? joiners.get(0).getNumber() : "";
							ta_name = joiners.get(0) != null ? joiners.get(0).getCate() : "";
						}
						
						
		    			Bundle bundle = new Bundle();
		    			bundle.putInt("WoStatus", 2);
		    			bundle.putString("UserCryptId", ta_id);
		    			bundle.putString("UserName", ta_name);
		    			Intent mIntent = new Intent(BBSMessageActivity.this, KongjianActivity.class);
		    			mIntent.putExtras(bundle);
		    			startActivity(mIntent);
	    		
					}
				break;
				
				case R.id.bbs_message_reply_second_heard:
					
					Object secondReplyEntry;
					if (adapter != null){
						secondReplyEntry = adapter.getItem(floor);
					}else{
						secondReplyEntry = null;
					}
					
					if (secondReplyEntry != null && secondReplyEntry instanceof SongHistory){
						
						ArrayList<SongItem> joiners = ((SongHistory) secondReplyEntry).getSongs();
						String ta_id = "";
						String ta_name = "";
						
						// Needs at least two entries; with fewer, the id and name stay empty.
						if (joiners != null && joiners.size() > 1) {
							ta_id = joiners.get(1) != null ? joiners.get(1).getNumber() : "";
							ta_name = joiners.get(1) != null ? joiners.get(1).getCate() : "";
						}
						
		    			Bundle bundle = new Bundle();
		    			bundle.putInt("WoStatus", 2);
		    			bundle.putString("UserCryptId", ta_id);
		    			bundle.putString("UserName", ta_name);
		    			Intent mIntent = new Intent(BBSMessageActivity.this, KongjianActivity.class);
		    			mIntent.putExtras(bundle);
		    			startActivity(mIntent);
	    		
					}
				break;
				
				case R.id.bbs_message_content_item_head: //楼主的
					
					Object authorEntry = null;
					if (adapter != null){
						authorEntry = adapter.getItem(floor);
					}
					// Only the header row carries this view, and getItem(0) returns detailEntity,
					// so the author id and name come from its getSummary and getLink.
					if (authorEntry != null && authorEntry instanceof MessageItem2){
						
		    			Bundle bundle = new Bundle();
		    			bundle.putInt("WoStatus", 2);
		    			bundle.putString("UserCryptId", ((MessageItem2) authorEntry).getSummary());
		    			bundle.putString("UserName", ((MessageItem2) authorEntry).getLink());
		    			Intent mIntent = new Intent(BBSMessageActivity.this, KongjianActivity.class);
		    			mIntent.putExtras(bundle);
		    			startActivity(mIntent);
	    		
					}
					break;
				default:
					break;
				}			
			
			
			}
		}
	}
}
