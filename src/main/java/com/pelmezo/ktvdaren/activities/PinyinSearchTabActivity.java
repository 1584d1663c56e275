/*
 * Drives a pinyin song search screen hosted inside a parent activity group: typed text or a chosen
 * prompt becomes a keyword, and a delayed search task fetches either keyword prompts or paged song
 * results from a remote music service. setSearchMode swaps the list between a prompt adapter
 * (modes 1 and 2) and a song adapter with a paging footer (mode 3), and the click handlers call it
 * before posting the debounced task. Scroll direction, measured from the first visible row, tells
 * the parent group to create or destroy this window's menu state, while the pull container and
 * search box keep their layout in step. Download status and progress listeners are registered with
 * the shared download manager in onCreate and removed in onDestroy.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.AccompanyItemClickHandler;
import com.pelmezo.ktvdaren.model.AccompanyItemView2;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.MusicStatisticsItemView;
import com.pelmezo.ktvdaren.model.OnCompleteListener;
import com.pelmezo.ktvdaren.model.PinyinSearchContainer;
import com.pelmezo.ktvdaren.model.PinyinSearchListView;
import com.pelmezo.ktvdaren.model.SearchPromptItemView;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.model.TextHolder;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnKeyListener for the search field and OnScrollListener for the result list; the
 * OnCompleteListener callback only arms the pending analytics flag that onResume and onPause
 * consume.
 */
