/*
 * Shows a pull-to-refresh list of recommended songs for the class id passed in the launching
 * intent, loads it in pages of 30 through a ServiceRequest, and lets the user play, pause or open
 * songs and their users. One id, curPlayMusicId, tracks the active song. The adapter, the
 * player-status broadcast receiver, the playback listener and the click handlers all read and
 * write it, together with autoPlayPending, to decide which row shows progress and whether a tap
 * plays or pauses. Scrolling drives load-more through the footer view and, when the screen is
 * embedded rather than opened with the "single" extra, pushes or pops window slot 43 on the parent
 * group. onCreate builds the views and receivers, onStart and onStop register and unregister the
 * status receiver, and onDestroy releases the remaining listeners.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.RecommendMoreSongListItemView2;
import com.pelmezo.ktvdaren.services.PlayerStatusReceiver;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.FlagSwitch;
import com.pelmezo.ktvdaren.util.Mp3StreamPlayer;
import com.pelmezo.ktvdaren.util.MusicPlayControl;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.VideoInfo2;
import com.pelmezo.ktvdarenlib.model.VideoItemWrapper;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnScrollListener so onScroll can both trigger next-page loads and count scroll
 * direction for showing or hiding the surrounding bars.
 */
public class RecommendMoreListActivity extends BasicActivity implements AbsListView.OnScrollListener{

	static final String TAG = RecommendMoreListActivity.class.getSimpleName();

	/**
	 * Unregistered in onDestroy whenever it is non-null.
	 */
	OutgoingCallReceiver outgoingCallReceiver;
	private PlaySongListener playbackListener;
	private LoadingDataProgress loadingProgress;
	
	PullToRefreshListView listView;
	SongListAdapter adapter;
	ListFooterLoadView footerView;
	
	/**
	 * Backs the list with an in-memory list of VideoInfo2 that grows page by page; rows are
	 * matched to the playing song by comparing each item's getDuration() with curPlayMusicId.
	 */
	class SongListAdapter extends BaseAdapter{
		final RecommendMoreListActivity activity = RecommendMoreListActivity.this;
		
		private int pageMode = 0;
		private ArrayList<VideoInfo2> songs;
		ServiceRequest.RequestHandle loader;
		
		/**
		 * The constructor leaves songs null, so every reader below creates the list lazily before
		 * touching it.
		 */
		public SongListAdapter(){
			if (songs == null) {
				songs = new ArrayList<VideoInfo2>();
			}else{
				songs.clear();
			}
			if (songs != null) {
				songs = null;
			}
		}
		
		public int getPageMode(){
			return pageMode;
		}
		
		public void setPageMode(int mode){
			pageMode = mode;
		}
		
		/**
		 * Appends the page in order and redraws. A null page returns the current size without
		 * notifying, e.g. 30 held plus 30 added returns 60, while null returns 30.
		 */
		public int addSongs(List<VideoInfo2> videos){
			if (songs == null) {
				songs = new ArrayList<VideoInfo2>();
			}
			if (videos == null) {
				return songs.size();
			}else{
				for(int i = 0;i < videos.size();i++){
					songs.add(videos.get(i));
				}
				notifyDataSetChanged();
				return songs.size();
			}
			
		}
		
		/**
		 * Empties or creates the list but does not notify, so callers must redraw the list
		 * themselves.
		 */
		public void clearSongs(){
			if(songs != null)
				songs.clear();
			else
				songs = new ArrayList<VideoInfo2>(); 
		}

		@Override
		public int getCount() {
			// Creating the list here keeps getCount at 0 instead of throwing before the first page
			// arrives.
			if (songs == null) {
				songs = new ArrayList<VideoInfo2>();
			}
			return songs.size();
		}

