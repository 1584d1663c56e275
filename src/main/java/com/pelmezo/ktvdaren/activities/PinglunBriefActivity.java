/*
 * Shows a paged comment list for one target and lets the user post to it, @-mention other users
 * and delete comments; the target ids and the viewer id come from the launching intent. For type 0
 * the calls are song comments and for type 1 system remarks. Start-up builds the views and
 * schedules the first load; CommentAdapter.loadComments fetches pages of 30 from
 * RemarkService.aspx, and its callbacks hand the results back to the adapter. On send, mentions
 * picked earlier are matched by name against the text to build a comma-separated id list, and
 * dispatchTask builds the post or delete request. The shared editMode field switches between
 * STANDBY (typing, sending, mentions, profile taps) and DELETE (row deletion); listeners and row
 * binding all read it.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PinglunBriefItemView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.text.FaceHelper;
import com.pelmezo.ktvdaren.text.FaceItem;
import com.pelmezo.ktvdaren.text.SpanConfig;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.UiStyles;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.database.FriendsListHelper;
import com.pelmezo.ktvdarenlib.model.AtUser;
import com.pelmezo.ktvdarenlib.model.ChannelInfo;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class PinglunBriefActivity extends BaseAty implements AbsListView.OnScrollListener{

	/**
	 * Request kinds for dispatchTask: 1 posts the composed comment, 2 deletes one comment.
	 */
	private static final int NET_REQ_QUERY = 1;
    private static final int NET_REQ_DELETE = 2;

    /**
     * Values of editMode. STANDBY is the default and allows input. DELETE is the only mode in
     * which row delete taps act, and it blocks typing, sending and mentions.
     */
    private static final int EDIT_MODE_STANDBY = 2;
    private static final int EDIT_MODE_DELETE = 1;

	/**
	 * Users picked for @-mentions in the current draft. addMentionEntity keeps at most one entry
	 * per user id and never adds the current user; buildMentionIds matches entries to the text by
	 * name at send time.
	 */
	private ArrayList<AtUser> mentions;
	private ReplyReceiver replyReceiver;
	private ViewPager facePager;
	private LinearLayout faceDotLayout;
	private FacePagerAdapter faceAdapter;
	private ImageView[] faceDots;
	/**
	 * Position of the first visible row at the previous onScroll call. Together with lastTopOffset
	 * it tells which way the list moved.
	 */
	private int lastFirstVisible;
	/**
	 * Top pixel of the first visible row at the previous onScroll call; a smaller value on the
	 * same row means the content moved up.
	 */
	private int lastTopOffset;
	/**
	 * Count of consecutive onScroll calls that moved toward later rows; it resets when the list
	 * moves the other way.
	 */
	private int upScrollCount;
	private int downScrollCount;

	PullToRefreshListView commentListView;
	CommentAdapter commentAdapter;
    private ImageButton backButton;
    private ImageButton sendButton;
    EditText contentEdit;
    private ImageView friendsButton;
    ImageView faceButton;
	FrameLayout moreLayout;
	private TextView editToggleText;		
	ArrayList<ChannelInfo> comments;
	LoadingDataProgress loadingProgress;
    InputMethodManager inputMethodManager;

	private Bundle extras;
	private int blackListState;

    String logTag = "PinglunBriefActivityLOG";
	private Handler handler = new Handler();
	private boolean busy = false;
	/**
	 * busy is set true only while the emoticon panel's delete key edits the text, and false on
	 * every other panel tap.
	 */
	final boolean isBusy() {
		return busy;
	}
	void setBusy(boolean nowBusy) {
		busy = nowBusy;
	}

	/**
	 * Only one progress popup is held. Each send or delete schedules the previous popup to close
	 * before replacing it, and onDestroy force-closes whatever is left.
	 */
	CommonPopupWindow loadingDialog = null;
	Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * These ids arrive as Strings from the intent. userId and curUserId must parse as int, because
     * getView and addMentionEntity call Integer.parseInt on them.
     */
    private String userId = "";// 谁的评论
    String songId = "";// 那首歌的评论
	String curUserId = "";// 我的Id
    /**
     * Only 0 and 1 have post, load and (for 0) delete paths; any other value makes those steps do
     * nothing.
     */
    int pingLunType = 0;// 评论类型

    /**
     * Posted by scheduleRefresh to run the first load; the runnable keeps a reference to this
     * activity.
     */
    private Runnable refreshRunnable = new InitialLoadRunnable(this);

	/**
	 * Copy of the edit field's text. insertMention refreshes it, and the emoticon panel cuts it at
	 * the field's current selection, so it must match the field's text for those substrings to
	 * line up.
	 */
	String contentText = "";
    /**
     * Selection end at the last emoticon insert or delete; it is passed to SpanConfig as the
     * cursor start.
     */
    int cursorPos = 0;
    private int editMode = EDIT_MODE_STANDBY;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pinglun_brief_activity);
	    initViews();
	    // The receiver is registered here and unregistered in onDestroy. It keeps curUserId in
	    // step when the current account changes while this screen is open.
	    replyReceiver = new ReplyReceiver();
	    IntentFilter filter = new IntentFilter();
        filter.addAction(AccountManager.CUR_ACCOUNT_CHANGED_ACTION);
        this.registerReceiver(replyReceiver, filter);
	}

    private void insertMention(String name, int id) {
        if (contentEdit != null) {
            contentText = contentEdit.getText().toString();
            int selStart = contentEdit.getSelectionStart();
            int selEnd = contentEdit.getSelectionEnd();
            String headString = contentText.substring(0, selStart);
            String tailString = contentText.substring(selEnd);
            contentText = headString + "@" + name + " " + tailString;
            // 140 is the same cap SendCommentRunnable enforces before posting.
            if (contentText.length() <= 140) {
                contentEdit.setText(contentText);
                int cursorIndex = (headString + "@" + name + " ").length();
                contentEdit.setSelection(cursorIndex);
                addMentionEntity(name, id);
                //exec the face highlight...
                SpanConfig spanConfig = new SpanConfig(contentEdit.getTextSize());
                // The cursor start given to the highlighter is the old selection end, not the new
                // cursor index.
                spanConfig.setCursorStart(selEnd);
                FaceHelper.applyFaceInput(this, contentEdit, contentEdit.getText().toString(), contentText, spanConfig);
            }
        }
    }


	/**
	 * Shows a "deleting" popup and starts the delete request. The popup's result goes to
	 * DeleteCommentCallback, which holds this activity.
	 */
	void deleteComment(int userID, int remarkID) {
		if (loadingDialog != null) {
			loadingDialog.scheduleTryDismiss();
		}
		loadingDialog = new CommonPopupWindow(PinglunBriefActivity.this);
		loadingDialog.showFor("删除中，请稍后！", 500, 0, false, new DeleteCommentCallback(this));
		loadingDialog.showNow();

        // userID is the row's getLevel value and remarkID its getId, as passed by
        // CommentItemClickListener.
        dispatchTask(NET_REQ_DELETE, userID, remarkID);
	}

	/**
	 * Routes a request by kind. QUERY expects (String mention ids, String content) and DELETE
	 * expects (user id whose toString is an int, Integer remark id). Any other shape or kind is
	 * ignored silently.
	 */
	public void dispatchTask(int reqType, Object... params) {
        if (reqType == NET_REQ_QUERY) {
            if (params != null && params.length == 2) {
                String commUids = (String) params[0];
                String content = (String) params[1];
                String reserveContent = (String) params[1];

                // Empty content builds no request.
                if (content != null && !content.equals("")) {

                    RequestSpec spec = null;
                    // Only types 0 and 1 build a request; any other type leaves spec null when it
                    // is passed to the callback.
                    if (pingLunType == 0) {
                        spec = ApiRequests.insertSongComments(songId, curUserId, userId, commUids, content, pingLunType);
                    } else if (pingLunType == 1) {
						spec = ApiRequests.insertSystemRemark(curUserId, songId, content);
                    }

                    // PostCommentCallback receives the built spec and the sent text and is started
                    // with this class's name.
                    PostCommentCallback callback = new PostCommentCallback(this, spec, reserveContent);
                    callback.dispatch(this.getClass().getName());
                }
            }

        } else if (reqType == NET_REQ_DELETE && params != null && params.length == 2) {

            // The first delete param goes through toString, so an Integer or a numeric String both
            // work. The second must be an Integer, or the cast throws.
            int userID = Integer.valueOf(params[0].toString());
            int remarkID = (Integer) params[1];

            // Non-positive ids send no request.
            if (userID > 0 && remarkID > 0) {

                if (pingLunType == 0) {

                    String actionUrl = "RemarkService.aspx";
                    String actionCmd = "deletemusiccomments";
                    // Example: user 12 and remark 345 give "UserID=12&ReMarkID=345".
                    String actionParams = "UserID=" + userID + "&ReMarkID=" + remarkID;

                    ServiceRequest request = new ServiceRequest(actionUrl, actionCmd, actionParams);
                    // CommentStatusCallback receives the remark id along with this activity.
                    request.execute(new CommentStatusCallback(this, remarkID));

                } else {

                    // Types other than 0 have no delete request, so the popup is closed here with
                    // code -2.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss(-2);
                    }
                }
            }
        }
	}

	/**
	 * Reads the target, the viewer and the comment type from intent extras; the activity must be
	 * started with extras, because they are read without a null check. Then it wires every view
	 * and schedules the first load.
	 */
	private void initViews() {
		extras = getIntent().getExtras();
		userId = extras.getString("UserId");// 谁的评论
		songId = extras.getString("SongId");//那首歌的评论
		curUserId = extras.getString("CurUserID");// 我的Id
        pingLunType = extras.getInt("PingLunType", 0);// 评论类型
        Log.d(logTag, "pingLunType = " + pingLunType);
		// IsBlackList is optional; when absent, blackListState stays 0.
		if (extras.containsKey("IsBlackList")) {
			blackListState = extras.getInt("IsBlackList");
		}

		commentListView = (PullToRefreshListView) findViewById(R.id.pinglun_brief_listview);
		commentListView.setShowRapidUpwardSlidingPanel(true);
		((View)commentListView.getParent()).setBackgroundResource(R.drawable.new_set_bg);
		((View)commentListView.getParent()).setPadding(0, 0, 0, 0);
		// With both head and footer heights at zero, pull-up loading is off. Pull-down runs
		// RefreshRequestRunnable.
		commentListView.setTopHeadHeight(0);
		commentListView.setBottomFooterHeight(0);// 不需要上拉刷新
		commentListView.setHeaderDividersEnabled(false);
		RefreshRequestRunnable runTask = new RefreshRequestRunnable(this);
		commentListView.setTask(runTask);
		
		//下拉刷新...
		View view = LayoutInflater.from(this).inflate(R.layout.list_header_hint, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.list_hintview_height)));
		commentListView.setPullnReleaseHintView(view);
		
		//上拉加载更多...
		footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null);
		footerView.hideAll();
		FooterClickListener2 adapter = new FooterClickListener2(this);
		footerView.setOnClickListener(adapter);
		commentListView.addFooterView(footerView);
		// The activity is its own scroll listener, which drives load-more and the direction
		// counters.
		commentListView.setOnScrollListener(this);
		commentAdapter = new CommentAdapter();
		commentListView.setAdapter(commentAdapter);

        backButton = (ImageButton) findViewById(R.id.topbar_btn_back);
        backButton.setOnClickListener(new ButtonClickListener());
		((TextView) findViewById(R.id.topbar_txt_title)).setText("评论");
        sendButton = (ImageButton) findViewById(R.id.pinglun_brief_sendMsg);
        sendButton.setOnClickListener(new ButtonClickListener());
		
		editToggleText = (TextView) findViewById(R.id.topbar_txtbtn_right);
		editToggleText.setOnClickListener(new ButtonClickListener());
		editToggleText.setText("编辑");
        // 好友按钮
        friendsButton = (ImageView) findViewById(R.id.pinglun_brief_friends);
        friendsButton.setOnClickListener(new ButtonClickListener());
		// 添加表情按钮
        faceButton = (ImageView) findViewById(R.id.pinglun_brief_face);
        faceButton.setOnClickListener(new ButtonClickListener());
		
		// 底部+ 号中的更多布局
        moreLayout = (FrameLayout) findViewById(R.id.pinglun_brief_more);
		moreLayout.setVisibility(View.GONE);
		faceButton.setBackgroundResource(R.drawable.im_input_bttn_emotion_dim);

		// The edit toggle is shown only for type 0, the only type dispatchTask can delete.
		if (pingLunType == 0) {
			editToggleText.setVisibility(View.VISIBLE);
		} else {
			editToggleText.setVisibility(View.GONE);
		}

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        contentEdit = (EditText) findViewById(R.id.pinglun_brief_content);
        // The field also gets a click listener so tapping it can swap the emoticon panel for the
        // keyboard.
        contentEdit.setOnClickListener(new ButtonClickListener());
        contentEdit.addTextChangedListener(new CommentTextWatcher(this));

		loadingProgress = (LoadingDataProgress) findViewById(R.id.pinglun_brief_loading);
		// The progress view starts hidden and is enabled, so scheduleRefresh will show its loading
		// state.
		loadingProgress.setVisibility(View.GONE);
		if (loadingProgress != null) {
			loadingProgress.setEnable(true);
		}
		
		initFacePager();
		// Called last so every view exists before the first load runs.
		scheduleRefresh();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Shows the loading overlay, then removes any pending initial load and posts it again after
	 * 200 ms, so repeated calls within that window lead to one load.
	 */
	public void scheduleRefresh() {
		if (loadingProgress != null) {
			if (loadingProgress.isLoadingEnabled()) {
				loadingProgress.showLoading("移动练歌房", 0);
			}
		}
		
		if (refreshRunnable != null) {
			handler.removeCallbacks(refreshRunnable);
			handler.postDelayed(refreshRunnable, 200);
		}
	}
	
    /**
     * Builds one indicator dot per emoticon page and highlights the first. PageChangeListener
     * moves the highlight as pages change.
     */
    private void initFacePager() {
        facePager = (ViewPager) findViewById(R.id.pinglun_brief_more_viewpager);
        faceAdapter = new FacePagerAdapter();
        facePager.setAdapter(faceAdapter);
        facePager.setOnPageChangeListener(new PageChangeListener());
        faceDotLayout = (LinearLayout) findViewById(R.id.pinglun_brief_more_dot);
        faceDotLayout.removeAllViews();
        int pageCount = 0;
        if (faceAdapter != null) {
            pageCount = faceAdapter.getCount();
        }
        if (pageCount > 0) {
            faceDots = new ImageView[pageCount];
            FrameLayout.LayoutParams params;
            for (int i = 0; i < pageCount; i++) {
                faceDots[i] = new ImageView(this);
                params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                faceDots[i].setLayoutParams(params);
                faceDots[i].setImageResource(R.drawable.im_conversation_more_dot_grey);
                DisplayMetrics metrics = this.getResources().getDisplayMetrics();

                // Dot padding scales with screen density: at density 1.5 it is 3 px, at 3.0 it is
                // 6 px.
                int padding = (int) ((3 * (metrics.density / 1.5F)));
                faceDots[i].setPadding(padding, 0, padding, 0);
                faceDotLayout.addView(faceDots[i]);
            }
            // The pager opens on page 0, so that dot starts lit.
            faceDots[0].setImageResource(R.drawable.im_conversation_more_dot_light);
        }
    }

	@Override
	protected void onStart() {
		Logger2.log(logTag, "onStart");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		Logger2.log(logTag, "onReStart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Logger2.log(logTag, "onResume");
		super.onResume();
		// Bitmaps dropped in onStop are restored only when the list has rows to show.
		if (commentAdapter != null && commentAdapter.getCount() > 0) {
			BitmapViewHelper.restoreViewTree(this.getWindow().getDecorView());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		BitmapViewHelper.recycleViewTree(this.getWindow().getDecorView());
	}

	@Override
	protected void onDestroy() {
        // The popup is force-closed and dropped before the activity is torn down.
        if (loadingDialog != null) {
            loadingDialog.forceDismiss();
            loadingDialog = null;
        }
		super.onDestroy();
		if (replyReceiver != null) {
            this.unregisterReceiver(replyReceiver);
            replyReceiver = null;
        }
	}

	@Override
	public void finish() {
		Logger2.log(logTag, "finish");
		super.finish();
	}

	@Override
	public void onBackPressed() {
        // Back first closes an open emoticon panel and resets its button; only a second back
        // leaves the screen.
        if (moreLayout != null && moreLayout.getVisibility() != View.GONE) {
            moreLayout.setVisibility(View.GONE);
            faceButton.setBackgroundResource(R.drawable.im_input_bttn_emotion_dim);
        } else {
            super.onBackPressed();
        }
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(logTag, "requestCode = " + requestCode + "   resultCode = " + resultCode);
        // Request code 1 is the friend picker started by SendCommentRunnable. NameList and IdList
        // are parallel arrays: a length mismatch inserts nothing, and each id must parse as int.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String[] namelist = data.getStringArrayExtra("NameList");
                    String[] idlist = data.getStringArrayExtra("IdList");
                    if (namelist != null && idlist != null && namelist.length == idlist.length) {
                        for (int i = 0; i < namelist.length; i++) {
                            Log.d(logTag, "namelist = " + namelist[i] + "  idlist = " + idlist[i]);
                            // Each name goes through insertMention separately, so the 140-char cap
                            // is checked per insert and later names can be skipped.
                            insertMention(namelist[i], Integer.parseInt(idlist[i]));
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Load-more footer, attached in initViews and driven from onScroll.
	 */
	ListFooterLoadView footerView;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Handles load-more and scroll direction. The footer starts the next page when the last
	 * child's bottom reaches the list height; three consecutive moves toward later rows, past the
	 * first row, set the bottom footer height back to 0.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean footerVisible = false;
		// The footer is checked only while it is attached to this list.
		if (footerView.getParent() == commentListView) {
			if (commentListView.getChildAt(commentListView.getChildCount() - 1).getBottom() >= commentListView
					.getHeight()) {
				footerVisible = true;
				// Only from status 0 does the footer switch to loading and request the next page
				// (reqType 1, no refresh task).
				if (footerView.getStatus() == 0) {
					footerView.showLoading();
					commentAdapter.loadComments(null, songId, pingLunType, 1);
				}
			}
		}

		// When the footer is off screen, statuses 2 and 3 are hidden again.
		if (!footerVisible) {
			if (footerView.getStatus() == 2
					|| footerView.getStatus() == 3) {
				footerView.hideAll();
			}
		}
		int curFirstVisible = view.getFirstVisiblePosition();
		View child = view.getChildAt(0);
		if (child != null) {
			int pos = child.getTop();

			// Counts as a move toward later rows: a larger first position, or the same row with a
			// smaller top. Example: row 4 with top -10 then -30 counts.
			if (curFirstVisible > lastFirstVisible || (curFirstVisible == lastFirstVisible && pos < lastTopOffset)) {
				downScrollCount = 0;
				upScrollCount++;
				// The height is reset only after three consecutive forward calls with the first
				// visible row past 0.
				if (upScrollCount >= 3) {
					if (curFirstVisible > 0) {
						// 隐藏布局
						commentListView.setBottomFooterHeight(0);
						upScrollCount = 0;
					}

				}
			}

			if (curFirstVisible < lastFirstVisible || (curFirstVisible == lastFirstVisible && pos > lastTopOffset)) {
				upScrollCount = 0;
				downScrollCount++;
				if (downScrollCount >= 3) {
					downScrollCount = 0;
				}
			}

			// Stored for the next callback, and only when a first child exists.
			lastFirstVisible = curFirstVisible;
			lastTopOffset = pos;
		}
	}

    /**
     * Handles every input-bar and top-bar button by view id. Friends and send go through
     * runWhenLoggedIn with a SendCommentRunnable.
     */
    public class ButtonClickListener implements View.OnClickListener {
        final PinglunBriefActivity activity = PinglunBriefActivity.this;

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
                case R.id.topbar_btn_back:
                    finish();
                    break;
				case R.id.pinglun_brief_friends:
                    runWhenLoggedIn(new SendCommentRunnable(v), PinglunBriefActivity.this);
					break;
                case R.id.pinglun_brief_face:
                    // 表情
                    contentEdit.setFocusable(true);
                    contentEdit.requestFocus();
                    contentEdit.requestFocusFromTouch();
                    // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS. When the call returns false
                    // the panel opens at once; otherwise ShowEmotionRunnable is posted 500 ms
                    // later while the keyboard closes.
                    boolean isKeyboardShown = inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 2);
                    if (!isKeyboardShown) {
                        if (moreLayout != null) {
                            moreLayout.setVisibility(View.VISIBLE);
                            faceButton.setBackgroundResource(R.drawable.im_input_bttn_emotion_light);
                        }
                    } else {
                        new Handler().postDelayed(new ShowEmotionRunnable(this), 500);
                    }
                    break;
                case R.id.pinglun_brief_content:
                    Log.d(logTag, "点击搜索框");
                    // In DELETE mode a tap on the field only shows a toast and gets no focus.
                    if (editMode == EDIT_MODE_STANDBY) {
                        contentEdit.setFocusable(true);
                        contentEdit.requestFocus();
                        contentEdit.requestFocusFromTouch();

                        // If the emoticon panel is open it closes, and the keyboard is requested
                        // 500 ms later by ShowKeyboardRunnable4 instead of at once.
                        if (moreLayout != null && moreLayout.getVisibility() != View.GONE) {
                            moreLayout.setVisibility(View.GONE);
                            faceButton.setBackgroundResource(R.drawable.im_input_bttn_emotion_dim);
                            new Handler().postDelayed(new ShowKeyboardRunnable4(this), 500);
                        } else {
                            if (inputMethodManager != null && contentEdit != null) {
                                inputMethodManager.showSoftInput(contentEdit, 0);
                            }
                        }
                    } else {
                        ToastUtils.showShort(PinglunBriefActivity.this, "请先退出编辑模式");
                    }
                    break;
				case R.id.pinglun_brief_sendMsg:
                    runWhenLoggedIn(new SendCommentRunnable(v), PinglunBriefActivity.this);
					break;
                case R.id.topbar_txtbtn_right:
                    // STANDBY to DELETE hides the keyboard, drops the cursor and greys the text;
                    // DELETE to STANDBY reverses this and puts the cursor at the end.
                    if (editMode == EDIT_MODE_STANDBY) {// 当处于编辑模式
                        editMode = EDIT_MODE_DELETE;// 当处于编辑模式
								editToggleText.setText(getResources().getString(
										R.string.edit_txt_completed));

								// 隐藏键盘
								if (inputMethodManager != null) {
									inputMethodManager.hideSoftInputFromWindow(
											contentEdit.getWindowToken(), 2);
								}
								contentEdit.setCursorVisible(false);// 取消光标
								contentEdit.clearFocus();
								contentEdit.setTextColor(getResources()
										.getColor(R.color.pinglunbrief_edit_disable_color));
							} else if (editMode == EDIT_MODE_DELETE) {// 编辑可用
                        editMode = EDIT_MODE_STANDBY;
								editToggleText.setText(getResources().getString(
										R.string.edit_add_editTxt));
								// 显示光标
								contentEdit.setCursorVisible(true);
								contentEdit.requestFocus();
								contentEdit.setSelection(contentEdit.getText()
										.toString().length());
								contentEdit.setTextColor(getResources()
										.getColor(R.color.pinglunbrief_edit_color));
								sendButton.setPadding(0, 0, 0, 0);
							}
							// Rows are rebound so bindComment sees the new editMode.
							if (commentAdapter != null) {
								commentAdapter.notifyDataSetChanged();
							}
						break;
                default:
                    break;
			}
		}
	}

    /**
     * Runs the friends and send actions after the login check; the view id captured at
     * construction picks which.
     */
    class SendCommentRunnable implements Runnable {
        final PinglunBriefActivity activity = PinglunBriefActivity.this;
        private int viewId = 0;

        public SendCommentRunnable(View view) {
            viewId = view.getId();
        }

        @Override
        public void run() {
            switch (viewId) {
                case R.id.pinglun_brief_friends:
                    Intent intent = new Intent();
                    intent.setClass(PinglunBriefActivity.this, FriendsSearchTabActivity.class);
                    // Request code 1 is the one onActivityResult handles.
                    startActivityForResult(intent, 1);
                    break;
                case R.id.pinglun_brief_sendMsg:
                    Log.d(logTag, "发送消息");
                    if (editMode == EDIT_MODE_STANDBY) {
                        com.umeng.analytics.MobclickAgent.onEvent(PinglunBriefActivity.this, "PINGLUN_SEND");
                        String con = contentEdit.getText().toString();
                        Log.d(logTag, "con.length = " + con.length());
                        // Checks run on the raw text: blank after trim is refused, and length
                        // counts newlines toward the 140 cap.
                        if (con.trim().equals("")) {
                            ToastUtils.showShort(PinglunBriefActivity.this, "内容不能为空.");
                            return;
                        } else if (con.length() > 140) {
                            ToastUtils.showShort(PinglunBriefActivity.this, "内容不能超过140个字符");
                            return;
                        }

                        if (loadingDialog != null) {
                            loadingDialog.scheduleTryDismiss();
                        }
                        // A blackListState of -4, from the IsBlackList extra, stops the post with
                        // a toast.
                        if (blackListState == -4) {
                            ToastUtils.showShort(PinglunBriefActivity.this, "对方设置了隐私，无法评论");
                            return;
                        }
                        loadingDialog = new CommonPopupWindow(PinglunBriefActivity.this);
                        loadingDialog.showFor("发送中，请稍后！", 500, 0, false, new PostResultListener(this));
                        loadingDialog.showNow();

                        // Ids such as "7,12" are recorded as invited friends. An empty string
                        // gives zero tokens, so an empty array is passed.
                        String communicationUserIds = buildMentionIds(con);
                        StringTokenizer tokenizer = new StringTokenizer(communicationUserIds, ",");
                        if (tokenizer != null) {
                            int communicationUserIdsArray[] = new int[tokenizer.countTokens()];
                            int j = 0;
                            while (tokenizer.hasMoreElements()) {
                                communicationUserIdsArray[j] = Integer.parseInt(tokenizer.nextToken());
                                j++;
                            }
                            FriendsListHelper.recordInvitedFriends(PinglunBriefActivity.this, communicationUserIdsArray);
                        }
                        Log.d(logTag, "1con.length = " + con.length() + "1con = " + con);
                        // Newlines are sent as spaces: "a\nb" becomes "a b".
                        if (con.contains("\n")) {
                            con = con.replace("\n", " ");
                        }
                        dispatchTask(NET_REQ_QUERY, communicationUserIds, con);

                    } else {
                        ToastUtils.showShort(PinglunBriefActivity.this, "请先退出编辑模式");
                    }
                    break;
                default:
                    break;
            }
            // Cleared so running this runnable again does nothing.
            viewId = 0;
        }
    }

    /**
     * Pages the emoticon set 20 per page. Each page reuses one inflated layout, with slot views
     * for the emoticons plus face_37 as a delete key.
     */
    private class FacePagerAdapter extends android.support.v4.view.PagerAdapter {

        private int emoticonsPerPage = 20;
        /**
         * Array order gives slot indexes 0 to 19. The switch in FaceClickListener maps the same
         * ids to the same indexes, so the two must stay in step.
         */
        private int emoticonIds[] = {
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
                R.id.im_conversation_more_face_36
        };
        private ArrayList<FaceItem> emoticons;
        private ArrayList<View> pageViews;

        public FacePagerAdapter() {
            if (emoticons != null) {
                emoticons.clear();
                emoticons = null;
            }

            emoticons = FaceHelper.getFaceItems();
            if (pageViews == null) {
                pageViews = new ArrayList<View>();
            } else {
                pageViews.clear();
            }

            // Page count rounds up: 45 emoticons give (45+19)/20 = 3 pages, and the last page
            // shows 5 slots with 15 hidden.
            int pageCount = emoticons == null ? 0 : (emoticons.size() + emoticonsPerPage - 1) / emoticonsPerPage;
            for (int i = 0; i < pageCount; i++) {
                LinearLayout emotionLayout = (LinearLayout) LayoutInflater.from(PinglunBriefActivity.this)
                        .inflate(R.layout.im_conversation_more_faceitem, null, false);
                for (int j = 0; j < emoticonsPerPage; j++) {
                    // Slots past the end are hidden but still get a listener; the bounds check in
                    // onClick keeps them harmless.
                    if (emoticonsPerPage * i + j < emoticons.size()) {
                        ImageView imageView = (ImageView) emotionLayout.findViewById(emoticonIds[j]);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(emoticons.get(emoticonsPerPage * i + j).getResId());
                    } else {
                        ImageView imageView = (ImageView) emotionLayout.findViewById(emoticonIds[j]);
                        imageView.setVisibility(View.INVISIBLE);
                    }
                    ImageView imageView = (ImageView) emotionLayout.findViewById(emoticonIds[j]);
                    imageView.setOnClickListener(new FaceClickListener(i));
                }
                // Slot face_37 becomes the delete key on every page.
                ImageView imageView = (ImageView) emotionLayout.findViewById(R.id.im_conversation_more_face_37);
                imageView.setVisibility(View.VISIBLE);
                imageView = (ImageView) emotionLayout.findViewById(R.id.im_conversation_more_face_37);
                imageView.setImageResource(R.drawable.im_staticface_delete);
                imageView = (ImageView) emotionLayout.findViewById(R.id.im_conversation_more_face_37);
                imageView.setOnClickListener(new FaceClickListener(i));
                pageViews.add(emotionLayout);
            }
        }

        @Override
        public int getCount() {
            // Pages are built once in the constructor, so the count never changes afterward.
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The same page Views are kept in pageViews and only detached or re-attached, never
            // rebuilt.
            if (pageViews != null && position < pageViews.size()) {
                container.removeView(pageViews.get(position));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Positions out of range add nothing and return null.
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
         * position is the page number, used to offset the slot index into the full emoticon list.
         */
        private class FaceClickListener implements View.OnClickListener {

            private int position;

            public FaceClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // The initial 1 matters only for face_36, which adds 18 to it.
                int index = 1;
                setBusy(false);
                switch (v.getId()) {
                    case R.id.im_conversation_more_face_11:
                        index = 0;
                        break;
                    case R.id.im_conversation_more_face_12:
                        index = 0 + 1;
                        break;
                    case R.id.im_conversation_more_face_13:
                        index = 0 + 1 + 1;
                        break;
                    case R.id.im_conversation_more_face_14:
                        index = 0 + 1 + 1 + 1;
                        break;
                    case R.id.im_conversation_more_face_15:
                        index = 0 + 1 + 1 + 1 + 1;
                        break;
                    case R.id.im_conversation_more_face_16:
                        index = 0 + 1 + 1 + 1 + 1 + 1;
                        break;
                    case R.id.im_conversation_more_face_17:
                        index = 0 + 1 + 1 + 1 + 1 + 1 + 1;
                        break;

                    case R.id.im_conversation_more_face_21:
                        index = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
                        break;
                    case R.id.im_conversation_more_face_22:
                        index = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
                        break;
                    case R.id.im_conversation_more_face_23:
                        index = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
                        break;
                    case R.id.im_conversation_more_face_24:
                        index = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
                        break;
                    case R.id.im_conversation_more_face_25:
                        index = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
                        break;
                    case R.id.im_conversation_more_face_26:
                        index = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
                        break;
                    case R.id.im_conversation_more_face_27:
                        index = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
                        break;

                    case R.id.im_conversation_more_face_31:
                        index = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
                        break;
                    case R.id.im_conversation_more_face_32:
                        index = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
                        break;
                    case R.id.im_conversation_more_face_33:
                        index = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
                        break;
                    case R.id.im_conversation_more_face_34:
                        index = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
                        break;
                    // face_35 falls through into face_36: 35 gives 0+18 = 18, and 36 gives 1+18 =
                    // 19.
                    case R.id.im_conversation_more_face_35:
                        index = 0;
                    case R.id.im_conversation_more_face_36:
                        index += 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
                        break;

                    // Delete key: removes text before the cursor back to the start index
                    // FaceHelper returns, keeping the text after the selection.
                    case R.id.im_conversation_more_face_37:
                        Log.d(logTag, "删除文字或表情");
                        if (contentText == null || contentText.length() <= 0) {
                            return;
                        }
                        setBusy(true);
                        // The field's selection is applied to contentText, which must therefore
                        // match the field's text.
                        int selStart = contentEdit.getSelectionStart();
                        int selEnd = contentEdit.getSelectionEnd();
                        String headString = contentText.substring(0, selStart);
                        String tailString = contentText.substring(selEnd);
                        // The search starts from the last char before the selection.
                        int startIndex = FaceHelper.snapToTokenStart(PinglunBriefActivity.this, headString, headString.length() - 1);
                        // A start index below 0 (the cursor at the start) leaves the text unchanged;
                        // a token that begins at the very start of the text is removed too.
                        if (startIndex >= 0) {
                            headString = headString.substring(0, startIndex);
                            // The old selection end is passed as the cursor start for the
                            // re-render.
                            cursorPos = selEnd;

                            SpanConfig spanConfig = new SpanConfig(contentEdit.getTextSize());
                            spanConfig.setCursorStart(cursorPos);
                            FaceHelper.applyFaceInput(PinglunBriefActivity.this, contentEdit, contentText, headString + tailString, spanConfig);
                        }
                        return;
                    default:
                        return;
                }

                // Adds the page offset: slot 3 (face_14) on page 1 gives 3+20 = 23.
                index += position * emoticonsPerPage;
                if (emoticons != null && index >= 0 && index < emoticons.size()) {
                    Log.d(logTag, "表情点击  " + emoticons.get(index).getFirstCode());
                    if (contentEdit != null) {
                        setBusy(false);
                        int selStart = contentEdit.getSelectionStart();
                        int selEnd = contentEdit.getSelectionEnd();
                        String headString = contentText.substring(0, selStart);
                        String tailString = contentText.substring(selEnd);
                        // The emoticon's first code replaces the current selection.
                        String tempStr = headString + emoticons.get(index).getFirstCode();
                        Log.d(logTag, "tempStr = " + tempStr);
                        cursorPos = selEnd;

                        SpanConfig spanConfig = new SpanConfig(contentEdit.getTextSize());
                        spanConfig.setCursorStart(cursorPos);
                        FaceHelper.applyFaceInput(PinglunBriefActivity.this, contentEdit, contentText, tempStr + tailString, spanConfig);
                    }
                }
            }

        }
    }

    /**
     * Keeps exactly one dot lit, matching the selected page.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            if (faceDots != null) {
                for (int i = 0; i < faceDots.length; i++) {
                    if (i == position) {
                        faceDots[i].setImageResource(R.drawable.im_conversation_more_dot_light);
                    } else {
                        faceDots[i].setImageResource(R.drawable.im_conversation_more_dot_grey);
                    }
                }
            }
        }
    }

	/**
	 * Adds a mention unless that user id is already listed or equals the current user. Example:
	 * adding (Bo, 7) twice keeps one entry; curUserId must parse as int.
	 */
	private void addMentionEntity(String commUserName, int commUserId) {

		AtUser tempCommunicationUser = new AtUser(commUserName, commUserId);
		if (mentions == null) {
			mentions = new ArrayList<AtUser>();
		}
		boolean flag = true;
		for (int i = 0; i < mentions.size(); i++) {

			if (commUserId == mentions.get(i).getUserId()) {

				flag = false;

			}
		}
		if (flag == true && commUserId != Integer.parseInt(curUserId)) {
			mentions.add(tempCommunicationUser);
		}
		Log.d(logTag, "mCommunicationList.size" + mentions.size());
	}

	/**
	 * Empties the list but keeps it non-null.
	 */
	final void clearMentions() {
		if(mentions == null) {
			mentions = new ArrayList<>();
		} else {
			mentions.clear();
		}
	}

	private String buildMentionIds(String con) {

		String result = "";
		String tagresult = "";
		if (con != null && !con.trim().equals("")) {
			if (mentions == null) {
				mentions = new ArrayList<AtUser>();
			}

			ArrayList<String> userIds = new ArrayList<String>();
			ArrayList<String> myNames = parseMentions(con);

			for (int i = 0; i < myNames.size(); i++) {
				// The trim drops the trailing space that parseMentions keeps, and the first "@" is
				// removed before comparing names.
				tagresult = myNames.get(i).trim().replaceFirst("@", "");
				for (int j = 0; j < mentions.size(); j++) {
					// userIds holds names already used, so the same name adds one id at most.
					if (tagresult.equals(mentions.get(j).getName()) && !userIds.contains(mentions.get(j).getName())) {
						userIds.add(mentions.get(j).getName());
						if (!result.equals("")) {
							result += ",";
						}
						result += mentions.get(j).getUserId();
						break;
					}

				}
			}
			Log.d(logTag, "tagresult = " + tagresult);
			Log.d(logTag, "result=" + result);
		}
		return result;
	}
	
	private ArrayList<String> parseMentions(String comment) {
		ArrayList<String> commUserNameList = new ArrayList<String>();
		if (comment != null) {
			Log.d(logTag, "comment = " + comment + "   length = " + comment.length());
			char[] ss;
			boolean isTag = false;
			int start = 0;
			int tagOffset = 0;
			int tagLen = 0;
			for (int i = 0; i < comment.length(); i++) {
				ss = new char[1];
				ss[0] = comment.charAt(i);
				String s = new String(ss);
				// Every "@" starts a new tag, dropping any unfinished one.
				if ("@".equals(s)) {
					start = i;
					isTag = true;
					tagOffset = 1;
				} else if (" ".equals(s)) {
					tagOffset++;
					if (isTag) {// 说明改字符段开始是@//修改后@xxxx 中间有一个空格
						// A bare "@ " (no name) ends the tag without collecting it.
						if (tagOffset == 2) {
							isTag = false;
							continue;
						}
						tagLen = tagOffset;
						// tagOffset counts the "@", the name chars and the space, so the substring
						// covers all of them.
						String des = comment.substring(start, start + tagLen);
						commUserNameList.add(des);
						isTag = false;
						tagOffset = 0;
						tagLen = 0;
						start = 0;
						Log.d(logTag, "关键字 = " + des);
					}
				} else {
					if (isTag) {// 说明是@xxx
						tagOffset++;
					}
				}
			}
		}
		return commUserNameList;
	}

	/**
	 * Keeps curUserId equal to the current account id after an account switch.
	 */
	protected class ReplyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String Action = intent.getAction();

            if (AccountManager.CUR_ACCOUNT_CHANGED_ACTION.equals(Action)) {
                // 借用curUserId参数重新设置成当前用户id
                curUserId = "" + AccountManager.getInstance().getCurrentUid(PinglunBriefActivity.this);
            }
        }
    }

	/**
	 * 长按回调
	 * 
	 */
	class CommentLongClickListener implements View.OnLongClickListener {
		final PinglunBriefActivity activity = PinglunBriefActivity.this;
		private PinglunBriefItemView itemView;

		public CommentLongClickListener(PinglunBriefItemView itemView) {

			this.itemView = itemView;
		}
		
		@Override
		public boolean onLongClick(final View v) {

			// Long press does nothing in DELETE mode, and returning false lets other handling run.
			if (editMode == EDIT_MODE_DELETE) {
				return false;
			}

			final ChannelInfo item = itemView.getPinglunCommentEntity();

			if (item != null) {
				// Shows the action menu for this row's bound entity. CommentMenuClickListener acts
				// on the same item.
				CommentMenuProvider provider = new CommentMenuProvider(this, item);
				// 5 dp converted to pixels, for example 10 px at density 2.
				int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
				UiStyles.showFacePopup(PinglunBriefActivity.this.
						getBaseContext(), v, provider, 0, offset, new CommentMenuClickListener(this,item))
						.showAt(v, (int) touchX, (int) touchY);
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Records where a press started on the row's time area, for the long-press popup, and clears
	 * it on up or cancel. It returns false so the click and long-click listeners still fire.
	 */
	private class CommentTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {// 按下时传x、y坐标
				touchX = event.getX();
				touchY = event.getY();
                Log.d(logTag, "mTouchX = " + touchX + ", mTouchY = " + touchY);
			} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {// 放开时  不在显示mPopupWindow
				touchX = touchY = -1;
			}
			return false;
		}
	}
	
	 /**
	  * -1 means no press is in progress.
	  */
	 private float touchX = -1;
     private float touchY = -1;

    /**
     * 评论item的 点击回调
     *
     */
	private class CommentItemClickListener implements View.OnClickListener {
		/**
		 * One listener per inflated row. On each click it reads the entity the row is bound to
		 * now, so it stays correct when the row is recycled.
		 */
		private PinglunBriefItemView itemView;

		public CommentItemClickListener(PinglunBriefItemView itemView) {
			this.itemView = itemView;
		}
		@Override
		public void onClick(View v) {

			ChannelInfo item = itemView.getPinglunCommentEntity();
			if (item == null) {
				return;
			}

			switch (v.getId()) {
			case R.id.pinglunbrief_item_image:
				try {
					if(editMode == EDIT_MODE_STANDBY){
						ChannelInfo info = item;
						if (info != null) {
	                    	Bundle bundle = new Bundle();
	                    	bundle.putInt("WoStatus", 2);
	                        // getLevel is passed as the profile's UserId and getDesc as its name;
	                        // WoStatus is fixed at 2.
	                        bundle.putInt("UserId", info.getLevel());
	                        bundle.putString("UserName", info.getDesc());	//评论人的名称
	                        Intent intent = new Intent(PinglunBriefActivity.this, KongjianActivity.class);
	                        intent.putExtras(bundle);
	                        PinglunBriefActivity.this.startActivity(intent);
						}
					}else {
						ToastUtils.showShort(PinglunBriefActivity.this, "请先退出编辑模式");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case R.id.pinglunbrief_item_add:// 添加被喊用户的id  name
				try {
					if(editMode == EDIT_MODE_STANDBY){
						// In STANDBY, the add button mentions the commenter, using the same
						// getDesc and getLevel values.
						insertMention(item.getDesc(), item.getLevel());
					}else{
						ToastUtils.showShort(PinglunBriefActivity.this, "请先退出编辑模式");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case R.id.pinglunbrief_item_delete://删除评论
				// Delete taps act only in DELETE mode, passing the row's getLevel and getId.
				if (editMode == EDIT_MODE_DELETE) {
					if (item != null) {
						Log.d(logTag, "评论删除点击 " + item.getName());
						deleteComment(item.getLevel(), item.getId());
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Holds the loaded comments and builds rows for them. It also owns the paged fetch, so
	 * loading, appending and binding share one list.
	 */
	public class CommentAdapter extends BaseAdapter {
		final PinglunBriefActivity activity = PinglunBriefActivity.this;
		private List<ChannelInfo> items;
		/**
		 * Server-side total, set by callers and decremented on each removal; it can differ from
		 * the loaded list size.
		 */
		private int commentTotal = 0;

		public CommentAdapter() {
			if (items == null) {
				items = new ArrayList<ChannelInfo>();
			} else {
				items.clear();
			}
		}

		public int getCommentTotal() {
			return commentTotal;
		}

		public void setCommentTotal(int commentTotal) {
			this.commentTotal = commentTotal;
		}

		/**
		 * Appends the new items in order and returns the new size. A null argument returns the
		 * current size without a notify.
		 */
		public int addComments(ArrayList<ChannelInfo> newItems) {

			if (items == null) {
				items = new ArrayList<ChannelInfo>();
			}
			if (newItems == null) {
				return items.size();
			}

			for (int i = 0; i < newItems.size(); i++) {
				items.add(newItems.get(i));
			}

			notifyDataSetChanged();
			return items.size();
		}

		/**
		 * Prepends one comment, such as a newly posted one, and returns the new size.
		 */
		public int addCommentFirst(ChannelInfo commentInfo){
			if (items != null) {
				items.add(0, commentInfo);
			} else {
				items = new ArrayList<ChannelInfo>();
                items.add(0, commentInfo);
			}
			notifyDataSetChanged();
			return items.size();
		}

		/**
		 * Does not notify the list, so the caller must refresh it.
		 */
		public void clearComments() {
			if (items != null) {
				items.clear();
			} else {
				items = new ArrayList<ChannelInfo>();
			}
		}
		
		/**
		 * Removes the row at the given position and decrements commentTotal without notifying;
		 * removeCommentById does the notify.
		 */
		public void removeComment(int position){
			if(items == null || position < 0 || position >= items.size()){
				items = new ArrayList<ChannelInfo>();
			} else {
				items.remove(position);
                commentTotal--;
			}
		}

		/**
		 * Removes the first item whose getId matches, then notifies even when no item matched.
		 */
		public void removeCommentById(int id) {

			int index = -1;
			if (items != null) {

				for(int i = 0; i < items.size(); i++) {
					if (items.get(i).getId() == id) {
						index = i;
						break;
					}
				}
			}

			if (index != -1) {
				removeComment(index);
			}
			notifyDataSetChanged();
		}

		public int getListSize() {
			return items == null ? 0 : items.size();
		}
		
		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			if (items == null) {
				items = new ArrayList<ChannelInfo>();
			}
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			if (items == null) {
				items = new ArrayList<ChannelInfo>();
			}
			// Positions out of range return null rather than throwing.
			if (position >= 0 && position < items.size()) {
				return items.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

        /**
         * Handle of the in-flight page request; each new load cancels it first, so only the latest
         * response is requested.
         */
        ServiceRequest.RequestHandle searchTask;
        final void loadComments(Runnable refreshTask,
                String id, int pingLunType, int reqType) {

            if (searchTask != null) {
                searchTask.cancel();
            }

            // reqType 0 restarts at page 1; reqType 1 asks for the page after those loaded; any
            // other value returns before any request.
            int pageNo = 0;
            if (reqType == 0) {
                pageNo = 1;
            } else if (reqType == 1) {
                // Loaded pages round up: 45 items give (45+29)/30 = 2, so page 3 is requested; 60
                // items also give page 3.
                int page = (commentAdapter.getListSize()+ 30 - 1) / 30;
                pageNo = page+1;
            } else {
                return;
            }

            // This pingLunType parameter shadows the activity field; the caller passes which
            // request path to take.
            if (pingLunType == 0) {
                String actionURL = "RemarkService.aspx";
                String actionCmd = "searchsongcomments";

                // Example: id 88 and page 2 give "SongID=88&RecordStart=2&RecordCount=30".
                String actionParams = "SongID=" + id
                        + "&RecordStart=" + pageNo//RecordStart是页码，而不是1的时候代表记录数
                        + "&RecordCount=" + 30;

                ServiceRequest request = new ServiceRequest(actionURL, actionCmd, actionParams);
                searchTask = request.execute(new ProductListCallback2(this, reqType, refreshTask));

            } else if (pingLunType == 1) {
                String actionCmd = "searchsysteminforemark";

                String paramStr = "NewsID=" + id
                        + "&RecordStart=" + pageNo
                        + "&RecordCount=" + 30;
                ServiceRequest request = new ServiceRequest("RemarkService.aspx",actionCmd, paramStr);

                // Type 1 results go to a separate callback class, and other types start no
                // request.
                searchTask = request.execute(new ProductListRefreshCallback(this, reqType, refreshTask));
            }
        }

		/**
		 * New rows get their click, touch and long-press listeners once; recycled rows keep
		 * theirs.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PinglunBriefItemView itemView;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(PinglunBriefActivity.this);
				itemView = (PinglunBriefItemView) inflater.inflate(R.layout.pinglun_brief_listitem, parent, false);
				
				CommentItemClickListener listener = new CommentItemClickListener(itemView);
				itemView.getmPinglunImage().setOnClickListener(listener);//跳转到个人空间
				itemView.getmPinglunAddObserver().setOnClickListener(listener);//添加回复
				itemView.getmPinglunDelete().setOnClickListener(listener);//删除评论
				
				CommentTouchListener touchListener = new CommentTouchListener();
				CommentLongClickListener longclickListener = new CommentLongClickListener(itemView);
				//监听触屏点击位置的坐标
				itemView.getCommentTimeWrapper().setOnTouchListener(touchListener);
				//长按监听器
				itemView.getCommentTimeWrapper().setOnLongClickListener(longclickListener);
			} else {
				itemView = (PinglunBriefItemView) convertView;
			}
			// Binds on every call, so recycled rows show the current item and editMode; userId and
			// curUserId must parse as int.
			itemView.bindComment((ChannelInfo) getItem(position), editMode,
                    Integer.parseInt(userId), Integer.parseInt(curUserId));
			return itemView;
		}
	}

}
