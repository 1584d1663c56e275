/*
 * Shows the ranking screen for one song as a two-tab activity group, with a sing button that
 * reflects the song's accompaniment download state. onCreate reads the song id and name from the
 * intent, binds the sing button, pulls the current download status from the shared
 * AccompanyDownloadManager, registers a listener for later updates, then sets up tabs 41 and 42.
 * Each tab hosts a SongRankhistoryNewTabActivity pushed in onChildAttached, which differs only in
 * the ActivityStatus value it is given. Window lifecycle events reach the parent group only when
 * they concern the currently shown child.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.BasicTopMenubar;
import com.pelmezo.ktvdaren.model.MyViewPager;
import com.pelmezo.ktvdaren.model.SlidingPointer;
import com.pelmezo.ktvdaren.model.SongActionClickListener;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;
import com.pelmezo.ktvdarenlib.download.DownloadStateFlags;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.util.Logger2;

public class SongRankListActivity extends BasicActivityGroup {

	private TextView titleText;
	private Button attentionButton;
	private Button fansButton;
	private ImageButton backButton;
	private MyViewPager viewPager;
	private int selectedTab = 0;
	private SlidingPointer slidingPointer;
	private BasicTopMenubar menuBar;
	private LinearLayout menuBarHideLayout;
	Button singButton;
	/**
	 * Song id taken from the intent's "bzid" extra; stays 0 when the intent has no extras, and is
	 * passed on to the download manager and to both tab activities.
	 */
	int bzId;
	private String musicName;
	private Bundle extras;
	//add for download accompany
	private String toBeDownloadText;
	private String downloadingText;
	private String singText;
	private String pausedText;
	private String failedText;
	private AccompanyDownloadManager.StatusListener downloadListener;
	private AccompanyDownloadManager.ProgressListener stateListener;
	private AccompanyDownloadManager downloadManager;
	//end add for download accompany

	private void updateTabColors(int curId, int actId) {

		// Window id 41 highlights the first button and moves the pointer to index 0, 42 does the
		// same for the second at index 1; any other id changes nothing. The pointer animates only
		// when actId differs from curId, so the initial call (41, 41) moves it without animation.
		if (actId == 41) {
			attentionButton.setTextColor(getResources().getColor(R.color.menubar_sub_tab_txt_selected));
			fansButton.setTextColor(getResources().getColor(R.color.menubar_sub_tab_txt));
			slidingPointer.selectIndex(0, actId != curId);

		} else if (actId == 42) {
			attentionButton.setTextColor(getResources().getColor(R.color.menubar_sub_tab_txt));
			fansButton.setTextColor(getResources().getColor(R.color.menubar_sub_tab_txt_selected));
			slidingPointer.selectIndex(1, actId != curId);
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.songranklist_group_activity);
		super.onCreate(savedInstanceState);

		// The container's background and padding are set here so the child tab pages fill it edge
		// to edge.
		findViewById(R.id.relation_group_container).setBackgroundResource(R.drawable.new_set_bg);
		findViewById(R.id.relation_group_container).setPadding(0, 0, 0, 0);

		extras = getIntent().getExtras();
		if (extras != null) {
			bzId = extras.getInt("bzid", 0);
			musicName = extras.getString("musicName");
		}

		titleText = (TextView) findViewById(R.id.topbar_txt_title);
		// With no extras musicName is still null, so the title is set to null text.
		titleText.setText(musicName);

		singButton = (Button) findViewById(R.id.songranklist_bttn_sing);
		singButton.setTag(bzId);
		// extras is checked here as in the reads above, so an intent with no extras leaves no
		// current song.
		SongActionClickListener.currentSong = extras != null ? (AccompanyTrack) extras.getSerializable("AccompanyEntity") : null;
		singButton.setOnClickListener(new SongActionClickListener(SongRankListActivity.this));

		//add for download accompany
		toBeDownloadText = getString(R.string.accompany_item_state_tobe_download);
		downloadingText = getString(R.string.accompany_item_state_downloading);
		singText = "我要唱";
		pausedText = getString(R.string.accompany_item_state_pauseded);
		failedText = getString(R.string.accompany_item_state_failed);
		initDownloadState();
		//end add for download accompany

		updateTabColors(41, 41);

		setupTabs(new int[] { 41, 42 }, 41);

	}

	public void initDownloadState() {
		downloadManager = AccompanyDownloadManager.getInstance();
		// Shows the status the manager already holds for this song before any listener event
		// arrives, so the button is correct on first display.
		showDownloadState(downloadManager.getTaskStatus(bzId));
		downloadListener = new SongRankDownloadListener(this);
		downloadManager.addStatusListener(downloadListener);

	}

	
	@Override
	protected MyViewPager createViewPager() {
		if (viewPager == null) {
			viewPager = (MyViewPager) findViewById(R.id.relation_group_viewpager);
		}
		return viewPager;
	}

	@Override
	public void onChildDeselected(int activityId) {

		updateTabColors(getCurrentId(), activityId);
	}

	@Override
	protected ViewGroup createContainer() {

		return (ViewGroup) findViewById(R.id.relation_group_container);
	}

	@Override
	protected void initViews() {
		attentionButton = (Button) findViewWithTouch(R.id.relation_group_bttn_attention);
		fansButton = (Button) findViewWithTouch(R.id.relation_group_bttn_fans);
		backButton = (ImageButton) findViewWithTouch(R.id.topbar_btn_back);
		slidingPointer = (SlidingPointer) findViewById(R.id.relation_topbar_submenu_slidingpointer);
		menuBar = (BasicTopMenubar) findViewById(R.id.relation_group_menubar);
		menuBarHideLayout = (LinearLayout) findViewById(R.id.relation_group_menubar_hide);
	}

	@Override
	protected void onDestroy() {
		ActivityStack.remove(this);
		// The listener is registered on the shared manager, so it is removed here to stop the
		// manager from calling into this activity after it is destroyed.
		if(downloadListener != null){
			AccompanyDownloadManager.getInstance().removeStatusListener(downloadListener);
			downloadListener = null;
		}
		if(stateListener != null){
			AccompanyDownloadManager.getInstance().removeProgressListener(stateListener);
			stateListener = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Tabs and the back button act on ACTION_UP only. Returning false lets the event continue
		// to the views' own handling.
		if (event.getAction() ==  MotionEvent.ACTION_UP) {
			switch (v.getId()) {
				case R.id.topbar_btn_back:
					finish();
					break;
				case R.id.relation_group_bttn_attention:
					switchTab(41);
					break;
				case R.id.relation_group_bttn_fans:
					switchTab(42);
					break;
				default:
					break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {}
		return false;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:
			Logger2.log("SongRankListActivityGroup", "滑动结束");
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			Logger2.log("SongRankListActivityGroup", "滑动开始");

			// When a drag starts, the current child is reported as destroyed, which the override
			// below forwards to the parent group.
			onWindowDestroyed(getCurrentChildId());
			break;
		case ViewPager.SCROLL_STATE_SETTLING:
			Logger2.log("SongRankListActivityGroup", "惯性滑动");

			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onWindowCreated(int windowId) {

		// Events from a child that is not currently shown are dropped, so the parent hears only
		// about the visible window.
		if (windowId == getCurrentChildId()) {
			if (getParentGroup() != null) {
				getParentGroup().onWindowCreated(windowId);
			}
		}
	}

	@Override
	public void onWindowDestroyed(int windowId) {

		if (windowId == getCurrentChildId()) {
			if (getParentGroup() != null) {
				getParentGroup().onWindowDestroyed(windowId);
			}
		}
	}

	@Override
	public void onWindowPaused(int windowId) {
		Logger2.log("SongRankListActivityGroup", "菜单出现 " + getActivityId() + "   curwindowID " + getCurrentId() + "  curactivityId"
				+ getCurrentChildId() + "   activity = " + windowId);
		if (windowId == getCurrentChildId() ){
			if (getParentGroup() != null) {
				getParentGroup().onWindowPaused(windowId);
			}
		}
	}

	@Override
	public boolean isGroupActive() {

		// True only when the menu bar exists and is currently hidden.
		return menuBar != null && menuBar.isHiddenNow();
	}

	@Override
	public void onChildAttached(int windowId) {
		// A new Bundle replaces the intent's extras, so each tab receives just the song id and its
		// own ActivityStatus (0 for window 41, 1 for window 42). Any other window id pushes
		// nothing.
		extras=new Bundle();
		extras.putInt("bzid", bzId);
		Logger2.log("ly_addWindowsViewInAdvance", "addWindowsViewInAdvance");
		Logger2.log("ly_windowsId", "windowsId=" + windowId);

		switch (windowId) {
		case 41:
			extras.putInt("ActivityStatus", 0);
			pushActivity(windowId, 84, SongRankhistoryNewTabActivity.class, extras);
			break;
		case 42:
			extras.putInt("ActivityStatus", 1);
			pushActivity(windowId, 85, SongRankhistoryNewTabActivity.class, extras);
			break;
		}
	}

	@Override
	public void setChangeListener(AbstractActivityGroup.ActivityChangeListener listener) {
		if (menuBar != null) {
			menuBar.setOnMenuBarPositionListener(listener);
		}
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    com.umeng.analytics.MobclickAgent.onPause(this);
	}



	//add for download accompany
	private volatile int state = 0;

	// Stores the packed download state and shows it on the sing button
	public void showDownloadState(int state) {
		this.state = state;
		// The state packs a status and a progress value. downloadingText and pausedText are format
		// strings that take the progress value. A status matching none of the cases leaves the
		// button text unchanged.
		int taskStatus = DownloadStateFlags.highByte(state);
		int progress = DownloadStateFlags.lowByte(state);
		switch (taskStatus) {
		case 0:
			singButton.setText(toBeDownloadText);
			break;
		case 256:
			singButton.setText(String.format(downloadingText, progress));
			break;
		case 512:
			singButton.setText(singText);
			break;
		case 1024:
			singButton.setText(String.format(pausedText, progress));
			break;
		case 2048:
			singButton.setText(failedText);
			break;
		}
	}

	public int getState() {
		return state;
	}
	//end add for download accompany
}