		@Override
		public Object getItem(int position) {
			if (songs == null) {
				songs = new ArrayList<VideoInfo2>();
			}
			// Out-of-range positions, such as footer or header rows, return null, which getView
			// and the position scans treat as "no song".
			if (position >= 0 && position < songs.size()) {
				return songs.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; negative positions map to -1.
			if (position < 0) {
				return -1;
			} else {
				return position;
			}
		}
		
		/**
		 * mode 0 reloads the first page, mode 1 loads the next page.
		 */
		final void loadPage(final Runnable runnable,final int mode){
			if(loader != null)loader.cancel();//确保之前的任务被取消，然后执行新任务
			// The previous request is cancelled first, so a late reply from an older load cannot
			// append after a newer one has started.
			int page = 1;
			switch(mode){
			case 0:
				page = 1;
				break;
			case 1:
				// Rounds the held count up to whole pages of 30 and asks for the one after: 0
				// items gives page 1, 30 gives 2, 45 gives (45+29)/30+1 = 3.
				page = (adapter.getCount() + 30 - 1) / 30 + 1;
				break;
			default:
				return;//未定义的模式
			}
			
			String formatter = "TopClassId=%d&RecordStart=%d&RecordCount=%d";
			// RecordStart receives the page number and RecordCount is fixed at 30, matching the
			// page size used in the calculation above.
			String cond = String.format(formatter, classId,page, 30);

			// The handle is kept in loader so the next loadPage call can cancel it;
			// RankLoadCallback receives the mode and the optional runnable.
			loader = new ServiceRequest("RecommendService.aspx", "getrecommendmore", cond, new Object[0]).execute(
					new RankLoadCallback(this,mode,runnable));
		}
		
		/**
		 * Starts the cache-backed first load on the parallel executor; initViews calls it once
		 * with the class id from the extras.
		 */
		public void loadPageAsync(final int topClassId){
			new RecommendMoreRankCacheTask(this,topClassId).executeParallel();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecommendMoreSongListItemView2 view;
			// Rows are recycled. A convertView is reused as is, and bind plus fresh listeners
			// overwrite whatever it showed before.
			if (convertView == null) {
				LayoutInflater songInflater = LayoutInflater.from(getBaseContext());
				view = (RecommendMoreSongListItemView2) songInflater.inflate(R.layout.latest_upload_list_item,
						parent, false);
			}else{
				view = (RecommendMoreSongListItemView2)convertView;
			}
			VideoInfo2 song = (VideoInfo2)getItem(position);
			if (song != null) {
				// If this row is the active song and the app is not paused, autoPlayPending is
				// cleared so the next tap on the same song pauses instead of restarting it.
				if (song != null && song.getDuration() == curPlayMusicId && !AppCleanup.isPaused()) {
					autoPlayPending = false;
				}
				view.bind(song, position, curPlayMusicId);
				// One listener that carries this position is shared by the six tappable parts of
				// the row; onClick tells them apart by view id.
				final SongItemClickListener clickListener = new SongItemClickListener(position);
				view.getLayoutMusicContent().setOnClickListener(clickListener);
				view.getPublishUserImgView().setOnClickListener(clickListener);
				view.getChorusUserUmgView().setOnClickListener(clickListener);
				view.getTryListeneingView().setOnClickListener(clickListener);
				view.getSongCover().setOnClickListener(clickListener);
				view.getLayoutPlayPause().setOnClickListener(clickListener);
			}
			
			return view;
		}
		
	}
	
	

