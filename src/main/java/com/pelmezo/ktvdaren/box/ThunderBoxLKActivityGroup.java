/*
 * Hosts three song-box windows as tabs of an activity group and drives a top tab bar and a bottom
 * playback bar from shared session state. onCreate orders the window ids with syncWindowOrder,
 * builds the bars in setupMenuBar and highlights the first tab. It then registers for STBSession
 * changes, which onSessionChanged uses to refresh the queue count and the bottom-bar icons. Tab
 * taps and page swipes both end in animateTabSwitch, and both keep previousWindowId and
 * currentWindowId in step with windowIdOrders. Bottom-bar taps call through to the CallbackAdapter
 * that ServiceBridge returns, when it is not null.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.command.CallbackAdapter;
import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.AbstractActivityGroup;
import com.pelmezo.ktvdaren.activities.BasicActivityGroup;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.model.BasicTopMenubar;
import com.pelmezo.ktvdaren.model.MyViewPager;
import com.pelmezo.ktvdaren.model.ScaleTextView;
import com.pelmezo.ktvdaren.model.SlidingPointer;
import com.pelmezo.ktvdaren.model.TopmenuBarHorizontalScrollView;
import com.pelmezo.ktvdaren.popup.MoreMenuPopup;
import com.pelmezo.ktvdarenlib.util.Logger2;

public class ThunderBoxLKActivityGroup extends BasicActivityGroup implements STBSession.SessionListener {

	private static int sWindowFlagOff = 0;
	private static int sWindowFlagOn = 1;

	private String logTag = "ThunderBoxActivityGroupTag";

	private int slideIndex = 0;

	//窗口表：{窗口ID, 标志}
	private int[][] windowTable = { { 43, sWindowFlagOff }, { 44, sWindowFlagOff }, { 45, sWindowFlagOff } };

	/**
	 * Gives the preferred tab order. syncWindowOrder places these ids first, but only those also
	 * found in windowTable.
	 */
	int[] windowIds = { 43, 44, 45 };

	private int windowCount = windowIds.length;

	/**
	 * Maps tab position to window id. It is built by syncWindowOrder and read by setupMenuBar for
	 * titles, by taps to pick a window, and by onChildDeselected to find tab positions.
	 */
	private int[] windowIdOrders;

	private ImageButton backButton;//返回按钮
	private ImageButton searchButton;//搜索按钮

	private TopmenuBarHorizontalScrollView scrollView;//菜单滚动条

	private ImageView[] tabImages;
	private TextView[] tabTexts;

	private BasicTopMenubar menuBar;

	private ImageView trackButton;

	private ImageView playStatusView;

	private ImageView nextView;

	private ImageView restartView;

	private ImageView moreView;

	private ScaleTextView selectedCount_txt;

	SlidingPointer mPointav;

	/**
	 * Slides the highlight image of the new tab in from where the old tab sits, scrolls the bar to
	 * it and moves the sliding pointer. For example, if tab 0 is at 0 px and tab 2 is at 200 px,
	 * the animation starts at -200 and eases to 0 over 200 ms.
	 */
	private void animateTabSwitch(int oldIndex, int newIndex) {
		Log.d(logTag, "oldIndex = " + oldIndex + "   newIndex = " + newIndex);
		final TranslateAnimation showAnim;
		showAnim = new TranslateAnimation(scrollView.getTabLeft(oldIndex) - scrollView.getTabLeft(newIndex), 0, 0, 0);
		highlightTab(tabImages[newIndex]);
		showAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		showAnim.setDuration(200);

		showAnim.setFillAfter(false);

		tabImages[newIndex].startAnimation(showAnim);

		// The scroll target is the new tab's left edge minus its own text width, so the previous
		// tab stays partly in view.
		scrollView.smoothScrollTo(scrollView.getTabLeft(newIndex) - tabTexts[newIndex].getMeasuredWidth(), 0);

		// Indexes up to 3 pass through unchanged, and higher ones are shifted down by two. For
		// example, newIndex 5 gives pointer position 3, while newIndex 2 gives 2.
		int nEndOffset = 0;
		if (newIndex <= 3) {
			nEndOffset = newIndex;
		} else {
			nEndOffset = newIndex - 2;
		}

		mPointav.selectIndex(nEndOffset, true);

		// Only the selected tab's text is disabled, which marks it as current and makes it ignore
		// further clicks.
		for (int i = 0; i < tabTexts.length; ++i) {
			final TextView tv = tabTexts[i];
			if (tv != null) {
				tv.setEnabled(newIndex != i);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(logTag, "onCreate");
		// The layout is set before super.onCreate. createContainer and createViewPager look up
		// views in it, so it must already be in place when they are called.
		setContentView(R.layout.thunderbox_lk_acivity_group);
		super.onCreate(savedInstanceState);

		mPointav = (SlidingPointer) findViewById(R.id.thunderbox_topbar_slidingpointer);
		mPointav.setVisibility(View.VISIBLE);

		selectedCount_txt = (ScaleTextView) findViewById(R.id.thunderbox_lk_txt_selected_count);

		STBSession session = STBSession.getInstance();//这是从STBSession取得消息
		if (session != null) {
			int selectedcount = session.getItemCount();
			// Counts from 0 to 99 are shown as they are, and 100 or more shows as "99+".
			// onSessionChanged uses the same rule.
			if (selectedcount <= 99) {
				selectedCount_txt.setText("" + selectedcount);
			} else {
				selectedCount_txt.setText("99" + "+");
			}
		}

		// The order of these steps matters. setupMenuBar reads windowIdOrders for tab titles,
		// mPointav must already be found because setupMenuBar sets its count, and
		// animateTabSwitch(0, 0) needs the tab arrays so it can highlight the first tab without
		// moving it.
		syncWindowOrder();
		setupMenuBar(windowCount);
		int firstWindowIdInMenuBar = windowIdOrders[0];
		setupTabs(windowIdOrders, firstWindowIdInMenuBar);
		animateTabSwitch(0, 0);

		//这里这样写的目的是收STBSession发的通知消息	
		STBSession session2 = STBSession.getInstance();
		if (session2 != null) {
			STBSession.ChangeMask change = new STBSession.ChangeMask();
			change.setBit(7);
			change.setBit(29);
			change.setBit(9);
			change.setBit(1);
			// The change mask chooses which session bits reach onSessionChanged. The matching
			// removeListener call is in onDestroy.
			STBSession.addListener(this, session2, change);
		}

	}

	/**
	 * One class serves every clickable view here, and a fresh instance is attached to each view.
	 * It dispatches on the view id.
	 */
	class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The four tab cases fall through on purpose. The first case that matches sets
			// buttonIndex, and each later case sets it only if it is still -1. All of them then
			// share the body that starts after tab 4. For example, tapping text3 sets index 2,
			// skips the tab-4 assignment and then switches.
			int buttonIndex = -1;
			switch (v.getId()) {
			case R.id.thunderbox_tab_image1:
			case R.id.thunderbox_tab_text1:
				buttonIndex = 0;
			case R.id.thunderbox_tab_image2:
			case R.id.thunderbox_tab_text2:
				if (buttonIndex == -1) {
					Log.d(logTag, "按钮2点击");
					buttonIndex = 1;
				}
			case R.id.thunderbox_tab_image3:
			case R.id.thunderbox_tab_text3:
				if (buttonIndex == -1) {
					Log.d(logTag, "按钮3点击");
					Log.d(logTag, "按钮2点击");
					buttonIndex = 2;
				}
			case R.id.thunderbox_tab_image4:
			case R.id.thunderbox_tab_text4:
				if (buttonIndex == -1) {
					Log.d(logTag, "按钮4点击");
					Log.d(logTag, "按钮3点击");
					Log.d(logTag, "按钮2点击");
					buttonIndex = 3;
				}
				Log.d(logTag, "按钮1点击");
				final int index = buttonIndex;
				Log.d(logTag, "index = " + index);
				// With three windows, tapping tab 4 (index 3) sets currentWindowId to 0, so
				// switchTab is skipped. previousWindowId is left as it was in that case.
				if (windowIdOrders.length > index) {
					previousWindowId = currentWindowId;
					currentWindowId = windowIdOrders[index];
				} else {

					currentWindowId = 0;
				}
				int oldIndex = -1;

				//点歌：43
				//已点：44
				//已录：45
				for (int i = 0; i < windowIdOrders.length; ++i) {
					if (windowIdOrders[i] == previousWindowId) {
						oldIndex = i;
						break;
					} else {
						oldIndex = -1;
					}
				}
				animateTabSwitch(oldIndex, index);
				if (currentWindowId != 0) {
					switchTab(currentWindowId);
				}
				break;
			case R.id.thunderbox_menubar_back:
				Log.d(logTag, "返回");
				finish();
				break;
			case R.id.thunderbox_menubar_search:
				Log.d(logTag, "点击搜索");
				Intent intent = new Intent();
				intent.setClass(ThunderBoxLKActivityGroup.this, ThunderBoxMVSearchActivity.class);
				startActivity(intent);
				break;
			case R.id.thunderbox_bottombar_next:
				Log.d(logTag, "切歌");
				{
					CallbackAdapter mDispatcher = ServiceBridge.getInstance(KtvDarenApplication.application)
							.getCallbackAdapter();
					if (null != mDispatcher) {
						mDispatcher.showQueue();
					}
				}
				break;
			case R.id.thunderbox_bottombar_playstatus:
				Log.d(logTag, "播放暂停");
				{
					STBSession session = STBSession.getInstance();
					if (session != null) {
						CallbackAdapter mDispatcher = ServiceBridge.getInstance(KtvDarenApplication.application)
								.getCallbackAdapter();
						if (null != mDispatcher) {
							// The action depends on the session's paused flag: a paused session
							// calls stop and a playing one calls resume. The icon itself changes
							// only when the session reports bit 7.
							boolean ispaused = session.isPaused();
							if (ispaused) {
								mDispatcher.stop();
							} else {
								mDispatcher.resume();
							}
						}

					}

				}
				break;
			case R.id.thunderbox_bottombar_more:
				Log.d(logTag, "更多");
				new MoreMenuPopup(ThunderBoxLKActivityGroup.this);
				break;
			case R.id.thunderbox_bottombar_restart:
				Log.d(logTag, "重唱");
				{
					CallbackAdapter mDispatcher = ServiceBridge.getInstance(KtvDarenApplication.application)
							.getCallbackAdapter();
					if (null != mDispatcher) {
						mDispatcher.onCancel();
					}
				}
				break;
			case R.id.thunderbox_bottombar_track:
				Log.d(logTag, "原伴唱");

				{
					STBSession session = STBSession.getInstance();
					if (session != null) {
						CallbackAdapter mDispatcher = ServiceBridge.getInstance(KtvDarenApplication.application)
								.getCallbackAdapter();
						if (null != mDispatcher) {
							// The session's shuffle flag picks onDisconnect or onReady. The track
							// icon is updated later in onSessionChanged for bit 9.
							boolean isShuffle = session.isShuffle();
							if (isShuffle) {
								mDispatcher.onDisconnect();
							} else {
								mDispatcher.onReady();
							}
						}

					}
				}
				break;
			}

		}
	}

	/**
	 * Hides every highlight image and gives each one its text's LinearLayout params, so the
	 * highlight takes the size and placement of its label. Then it shows only the chosen image. A
	 * null argument leaves all of them hidden.
	 */
	protected void highlightTab(ImageView newImgTab) {
		for (int i = 0; i < tabImages.length; i++) {
			final ImageView iv = tabImages[i];
			iv.setVisibility(View.INVISIBLE);
			final TextView tv = tabTexts[i];
			final LinearLayout.LayoutParams tp = (LinearLayout.LayoutParams) tv.getLayoutParams();
			if (tp != null) {
				iv.setLayoutParams(tp);
			}
		}
		scrollView.postInvalidate();
		if (newImgTab != null) {
			newImgTab.setVisibility(View.VISIBLE);
			newImgTab.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * Wires up both bars. The tab loops stop at the shorter of the image array and
	 * getMenubarTabViewNum. Tabs at or beyond count are set to GONE, so with three windows and
	 * four tab views, the fourth tab disappears.
	 */
	private void setupMenuBar(final int count) {
		scrollView = (TopmenuBarHorizontalScrollView) findViewById(R.id.thunderbox_menubar_scroll);
		scrollView.setMainViewNum(windowCount);

		tabImages = scrollView.getMenubarTabImageViews();//对应tabimagedId1counts
		tabTexts = scrollView.getMenubarTabTextViews();//对应tabtextviewid1-4个

		for (int i = 0; i < tabImages.length && i < scrollView.getMenubarTabViewNum(); ++i) {
			tabImages[i].setOnClickListener(new ButtonClickListener());
			tabTexts[i].setOnClickListener(new ButtonClickListener());
		}

		for (int i = 0; i < tabImages.length && i < scrollView.getMenubarTabViewNum(); ++i) {
			if (i < count) {
				tabImages[i].setVisibility(View.VISIBLE);
				tabTexts[i].setVisibility(View.VISIBLE);

				String curTitle = "";

				// Titles come from the window id at each position, not from the position itself.
				// An id with no case here gets an empty title.
				switch (windowIdOrders[i]) {
				case 45:
					curTitle = "已录";
					break;
				case 44:
					curTitle = "已点";
					break;
				case 43:
					curTitle = "点歌";
					break;

				default:
					break;
				}

				tabTexts[i].setText(curTitle);

			} else {
				tabImages[i].setVisibility(View.GONE);
				tabTexts[i].setVisibility(View.GONE);

			}
		}

		// The pointer is sized by the total number of tab views, including tabs hidden above.
		mPointav.setPointedCount(scrollView.getMenubarTabViewNum());

		backButton = (ImageButton) findViewById(R.id.thunderbox_menubar_back);
		backButton.setOnClickListener(new ButtonClickListener());

		searchButton = (ImageButton) findViewById(R.id.thunderbox_menubar_search);
		searchButton.setOnClickListener(new ButtonClickListener());

		menuBar = (BasicTopMenubar) findViewById(R.id.thunderbox_menubar);
		menuBar.setOnMenuBarPositionListener(new LKGroupVisibilityListener(this));

		trackButton = (ImageView) findViewById(R.id.thunderbox_bottombar_track);
		trackButton.setOnClickListener(new ButtonClickListener());

		{
			playStatusView = (ImageView) findViewById(R.id.thunderbox_bottombar_playstatus);
			// The bottom bar starts with the stop icon. onSessionChanged swaps it when the paused
			// state is reported.
			playStatusView.setImageResource(R.drawable.thunderbox_bottombar_stop);
			playStatusView.setOnClickListener(new ButtonClickListener());

		}
		nextView = (ImageView) findViewById(R.id.thunderbox_bottombar_next);
		nextView.setOnClickListener(new ButtonClickListener());

		restartView = (ImageView) findViewById(R.id.thunderbox_bottombar_restart);
		restartView.setOnClickListener(new ButtonClickListener());

		moreView = (ImageView) findViewById(R.id.thunderbox_bottombar_more);
		moreView.setOnClickListener(new ButtonClickListener());

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen comes back into view, the callback adapter is sent onStart, if
		// ServiceBridge has one.
		if (ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter() != null) {
			ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter().onStart();
		}
	}

	@Override
	protected void onPause() {
		Log.d("MobclickAgent", "盒子onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("MobclickAgent", "盒子onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		STBSession session = STBSession.getInstance();
		if (session != null) {
			// Removes the listener added in onCreate, so the session no longer calls into this
			// finished activity.
			STBSession.removeListener(session, this);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Rebuilds windowIdOrders and returns true if the count or any slot changed. The first pass
	 * places the ids from windowIds that exist in windowTable, in windowIds order. The second pass
	 * appends any remaining table ids until windowCount slots are filled. With the initial data,
	 * the result is {43, 44, 45}, and the first call returns true because the new array starts as
	 * zeros.
	 */
	private boolean syncWindowOrder() {
		boolean changed = false;
		if (windowTable.length != windowCount) {
			windowCount = windowTable.length;
			changed = true;
		}

		Log.d(logTag, "mWindowCount = " + windowCount);

		// The array is reallocated only when its length no longer matches windowCount. Otherwise
		// it is reused, and slots are overwritten only where they differ.
		if (null == windowIdOrders || (null != windowIdOrders && windowIdOrders.length != windowCount)) {
			windowIdOrders = new int[windowCount];
		}

		int shiftPosition = 0;
		if (windowIds != null && windowIds.length > 0) {
			for (int i = 0; i < windowIds.length; i++) {
				int index = destroyActivity(windowIds[i]);
				if (index != -1) {
					if (shiftPosition < windowCount) {
						if (windowIdOrders[shiftPosition] != windowTable[index][0]) {
							windowIdOrders[shiftPosition] = windowTable[index][0];
							changed = true;
						}
						shiftPosition++;
					} else {
						break;
					}
				}
			}
		}

		for (int i = 0; i < windowTable.length && shiftPosition < windowCount; ++i) {
			boolean inArray = false;
			// Scans only the slots filled so far, so a table id already placed in the first pass
			// is not added twice.
			for (int j = 0; j < shiftPosition; ++j) {
				if (windowIdOrders[j] == windowTable[i][0]) {
					inArray = true;
					break;
				}
			}
			if (!inArray) {
				windowIdOrders[shiftPosition] = windowTable[i][0];
				shiftPosition++;
				changed = true;
			}
		}
		//Debug
		for (int i = 0; i < windowIdOrders.length; ++i)
			Log.d(logTag, "mWindowIdOrders[" + i + "] = " + windowIdOrders[i]);
		return changed;
	}

	/**
	 * Returns the row index in windowTable whose id matches, or -1 if none does. It only searches
	 * and does not change the table.
	 */
	private int destroyActivity(int id) {
		int index = -1;
		for (int i = 0; i < windowTable.length; i++) {
			if (windowTable[i][0] == id) {
				index = i;
				break;
			} else {
				index = -1;
			}

		}
		return index;
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected ViewGroup createContainer() {
		return (ViewGroup) findViewById(R.id.guangchang_custom_container);
	}

	@Override
	protected MyViewPager createViewPager() {

		return (MyViewPager) findViewById(R.id.thunderbox_viewpager);
	}

	/**
	 * Maps each window id to the activity class shown for it. Any other id is ignored.
	 */
	@Override
	public void onChildAttached(int index) {
		switch (index) {
		case 43:
			showActivity(index, 97, ThunderBoxLKDiangeTabActivity.class);

			break;
		case 44:
			Log.d("MobclickAgent", "切换到已点页面");
			showActivity(index, 82, ThunderBoxLKYiDianTabActivity.class);
			break;
		case 45:
			Log.d("MobclickAgent", "切换到已录页面");
			showActivity(index, 83, ThunderBoxLKYiLuTabActivity.class);
			break;

		default:
			break;
		}
	}

	@Override
	public void onWindowCreated(int windowId) {

	}

	@Override
	public synchronized void onWindowDestroyed(int windowId) {

	}

	@Override
	public void onWindowPaused(int windowId) {

	}

	/**
	 * States 0, 1 and 2 match the ViewPager idle, dragging and settling constants, as the log
	 * texts show. When dragging starts, the current child is passed to onWindowDestroyed, which
	 * does nothing in this class.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {

		case 0:
			Logger2.log(logTag, "滑动结束");
			break;

		case 1:
			Logger2.log(logTag, "滑动开始");
			onWindowDestroyed(getCurrentChildId());
			break;
		case 2:
			Logger2.log(logTag, "惯性滑动");
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Both ids start at 43, the window that syncWindowOrder places first.
	 */
	private int previousWindowId = 43;
	private int currentWindowId = 43;

	/**
	 * Called with the window being switched to. It finds the tab positions of that window and of
	 * getCurrentId, then animates between them. The loop stops once both are found, and either
	 * position stays -1 if its id is not in windowIdOrders.
	 */
	@Override
	public void onChildDeselected(int windowId) {
		Logger2.log(logTag, "   onPageSelected arg0 = " + windowId + "    perwindowsID = " + getCurrentId());

		int oldIndex = -1, newIndex = -1;

		for (int i = 0; i < windowIdOrders.length; ++i) {
			if (windowIdOrders[i] == windowId) {
				newIndex = i;
			}
			if (windowIdOrders[i] == getCurrentId()) {
				oldIndex = i;
			}
			if (oldIndex >= 0 && newIndex >= 0) {
				break;
			}
		}

		currentWindowId = windowId;

		animateTabSwitch(oldIndex, newIndex);
	}

	/**
	 * Reports whether the top menu bar is hidden now, and false before menuBar is found.
	 */
	@Override
	public boolean isGroupActive() {
		if (null != menuBar) {
			return menuBar.isHiddenNow();
		} else {
			return false;
		}
	}

	@Override
	public void setChangeListener(AbstractActivityGroup.ActivityChangeListener listener) {
		if (null != menuBar) {
			menuBar.setOnMenuBarPositionListener(listener);
		}
	}

	@Override
	public void onWindowSelected() {
		super.onWindowSelected();
	}

	@Override
	public void onWindowUnfocused() {
		super.onWindowUnfocused();
		Log.d("MobclickAgent", "失去广场窗口");

	}

	/**
	 * Only masks 1, 7 and 9 change the view. Mask 1 refreshes the queue count with the 99+ cap,
	 * mask 7 shows the play icon while paused and the stop icon otherwise, and mask 9 picks the
	 * track icon from the shuffle flag.
	 */
	@Override
	public void onSessionChanged(int mask) {
		STBSession session = STBSession.getInstance();
		if (session != null) {
			switch (mask) {
			case 1: //盒子端选歌队列变化
				int selectedcount = session.getItemCount();
				if (selectedcount <= 99) {
					selectedCount_txt.setText("" + selectedcount);
				} else {
					selectedCount_txt.setText("99" + "+");
				}
				break;
			case 7:
				{
					boolean ispaused = session.isPaused();
					if (ispaused) {
						playStatusView.setImageResource(R.drawable.thunderbox_bottombar_play);
					} else {
						playStatusView.setImageResource(R.drawable.thunderbox_bottombar_stop);
					}
				}
				break;

			case 9:
				boolean isShuffle = session.isShuffle();
				if (isShuffle) {
					trackButton.setImageResource(R.drawable.thunderbox_bottombar_origin);
				} else {
					trackButton.setImageResource(R.drawable.thunderbox_bottombar_accompany);
				}
				break;
			default:
				break;
			}
		}

	}

}
