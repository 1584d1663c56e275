/*
 * Shows a shop's items as a grid of three per row. Loads call the KtvService.aspx method
 * getsinglektvhotmusic, SquareNewsSongXmlHandler parses the reply into MediaDetail items, and the
 * raw XML is cached in a file named per shop. Tapping one of a row's three images fills an intent
 * with that item's user, song and chorus extras and starts PlaySongAty. Like the events tab, it
 * hands its scroll detector to the parent KtvshopActivityGroup, reloads on creation when its id is
 * 59, and reloads on selection under a throttle. A phone-state listener and an outgoing-call
 * receiver share flags with the activity to stop the stream player for a call and resume it
 * afterwards.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.adapter.ArrayListAdapter;
import com.pelmezo.ktvdaren.model.ContainerScrollView;
import com.pelmezo.ktvdaren.model.OldRenqiCommonItemView;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.Mp3StreamPlayer;
import com.pelmezo.ktvdarenlib.XMLHandler.SquareNewsSongXmlHandler;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.MediaDetail;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.XmlParser;
import com.pelmezo.ktvdaren.util.CacheImageUtil;

import java.util.ArrayList;

public class KtvshopRenqiTabActivity extends DataListTabActivity<MediaDetail> {
	private int shopId;
	private String fileName;
	private long lastRefreshTime;
	private ContainerScrollView.ListViewTargetDetector scrollDetector;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		shopId = intent.getIntExtra("ktvshop_id", -1);
		Log.d("KtvshopRenqiTabActivityLOG", "Oncreate");
		// The cache name depends on the shop: shopId 12 gives ktvshoprenqi(12).xml, and a missing
		// extra gives ktvshoprenqi(-1).xml.
		fileName = "ktvshoprenqi(" + shopId + ").xml";
		super.onCreate(savedInstanceState);
		scrollDetector = new ContainerScrollView.ListViewTargetDetector(listView);
		// Matches the StartCount of 60 in buildQuery, which fills twenty rows of three.
		pageSize = 60;
		if(getActivityId() == 59){
			AbstractActivityGroup parent = getParentGroup();
			if(parent != null && parent instanceof KtvshopActivityGroup){
				((KtvshopActivityGroup)parent).setScrollDetector(scrollDetector);
			}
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
		Log.d("KtvshopRenqiTabActivityLOG", "init");
		// Removes the divider and its height so rows sit edge to edge.
		listView.setDivider(null);
		listView.setDividerHeight(0);
		
		if(getActivityId() == 59){
			Log.d("KtvshopRenqiTabActivityLOG", "requestUpdateData");
			scheduleReload();
		}
	}

	
	@Override
	public ArrayListAdapter<MediaDetail> createAdapter() {
		
		return new RenqiAdapter();
	}

	@Override
	public void handleData(byte[] buffer, int loadMode) {
		CacheImageUtil.writeCachedRecord(StoragePaths.offlineDataDir, fileName,
				buffer, loadMode == 0 ? 1 : 0);
	}

	@Override
	public String getServiceName(int loadMode) {
		
		return "KtvService.aspx";
	}

	@Override
	public String getMethodName(int loadMode) {

		return "getsinglektvhotmusic";
	}

	@Override
	public String buildQuery(int loadMode, int startRecord) {
		return String.format("StoreId=%d&StartRecord=%d&StartCount=%d", 
				shopId, startRecord, 60);
	}
	@Override
	public DataListTabActivity<MediaDetail>.DataCallback createCallback(
			Runnable pendingAction, int loadMode) {
		
		return new RenqiLoadTask(pendingAction, loadMode);
	}
	
	class RenqiLoadTask extends DataListTabActivity<MediaDetail>.DataCallback {

		@Override
		protected void parseItems(byte[] data) {
			XmlParser<SquareNewsSongXmlHandler> parser = new XmlParser<SquareNewsSongXmlHandler>();
			SquareNewsSongXmlHandler handler = parser.parse(new SquareNewsSongXmlHandler(), data);
			items = handler.getSongs();
			totalCount = handler.getTotal();
		}

		public RenqiLoadTask(Runnable pendingAction, int loadMode) {
			super(pendingAction, loadMode);
			
		}
	}
	
	class RenqiAdapter extends ArrayListAdapter<MediaDetail> {

		@Override
		public int getCount() {
			// Rounds up to whole rows: 7 items give (7 + 2) / 3 = 3 rows, 6 give 2, and none give
			// 0.
			int count = items.size();
			Log.d("KtvshopRenqiTabActivityLOG", "count = " + count);
			// three songs per row
			return (count + 2)/3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			OldRenqiCommonItemView view;
			// Only a new row gets a listener: one instance bound to that row and shared by its
			// three images. Recycled rows keep theirs, and bindPage then refills the row for this
			// position.
			if(convertView == null|| !(convertView instanceof OldRenqiCommonItemView)){
				view = new OldRenqiCommonItemView(KtvshopRenqiTabActivity.this);
				RenqiItemClickListener listener = new RenqiItemClickListener(view);
				
				for(int i = 0; i < 3; i++){
					view.getRenqiImageAt(i).setOnClickListener(listener);
				}
			}
			else{
				view = (OldRenqiCommonItemView)convertView;
			}
			Log.d("KtvshopRenqiTabActivityLOG", "getdata position = " + position);
			view.bindPage((ArrayList<MediaDetail>)items, position);
			
			return view;
		}
		
		public class RenqiItemClickListener implements View.OnClickListener {
			OldRenqiCommonItemView itemView;
			public RenqiItemClickListener(OldRenqiCommonItemView itemView){
				this.itemView = itemView;
			}
			
			@Override
			public void onClick(View v) { 
				long now = SystemClock.uptimeMillis();
				// lastClickTime is a single activity field, so any tap within 500 ms of the last
				// accepted tap is dropped, whichever row it is in.
				long delta = now - lastClickTime;
				if(delta < 500L){
					return;
				}
				lastClickTime = now;
				// left = 0, center = 1, right = 2
				int position = -1;
				int id = v.getId();
				// Relies on fall-through to turn the view id into a slot. Right sets 0 and falls
				// into center's increment (1), center increments -1 to 0, and left stays -1. The
				// final increment then gives left 0, center 1 and right 2. Any other id returns.
				switch(id){
				case R.id.renqi_item_right:
					position = 0;
				case R.id.renqi_item_center:
					++position;
					break;
				case R.id.renqi_item_left:
					break;
				default:
					return;
				}
				++position;
				MediaDetail entity = itemView.getRenqiEntityAt(position);
				// A slot with no entity at this row's position does nothing.
				if(entity == null) {
					return;
				}
				
				Intent intent = new Intent(KtvshopRenqiTabActivity.this, PlaySongAty.class);
				int userID = entity.getUserId();
				String userName = entity.getUserName();
				ImageSource userLogo = entity.getLogo();
				String songName = entity.getName();
				entity.getPoster();
				int year = entity.getYear();
				int playtimes = entity.getTrackCount();
				int singtimes = entity.getPlayCount();
				ImageSource songCover = entity.getCover();
				// The play count is passed as singtimes and the track count as playtimes, in that
				// argument order.
				PlaySongAty.putUserExtras(intent, userID, userName, userLogo);
				PlaySongAty.putSongExtras(
						intent,
						year, 
						songName, 
						entity.getShareCount(),
						entity.getCommentCount(),
						singtimes, 
						playtimes, 
						songCover,
						entity.getAlias());
				PlaySongAty.putChorusExtras(
						intent,
						entity.isHd(),
						entity.getRank(), 
						entity.getDirector(), 
						entity.getTrailer());
				startActivity(intent);
			
			}
			
		}
	}

	@Override
	public void onWindowSelected() {
		Log.d("Activity", "EventSongListActivity selected");
		super.onWindowSelected();
		AbstractActivityGroup parent = getParentGroup();
		if(parent != null && parent instanceof KtvshopActivityGroup){
			((KtvshopActivityGroup)parent).setScrollDetector(scrollDetector);
		}
		// Uses the same five-minute throttle as the events tab, measured with uptimeMillis from a
		// lastRefreshTime that starts at 0.
		long timeNow = SystemClock.uptimeMillis();
		long delta = timeNow - lastRefreshTime;
		// refresh at most every five minutes
		if(delta > 300000L){
			scheduleReload();
			lastRefreshTime = timeNow;
		}
	}
	
	
	
	//播放相关
	private long lastClickTime;
	private Mp3StreamPlayer player;
	TelephonyManager telephonyManager;
	PhoneCallListener phoneListener = null ;
	/**
	 * Handles incoming calls. Ringing stops a playing player and remembers to resume it, and the
	 * next idle state resumes it only if it is still stopped or paused. The activity field is
	 * dereferenced on every event, so it must be set first.
	 */
	class PhoneCallListener extends PhoneStateListener{

		KtvshopRenqiTabActivity activity;
		private boolean ringing;
		private boolean resumeAfterRing;
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch(state){
			case TelephonyManager.CALL_STATE_IDLE:
				Logger2.log("PhoneCall", "空闲");
				if(ringing){
					ringing = false;
					Logger2.log("PhoneCall", "来电后空闲");
					if(activity.player != null && activity.player.isStoppedOrPaused()){
						if(resumeAfterRing){
							resumeAfterRing = false;
							activity.player.resume();
						}
					}
				}
				// Idle also ends an outgoing call flagged by OutgoingCallReceiver, resuming the
				// player only if that receiver was the one that stopped it.
				if(activity.callInterruptedOutgoing){
					activity.callInterruptedOutgoing = false;
					Logger2.log("PlaysongActivity", "去电后空闲");
					if(activity.player != null && activity.player.isStoppedOrPaused()){
						if(activity.playerPausedForCall){
							activity.playerPausedForCall = false;
							activity.player.resume();
						}
					}
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				
				Logger2.log("PhoneCall", "来电");
				ringing = true;
				if(activity.player != null && !activity.player.isStoppedOrPaused()){
					resumeAfterRing = true;
					activity.player.stop();
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Logger2.log("PhoneCall", "摘机");
				break;
			default:
				break;
			}
		}
	}

	
	class OutgoingCallReceiver extends BroadcastReceiver{
		KtvshopRenqiTabActivity activity;
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// On a new outgoing call, flags the interruption and stops the player if it is
			// playing. It records that stop so the idle handler knows to resume.
			if(action.equals(Intent.ACTION_NEW_OUTGOING_CALL)){
				activity.callInterruptedOutgoing = true;
				Logger2.log("PlaysongActivity", "onReceive");
				if(activity.player != null && !activity.player.isStoppedOrPaused()){
					activity.playerPausedForCall = true;
					activity.player.stop();
				}
			}
		}
		
	};
	private boolean callInterruptedOutgoing = false;
	private boolean playerPausedForCall = false;
	OutgoingCallReceiver outgoingCallReceiver;
	@Override
	protected void onDestroy() {
		// Stops phone-state callbacks and unregisters the receiver, each only if it is set, before
		// the base teardown runs.
		if(telephonyManager != null && phoneListener != null){
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			telephonyManager = null;
		}
		if(outgoingCallReceiver != null){
			unregisterReceiver(outgoingCallReceiver);
		}
		super.onDestroy();
	}
	
	
	@Override
	public void clearSelection() {
		super.clearSelection();
		BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
	}
	@Override
	public void notifySelectionChanged() {
		super.notifySelectionChanged();
		BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
	}
	
}
