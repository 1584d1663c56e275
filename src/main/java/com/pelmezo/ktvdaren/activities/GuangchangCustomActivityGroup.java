/*
 * Hosts several child screens behind a scrollable top tab bar, and shows the area-dependent tab
 * only while a non-blank city name is known. onCreate reads the stored location state into
 * curAreaName. It then runs updateWindowOrder, refreshTabs, setupTabs and switchTab in that order,
 * because each step reads the windowIds and windowCount left by the one before. Tab clicks, page
 * changes and the broadcast receiver all end in switchTab, which moves the selection image, the
 * scroll position and the pointer. On a location broadcast the receiver repeats the build sequence
 * if the set of tabs changed, and otherwise only relabels the tabs.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdaren.location.LocationProcessor;
import com.pelmezo.ktvdaren.model.BasicTopMenubar;
import com.pelmezo.ktvdaren.model.MyViewPager;
import com.pelmezo.ktvdaren.model.ScaleTextView;
import com.pelmezo.ktvdaren.model.SlidingPointer;
import com.pelmezo.ktvdaren.model.TopmenuBarHorizontalScrollView;
import com.pelmezo.ktvdarenlib.model.CategoryItem;
import com.pelmezo.ktvdarenlib.model.LocationInfo;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;

public class GuangchangCustomActivityGroup extends BasicActivityGroup {
	/**
	 * Group tags for the second column of windowConfig. globalGroup windows are shown in both
	 * cases, while areaGroup windows are shown only when hasArea is true.
	 */
	private static int globalGroup = 0;
	private static int areaGroup = 1;

	private TopmenuBarHorizontalScrollView menubarScroll;
	private ImageView[] tabImages;
	private TextView[] tabTexts;
	private BasicTopMenubar topMenubar;
	SlidingPointer slidingPointer;
	private ScaleTextView messageNotify;

	// 窗口ids
	private int[] windowIds;
	// 默认的窗口顺序
	int[] defaultWindowIds = { 35, 
							   36, 
							   38 };

	/**
	 * The resolved city name. A null value makes the receiver ignore a broadcast, while an empty
	 * or blank value counts as no area and drops window 36.
	 */
	private String curAreaName;

	private int lastIndex = 0;
	/**
	 * 窗口id的配置
	 */
	private int[][] windowConfig = {
			{ 35, globalGroup }, { 36, areaGroup },
			{ 38, globalGroup } };

	/**
	 * Written only by updateWindowOrder from curAreaName. True means the areaGroup window is
	 * included.
	 */
	private boolean hasArea = false;

	private AreaChangeReceiver areaReceiver;
	
	/**
	 * Starts at 0, so the first updateWindowOrder call always reports a change, because the count
	 * is then 2 or 3.
	 */
	private int windowCount = 0;// 本子窗口数

	/**
	 * 前一个Activity的ID
	 */
	private int previousActivityId = 35;
	/**
	 * 当前Activity的ID
	 */
	private int curActivityId = 35;

	private CategoryItem selectedCategory = null;

	private ServiceRequest.RequestHandle pendingTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("GuangchangCustomActivityGroupTag", "onCreate");
		setContentView(R.layout.guangchang_custom_acivity_group);
		super.onCreate(savedInstanceState);
		LocationHolder.appState = new SharedPrefsConfig(this).loadAppState();
		LocationInfo locationInfo = LocationHolder.appState.getLocationInfo();

		curAreaName = LocationProcessor.getInstance().resolveCityName(locationInfo);
		// 更新排列顺序
		updateWindowOrder();
		// The order matters here: refreshTabs reads windowIds and windowCount from
		// updateWindowOrder, and setupTabs then gets the ordered ids with the first one as the
		// initial child.
		refreshTabs(windowCount);

		// 把要添加到的Activity和顺序传入
		setupTabs(windowIds, windowIds[0]);
		// Equal old and new indices select position 0 with no slide.
		switchTab(0, 0);

		// 注册接收器
		if (areaReceiver == null) {
			areaReceiver = new AreaChangeReceiver();
		}

		// Both actions share one receiver, which tells them apart by action string. It is
		// unregistered in onDestroy.
		IntentFilter iFilter = new IntentFilter("CHANGETABINFO");
		iFilter.addAction("BAIDU_AREA_FINISHED");
		registerReceiver(areaReceiver, iFilter);
	}

	@Override
	protected ViewGroup createContainer() {
		return (ViewGroup) findViewById(R.id.guangchang_custom_container);
	}

	@Override
	protected void initViews() {
	}

	// 返回activityId在窗口配置中的行号，找不到时返回-1
	private int findWindowIndex(int activityId) {
		for (int i = 0; i < windowConfig.length; i++) {
			if (windowConfig[i][0] == activityId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 更新窗口顺序，发生变化时返回 true
	 * 
	 * @return
	 */
	private boolean updateWindowOrder() {

		// Rebuilds windowIds from curAreaName and returns true when the tab count or any slot
		// changed. Example: with no area name, windowConfig has two globalGroup rows (35 and 38),
		// so windowCount becomes 2 and windowIds becomes [35, 38]. Once a name arrives,
		// windowCount becomes 3 and windowIds becomes [35, 36, 38], which is reported as a change.
		boolean isChange = false;

		if (curAreaName != null && !"".equals(curAreaName.trim())) {
			hasArea = true;
		} else {
			hasArea = false;
		}

		// Without an area only globalGroup rows are counted; with one, every row is.
		int count = 0;
		if (!hasArea) {
			for (int i = 0; i < windowConfig.length; i++) {
				if (windowConfig[i][1] == globalGroup) {
					count++;
				}
			}
		} else {
			count = windowConfig.length;
		}

		if (count != windowCount) {
			windowCount = count;
			isChange = true;
		}

		Log.d("GuangchangCustomActivityGroupTag", "mWindowCount = " + windowCount);

		// A resized array starts zero-filled, so each id written below differs from its slot and
		// is flagged as a change.
		if (windowIds == null) {
			windowIds = new int[windowCount];
		} else if (windowIds != null) {
			if (windowIds.length != windowCount) {
				windowIds = new int[windowCount];
			}
		}

		// First pass: place ids in defaultWindowIds order, skipping ids missing from windowConfig
		// and, when there is no area, areaGroup ids. The pass stops once windowCount slots are
		// filled.
		int orderIndex = 0;
		if (defaultWindowIds != null) {
			for (int i = 0; i < defaultWindowIds.length; i++) {
				int index = findWindowIndex(defaultWindowIds[i]);
				if (index == -1) {
					continue;
				}
				if (!hasArea) {
					if (windowConfig[index][1] == globalGroup) {
						if (orderIndex < windowCount) {
							if (windowIds[orderIndex] != windowConfig[index][0]) {
								windowIds[orderIndex] = windowConfig[index][0];
								isChange = true;
							}
							orderIndex++;
						} else {
							break;
						}
					}
				} else {
					if (orderIndex < windowCount) {
						if (windowIds[orderIndex] != windowConfig[index][0]) {
							windowIds[orderIndex] = windowConfig[index][0];
							isChange = true;
						}
						orderIndex++;
					} else {
						break;
					}
				}
			}
		}

		// Second pass: fill any slots still empty with windowConfig ids not yet placed, in config
		// order, so windowIds has no gaps.
		for (int i = 0; i < windowConfig.length; i++) {
			if (orderIndex >= windowCount) {
				break;
			}
			boolean isContain = false;
			for (int j = 0; j < orderIndex; j++) {
				if (windowIds[j] == windowConfig[i][0]) {
					isContain = true;
					break;
				}
			}
			if (!isContain) {
				windowIds[orderIndex] = windowConfig[i][0];
				orderIndex++;
				isChange = true;
			}
		}

		for (int i = 0; i < windowIds.length; i++) {
			Log.d("GuangchangCustomActivityGroupTag", "mWindowIdOrders[" + i + "] = " + windowIds[i]);
		}
		Log.d("GuangchangCustomActivityGroupTag", "isChange = " + isChange);
		return isChange;
	}

	/**
	 * Maps a tapped tab image or text to its position through case fall-through. Tab 3 increments
	 * twice (index 2), tab 2 once (index 1) and tab 1 not at all (index 0). The sidebar and
	 * unknown views return without switching.
	 */
	class TabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int index = 0;
			switch (v.getId()) {
			case R.id.guangchang_custom_menubar_sidebar:
				Log.d("GuangchangCustomActivityGroupTag", "侧栏打开");
				return;
			case R.id.guangchang_custom_tab_image3:
			case R.id.guangchang_custom_tab_text3:
				Log.d("GuangchangCustomActivityGroupTag", "按钮3点击");
				index++;
			case R.id.guangchang_custom_tab_image2:
			case R.id.guangchang_custom_tab_text2:
				Log.d("GuangchangCustomActivityGroupTag", "按钮2点击");
				index++;
			case R.id.guangchang_custom_tab_image1:
			case R.id.guangchang_custom_tab_text1:
				Log.d("GuangchangCustomActivityGroupTag", "按钮1点击");
				break;
			default:
				return;
			}
			Log.d("GuangchangCustomActivityGroupTag", "index = " + index);
			// Example: with windowIds [35, 36, 38], tapping tab 2 gives index 1, so
			// previousActivityId takes the old current id and curActivityId becomes 36. An index
			// past the array sets curActivityId to 0, which skips the single-argument switchTab
			// below.
			if (windowIds.length > index) {
				previousActivityId = curActivityId;
				curActivityId = windowIds[index];
			} else {
				curActivityId = 0;
			}

			// The old tab's position drives the slide animation. It stays -1 if the previous id is
			// no longer in windowIds.
			int prevIndex=-1;
			for(int i= 0;i<windowIds.length;i++)
			{
				if(windowIds[i]==previousActivityId)
				{
					prevIndex = i;
					break;
				}
			}
			switchTab(prevIndex, index);
			if(curActivityId!=0)
			{
				switchTab(curActivityId);	
			}
		}
	}

	private void refreshTabs(int limit) {
		// Must run after updateWindowOrder. It sizes the scroll view by windowCount and labels
		// each visible tab from windowIds, so tab i shows window windowIds[i]. Each call sets
		// fresh click listeners.
		menubarScroll = (TopmenuBarHorizontalScrollView) findViewById(R.id.guangchang_custom_menubar_scroll);
		menubarScroll.setMainViewNum(this.windowCount);

		slidingPointer = (SlidingPointer) findViewById(R.id.guangchang_topbar_slidingpointer);
		slidingPointer.setVisibility(View.VISIBLE);
		tabImages = menubarScroll.getMenubarTabImageViews();
		tabTexts = menubarScroll.getMenubarTabTextViews();
		for (int i = 0; i < tabImages.length && i < menubarScroll.getMenubarTabViewNum(); i++) {
			tabImages[i].setOnClickListener(new TabClickListener());
			tabTexts[i].setOnClickListener(new TabClickListener());
		}

		for (int i = 0; i < tabImages.length && i < menubarScroll.getMenubarTabViewNum(); i++) {
			// Tabs below limit are shown and labelled, and the rest are GONE so they take no
			// space. Window 36 shows the city name, or a fixed label when the name is blank.
			if (i < limit) {
				tabImages[i].setVisibility(View.VISIBLE);
				tabTexts[i].setVisibility(View.VISIBLE);
				String text = "";
				switch (windowIds[i]) {
				case 35:
					text = "最热";
					break;
				case 36:
					if (curAreaName != null && !curAreaName.trim().equals("")) {
						text = curAreaName;
					} else {
						text = "地区";
					}
					break;
				case 37:
					text = "推荐";
					break;
				case 38:
					text = "最新";
					break;
				}
				tabTexts[i].setText(text);
			} else {
				tabImages[i].setVisibility(View.GONE);
				tabTexts[i].setVisibility(View.GONE);
			}
		}
		// The pointer gets the total number of tab views, not limit, so its count stays the same
		// when the area tab is hidden.
		slidingPointer.setPointedCount(menubarScroll.getMenubarTabViewNum());
		topMenubar = (BasicTopMenubar) findViewById(R.id.guangchang_custom_menubar);
		// setChangeListener replaces this listener. isGroupActive reads this same menubar.
		topMenubar.setOnMenuBarPositionListener(new GroupTabVisibilityListener(this));
		messageNotify = (ScaleTextView) findViewById(R.id.dongtai_message_notify);
		// 隐藏之
		messageNotify.setVisibility(View.GONE);
	}

	private void switchTab(int oldIndex, int newIndex) {
		// Slides the selection image from the old tab's left edge to the new one. The animation
		// starts offset by the distance between the two edges and ends at 0 over 200 ms. Equal
		// indices give a zero offset, which the receiver uses to reselect without motion.
		Log.d("GuangchangCustomActivityGroupTag", "oldIndex = " + oldIndex + "   newIndex = " + newIndex);
		int run = menubarScroll.getTabLeft(oldIndex) - menubarScroll.getTabLeft(newIndex);
		int gone = 0;
		TranslateAnimation animation = new TranslateAnimation(run, gone, 0, 0);
		selectTabView(tabImages[newIndex]);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setDuration(200);
		animation.setFillAfter(false);
		tabImages[newIndex].startAnimation(animation);
		// Scrolls so the new tab's left edge sits one text width from the scroll view's left edge.
		int leftMargin = tabTexts[newIndex].getMeasuredWidth();
		menubarScroll.smoothScrollTo(menubarScroll.getTabLeft(newIndex) - leftMargin, 0);
		// Indices above 3 are shifted down by two before reaching the pointer, so 4 becomes 2 and
		// 5 becomes 3. Indices 0 to 3 pass through unchanged.
		int change = newIndex > 3 ? (newIndex - 2) : newIndex;
		slidingPointer.selectIndex(change, true);
		// Only the selected tab's text is disabled, which sets it apart from the others. Null
		// entries are skipped.
		for (int i = 0; i < tabTexts.length; i++) {
			TextView tab = tabTexts[i];
			if (tab != null) {
				tab.setEnabled(newIndex != i);
			}
		}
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
	}

	@Override
	protected void onPause() {
		Log.d("MobclickAgent", "广场onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("MobclickAgent", "广场onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver from onCreate and clears the field, so a repeated call does not
		// unregister it twice.
		if (areaReceiver != null) {
			unregisterReceiver(areaReceiver);
			areaReceiver = null;
		}
	}
	
	/**
	 * Handles the two actions registered in onCreate. Both reload the stored app state into
	 * LocationHolder and re-resolve the city name, and a null name ends the handling. If
	 * updateWindowOrder reports a change, the tab bar and children are rebuilt with curActivityId
	 * kept selected. Otherwise the same tabs are only relabelled, since the name itself may have
	 * changed.
	 */
	class AreaChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			if ("CHANGETABINFO".equals(action)) {
				Log.d("GuangchangCustomActivityGroupTag", "区域选择变更广播");
				// The tab-info action is acted on only when the intent carries extras; their
				// contents are never read.
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					LocationHolder.appState = new SharedPrefsConfig(context).loadAppState();
					LocationInfo locationInfo = LocationHolder.appState.getLocationInfo();
					curAreaName = LocationProcessor.getInstance().resolveCityName(locationInfo);
					if (curAreaName != null) {
						if (updateWindowOrder()) {
							refreshTabs(windowCount);
							Log.d("GuangchangCustomActivityGroupTag", "mCurWindowId = " + curActivityId);
							// setupTabs receives curActivityId, and the current child's new
							// position is looked up in windowIds. If that id is gone, for example
							// the area tab was removed while selected, position 0 is used.
							setupTabs(windowIds, curActivityId);
							int newIndex = -1;
							for (int i = 0; i < windowIds.length; i++) {
								if (windowIds[i] == curActivityId) {
									newIndex = i;
									break;
								}
							}

							if (newIndex < 0) {
								newIndex = 0;
							}

							Log.d("GuangchangCustomActivityGroupTag", "newindex = " + newIndex);
							switchTab(newIndex, newIndex);
						} else {
							Log.d("GuangchangCustomActivityGroupTag", "显示项不变，改变信息");
							// The tab set is unchanged, so the labelling from refreshTabs is
							// repeated without rebuilding children, and the current tab is
							// reselected in place.
							for (int i = 0; i < tabImages.length && i < menubarScroll.getMenubarTabViewNum(); i++) {
								if (i < windowCount) {
									tabImages[i].setVisibility(View.VISIBLE);
									tabTexts[i].setVisibility(View.VISIBLE);
									String text = "";
									switch (windowIds[i]) {
									case 35:
										text = "最热";
										break;
									case 36:
										if (curAreaName != null && !curAreaName.trim().equals("")) {
											text = curAreaName;
										} else {
											text = "地区";
										}
										break;
									case 37:
										text = "推荐";
										break;
									case 38:
										text = "最新";
										break;
									}
									tabTexts[i].setText(text);
								} else {
									tabImages[i].setVisibility(View.GONE);
									tabTexts[i].setVisibility(View.GONE);
								}
							}
							int newIndex = -1;
							for (int i = 0; i < windowIds.length; i++) {
								if (windowIds[i] == curActivityId) {
									newIndex = i;
									break;
								}
							}

							if (newIndex < 0) {
								newIndex = 0;
							}
							Log.d("GuangchangCustomActivityGroupTag", "newindex = " + newIndex);
							switchTab(newIndex, newIndex);
						}
					}
				}
			} else if ("BAIDU_AREA_FINISHED".equals(action)) {
				// Same handling as the tab-info branch, but without requiring extras.
				LocationHolder.appState = new SharedPrefsConfig(context).loadAppState();
				LocationInfo locationInfo = LocationHolder.appState.getLocationInfo();
				curAreaName = LocationProcessor.getInstance().resolveCityName(locationInfo);
				if (curAreaName != null) {
					if (updateWindowOrder()) {
						Log.d("GuangchangCustomActivityGroupTag", "刷新页面");
						refreshTabs(windowCount);
						setupTabs(windowIds, curActivityId);
						int newIndex = -1;
						for (int i = 0; i < windowIds.length; i++) {
							if (windowIds[i] == curActivityId) {
								newIndex = i;
								break;
							}
						}
						if (newIndex < 0) {
							newIndex = 0;
						}
						switchTab(newIndex, newIndex);
					} else {
						Log.d("GuangchangCustomActivityGroupTag", "变化文字");
						for (int i = 0; i < tabImages.length && i < menubarScroll.getMenubarTabViewNum(); i++) {
							if (i < windowCount) {
								tabImages[i].setVisibility(View.VISIBLE);
								tabTexts[i].setVisibility(View.VISIBLE);
								String text = "";
								switch (windowIds[i]) {
								case 35:
									text = "最热";
									break;
								case 36:
									if (curAreaName != null && !curAreaName.trim().equals("")) {
										text = curAreaName;
									} else {
										text = "地区";
									}
									Log.d("GuangchangCustomActivityGroupTag", "更新地区信息  mCurAreaJC = " + curAreaName);
									break;
								case 37:
									text = "推荐";
									break;
								case 38:
									text = "最新";
									break;
								}
								tabTexts[i].setText(text);
							} else {
								tabImages[i].setVisibility(View.GONE);
								tabTexts[i].setVisibility(View.GONE);
							}
						}

						int newIndex = -1;
						for (int i = 0; i < windowIds.length; i++) {
							if (windowIds[i] == curActivityId) {
								newIndex = i;
								break;
							}
						}

						if (newIndex < 0) {
							newIndex = 0;
						}
						Log.d("GuangchangCustomActivityGroupTag", "newindex = " + newIndex);
						switchTab(newIndex, newIndex);
					}
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	protected void selectTabView(ImageView v) {
		// Hides every selection image with INVISIBLE, which keeps its space, and copies the
		// matching text's layout params onto it so the image and text share one slot. Only v is
		// then shown, with its padding cleared. A null v leaves all images hidden.
		for (int i = 0; i < tabImages.length; i++) {
			tabImages[i].setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) (tabTexts[i].getLayoutParams());
			if (lay != null) {
				tabImages[i].setLayoutParams(lay);
			}
		}
		menubarScroll.postInvalidate();
		/* 显示选中图位置 */
		if (v != null) {
			v.setVisibility(View.VISIBLE);
			v.setPadding(0, 0, 0, 0);
		}
	}

	@Override
	protected MyViewPager createViewPager() {
		return (MyViewPager) findViewById(R.id.guangchang_custom_viewpager);
	}

	@Override
	public void onChildAttached(int windowId) {
		// Starts the child screen for a window id: 35, 36 and 37 through showActivity, and 38
		// through pushActivity with a bundle that fixes its type, class id, title and single flag.
		// Any other id is ignored.
		switch (windowId) {
		case 35:
			Log.d("MobclickAgent", "切换到了人气界面");
			showActivity(windowId, 10, HotMusicAty.class);
			break;
		case 36:
			Log.d("MobclickAgent", "切换到了地区人气界面");
			showActivity(windowId, 72, LocationRenqiTabActivity.class);
			break;
		case 37:
			Log.d("MobclickAgent", "切换到了推荐界面");
			showActivity(windowId, 50, RecommendTabActivity.class);
			break;
		case 38:
			Log.d("MobclickAgent", "切换到了最新界面");
			Bundle bundle = new Bundle();
			bundle.putInt("Type", 1);
			bundle.putInt("ClassId", 5);
			bundle.putString("Title", "最新上传");
			bundle.putBoolean("single", false);
			pushActivity(windowId, 43, RecommendMoreListActivity.class, bundle);
			break;
		}
	}

	@Override
	public void onWindowCreated(int windowId) {
		// Window events reach the parent group only for the child currently shown; events from
		// other children are dropped.
		if (windowId == getCurrentChildId()) {
			Logger2.log("GuangchangCustomActivityGroupTag", "guangchuang menu hide");
			getParentGroup().onWindowCreated(windowId);
		}
	}

	@Override
	public synchronized void onWindowDestroyed(int windowId) {
		if (windowId == getCurrentChildId()) {
			getParentGroup().onWindowDestroyed(windowId);
		}
	}

	@Override
	public void onWindowPaused(int windowId) {
		Logger2.log("GuangchangCustomActivityGroupTag", "菜单出现 " + getActivityId() + "   curwindowID " + getCurrentId() + "  curactivityId" + getCurrentChildId() + "   activity = " + windowId);
		if (windowId == getCurrentChildId()) {
			getParentGroup().onWindowPaused(windowId);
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

	public static void syncRenqiFlag(boolean flag) {
		// Copies flag into static fields of three screens, but only for a screen whose own
		// selected or visible flag is set. The others keep their values.
		if (RecommendTabActivity.windowSelected) {
			RecommendTabActivity.launchingActivity = flag;
		}

		if (RenqiTabActivity.visible) {
			RenqiTabActivity.fromPlaySong = flag;
		}

		if (LocationRenqiTabActivity.isWindowSelected) {
			LocationRenqiTabActivity.needResumeRefresh = flag;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// State 1 reports the current child as destroyed through onWindowDestroyed, which forwards
		// it to the parent group. Other states do nothing.
		switch (state) {
		case 1:
			onWindowDestroyed(this.getCurrentChildId());
			break;
		default:
			break;
		}
	}

	@Override
	public void onChildDeselected(int windowId) {
		// Finds the positions of the incoming windowId and of the current id in one pass, stopping
		// once both are known. Either stays -1 if absent. curActivityId is updated before the tab
		// bar animates, so the next tab click records the right previous id.
		int newIndex = -1;
		int oldIndex = -1;
		for (int i = 0; i < windowIds.length; i++) {
			if (windowIds[i] == windowId) {
				newIndex = i;
			}
			if (windowIds[i] == getCurrentId()) {
				oldIndex = i;
			}
			if (newIndex >= 0 && oldIndex >= 0) {
				break;
			}
		}
		curActivityId = windowId;
		switchTab(oldIndex, newIndex);
	}

	@Override
	public boolean isGroupActive() {
		// True only while the top menubar exists and reports itself hidden, so it is false before
		// refreshTabs has run.
		return topMenubar != null && topMenubar.isHiddenNow();
	}

	@Override
	public void setChangeListener(AbstractActivityGroup.ActivityChangeListener listener) {
		// Ignored until refreshTabs has created topMenubar; after that it replaces the listener
		// set there.
		if (topMenubar != null) {
			topMenubar.setOnMenuBarPositionListener(listener);
		}
	}

}