	/**
	 * Created at the end of onCreate, which runs before the first onStart, so the null check in
	 * onStart only guards calls made before creation.
	 */
	private MediaStateReceiver mediaStateReceiver;
	@Override
	protected void onStart() {
		super.onStart();
		// receiverRegistered is also checked inside register, so repeated onStart calls do not
		// register twice.
		if (mediaStateReceiver != null && !receiverRegistered) {
			mediaStateReceiver.register();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (mediaStateReceiver != null && receiverRegistered) {
			mediaStateReceiver.unregister();
		}
	}

	/**
	 * Shared by onStart, onStop and MediaStateReceiver to keep register and unregister calls
	 * paired.
	 */
	private boolean receiverRegistered = false;
	/**
	 * @说明：监听音乐播放状态，处理相关回调;
	 */
	private class MediaStateReceiver extends PlayerStatusReceiver{
		
		/**
		 * Last resolved row index of the playing song; it is reset to -1 on each register and
		 * whenever the tagged row no longer matches.
		 */
		private int position;
		private View itemView;
		
		/**
		 * Extends the base status filter with the app's own phone-state actions, so one receiver
		 * handles both player and call broadcasts.
		 */
		public void register(){
			position = -1;
			if (!receiverRegistered) {
				IntentFilter filter = createFilter();
				filter.addAction("com.pelmezo.ktvdaren.phone.state.idle");
				filter.addAction("com.pelmezo.ktvdaren.phone.state.offhook");
				filter.addAction("com.pelmezo.ktvdaren.phone.state.ringing");
				filter.addAction("com.pelmezo.ktvdaren.phone.outgoing");
				registerReceiver(this, filter);
			}
			receiverRegistered = true;
		}
		
		public void unregister(){
			if (receiverRegistered) {
				unregisterReceiver(this);
			}
			receiverRegistered = false;
		}
		
		/**
		 * Checks the row tagged with the cached position first and rescans the adapter only when
		 * that row is missing, of another type, or bound to another song. The scan stops at the
		 * first match, and -1 means the song is not in the list.
		 */
		public int findPlayingPosition(){
			itemView = listView.findViewWithTag(position);
			boolean isDifferentView = itemView == null || !(itemView instanceof RecommendMoreSongListItemView2);
			if (itemView instanceof RecommendMoreSongListItemView2) {
				RecommendMoreSongListItemView2 sv = (RecommendMoreSongListItemView2) itemView;
				if (sv.getEntity() == null || curPlayMusicId != sv.getEntity().getDuration()) {
					isDifferentView = true;
				}
			}
			
			if (isDifferentView) {
				position = -1;
				for(int i = 0; i < adapter.getCount(); i++){
					Object obj = adapter.getItem(i);
					if (obj instanceof VideoInfo2 && ((VideoInfo2)obj).getDuration() == curPlayMusicId) {
						position = i;
						break;
					}
				}
			}
			return position;
		}

		/**
		 * Each broadcast first refreshes curPlayMusicId from AppCleanup and then locates its row;
		 * broadcasts for songs outside the list, or for rows scrolled off screen, change nothing
		 * in the UI.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if(action == null)return;
			Log.d(TAG, "action = " + action);
			curPlayMusicId = AppCleanup.getCurrentSongId();
			findPlayingPosition();
			Log.d(TAG, "Tag = " + position + " , mCurPlayMusicId = " + curPlayMusicId);
			if (position >= 0) {
				itemView = listView.findViewWithTag(position);
				if (itemView != null && itemView instanceof RecommendMoreSongListItemView2) {
					
					RecommendMoreSongListItemView2 songView = (RecommendMoreSongListItemView2)itemView;
					
					if ("com.pelmezo.ktvdaren.musicplayer.status.buffer_percent".equals(action)) {
						intent.getIntExtra("percent", 0);
					}else if("com.pelmezo.ktvdaren.musicplayer.status.cancel".equals(action)){
						songView.resetProgress();
						curPlayMusicId = -1;
					}else if("com.pelmezo.ktvdaren.musicplayer.status.complete".equals(action)){
						songView.resetProgress();
						curPlayMusicId = -1;
					}else if("com.pelmezo.ktvdaren.musicplayer.status.dead".equals(action)){
						final int result = intent.getIntExtra("result", 0);
						if (result == -16) {
							songView.resetProgress();
							curPlayMusicId = -1;
						}
					}else if("com.pelmezo.ktvdaren.musicplayer.status.download_progress".equals(action)){
						final int totalLength  = intent.getIntExtra("totalLength", 0);
						final int receivedLength = intent.getIntExtra("receivedLength", 0);
						// Scales bytes received to the view's progress range. With 1000 bytes of
						// 4000 and a maximum of 100, the buffer bar is set to 25.
						int progress = (int)((float)receivedLength / (float)totalLength * songView.getProgressMaxValue());
						songView.updateBufferProgress(progress);
					}else if("com.pelmezo.ktvdaren.musicplayer.data.get_playlist".equals(action)){
						//播放列表消息不处理
					}else if("com.pelmezo.ktvdaren.musicplayer.status.play_progress".equals(action)){
						// Updated only when the reported duration is positive. curPos 30000 of
						// 120000 with a maximum of 100 gives 25.
						final int phase = intent.getIntExtra("duration", 0);
						final int curPos =  intent.getIntExtra("curPos", 0);
						if (phase > 0) {
							int progress = (int)((float)curPos / (float)phase * songView.getProgressMaxValue());
							songView.updateProgress(progress, curPos, phase);
						}
					}else if("com.pelmezo.ktvdaren.musicplayer.status.status_changed".equals(action)){
						int status = intent.getIntExtra("status", 0);
						Log.d(TAG, "status = " + status);
						// Status 1 shows the paused state and clears autoPlayPending; status 2
						// shows playing and sets it. Other values leave the row unchanged.
						switch(status){
						case 1:
							autoPlayPending = false;
							songView.showPausedState();
							break;
						case 2:
							autoPlayPending = true;
							songView.showPlayingState();
							break;
						default:
							break;
						}
					}else if("com.pelmezo.ktvdaren.phone.state.idle".equals(action) || "com.pelmezo.ktvdaren.phone.state.offhook".equals(action)){
						//do nothing
					}else if("com.pelmezo.ktvdaren.phone.state.ringing".equals(action)){
						// An incoming ring or an outgoing call sets autoPlayPending only while the
						// app is not paused, so the next tap on that row plays again.
						if (!AppCleanup.isPaused()) {
							autoPlayPending = true;
						}
					}else if("com.pelmezo.ktvdaren.phone.outgoing".equals(action)){
						if (!AppCleanup.isPaused()) {
							autoPlayPending = true;
						}
					}
				}else{
					Log.d(TAG, "控件不在视图内");
				}
			}
		}
	}
	

	/**
	 * The brief loading indicator appears only when both loadSucceeded and footLoadState are 0.
	 * Both start at 2, so until something sets them the indicator is hidden.
	 */
	final void refreshLoadingState(){
		if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
			if (loadSucceeded == 0 && footLoadState == 0) {
				loadingProgress.showLoadingBriefly("", 0);
			}else{
				loadingProgress.hideLoading();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before the receiver and reload, because scheduleReload and later
		// callbacks use listView and adapter, which it creates.
		setContentView(R.layout.recommend_more_song_activity);
		initViews();
		final String CLASS_NAME = "com.pelmezo.ktvdaren.activities.DongtaiTabActivity";
		IntentFilter contentFilter = new IntentFilter(CLASS_NAME);
		dongtaiReceiver = new DongtaiReceiver();
		registerReceiver(dongtaiReceiver, contentFilter);
		// Posts the first delayed reload. The status receiver is only created afterwards and is
		// registered by onStart, not here.
		scheduleReload();
		mediaStateReceiver = new MediaStateReceiver();
	}

	private View backButton;
	private TextView titleView;
	private String title;
	/**
	 * Filled from the "Type" extra and not read again in the shown code.
	 */
	private int type = -1;
	/**
	 * Stays -1 without extras, and 0 when extras are present but lack "ClassId"; it is sent as
	 * TopClassId in every page request.
	 */
	int classId = -1;
	int footLoadState = 2;
	int loadSucceeded = 2;
	int bottomFooterHeight = 0;
	/**
	 * True when the screen was opened standalone with its own top bar. When false, the screen is
	 * embedded and scroll gestures push or pop slot 43 on the parent group.
	 */
	boolean single = false;
	private void initViews() {
		// Absent extras keep the defaults: classId -1, no title and embedded mode.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getInt("Type",0);
			classId = bundle.getInt("ClassId",0);
			title = bundle.getString("Title");
			single = bundle.getBoolean("single",false);
		}
		listView = (PullToRefreshListView)findViewById(R.id.recommend_more_song_list_listview);
		titleView = (TextView)findViewById(R.id.topbar_txt_title);
		titleView.setText(title == null ? "" : title);
		final int offset;
		// Embedded mode hides this screen's top bar, reserves the parent's top bar height as the
		// list's head offset and reserves the bottom bar height as the footer; standalone mode
		// shows the bar with a back button and uses no offset.
		if (!single) {
			findViewById(R.id.menubar_top).setVisibility(View.GONE);
			offset = getResources().getDimensionPixelSize(R.dimen.topbar_full_height_with_bound_music);
			bottomFooterHeight = ScreenUtil2.getBottomBarHeight(this);
		}else{
			findViewById(R.id.menubar_top).setVisibility(View.VISIBLE);
			backButton = findViewById(R.id.topbar_btn_back);
			backButton.setOnClickListener(new CloseClickListener3(this));
			offset = 0;
		}
		listView.setTopHeadHeight(offset);
		listView.setBottomFooterHeight(bottomFooterHeight);
		listView.setHeaderDividersEnabled(false);
		listView.setShowRapidUpwardSlidingPanel(true);
		
		// The pull-to-refresh list runs this task when the user pulls and releases.
		final RecommendMoreLoadRunnable loadTask = new RecommendMoreLoadRunnable(this);
		listView.setTask(loadTask);

		View hintView = LayoutInflater.from(RecommendMoreListActivity.this).inflate(R.layout.list_header_hint, null);
		hintView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,getResources().getDimensionPixelSize(R.dimen.list_hintview_height)));
		listView.setPullnReleaseHintView(hintView);
		
		// The footer starts hidden; tapping it or scrolling to it triggers a next-page load.
		footerView = (ListFooterLoadView)LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view,null);
		footerView.hideAll();
		footerView.setOnClickListener(new LoadMoreClickListener6(this));
		listView.addFooterView(footerView);
		
