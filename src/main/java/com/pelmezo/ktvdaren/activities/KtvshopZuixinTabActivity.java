/*
 * Shows a paged list of a store's newest songs, fetched with the store id from the launching
 * intent, and lets the user open, play or pause, comment on each entry, or view who posted it. The
 * base DataListTabActivity drives loading: it asks this class for the service, method and query,
 * builds an XmlLoadTask to parse the reply into MediaDetail items, and passes the raw bytes to
 * handleData, which writes them to an offline cache file. SongListAdapter draws rows and routes
 * their clicks. MusicStatusReceiver, registered from onStart to onStop, follows player and phone
 * broadcasts and updates the row of the song now playing. The currentPlayId and paused fields are
 * shared by the adapter, the receiver and the call listeners to track which song plays and whether
 * it is paused.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.adapter.ArrayListAdapter;
import com.pelmezo.ktvdaren.model.ContainerScrollView;
import com.pelmezo.ktvdaren.model.GuangchangMessageItemView;
import com.pelmezo.ktvdaren.services.PlayerStatusReceiver;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.Mp3StreamPlayer;
import com.pelmezo.ktvdaren.util.MusicPlayControl;
import com.pelmezo.ktvdarenlib.XMLHandler.SquareNewsCommentXmlHandler;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.MediaDetail;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

public class KtvshopZuixinTabActivity extends DataListTabActivity<MediaDetail>{

	/**
	 * Wraps listView and is handed to the parent KtvshopActivityGroup whenever this tab becomes
	 * the selected one.
	 */
	private ContainerScrollView.ListViewTargetDetector scrollListener;
	private Mp3StreamPlayer musicPlayer = null;
	/**
	 * Song id treated as playing, or -1 for none; refreshed from AppCleanup on selection and on
	 * every broadcast, and set directly by clicks.
	 */
	private int currentPlayId = -1;
	private int ktvshopId;
	/**
	 * Starts true, so the first album tap on the current song plays it rather than pausing it.
	 */
	private boolean paused = true;
	PhoneCallListener phoneStateListener = null;
	TelephonyManager telephonyManager ;
	OutgoingCallReceiver outgoingCallReceiver;
	/**
	 * Set by OutgoingCallReceiver and cleared by PhoneCallListener when the line goes idle,
	 * together with playingBeforeCall.
	 */
	private boolean outgoingCall = false;
	private boolean playingBeforeCall = false;
	private MusicStatusReceiver musicStatusReceiver;
	private String cacheFileName;
	/**
	 * Guards register and unregister so the receiver is never registered twice or unregistered
	 * when not registered.
	 */
	private boolean receiverRegistered;
	/**
	 * Uptime of the last reload from onWindowSelected; starts at 0, so the first selection reloads
	 * once uptime passes five minutes.
	 */
	private long lastRefreshTime;
	private long lastSongClickTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Store id and cache name are set before super.onCreate so they are ready for any load the
		// base class starts during creation. Example: id 12 gives ktvshopzuixin(12).xml, and a
		// missing extra gives id -1 and ktvshopzuixin(-1).xml.
		Intent intent = getIntent();
		ktvshopId = intent.getIntExtra("ktvshop_id", -1);
		Log.d("KtvshopZuixinTabActivityLOG", "Oncreate");
		cacheFileName = "ktvshopzuixin(" + ktvshopId + ").xml";
		super.onCreate(savedInstanceState);
		// listView exists only after super.onCreate, so the detector must be built afterwards.
		scrollListener = new ContainerScrollView.ListViewTargetDetector(listView);
		// Matches the RecordCount of 30 that buildQuery sends.
		pageSize = 30;
		if (getActivityId() == 58) {
			// 如果已经在当前tab中，直接更新
			AbstractActivityGroup parent = getParentGroup();
			if (parent != null && parent instanceof KtvshopActivityGroup) {
				((KtvshopActivityGroup)parent).setScrollDetector(scrollListener);
			}
		}
		// Only created here; onStart registers it, so it must exist before the first onStart.
		musicStatusReceiver = new MusicStatusReceiver();
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Keeps register from running twice if onStart repeats without an onStop in between.
		if (musicStatusReceiver != null && !receiverRegistered) {
			musicStatusReceiver.register();
		}
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		if (musicStatusReceiver != null && receiverRegistered) {
			musicStatusReceiver.unregister();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	

	@Override
	protected void initListView() {
		super.initListView();
		Log.d("KtvshopZuixinTabActivityLOG", "init");
		listView.setDivider(getResources().getDrawable(R.drawable.listitem_dividerline));
		if (getActivityId() == 58) {
			Log.d("KtvshopZuixinTabActivityLOG", "requestUpdateData");
			// Schedules the base class's reload only when this tab is already visible;
			// otherwise onTabSelected triggers it.
			scheduleReload();
		}
	}

	@Override
	public ArrayListAdapter<MediaDetail> createAdapter() {
		return new SongListAdapter();
	}
	
	@Override
	public void handleData(byte[] ret, int flag) {
		// Flag 0 becomes 1 in the last argument and every other flag becomes 0.
		CacheImageUtil.writeCachedRecord(StoragePaths.offlineDataDir, cacheFileName, ret, (flag == 0 ? 1 : 0));
	}
	
	/**
	 * Turns a reply into the page the base class shows, filling the callback's items and
	 * totalCount.
	 */
	class XmlLoadTask extends DataListTabActivity<MediaDetail>.DataCallback
	{
		public XmlLoadTask(Runnable action, int flag) {
			super(action, flag);
		}
		
		@Override
		protected void parseItems(byte[] xml) {
			// The reply is parsed with the square-news comment handler; its comments become the
			// items and its total the count used for paging.
			SquareNewsCommentXmlHandler res = new XmlParser<SquareNewsCommentXmlHandler>().parse(new SquareNewsCommentXmlHandler(), xml);
			items = res.getComments();
			totalCount = res.getTotal();
		}		
	}

	@Override
	public String getServiceName(int direction) {
		return "KtvService.aspx";
	}

	@Override
	public String getMethodName(int direction) {
		return "getsinglektvnewmusic";
	}

	/**
	 * Direction 1 restarts from the newest with LastID 0; direction 0 continues after the last
	 * loaded item; any other direction yields an empty query. Example: store 7 with last item id
	 * 1520 gives StoreId=7&LastID=1520&RecordCount=30.
	 */
	@Override
	public String buildQuery(int direction, int count) {
		int lastId = 0;
		if (direction == 1) {
			lastId = 0; // 重新定位到最新位置
		} else if (direction == 0) {
			SongListAdapter sAdapter = (SongListAdapter)adapter;
			lastId = sAdapter.getLastItemId();
		} else {
			return "";
		}
		String params = "StoreId=%d&LastID=%d&RecordCount=%d";
		// The record count is fixed at 30 here rather than read from count.
		return String.format(params, ktvshopId, lastId, 30);
	}	
	
	@Override
	public DataListTabActivity<MediaDetail>.DataCallback createCallback(Runnable action, int flag) {
		return new XmlLoadTask(action, flag);
	}

	/**
	 * Runs each time this tab is shown: hands the scroll detector to the parent, reloads if due,
	 * and syncs the playing id.
	 */
	@Override
	public void onWindowSelected() {
		super.onWindowSelected();
		AbstractActivityGroup parent = getParentGroup();
		if (parent != null && parent instanceof KtvshopActivityGroup) {
			((KtvshopActivityGroup)parent).setScrollDetector(scrollListener);
		}
		// refresh at most once every five minutes
		long curTime = SystemClock.uptimeMillis();
		// Example: shown at uptime 400000 after a reload at 100000, the gap of 300000 is not
		// greater than 300000, so no reload; at 400001 it reloads.
		if (curTime - lastRefreshTime > 300000L) {
			scheduleReload();
			lastRefreshTime = curTime;
		}
		// Picks up songs started or stopped while another tab was shown.
		currentPlayId = AppCleanup.getCurrentSongId();
	}

	@Override
	protected void onDestroy() {
		// Stops phone-state callbacks before the activity goes away; the manager is dropped so
		// this runs once.
		if (telephonyManager != null && phoneStateListener != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			telephonyManager = null;
		}
		if (outgoingCallReceiver != null) {
			unregisterReceiver(outgoingCallReceiver);
		}
		super.onDestroy();
	}
	
	/**
	 * Binds MediaDetail entries to GuangchangMessageItemView rows and supplies the last id for
	 * paging.
	 */
	class SongListAdapter extends ArrayListAdapter<MediaDetail> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GuangchangMessageItemView view;
			// A new row gets one ItemClickListener shared by four child views; a recycled row
			// keeps its listener, which reads the entity from the view at click time and so
			// follows rebinding.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(KtvshopZuixinTabActivity.this);
				view = (GuangchangMessageItemView)inflater.inflate(R.layout.dongtai_listview_item_style2, parent, false);
				ItemClickListener listener = new ItemClickListener(view);
				view.getmMessage_Album().setOnClickListener(listener);
				view.getmMessage_SongView().setOnClickListener(listener);
				view.getmMessageInfoUserImage().setOnClickListener(listener);
				view.getmMessage_CommentView().setOnClickListener(listener);
			} else {
				view = (GuangchangMessageItemView)convertView;
			}			
			MediaDetail entity = (MediaDetail)getItem(position);
			if (entity != null) {
				view.bind(entity, position, 0);
				// When this row is the playing song and the player is not paused, paused is
				// cleared so the next album tap pauses.
				if (entity != null && currentPlayId == entity.getSongId() && !AppCleanup.isPaused()) {
					paused = false;
				}
			}
			return view;
		}

		/**
		 * Returns 0 for an empty list, the same LastID used for a fresh load; otherwise the id of
		 * the last item.
		 */
		public int getLastItemId() {
			if (items == null || items.size() == 0)
				return 0;
			return items.get(items.size() - 1).getId();
		}
		
		private class ItemClickListener implements View.OnClickListener {
		
			GuangchangMessageItemView itemView;
			
			public ItemClickListener(GuangchangMessageItemView view) {
				itemView = view;
			}
		
			@Override
			public void onClick(View v) {
				// The entity is read from the row at click time, so a recycled row acts on what it
				// shows now; a row with no entity ignores clicks.
				MediaDetail entity = itemView.getSquareNewsSongPublishEntity();
				if(entity != null) {
					switch(v.getId()) {
					case R.id.dt_songview:
						Logger2.log("KtvshopZuixinTabActivityLOG", "点击歌曲区域");
						// Only message type 0 opens the song page; type 1 is only logged.
						if(entity.getMessageType() == 0) {
							long curTime = SystemClock.uptimeMillis();
							// Taps closer than 500 ms are dropped: taps at 1000 and 1300 open the
							// page once. break leaves the switch.
							if (curTime - lastSongClickTime < 500) {
								break;
							}
							lastSongClickTime = curTime;
							Intent intent = new Intent(KtvshopZuixinTabActivity.this, PlaySongAty.class);
							int mUserId = entity.getUserId();
							String mUserName = entity.getUserName();
							ImageSource mUserImageSource = entity.getUserImageSource();
							String mSongName = entity.getSongName();
							String mSingerName = entity.getSingerName();
							int mSongId = entity.getSongId();
							int mTrackCount = entity.getTrackCount();
							int mPlayedCount = entity.getPlayedCount();
							ImageSource mSquareNewsImageSource = entity.getSquareNewsImageSource();
							PlaySongAty.putUserInfo(intent, mUserId, mUserName, mUserImageSource);
							PlaySongAty.putSongInfo(intent, mSongId, mSongName, entity.getShareCount(), entity.getCommentCount(), 
												mPlayedCount, mTrackCount, mSquareNewsImageSource, entity.getAlias());
							PlaySongAty.putRecordingInfo(intent, entity.getRecordingId(), entity.getRecordingUrl(), 
												entity.getRecordingTitle(), entity.getRecordingCover());
							startActivity(intent);
							// Marks the opened song as current so the album button toggles it
							// instead of restarting it.
							currentPlayId = mSongId;
						}else{
							if(entity != null && entity.getMessageType() == 1){
								Logger2.log("KtvshopZuixinTabActivityLOG", "点击系统消息");
							}
						}
						break;
					// Opens the poster's profile for type 0 entries, passing WoStatus 2 with the
					// user id and name.
					case R.id.dt_item_img:
						if(entity.getMessageType() == 0){
							Bundle bundle = new Bundle();
							bundle.putInt("WoStatus",2);
							bundle.putInt("UserId",entity.getUserId());
							bundle.putString("UserName", entity.getUserName());
							Intent intent = new Intent(KtvshopZuixinTabActivity.this, KongjianActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
						break;
					// The album image plays or pauses the song in place instead of opening its
					// page.
					case R.id.dt_music_img:
						if(entity.getMessageType() == 0){
							Intent intent = new Intent(KtvshopZuixinTabActivity.this, PlaySongAty.class);
							int mUserId = entity.getUserId();
							String mUserName = entity.getUserName();
							ImageSource mUserImageSource = entity.getUserImageSource();
							String mSongName = entity.getSongName();
							String mSingerName = entity.getSingerName();
							int mSongId = entity.getSongId();
							int mTrackCount = entity.getTrackCount();
							int mPlayedCount = entity.getPlayedCount();
							
							ImageSource mSquareNewsImageSource = entity.getSquareNewsImageSource();
							
							PlaySongAty.putUserInfo(intent, mUserId, mUserName, mUserImageSource);
							PlaySongAty.putSongInfo(intent, mSongId, mSongName, entity.getShareCount(), entity.getCommentCount(), 
												mPlayedCount, mTrackCount, mSquareNewsImageSource, entity.getAlias());
							PlaySongAty.putRecordingInfo(intent, entity.getRecordingId(), entity.getRecordingUrl(), 
												entity.getRecordingTitle(), entity.getRecordingCover());

							// A different song starts and becomes current; the current song
							// toggles on paused: a tap while paused plays, a tap while playing
							// pauses.
							if (currentPlayId != mSongId) {
								MusicPlayControl.playIntent(KtvshopZuixinTabActivity.this, intent);
								currentPlayId = mSongId;
								paused = false;
								com.umeng.analytics.MobclickAgent.onEvent(KtvshopZuixinTabActivity.this, "GC_DONGTAI_SONG_PLAY");
							} else {
								if(paused){
									MusicPlayControl.playIntent(KtvshopZuixinTabActivity.this, intent);
									paused = false;
									com.umeng.analytics.MobclickAgent.onEvent(KtvshopZuixinTabActivity.this, "GC_DONGTAI_SONG_PLAY");
								} else {											
									MusicPlayControl.pause(KtvshopZuixinTabActivity.this);
									paused = true;
									com.umeng.analytics.MobclickAgent.onEvent(KtvshopZuixinTabActivity.this, "GC_DONGTAI_SONG_PAUSE");
								}				
							}
						}
						break;
					case R.id.dongtai_commentview:
		                // A uid of 0 is treated as not logged in and only shows a toast.
		                int mId = AccountManager.getInstance().getCurrentUid(KtvshopZuixinTabActivity.this);
		                if (mId == 0) {
		                    ToastUtils.showShort(KtvshopZuixinTabActivity.this, "您尚未登录!");
		                } else {
		                	if(entity.getMessageType() == 0) {
		                        Log.d("KtvshopZuixinTabActivityLOG", "动态评论点击");
		                        Intent intent = new Intent();
		                        Bundle bundle = new Bundle();
		                        // Ids are passed as strings, not ints, so the comment page must
		                        // read them as strings.
		                        bundle.putString("UserId", ""+entity.getUserId());
		                        bundle.putString("SongId", ""+entity.getSongId());
		                        bundle.putString("CurUserID", ""+mId);
		                        intent.putExtras(bundle);
		                        intent.setClass(KtvshopZuixinTabActivity.this, PinglunBriefActivity.class);
		                        startActivity(intent);
		                	}
		                }
		                break;
					}
				
				}
			}
		}
	}
	
	
	/**
	 * Maps player and phone broadcasts onto the row of the current song: progress bars, play or
	 * pause icon, and the shared paused flag.
	 */
	private class MusicStatusReceiver extends PlayerStatusReceiver {

		private int playingPosition;
		private View playingView;
		
		public void register() {
			// Each registration forgets the cached row so the next lookup scans again.
			playingPosition = -1;
			// 已经处于当前控件，则需注册相应广播
			if (!receiverRegistered) {
				IntentFilter filter = createFilter();
				filter.addAction("com.pelmezo.ktvdaren.phone.state.idle");
				filter.addAction("com.pelmezo.ktvdaren.phone.state.offhook");
				filter.addAction("com.pelmezo.ktvdaren.phone.state.ringing");
				filter.addAction("com.pelmezo.ktvdaren.phone.outgoing");
				registerReceiver(this, filter);			
			}
			// Set true even when already registered, matching what unregister checks.
			receiverRegistered = true;
		}
		
		public void unregister() {
			if (receiverRegistered)
				unregisterReceiver(this);
			receiverRegistered = false;
		}
		
		/**
		 * First trusts the cached row; if it is gone, not an item view, unbound, or showing
		 * another song, scans the adapter for the first item whose song id equals currentPlayId,
		 * leaving -1 when none matches.
		 */
		public int findPlayingPosition() {
			playingView = listView.findViewWithTag(playingPosition);
			boolean reset = playingView == null;
			if (!reset) {
				reset = !(playingView instanceof GuangchangMessageItemView);
				if (!reset) {
					MediaDetail entity = ((GuangchangMessageItemView)playingView).getSquareNewsSongPublishEntity();
					reset = entity == null;
					if (!reset) {
						reset = currentPlayId != entity.getSongId();
					}
				}
			}
			if (reset) {
				playingPosition = -1;
				// Linear scan over all loaded items, so each broadcast can cost one pass over the
				// list.
				for (int i = 0; i < adapter.getCount(); ++i) {
					Object rawObj = adapter.getItem(i);
					if (!(rawObj instanceof MediaDetail)) {
						continue;
					}
					if (((MediaDetail)rawObj).getSongId() == currentPlayId) {
						playingPosition = i;
						break;
					}
				}
			}
			return playingPosition;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null)
				return;
			Log.d("KtvshopZuixinTabActivityLOG", "action = " + action);
			// currentPlayId is refreshed before the lookup so the row matches the player's real
			// song.
			currentPlayId = AppCleanup.getCurrentSongId();
			findPlayingPosition();
			Log.d("KtvshopZuixinTabActivityLOG", "Tag = " + playingPosition + " , mCurPlayMusicId = " + currentPlayId);
			// The current song is not in this list, so there is no row to update.
			if (playingPosition < 0) {
				return;
			}
			// A position can be found while its row is scrolled off screen, so the view is looked
			// up again and may be missing.
			playingView = listView.findViewWithTag(playingPosition);
			if (playingView == null || !(playingView instanceof GuangchangMessageItemView)) {
				Log.d("KtvshopZuixinTabActivityLOG", "控件不在视图内");
				return;
			}
			GuangchangMessageItemView view = (GuangchangMessageItemView)playingView;
			if ("com.pelmezo.ktvdaren.musicplayer.status.buffer_percent".equals(action)) {
				intent.getIntExtra("percent", 0);
			} else if ("com.pelmezo.ktvdaren.musicplayer.status.cancel".equals(action)) {
				view.resetProgress();
				currentPlayId = -1;
			} else if ("com.pelmezo.ktvdaren.musicplayer.status.complete".equals(action)) {
				view.resetProgress();
				currentPlayId = -1;
			} else if ("com.pelmezo.ktvdaren.musicplayer.status.dead".equals(action)) {
				int resultCode = intent.getIntExtra("result", 0);
				// Only result -16 clears the row; other results leave progress and current id
				// unchanged.
				if (resultCode == -16) {
					view.resetProgress();
					currentPlayId = -1;
				}
			} else if ("com.pelmezo.ktvdaren.musicplayer.status.download_progress".equals(action)) { 
				int totalLength = intent.getIntExtra("totalLength", 0);
				int receivedLength = intent.getIntExtra("receivedLength", 0);
				// Example: 250000 of 1000000 bytes received with a max of 100 gives a secondary
				// progress of 25.
				view.updateSecondaryProgress((int)((float)receivedLength / totalLength * view.getProgressMaxValue()));
			} else if ("com.pelmezo.ktvdaren.musicplayer.data.get_playlist".equals(action)) { 
			} else if ("com.pelmezo.ktvdaren.musicplayer.status.play_progress".equals(action)) {
				int duration = intent.getIntExtra("duration", 0);
				int curPos = intent.getIntExtra("curPos", 0);
				// The duration check avoids dividing by zero. Example: curPos 30000 of 120000 with
				// a max of 1000 gives 250.
				if (duration > 0) {
					view.updateProgress((int)((float)curPos / duration * view.getProgressMaxValue()), curPos, duration);					
				}
			} else if ("com.pelmezo.ktvdaren.musicplayer.status.status_changed".equals(action)) {
				// update play/pause according to player status
				int status = intent.getIntExtra("status", 0);
				Log.d("KtvshopZuixinTabActivityLOG", "status = " + status);
				// Status 1 marks playing with the dongtai_play image, status 2 marks paused with
				// dongtai_pause; other values change nothing.
				switch (status) {
				case 1:
					paused = false;
					view.getmMessage_Album().setImageResource(
						R.drawable.dongtai_play);
					break;
				case 2:
					paused = true;
					view.getmMessage_Album().setImageResource(
						R.drawable.dongtai_pause);
					break;
				}
			} else if ("com.pelmezo.ktvdaren.phone.state.idle".equals(action) ||
					"com.pelmezo.ktvdaren.phone.state.offhook".equals(action)) {
			} else if ("com.pelmezo.ktvdaren.phone.state.ringing".equals(action)) {
				// A ringing or outgoing call while the player runs marks paused, so the next album
				// tap sends play again.
				if (!AppCleanup.isPaused()) {
					paused = true;
				}
			} else if ("com.pelmezo.ktvdaren.phone.outgoing".equals(action)) {
				if (!AppCleanup.isPaused()) {
					paused = true;
				}
			}
		}
	}
	
	
	/**
	 * Pauses musicPlayer when a call rings and resumes it when the line goes idle, only if it was
	 * playing before; it also completes the outgoing-call pause begun by OutgoingCallReceiver.
	 */
	class PhoneCallListener extends PhoneStateListener {

		/**
		 * Set only when ringing paused a playing player, so idle resumes only what the call
		 * interrupted.
		 */
		private boolean resumeOnIdle;
		private boolean incomingCall;
		KtvshopZuixinTabActivity activity;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				Logger2.log("PhoneCall", "空闲");
				if (incomingCall) {
					incomingCall = false;
					Logger2.log("PhoneCall", "来电后空闲");
					if (activity.musicPlayer != null){
						if (activity.musicPlayer.isStoppedOrPaused() && resumeOnIdle) {
							resumeOnIdle = false;
							activity.musicPlayer.resume();
						}
					}
				}
				// Outgoing calls use the activity's flags because they are flagged by
				// OutgoingCallReceiver, not by this listener.
				if (activity.outgoingCall) {
					activity.outgoingCall = false;
					Log.d("PlaysongActivity", "去电后空闲");
					if (activity.musicPlayer != null){
						if (activity.musicPlayer.isStoppedOrPaused() && activity.playingBeforeCall) {
							activity.playingBeforeCall = false;
							activity.musicPlayer.resume();
						}
					}
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				Logger2.log("PhoneCall", "来电");
				incomingCall = true;
				if (activity.musicPlayer != null){
					if (!activity.musicPlayer.isStoppedOrPaused()) {
						resumeOnIdle = true;
						activity.musicPlayer.pause();
						activity.paused = true;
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
	 * On a new outgoing call, flags it and pauses a playing musicPlayer, recording that it played
	 * so the idle state can resume it.
	 */
	class OutgoingCallReceiver extends BroadcastReceiver {

		KtvshopZuixinTabActivity activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
				activity.outgoingCall = true;
				Log.d("PlaysongActivity", "onReceive");
				if (activity.musicPlayer != null){
					if (!activity.musicPlayer.isStoppedOrPaused()) {
						activity.playingBeforeCall = true;
						activity.musicPlayer.pause();
						activity.paused = true;
					}
				}
			}
		}
	}
}