public class PinyinSearchTabActivity extends BasicActivity implements
		View.OnKeyListener, AbsListView.OnScrollListener, OnCompleteListener {

	/**
	 * Process-wide download manager singleton; the two listeners below are added to it and removed
	 * in onDestroy, since the singleton would otherwise keep holding them after this screen is
	 * gone.
	 */
	private AccompanyDownloadManager eventCenter;

	LinearLayout searchBoxLayout;
	LinearLayout searchBarLayout;

	EditText searchInput;
	private ImageView mPinyinButtonSearch;

	ImageButton clearButton;

	MusicStatisticsItemView statisticsView;

	InputMethodManager inputMethodManager;

	/**
	 * Set from the result of hiding the soft keyboard on a touch below the list's top; prompt
	 * clicks are ignored while it is true.
	 */
	private boolean isSoftShow;

	/**
	 * Both listeners are built with this activity and stay registered in the singleton until
	 * onDestroy removes them.
	 */
	private AccompanyDownloadManager.StatusListener firstListener;

	private AccompanyDownloadManager.ProgressListener secondListener;

	int userId;

	/**
	 * 1 means the caller passed a target string in the intent; the mode and targetStr are handed
	 * to each song row and to the item click handler.
	 */
	private int targetMode;
	private String targetStr;
	private String preSearchText;

	/**
	 * Last state reported to onScrollStateChanged; onScroll skips the parent group push and pop
	 * while it is a fling.
	 */
	volatile int scrollState;

	PinyinSearchListView listView;
	PinyinSearchContainer pullContainer;
	/**
	 * listView shows either promptAdapter or songAdapter, swapped by setSearchMode; each adapter
	 * is created on first use and kept for reuse.
	 */
	PromptAdapter promptAdapter;
	SongResultAdapter songAdapter;

	/**
	 * Distance in pixels the list is shifted by when a fling reveals or hides the top bar,
	 * computed in initViews as the full top bar height minus the search box divider height.
	 */
	int topBarHeight = 0;
	/**
	 * Bottom tolerance of the pull container, taken from the bottom bar height.
	 */
	private int mBttmPullTolerence = 0;

	/**
	 * Keyword sent by both request methods; it is updated from the input field or a prompt before
	 * the delayed search task is posted.
	 */
	String searchKeyword = "";
	/**
	 * Carries the delayed search task; each trigger removes any queued run before posting a new
	 * one 200 ms later, so rapid taps produce one search.
	 */
	Handler pinyinHandler = new Handler();
	/**
	 * Dismissed and dropped in onDestroy when set.
	 */
	CommonPopupWindow pinyinAddLackMusicLoader = null;
	Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * 1 and 2 show keyword prompts, 3 shows song results; the initial value 2 makes initViews
	 * install the prompt adapter.
	 */
	int searchMode = 2;
	int lastTopOffset = 0;

	Runnable delayedSearchTask = new SearchTaskRunnable(this);
	
	/**
	 * Raised by onComplete; while raised, onResume reports a resume to MobclickAgent and lowers
	 * it, onPause reports a pause, and onWindowSelected skips its own resume report.
	 */
	private boolean isUmengStatisticsPending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pinyinsearch_activity);
		// Views must exist before the listeners below are built, and the scroll baseline is reset
		// afterward so the first onScroll compares against row 0 at offset 0.
		initViews();

		firstVisibleItem = 0;
		firstItemOffset = 0;

		// 初使化listener
		eventCenter = AccompanyDownloadManager.getInstance();

		firstListener = new PinyinDownloadProgressListener(this);
		eventCenter.addStatusListener(firstListener);

		secondListener = new PinyinItemProgressListener(this);
		eventCenter.addProgressListener(secondListener);

	}

	private void initViews() {
		Intent intent = getIntent();
		// Defaults to 0 when the caller sets no target; only mode 1 reads the target string, so
		// targetStr stays null otherwise.
		targetMode = intent.getIntExtra("target", 0);
		if (targetMode == 1) {
			targetStr = intent.getStringExtra("targetStr");
		}
		preSearchText = intent.getStringExtra("preSearchText");
		// A value above 0 adds the user id to prompt requests; otherwise prompts are requested
		// with the keyword alone.
		userId = AccountManager.getInstance().getCurrentUid(this);

		// 初始化推拉逻辑参数
		topBarHeight = getResources().getDimensionPixelSize(
				R.dimen.topbar_full_height_with_bound_music)
				- getResources().getDimensionPixelSize(
						R.dimen.searchbox_default_divider_height);
		mBttmPullTolerence = ScreenUtil2.getBottomBarHeight(PinyinSearchTabActivity.this);

		searchBoxLayout = (LinearLayout) findViewById(R.id.pinyinsearch_menubar_searchbox);
		searchBarLayout = (LinearLayout) findViewById(R.id.pinyinsearch_menubar_sblayout);

		// Keeps the search box drawn above the pull container and list it overlaps.
		searchBoxLayout.bringToFront();

		pullContainer = (PinyinSearchContainer) findViewById(R.id.pinyinsearch_container);
		pullContainer.setCanPullUpLongList(false);

		pullContainer
				.setOnMenuStatusListenter(new PinyinPullReleaseStateProvider(
						this));

		listView = (PinyinSearchListView) findViewById(R.id.pinyinsearch_listview);

		// The container may be pulled down by the bar height plus the search box background's
		// natural height; the same sum is recomputed in onWindowFocusChanged.
		int oTopTolerance = topBarHeight
				+ getResources().getDrawable(R.drawable.new_searchbox_bg)
						.getIntrinsicHeight();

		pullContainer.setTopTolerance(oTopTolerance);
		lastTopOffset = topBarHeight;
		pullContainer.setmBttmTolerence(mBttmPullTolerence);

		// Must run after listView is found, because it reads and replaces the list's adapter.
		setSearchMode(searchMode);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new AccompanyItemClickHandler(
				this, targetMode));
		pullContainer
				.setOnChildStatusChangeListener(new MenuBarLayoutListener(this));

		// 将功能按钮逻辑赋予3个button
		searchInput = (EditText) this
				.findViewById(R.id.pinyinsearch_search_py);
		// Each view gets its own ButtonClickListener, and onClick dispatches on the view id, so
		// the buttons share one switch.
		searchInput.setOnClickListener(new ButtonClickListener());

		mPinyinButtonSearch = (ImageView) this
				.findViewById(R.id.pinyinsearch_search_go);
		mPinyinButtonSearch.setOnClickListener(new ButtonClickListener());

		clearButton = (ImageButton) this
				.findViewById(R.id.pinyinsearch_search_clear);

		clearButton.setOnClickListener(new ButtonClickListener());
		clearButton.setVisibility(View.GONE);

		statisticsView = (MusicStatisticsItemView) findViewById(R.id.pinyinsearch_message);
		statisticsView.setVisibility(View.GONE);
		statisticsView.getmStatisticsButtom().setOnClickListener(
				new ButtonClickListener());

		// Shows the empty-input prompt before any text exists; showPrompt forces this text anyway
		// while the field is empty.
		showPrompt("请输入拼音或首字母", 1);

		if (getParentGroup() != null) {
			getParentGroup().setChangeListener(new MenuBarStateListener(this));
		}

		searchInput.setSelection(0);

		// get input method
		inputMethodManager = (InputMethodManager) (getSystemService(Context.INPUT_METHOD_SERVICE));

		// Focus is taken 500 ms later through a separate handler rather than during creation.
		new Handler().postDelayed(new SearchInputFocusRunnable(this), 500);
		searchInput.addTextChangedListener(new SearchTextWatcher7(this));

		searchInput.setOnKeyListener(this);
		// The text watcher is attached first, so a prefilled search text passes through it just
		// like typed input.
		if (!TextUtils.isEmpty(preSearchText)) {
			searchInput.setText(preSearchText);
		}
	}

	/**
	 * Swaps the adapter only when the current one belongs to the other family, so repeated calls
	 * with modes of the same family change nothing; the footer exists only in song mode, and the
	 * data of the adapter being left is cleared. Example: going from 3 to 1 removes the footer,
	 * nulls it, installs the prompt adapter and empties the song list.
	 */
	final void setSearchMode(int newMode) {
		searchMode = newMode;
		switch (searchMode) {
		case 3:
			if (!(listView.getAdapter() instanceof SongResultAdapter)) {
				if (songAdapter == null) {
					songAdapter = new SongResultAdapter();
				}

				// The footer is added before setAdapter, since a ListView wraps its adapter with
				// header and footer views when the adapter is set.
				if (footerView == null) {
					footerView = (ListFooterLoadView) LayoutInflater.from(this)
							.inflate(R.layout.list_footer_loader_view, null);
					footerView.setOnClickListener(new FooterLoadClickListener6(
							this));
					footerView.hideAll();
					listView.addFooterView(footerView);
				}
				listView.setAdapter(songAdapter);

				if (promptAdapter != null) {
					promptAdapter.clearPrompts();
					promptAdapter.notifyDataSetChanged();
				}
			}
			break;
		case 1:
		case 2:
			if (!(listView.getAdapter() instanceof PromptAdapter)) {
				if (promptAdapter == null) {
					promptAdapter = new PromptAdapter();
				}
				// Nulling the footer makes onScroll skip its paging check while prompts are shown.
				if (footerView != null) {
					listView.removeFooterView(footerView);
					footerView = null;
				}
				listView.setAdapter(promptAdapter);

				if (songAdapter != null) {
					songAdapter.clearSongs();
					songAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	/**
	 * Shows the dialog through a new AddLackMusicHandler; both the statistics view's button and
	 * the song list's footer row lead here.
	 */
	public void showAddLackMusicDialog() {
		if (searchInput != null) {
		}
		AddLackMusicHandler addHandler = new AddLackMusicHandler(this, this);
		addHandler.show();
	}

	/**
	 * A touch below the list's offset inside the pull container hides the keyboard and makes the
	 * field unfocusable; if hiding reports that the keyboard was shown, the touch is not
	 * dispatched and true is returned, so the first tap only closes the keyboard. Touches above
	 * that line go through normally. Example: list at screen y 300 and container at 100 give a
	 * boundary of 200, so a touch at y 250 is swallowed while the keyboard is up.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = true;

		int[] mListViewLocation = new int[2];
		listView.getLocationOnScreen(mListViewLocation);

		int[] mPNRContainerLocation = new int[2];
		pullContainer.getLocationOnScreen(mPNRContainerLocation);
		Logger2.log("PinyinSearchTabActivityLOG", " mListView = "
				+ mListViewLocation[1] + "    pullContainer = "
				+ mPNRContainerLocation[1]);

		if (ev.getY() > (mListViewLocation[1] - mPNRContainerLocation[1])) {
			isSoftShow = false;
			isSoftShow = inputMethodManager.hideSoftInputFromWindow(
					searchInput.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			searchInput.setFocusable(false);
			if (isSoftShow == false) {
				ret = super.dispatchTouchEvent(ev);
			}
		} else {
			ret = super.dispatchTouchEvent(ev);
		}
		return ret;
	}

	/**
	 * On regaining focus while the parent group is not active, the pull tolerances are restored
	 * and the search box is laid out at the group's menu bar position for fraction 0.0f; the field
	 * then takes focus again.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (getParentGroup().isGroupActive() == false) {
				int oTopTolerance = topBarHeight
						+ getResources().getDrawable(R.drawable.new_searchbox_bg)
								.getIntrinsicHeight();
				pullContainer.setTopTolerance(oTopTolerance);
				pullContainer.setmBttmTolerence(mBttmPullTolerence);
				Logger2.log("PinyinSearchTabActivityLOG", "画检索框");
				// Requires the parent group to be a ChanggeActivityGroup; any other parent throws
				// ClassCastException here.
				int pos = ((ChanggeActivityGroup) getParentGroup())
						.getMenuBarPosition(0.0f);
				searchBoxLayout.layout(0, pos,
						searchBoxLayout.getWidth(), pos
								+ searchBoxLayout.getHeight());
				searchBoxLayout.invalidate();
			}
		}
		if (!hasFocus) {
			Logger2.log("PinyinSearchTabActivityLOG", "屏幕失去焦点");
		} else {
			Logger2.log("PinyinSearchTabActivityLOG", "屏幕获取焦点");
			if (searchInput != null) {
				searchInput.setFocusable(true);
				searchInput.requestFocus();
				searchInput.requestFocusFromTouch();
			}
		}
	}

	/**
	 * On a fling with the group inactive, the list is moved down so its top sits at topBarHeight
	 * when the last scroll was not downward and the top is above that line, or moved up by
	 * topBarHeight when scrolling down with its top still greater than 0. Example: top 40 with a
	 * 120 bar while not scrolledDown shifts the list down by 80.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (scrollState == SCROLL_STATE_FLING) {
			if (getParentGroup().isGroupActive() == false) {
				if (listView.getTop() < topBarHeight && !scrolledDown) {
					int offset = topBarHeight - listView.getTop();
					listView.offsetTopAndBottom(offset);
				} else if (listView.getTop() > 0 && scrolledDown) {
					listView.offsetTopAndBottom(-topBarHeight);
				}
			}
		}
	}

	/**
	 * Non-null only in song mode; created in setSearchMode and read by onScroll for paging.
	 */
	ListFooterLoadView footerView;

	/**
	 * Loads the next page when the footer is fully reached, then works out the scroll direction by
	 * comparing the first visible row and its top with the values saved on the previous call.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// 检查footer
		{
			// Paging starts when the footer is the last laid-out child and its bottom reaches the
			// list's height, and only while its status is 0; statuses 2 and 3 are hidden again
			// once the footer is off that edge.
			if (footerView != null
					&& view.getChildAt(view.getChildCount() - 1) == footerView
					&& footerView.getBottom() >= listView.getHeight()) {
				if (footerView.getStatus() == 0) {
					footerView.showLoading();
					// Type 1 appends the next page; no completion callback is passed.
					songAdapter
							.requestSongs(null, 1);
				}
			} else if (footerView != null
					&& (footerView.getStatus() == 2 || footerView.getStatus() == 3)) {
				footerView.hideAll();
			}
		}

		// 查找第一个item的index和offset
		int curFirstItem = view.getFirstVisiblePosition();
		View firstView = view.getChildAt(0);
		Logger2.log("PinyinSearchTabActivityLOG", "onScrolling");
		int curOffset;
		if (firstView != null) {
			curOffset = firstView.getTop();
			Logger2.log("PinyinSearchTabActivityLOG",
					"diangeonscroll curFirstItem = " + curFirstItem
							+ "   firstItem = " + this.firstVisibleItem
							+ "   curOffset = " + curOffset + "   offset = "
							+ firstItemOffset);
			// A higher first row, or the same row whose top has moved up, means the content moved
			// up. Example: saved row 3 at -10, now row 3 at -25, so scrolledDown becomes true.
			if (curFirstItem > this.firstVisibleItem
					|| (curFirstItem == this.firstVisibleItem && curOffset < firstItemOffset)) {

				scrolledDown = true;
				// While the list still sits below the bar the group window is popped and the
				// method returns before saving the new baseline, so the next call compares against
				// the older position.
				if (listView.getTop() > 0) {
					if (scrollState != SCROLL_STATE_FLING) {
						onStackPop(PinyinSearchTabActivity.this.PINYIN_SEARCH_TAB_GROUP_ACTIVITY);
					}
					return;
				} else {
					if (scrollState != SCROLL_STATE_FLING) {
						onStackPush(PINYIN_SEARCH_TAB_GROUP_ACTIVITY);
					}
				}
			}

			// The reverse test: a lower first row or a larger top offset means content moved down,
			// which pops the group window outside a fling.
			if (curFirstItem < this.firstVisibleItem
					|| (curFirstItem == this.firstVisibleItem && curOffset > firstItemOffset)) {

				scrolledDown = false;

				if (scrollState != SCROLL_STATE_FLING) {
					onStackPop(PINYIN_SEARCH_TAB_GROUP_ACTIVITY);
				}
			}

			// Saved only when a first child exists; with no children the baseline stays as it was.
			this.firstVisibleItem = curFirstItem;
			this.firstItemOffset = curOffset;
		}
	}

	/**
	 * Direction of the last detected scroll, read by onScrollStateChanged to choose which way to
	 * shift the list on a fling.
	 */
	volatile boolean scrolledDown;

	private int firstVisibleItem = 0;
	private int firstItemOffset = 0;

	/**
	 * Resume and pause go to MobclickAgent here only while the pending flag is set; otherwise the
	 * window selection callbacks report them.
	 */
	@Override
	protected void onResume() {
		Logger2.log("PinyinSearchTabActivityLOG", "onResume");
		super.onResume();
		// The flag is lowered after the resume report, so onPause reports again only after another
		// onComplete.
		if (isUmengStatisticsPending) {
			com.umeng.analytics.MobclickAgent.onResume(this);
			isUmengStatisticsPending = false;
		}
	}

	@Override
	protected void onPause() {
		Logger2.log("PinyinSearchTabActivityLOG", "onPause");
		super.onPause();
		if (isUmengStatisticsPending) {
			com.umeng.analytics.MobclickAgent.onPause(this);
		}
	}

	/**
	 * The popup is dismissed before the superclass tears the activity down; afterward both
	 * listeners are removed from the singleton so it stops calling into this instance.
	 */
	@Override
	protected void onDestroy() {

		if (pinyinAddLackMusicLoader != null) {
			pinyinAddLackMusicLoader.forceDismiss();
			pinyinAddLackMusicLoader = null;
		}
		super.onDestroy();
		if (firstListener != null) {
			AccompanyDownloadManager.getInstance().removeStatusListener(
					firstListener);
			firstListener = null;
		}
		if (secondListener != null) {
			AccompanyDownloadManager.getInstance().removeProgressListener(
					secondListener);
			secondListener = null;
		}

	}

	/**
	 * The keyboard is hidden with the field's window token before finishing, while the view is
	 * still attached.
	 */
	@Override
	public void finish() {
		Log.d("PinyinSearchTabActivityLOG", "finish");
		inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		super.finish();
	}

	/**
	 * Called when the parent group shows this window: the field is refocused and the keyboard
	 * opened, then a resume is reported unless a pending report is left for onResume.
	 */
	@Override
	public void onWindowSelected() {
		super.onWindowSelected();
		if (inputMethodManager != null) {
			Logger2.log("PinyinSearchTabActivityLOG", "拼音窗口选中，焦点获取");
			searchInput.setFocusable(true);
			searchInput.requestFocus();
			searchInput.requestFocusFromTouch();
			inputMethodManager.showSoftInput(searchInput, 0);
		}
		if(!isUmengStatisticsPending){
			com.umeng.analytics.MobclickAgent.onResume(this);
		}
	}

	/**
	 * Mirror of onWindowSelected, except that the pause report is sent unconditionally.
	 */
	@Override
	public void onWindowDeselected() {
		super.onWindowDeselected();
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			Logger2.log("PinyinSearchTabActivityLOG", "拼音窗口丢失，焦点丧失");
			searchInput.setFocusable(false);
		}
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	/**
	 * 显示提示信息
	 */
	void showPrompt(String message, int code) {
		// Clears the list for the current mode, then shows the message in the statistics view; an
		// empty input field replaces any message with the default prompt and code 1, and a null
		// message leaves the statistics view untouched.
		switch (searchMode) {
		case 3:
			if (songAdapter == null) {
				songAdapter.clearSongs();
				songAdapter.notifyDataSetChanged();
			}
			break;
		case 1:
		case 2:
			if (promptAdapter != null) {
				promptAdapter.clearPrompts();
				promptAdapter.notifyDataSetChanged();
			}
			break;
		}
		// Update Music Statistics
		if (statisticsView != null) {
			if (message != null) {
				if (searchInput.getText().toString().equals("")) {
					Logger2.log("PinyinSearchTabActivityLOG", "检索条件为null，改变提示信息 "
							+ message);
					message = "请输入拼音或首字母";
					code = 1;
				}
				statisticsView.setVisibility(View.VISIBLE);
				statisticsView.bind(message, code, 0);
			}
		}
	}

	/**
	 * Shared by the clear button, the search field, the go button and the statistics buttons; a
	 * new instance is created for each registration.
	 */
	public class ButtonClickListener implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {

			// With text present, clearing returns to prompt mode and queues a search for the empty
			// keyword; with an empty field the clear button closes the screen.
			case R.id.pinyinsearch_search_clear:
				Logger2.log("PinyinSearchTabActivityLOG", "结束!");

				if (!searchInput.getText().toString().trim().equals("")) {
					getParentGroup().onWindowDestroyed(
							PINYIN_SEARCH_TAB_GROUP_ACTIVITY);
					searchInput.setText("");
					searchKeyword = "";
					setSearchMode(1);
					pinyinHandler.removeCallbacks(delayedSearchTask);
					pinyinHandler.postDelayed(delayedSearchTask, 200);

					showPrompt("显示请输入拼音或首字母", 1);
				}
				else {
					finish();
				}
				break;

			case R.id.statistics_buttom:
				showAddLackMusicDialog();
				break;

			// Reassigning the same text and moving the cursor to its end keeps editing at the
			// tail; prompt mode is set but no search is queued here.
			case R.id.pinyinsearch_search_py:
				Logger2.log("PinyinSearchTabActivityLOG", "搜索!");
				Logger2.log("PinyinSearchTabActivityLOG", "点击检索框拼音窗口选中，焦点获取");
				searchInput.setFocusable(true);
				searchInput.requestFocus();
				searchInput.requestFocusFromTouch();
				inputMethodManager.showSoftInput(searchInput, 0);

				getParentGroup().onWindowDestroyed(
						PINYIN_SEARCH_TAB_GROUP_ACTIVITY);

				searchKeyword = searchInput.getText().toString();
				searchInput.setText(searchKeyword);
				searchInput.setSelection(searchKeyword.length());

				setSearchMode(1);

				break;

			// Blank or whitespace-only input queues nothing; otherwise the keyword is kept as
			// typed, untrimmed, and song mode is entered before the 200 ms search.
			case R.id.pinyinsearch_search_go:
				Logger2.log("PinyinSearchTabActivityLOG", "按下检索按钮");
				getParentGroup().onWindowDestroyed(
						PINYIN_SEARCH_TAB_GROUP_ACTIVITY);

				searchKeyword = searchInput.getText().toString();

				if (!searchKeyword.trim().equals("")) { 
					searchInput.setText(searchKeyword);
					searchInput.setSelection(searchKeyword.length());

					setSearchMode(3);
					pinyinHandler.removeCallbacks(delayedSearchTask);
					pinyinHandler.postDelayed(delayedSearchTask, 200);
				}

				break;
			default:
				break;
			}
		}

	}

	/**
	 * Holds the keyword prompts shown in modes 1 and 2; its accessors create the list when it is
	 * null or report 0, so reads do not fail on a missing list.
	 */
	class PromptAdapter extends BaseAdapter {
		final PinyinSearchTabActivity activity = PinyinSearchTabActivity.this;
		private List<TextHolder> prompts;
		private int promptIndex = 0;

		public PromptAdapter() {
			if (prompts == null) {
				prompts = new ArrayList<TextHolder>();
			} else {
				prompts.clear();
			}
		}

		public void setPromptIndex(int index) {
			promptIndex = index;
		}

		public int getPromptIndex() {
			return promptIndex;
		}

		/**
		 * Appends in order, keeping duplicates, and returns the new size; a null argument just
		 * returns the current size. Unlike addSongs, it does not call notifyDataSetChanged.
		 */
		public int addPrompts(ArrayList<TextHolder> requestedPrompts) {
			if (prompts == null) {
				prompts = new ArrayList<TextHolder>();
			}
			if (requestedPrompts != null) {
				for (int loop = 0; loop < requestedPrompts.size(); loop++) {
					prompts.add(requestedPrompts.get(loop));
				}
				return prompts.size();
			}
			return prompts.size();
		}

		public void clearPrompts() {
			if (prompts != null) {
				prompts.clear();
			} else {
				prompts = new ArrayList<TextHolder>();
			}
		}

		public int getPromptCount() {
			return prompts == null ? 0 : prompts.size();
		}

		@Override
		public int getCount() {
			if (prompts == null) {
				prompts = new ArrayList<TextHolder>();
			}
			return prompts.size();
		}

		@Override
		public Object getItem(int position) {
			if (prompts == null) {
				prompts = new ArrayList<TextHolder>();
			}
			// Out-of-range positions give null rather than throwing.
			if (position >= 0 && position < prompts.size()) {
				return prompts.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds the query with the URL-encoded keyword, putting UserID first when userId is above
		 * 0, and starts the request; the callback receives this adapter, the request type and the
		 * done callback. An encoding failure leaves params as an empty string.
		 */
		final ServiceRequest.RequestHandle requestPrompts(Runnable requestDoneCallback,
				int requestType) {
			String params = "";
			if (userId > 0) {
				try {
					params = "UserID=" + userId + "&"
							+ "SongSearchString="
							+ URLEncoder.encode(searchKeyword, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			} else {
				try {
					params = "SongSearchString="
							+ URLEncoder.encode(searchKeyword, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			ServiceRequest req = new ServiceRequest("BzMusicService.aspx",
					"searchkeywordstsllrc".trim(), params);
			ServiceRequest.RequestHandle handle = req.execute(new SearchResultCallback2(
					this, requestType, requestDoneCallback));
			return handle;
		}

		/**
		 * Attached once per inflated row; because it reads the row's prompt string at click time,
		 * a recycled row needs no new listener.
		 */
		private class PromptItemClickListener implements View.OnClickListener {

			SearchPromptItemView promptView;

			public PromptItemClickListener(SearchPromptItemView promptView) {
				this.promptView = promptView;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.pinyinsearch_prompt:
					// Clicks are ignored while isSoftShow is true; otherwise the prompt becomes
					// the keyword, the field shows it with the cursor at the end, and a song
					// search is queued.
					if (!isSoftShow) {

						getParentGroup().onWindowDestroyed(
								PINYIN_SEARCH_TAB_GROUP_ACTIVITY);
						searchKeyword = promptView.getmSearchPromptStr();
						searchInput.setText(searchKeyword);
						searchInput.setSelection(searchKeyword.length());
						setSearchMode(3);
						pinyinHandler.removeCallbacks(delayedSearchTask);
						pinyinHandler.postDelayed(delayedSearchTask, 200);

					}
					break;

				default:
					Logger2.log("PinyinSearchTabActivityLOG", "点击非键盘区");
					break;
				}

			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchPromptItemView promptView = null;
			if (convertView == null) {
				promptView = (SearchPromptItemView) LayoutInflater.from(
						PinyinSearchTabActivity.this).inflate(
						R.layout.pinyinsearch_prompt_item, parent, false);
				promptView.setOnClickListener(new PromptItemClickListener(
						promptView));

			} else {
				promptView = (SearchPromptItemView) convertView;
			}
			// Binding runs for both new and recycled rows, so each row shows the prompt at its own
			// position.
			TextHolder h = (TextHolder) getItem(position);
			promptView.bindData(h, position);
			return promptView;
		}
	}

	/**
	 * Accumulates songs page by page for mode 3 and adds a trailing statistics row once the loaded
	 * count matches the reported total.
	 */
	class SongResultAdapter extends BaseAdapter {
		final PinyinSearchTabActivity activity = PinyinSearchTabActivity.this;

		private List<AccompanyTrack> songs;

		public SongResultAdapter() {
			if (songs == null) {
				songs = new ArrayList<AccompanyTrack>();
			} else {
				songs.clear();
			}
		}

		/**
		 * 0 marks a song row and 1 marks the footer statistics row.
		 */
		final int songItemType = 0;
		final int footerItemType = 1;

		@Override
		public int getItemViewType(int position) {
			if (position >= 0 && position < getSongCount()) {
				return songItemType;
			} else {
				return footerItemType;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Starts at -1, which no song count can equal, so no statistics row shows before a total
		 * is set.
		 */
		private int totalCount = -1;

		public void setTotalCount(int totalCount) {
			this.totalCount = totalCount;
		}

		public int getTotalCount() {
			return totalCount;
		}

		/**
		 * Appends in order and refreshes the list; null leaves the songs unchanged and skips the
		 * refresh.
		 */
		public int addSongs(ArrayList<AccompanyTrack> requestedSongs) {
			if (songs == null) {
				songs = new ArrayList<AccompanyTrack>();
			}
			if ((null == requestedSongs)) {
				return songs.size();
			}
			for (int loop = 0; loop < requestedSongs.size(); loop++) {
				songs.add(requestedSongs.get(loop));
			}
			this.notifyDataSetChanged();
			return songs.size();
		}

		/**
		 * Does not refresh the list and leaves totalCount as it was.
		 */
		public void clearSongs() {
			if (songs != null) {
				songs.clear();
			}
		}

		public int getSongCount() {
			return songs == null ? 0 : songs.size();
		}

		/**
		 * Adds one row for the statistics footer only when the loaded count equals totalCount.
		 * Example: totalCount 12 with 12 songs gives 13 rows and position 12 gets the footer type;
		 * 30 of 45 loaded gives 30.
		 */
		@Override
		public int getCount() {
			if (songs == null) {
				songs = new ArrayList<AccompanyTrack>();
			}
			if (getTotalCount() == getSongCount()) {
				return songs.size() + 1;
			} else if (getSongCount() < getTotalCount()) {
				return songs.size();
			} else {
				return songs.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (songs == null) {
				songs = new ArrayList<AccompanyTrack>();
			}
			if (position >= 0 && position < songs.size()) {
				return songs.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		ServiceRequest.RequestHandle songRequest;

		/**
		 * Any earlier song request is cancelled first, even for an unknown type. Type 0 asks for
		 * record start 1, type 1 for the page after the loaded ones, and any other type returns
		 * null without sending. Example: 30 songs give (30 + 29) / 30 + 1 = 2; 45 songs give (45 +
		 * 29) / 30 + 1 = 3.
		 */
		final ServiceRequest.RequestHandle requestSongs(Runnable requestDoneCallback,
				int requestType) {
			int index = 1;
			if (songRequest != null) {
				songRequest.cancel();
			}
			if (requestType != 0) {
				if (requestType != 1) {
					return null;
				}
				// 从最末页向后加
				index = ((songAdapter.getSongCount() + 30 - 1) / 30) + 1;
			}
			String searchSongName = searchKeyword;

			String params;
			// A failed encoding sends an empty query rather than skipping the request.
			try {
				params = "Type=0&SingerTypeid=0&SingerID=0&IsNew=0&SongSearchString="
						+ URLEncoder.encode(searchSongName, "UTF-8")
						+ "&RecordStart=" + index + "&RecordCount=30";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				params = "";
			}
			ServiceRequest req = new ServiceRequest("BzMusicService.aspx",
					"NewSearchAccompannys".trim(), params);
			// Kept so the next call can cancel it.
			songRequest = req
					.execute(new SearchResultPageCallback(this,
							requestType, requestDoneCallback));
			return songRequest;
		}

		/**
		 * The row type decides the view: song rows reuse or inflate an AccompanyItemView2 and bind
		 * the track with targetMode and targetStr; the footer row reuses or inflates a statistics
		 * view, binds a fixed message with code 2 and its position, and gets a fresh click
		 * listener each time.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int itemType = getItemViewType(position);
			View rowView = convertView;
			switch (itemType) {
			case songItemType: {
				AccompanyItemView2 songView;
				// The instanceof check guards against a recycled view of the other type being
				// passed in.
				if (rowView != null
						&& rowView instanceof AccompanyItemView2) {
					songView = (AccompanyItemView2) rowView;
				} else {
					songView = (AccompanyItemView2) LayoutInflater.from(
							PinyinSearchTabActivity.this).inflate(
							R.layout.accompany_item_v1, parent, false);
					songView.setInnerDividerLineEnable(true);
				}
				AccompanyTrack song = (AccompanyTrack) getItem(position);
				songView.bindItem(song, targetMode, targetStr);
				rowView = songView;
			}
				break;

			case footerItemType:// Footer
			{
				MusicStatisticsItemView statisticsView;
				if (rowView != null
						&& rowView instanceof MusicStatisticsItemView) {
					statisticsView = (MusicStatisticsItemView) rowView;
				} else {
					statisticsView = (MusicStatisticsItemView) LayoutInflater
							.from(
									PinyinSearchTabActivity.this).inflate(
									R.layout.musicstatistics_item, parent,
									false);
				}
				statisticsView.bind(
						"亲，米有找到想要的结果？", 2, position);

				statisticsView.getmStatisticsButtom().setOnClickListener(
						new ButtonClickListener());
				rowView = statisticsView;
			}
				break;

			default:
				break;
			}

			return rowView;
		}
	}

	/**
	 * Id this screen passes to the parent group when its window is created, destroyed or paused.
	 */
	private static final int PINYIN_SEARCH_TAB_GROUP_ACTIVITY = 15;

	/**
	 * The three stack callbacks ignore count and forward this screen's id to the parent group as
	 * created, destroyed and paused respectively.
	 */
	@Override
	protected void onStackPush(int count) {
		getParentGroup().onWindowCreated(PINYIN_SEARCH_TAB_GROUP_ACTIVITY);
	}

	@Override
	protected void onStackPop(int count) {
		getParentGroup().onWindowDestroyed(PINYIN_SEARCH_TAB_GROUP_ACTIVITY);
	}

	@Override
	protected void onStackClear(int count) {
		getParentGroup().onWindowPaused(PINYIN_SEARCH_TAB_GROUP_ACTIVITY);

	}

	/**
	 * Forwards keys from the search field to the superclass onKeyDown, so its result decides
	 * whether the field consumes the key.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		Log.d("PinyinSearchTabActivityLOG", "keyCode = " + keyCode);

		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Only arms the analytics flag; the next onResume or onPause does the reporting.
	 */
	@Override
	public void onComplete() {
		isUmengStatisticsPending = true;
	}
}