		if (adapter == null) {
			adapter = new SongListAdapter();
		}
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		
		loadingProgress = (LoadingDataProgress)findViewById(R.id.recommend_more_song_list_loading);
		loadingProgress.setVisibility(View.GONE);
		
		// Begins the first page load right away, separate from the delayed reload that onCreate
		// schedules.
		adapter.loadPageAsync(classId);
		
		// Setting flag 43 makes the next onWindowSelected reload regardless of the two-minute
		// interval.
		FlagSwitch.setFlag(43,true);
		
		View contentView = (View)listView.getParent();
		contentView.setBackgroundResource(R.drawable.new_set_bg);
		contentView.setPadding(0, 0, 0, 0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	private int lastFirstVisible;
	private int lastFirstTop;
	private int scrollUpCount;
	private int scrollDownCount;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		//处理加载新的页面;
		if (footerView.getParent() == listView && listView.getChildAt(listView.getChildCount() - 1).getBottom() >= listView.getHeight()) {
			// Reached when the footer is attached and the last child touches the list's bottom
			// edge; only footer status 0 starts a load, so the callbacks that keep firing during
			// the fling do not request the same page again.
			if (footerView.getStatus() == 0) {
				footerView.showLoading();
				adapter.loadPage(null, 1);
			}
		}else if(footerView.getStatus() == 2 || footerView.getStatus() == 3){
			footerView.hideAll();
		}
		
		// Direction is judged from the first visible position and its top offset compared with the
		// previous callback.
		int currentFirstVisible = view.getFirstVisiblePosition();
		View v = view.getChildAt(0);

		if (v != null) {
			int top = v.getTop();
			//向上滑动;
			if (currentFirstVisible > lastFirstVisible || ((currentFirstVisible == lastFirstVisible && top < lastFirstTop))) {
				// Three consecutive upward callbacks, while past the first item, push slot 43 and
				// drop the bottom reserve; any downward callback resets the count.
				scrollDownCount = 0;
				scrollUpCount++;
				
				if (scrollUpCount >= 3 && currentFirstVisible > 0) {
					if(!single){
						onStackPush(43);
						listView.setBottomFooterHeight(0);
					}
					scrollUpCount = 0;
				}
			}
			
			//向下滑动;
			if (currentFirstVisible < lastFirstVisible || ((currentFirstVisible == lastFirstVisible && top > lastFirstTop))) {
				// Three consecutive downward callbacks pop slot 43 and restore the bottom reserve
				// from initViews, in embedded mode only.
				scrollUpCount = 0;
				scrollDownCount++;
				if (scrollDownCount >= 3) {
					if (!single) {
						onStackPop(43);
						listView.setBottomFooterHeight(bottomFooterHeight);
					}
					scrollDownCount = 0;
				}
			}
			
			// Saved only when a first child exists, so an empty list leaves the previous baseline
			// untouched.
			lastFirstVisible = currentFirstVisible;
			lastFirstTop = top;
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Detaches the playback listener from the player and drops the reference.
		if (playerManager != null && playbackListener != null){
			Logger2.log(TAG, "移除监听节点数据");
			playerManager.removeListener(playbackListener);
			playbackListener = null;
		}
		
		
		// Pairs with the registerReceiver call in onCreate.
		if (dongtaiReceiver != null){
			unregisterReceiver(dongtaiReceiver); 
		}
		
		// LISTEN_NONE stops call-state callbacks before the manager reference is dropped.
		if (telephonyManager != null && phoneStateListener != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			telephonyManager = null;
		}
		
		if(outgoingCallReceiver != null){
			unregisterReceiver(outgoingCallReceiver);
		}
		
		// Detaching the adapter releases the list's hold on the row views.
		listView.setAdapter(null);
	}
	
	@Override
	public void finish() {
		Log.d(TAG, "finish");
		super.finish();
	}

	/**
	 * Set when this screen launches another activity; onResume then reports the analytics resume
	 * once and clears it.
	 */
	private boolean umengPageTracked = false;
	@Override
	protected void onPause() {
		super.onPause();
		// The analytics pause is reported here only while the flag is set, that is, while another
		// screen opened from this list is in front.
		if (umengPageTracked) {
			com.umeng.analytics.MobclickAgent.onPause(this);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (umengPageTracked) {
			com.umeng.analytics.MobclickAgent.onResume(this);
			umengPageTracked = false;
		}
	}


	@Override
	public void onWindowSelected() {
		super.onWindowSelected();
		// The loading indicator is shown each time the window is selected, if it is enabled.
		if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
			loadingProgress.showLoading("移动练歌房",0);
		}
		Logger2.log(TAG, "AppCleanup.getCurrentSongId() = " + AppCleanup.getCurrentSongId());
		curPlayMusicId = AppCleanup.getCurrentSongId();
		// Skips the reload when less than 120000 ms have passed since the last one and flag 43 is
		// clear. lastRefreshTime starts at 0 and initViews sets the flag, so the first selection
		// after creation always reloads.
		if (SystemClock.uptimeMillis() - lastRefreshTime < refreshIntervalMillis && !FlagSwitch.getFlag(43)) {
			Logger2.log(TAG, "不需要更新数据");
		}else{
			Logger2.log(TAG, "需要更新数据");
			scheduleReload();
			// The time is stamped after scheduling, and the flag is cleared so the interval check
			// applies again.
			lastRefreshTime = SystemClock.uptimeMillis();
			FlagSwitch.setFlag(43,false);
		}
		
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	public void onWindowDeselected() {
		super.onWindowDeselected();
		com.umeng.analytics.MobclickAgent.onPause(this);
		listView.resetState();
	}

	@Override
	protected void onStackPush(int activityId) {
		// Each stack callback forwards only in embedded mode; standalone screens have no parent
		// group to notify.
		if (!single) {
			// The activityId argument is ignored; this screen always uses stack slot 43.
			getParentGroup().onWindowCreated(43);
		}
	}

	@Override
	protected void onStackPop(int activityId) {
		if (!single) {
			getParentGroup().onWindowDestroyed(43);
		}
	}
	
	@Override
	protected void onStackClear(int activityId) {
		if (!single) {
			getParentGroup().onWindowPaused(43);
		}
	}
	
	@Override
	public void clearSelection() {
		super.clearSelection();
		// Restores the bitmaps in the whole window's view tree when selection is cleared;
		// notifySelectionChanged recycles them.
		BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
	}
	
	@Override
	public void notifySelectionChanged() {
		super.notifySelectionChanged();
        BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
	}
	
	public void scheduleReload(){
		// refreshTask is assigned in its field initializer, which runs before onCreate, so it is
		// set by the time any lifecycle method calls this.
		if (refreshTask != null) {
			showLoading(true);
			handler.removeCallbacks(refreshTask);//确保之前的任务被取消
			// Pending runs are removed before posting, so several calls within 200 ms collapse
			// into one reload.
			handler.postDelayed(refreshTask, 200);
		}
	}

	private DongtaiReceiver dongtaiReceiver;
	/**
	 * Two minutes in milliseconds: 2 × 60 × 1000 = 120000.
	 */
	private final long refreshIntervalMillis = 2 * 60 * 1000;
	private long lastRefreshTime = 0;
	TelephonyManager telephonyManager;

	private boolean outgoingCall = false;
	private boolean resumeAfterOutgoing = false;
	CallStateListener phoneStateListener = null;
	
	public void showLoading(final boolean b) {
	}
	
	private Runnable refreshTask = new RecommendMoreReloadRunnable(this);
	private Mp3StreamPlayer playerManager = null;

	private Handler handler = new Handler();
	private int tryListeningPos = -1;

	private long lastPlayClickTime;//上次播放的时间;

	/**
	 * Value of getDuration() for the song shown as active, or -1 when none is active.
	 */
	private int curPlayMusicId = -1;

	/**
	 * Decides what a tap on the active song does: false pauses it, true plays it. Status
	 * broadcasts, listener callbacks, call handling and getView keep it in step.
	 */
	private boolean autoPlayPending = true;

	/**
	 * Player callback that resolves the row for musicId the same way the broadcast receiver does
	 * and updates that row's progress and state; updates are skipped when the row is not on
	 * screen.
	 */
	public class PlaySongListener implements Mp3StreamPlayer.PlayerListener{
		RecommendMoreListActivity activity;
		private int musicId;
		private int tag;
		private View itemView;
		
		/**
		 * Reuses the cached tag while its row still shows musicId; otherwise it rescans the
		 * adapter.
		 */
		public int findItemPosition(){
			itemView = activity.listView.findViewWithTag(tag);
			boolean isDifferentView = itemView == null || !(itemView instanceof RecommendMoreSongListItemView2);
			if (itemView instanceof RecommendMoreSongListItemView2) {
				RecommendMoreSongListItemView2 sv = (RecommendMoreSongListItemView2) itemView;
				if (sv.getEntity() == null || musicId != sv.getEntity().getDuration()) {
					isDifferentView = true;
				}
			}
			if (isDifferentView) {
				Logger2.log(TAG, "重新找Item的Tag    mAdapter.getCount() = " + activity.adapter.getCount());
				tag = -1;
				// The scan has no break, so with duplicates the last matching index wins, unlike
				// findPlayingPosition, which keeps the first.
				for(int i = 0; i < activity.adapter.getCount(); i++){
					Object obj = activity.adapter.getItem(i);
					if (obj instanceof VideoInfo2 && ((VideoInfo2)obj).getDuration() == musicId) {
						tag = i;
					}
				}
			}
			Logger2.log(TAG, "mMusicId = " + musicId + "Tag = " + tag);
			return tag;
		}
		
		@Override
		public void onBufferProgress(int totalLen, int progressLen) {
			findItemPosition();
			// A total length of 0 is skipped, which avoids a division by zero.
			if (totalLen > 0 && tag >= 0) {
				itemView = activity.listView.findViewWithTag(tag);
				if (itemView != null && itemView instanceof RecommendMoreSongListItemView2) {
					int progress = (int)((float)progressLen / (float)totalLen * ((RecommendMoreSongListItemView2)itemView).getProgressMaxValue());
					((RecommendMoreSongListItemView2)itemView).updateProgress(progress,progressLen,totalLen);
				}else{
					Logger2.log(TAG, "控件不在视图内");
				}
			}
		}

		@Override
		public void onPlayProgress(int phase, int pos) {
			findItemPosition();
			if (phase > 0 && tag >= 0) {
				itemView = activity.listView.findViewWithTag(tag);
				if (itemView != null && itemView instanceof RecommendMoreSongListItemView2) {
					int progress = (int)((float)pos / (float)phase * ((RecommendMoreSongListItemView2)itemView).getProgressMaxValue());
					((RecommendMoreSongListItemView2)itemView).updateBufferProgress(progress);
				}else{
					Logger2.log(TAG, "控件不在视图内");
				}
			}
		}

		@Override
		public void onResult(int result) {
			// Only result -16 resets the row and clears the active song; other results are
			// ignored.
			if (result == -16) {
				findItemPosition();
				if (tag >= 0) {
					itemView = activity.listView.findViewWithTag(tag);
					if (itemView != null && itemView instanceof RecommendMoreSongListItemView2) {
						((RecommendMoreSongListItemView2)itemView).resetProgress();
						activity.curPlayMusicId = -1;
					}else{
						Logger2.log(TAG, "控件不在视图内");
					}
				}
			}
		}

		@Override
		public void onPlayStart() {
			// Start, stop and cancel all reset the row's progress and clear curPlayMusicId.
			Logger2.log(TAG, "播放取消 = " + musicId);
			findItemPosition();
			if (tag >= 0) {
				itemView = activity.listView.findViewWithTag(tag);
				if (itemView != null && itemView instanceof RecommendMoreSongListItemView2) {
					((RecommendMoreSongListItemView2)itemView).resetProgress();
					activity.curPlayMusicId = -1;
				}else{
					Logger2.log(TAG, "控件不在视图内");
				}
			}
		}

		@Override
		public void onPlayStop() {
			findItemPosition();
			if (tag >= 0) {
				itemView = activity.listView.findViewWithTag(tag);
				if (itemView != null && itemView instanceof RecommendMoreSongListItemView2) {
					((RecommendMoreSongListItemView2)itemView).resetProgress();
					activity.curPlayMusicId = -1;
				}else{
					Logger2.log(TAG, "控件不在视图内");
				}
			}
		}

		@Override
		public void onStateChanged(int status) {
			Logger2.log(TAG, "播放状态变化：" + status);
			findItemPosition();
			if (tag >= 0) {
				itemView = activity.listView.findViewWithTag(tag);
				if (itemView != null && itemView instanceof RecommendMoreSongListItemView2) {
					// Mirrors the broadcast handling: 1 means paused and clears autoPlayPending, 2
					// means playing and sets it.
					switch(status){
					case 1:
						activity.autoPlayPending = false;
						((RecommendMoreSongListItemView2)itemView).showPausedState();
						break;
					case 2:
						activity.autoPlayPending = true;
						((RecommendMoreSongListItemView2)itemView).showPlayingState();
						break;
					default:
						break;
					}
				}
			}
		}

		@Override
		public void onBuffering(int buffering) {
			findItemPosition();
			if (tag >= 0) {
				itemView = activity.listView.findViewWithTag(tag);
				if (itemView != null && itemView instanceof RecommendMoreSongListItemView2) {
					if (buffering != -1
							&& buffering >= 0 && buffering <= 100) {// 正在Buffer
					}
				}
			}
		}
		
	}  
	
	/**
	 * Stops playback when an outgoing call starts while music is playing, and sets
	 * resumeAfterOutgoing so the call-state listener can resume it once the line is idle.
	 */
	class OutgoingCallReceiver extends BroadcastReceiver{
		RecommendMoreListActivity activity;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(Intent.ACTION_NEW_OUTGOING_CALL)){
				activity.outgoingCall = true;
				Log.d("PlaysongActivity", "onReceive");
				if (activity.playerManager != null && !activity.playerManager.isStoppedOrPaused()) {//正在播放时去电，停止播放
					activity.resumeAfterOutgoing = true;
					activity.playerManager.stop();
					activity.autoPlayPending = true;
				}
			}
		}
	}
	
