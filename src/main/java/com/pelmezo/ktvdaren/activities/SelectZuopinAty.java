/*
 * Shows the user's own works in a pull-to-refresh list with a paging footer, and lets them play,
 * pin, unpin, share or delete each row while the visible row mirrors the shared player's state.
 * SongListAdapter.loadSongs requests 30 records per page and hands the reply to
 * ZuopinListCallback. CheckableWrapperAdapter wraps the adapter so one row at a time can be
 * expanded. Player events reach PlaybackReceiver, which is registered in onStart and unregistered
 * in onStop, and it finds the row for currentPlayingId through view tags. Scroll callbacks track
 * direction to shift the list by the top bar height and to send window push/pop events to the
 * parent group, and analytics calls depend on woStatus and pendingStatsResume across lifecycle and
 * window-selection callbacks.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.adapter.CheckableWrapperAdapter;
import com.pelmezo.ktvdaren.model.EdgeTask;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.MediaController;
import com.pelmezo.ktvdaren.model.PullnReleaseContainer;
import com.pelmezo.ktvdaren.model.PullnReleaseListView;
import com.pelmezo.ktvdaren.model.ZuopinZuopinNewItemView;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdaren.popup.ShareDialog;
import com.pelmezo.ktvdaren.services.PlayerStatusReceiver;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.Mp3StreamPlayer;
import com.pelmezo.ktvdaren.util.MusicPlayControl;
import com.pelmezo.ktvdaren.util.PackageUtils;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.SongInfo;
import com.pelmezo.ktvdarenlib.model.WorkItemWrapper;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SelectZuopinAty extends BasicActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	
	LoadingDataProgress loadingProgress;
	
	ListFooterLoadView footerView;	

	CheckableWrapperAdapter listAdapter;

	SongListAdapter songAdapter;

	PullnReleaseContainer container;

	PullnReleaseListView listView;

	/**
	 * Set by onScroll when content moves toward later rows; onScrollStateChanged reads it to
	 * choose which way to shift the list on a fling.
	 */
	volatile boolean scrolledDown;

	/**
	 * Last state from onScrollStateChanged; onScroll skips stack push/pop while this is a fling.
	 */
	volatile int scrollState;
	
	/**
	 * While true, expand and fold requests in handleItemAction are ignored.
	 */
	boolean itemBusy;
	
	/**
	 * Cleared when a pin or unpin request is sent; while false, further pin or unpin taps only
	 * show a "too frequent" toast.
	 */
	boolean operationAllowed = true;

	/**
	 * Adapter position of the first visible row at the previous onScroll; together with
	 * firstItemOffset it tells scroll direction.
	 */
	private int firstVisibleItem = 0;

	/**
	 * Top pixel of the first visible child at the previous onScroll; it is compared only when the
	 * first position is unchanged.
	 */
	private int firstItemOffset = 0;

	/**
	 * Position that getView binds in the selected state; -1 selects none.
	 */
	int selectedPosition = -1;

	/**
	 * Song ID the shared player reports, refreshed from AppCleanup; -1 means none. Rows compare
	 * their entity ID with it to decide between toggling pause and starting a new song.
	 */
	private int currentPlayingId = -1;

	/**
	 * Local view of whether playback is paused; the cover click uses it to pick play or pause for
	 * the current song.
	 */
	private boolean isPaused = true;

	private Handler handler = new Handler();

	/**
	 * Full top bar height, used as the container's pull tolerance and as the distance the list is
	 * shifted on flings.
	 */
	private int topTolerance = 0;

	TelephonyManager telephonyManager;

	PhoneCallListener phoneCallListener = null;

	/**
	 * Set by OutgoingCallReceiver and cleared by PhoneCallListener when the phone returns to idle.
	 */
	private boolean outgoingCall = false;

	/**
	 * Remembers that an outgoing call stopped running playback, so idle can resume it.
	 */
	private boolean resumeAfterCall = false;

	OutgoingCallReceiver outgoingCallReceiver;

	private PlayProgressListener progressListener;

	Bundle extras;
	
	/**
	 * Read from the launch extras (default 1). It selects the loading behaviour, gates analytics,
	 * and when not 1 lets stack events through for any activity ID.
	 */
	int woStatus = 1;
	
	int userId = 0;
	
	private String userName = "";

	long lastTime;
	
	/**
	 * Set in initViews when woStatus is 2 and cleared by item actions and window selection;
	 * onResume and onPause report analytics only while it is set and woStatus is 1.
	 */
	private boolean pendingStatsResume = false;
	
	/** 微信是否安装 */
	private boolean wechatInstalled = true;
	
	/**小米是否安装 */
	private boolean xiaomiInstalled = true;
	
	private ShareDialog shareDialog;
	
	private Mp3StreamPlayer musicPlayer;
	
	private PlaybackReceiver playbackReceiver;
	
	private ImageButton backButton;
	
	/**
	 * Forwards results to the open share dialog so it can finish flows it handles; without a
	 * dialog, results are dropped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (shareDialog != null) {
			shareDialog.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Builds the views, resets the scroll-direction baseline, and schedules a delayed reload. The
	 * receiver must be created here because onStart, which runs next, registers it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.zuopin_new_activity);
		initViews();
		firstVisibleItem = 0;
		firstItemOffset = 0;
		scheduleRefresh();
		playbackReceiver = new PlaybackReceiver();
	}
	
	/**
	 * 维护歌曲操作
	 * @param entity 歌曲的基本信息
	 */
	public void sendSongOperation(int action, ZuopinEntity entity){
		String service = "";
		String method = "";
		String args = "";
		if(null != entity){
			if (action == 2) {
				service = "UserMusicService.aspx";
				method = "recordoperate";
				args = "RecordID=" + entity.getSongID() + "&Type=" + action;
			} else if (action == 3) {
				service = "UserMusicService.aspx";
				method = "setusermusicstick";
				args = "UserID=" + userId + "&MusicID="
						+ entity.getSongID() + "&MusicName="
						+ URLEncoder.encode(entity.getSongName());
			} else if (action == 4) {
				service = "UserMusicService.aspx";
				method = "cancelmusicstick";
				args = "UserID=" + userId + "&MusicID="
						+ entity.getSongID();
			} 
			
			new ServiceRequest(service, method, args).execute(new SongActionResponseHandler(this, action));
		}
	}
	
	/**
	 * 构造提示消息
	 */
	public String buildLimitMessage(int num, int type) {
		String msg = "";
		if (type == 3) {
			msg = String.format("您今天还剩%d次设置主打歌曲的机会", num);
		} else if (type == 2) {
			msg = "您今天设置主打歌曲的次数用完";
		}
		return msg;
	}

	/**
	 * Expects the launching intent to carry extras: UserID defaults to 0, which later makes
	 * loadSongs show an error toast instead of requesting, and WoStatus defaults to 1.
	 */
	private void initViews()

	{
		extras = getIntent().getExtras();
		
		userId = extras.getInt("UserID", 0);
		userName = extras.getString("UserName");
		woStatus = extras.getInt("WoStatus", 1);
		Logger2.log("SelectZuopinAty", "Zuopin   username = " + userName);
		// With woStatus 2, analytics resume is deferred until a lifecycle or window-selection
		// callback clears the flag.
		if(woStatus == 2){
			pendingStatsResume = true;
		}
		
		findViewById(R.id.zuopin_container).setBackgroundResource(
				R.drawable.new_set_bg);
		findViewById(R.id.zuopin_container).setPadding(0, 0, 0, 0);
		// Computed before the container and list are configured because both the pull tolerance
		// and the fling shifts use it.
		topTolerance = ScreenUtil2.getTopBarFullHeight(this);
		
		backButton = (ImageButton)findViewById(R.id.topbar_btn_back);
		backButton.setOnClickListener(new SelectZuopinCloseListener(this));
		
		((TextView)findViewById(R.id.topbar_txt_title)).setText("我的作品");
		container = (PullnReleaseContainer) findViewById(R.id.zuopin_container);
		// Pulling up is disabled; more rows come from the footer in onScroll instead.
		container.setCanPullUpLongList(false);
		container.setOnMenuStatusListenter(new SelectZuopinFooterModeProvider(this));
		container.setmTopTolerance(topTolerance);
		
		listView = (PullnReleaseListView) findViewById(R.id.zuopin_listview);
		// Inflated without a parent and hidden; onScroll shows it only once it reaches the bottom
		// of the list.
		footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null);
        footerView.hideAll();
        footerView.setOnClickListener(new SelectZuopinFooterClickListener(this));
		listView.addFooterView(footerView);
        
		listView.setOnItemClickListener(new SelectZuopinItemClickListener(this));

		songAdapter = new SongListAdapter();
		SelectZuopinItemViewFactory factory = new SelectZuopinItemViewFactory(this);
		// The wrapper owns the checked (expanded) position that handleItemAction sets; row views
		// come from the factory around songAdapter's items.
		listAdapter = new CheckableWrapperAdapter(songAdapter, factory);
		listView.setAdapter(listAdapter);
		listView.setOnScrollListener(this);
		
		// Presence of two sharing apps, checked by package name.
		wechatInstalled = PackageUtils.isPackageInstalled("com.tencent.mm", this);
		xiaomiInstalled = PackageUtils.isPackageInstalled("com.xiaomi.channel", this);
		
		// Pulling down past the tolerance runs this task as a reload from the top edge.
		SelectZuopinAsyncLoader topTask = new SelectZuopinAsyncLoader(this, EdgeTask.Edge.TOP);
		container.setTopTask(topTask);
		

		loadingProgress = (LoadingDataProgress) findViewById(R.id.zuopin_loading);
		// Hidden at first. woStatus 1 only enables it so onWindowSelected can show it later, while
		// woStatus 2 shows it at once.
		loadingProgress.setVisibility(View.GONE);
		if (woStatus == 1) {
			Logger2.log("SelectZuopinAty", "载入本地数据失败");
			if (loadingProgress != null) {
				loadingProgress.setEnable(true);
			}
		} else if (woStatus == 2) {
			if (loadingProgress != null) {
				loadingProgress.setEnable(true);
				loadingProgress.showLoading("移动练歌房", 0);
			}
			// Picks up the song already playing so getView can mark its row. The extra
			// scheduleRefresh merges with the one in onCreate, because each call removes the
			// pending run; only one reload happens, 200 ms after the last call.
			currentPlayingId = AppCleanup.getCurrentSongId();
			scheduleRefresh();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplies the pull tolerance when this window gains focus while the parent group is not
		// active.
		if (hasFocus && !isParentGroupActive()) {
			container.setTopTolerance(topTolerance);
		}
	}

	void setLoadingVisible(int visibility) {
		if (loadingProgress != null) {
			loadingProgress.setVisibility(visibility);
		}
	}

	/**
	 * Converts an adapter position to a ListView child index; for example, position 12 with first
	 * visible position 10 gives child 2. Rows off screen give an index for which getChildAt
	 * returns null.
	 */
	private int toChildIndex(int itemIndex) {
		return itemIndex - listView.getFirstVisiblePosition();
	}
	
	/**
	 * 处理列表项上的事件
	 */
	public void handleItemAction(int action, int index) {

		pendingStatsResume = false;

		switch (action) {
		case R.id.zuopin_item_expand:
			Log.d("SelectZuopinAty", "item position="+index);
			if (!itemBusy) {
				int clickIndex = toChildIndex(index);
				Log.d("SelectZuopinAty", "click index = " + clickIndex);
				View v = listView.getChildAt(clickIndex);

				// A MediaController row that is not playing is locked and the checked position
				// cleared, which folds it and ends the case. A playing row, or any other row, goes
				// on to be expanded.
				if (v != null && v instanceof MediaController) {
					if (!((MediaController) v).isPlaying()) {
						((MediaController) v).setLocked(true);
						Log.d("SelectZuopinAty", "fold index = " + clickIndex);
						listAdapter.setCheckedPosition(-1);
						break;
					} else
					 {
						((MediaController) v).setVisible(true);
						Log.d("SelectZuopinAty", "expand index = " + clickIndex);
					} 
				}
				// Locks every other visible MediaController row, so only the tapped row stays open
				// once the wrapper marks it checked.
				int i;
				for (i = 0; i < listView.getChildCount(); i++) {
					if (i != clickIndex) {
						v = listView.getChildAt(i);
						if (v != null && v instanceof MediaController) {
							((MediaController) v).setLocked(true);
						}
					}
				}
				listAdapter.setCheckedPosition(index);
			}
			break;

		
		
		case R.id.zuopin_item_main:
			ZuopinZuopinNewItemView zuopinZuopinNewItemView = (ZuopinZuopinNewItemView) listView.findViewWithTag(index);
			ZuopinEntity entity = zuopinZuopinNewItemView.getZuopinEntity();
			if(entity != null){
				// Only one pin request at a time: the flag is dropped before sending, so repeat
				// taps get the toast.
				if(operationAllowed){
					operationAllowed = false;
					sendSongOperation(3, entity);
				}else{
					ToastUtils.showShort(this, "您操作的太频繁了，请稍后再操作");
				}
				
			}
			break;
		case R.id.zuopin_item_main_cancel:
			zuopinZuopinNewItemView = (ZuopinZuopinNewItemView) listView.findViewWithTag(index);
			entity = zuopinZuopinNewItemView.getZuopinEntity();
			if(entity != null){
				if(operationAllowed){
					operationAllowed = false;
					sendSongOperation(4, entity);
				}else{
					ToastUtils.showShort(this, "您操作的太频繁了，请稍后再操作");
				}
			}
			break;
		case R.id.zuopin_item_share:
			entity = ((ZuopinZuopinNewItemView) listView.findViewWithTag(index)).getZuopinEntity();
			if (entity != null) {
				String songName = entity.getSongName();
				ImageSource songPic = entity.getSongPic100();
				// Sharing needs a 100-pixel picture. Without one, nothing is shown.
				if (songPic != null) {
					// Uses the image's full URL when it has a folder; otherwise it builds a
					// per-user photo path from the user ID and the encoded file name.
					String picUrl = songPic.hasFolder() ? songPic.getFullUrl()
							: "http://www.songshare.example/userdata/" + entity.getUserID() + "/photo/"
							+ URLEncoder.encode(songPic.getFileName());
					SongInfo shareInfo = new SongInfo();
					shareInfo.setSongId(entity.getSongID());
					shareInfo.setSongName(songName == null ? "" : songName);
					shareInfo.setSongThumb(picUrl);
					shareInfo.setSongUrl(entity.getSongPath() != null ? entity.getSongPath().getFullUrl() : "");
					shareInfo.setSongDuration((int) entity.getMusicTime());
					// SongInfo fields are reused: file length goes in status, listen count in
					// level, flower count in flag, the chorus flag in checked, and the chorus
					// partner's ID, nickname and avatar in the city fields.
					shareInfo.setSongStatus((int) entity.getFileLength());
					shareInfo.setSongLevel(entity.getListenCount());
					shareInfo.setSongFlag(entity.getSongFlowersCount());
					shareInfo.setUserId(entity.getUserID());
					shareInfo.setUserName(entity.getUserNickName() == null ? "" : entity.getUserNickName());
					shareInfo.setUserAvatar(entity.getUserHeadPath() != null ? entity.getUserHeadPath().getFullUrl() : "");
					shareInfo.setChecked(entity.isChorus());
					shareInfo.setCityId(entity.getChorusSourceUserId());
					shareInfo.setCityName(entity.getChorusUserNickName());
					shareInfo.setCityUrl(entity.getChorusUserHead100Path() != null
							? entity.getChorusUserHead100Path().getFullUrl() : "");
					shareInfo.setRoomName(entity.getSongOrigin());
					// Dismisses any earlier dialog first, so shareDialog always refers to the one
					// on screen, which onActivityResult and onDestroy rely on.
					if (shareDialog != null) {
						shareDialog.dismiss();
					}
					shareDialog = new ShareDialog.ShareBuilder(this, null).setShareContent(shareInfo).build();
					shareDialog.show();
				}
			}
			break;
		case R.id.zuopin_item_delete:
			zuopinZuopinNewItemView = (ZuopinZuopinNewItemView) listView.findViewWithTag(index);
			ZuopinEntity normalEntity = zuopinZuopinNewItemView.getZuopinEntity();
			if(normalEntity != null){
		  		// Pauses playback before asking for confirmation, and marks the local state paused
		  		// to match.
		  		MusicPlayControl.pause(this);
		  		isPaused = true;
				LayoutInflater layoutInflater = LayoutInflater.from(this);
				LinearLayout linearLayout = (LinearLayout) layoutInflater
						.inflate(R.layout.zuopin_delete_popup, null);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
				// The popup slides up from the bottom using the given enter and exit animations.
				AnimatedPopup popup = new AnimatedPopup(this,
						linearLayout, layoutParams, R.anim.trans_up_in,
						R.anim.trans_down_out);
				Button deleteButton = (Button)linearLayout.findViewById(R.id.zuopin_bttn_delete);
				// Confirm and cancel each receive the popup and the entity, so they can close it
				// and act on that song.
				deleteButton.setOnClickListener(new SelectZuopinConfirmListener(this, popup,normalEntity));
				Button cancelButton = (Button)linearLayout.findViewById(R.id.zuopin_bttn_cancel);
				cancelButton.setOnClickListener(new SelectZuopinCancelListener(this, popup,normalEntity));
				// Shown over the host activity's decor view, so the parent group must be present
				// here.
				popup.showAtLocation(getParentGroup().getHostActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * Acts only when a fling starts and the parent group is not active. If the list moves back
	 * toward the top and its top is above topTolerance, it is pushed down to the tolerance; for
	 * example, top 20 with tolerance 75 moves it by 55. If it scrolls down while below 0, it is
	 * moved up by the full tolerance.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;

		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			boolean parentGroupActive= isParentGroupActive();
			if (!parentGroupActive && listView.getTop() < topTolerance && !scrolledDown) {
				int offset = topTolerance - listView.getTop();
				listView.offsetTopAndBottom(offset);
			} else if (!parentGroupActive && listView.getTop() > 0 && scrolledDown) {
				listView.offsetTopAndBottom(-topTolerance);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisible,
			int visibleItemCount, int totalItemCount) {
		// The footer counts as reached when it is the last child and its bottom is at or past the
		// list height. Only status 0 starts a load, so a load already in progress is not repeated.
		// Mode 1 asks for the next page.
		if(footerView != null && view.getChildAt(view.getChildCount()-1) == footerView
				&& footerView.getBottom() >= listView.getHeight()){
			if(footerView.getStatus() == 0){
				footerView.showLoading();
				//最多每页加载30个
				songAdapter.loadSongs(null, userId, 1, true);
			}
		}else{
			// Away from the bottom, footer statuses 2 and 3 are cleared; any other status is left
			// as it is.
			if((footerView.getStatus() == 2) || footerView.getStatus() == 3){
				footerView.hideAll();
			}
			
		}
		int curFirstItem = view.getFirstVisiblePosition();
		View first = view.getChildAt(0);
		Logger2.log("SelectZuopinAty", "onscrolling");
		if (first != null) {
			int offset = first.getTop();
			Logger2.log("SelectZuopinAty", "diangeonscroll curFirstItem = " + curFirstItem +
					"   firstItem = " + firstVisibleItem + "   curOffset = " +
					offset + "   offset = " + firstItemOffset);
			// Direction comes from position first and then pixel offset. For example, position 3
			// at offset -10 followed by position 3 at offset -40 means the content moved down.
			if (curFirstItem > firstVisibleItem
					|| (curFirstItem == firstVisibleItem && offset < firstItemOffset)) {
				scrolledDown = true;
				// While the list is still shifted below 0, scrolling down pops the window event
				// and returns without saving the new baseline, so the next call compares against
				// the old position.
				if (listView.getTop() > 0) {
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						onStackPop(8);
					}
					return;
				} else {
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						onStackPush(8);
					}
				}
			}
			if (curFirstItem < firstVisibleItem
					|| (curFirstItem == firstVisibleItem && offset > firstItemOffset)) {
				scrolledDown = false;
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					onStackPop(8);
				}
			}
			// Saves the baseline only when a first child exists; an empty list keeps the previous
			// values.
			firstVisibleItem = curFirstItem;
			firstItemOffset = offset;
		}

	}
	
	@Override
	public void onStackPush(int activityId) {
		// Forwards only events for this activity's own ID, except that any ID passes when woStatus
		// is not 1. A missing parent group drops the event.
		if ((activityId == getActivityId() || woStatus != 1)
				&& getParentGroup() != null) {
			getParentGroup().onWindowCreated(activityId);
		}
	}

	@Override
	protected void onStackPop(int activityId) {
		if ((activityId == getActivityId() || woStatus != 1)
				&& getParentGroup() != null) {
			getParentGroup().onWindowDestroyed(activityId);
		}
	}

	@Override
	protected void onStackClear(int activityId) {
		if ((activityId == getActivityId() || woStatus != 1)
				&& getParentGroup() != null) {
			getParentGroup().onWindowPaused(activityId);
		}
	}

    /**
     * Created as a field initializer, so it exists before onCreate calls scheduleRefresh and the
     * null check passes.
     */
    private Runnable refreshTask = new SelectZuopinReloadRunnable(this);
    
	/** 延迟200毫秒执行刷新任务 */
	public void scheduleRefresh() {
		if (refreshTask != null) {
			handler.removeCallbacks(refreshTask);
			handler.postDelayed(refreshTask, 200L);
		}
	}


	/**
	 * Tracks registration so that register and unregister run at most once each; the platform
	 * throws when unregistering a receiver that is not registered.
	 */
	private boolean receiverRegistered = false;
	
	
	private class PlaybackReceiver extends PlayerStatusReceiver {

		/**
		 * Resets the cached index so the first lookup scans the adapter, then adds the app's
		 * phone-state actions to the base player filter.
		 */
		public void register() {
			tagIndex = -1;
			if (!receiverRegistered) {
				IntentFilter statusFilter = createFilter();
				statusFilter.addAction("com.pelmezo.ktvdaren.phone.state.idle");
				statusFilter.addAction("com.pelmezo.ktvdaren.phone.state.offhook");
				statusFilter.addAction("com.pelmezo.ktvdaren.phone.state.ringing");
				statusFilter.addAction("com.pelmezo.ktvdaren.phone.outgoing");
				registerReceiver(this, statusFilter);
			}
			receiverRegistered = true;
		}

		public void unregister() {
			if (receiverRegistered) {
				unregisterReceiver(this);
			}
			receiverRegistered = false;
		}
		
		/**
		 * Cached adapter position of the playing song's row; -1 when unknown.
		 */
		private int tagIndex;
		
		/**
		 * Keeps the cached index while the visible row at that tag still holds currentPlayingId.
		 * Otherwise it scans the adapter and takes the first matching ID, or -1 if none matches.
		 * The local named match is true when the cache is stale.
		 */
		public int findPlayingIndex() {
			currentView = listView.findViewWithTag(tagIndex);
			boolean match;
			if (currentView != null && (currentView instanceof ZuopinZuopinNewItemView)) {
				ZuopinZuopinNewItemView itemView = (ZuopinZuopinNewItemView) (currentView);
				ZuopinEntity entity = (ZuopinEntity)itemView.getZuopinEntity();
				match = entity != null ? (currentPlayingId == entity.getSongID()? false : true) : true; 
			} else {
				match = true;
			}
			if (match) {
				tagIndex = -1;
				
				for(int i = 0; i < songAdapter.getCount(); i++){
					Object item = songAdapter.getItem(i);
					if(item instanceof ZuopinEntity){
						ZuopinEntity curEntity = (ZuopinEntity)item;
						if(curEntity.getSongID() == currentPlayingId){
							tagIndex = i;
							break;
						}
					}
				}
			}
			return tagIndex;
		}

		private View currentView;

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action == null) {
				return;
			}

			Log.d("SelectZuopinAty", "action = " + action);
			// Refreshes the playing ID before the lookup, so each broadcast acts on the player's
			// current song rather than the last one this screen started.
			currentPlayingId = AppCleanup.getCurrentSongId();
			int playingIndex = findPlayingIndex();
			Log.d("SelectZuopinAty", "Tag = " + playingIndex + " , mCurPlayMusicId = " + currentPlayingId);

			// Only a playing row that is found and on screen is updated; otherwise the broadcast
			// only refreshes the ID.
			if (tagIndex >= 0) {
				currentView = listView
						.findViewWithTag(tagIndex);
				if (currentView != null
						&& (currentView instanceof ZuopinZuopinNewItemView)) {

					ZuopinZuopinNewItemView itemView = (ZuopinZuopinNewItemView) (currentView);
					if ("com.pelmezo.ktvdaren.musicplayer.status.buffer_percent"
							.equals(action)) {
						int percent = intent.getIntExtra("percent", 0);
						itemView.getmSongPlayTime().setVisibility(View.VISIBLE);
						// -1 shows a connecting message; any other value is shown as a buffer
						// percentage.
						if (percent == -1) {
							itemView.getmSongPlayTime().setText("连接中...");
						} else if (percent >= 0 || percent <= 100) {// 缓存百分比0-100
							itemView.getmSongPlayTime().setText("缓冲" + percent+"%");
						}
					} else if ("com.pelmezo.ktvdaren.musicplayer.status.cancel"
							.equals(action)) {
						itemView.getmSongImage().setImageResource(R.drawable.dongtai_pause);
						itemView.resetPlayTime();
						currentPlayingId = -1;
					} else if ("com.pelmezo.ktvdaren.musicplayer.status.complete"
							.equals(action)) {
						itemView.getmSongImage().setImageResource(R.drawable.dongtai_pause);
						itemView.resetPlayTime();
						currentPlayingId = -1;
					} else if ("com.pelmezo.ktvdaren.musicplayer.status.dead"
							.equals(action)) {
						int result = intent.getIntExtra("result", 0);
						// Only result -16 resets the row; other results are ignored.
						if (result == -16) {
							itemView.getmSongImage().setImageResource(R.drawable.dongtai_pause);
							itemView.resetPlayTime();
							currentPlayingId = -1;
						}
					} else if ("com.pelmezo.ktvdaren.musicplayer.status.download_progress"
							.equals(action)) {

					} else if ("com.pelmezo.ktvdaren.musicplayer.data.get_playlist"
							.equals(action)) {

					} else if ("com.pelmezo.ktvdaren.musicplayer.status.play_progress"
							.equals(action)) {
						int duration = intent.getIntExtra("duration", 0);
						int curPos = intent.getIntExtra("curPos", 0);
						// Progress with a zero duration is skipped.
						if (duration > 0) {
							itemView.updatePlayTime(curPos, duration);
						}
					} else if ("com.pelmezo.ktvdaren.musicplayer.status.status_changed"
							.equals(action)) {
						
						int status = intent.getIntExtra("status", 0);
						// Status 1 shows the playing icon and clears isPaused; status 2 shows the
						// paused icon and sets it. Other statuses change nothing.
						switch (status) {
							case 1 :
								isPaused = false;
								itemView.getmSongImage().setImageResource(R.drawable.dongtai_play);
								break;
							case 2 :
								isPaused = true;
								itemView.getmSongImage().setImageResource(R.drawable.dongtai_pause);	
								break;
						}
					} else if ("com.pelmezo.ktvdaren.phone.state.idle".equals(action)) {
						
					} else if ("com.pelmezo.ktvdaren.phone.state.offhook".equals(action)) {
						
					} else if ("com.pelmezo.ktvdaren.phone.state.ringing".equals(action)) {
						// A ringing or outgoing call marks the screen paused only when the player
						// was not already paused.
						if (!AppCleanup.isPaused()) {
							isPaused = true;
						}
					} else if ("com.pelmezo.ktvdaren.phone.outgoing".equals(action)) {
						if (!AppCleanup.isPaused()) {
							isPaused = true;
						}
					}
				} else {
					Log.d("SelectZuopinAty", "控件不在视图内");
				}
			}
		}
	}




	/**
	 * Replays only when the entity is the player's current song; any other entity is ignored.
	 */
	public void onSongPlayed(ZuopinEntity entity) {
		if (entity != null && entity.getSongID() == AppCleanup.getCurrentSongId()) {
			MusicPlayControl.playItem(this, new WorkItemWrapper(entity));
			isPaused = false;
		}
	}

	/**
	 * Stops the player only when the entity is its current song.
	 */
	public void onSongStopped(ZuopinEntity entity) {
		if (entity != null && entity.getSongID() == AppCleanup.getCurrentSongId()) {
			MusicPlayControl.stop(this);
		}
	}

	
	public boolean isParentGroupActive() {
		return getParentGroup() != null && getParentGroup().isGroupActive();
	}

	/**
	 * Registers while visible, so row updates arrive only between onStart and onStop.
	 */
	@Override
	protected void onStart() {
		Logger2.log("SelectZuopinAty", "onStart");
		super.onStart();
		if (playbackReceiver != null && !receiverRegistered) {
			playbackReceiver.register();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playbackReceiver != null && receiverRegistered) {
			playbackReceiver.unregister();
		}
	}
	
	@Override
	protected void onRestart() {
		Logger2.log("SelectZuopinAty", "onReStart");
		super.onRestart();
	}


	/**
	 * Shows the loading indicator if initViews enabled it and re-reads the playing song. Clearing
	 * pendingStatsResume first means analytics resume here depends only on woStatus being 1.
	 */
	@Override
	public void onWindowSelected() {
		super.onWindowSelected();
		
		if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
			loadingProgress.showLoading("移动练歌房", 0);
		}
		currentPlayingId = AppCleanup.getCurrentSongId();
		Log.d("MobclickAgent", "IndividualRoom新作品::onWindowsSelected");
		pendingStatsResume = false;
		if(woStatus == 1 && !pendingStatsResume){
			com.umeng.analytics.MobclickAgent.onResume(this);
		}
	}


	@Override
	public void onWindowDeselected() {
		super.onWindowDeselected();
		Log.d("MobclickAgent", "IndividualRoom新作品::onWindowsLostSelected");
		// Matches onWindowSelected: analytics pause is sent for woStatus 1 once no resume is
		// pending.
		if(woStatus == 1 && !pendingStatsResume){
			com.umeng.analytics.MobclickAgent.onPause(this);
		}
	}
	
	@Override
	protected void onResume() {
		Log.d("MobclickAgent", "新作品onResume");
		super.onResume();
		// Reports resume only while a resume is still pending and then clears it, so later resumes
		// go through window selection instead.
		if(woStatus == 1 && pendingStatsResume){
			com.umeng.analytics.MobclickAgent.onResume(this);
			pendingStatsResume = false;
		}
	}

	@Override
	protected void onPause() {
		Log.d("MobclickAgent", "新作品onPause");
		super.onPause();
		if(woStatus == 1 && pendingStatsResume){
			com.umeng.analytics.MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses the share dialog before the window is torn down.
		if (shareDialog != null) {
			shareDialog.dismiss();
		}
		super.onDestroy();
		// Stops phone-state callbacks and unregisters the outgoing-call receiver, but only if they
		// were created.
		if (telephonyManager != null && phoneCallListener != null) {
			telephonyManager.listen(phoneCallListener,
					PhoneStateListener.LISTEN_NONE);
		}
		if (outgoingCallReceiver != null) {
			unregisterReceiver(outgoingCallReceiver);
		}
	}

	@Override
	public void finish() {
		Logger2.log("SelectZuopinAty",  "finish");
		// Detaches the progress listener so the player no longer calls back into this screen.
		if (musicPlayer != null && progressListener != null) {
			musicPlayer.removeListener(progressListener);
		}
		super.finish();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Recycles bitmaps across the window tree when this screen loses selection;
	 * notifySelectionChanged restores them.
	 */
	@Override
	public void clearSelection() {
		super.clearSelection();
		BitmapViewHelper.recycleViewTree(this.getWindow().getDecorView());
	}

	@Override
	public void notifySelectionChanged() {
		super.notifySelectionChanged();
		BitmapViewHelper.restoreViewTree(this.getWindow().getDecorView());
	}

	/**
	 * On a new outgoing call, marks the owner as calling and, if its player is running, stops it
	 * and records that it should resume. owner must be assigned before any broadcast arrives.
	 */
	class OutgoingCallReceiver extends BroadcastReceiver {
		SelectZuopinAty owner;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				owner.outgoingCall = true;
				Log.d("PlaysongActivity", "onReceive");
				if (owner.musicPlayer != null
						&& !owner.musicPlayer.isStoppedOrPaused()) {
					owner.resumeAfterCall = true;
					owner.musicPlayer.stop();
					owner.isPaused = true;
				}
			}
		}
	}

	/**
	 * A ringing call stops a running player and remembers to resume it. Idle after ringing resumes
	 * it if it is still stopped, and idle after an outgoing call resumes it through the owner's
	 * resumeAfterCall flag. owner must be assigned before use.
	 */
	class PhoneCallListener extends PhoneStateListener {
		SelectZuopinAty owner;
		private boolean wasRinging;
		private boolean resumePlayback;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				Logger2.log("PhoneCall", "空闲");
				if (wasRinging) {
					wasRinging = false;
					Logger2.log("PhoneCall", "来电后空闲");
					if (owner.musicPlayer != null
							&& owner.musicPlayer.isStoppedOrPaused()
							&& resumePlayback) {
						resumePlayback = false;
						owner.musicPlayer.resume();
					}
				}
				if (owner.outgoingCall) {// 是否是在去电过程中触发了phonestatereceiver
					owner.outgoingCall = false;
					Log.d("PlaysongActivity", "去电后空闲");
					if (owner.musicPlayer != null
							&& owner.musicPlayer.isStoppedOrPaused()
							&& owner.resumeAfterCall) {
						Log.d("PlaysongActivity", "去电后空闲播放");
						owner.resumeAfterCall = false;
						owner.musicPlayer.resume();
					}
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				Logger2.log("PhoneCall", "来电");
				wasRinging = true;
				if (owner.musicPlayer != null
						&& !owner.musicPlayer.isStoppedOrPaused()) {
					resumePlayback = true;
					owner.musicPlayer.stop();
					owner.isPaused = true;
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Logger2.log("PhoneCall", "摘机");
				break;
			}
		}
	}

	/**
	 * Player callbacks that update the row of playingId, found by view tag in the same way
	 * PlaybackReceiver does.
	 */
	public class PlayProgressListener implements Mp3StreamPlayer.PlayerListener {

		SelectZuopinAty owner;

		private int playingId;
		
		private int playingIndex;

		private ZuopinZuopinNewItemView currentItemView;
		
		/**
		 * Same cache-then-scan lookup as findPlayingIndex, except that the scan does not stop at
		 * the first hit, so duplicate IDs resolve to the last match.
		 */
		public int findPlayingPosition() {
			View currentView = owner.listView.findViewWithTag(playingIndex);
			boolean match;
			if (currentView != null && (currentView instanceof ZuopinZuopinNewItemView)) {
				ZuopinZuopinNewItemView itemView = (ZuopinZuopinNewItemView) (currentView);
				ZuopinEntity entity = (ZuopinEntity)itemView.getZuopinEntity();
				match = entity != null ? (playingId == entity.getSongID()? false : true) : true;
			} else {
				match = true;
			}
			if (match) {
				playingIndex = -1;
				for(int i = 0; i < owner.songAdapter.getCount(); i++){
					Object item = owner.songAdapter.getItem(i);
					if(item instanceof ZuopinEntity){
						ZuopinEntity entity = (ZuopinEntity)item;
						if(entity.getSongID() == playingId){
							playingIndex = i;
						}
					}
				}
			}
			return playingIndex;
		}
		
		@Override
		public void onResult(int result) {
			// Only result -16 resets the row and clears the owner's playing ID.
			if (result == -16) {
				findPlayingPosition();
				if (playingIndex >= 0) {
					currentItemView = (ZuopinZuopinNewItemView) owner.listView
							.findViewWithTag(playingIndex);
					if (currentItemView != null) {
						currentItemView.getmSongImage().setImageResource(R.drawable.dongtai_pause);
						currentItemView.resetPlayTime();
						owner.currentPlayingId = -1;
					} else {
						Logger2.log("SelectZuopinAty", "控件不在视图内");
					}
				}
			}
			
		}

		@Override
		public void onBufferProgress(int duration, int curPos) {
			findPlayingPosition();
			// Needs a positive duration and a known row before updating the time.
			if (duration > 0 && playingIndex >= 0) {
				currentItemView = (ZuopinZuopinNewItemView) owner.listView
						.findViewWithTag(playingIndex);
				if (currentItemView != null) {
					currentItemView.updatePlayTime(curPos, duration);
				} else {
					Logger2.log("SelectZuopinAty", "控件不在视图内");
				}
			}
		}

		@Override
		public void onBuffering(int percent) {
			Logger2.log("SelectZuopinAty",  "开始缓冲  " + percent);
			findPlayingPosition();
			if (playingIndex >= 0) {
				currentItemView = (ZuopinZuopinNewItemView) owner.listView
						.findViewWithTag(playingIndex);
				if (currentItemView != null) {
					currentItemView.getmSongPlayTime().setVisibility(View.VISIBLE);
					// -1 shows connecting and 0 to 100 shows a percentage; other values leave the
					// text unchanged.
					if (percent == -1) {
						currentItemView.getmSongPlayTime().setText("连接中...");
					} else if (percent >= 0 && percent <= 100) {// 缓存百分比0-100
						currentItemView.getmSongPlayTime().setText("缓冲" + percent + "%");
					}
				} else {
					Logger2.log("SelectZuopinAty", "控件不在视图内");
				}
			}
		}

		@Override
		public void onPlayProgress(int duration, int curPos) {
		}

		@Override
		public void onPlayStop() {
			findPlayingPosition();
			if (playingIndex >= 0) {
				currentItemView = (ZuopinZuopinNewItemView) owner.listView
						.findViewWithTag(playingIndex);
				if (currentItemView != null) {
					currentItemView.getmSongImage().setImageResource(R.drawable.dongtai_pause);
					currentItemView.resetPlayTime();
					owner.currentPlayingId = -1;
				} else {
					Logger2.log("SelectZuopinAty", "控件不在视图内");
				}
			}
		}

		@Override
		public void onPlayStart() {
			// Resets the row to the paused icon and clears the playing ID, the same way onPlayStop
			// does.
			Logger2.log("SelectZuopinAty", "播放取消 = " + playingId);
			findPlayingPosition();
			if (playingIndex >= 0) {
				currentItemView = (ZuopinZuopinNewItemView) owner.listView.findViewWithTag(playingIndex);
				if (currentItemView != null) {
					currentItemView.getmSongImage().setImageResource(R.drawable.dongtai_pause);
					currentItemView.resetPlayTime();
					owner.currentPlayingId = -1;
				} else {
					Logger2.log("SelectZuopinAty", "控件不在视图内");
				}
			}
		}

		@Override
		public void onStateChanged(int playStatus) {
			Logger2.log("SelectZuopinAty", "播放状态变化：" + playStatus);
			findPlayingPosition();
			if (playingIndex >= 0) {
				currentItemView = (ZuopinZuopinNewItemView) owner.listView
						.findViewWithTag(playingIndex);
				if (currentItemView != null) {
					// Status 1 shows the playing icon and clears the owner's isPaused; status 2
					// shows the paused icon and sets it.
					switch (playStatus) {
						case 1 :
							owner.isPaused = false;
							currentItemView.getmSongImage().setImageResource(R.drawable.dongtai_play);
							break;
						case 2 :
							owner.isPaused = true;
							currentItemView.getmSongImage().setImageResource(R.drawable.dongtai_pause);		
							break;
					}
				}
			}
		}
	}

	/**
	 * Holds the loaded works in page order. songs is created here and re-created lazily by every
	 * accessor, so reads never see null.
	 */
	public class SongListAdapter extends BaseAdapter {
		final SelectZuopinAty activity = SelectZuopinAty.this;

		private int mode = 0;

		private List<ZuopinEntity> songs;

		private ServiceRequest.RequestHandle pendingRequest;

		public SongListAdapter() {
			if (songs == null) {
				songs = new ArrayList<ZuopinEntity>();
			} else {
				songs.clear();
			}
		}

		public int getMode() {
			return mode;
		}

		public void setMode(int mode) {
			this.mode = mode;
		}

		/**
		 * A null list leaves the data as it is and sends no change notice. Either way it returns
		 * the new size, which paging uses.
		 */
		public int addSongs(ArrayList<ZuopinEntity> list) {
			if (songs == null) {
				songs = new ArrayList<ZuopinEntity>();
			}
			if (list == null) {
				return songs.size();
			} else {
				for (int i = 0; i < list.size(); i++) {
					songs.add(list.get(i));
				}
				this.notifyDataSetChanged();
			}
			return songs.size();
		}

		/**
		 * Sends no change notice; the caller must refresh the list afterwards.
		 */
		public void clearSongs() {
			if (songs != null) {
				songs.clear();
			} else {
				songs = new ArrayList<ZuopinEntity>();
			}
		}

		public int songCount() {
			return songs == null ? 0 : songs.size();
		}

		

		@Override
		public int getItemViewType(int position) {
			// Every row is type 1, which must stay below the type count of 2 for ListView's view
			// recycling.
			return 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			if (songs == null) {
				songs = new ArrayList<ZuopinEntity>();
			}
			return songs.size();

		}

		@Override
		public Object getItem(int position) {
			if (songs == null) {
				songs = new ArrayList<ZuopinEntity>();
			}
			// Positions out of range return null instead of throwing.
			return position >= 0 && position < songs.size() ? songs.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

			
		/**
		 * Cancels any pending request first, even for an unknown mode, so only the newest reply
		 * reaches the callback. Mode 0 loads page 1. Mode 1 computes ceil(count / 30) + 1, so 0
		 * rows gives 1, 30 gives 2 and 45 gives 3. Any other mode sends nothing.
		 */
		final void loadSongs(Runnable afterCompletor,  int userId, int loadMode, boolean runProcessView) {
			if (pendingRequest != null) {
				// cancel pending request
				pendingRequest.cancel();
			}
			int curPage = 1;
			if (loadMode == 0) {
				curPage = 1;
			} else if(loadMode == 1){
				curPage = songAdapter.songCount();
				curPage = (curPage + 30 - 1)/30;
				curPage = curPage + 1;
			} else {
				return;
			}
			// Without a user ID it only posts an error toast on the main thread and makes no
			// request.
			if (userId == 0) {
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new SelectZuopinNetworkErrorToast(this, runProcessView));
			} else {
				// RecordStart carries the page number, not a row offset, with 30 records per page.
				String story = "Userid=" + userId + "&IsCurUser=1&RecordStart="
						+ curPage + "&RecordCount=30";
				
				pendingRequest = new ServiceRequest("UserService.aspx", "searchusersongslist", story)
				.execute(new ZuopinListCallback(this, loadMode, runProcessView,
						afterCompletor));
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

	        // Inflates a row only when none is recycled; recycled rows are rebound below.
	        if (convertView == null) {
	        	convertView = (ZuopinZuopinNewItemView)LayoutInflater.from(SelectZuopinAty.this)
	                                        .inflate(R.layout.zuopin_zuopinnew_listitem,
	                                                parent, false);
	        }

			ZuopinZuopinNewItemView itemView = (ZuopinZuopinNewItemView) convertView;
			ZuopinEntity entity = (ZuopinEntity) getItem(position);
			
			// A row for the current song while the player is not paused marks the screen as
			// playing, so the next cover tap pauses.
			if (entity.getSongID() == currentPlayingId && !AppCleanup.isPaused()) {
				isPaused = false;
			}
			if (selectedPosition == position) {
				itemView.bindZuopin(entity, position, currentPlayingId, true, woStatus, false);
			} else {
				itemView.bindZuopin(entity, position, currentPlayingId, false, woStatus, false);
			}
			
			// A new listener per bind captures this position, so a recycled view always acts on
			// its current row.
			itemView.getmSongImage().setOnClickListener(new CoverClickListener(position));
			return convertView;
		}

		/**
		 * Cover taps are routed by view ID; only the cover image starts or toggles playback.
		 */
		public class CoverClickListener implements View.OnClickListener {
			private int songIndex;

			public CoverClickListener(int index) {
				songIndex = index;
			}

			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.zuopin_listitem :
					Logger2.log("ZuopinItemViewLOG", "点击控件其他部位");
					break;
				case R.id.zuopin_item_image :
					Logger2.log("ZuopinItemViewLOG", "点击专辑封面");
					ZuopinZuopinNewItemView itemView = (ZuopinZuopinNewItemView) listView.findViewWithTag(songIndex);
					// The row is looked up again by tag, and a row that is off screen does
					// nothing.
					if(itemView == null){
						return;
					}
					ZuopinEntity entity = itemView.getZuopinEntity();
					if(entity != null){
						Logger2.log("SelectZuopinAty",  "歌曲名称 = " + entity.getSongName() + "   Id = " + entity.getSongID());
						Logger2.log("SelectZuopinAty",  "mCurPlayMusicId = " + currentPlayingId);
						// Tapping the current song toggles between play and pause using isPaused
						// and does not open the player screen.
						if(currentPlayingId == entity.getSongID()){
							if(isPaused){
								Logger2.log("SelectZuopinAty",  "播放继续");
								MusicPlayControl.playItem(SelectZuopinAty.this, new WorkItemWrapper(entity));
								isPaused = false;
							}else{
								Logger2.log("SelectZuopinAty",  "播放暂停");
								MusicPlayControl.pause(SelectZuopinAty.this);
								isPaused = true;
							}
							return;
						}
						//完整歌曲信息
						int creatorId = entity.getUserID();
						entity.getSongPic100();
		                String songName = entity.getSongName();
		                String nickName = entity.getUserNickName();
		                int songId = entity.getSongID();
		                int duration = (int) entity.getMusicTime();
		                // File length is passed as status, as in the share data.
		                int status = (int) entity.getFileLength();
						ImageSource path = entity.getSongPath();
						Intent intent = new Intent(SelectZuopinAty.this, PlaySongAty.class);
						PlaySongAty.putUserExtras(intent, creatorId, nickName, entity.getUserHeadPath());
						PlaySongAty.putSongExtras(intent, songId, songName, entity.getListenCount(), entity.getSongFlowersCount(),
								status, duration, path, entity.getSongOrigin());
						PlaySongAty.putChorusExtras(intent, entity.isChorus(),
		                        entity.getChorusSourceUserId(), entity.getChorusUserNickName(),
		                		entity.getChorusUserHead100Path());
						
						// Hands the player screen's intent to MusicPlayControl and then marks this
						// song current and playing, so the next tap on it toggles pause.
						MusicPlayControl.playIntent(SelectZuopinAty.this, intent);
						currentPlayingId = itemView.getZuopinEntity().getSongID();
						isPaused = false;
					}
				}
			}
		}
	}
}
