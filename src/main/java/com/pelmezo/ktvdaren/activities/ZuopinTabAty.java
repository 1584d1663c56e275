/*
 * Shows the signed-in user's own songs in a pull-to-refresh list, loading them 30 at a time from
 * the UserService web service. Tapping a row opens PlaySongAty, and tapping a row's cover starts,
 * pauses or resumes that song through MusicPlayControl. Player status broadcasts arrive through
 * PlaybackReceiver, which is registered in onStart and unregistered in onStop, and player listener
 * callbacks arrive through PlaybackCallback. Both find the row that holds the current song by its
 * song id and update its icon and time text. The fields currentPlayingSongId and isPaused are
 * shared by the adapter, the receiver, the callbacks and the phone-call listeners. The intent
 * extra WoStatus picks the mode: 1 gives the full item menu and analytics pause/resume, 2 shows a
 * loading view and schedules an immediate reload.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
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
import com.pelmezo.ktvdaren.model.ZuopinZuopinNewItemView;
import com.pelmezo.ktvdaren.popup.ItemMenuDialog;
import com.pelmezo.ktvdaren.popup.ShareDialog;
import com.pelmezo.ktvdaren.services.PlayerStatusReceiver;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.Mp3StreamPlayer;
import com.pelmezo.ktvdaren.util.MusicPlayControl;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.SongInfo;
import com.pelmezo.ktvdarenlib.model.WorkItemWrapper;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the list's scroll listener so that reaching the footer triggers the next page load; its
 * own onClick and onScrollStateChanged do nothing.
 */