	/**
	 * Stops playback on ringing if music is playing, and resumes it when the phone returns to
	 * idle, but only for the call that stopped it.
	 */
	class CallStateListener extends PhoneStateListener {
		RecommendMoreListActivity activity;
		private boolean callRinging;
		private boolean resumeAfterCall;//来电结束时是否恢复播放标志;
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:// 空闲
				Logger2.log("PhoneCall", "空闲");
				// callRinging limits the resume to an idle state that follows a ring, and
				// resumeAfterCall limits it to calls that actually interrupted playback.
				if(callRinging){
					callRinging = false;
					Logger2.log("PhoneCall", "来电后空闲");
					if(activity.playerManager != null && activity.playerManager.isStoppedOrPaused() && resumeAfterCall){
						resumeAfterCall = false;
						activity.playerManager.resume();
					}
				}
				
				// The same idle transition also ends an outgoing call that OutgoingCallReceiver
				// flagged, resuming only if that receiver stopped playback.
				if(activity.outgoingCall){
					activity.outgoingCall = false;
					Log.d("PlaysongActivity", "去电后空闲");
					if(activity.playerManager != null && activity.playerManager.isStoppedOrPaused() && activity.resumeAfterOutgoing){
						activity.resumeAfterOutgoing = false;
						activity.playerManager.resume();
					}
				}
				
