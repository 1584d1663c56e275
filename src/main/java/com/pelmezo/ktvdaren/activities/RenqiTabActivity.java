/*
 * Shows a tab of popular sung tracks in a pull-to-refresh list. The first row holds five entries
 * and each later row holds three, all read from the inner adapter's single entity list. initViews
 * wires the list, a footer loader and the adapter, then starts a load task. Selecting the window
 * refreshes when two minutes have passed or flag 10 is set. Scrolling to the footer asks the
 * adapter for the next page, and counted scroll direction hides or shows the parent's bottom bar.
 * Tapping an entry opens PlaySongAty with that entry's extras, and phone-call hooks pause and
 * resume the stream player.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.RenqiCommonItemView;
import com.pelmezo.ktvdaren.model.RenqiSpecialItemView;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.FlagSwitch;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.Mp3StreamPlayer;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.HotMusicEntity;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;

import java.util.ArrayList;
import java.util.List;

public class RenqiTabActivity extends BasicActivity implements  AbsListView.OnScrollListener,ViewSwitcher.ViewFactory{
	static final String TAG = RenqiTabActivity.class.getSimpleName();
	/**
	 * Static, so every instance shares it; set true on window selection and false on deselection.
	 */
	public static boolean visible = false;
	private Mp3StreamPlayer playerManager;
	PullToRefreshListView listView;
	
	private int topHeadHeight = 0;
	private int bottomFooterHeight = 0;
	private LoadingDataProgress loadingProgress;
	
	HotMusicAdapter adapter = null;
	
	Handler handler = CacheImageUtil.getMainHandler();
	
	/**
	 * Set when an entry is opened so that onPause and onResume forward to the analytics agent only
	 * around that launch; onResume clears it again.
	 */
	public static boolean fromPlaySong = false;
	ListFooterLoadView footerView;
	
	/**
	 * Uptime in milliseconds of the last refresh started from onWindowSelected; starts at 0.
	 */
	private long lastRefreshTime = 0;
	/**
	 * Shared by every item click listener, so a tap within 500 ms of the previous one anywhere in
	 * the list is ignored.
	 */
	private long lastClickTime;

	/**
	 * Consecutive scroll events in one direction; each counter is reset when the other direction
	 * is seen, and after three the bottom bar toggles.
	 */
	private int scrollDownCount;
	private int scrollUpCount;
	/**
	 * Position and top offset of the first visible child at the last onScroll, used to tell which
	 * way the list moved.
	 */
	private int lastFirstVisible;
	private int lastTop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.roket_music_fragment);//设置布局文件
		initViews();
	}

	TelephonyManager telephonyManager;
	OutgoingCallReceiver outgoingCallReceiver;
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	/**
	 * 监听点底
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Load more only when the footer is attached and the last child's bottom has reached the
		// list height, and only from footer status 0; showLoading runs first, and requestHotMusic
		// with index 1 cancels any pending request.
		if(footerView.getParent()==listView
			&&listView.getChildAt(listView.getChildCount()-1).getBottom() >= listView.getHeight()){
			if(footerView.getStatus()==0){
				footerView.showLoading();
				
				adapter.requestHotMusic(null,1);
			}
		}else{
			// Away from the bottom, only statuses 2 and 3 are cleared from the footer; other
			// statuses stay shown.
			if(footerView.getStatus()==2
					||footerView.getStatus()==3){
				footerView.hideAll();
			}
		}
		//计算列表滚动的方向，触发显示/隐藏BottomNav条
		int scrollY = view.getFirstVisiblePosition();
        View firstChild = view.getChildAt(0) ;
        if (firstChild != null) {
        	int top = firstChild.getTop();
	        // Content moving up: a later first position, or the same one with its top moved up.
	        // Example: position 4 with top -10 after position 4 with top 0 counts one; the third
	        // such event in a row, when not at position 0, pushes 12 and removes the bottom
	        // padding.
	        if(scrollY > lastFirstVisible || (scrollY == lastFirstVisible && top < lastTop)) {
				scrollUpCount = 0;
				scrollDownCount ++;
				if(scrollDownCount >= 3 && scrollY > 0) {
					onStackPush(12);
					listView.setBottomFooterHeight(0);
					scrollDownCount = 0;
				}
	        }
	        
	        // Content moving down; three in a row pop 12 and restore the bottom bar height. An
	        // event with no change in position or offset touches neither counter.
	        if(scrollY < lastFirstVisible || (scrollY == lastFirstVisible && top > lastTop)) {
				scrollDownCount = 0;
				scrollUpCount ++;
				if(scrollUpCount >= 3) {
					onStackPop(12);
					listView.setBottomFooterHeight(bottomFooterHeight);
					scrollUpCount = 0;
				}
	        }
	        lastFirstVisible = scrollY;
	        lastTop = top;
        }
	}
	
	/**
	 * Posted by startRefresh; kept as one instance so removeCallbacks can drop a pending post.
	 */
	private Runnable refreshTask = new RenqiLoadMoreRunnable(this);
	
	public void startLoadTask(){
		new RenqiLoadTask(this).executeParallel();
	}
	
	/**
	 * Both start at 2; updateLoadingState shows the brief loading indicator only when both are 0.
	 */
	int refreshState = 2;
	int loadState = 2;
	
	final void updateLoadingState() {
		if(loadingProgress!=null
		   && loadingProgress.isLoadingEnabled()) {
			if(refreshState==0 && loadState == 0)
				loadingProgress.showLoadingBriefly("", 0);
			else 
				loadingProgress.hideLoading();
		}		
	}
	
	/**
	 * Pauses the player when a call rings and, once the line goes idle, resumes it only if this
	 * listener or the outgoing-call receiver did the pausing, so a track the user paused stays
	 * paused.
	 */
	class PhoneCallListener extends PhoneStateListener {
		
		RenqiTabActivity activity;
		private boolean pausedByCall;
		private boolean ringing;
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				Logger2.debug("PhoneCall", "来电");
				ringing = true;
				if (activity.playerManager != null
						&& !activity.playerManager.isStoppedOrPaused()) {
					pausedByCall = true;
					activity.playerManager.pause();
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				Logger2.debug("PhoneCall", "空闲");

				// The ringing flag makes an idle state that was not preceded by a ring skip the
				// incoming-call resume.
				if (ringing) {
					ringing = false;
					Logger2.debug("PhoneCall", "来电后空闲");

					if (activity.playerManager != null
							&& activity.playerManager.isStoppedOrPaused()
							&& pausedByCall) {
						pausedByCall = false;
						activity.playerManager.resume();
					}
				}
				// 处理去电
				if (activity.outgoingCall) {
					activity.outgoingCall = false;
					Logger2.debug("PlaysongActivity", "去电后空闲");
					if (activity.playerManager != null
							&& activity.playerManager.isStoppedOrPaused()
							&& activity.resumeAfterCall) {
						activity.resumeAfterCall = false;
						activity.playerManager.resume();
					}
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Logger2.debug("PhoneCall", "摘机");
				break;
			}
		};
	};
	private boolean outgoingCall = false;
	private boolean resumeAfterCall = false;
	PhoneCallListener phoneStateListener = null;
	/**
	 * Marks an outgoing call and pauses playback if it was running, setting resumeAfterCall so the
	 * idle state in PhoneCallListener can resume it.
	 */
	class OutgoingCallReceiver extends BroadcastReceiver {

		RenqiTabActivity activity;
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				activity.outgoingCall = true;
				Logger2.debug("PlaysongActivity", "onReceive");
				if (activity.playerManager != null
						&& !activity.playerManager.isStoppedOrPaused()) {
					activity.resumeAfterCall = true;
					activity.playerManager.pause();
				}
			}
		}
	}	
	/**
	 * While true, the next requestHotMusic asks for 20 items whatever the page size, then clears
	 * it.
	 */
	public boolean isFirstLoad = true;
	
	/**
	 * Maps the flat musicList onto rows: row 0 shows entities 0 to 4 and row p (p at least 1)
	 * shows entities 3p+2 to 3p+4, so getCount, getView and the click indices all rely on this
	 * 5-then-3 layout.
	 */
	class HotMusicAdapter extends BaseAdapter{
		final RenqiTabActivity activity = RenqiTabActivity.this;
		
		final int TYPE_SPECIAL = 0;
		final int TYPE_COMMON = 1;
		ArrayList<HotMusicEntity> musicList;
		
		private HotMusicAdapter(){
		}
		
		public class ItemClickListener implements View.OnClickListener{
			View itemView;
			public ItemClickListener(View view){
				itemView = view;
			}
			@Override
			public void onClick(View v) {
				// Uptime is used, so wall-clock changes do not affect the 500 ms guard.
				long ct = SystemClock.uptimeMillis();
				if(ct - lastClickTime<500){
					return ;
				}else{
					lastClickTime = ct;
				}
				int idx =0;
				// Cases fall through to turn the tapped view id into the entry index within its
				// row. Among the top images, third_s gets four increments (4), third_f three, down
				// to first at 0. Among row images, left is 0, center runs -1, -1, +3 to give 1,
				// and right runs -1, +3 to give 2. Any other id becomes -3 and is skipped by the
				// idx>=0 test.
				switch (v.getId()) {
				case R.id.renqi_top_third_s:
					idx++;
				case R.id.renqi_top_third_f:
					idx++;
				case R.id.renqi_top_second_s:
					idx++;
				case R.id.renqi_top_second_f:
					idx++;
				case R.id.renqi_top_first:
					//顶部5个图，0~4
					break;
				case R.id.renqi_item_left:
					break;
				case R.id.renqi_item_center:
					idx -=1;
				case R.id.renqi_item_right:
					idx -=1;
					idx +=3;//这个是横排的第一个图，3列，0、1、2
					break;
				default:
					idx = -3;
				}
				// Cleared before the lookup so it stays false when no entry is found.
				fromPlaySong = false;
				if(idx>=0)
				if(itemView instanceof RenqiSpecialItemView){
					HotMusicEntity listitem =  ((RenqiSpecialItemView)itemView).getRenqiEntityAt(idx);
					if (listitem!=null)
					{
						com.umeng.analytics.MobclickAgent.onEvent(RenqiTabActivity.this,"GC_RENQI_PLAYSONG");
						
						int SingerID = listitem.getUserid(); // 演唱用户
						
						
						String musicTime = listitem.getSongTitle(); // 歌名
						String singNick = listitem.getUsernick(); // 演唱用户昵称
						int imgmargin = listitem.getMusicSize(); // 歌曲大小
						int musicduring = listitem.getMusictime(); // 歌曲播放时间
						ImageSource musicPath = listitem.getMusicPath(); // 歌曲下载地址
						int SongID = listitem.getMusicId();
						Intent intent = new Intent(RenqiTabActivity.this,
								PlaySongAty.class);
						
						PlaySongAty.putUserExtras(intent,SingerID,singNick,listitem.getUserHead());
						PlaySongAty.putSongExtras(intent,SongID,musicTime,listitem.getListenCount(),
								listitem.getFlowerCount(),
								imgmargin, musicduring, musicPath,listitem.getMusicTail());
            			PlaySongAty.putChorusExtras(intent, listitem.getIschorus (), listitem.getChorususerid (),
            					listitem.getChorusNick (), listitem.getChorusHead ());
						Log.d("MobclickAgent", "奇葩");

						fromPlaySong = true;
						PlaySongAty.startWithExtras(RenqiTabActivity.this, intent);
					}
				}else if(itemView instanceof RenqiCommonItemView){
					HotMusicEntity listitem =  ((RenqiCommonItemView)itemView).getRenqiEntityAt(idx);
					if(listitem!=null){
						
						com.umeng.analytics.MobclickAgent.onEvent(RenqiTabActivity.this,"GC_RENQI_PLAYSONG");
						
						int SingerID = listitem.getUserid(); // 演唱用户
						
						

						String musicTime = listitem.getSongTitle(); // 歌名
						String singNick = listitem.getUsernick(); // 演唱用户昵称
						int SongID = listitem.getMusicId();
						int duration = listitem.getMusictime(); // 歌曲播放时间
						int musicsize = listitem.getMusicSize(); // 歌曲大小
						ImageSource musicPath = listitem.getMusicPath(); // 歌曲下载地址
						Intent itx = new Intent(RenqiTabActivity.this,
								PlaySongAty.class);
						PlaySongAty.putUserExtras(itx,SingerID,singNick,listitem.getUserHead());
						PlaySongAty.putSongExtras(itx,SongID,musicTime,
								listitem.getListenCount(),
								listitem.getFlowerCount(), musicsize,
								duration, musicPath,listitem.getMusicTail());
            			PlaySongAty.putChorusExtras(itx, listitem.getIschorus (), listitem.getChorususerid (),
            					listitem.getChorusNick (), listitem.getChorusHead ());
						startActivity(itx);
						fromPlaySong = true;
					}
				}
				
			}} 
		
		/**
		 * Appends in order and returns the new total; a null list adds nothing but still creates
		 * musicList if it was missing.
		 */
		public int appendItems(List<HotMusicEntity> items){
			int i=0;
			if(musicList==null)
				musicList = new ArrayList<HotMusicEntity>();
			if(items==null)
				return musicList.size();
			for(i=0;i<items.size();i++){
				musicList.add(items.get(i));
			}
			return musicList.size();
		}
		
		public void clearItems(){
			if(musicList!=null)
				musicList.clear();
			else
				musicList = new ArrayList<HotMusicEntity>();
		}
		
		public int getMusicCount(){
			return musicList==null?0:musicList.size();
		}
		@Override
		public int getItemViewType(int position) {
			// Only position 0 is the five-image row; ListView recycles the two types separately
			// because getViewTypeCount returns 2.
			return position==0?TYPE_SPECIAL:TYPE_COMMON;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getCount() {
			if(musicList==null)
				musicList = new ArrayList<HotMusicEntity>();
			// Rows are computed as (size - 5 + 2) / 3 + 1. For example, 20 entities gives
			// (20-3)/3 + 1 = 6 rows: one special row and five common rows. An empty list gives 0.
			return (musicList.size()-5+2)/3 + 1; //5:special,3:common
		}
		
		@Override
		public Object getItem(int position) {
			// Returns null; rows are bound from musicList by position instead.
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		private ServiceRequest.RequestHandle currentRequest;
		
		/**
		 * 
		 * @param refreshCallback
		 * @param index: 1 - list/more or 0 - list/refresh
		 */
		final void requestHotMusic(Runnable refreshCallback, int index){
			int number = 60;
			int page = 1;
			// Any in-flight request is cancelled first, even when index is invalid and the method
			// then returns without sending.
			if(currentRequest!=null)
				currentRequest.cancel();
			switch (index) {
			case 0: //首页
				break;
			case 1: //加载更多
				// The next page follows the items already loaded. When the count is not a whole
				// number of 60-item pages (e.g. 20 after the first load), 20-item pages are used.
				// For example, 20 loaded gives page 2 of 20, and 60 loaded gives page 2 of 60.
				int loaded = RenqiTabActivity.this.adapter.getMusicCount();
				if(loaded % number != 0)
					number = 20;
				page = loaded/number + 1;
				break;
			default:
				return;
			}
			// The first request of the activity is capped at 20 whatever the index; with index 0
			// that gives page 1 of 20.
			if(RenqiTabActivity.this.isFirstLoad){
				number = 20;
				RenqiTabActivity.this.isFirstLoad = false;
			}
			// Query has the form i=page&s=size, e.g. i=2&s=20 after a first load of 20.
			String params = "i="+page+"&s="+number;
			currentRequest = new ServiceRequest(
					"NewUserMusic.aspx", "gethotmusic", params, new Object[0]).execute(new RenqiDataCallback(this,index,refreshCallback));
		}
		
		/**
		 * 广场人气转换
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int commonColumn = 3;
			int specialColunm = 5;
			
			switch (getItemViewType(position)) {
			case TYPE_SPECIAL:
				RenqiSpecialItemView itemView;
				if(convertView!=null && (convertView instanceof RenqiSpecialItemView)){
					itemView = (RenqiSpecialItemView) convertView;
				}else{
					//首播
					itemView = (RenqiSpecialItemView)LayoutInflater.from(RenqiTabActivity.this).inflate(R.layout.renqi_listview_firstitem, null);
					View.OnClickListener clickListener = new ItemClickListener(itemView);
					for(int i=0;i<specialColunm;i++){
						// The special row is position 0, so an image gets a listener only if its
						// entity exists; with 3 entities, images 0 to 2 are clickable. Listeners
						// are attached only when the view is created, not when it is recycled.
						if(position*specialColunm+i<musicList.size())//entityIndex
							itemView.getRenqiImageAt(
									i
								).setOnClickListener(clickListener);
					}
				}
				itemView.bindEntities(musicList,position);
				convertView = itemView;
				break;
			case TYPE_COMMON:
				RenqiCommonItemView commonitemView;
				if(convertView!=null && (convertView instanceof RenqiCommonItemView)){
					commonitemView = (RenqiCommonItemView)convertView;
				}else{
					//普通
					commonitemView = new RenqiCommonItemView(RenqiTabActivity.this);
					convertView = commonitemView;
					View.OnClickListener clickListener = new ItemClickListener(convertView);
					for(int i=0;i<commonColumn;i++){
						// Entity index for column i of row p is 3p+2+i; row 1 column 0 is entity
						// 5, just after the five entities of the special row.
						if(position*commonColumn+i+2<musicList.size())//entityIndex
							commonitemView.getRenqiImageAt(i).setOnClickListener(clickListener);
					}
				}
				commonitemView.bindEntities(musicList,position);
				break;
			default:
				break;
			}
			return convertView;
		}
	}
	
	/**
	 * Bar heights are read first so the list is padded for the top and bottom bars before any
	 * content loads.
	 */
	private void initViews() {
		topHeadHeight = ScreenUtil2.getTopBarFullHeight(this);
		bottomFooterHeight = ScreenUtil2.getBottomBarHeight(this);
		
		listView = (PullToRefreshListView) findViewById(R.id.RenqiListview);
		listView.setTopHeadHeight(topHeadHeight);
		listView.setBottomFooterHeight(bottomFooterHeight);
		listView.setShowRapidUpwardSlidingPanel(true);
		
		footerView = (ListFooterLoadView)LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null);
		footerView.hideAll();
		footerView.setOnClickListener(new RenqiRefreshClickListener(this));
		listView.addFooterView(footerView);

    	View hintView = LayoutInflater.from(this).inflate(R.layout.list_header_hint, null);
    	hintView.setLayoutParams(new LinearLayout.LayoutParams
			(LinearLayout.LayoutParams.MATCH_PARENT,getResources().getDimensionPixelSize(R.dimen.list_hintview_height)));
    	listView.setPullnReleaseHintView(hintView);
		
		listView.setOnScrollListener(this);
		
		adapter = new HotMusicAdapter();
		listView.setAdapter(adapter);

		RenqiRefreshRunnable refreshRunnable = new RenqiRefreshRunnable(this);
		listView.setTask(refreshRunnable);
		
		loadingProgress = (LoadingDataProgress) findViewById(R.id.renqi_loading);
		
		// Flag 10 is set after the load starts so the first onWindowSelected also refreshes.
		startLoadTask();
		FlagSwitch.setFlag(10, true);
	}
	

	public void onLoadingChanged(boolean shown) {
	}

	public void startRefresh(){
		// Removing before posting keeps at most one pending copy of refreshTask on the handler.
		if(refreshTask!=null){
			onLoadingChanged(true);
			handler.removeCallbacks(refreshTask);
			handler.post(refreshTask);
		}
	}

	@Override
	public void onWindowSelected() {
		super.onWindowSelected();
		com.umeng.analytics.MobclickAgent.onResume(this);
		visible = true;
		if(loadingProgress!=null
			&& loadingProgress.isLoadingEnabled())
			loadingProgress.showLoading("移动练歌房",0);
		// Refresh when at least 120000 ms (two minutes) of uptime has passed since the last one,
		// or when flag 10 asks for it; both the time and the flag are reset here.
		if(SystemClock.uptimeMillis()-lastRefreshTime>=2*60*1000
				|| FlagSwitch.getFlag(10)){
			this.startRefresh();
			lastRefreshTime = SystemClock.uptimeMillis();
			FlagSwitch.setFlag(10, false);
		}
	}
	
	protected void onResume() {
		super.onResume();
		Log.d("MobclickAgent", "人气onResume");
		
		if(fromPlaySong){
			com.umeng.analytics.MobclickAgent.onResume(this);
			fromPlaySong = false;
		}
	}
	
	protected void onPause() {
		super.onPause();
		
		Log.d("MobclickAgent", "人气onPause");
		// Forwards the pause to the analytics agent only while an entry launch is pending.
		if(fromPlaySong){
			Log.d("MobclickAgent", "人气MobclickAgent.onPause");
			com.umeng.analytics.MobclickAgent.onPause(this);
		}
	}
	
	@Override
	public void onWindowDeselected() {
		super.onWindowDeselected();
		visible = false;
		Log.d("MobclickAgent", "广场人气onWindowsLostSelected = "+ visible);
		com.umeng.analytics.MobclickAgent.onPause(this);
		listView.resetPullState();
	}

	@Override
	protected void onDestroy() {
		Log.d("MobclickAgent", "地区人气onDestroy");
		// Stops phone-state callbacks and unregisters the outgoing-call receiver when they are
		// set.
		if (telephonyManager != null && phoneStateListener != null) {
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_NONE);
			telephonyManager = null;
		}
		if (outgoingCallReceiver != null) {
			unregisterReceiver(outgoingCallReceiver);
		}

		super.onDestroy();
	}
	
	@Override
	protected void onStackPush(int activityId) {
		// Ignores activityId and always reports window 10 to the parent group; onScroll uses push
		// and pop to toggle the bottom bar.
		getParentGroup().onWindowCreated(10);
	}

	@Override
	protected void onStackPop(int activityId) {
		getParentGroup().onWindowDestroyed(10);
	}
	
	@Override
	protected void onStackClear(int activityId) {
		getParentGroup().onWindowPaused(10);
	}

	@Override
	public View makeView() {
		ImageView imageView = new ImageView(this);
    		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
    		return imageView;
	}
	
	@Override
	public void notifySelectionChanged() {
		super.notifySelectionChanged();
		BitmapViewHelper.recycleViewTree(this.getWindow().getDecorView());
	}
	
	@Override
	public void clearSelection() {
		super.clearSelection();
		BitmapViewHelper.restoreViewTree(this.getWindow().getDecorView());
	}
}