public class ZuopinTabAty extends BasicActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	PullToRefreshListView listView;
	SongListAdapter adapter;
	/** 底部的加载布局 */
	ListFooterLoadView footerView;
	LoadingDataProgress loadingProgress;
	private ShareDialog songDialog;

	Mp3StreamPlayer playbackService;

	private int pendingPosition = 0;
	/**
	 * Row position drawn as selected in getView; -1 means no row is selected.
	 */
	int selectedPosition = -1;
	/**
	 * Id of the song the player is on, refreshed from AppCleanup on window selection and on every
	 * player broadcast; -1 means no song, and any row whose song id matches is drawn as playing.
	 */
	private int currentPlayingSongId = -1;

	private Bundle extras;

	private PlaybackReceiver playbackReceiver;
	/**
	 * Decides whether onResume/onPause forward to the analytics agent; set in mode 2, and cleared
	 * when the item menu opens or the window is selected.
	 */
	private boolean needUmengResume = false;
	
	private PlaybackCallback playerCallback;

	/**
	 * Compared with SystemClock.uptimeMillis in onWindowSelected; a gap above 60 seconds schedules
	 * a reload.
	 */
	long lastRefreshTime;
	private Handler handler = new Handler();
	/**
	 * Display mode from the intent: 1 is the full editable list, 2 loads on creation; other values
	 * behave like 2 wherever the code tests for 1.
	 */
	private int woStatus = 1;
	/**
	 * Owner whose songs are listed; 0 makes loadSongs show a toast instead of sending a request.
	 */
	int userId = 0;
	private String userName = "";

	TelephonyManager telephonyManager;
	CallStateListener phoneStateListener = null;
	OutgoingCallReceiver outgoingCallReceiver;
	/**
	 * Set by OutgoingCallReceiver and cleared by CallStateListener once the line returns to idle.
	 */
	private boolean wasOutgoingCall = false;
	/**
	 * True only when the outgoing call itself paused the player, so only that pause is undone at
	 * idle.
	 */
	private boolean resumeAfterOutgoingCall = false;

	/**
	 * Local view of whether playback is paused; the cover-tap toggle reads it to choose between
	 * pause and resume.
	 */
	boolean isPaused = true;

	boolean mainSongRequestAllowed = true;

	/**
	 * initViews must run after setContentView because it looks up the list and loading views; the
	 * receiver is only created here and is registered in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zuopin_tab_activity);
		initViews();
		initMenuLabels();
		
		playbackReceiver = new PlaybackReceiver();
	}

	/**
	 * Registers for player and phone broadcasts only while visible; the receiverRegistered guard
	 * stops a second registration.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (this.playbackReceiver != null && !this.receiverRegistered) {
			this.playbackReceiver.register();
		}
	}

	/**
	 * Mirrors onStart so the receiver is never unregistered twice, which would throw.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (this.playbackReceiver != null && this.receiverRegistered) {
			this.playbackReceiver.unregister();
		}
	}

	/**
	 * Menu texts keyed 0 to 3 (set, cancel main song, share, delete); showItemMenu picks a subset
	 * of them per item.
	 */
	SparseArray<CharSequence> menuLabels = new SparseArray<CharSequence>();

	private void initMenuLabels() {
		menuLabels.append(0, "设为主打歌曲");
		menuLabels.append(1, "取消设置为主打歌曲");
		menuLabels.append(2, "分享歌曲");
		menuLabels.append(3, "删除歌曲");
	}

	/**
	 * Maps a chosen action id to a server call: 2 deletes the song and reloads through
	 * RefreshAfterUpdateCallback; 3 sets it as main song; 4 cancels that. The service reply goes
	 * to MainSongCallback along with the action id. A null entity sends nothing.
	 */
	public void handleSongMenuAction(int actionId, ZuopinEntity ze) {
		if (ze == null) {
			return;
		}
		String serviceName = "";
		String method = "";
		String parameters = "";
		if (actionId == 2) {
			new RefreshAfterUpdateCallback(this, ApiRequests.deleteMusic(this.userId,
					ze.getSongID())).dispatch(null);
		} else if (actionId == 3) {
			serviceName = "UserMusicService.aspx";
			method = "setusermusicstick";
			// The song name is URL-encoded so spaces or '&' in it cannot break the query string.
			parameters = "UserID=" + this.userId + "&MusicID="
					+ ze.getSongID() + "&MusicName="
					+ URLEncoder.encode(ze.getSongName());
		} else if (actionId == 4) {
			serviceName = "UserMusicService.aspx";
			method = "cancelmusicstick";
			parameters = "UserID=" + this.userId + "&MusicID=" + ze.getSongID();
		}
		ServiceRequest sr = new ServiceRequest(serviceName,
				method, parameters, new Object[] {});
		sr.execute(new MainSongCallback(this, actionId));
	}

	/**
	 * 根据返回码生成设置主打歌曲次数的提示
	 */
	public String buildStickLimitMessage(int leaveSettingsCount, int stickCount) {
		// Example: stickCount 3 with leaveSettingsCount 2 gives the "2 chances left today" text,
		// stickCount 2 gives the "used up" text, and any other code returns an empty string.
		String msg = "";
		if (stickCount == 3) {
			msg = String.format("您今天还剩%d次设置主打歌曲的机会", leaveSettingsCount);
		} else if (stickCount == 2) {
			msg = "您今天设置主打歌曲的次数用完";
		}

		return msg;
	}

	/**
	 * Reads UserID, UserName and WoStatus from the launch intent, so the intent must carry an
	 * extras bundle; then it wires up the list, header hint, footer loader and loading view.
	 */
	private void initViews() {
		this.extras = this.getIntent().getExtras();
		this.userId = extras.getInt("UserID", 0);
		this.userName = extras.getString("UserName");
		this.woStatus = extras.getInt("WoStatus", 1);
		Logger2.log("ZuopinTabAty", "Zuopin   username = " + userName);

		// Mode 2 starts with analytics forwarding from onResume/onPause turned on.
		if (this.woStatus == 2) {
			this.needUmengResume = true;
		}

		listView = (PullToRefreshListView) this
				.findViewById(R.id.zuopin_listview);
		// Zero header and footer heights hide the pull areas until the list itself expands them.
		listView.setTopHeadHeight(0);
		listView.setBottomFooterHeight(0);
		listView.setHeaderDividersEnabled(false);
		// ReloadTask runs when the user pulls down to refresh.
		listView.setTask(new ReloadTask(this));
		// The pull-and-release hint view takes its height from the list_hintview_height dimension.
		View v = LayoutInflater.from(this).inflate(R.layout.list_header_hint,
				null);
		v.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, this.getResources()
						.getDimensionPixelSize(R.dimen.list_hintview_height)));
		listView.setPullnReleaseHintView(v);
		footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(
				R.layout.list_footer_loader_view, null);
		// The footer starts hidden and is only shown by onScroll when the list bottom is reached;
		// its clicks go to FooterLoadClickListener.
		footerView.hideAll();
		footerView.setOnClickListener(new FooterLoadClickListener(this));
		listView.addFooterView(footerView);
		adapter = new SongListAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);

		loadingProgress = (LoadingDataProgress) this
				.findViewById(R.id.zuopin_loading);
		loadingProgress.setVisibility(View.GONE);

		// Mode 1 only enables the loading view and loads nothing here. Mode 2 shows it at once and
		// picks up the current song id before the reload, so the reloaded rows can render the
		// playing state.
		if (this.woStatus == 1) {
			Logger2.log("ZuopinTabAty", "载入本地数据失败");
			if (loadingProgress != null) {
				loadingProgress.setEnable(true);
			}
		} else if (this.woStatus == 2) {

			if (loadingProgress != null) {
				loadingProgress.setEnable(true);
				loadingProgress.showLoading("移动练歌房", 0);
			}

			this.currentPlayingSongId = AppCleanup.getCurrentSongId();
			this.scheduleRefresh();
		}
	}

	/**
	 * Null-guarded because the loading view comes from findViewById and may be absent.
	 */
	void setLoadingVisibility(int visibility) {
		if (loadingProgress != null) {
			loadingProgress.setVisibility(visibility);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Only the expand button (zuopin_item_expand) is handled. The row is found with
	 * findViewWithTag using the row position passed as tag. Opening the menu turns off analytics
	 * forwarding in onResume/onPause.
	 */
	public void showItemMenu(int id, int tag) {
		this.needUmengResume = false;

		ZuopinZuopinNewItemView itemView;
		ZuopinEntity ze;
		List<CharSequence> listLabels;

		switch (id) {
		case R.id.zuopin_item_expand:
			Log.d("ZuopinTabAty", "item position=" + tag);
			itemView = (ZuopinZuopinNewItemView) this.listView
					.findViewWithTag(tag);
			// A missing entity is reported to the analytics error log, and then no menu is shown.
			if (itemView.getZuopinEntity() == null) {
				com.umeng.analytics.MobclickAgent.reportError(getBaseContext(), "itemView.getZuopinEntity() == null");
			}

			if (itemView.getZuopinEntity() != null) {

				ze = itemView.getZuopinEntity();
				if (ze == null) {
					com.umeng.analytics.MobclickAgent.reportError(getBaseContext(), "zuopinEntity == null");
				}
				listLabels = new ArrayList<CharSequence>();
				// Example in mode 1 with stick flag 0: the menu is [set main song, share, delete];
				// with a non-zero flag the first entry becomes cancel. Every other mode gets only
				// share.
				if (this.woStatus == 1) {
					if (ze.getIsStickMusic() == 0) {
						listLabels.add(menuLabels.get(0));
					} else {
						listLabels.add(menuLabels.get(1));
					}

					listLabels.add(menuLabels.get(2));
					listLabels.add(menuLabels.get(3));
				} else {
					listLabels.add(menuLabels.get(2));
				}
				ZuopinItemClickListener listener = new ZuopinItemClickListener(
						this, listLabels, ze);

				// The listener gets the same label list shown in the dialog, so it can map the
				// tapped entry back to its label.
				ItemMenuDialog.Builder builder = new ItemMenuDialog.Builder(this, listener);
				builder.setItems(listLabels).build().display();

				break;
			}
		}
	}

	/**
	 * Copies the entity into a SongInfo for ShareDialog. Null names become "" and absent image
	 * sources become empty URLs. Some slots carry other data: status holds the file length, level
	 * the listen count, flag the flower count, checked the chorus flag, and the city fields the
	 * chorus partner.
	 */
	void showSongDialog(ZuopinEntity zuopinEntity) {
		String songName = zuopinEntity.getSongName();
		ImageSource songImg = zuopinEntity.getSongPic100();
		String songThumb = "";
		// Uses the image's full URL when it has a folder; otherwise it builds a path from the
		// owner's user id and the encoded file name. With no image the thumbnail stays "".
		if (songImg != null) {
			songThumb = songImg.hasFolder() ? songImg.getFullUrl()
					: "http://www.songshare.example/userdata/"
							+ zuopinEntity.getUserID() + "/photo/"
							+ URLEncoder.encode(songImg.getFileName());
		}

		SongInfo songInfo = new SongInfo();
		songInfo.setSongId(zuopinEntity.getSongID());
		songInfo.setSongName(songName == null ? "" : songName);
		songInfo.setSongThumb(songThumb);
		songInfo.setSongUrl(zuopinEntity.getSongPath() != null ? zuopinEntity
				.getSongPath().getFullUrl() : "");
		songInfo.setSongDuration((int) zuopinEntity.getMusicTime());
		songInfo.setSongStatus((int) zuopinEntity.getFileLength());
		songInfo.setSongLevel(zuopinEntity.getListenCount());
		songInfo.setSongFlag(zuopinEntity.getSongFlowersCount());

		songInfo.setUserId(zuopinEntity.getUserID());
		songInfo.setUserName(zuopinEntity.getUserNickName() == null ? ""
				: zuopinEntity.getUserNickName());
		songInfo.setUserAvatar(zuopinEntity.getUserHeadPath() != null ? zuopinEntity
				.getUserHeadPath().getFullUrl() : "");

		songInfo.setChecked(zuopinEntity.isChorus());
		songInfo.setCityId(zuopinEntity.getChorusSourceUserId());
		songInfo.setCityName(zuopinEntity.getChorusUserNickName());
		songInfo.setCityUrl(zuopinEntity.getChorusUserHead100Path() != null ? zuopinEntity
				.getChorusUserHead100Path().getFullUrl() : "");

		songInfo.setRoomName(zuopinEntity.getSongOrigin());

		// Any earlier dialog is dismissed before the field is replaced, so only one share dialog
		// is showing and referenced.
		if (this.songDialog != null) {
			this.songDialog.dismiss();
		}
		this.songDialog = new ShareDialog.ShareBuilder(this, null)
				.setShareContent(songInfo).build();
		this.songDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from screens started by the share dialog are forwarded to it; with no dialog
		// they are dropped.
		if (songDialog != null) {
			songDialog.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Backs the list with an in-memory song list. Every accessor recreates the list if it is null,
	 * so callers never see a null list.
	 */
	public class SongListAdapter extends BaseAdapter {
		final ZuopinTabAty activity = ZuopinTabAty.this;
		private List<ZuopinEntity> songs;

		/**
		 * On a new adapter the field is still null, so this always takes the allocation branch.
		 */
		public SongListAdapter() {
			if (this.songs == null) {
				this.songs = new ArrayList<ZuopinEntity>();
			} else {
				this.songs.clear();
			}
		}

		private int sortMode = 0;

		public int getSortMode() {
			return sortMode;
		}

		public void setSortMode(int mode) {
			this.sortMode = mode;
		}

		/**
		 * Appends in order and notifies the list, then returns the new total. A null argument
		 * changes nothing and sends no notification, and duplicates are not filtered out.
		 */
		public int addSongs(ArrayList<ZuopinEntity> songs) {
			if (this.songs == null) {
				this.songs = new ArrayList<ZuopinEntity>();
			}
			if (songs != null) {
				for (int i = 0; i < songs.size(); i++) {
					this.songs.add(songs.get(i));
				}
				this.notifyDataSetChanged();
			}
			return this.songs.size();
		}

		/**
		 * Clears without notifying, so the list keeps showing old rows until notifyDataSetChanged
		 * is called.
		 */
		public void clearSongs() {
			if (this.songs != null) {
				this.songs.clear();
			} else {
				this.songs = new ArrayList<ZuopinEntity>();
			}
		}

		public int getSongCount() {
			return this.songs == null ? 0 : this.songs.size();
		}

		/**
		 * Every row reports type 1 out of a declared count of 2, so all rows share one recycling
		 * pool.
		 */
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
			if (this.songs == null) {
				this.songs = new ArrayList<ZuopinEntity>();
			}
			return this.songs.size();
		}

		/**
		 * Out-of-range positions, such as the footer's, return null rather than throwing.
		 */
		@Override
		public Object getItem(int position) {
			if (this.songs == null) {
				this.songs = new ArrayList<ZuopinEntity>();
			}
			if (position >= 0 && position < this.songs.size()) {
				return this.songs.get(position);
			} else {
				return null;
			}
		}

		/**
		 * Ids are positions, so they change when the list is cleared or refilled.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Handle of the page request in flight, cancelled at the start of each load so an older
		 * reply cannot land after a newer one.
		 */
		private ServiceRequest.RequestHandle searchTask;

		/**
		 * type 0 requests page 1 for a refresh and type 1 requests the next page. Any other type
		 * cancels the pending request and returns. The command and type are handed to
		 * ZuopinListCallback2 along with the reply.
		 */
		final void loadSongs(Runnable command, int loginUserId, int type) {
			if (searchTask != null) {
				searchTask.cancel();
			}
			int pageIndex = 1;
			if (type == 0) {
				pageIndex = 1;
			} else if (type == 1) {
				// 每页 30 首，取下一页
				if ((ZuopinTabAty.this.adapter.getSongCount() % 30) == 0) {
					pageIndex = (ZuopinTabAty.this.adapter
							.getSongCount() / 30) + 1;
				} else {
					pageIndex = (ZuopinTabAty.this.adapter
							.getSongCount() / 30) + 2;
				}
			} else {
				return;

			}
			// A user id of 0 means there is nothing to query; the toast is posted to the main
			// looper so it runs on the UI thread whatever thread called.
			if (loginUserId == 0) {
				Handler mainThreadHandler = new Handler(Looper.getMainLooper());
				mainThreadHandler.post(new UserInfoFailToast(this));

			} else {
				// RecordStart carries the page number and RecordCount the fixed page size of 30.
				String parameters = "Userid="
						+ loginUserId
						+ "&IsCurUser=1&RecordStart="
						+ pageIndex
						+ "&RecordCount=30";
				this.searchTask = new ServiceRequest(
						"UserService.aspx", "searchusersongslist",
						parameters, new Object[] {}).execute(new ZuopinListCallback2(
						this, type, command));
			}

		}

		/**
		 * Reuses convertView when given, otherwise inflates zuopin_item. It binds the entity with
		 * the current song id, the selected flag and the mode.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ZuopinZuopinNewItemView itemView;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(ZuopinTabAty.this);
				itemView = (ZuopinZuopinNewItemView) inflater.inflate(R.layout.zuopin_item,
						parent, false);
			} else {
				itemView = (ZuopinZuopinNewItemView) convertView;
			}
			ZuopinEntity entity = (ZuopinEntity) getItem(position);

			// If this row is the current song and the player is not paused, isPaused is brought
			// back to false so the next cover tap pauses.
			if (entity.getSongID() == currentPlayingSongId) {
				if (!AppCleanup.isPaused()) {
					isPaused = false;
				}

			}
			if (selectedPosition == position) {
				itemView.bindZuopin(entity, position, currentPlayingSongId,
						true, woStatus, true);
			} else {
				itemView.bindZuopin(entity, position, currentPlayingSongId,
						false, woStatus, true);
			}

			// A fresh listener captures this position; the row and its cover share it, and onClick
			// tells them apart by view id.
			SongItemClickListener listener = new SongItemClickListener(position);

			itemView.setOnClickListener(listener);
			
			itemView.getmSongImage().setOnClickListener(listener);
			return itemView;
		}

		/**
		 * Click handler for one row position; it looks the row view up again by tag at click time
		 * instead of holding the view.
		 */
		public class SongItemClickListener implements View.OnClickListener {
			private int position;

			public SongItemClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// A row tap opens the play screen; a cover tap plays, pauses or resumes in place.
				switch (v.getId()) {
				case R.id.zuopin_listitem:
					Logger2.log("ZuopinItemViewLOG", "点击控件其他部位");
					ZuopinZuopinNewItemView itemView = (ZuopinZuopinNewItemView) listView
							.findViewWithTag(position);
					if (itemView != null
							&& itemView.getZuopinEntity() != null) {

						ZuopinEntity zuopinEntity = itemView
								.getZuopinEntity();
						Logger2.log("ZuopinTabAty", "歌曲名称 = "
								+ zuopinEntity.getSongName() + "   Id = "
								+ zuopinEntity.getSongID());
						Logger2.log("ZuopinTabAty", "mCurPlayMusicId = "
								+ currentPlayingSongId);

						// The local named userName carries the song name and photoPath carries the
						// song path; both go into putSongExtras.
						int userID = zuopinEntity.getUserID();
						ImageSource userPhoto = zuopinEntity
								.getSongPic100();
						String userName = zuopinEntity.getSongName();
						String nickName = zuopinEntity.getUserNickName();
						int songId = zuopinEntity.getSongID();

						int songTimeLen = (int) zuopinEntity.getMusicTime();
						int songFileLen = (int) zuopinEntity.getFileLength();

						ImageSource photoPath = zuopinEntity
								.getSongPath();
						
						Intent intent = new Intent(ZuopinTabAty.this,
								PlaySongAty.class);
						
						PlaySongAty.putUserExtras(intent, userID, nickName,
								zuopinEntity.getUserHeadPath());
						PlaySongAty.putSongExtras(intent, songId,
								userName, zuopinEntity.getListenCount(),
								zuopinEntity.getSongFlowersCount(),
								songFileLen, songTimeLen, photoPath, zuopinEntity.getSongOrigin());

						PlaySongAty.putChorusExtras(intent,
								zuopinEntity.isChorus(), zuopinEntity
										.getChorusSourceUserId(),
								zuopinEntity.getChorusUserNickName(),
								zuopinEntity.getChorusUserHead100Path());
						// Marked as current and playing before the activity starts, so rows drawn
						// on return show this song as playing.
						currentPlayingSongId = itemView
								.getZuopinEntity().getSongID();
						
						isPaused = false;
						
						ZuopinTabAty.this.startActivity(intent);
					}
					break;
				case R.id.zuopin_item_image:
					Logger2.log("ZuopinItemViewLOG", "点击专辑封面");
					itemView = (ZuopinZuopinNewItemView) listView
							.findViewWithTag(position);

					ZuopinEntity zuopinEntity = itemView.getZuopinEntity();
					if (itemView != null && zuopinEntity != null) {

						Logger2.log("ZuopinTabAty", "歌曲名称 = "
								+ zuopinEntity.getSongName() + "   Id = "
								+ zuopinEntity.getSongID());
						Logger2.log("ZuopinTabAty", "mCurPlayMusicId = "
								+ currentPlayingSongId);

						
						// A different song replaces playback and becomes current. Tapping the
						// current song pauses it if it is playing, otherwise replays it through
						// playItem and clears the paused flag.
						if (currentPlayingSongId != zuopinEntity
								.getSongID()) {
							
							MusicPlayControl.playItem(ZuopinTabAty.this, new WorkItemWrapper(zuopinEntity));
							
							currentPlayingSongId = itemView
									.getZuopinEntity().getSongID();
							
							isPaused = false;
							
						} else {
							if(!isPaused){
								Logger2.log("ZuopinTabAty", "播放暂停");
								MusicPlayControl.pause(ZuopinTabAty.this);
								isPaused = true;
							}else{
								Logger2.log("ZuopinTabAty", "播放继续");
								MusicPlayControl.playItem(ZuopinTabAty.this, new WorkItemWrapper(zuopinEntity));
								isPaused = false;
							}
							
						}
					}

					break;

				}
			}

		}

	}

	/**
	 * Shared by register and unregister so each runs at most once per start/stop cycle.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Receives the player's status broadcasts and the app's phone-state broadcasts, and updates
	 * only the row showing the current song.
	 */
	private class PlaybackReceiver extends PlayerStatusReceiver {
		private View playingView; 
		private int playingPosition;

		/**
		 * Extends the base filter from createFilter with four phone-state actions and forgets any
		 * cached row position.
		 */
		public void register() {
			this.playingPosition = -1;
            if (!receiverRegistered) {
                IntentFilter filter = this.createFilter();

                filter.addAction("com.pelmezo.ktvdaren.phone.state.idle");
                filter.addAction("com.pelmezo.ktvdaren.phone.state.offhook");
                filter.addAction("com.pelmezo.ktvdaren.phone.state.ringing");
                filter.addAction("com.pelmezo.ktvdaren.phone.outgoing");

                ZuopinTabAty.this.registerReceiver(this, filter);
            }
            receiverRegistered = true;
        }

		public void unregister() {
            if (receiverRegistered) {
                ZuopinTabAty.this.unregisterReceiver(this);
            }
            receiverRegistered = false;
        }
		
		/**
		 * Reuses the cached position if the row with that tag still shows the current song.
		 * Otherwise it scans the adapter and stops at the first matching song id, returning -1
		 * when none matches.
		 */
		public int findPlayingPosition() {
			this.playingView = listView.findViewWithTag(this.playingPosition);			
			boolean nullView =  (this.playingView == null || !(this.playingView instanceof ZuopinZuopinNewItemView) || ((ZuopinZuopinNewItemView) this.playingView).getZuopinEntity() == null) || (currentPlayingSongId != ((ZuopinZuopinNewItemView) this.playingView).getZuopinEntity().getSongID());
			if (nullView) {
				this.playingPosition = -1;
				for (int i = 0; i < adapter.getCount(); i++) {
					Object obj = adapter.getItem(i);
					if (obj instanceof ZuopinEntity) {
						ZuopinEntity zuopinEntity = (ZuopinEntity) obj;
						if (zuopinEntity.getSongID() == currentPlayingSongId) {
							this.playingPosition = i;
							break;
						}
					}
				}
			}
			return this.playingPosition;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null)
				return;
			Log.d("ZuopinTabAty", "action = "+action);
			
			// Reads the current id fresh on each broadcast, so a song changed elsewhere in the app
			// is picked up here.
			currentPlayingSongId = AppCleanup.getCurrentSongId();
			int pos = this.findPlayingPosition();
			Log.d("ZuopinTabAty", "Tag = "+pos+" , mCurPlayMusicId = "+currentPlayingSongId);
			// Rows scrolled off screen have no view with their tag, so those updates are only
			// logged.
			if (pos >= 0) {
				this.playingView = listView.findViewWithTag(this.playingPosition);
				if (this.playingView != null && (this.playingView instanceof ZuopinZuopinNewItemView)) {
					ZuopinZuopinNewItemView itemView = (ZuopinZuopinNewItemView) this.playingView;
					if ("com.pelmezo.ktvdaren.musicplayer.status.buffer_percent".equals(action)) {
						int percent = intent.getIntExtra("percent", 0);

						itemView.getmSongPlayTime().setVisibility(View.VISIBLE);
						// -1 shows the connecting text; other values are shown as a buffering
						// percentage.
						if (percent == -1)  {
							itemView.getmSongPlayTime().setText("连接中...");
						} else if (percent >= 0 || percent <= 100) {
							itemView.getmSongPlayTime().setText("缓冲" + percent + "%");
						}
					} else if ("com.pelmezo.ktvdaren.musicplayer.status.cancel".equals(action)) {
						// Cancel and complete both restore the pause icon, clear the time, and
						// forget the current song.
						itemView.getmSongImage().setImageResource(
								R.drawable.dongtai_pause);
						itemView.resetPlayTime();
						currentPlayingSongId = -1;
					} else if ("com.pelmezo.ktvdaren.musicplayer.status.complete".equals(action)) {
						itemView.getmSongImage().setImageResource(
								R.drawable.dongtai_pause);
						itemView.resetPlayTime();
						currentPlayingSongId = -1;
					} else if ("com.pelmezo.ktvdaren.musicplayer.status.dead".equals(action)) {
						int errorCode = intent.getIntExtra(
								"result", 0);
						// A dead player resets the row only for result code -16; other codes leave
						// it as it is.
						if (errorCode == -16) {
							itemView.getmSongImage().setImageResource(
									R.drawable.dongtai_pause);
							itemView.resetPlayTime();
							currentPlayingSongId = -1;
						}
					} else if ("com.pelmezo.ktvdaren.musicplayer.status.download_progress"
							.equals(action)) {
					} else if ("com.pelmezo.ktvdaren.musicplayer.data.get_playlist"
							.equals(action)) {
					} else if ("com.pelmezo.ktvdaren.musicplayer.status.play_progress"
							.equals(action)) {
						int duration = intent.getIntExtra(
								"duration", 0);
						int currentPos = intent.getIntExtra(
								"curPos", 0);

						// A zero duration is skipped so the time text is never updated with an
						// unknown length.
						if (duration > 0) {
							itemView.updatePlayTime(currentPos, duration);
						}

					} else if ("com.pelmezo.ktvdaren.musicplayer.status.status_changed"
							.equals(action)) {
						int status = intent.getIntExtra(
								"status", 0);
						// Status 1 shows the play icon and 2 the pause icon; other status values
						// change nothing.
						switch (status) {
						case 1:
							isPaused = false;
							itemView.getmSongImage().setImageResource(
									R.drawable.dongtai_play);
							break;
						case 2:
							isPaused = true;
							itemView.getmSongImage().setImageResource(
									R.drawable.dongtai_pause);
							break;
						}
					} else if ("com.pelmezo.ktvdaren.phone.state.idle".equals(action)
							|| "com.pelmezo.ktvdaren.phone.state.offhook"
									.equals(action)) {
					} else if ("com.pelmezo.ktvdaren.phone.state.ringing"
							.equals(action)) {
						// Ringing and outgoing calls only set the local paused flag, and only when
						// the player is not already paused; the player itself is not called here.
						if (!AppCleanup.isPaused()) {
							isPaused = true;
						}
					} else if ("com.pelmezo.ktvdaren.phone.outgoing"
							.equals(action)) {
						if (!AppCleanup.isPaused()) {
							isPaused = true;
						}
					}
				}else{
					Log.d("ZuopinTabAty", "控件不在视图内");
				}
			}
		}

	}

	/**
	 * Pauses playbackService when a call rings while it is playing, and remembers that it did. At
	 * idle it resumes only a pause it caused itself, or one recorded by OutgoingCallReceiver, and
	 * only if the player is still stopped or paused.
	 */
	class CallStateListener extends PhoneStateListener {
		ZuopinTabAty activity;

		private boolean incomingCall;
		private boolean pausedByIncomingCall;

		public CallStateListener(ZuopinTabAty activity) {
			this.activity = activity;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				Logger2.log("PhoneCall", "空闲");
				// incomingCall is cleared at idle, so a later idle with no ring in between does
				// nothing.
				if (incomingCall) {
					incomingCall = false;
					Logger2.log("PhoneCall", "来电后空闲");
					if (activity.playbackService != null
							&& activity.playbackService.isStoppedOrPaused()
							&& pausedByIncomingCall) {
						pausedByIncomingCall = false;
						activity.playbackService.resume();
					}
				}
				// resumeAfterOutgoingCall is only reset when the player is found stopped or paused
				// at idle.
				if (activity.wasOutgoingCall) {
					activity.wasOutgoingCall = false;
					Log.d("PlaysongActivity", "去电后空闲");
					if (activity.playbackService != null
							&& activity.playbackService.isStoppedOrPaused()) {
						if (activity.resumeAfterOutgoingCall) {
							Log.d("PlaysongActivity", "去电后空闲播放");
							activity.resumeAfterOutgoingCall = false;
							activity.playbackService.resume();
						}
					}
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				Logger2.log("PhoneCall", "来电");
				incomingCall = true;
				if (activity.playbackService != null) {
					if (!activity.playbackService.isStoppedOrPaused()) {
						pausedByIncomingCall = true;
						activity.playbackService.pause();
						activity.isPaused = true;
					}
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Logger2.log("PhoneCall", "摘机");
				break;
			}
		}
	}

	/**
	 * Marks an outgoing call and pauses the player if it is playing, so CallStateListener can
	 * resume it at idle.
	 */
	class OutgoingCallReceiver extends BroadcastReceiver {
		ZuopinTabAty activity;

		public OutgoingCallReceiver(ZuopinTabAty Mp3StreamPlayer) {
			this.activity = Mp3StreamPlayer;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					Intent.ACTION_NEW_OUTGOING_CALL)) {
				activity.wasOutgoingCall = true;
				Log.d("PlaysongActivity", "onReceive");
				if (activity.playbackService != null
						&& !activity.playbackService.isStoppedOrPaused()) {
					activity.resumeAfterOutgoingCall = true;
					activity.playbackService.pause();
					activity.isPaused = true;
				}

			}
		}

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Paging trigger: when the footer is attached to the list and the last child reaches the
	 * list's bottom edge, a footer in status 0 switches to loading and page type 1 is requested.
	 * Leaving the bottom hides a footer in status 2 or 3.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (this.footerView.getParent() == this.listView
				&& this.listView
						.getChildAt(this.listView.getChildCount() - 1)
						.getBottom() >= this.listView.getHeight()) {
			if (this.footerView.getStatus() == 0) {
				this.footerView.showLoading();
				this.adapter.loadSongs(null, this.userId, 1);
			}
		} else {
			if (this.footerView.getStatus() == 2
					|| this.footerView.getStatus() == 3) {
				this.footerView.hideAll();
			}
		}
	}

	/**
	 * Window events are passed to the parent group when they concern this activity, or always when
	 * the mode is not 1.
	 */
	@Override
	public void onStackPush(int activityId) {
		if ((activityId == this.getActivityId() || this.woStatus != 1)
				&& this.getParentGroup() != null) {
			this.getParentGroup().onWindowCreated(activityId);
		}
	}

	@Override
	protected void onStackPop(int activityId) {
		if ((activityId == this.getActivityId() || this.woStatus != 1)
				&& this.getParentGroup() != null) {
			this.getParentGroup().onWindowDestroyed(activityId);
		}
	}

	@Override
	protected void onStackClear(int activityId) {
		if ((activityId == this.getActivityId() || this.woStatus != 1)
				&& this.getParentGroup() != null) {
			this.getParentGroup().onWindowPaused(activityId);
		}
	}

    /**
     * Debounces reloads: a pending run is removed before reposting with a 200 ms delay, so several
     * calls within 200 ms give one reload.
     */
    private Runnable refreshTask = new ReloadRunnable(this);
	public void scheduleRefresh() {
		if(refreshTask!=null){
			handler.removeCallbacks(refreshTask);
			handler.postDelayed(refreshTask,200);
		}
	}
	
	/**
	 * Restarts playback only when the entity is the player's current song; other entities are
	 * ignored.
	 */
	public void showPlayingState(ZuopinEntity zuopinEntity) {
		if (zuopinEntity != null) {
			if (zuopinEntity.getSongID() == AppCleanup.getCurrentSongId()) {
				MusicPlayControl.playItem(ZuopinTabAty.this, new WorkItemWrapper(zuopinEntity));
				
				isPaused = false;
			}
		}
	}
	
	/**
	 * Stops rather than pauses, and only when the entity is the current song.
	 */
	public void showPauseState(ZuopinEntity zuopinEntity) {
		if (zuopinEntity != null) {
			if (zuopinEntity.getSongID() == AppCleanup.getCurrentSongId()) {
				MusicPlayControl.stop(ZuopinTabAty.this);
			}
		}
	}

	/**
	 * Shows the loading view again if it is enabled, syncs the current song id, and schedules a
	 * reload once more than 60000 ms of uptime have passed since lastRefreshTime. With
	 * lastRefreshTime still 0, any uptime above 60000 ms schedules one.
	 */
	@Override
	public void onWindowSelected() {
		super.onWindowSelected();
		
		if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
			loadingProgress.showLoading("移动练歌房", 0);
		}
		Logger2.log("ZuopinTabAty", "AppCleanup.getCurrentSongId() = "+AppCleanup.getCurrentSongId());
		currentPlayingSongId = AppCleanup.getCurrentSongId();
		long now = SystemClock.uptimeMillis();
		if (now - lastRefreshTime > 60000L) {
			scheduleRefresh();			
		}
		
		Log.d("MobclickAgent", "作品:onWindowsSelected");
		// Because the flag is cleared just before the test, the condition below reduces to
		// woStatus == 1.
		needUmengResume = false;
		if (this.woStatus == 1 && !needUmengResume) {
			com.umeng.analytics.MobclickAgent.onResume(this);
		}
	}

	/**
	 * Pairs with onWindowSelected so that in mode 1 the analytics session follows tab selection.
	 */
	@Override
	public void onWindowDeselected() {
		super.onWindowDeselected();
		Log.d("MobclickAgent", "IndividualRoom新作品::onWindowsLostSelected");
		if (this.woStatus == 1 && !needUmengResume) {
			com.umeng.analytics.MobclickAgent.onPause(this);
		}
	}

	/**
	 * Forwards to analytics only while needUmengResume is set, then clears it, so the later
	 * onPause in this method pair sees false.
	 */
	@Override
	protected void onResume() {
		Log.d("MobclickAgent", "新作品onResume");
		super.onResume();
		if (this.woStatus == 1 && needUmengResume) {
			com.umeng.analytics.MobclickAgent.onResume(this);
			this.needUmengResume = false;
		}
	}

	@Override
	protected void onPause() {
		Log.d("MobclickAgent", "新作品onPause");
		super.onPause();
		if (this.woStatus == 1 && needUmengResume) {
			com.umeng.analytics.MobclickAgent.onPause(this);
		}
	}

	/**
	 * The dialog is dismissed first so its window does not outlive the activity, then the call
	 * listeners are detached if they were set.
	 */
	@Override
	protected void onDestroy() {
		if (this.songDialog != null) {
			this.songDialog.dismiss();
		}
		super.onDestroy();
		if (this.telephonyManager != null && this.phoneStateListener != null) {
			this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		if (this.outgoingCallReceiver != null) {
			this.unregisterReceiver(this.outgoingCallReceiver);
		}
	}

	/**
	 * Detaches the player listener before finishing so callbacks stop reaching this activity's
	 * views.
	 */
	@Override
	public void finish() {
		Logger2.log("ZuopinTabAty","finish");
		if (this.playbackService != null && this.playerCallback != null) {
			// 移除播放回调函数
			this.playbackService.removeListener(this.playerCallback);
		}
		super.finish();
	}

	/**
	 * Releases bitmaps in the whole view tree when the tab loses selection; notifySelectionChanged
	 * restores them.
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
	 * Listener attached directly to Mp3StreamPlayer. It tracks its own song id and row position
	 * and updates that row's icon and time text.
	 */
	public class PlaybackCallback implements Mp3StreamPlayer.PlayerListener {

		ZuopinTabAty activity;
		private int playingSongId;
		private int playingPosition;
		private ZuopinZuopinNewItemView playingView;

		public PlaybackCallback(ZuopinTabAty activity) {
			this.activity = activity;
		}

		/**
		 * Like the receiver's lookup, except the scan does not stop early, so with duplicate song
		 * ids the last matching position wins.
		 */
		public int refreshPlayingPosition() {
			View itemView = activity.listView
					.findViewWithTag(this.playingPosition);
			boolean nullView = (itemView == null || !(itemView instanceof ZuopinZuopinNewItemView) || ((ZuopinZuopinNewItemView) itemView)
					.getZuopinEntity() == null)
					|| (this.playingSongId != ((ZuopinZuopinNewItemView) itemView)
							.getZuopinEntity().getSongID());
			if (nullView) {
				this.playingPosition = -1;
				for (int i = 0; i < activity.adapter.getCount(); i++) {
					Object obj = activity.adapter.getItem(i);
					if (obj instanceof ZuopinEntity) {
						ZuopinEntity zuopinEntity = (ZuopinEntity) obj;
						if (zuopinEntity.getSongID() == this.playingSongId) {
							this.playingPosition = i;
						}
					}
				}
			}
			return this.playingPosition;
		}

		/**
		 * Buffer progress is drawn with updatePlayTime, using total as the length and current as
		 * the position.
		 */
		@Override
		public void onBufferProgress(int total, int current) {
			this.refreshPlayingPosition();
			if (total > 0 && this.playingPosition >= 0) {
				this.playingView = (ZuopinZuopinNewItemView) activity.listView
						.findViewWithTag(this.playingPosition);
				if (this.playingView != null) {
					this.playingView.updatePlayTime(current, total);
				} else {
					Logger2.log("ZuopinTabAty", "控件不在视图内");
				}

			}
		}

		@Override
		public void onPlayProgress(int total, int current) {
		}

		/**
		 * Only result -16 resets the row and clears the activity's current song id.
		 */
		@Override
		public void onResult(int result) {
			if (result == -16) {
				this.refreshPlayingPosition();
				if (this.playingPosition >= 0) {
					this.playingView = (ZuopinZuopinNewItemView) activity.listView
							.findViewWithTag(this.playingPosition);
					if (this.playingView != null) {
						this.playingView.getmSongImage().setImageResource(
								R.drawable.dongtai_pause);
						playingView.resetPlayTime();
						activity.currentPlayingSongId = -1;
					} else {
						Logger2.log("ZuopinTabAty", "控件不在视图内");
					}

				}
			}
		}

		/**
		 * Resets the row to the pause icon with the time cleared, the same as onPlayStop.
		 */
		@Override
		public void onPlayStart() {
			Logger2.log("ZuopinTabAty", "播放取消 = "+playingSongId);
			this.refreshPlayingPosition();
			if (this.playingPosition >= 0) {
				this.playingView = (ZuopinZuopinNewItemView) activity.listView
						.findViewWithTag(this.playingPosition);
				if (this.playingView != null) {
					this.playingView.getmSongImage().setImageResource(
							R.drawable.dongtai_pause);
					playingView.resetPlayTime();
					activity.currentPlayingSongId = -1;
				} else {
					Logger2.log("ZuopinTabAty", "控件不在视图内");
				}

			}
		}

		@Override
		public void onPlayStop() {
			this.refreshPlayingPosition();
			if (this.playingPosition >= 0) {
				this.playingView = (ZuopinZuopinNewItemView) activity.listView
						.findViewWithTag(this.playingPosition);
				if (this.playingView != null) {
					this.playingView.getmSongImage().setImageResource(
							R.drawable.dongtai_pause);
					playingView.resetPlayTime();
					activity.currentPlayingSongId = -1;
				} else {
					Logger2.log("ZuopinTabAty", "控件不在视图内");
				}

			}
		}

		/**
		 * Same mapping as the broadcast path: 1 plays with the play icon, 2 pauses with the pause
		 * icon.
		 */
		@Override
		public void onStateChanged(int newState) {
			Logger2.log("ZuopinTabAty", "播放状态变化："+newState);
			this.refreshPlayingPosition();
			if (this.playingPosition >= 0) {
				this.playingView = (ZuopinZuopinNewItemView) activity.listView
						.findViewWithTag(this.playingPosition);
				if (this.playingView != null) {
					switch (newState) {
					case 1:
						activity.isPaused = false;
						this.playingView.getmSongImage().setImageResource(
								R.drawable.dongtai_play);
						break;
					case 2:
						activity.isPaused = true;
						this.playingView.getmSongImage().setImageResource(
								R.drawable.dongtai_pause);
						break;
					}

				}
			}
		}

		/**
		 * -1 shows the connecting text and 0 to 100 show a percentage; values outside that range
		 * leave the previous text.
		 */
		@Override
		public void onBuffering(int percent) {
			Logger2.log("ZuopinTabAty", "开始缓冲  "+percent);
			this.refreshPlayingPosition();
			if (this.playingPosition >= 0) {
				this.playingView = (ZuopinZuopinNewItemView) activity.listView
						.findViewWithTag(this.playingPosition);
				if (this.playingView != null) {

					this.playingView.getmSongPlayTime().setVisibility(View.VISIBLE);
					if (percent == -1)  {
						this.playingView.getmSongPlayTime().setText("连接中...");
					} else if (percent >= 0 && percent <= 100) {
						this.playingView.getmSongPlayTime().setText("缓冲" + percent + "%");
					}
					
				} else {
					Logger2.log("ZuopinTabAty", "控件不在视图内");
				}

			}
		
		}

	}

}