				break;

			case TelephonyManager.CALL_STATE_RINGING:// 响铃
				Logger2.log("PhoneCall", "来电");
				callRinging = true;
				// autoPlayPending is set so a later tap on the row plays instead of pausing.
				if (activity.playerManager != null && !activity.playerManager.isStoppedOrPaused()) {//正在播放时来电，停止播放
					resumeAfterCall = true;
					activity.playerManager.stop();
					activity.autoPlayPending = true;
				}
				
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:// 摘机
				Logger2.log("PhoneCall", "摘机");
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * @说明：接收动态页面发来的播放状态更新;
	 */
	protected class DongtaiReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			final Bundle bundle = intent.getExtras();
			Log.d(TAG, "MyBroadcastReceiver_DongtaiTabActivity!\n");
			// Only message code 6 is handled: it reloads the current song id from AppCleanup and
			// redraws all rows so the highlight follows playback started elsewhere.
			int msgCode = bundle.getInt("what");
			switch(msgCode){
			case 6://更新动态播放状态;
				Log.d(TAG, "更新动态播放状态");
				Logger2.log(TAG, "AppCleanup.getCurrentSongId() = " + AppCleanup.getCurrentSongId());
				curPlayMusicId = AppCleanup.getCurrentSongId();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Holds the row position captured at bind time and looks up the on-screen row by that tag when
	 * clicked, so the action uses the entity currently bound to the row.
	 */
	private class SongItemClickListener implements View.OnClickListener{

		private int position;
		
		SongItemClickListener(int pos){
			position = pos;
		}
		
		@Override
		public void onClick(View view) {
			// A row that has scrolled away or been recycled under another tag gives null, and the
			// click is dropped.
			View songView = listView.findViewWithTag(position);
			RecommendMoreSongListItemView2 itemView = null;
			if (songView instanceof RecommendMoreSongListItemView2) {
				itemView = (RecommendMoreSongListItemView2)songView;
			}
			if (itemView == null) {
				return;
			}
			final VideoInfo2 info = itemView.getEntity();
			// The play button and the try-listening label both toggle playback; the label also
			// records the position. The two head images open a user page and the content area
			// opens the full player.
			switch(view.getId()){
			case R.id.layout_play_pause:
				togglePlay(info);//播放或者切歌
				break;
			case R.id.tv_try_listening://试听
				togglePlay(info);
				tryListeningPos = position;
				break;
			case R.id.img_latest_publish_user_head_pic://发布人;
				final int userId = info.getVideoId();
				final String publisher = info.getTitle();
				openUserSpace(userId,publisher);
				break;
			case R.id.img_participate_chorus_user_head_pic://接唱人;
				// The chorus user's id and name come from getLength() and getGenre() on the same
				// item.
				final int reqUid = info.getLength();
				final String reqPublisher = info.getGenre();
				openUserSpace(reqUid,reqPublisher);
				break;
			case R.id.layout_music_content:
				playSong(info);
				break;
			default:
				break;
			}
		}
	}
	
	private void playSong(final VideoInfo2 item){
		if (item != null) {
			long tempTime = SystemClock.uptimeMillis();
			// ignore repeated clicks within 500 ms
			if (tempTime - lastPlayClickTime < 500){
				return;
			}
			// Clicks at 1000 ms and 1300 ms give a gap of 300, so the second is dropped; the
			// timestamp moves only on accepted clicks.
			lastPlayClickTime = tempTime;

			final int videoId = item.getVideoId();
			final String publisher = item.getAuthor();
			final String videoTitle = item.getTitle();
			final int videoDuration = item.getDuration();
			final int likeCount = item.getLikeCount();
			final int viewCount = item.getViewCount();
			final ImageSource previewImg = item.getPreviewImage();
			
			Intent intent = new Intent(this,PlaySongAty.class);
			PlaySongAty.putUserExtras(intent,videoId, videoTitle,item.getThumbnail());
			PlaySongAty.putSongExtras(intent,videoDuration, publisher,item.getDisplayWidth(), item.getHeight(), viewCount, likeCount,previewImg,item.getSource());
			PlaySongAty.putChorusExtras(intent,item.isFavorite(),item.getLength(),item.getGenre(),item.getBanner());

			Log.d(TAG, "NewPlaySongActivity");
			startActivity(intent);
			umengPageTracked = true;
			// Marks the opened song as active so the list highlights it when the user returns.
			curPlayMusicId = videoDuration;
		}
	}
	
	private void openUserSpace(final int uid,final String publisher) {
		Bundle bundle = new Bundle();
		// Opens the user page with WoStatus 2 plus the id and name, and flags analytics tracking
		// as the play screen does.
		bundle.putInt("WoStatus", 2);
		bundle.putInt("UserId", uid);
		bundle.putString("UserName", publisher);
		Intent pendingActivity = new Intent(this, KongjianActivity.class);
		pendingActivity.putExtras(bundle);
		startActivity(pendingActivity);
		umengPageTracked = true;
	}
	
	private void togglePlay(final VideoInfo2 item){
		if (item != null) {
			// A different song is sent to the player as a full extras intent and becomes active
			// with autoPlayPending false, so a second tap pauses it.
			if (curPlayMusicId != item.getDuration()) {// 切换到另一首歌
				final int videoId = item.getVideoId();
				final String publisher = item.getAuthor();
				final String videoTitle = item.getTitle();
				final int videoDuration = item.getDuration();
				final int likeCount = item.getLikeCount();
				final int viewCount = item.getViewCount();
				final ImageSource previewImg = item.getPreviewImage();
				
				Intent intent = new Intent();
				PlaySongAty.putUserExtras(intent,videoId, videoTitle,item.getThumbnail());
				PlaySongAty.putSongExtras(intent,videoDuration, publisher,item.getDisplayWidth(), item.getHeight(), viewCount, likeCount,previewImg,item.getSource());
				PlaySongAty.putChorusExtras(intent,item.isFavorite(),item.getLength(),item.getGenre(),item.getBanner());
				MusicPlayControl.playIntent(this,intent);
				curPlayMusicId = videoDuration;
				autoPlayPending = false;
			}else{
				// On the active song the flag alternates: pause and set it, or replay the wrapped
				// item and clear it.
				if (!autoPlayPending) {
					MusicPlayControl.pause(this);
					autoPlayPending = true;
				}else{
					MusicPlayControl.playItem(this,new VideoItemWrapper(item));
					autoPlayPending = false;
				}
			}
		}
		// Redraws the list even when item is null, so every row re-evaluates its highlight against
		// curPlayMusicId.
		adapter.notifyDataSetChanged();
	}

	
}
