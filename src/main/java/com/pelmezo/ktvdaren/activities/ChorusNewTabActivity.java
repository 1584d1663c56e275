/*
 * Shows a paged, pull-to-refresh list of chorus requests for the user given by the "UserID" extra,
 * loading 30 entries per page through ApiRequests.getMyChorus and asking for the next page when
 * the footer scrolls fully into view. Tapping a row's cover starts or toggles playback through
 * MusicPlayControl. PlaybackReceiver turns player-status and phone broadcasts into changes on the
 * one row whose chorus id matches playingMusicId. The sing-together button checks storage, login
 * and chorus data before launching RecordingAty. The adapter, the click listener, the receiver and
 * the call handlers all read and write playingMusicId and paused, so a change to either must suit
 * all of them.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.ZuopinHechangNewItemView;
import com.pelmezo.ktvdaren.recording.RecordingsManager;
import com.pelmezo.ktvdaren.services.PlayerStatusReceiver;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.Mp3StreamPlayer;
import com.pelmezo.ktvdaren.util.MusicPlayControl;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChorusRequestEntity;
import com.pelmezo.ktvdarenlib.model.ChorusRequestItem;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChorusNewTabActivity extends BasicActivity implements AbsListView.OnScrollListener {

	/**
	 * Set to null here and unregistered in onDestroy only when non-null.
	 */
	private OutgoingCallReceiver outgoingCallReceiver;
	private TelephonyManager  telephonyManager;

	private Bundle extras;
	private Mp3StreamPlayer player;

	/**
	 * Registered in onStart and removed in onStop; receiverRegistered records which state it is
	 * in, so neither call runs twice in a row.
	 */
	private PlaybackReceiver playbackReceiver;
	private boolean receiverRegistered = false;

	/**
	 * True while a detail screen opened from this list is in front; it switches analytics
	 * reporting from window selection to the activity's own onResume/onPause.
	 */
	private boolean inZuopinDetail = false;
	private int unusedCount = 0;
	private int topBarHeight = 0;
	private Handler handler = new Handler();

	PullToRefreshListView listView;
	ListFooterLoadView footerView;
	LoadingDataProgress loadingProgress;

	ChorusListAdapter adapter;

	/**
	 * Read from the "WoStatus" extra, default 1; only 1 enables the long-press menu and analytics,
	 * and 2 marks the screen as a detail view from the start.
	 */
	private int woStatus = 1;
	/**
	 * userId is the owner of the listed choruses; currentUserId is the logged-in user and stays 0
	 * when nobody is logged in.
	 */
	private int userId = 0;
	private int currentUserId = 0;

	private String currentUsername = "";

	/**
	 * -1 means no chorus is known to be playing; the player broadcasts reset it to -1 on cancel,
	 * complete and one dead result.
	 */
	private int playingMusicId = -1;// 记录当前播放音乐ID
	private boolean paused = true;// 记录播放状态，true为暂停

	private PhoneCallListener mPhoneCallListener = null;
	private boolean outgoingCall = false;
	private boolean resumeafterOutgoingCall = false;

	/**
	 * Posted by scheduleRefresh after a short delay instead of running the load directly.
	 */
	private Runnable refreshTask = new NewTabDelayedLoadRunnable(this);
	
	/**
	 * Compared against SystemClock.uptimeMillis, so it must be stored in the same uptime clock.
	 */
	long lastRefreshTime;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chorus_tab_activity);

		initViews();

		playbackReceiver = new PlaybackReceiver();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (playbackReceiver != null && !receiverRegistered)
			playbackReceiver.register();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 注销BroadcastReceiver
		if (playbackReceiver != null && receiverRegistered)
			playbackReceiver.unregister();
	}


	@SuppressWarnings("unchecked")
	private void initViews() {

		// A missing extras bundle leaves the defaults: userId 0 and woStatus 1.
		extras = getIntent().getExtras();
		if (extras != null) {
			extras = getIntent().getExtras();
			userId = extras.getInt("UserID", 0);
			woStatus = extras.getInt("WoStatus", 1);
		}
		if (woStatus == 2) {
			this.inZuopinDetail = true;
		}


		UserInfoEntity user = AccountManager.getInstance().getCurrentUser(this);
		if (user != null) {
			this.currentUserId = user.getUserid();
			this.currentUsername = user.getUsername();
		}

		topBarHeight = ScreenUtil2.getTopBarFullHeight(this);

		// Header and footer heights are zeroed here; the pull gesture is driven by the task and
		// hint view set next.
		listView = (PullToRefreshListView) findViewById(R.id.chorus_tab_listview);

		listView.setTopHeadHeight(0);
		listView.setBottomFooterHeight(0);
		listView.setHeaderDividersEnabled(false);

		NewTabRefreshRunnable pullRunnable = new NewTabRefreshRunnable(
				this);
		listView.setTask(pullRunnable);

		View hintView = LayoutInflater.from(this).inflate(
				R.layout.list_header_hint, null);
		hintView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getResources()
						.getDimensionPixelSize(R.dimen.list_hintview_height)));
		listView.setPullnReleaseHintView(hintView);

		// The footer starts hidden; onScroll shows it as a loading row and the click listener
		// handles taps on it.
		footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(
				R.layout.list_footer_loader_view, null);
		footerView.hideAll();
		footerView.setOnClickListener(new NewTabFooterClickListener(this));

		// The footer view is added only once, since a view cannot hold two rows of the list.
		listView.addFooterView(footerView);

		adapter = new ChorusListAdapter();

		listView.setAdapter(adapter);

		listView.setOnScrollListener(this);

		listView.setOnItemClickListener(new ZuopinHechangNewItemView.ChorusItemClickListener(this));

		// Long-press operations (publish, unpublish, delete) are only offered in status 1.
		if (woStatus == 1) {
			listView.setOnItemLongClickListener(new ChorusItemLongClickListener(
					this));
		}

		loadingProgress = (LoadingDataProgress) findViewById(R.id.chorus_tab_loading);
		loadingProgress.setVisibility(View.GONE);

	}
	
	

	/**
	 * Removing any pending copy before posting makes bursts of calls collapse into one load 200 ms
	 * after the last call.
	 */
	public void scheduleRefresh(){
		
		if(refreshTask!=null){
			handler.removeCallbacks(refreshTask);
			handler.postDelayed(refreshTask, 200L);
		}

	}


	@Override
	public void onWindowSelected() {
		super.onWindowSelected();


		// Shows the loading indicator only if the progress view has it enabled.
		if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
			loadingProgress.showLoading("移动练歌房", 0);
		}

		Logger2.d("ChorusNewTabActivity", "AppCleanup.getCurrentSongId() = "+AppCleanup.getCurrentSongId());
		
		// Picks up the song that the shared player state reports, so rows bound afterwards draw
		// the right play state.
		this.playingMusicId = AppCleanup.getCurrentSongId();

		// Refreshes at most about once a minute: for example, 61,000 ms since lastRefreshTime
		// schedules a reload, 59,000 ms does not.
		if ((SystemClock.uptimeMillis() - lastRefreshTime) > (60*1000)){
			scheduleRefresh();
		}
		
		Log.d("MobclickAgent", "发起的合唱onWindowsSelected");
		// Tab switches report page enter and leave to analytics only for the main status-1 list
		// and only while no detail screen is open.
		if (this.woStatus == 1 && !inZuopinDetail) {
			com.umeng.analytics.MobclickAgent.onResume(this);
		}
		
		
	}

	@Override
	public void onWindowDeselected() {
		super.onWindowDeselected();
		
		if (this.woStatus == 1 && !inZuopinDetail) {
			com.umeng.analytics.MobclickAgent.onPause(this);
			Log.d("MobclickAgent", "发起的合唱onWindowsLostSelected");
		}
	}


	/**
	 * Plays the given chorus only if it is the song the shared player state already holds, and
	 * clears paused to match.
	 */
	public void onChorusPlayed(ChorusRequestEntity chorus) {
		if (chorus != null && chorus.getChorusid() == AppCleanup.getCurrentSongId()) {
			MusicPlayControl.playItem(this, new ChorusRequestItem(chorus));
			paused = false;
		}
	}

	public void stopPlayback(ChorusRequestEntity chorus) {
		MusicPlayControl.stop(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Only when the footer is attached to this list and the last visible child reaches the
		// bottom edge; status 0 triggers one next-page load, and the footer's status change keeps
		// the next scroll event from firing a second one.
		if ((footerView.getParent() == listView)
				&& (listView.getChildAt(listView.getChildCount() - 1)
						.getBottom() >= listView.getHeight())) {

			if (footerView.getStatus() == 0) {

				footerView.showLoading();
				adapter.loadChorusPage(null, 1);
			}

		} else if (footerView.getStatus() == 2
				|| footerView.getStatus() == 3) {

			footerView.hideAll();

		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		Log.d("MobclickAgent", "发起的合唱onResume");
		// Pairs with openChorusDetail: returning from the detail screen resumes analytics and
		// clears the flag, so window selection takes over again.
		if (this.woStatus == 1 && inZuopinDetail) {
			com.umeng.analytics.MobclickAgent.onResume(this);
			inZuopinDetail = false;
		}
		Log.d("MobclickAgent", "发起的合唱onResume");
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("MobclickAgent", "发起的合唱onPause");
		// Fires when this activity is hidden by the detail screen, since openChorusDetail sets the
		// flag just after starting it.
		if (this.woStatus == 1 && inZuopinDetail) {
			com.umeng.analytics.MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		//注销来去电监听
		if (telephonyManager != null && mPhoneCallListener != null)
			telephonyManager.listen(mPhoneCallListener, PhoneStateListener.LISTEN_NONE);
		if (outgoingCallReceiver != null)
			unregisterReceiver(outgoingCallReceiver);


	}


	@Override
	protected void onStackPush(int limit) {
		// Each of these three stack callbacks forwards to the parent group only when the event
		// concerns this activity's own id.
		if(limit == getActivityId() && getParentGroup()!=null){
			getParentGroup().onWindowCreated(limit);
		}
	}


	@Override
	protected void onStackPop(int limit) {
		if(limit == getActivityId() && getParentGroup()!=null){
			getParentGroup().onWindowDestroyed(limit);
		}

	}

	@Override
	protected void onStackClear(int limit) {
		if(limit == getActivityId() && getParentGroup()!=null){
			getParentGroup().onWindowPaused(limit);
		}

	}



	/**
	 * Holds the chorus entries in load order and hands out ZuopinHechangNewItemView rows;
	 * loadChorusPage appends to it through NewTabLoadListener.
	 */
	public class ChorusListAdapter extends BaseAdapter {
		final ChorusNewTabActivity activity = ChorusNewTabActivity.this;

		private ArrayList<ChorusRequestEntity> chorusList;

		/**
		 * The request in flight, if any; a new load cancels it first so older responses cannot
		 * arrive after newer ones.
		 */
		ApiRequest2<?> loader;

		private int m_pageNumber = 0;

		@SuppressWarnings("unchecked")
		public ChorusListAdapter() {
			super();

			if (this.chorusList == null) {
				this.chorusList = new ArrayList<ChorusRequestEntity>();

			} else {
				this.chorusList.clear();
			}
		}


		@SuppressWarnings("unchecked")
		public int addChorusList(List<ChorusRequestEntity> list) {

			int retSize = 0;

			if (chorusList == null) {
				chorusList = new ArrayList<ChorusRequestEntity>();
			}

			if (list == null) {
				retSize = chorusList.size();
			} else {

				for (int i = 0; i < list.size(); i++) {
					chorusList.add(list.get(i));
				}
				this.notifyDataSetChanged();
				retSize = chorusList.size();
			}

			return (retSize);
		}

		public void clearList() {

			if (chorusList != null) {
				chorusList.clear();
			} else {
				chorusList = new ArrayList<ChorusRequestEntity>();
			}
		}

		@SuppressWarnings("unchecked")
		public int size() {
			int size = 0;

			if (chorusList != null){
				size = chorusList.size();
			}

			return size;
		}

		@Override
		@SuppressWarnings("unchecked")
		public int getCount() {

			if (chorusList == null) {
				chorusList = new ArrayList<ChorusRequestEntity>();
			}
			return (chorusList.size());
		}

		/**
		 * Get the data item associated with the specified position in the data
		 * set.
		 * 
		 * @param position
		 *            Position of the item whose data we want within the
		 *            adapter's data set.
		 * @return The data at the specified position.
		 */
		@Override
		@SuppressWarnings("unchecked")
		public Object getItem(int position) {

			if (chorusList == null) {
				chorusList = new ArrayList<ChorusRequestEntity>();
			}

			if (position >= 0 && (position < chorusList.size())) {
				return (chorusList.get(position));
			}

			return (null);
		}

		/**
		 * Positions double as ids, so an id names a different chorus once the list is cleared and
		 * reloaded.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Direction 0 reloads page 1 and hides the footer; direction 1 fetches the page after the
		 * rows already loaded. Any other value returns without a request, but only after a pending
		 * load has been cancelled.
		 */
		final void loadChorusPage(Runnable callback, int direction) {

			if (direction == 0) {
				if (footerView != null) {
					footerView.hideAll();
				}
			}

			if (loader != null) {
				loader.cancel();
			}

			int pageNumber = 0;

			switch (direction) {
			case 0:
				pageNumber = 1;
				break;

			case 1:
				// Rounds the count up to whole pages of 30 and adds one: 0 rows gives page 1, 30
				// rows gives (59/30)+1 = 2, 31 rows gives (60/30)+1 = 3. The 30 here must match
				// the page size passed to getMyChorus.
				pageNumber = (adapter.size() + 30 - 1)
						/ 30 + 1;

				break;
			default:
				return;
			}

			loader = new NewTabLoadListener(this, ApiRequests.getMyChorus(currentUserId, pageNumber, 30,
					userId), direction, callback);
			loader.dispatch(getClass()
					.getName());

		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {

			ZuopinHechangNewItemView v = null;

			// A listener is attached once per newly inflated row and keeps the row rather than a
			// chorus, so recycled rows act on whatever entry they are bound to now.
			if (convertView == null) {

				v = (ZuopinHechangNewItemView) LayoutInflater.from(
						ChorusNewTabActivity.this).inflate(
						R.layout.zuopin_hechangnew_listitem, null);

				ItemClickListener clickListener = new ItemClickListener(v);
				v.getmSongImage().setOnClickListener(clickListener);

				v.findViewById(R.id.hechang_item_singtogether).setOnClickListener(clickListener);

			} else {
				v = (ZuopinHechangNewItemView) convertView;
			}

			ChorusRequestEntity chorus = (ChorusRequestEntity) getItem(position);

			// Keeps paused in step with the player when the row being drawn is the chorus that is
			// currently playing.
			if (chorus.getChorusid() == playingMusicId && !AppCleanup.isPaused()) {
				paused = false;
			}

			v.bindChorusRequest(chorus, playingMusicId, position, woStatus);

			return v;

		}



		/**
		 * Handles the cover and sing-together buttons of one row, reading the row's current entity
		 * at click time.
		 */
		public class ItemClickListener implements View.OnClickListener {

			ZuopinHechangNewItemView item;

			public ItemClickListener(ZuopinHechangNewItemView item) {
				super();
				this.item = item;
			}

			@Override
			public void onClick(View v) {

				ChorusRequestEntity chorus = item.getChorusRequestEntity();
						

				if (chorus != null) {

					switch (v.getId()) {

					case R.id.hechang_item_image:
						// 如果需要播放的与当前播放的是同一个音乐
						if (playingMusicId == chorus.getChorusid()) {
							// 如果当前正在播放
							if (!paused) {
								Logger2.d("ChorusNewTabActivity", "播放暂停");
								MusicPlayControl.pause(ChorusNewTabActivity.this);
								paused = true;
							} else {
								Logger2.d("ChorusNewTabActivity", "播放继续");
								// 如果当前暂停
								MusicPlayControl.playItem(ChorusNewTabActivity.this,
										new ChorusRequestItem(chorus));
								paused = false;
							}
						} else {
							int starterId = chorus.getStartuserid();// 音乐的用户id
							String starterName = chorus.getUsernick();// 音乐用户昵称
							// 歌曲封面
							ImageSource headpic200 = ImageSource
									.parse(chorus.getHeadpicpath200());
							String songName = chorus.getChorusmusicname();// 歌曲名
							int musicId = chorus.getChorusid();// 音乐的id
							ImageSource headpic100 = ImageSource
									.parse(chorus.getHeadpicpath100());
							// 歌曲地址
							ImageSource musicUrl = ImageSource
									.parse(chorus.getMusicbasicpath());

							Intent i = new Intent(ChorusNewTabActivity.this,
									PlaySongAty.class);
							PlaySongAty.putUserInfo(i, starterId, starterName, headpic200);

							PlaySongAty.putSongInfo(i, musicId, songName, 0,
									0, (int) chorus.getMusicsize(),
									MiscUtils.toInt(chorus.getMusictime()),
									ImageSource.parse(chorus.getMusicbasicpath()), null);

							// 试听
							PlaySongAty.putPreviewInfo(i, false, 0, null, null);

							PlaySongAty.putChorusInfo(i, true, chorus.getChorustitle(),
									chorus.getBzpath(), chorus.getLyricFormat());
							MusicPlayControl.playItem(ChorusNewTabActivity.this,
									new ChorusRequestItem(chorus));
							playingMusicId = musicId;
							paused = false;

						}
						break;
						case R.id.hechang_item_singtogether :
							// Without a known username the tap does nothing; singTogether makes
							// the remaining checks.
							if (currentUsername != null
									&& !"".equals(currentUsername)) {
								singTogether(chorus, currentUsername);
							}
							break;
						default:
							break;
					}

				}
			}
		}

	}

	
	/**
	 * Checks in order that external storage is mounted, that the chorus was not started by this
	 * user, that a user is logged in, and that account and accompaniment data exist. Playback and
	 * any recording are stopped before the account lookup. Each failed check shows a toast and
	 * returns without starting RecordingAty.
	 */
	private void singTogether(ChorusRequestEntity chorus, String currentUsername) {
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			ToastUtils.showShort(ChorusNewTabActivity.this, "请检查sd卡");
			return;
		}
		if (chorus != null) {
			if (chorus.getStartuserid() == currentUserId) {
				ToastUtils.showShort(ChorusNewTabActivity.this,"对不起，您不能和自己合唱!");
				return;
			}
			if (currentUserId == 0) {
				ToastUtils.showShort(ChorusNewTabActivity.this,"对不起，您尚未登录!");
				return;
			}

			//停止播放
			MusicPlayControl.stop(this);

			RecordingsManager.getInstance().stopRecording(false);

			UserInfoEntity accountUser = AccountManager.getInstance()
					.getCurrentUser(ChorusNewTabActivity.this);
			if (accountUser == null) {
				ToastUtils.showShort(ChorusNewTabActivity.this, "当前没有账户信息，请登录后重试");
				return;
			}


			ImageSource accompanyMusic = ImageSource.parse(chorus.getMusicbasicpath());
			if (accompanyMusic == null) {
				ToastUtils.showShort(ChorusNewTabActivity.this,
						"合唱歌曲信息有误，请刷新后重试");
				return;
			}


			String userPhotoUrl = accountUser.getUserhead();
			String userNickName = accountUser.getUsernick();
			RecordingAty.RecordingIntentBuilder builder = new RecordingAty.RecordingIntentBuilder(this);

			String url = accompanyMusic.getFullUrl();

			String bzpathFileName = chorus.getBzpath();
			if (TextUtils.isEmpty(bzpathFileName)) {
				ToastUtils.showShort(this, "数据有误，试试其他合唱吧");
				return;
			}
			// Drops only the last extension, e.g. "song.mp3" becomes "song"; a name whose only dot
			// is at index 0 is kept whole.
			int lastDot = bzpathFileName.lastIndexOf('.');
			if (lastDot > 0) {
				bzpathFileName = bzpathFileName.substring(0, lastDot);
			}
			String bzMusicUrl;
			RecordingAty.LyricType type = RecordingAty.LyricType.NO_LYRIC;
			// Lyric format 0 selects a TSL lyric and 1 an LRC lyric, each URL built from the
			// stripped name plus its extension; any other format aborts.
			switch (chorus.getLyricFormat()) {
				case 0:
					type = RecordingAty.LyricType.TSL;
					bzMusicUrl = "http://accompany.example/BzMusic/"
							+ bzpathFileName + ".tsl";
					break;
				case 1:
					type = RecordingAty.LyricType.LRC;
					bzMusicUrl = "http://accompany.example/BzMusic/"
							+ bzpathFileName + ".lrc";
					break;
				default:
					bzMusicUrl = null;
					break;
			}
			if (bzMusicUrl == null) {
				showToast("数据有误");
				return;
			}
			// The accompaniment and lyric files are placed in the hidden chorus directory and
			// named after their source URLs.
			File bzMusic = new File(StoragePaths.hiddenChorusDir, accompanyMusic.getFileName());

			int filenameIndex = bzMusicUrl.lastIndexOf('/');
			// The substring keeps the leading slash, e.g. ".../song.lrc" gives "/song.lrc", which
			// is then joined to the hidden chorus directory.
			String bzLyricFileName = filenameIndex >= 0 ? bzMusicUrl.substring(filenameIndex) : bzMusicUrl;

			File bzLrc = new File(StoragePaths.hiddenChorusDir, bzLyricFileName);


			// The partner photo passed to withChorus comes from the chorus starter's 200-size head
			// picture, while the user's own photo comes from the account.
			ImageSource userPhotoSource = ImageSource.parse(chorus.getHeadpicpath200());
			String userPhoto = userPhotoSource != null ? userPhotoSource.getFullUrl() : null;


			builder.withUser(accountUser.getUserid(), accountUser.getUsername(),
					userNickName, userPhotoUrl)
					.withRecordingInfo(RecordingAty.RecordingType.CHORUS, chorus.getChorusmusicname(), accountUser.getUsernick() + " & " + chorus.getUsernick())
					.withAccompany(chorus.getBzid(), chorus.getBZSongNum(), 0, bzMusic, bzLrc, type, url, bzMusicUrl)
					.withChorus(chorus.getChorusid(), chorus.getStartuserid(), chorus.getUsernick(), userPhoto, chorus.getHeadroom());

			startActivity(builder.build());
		}
	}
	
	/**
	 * 合唱：取消公开,设为公开,删除合唱
	 */
	public void operateChorus(final int actionCode,
			final ChorusRequestEntity chorus) {
		final ServiceRequest req;
		String service = "";
		String method = "";
		String sparam = "";
		if (chorus != null) {
			// Codes 1, 2 and 4 pick cancel-public, set-public and delete on the chorus service;
			// the response handler gets the same code and chorus.
			switch (actionCode) {
			case 1:
				service = "ChorusMusicService.aspx";
				method = "cancelchoruspublic";
				sparam = "ChorusID=" + chorus.getChorusid();
				break;
			case 2:
				service = "ChorusMusicService.aspx";
				method = "setchoruspublic";
				sparam = "ChorusID=" + chorus.getChorusid();
				break;
			case 4:
				service = "ChorusMusicService.aspx";
				method = "deletechorus";
				sparam = "ChorusID=" + chorus.getChorusid();
				break;
			}

			req = new ServiceRequest(service, method, sparam, new Object[0]);
			req.execute(new ChorusToggleResponseHandler(this, actionCode, chorus));
		}

	}


	public void openChorusDetail(ChorusRequestEntity chorus){
		if (chorus != null) {
			Intent intent = new Intent(ChorusNewTabActivity.this,
					ChorusZuopinActivity.class);
			intent.putExtra("chorusId", chorus.getChorusid());
			intent.putExtra("userNickName", chorus.getUsernick());
			// Marks the detail as the user's own only when the list belongs to the logged-in user
			// and that user id is non-zero.
			intent.putExtra("isMyZuopin", currentUserId == userId && currentUserId != 0);
			intent.putExtra("WoStatus", woStatus);

			startActivity(intent);
			// Set after startActivity so the onPause that follows reports analytics for the detail
			// view.
			this.inZuopinDetail = true;
		}
	}

	@Override
	public void clearSelection() {
		super.clearSelection();
		// Restores bitmaps in the whole window view tree when the selection is cleared;
		// notifySelectionChanged below recycles them instead.
		BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
	}

	@Override
	public void notifySelectionChanged() {
		super.notifySelectionChanged();
		BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
	}


	private class PlaybackReceiver extends PlayerStatusReceiver {

		/**
		 * Cached list position of the playing row, reset to -1 on each register and refreshed by
		 * getCurPlayPos.
		 */
		private int curPos;

		private View curView;

		/**
		 * Adds the app's own phone-state and outgoing-call actions to the player status filter.
		 */
		public void register() {
			curPos = -1;

			if (!receiverRegistered) {
				IntentFilter filter = createFilter();
				// 增加对电话的监听
				filter.addAction("com.pelmezo.ktvdaren.phone.state.idle");
				filter.addAction("com.pelmezo.ktvdaren.phone.state.offhook");
				filter.addAction("com.pelmezo.ktvdaren.phone.state.ringing");
				filter.addAction("com.pelmezo.ktvdaren.phone.outgoing");
				registerReceiver(this, filter);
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
		 * Reuses the cached position when the row tagged with it still shows the playing chorus;
		 * otherwise scans every adapter entry and returns the first match, or -1 when the playing
		 * chorus is not in the list.
		 */
		public int getCurPlayPos() {

			boolean needFind = true;

			curView = listView.findViewWithTag(curPos);

			if (curView != null && curView instanceof ZuopinHechangNewItemView) {
				ZuopinHechangNewItemView curItem = (ZuopinHechangNewItemView) curView;

				if (curItem.getChorusRequestEntity() != null) {

					if (playingMusicId == curItem.getChorusRequestEntity()
							.getChorusid()) {
						needFind = false;
					}
				}
			}
			if (needFind) {
				curPos = -1;// 默认未找到的位置

				for (int i = 0; i < adapter.getCount(); i++) {
					Object curObj = adapter.getItem(i);
					if (curObj instanceof ChorusRequestEntity) {
						if (((ChorusRequestEntity) curObj).getChorusid() == playingMusicId) {
							curPos = i;
							break;
						}
					}
				}
			}
			return curPos;

		}

		/**
		 * 根据添加元素的view更新进度条
		 * 
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null)
				return;
			Log.d("ChorusNewTabActivity", "action = " + action);

			// Every broadcast first re-reads the playing id from the shared player state, so UI
			// updates follow the player rather than the last click.
			playingMusicId = AppCleanup.getCurrentSongId();
			int adapterPosition = getCurPlayPos();

			Log.d("ChorusNewTabActivity", "Tag = " + adapterPosition+" , mCurPlayMusicId = " + playingMusicId);

			// Broadcasts for songs outside this list are ignored.
			if (adapterPosition < 0) {
				Log.d("ChorusNewTabActivity", "Invalid Tag");
				return;
			}

			curView = listView.findViewWithTag(adapterPosition);

			// Updates happen only when the matching row is on screen; off-screen rows get their
			// state when getView binds them again.
			if (curView != null && curView instanceof ZuopinHechangNewItemView) {

				ZuopinHechangNewItemView view = (ZuopinHechangNewItemView) curView;

				if ("com.pelmezo.ktvdaren.musicplayer.status.buffer_percent".equals(action)) {
					int percent = intent.getIntExtra("percent", 0);

					view.getmSongPlayTime().setVisibility(View.VISIBLE);

					// 更新进度条
					if (percent == -1) {
						// -1 shows a connecting message and 0 to 100 show a buffering percentage;
						// other values leave the text unchanged.
						view.getmSongPlayTime().setText("连接中...");
					} else if (percent >= 0 && percent <= 100) {
						view.getmSongPlayTime().setText("缓冲" + percent + "%");
					}
				} else if ("com.pelmezo.ktvdaren.musicplayer.status.cancel".equals(action)) {
					view.getmSongImage()
							.setImageResource(R.drawable.dongtai_pause);
					// 初始化播放时间
					view.resetPlayTime();
					playingMusicId = -1;

				} else if ("com.pelmezo.ktvdaren.musicplayer.status.complete".equals(action)) {
					view.getmSongImage()
							.setImageResource(R.drawable.dongtai_pause);
					// 初始化播放时间
					view.resetPlayTime();
					playingMusicId = -1;

				} else if ("com.pelmezo.ktvdaren.musicplayer.status.dead".equals(action)) {

					int result = intent.getIntExtra("result", 0);
					// Only a dead broadcast with result -16 resets the row; other results change
					// nothing.
					if (result == -16) {
						view.getmSongImage()
								.setImageResource(R.drawable.dongtai_pause);
						// 初始化播放时间
						view.resetPlayTime();
						playingMusicId = -1;
					}
				} else if ("com.pelmezo.ktvdaren.musicplayer.status.download_progress".equals(action)) {

				} else if ("com.pelmezo.ktvdaren.musicplayer.data.get_playlist".equals(action)) {


				} else if ("com.pelmezo.ktvdaren.musicplayer.status.play_progress".equals(action)) {
					int duration = intent.getIntExtra("duration", 0);
					int curPos = intent.getIntExtra("curPos", 0);

					// 当读取出歌曲总时间时，才更新
					if (duration > 0) {
						view.updatePlayTime(curPos, duration);
					}
				} else if ("com.pelmezo.ktvdaren.musicplayer.status.status_changed".equals(action)) {
					int status = intent.getIntExtra("status", 0);

					// Status 1 shows the play icon and 2 the pause icon; any other status changes
					// neither paused nor the icon.
					switch (status) {
					case 1:
						// 开始播放
						paused = false;
						view.getmSongImage().setImageResource(
								R.drawable.dongtai_play);
						break;
					case 2:
						// 暂停播放
						paused = true;
						view.getmSongImage().setImageResource(
								R.drawable.dongtai_pause);
						break;

					}

				} else if ("com.pelmezo.ktvdaren.phone.state.idle".equals(action)
						|| "com.pelmezo.ktvdaren.phone.state.offhook".equals(action)) {
					
				} else if ("com.pelmezo.ktvdaren.phone.state.ringing".equals(action)) {
					// 电话响铃
					if (!AppCleanup.isPaused()) {
						paused = true;
					}

				} else if ("com.pelmezo.ktvdaren.phone.outgoing".equals(action)) {

					if (!AppCleanup.isPaused()) {
						paused = true;
					}


				}
			} else {
				Log.d("ChorusNewTabActivity", "控件不在视图内");

			}

		}
	}

	/**
	 * Stops the player when a call rings and resumes it when the line goes idle, but only if this
	 * listener stopped it; it also resumes after an outgoing call flagged by OutgoingCallReceiver.
	 */
	class PhoneCallListener extends PhoneStateListener {

		ChorusNewTabActivity activity;

		private boolean isRinging = false;

		private boolean resumeAfterCall = false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// 空闲状态(无通话)
				Logger2.d("PhoneCall", "空闲");
				// isRinging ensures that only an idle following a ring can resume playback, not
				// every idle event.
				if (isRinging) {
					isRinging = false;
					Logger2.d("PhoneCall", "来电后空闲");
					if (activity.player != null && activity.player.isStoppedOrPaused()
							&& resumeAfterCall == true) {
						resumeAfterCall = false;
						activity.player.resume();
					}
				}

				// Finishes the outgoing-call pair: OutgoingCallReceiver set outgoingCall and, if
				// it stopped the player, resumeafterOutgoingCall.
				if (activity.outgoingCall) {
					activity.outgoingCall = false;
					Log.d("PlaysongActivity", "去电后空闲");
					if (activity.player != null && activity.player.isStoppedOrPaused()
							&& activity.resumeafterOutgoingCall) {
						Log.d("PlaysongActivity", "去电后空闲播放");
						activity.resumeafterOutgoingCall = false;
						activity.player.resume();
					}
				}

				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// 摘机状态
				Logger2.d("PhoneCall", "摘机");
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				// 响铃
				Logger2.d("PhoneCall", "来电");

				isRinging = true;
				// Playback is stopped only if it is running, and resumeAfterCall records that, so
				// a song the user had paused stays paused after the call.
				if (activity.player != null && !activity.player.isStoppedOrPaused()) {
					resumeAfterCall = true;
					activity.player.stop();
					activity.paused = true;
				}
				break;
			}
		}
	}

	/**
	 * Records the start of an outgoing call and stops running playback, leaving the resume to the
	 * phone listener's next idle state.
	 */
	class OutgoingCallReceiver extends BroadcastReceiver {

		ChorusNewTabActivity activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
				activity.outgoingCall = true;
				Log.d("PlaysongActivity", "onReceive");

				if (activity.player != null && !activity.player.isStoppedOrPaused()) {
					activity.resumeafterOutgoingCall = true;
					activity.player.stop();
					activity.paused = true;
				}

			}
		}
	}

}
