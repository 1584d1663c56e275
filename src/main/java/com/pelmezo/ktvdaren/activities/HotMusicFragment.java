/*
 * Shows a ranked song list, five songs on the first row and three on each later row, and opens the
 * playback screen for a tapped song. onCreateView builds the pull-to-refresh list and footer,
 * takes typeId from the stored location and starts HotMusicLoadTask. HotMusicAdapter.loadData
 * sends network requests answered by HotMusicRequestCallback, and the outcomes of both loads meet
 * in refreshLoadingView. onScroll pages through the footer and calls onStackPush or onStackPop on
 * the host after three moves in one direction. A phone state listener and an outgoing call
 * receiver stop playerController during calls and resume it once the line is idle.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.RenqiCommonItemView;
import com.pelmezo.ktvdaren.model.RenqiSpecialItemView;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdaren.util.Mp3StreamPlayer;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.HotMusicEntity;
import com.pelmezo.ktvdarenlib.model.LocationInfo;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;

import java.util.ArrayList;
import java.util.List;

public class HotMusicFragment extends ToastFragment implements AbsListView.OnScrollListener {
	
    /**
     * Songs per request; loadData also uses it to turn the item count into the next page number.
     */
    static final int PAGE_SIZE = 30;
    /**
     * Refresh asks for page 1, replaces the list and records lastRefreshTime; load more appends
     * the page after the items already held.
     */
    static final int MODE_REFRESH = 0;
    static final int MODE_LOAD_MORE = 1;
    private LoadingDataProgress loadingProgress;
    /**
     * Shared by every ItemClickListener, so within 500 ms of an accepted tap any tap on any row is
     * ignored.
     */
    private long lastClickTime;
    /**
     * Area id sent with every rank request, taken from the stored location, or 0 when none is
     * stored.
     */
    int typeId = 0;
    public boolean firstShow = true;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a HotMusicAty or this cast throws; the field is used for inflating rows
        // and for onStackPush and onStackPop.
        hostActivity = (HotMusicAty) activity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.roket_music_fragment, container,false);
        // Each new view reloads the static app state into LocationHolder before typeId is read
        // from it.
        LocationHolder.appState = new SharedPrefsConfig(getActivity()).loadAppState();
        LocationInfo location = LocationHolder.appState.getLocationInfo();
        typeId = location == null ? 0 : location.getTargetArea();
        topHeadHeight = 0;
        // Saved so onScroll can restore the bottom inset after setting it to 0.
        bottomFooterHeight = ScreenUtil2.getBottomBarHeight(getActivity());
        listView = (PullToRefreshListView) rootView
                        .findViewById(R.id.RenqiListview);
        listView.setTopHeadHeight(topHeadHeight);
        listView.setBottomFooterHeight(bottomFooterHeight);
        listView.setShowRapidUpwardSlidingPanel(true);
        footerView = (ListFooterLoadView) LayoutInflater.from(hostActivity).inflate(
                        R.layout.list_footer_loader_view, null);
        // The footer starts hidden; onScroll and the request callbacks change its state as paging
        // proceeds.
        footerView.hideAll();
		footerView.setOnClickListener(new FooterClickListener(this));
        listView.addFooterView(footerView);
        
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_header_hint, null);
        // The hint view needs explicit layout params because it is inflated without a parent.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.list_hintview_height)));
        listView.setPullnReleaseHintView(view);
        
        listView.setOnScrollListener(this);
        adapter = new HotMusicAdapter();
        listView.setAdapter(adapter);
        // The list runs this task when pulled, which starts a refresh.
        RefreshTask task = new RefreshTask(this);
        listView.setTask(task);
        loadingProgress = (LoadingDataProgress) rootView.findViewById(R.id.renqi_loading);
        // The loading view stays until a load result reaches refreshLoadingView.
        loadingProgress.showLoading("移动练歌房", 0);
        loadHotMusic();
        return rootView;
    }
    
    public void loadHotMusic(){
    	// Runs in parallel with the network refresh from onResume; loadState and refreshState
    	// decide how the two results are merged.
    	new HotMusicLoadTask(this).executeParallel();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // lastRefreshTime starts at 0, so the first resume after the view is created always
            // refreshes; later, for example, a resume 6 minutes after the last refresh gives
            // 360000 ms and refreshes, while 4 minutes does not.
            long now = System.currentTimeMillis();
            long interval = now - lastRefreshTime;
            if (interval > 300000) { // refresh if 5 min passed
                listView.setSelection(0);
                adapter.loadData(null, MODE_REFRESH);
            }
        }
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }
    
    private int lastFirstVisible;
    private int lastTopOffset;
    private int scrollUpCount;
    private int scrollDownCount;
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
        // Paging starts when the footer is attached and the last visible child reaches the bottom
        // edge of the list, and only from footer status 0; every loadData call also cancels the
        // request still pending.
        if (footerView.getParent() == listView
                && listView.getChildAt(listView.getChildCount() - 1).getBottom() >= listView.getHeight()) {
            if (footerView.getStatus() == 0) {
                footerView.showLoading();
                adapter.loadData(null, MODE_LOAD_MORE);
            }
        } else if (footerView.getStatus() == 2 ||
                footerView.getStatus() == 3) {
            footerView.hideAll();
        }
        // Direction comes from the first visible position, or from the first child's top offset
        // when that position is unchanged; with no child the saved values are left as they were.
        int currFirstVisible = view.getFirstVisiblePosition();
        View v = view.getChildAt(0);
        if (v != null) {
            int topOffset = v.getTop();
            // The do-while(false) is a block that break can leave, so each callback runs at most
            // one of the two counter branches.
            do{
                // Moving toward later items resets the other counter; the third such callback in a
                // row, away from position 0, calls onStackPush(12), drops the bottom inset and
                // resets. Example: at first position 3, offsets falling from 0 to -10, -30 and -50
                // count 1, 2 and 3, firing on the third.
                if (currFirstVisible > lastFirstVisible ||
                        currFirstVisible == lastFirstVisible && 
                                topOffset < lastTopOffset) {
                    scrollDownCount = 0;
                    scrollUpCount++;
                    if (scrollUpCount < 3 || currFirstVisible <= 0)
                        break;
                    hostActivity.onStackPush(12);
                    listView.setBottomFooterHeight(0);
                    scrollUpCount = 0;
                    break;
                }
                // Moving toward earlier items mirrors this with onStackPop(12) and the saved
                // inset, without the position-0 condition.
                if (currFirstVisible < lastFirstVisible || 
                        currFirstVisible == lastFirstVisible && topOffset > lastTopOffset) {
                    scrollUpCount = 0;
                    scrollDownCount++;
                    if (scrollDownCount < 3)
                        break;
                    hostActivity.onStackPop(12);
                    listView.setBottomFooterHeight(bottomFooterHeight);
                    scrollDownCount = 0;
                    break;
                }
            } while(false);
            // Saved after every callback that has a child, including ones with no movement, which
            // touch neither counter.
            lastFirstVisible = currFirstVisible;
            lastTopOffset = topOffset;
        }
        
    }
    
    /**
     * Keeps the songs as one flat list and presents them as rows; loader holds the one request in
     * flight so a new load can cancel it.
     */
    class HotMusicAdapter extends BaseAdapter {
        
        final HotMusicFragment hostFragment = HotMusicFragment.this;
        private ArrayList<HotMusicEntity> items;
        private ApiRequest2<?> loader;
        /**
         * Set by HotMusicRequestCallback when a page comes back empty and cleared when one has
         * data; getCount reads it.
         */
        boolean noMoreData = false;
        /**
         * Appends in order and returns the new size; a null list adds nothing and just returns the
         * current size.
         */
        public int addItems(List<HotMusicEntity> entities) {
            int n = 0;
            if (items == null) {
                items = new ArrayList<HotMusicEntity>();
            }
            if (entities == null) {
                n = items.size();
            } else {
                for (int i = 0; i < entities.size(); ++i) {
                    items.add(entities.get(i));
                }
                n = items.size();
            }
            return n;
        }
        
        /**
         * Leaves an empty list either way, so later calls can rely on items being non-null.
         */
        public void clearItems() {
            if (items != null) {
                items.clear();
            } else {
                items = new ArrayList<HotMusicEntity>();
            }
        }
        
        public int itemCount() {
            return items == null ? 0 : items.size();
        }
        
        private final int typeSpecial = 0;
        private final int typeCommon = 1;
        
        @Override
        public int getItemViewType(int position) {
            // Only the first row is the five-song row; every later row holds three.
            return position == 0 ? typeSpecial : typeCommon;
        }
        
        @Override
        public int getViewTypeCount() {
            // Must match the two values getItemViewType returns so ListView recycles each row kind
            // separately.
            return 2;
        }
        
        @Override
        public int getCount() {
            if (items == null) {
                items = new ArrayList<HotMusicEntity>();
            }
            int sz = items.size();
            int count;
            // Rows are one for the first five songs plus one per started group of three after
            // them. Examples: 0 songs give (0-5+2)/3+1 = 0 rows, 4 give 1, 8 give (5)/3+1 = 2, and
            // 9 give 3 rows, which drops to 2 below while noMoreData is false because the 4 songs
            // past the first row leave a group of 1.
            if (sz > 0 && sz <= 5) {
                count = 1;
            } else {
                count = (sz - 5 + 2) / 3 + 1;
            }
            if (sz > 5 && ((sz - 5) % 3 != 0 && !noMoreData)) {
                // a partly filled last row stays hidden while more data may come
                --count;
            }
            return count;
        }
        
        @Override
        public Object getItem(int position) {
            return null;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int itemType = getItemViewType(position);
            switch (itemType) {
            case typeSpecial: {
            	RenqiSpecialItemView specialItemView;
                // The type check keeps a recycled view of the other row kind from being cast.
                if (convertView == null || !(convertView instanceof RenqiSpecialItemView)) {
                	specialItemView = (RenqiSpecialItemView) LayoutInflater.from(hostActivity)
                            .inflate(R.layout.renqi_listview_firstitem, null);
                    // One listener per row view serves all its slots and finds the slot from the
                    // clicked id.
                    final ItemClickListener listener = new ItemClickListener(specialItemView);
                    for (int i = 0; i < 5; ++i) {
                        // Every slot gets a listener, so a reused view answers taps on slots
                        // filled later.
                        specialItemView.getRenqiImageAt(i).setOnClickListener(listener);
                    }
                }else{
                	specialItemView = (RenqiSpecialItemView) convertView;
                }
                // Bound on every call, since a recycled row may show different songs.
                specialItemView.bindEntities(items, position);
                convertView = specialItemView;
                break;
            }
            case typeCommon:{
            	RenqiCommonItemView commonItemView;
            	if(convertView == null || !(convertView instanceof RenqiCommonItemView)){
            		commonItemView = new RenqiCommonItemView(hostActivity);
            		convertView = commonItemView;
            		// Created after convertView holds the new row, so the listener points at this
            		// row.
            		final ItemClickListener listener = new ItemClickListener(convertView);
            		for(int i = 0; i < 3; i++){
            			commonItemView.getRenqiImageAt(i).setOnClickListener(listener);
            		}
            	}else{
            		commonItemView = (RenqiCommonItemView) convertView;
            	}
            	
            	commonItemView.bindEntities(items, position);
            	break;
            }
            }
            return convertView;
        }

        
        /**
         * Opens PlaySongAty for the song in the tapped slot of the row it was built for.
         */
        public class ItemClickListener implements View.OnClickListener {
            View itemView;

            public ItemClickListener(View itemView) {
                this.itemView = itemView;
            }

            @Override
            public void onClick(View v) {

                // uptimeMillis is unaffected by changes to the wall clock, so the 500 ms gap
                // holds.
                long currentTime = SystemClock.uptimeMillis();
                if (currentTime - lastClickTime < 500) {
                    return;
                }
                lastClickTime = currentTime;
                // the fall-through turns the clicked view into its index within the row
                int position = -1;
                // For example renqi_top_second_f enters at its case and passes two increments,
                // giving slot 1; renqi_top_third_s gives 4 and renqi_item_center gives 1.
                switch (v.getId()) {
                case R.id.renqi_top_third_s:
                    ++position;
                case R.id.renqi_top_third_f:
                    ++position;
                case R.id.renqi_top_second_s:
                    ++position;
                case R.id.renqi_top_second_f:
                    ++position;
                case R.id.renqi_top_first:
                    ++position;
                    // The slot is only looked up when the row kind matches the group of ids, and a
                    // null entity does nothing.
                    if (itemView instanceof RenqiSpecialItemView) {
                        RenqiSpecialItemView specialentityView = (RenqiSpecialItemView) itemView;
                        HotMusicEntity entity = specialentityView.getRenqiEntityAt(position);

                        if (null != entity) {
                            int userId = entity.getUserid();
                            if (position == 0) {
                                entity.getThemePic();
                            } else {
                                entity.getThemePic320();
                            }
                            String songName = entity.getSongTitle();
                            String userNick = entity.getUsernick();
                            int musicSize = entity.getMusicSize();
                            int duration = entity.getMusictime();
                            ImageSource pathAddr = entity.getMusicPath();
                            int musicId = entity.getMusicId();
                            Intent intent = new Intent(getActivity(), PlaySongAty.class);
                            // The playback screen receives user, song and chorus extras and is
                            // started through startWithExtras.
                            PlaySongAty.putUserExtras(intent, userId, userNick,
                                    entity.getUserHead());
                            PlaySongAty.putSongExtras(intent, entity.getMusicId(), songName,
                                    entity.getListenCount(), entity.getFlowerCount(), musicSize,
                                    duration, pathAddr, entity.getMusicTail());
                            PlaySongAty.putChorusExtras(intent, entity.getIschorus(),
                                    entity.getChorususerid(),entity.getChorusNick()
                                    ,entity.getChorusHead());
                            Log.d("MobclickAgent", "奇葩");
                            PlaySongAty.startWithExtras(getActivity(), intent);
                        }
                    }
                    break;
                case R.id.renqi_item_right:
                    ++position;
                case R.id.renqi_item_center:
                    ++position;
                case R.id.renqi_item_left:
                    ++position;
                    if (itemView instanceof RenqiCommonItemView) {
                        RenqiCommonItemView normalentityView = (RenqiCommonItemView) itemView;
                        HotMusicEntity entity = normalentityView.getRenqiEntityAt(position);
                        if (null != entity) {
                            int userId = entity.getUserid();
                            entity.getThemePic200();
                            String songName = entity.getSongTitle();
                            String userNick = entity.getUsernick();
                            int musicId = entity.getMusicId();
                            int duration = entity.getMusictime();
                            int musicSize = entity.getMusicSize();
                            ImageSource pathAddr = entity.getMusicPath();
                            Intent intent = new Intent(getActivity(), PlaySongAty.class);
                            PlaySongAty.putUserExtras(intent, userId, userNick,
                                    entity.getUserHead());
                            PlaySongAty.putSongExtras(intent, musicId, songName,
                                    entity.getListenCount(), entity.getFlowerCount(), musicSize,
                                    duration, pathAddr, entity.getMusicTail());
                            PlaySongAty.putChorusExtras(intent, entity.getIschorus(),
                                    entity.getChorususerid(),entity.getChorusNick()
                                    ,entity.getChorusHead());
                            // Common rows tag the intent with MUSIC_PLAY and start it directly,
                            // unlike the first row.
                            intent.setAction(MUSIC_PLAY);
                            getActivity().startActivity(intent);
                        }
                    }
                    break;
                }
            }
        }
        /**
         * Sends one rank request for the given mode and lets HotMusicRequestCallback apply the
         * answer and post doneCallback; any earlier request is cancelled first.
         */
        final void loadData(final Runnable doneCallback, int mode) {
            int pageNum = 1;
            if (loader != null)
                loader.cancel();
            switch(mode){
            case MODE_REFRESH:
                // onResume compares against this time to decide on an automatic refresh.
                lastRefreshTime = System.currentTimeMillis();
                break;
            case MODE_LOAD_MORE:
                // Next page after the items held, rounding partial pages up: 0 items give page 1,
                // 30 give (59)/30+1 = 2, 45 give (74)/30+1 = 3.
                pageNum = (adapter.itemCount() + PAGE_SIZE - 1) / PAGE_SIZE + 1;
                break;
            default:
                // Unknown modes send nothing, though the earlier loader has already been
                // cancelled.
                return;
            }
            final int currentMode = mode;
            NetworkManager.CacheMode cacheMode = mode == MODE_REFRESH ? NetworkManager.CacheMode.OVERRIDE : NetworkManager.CacheMode.NO_CACHE;
            loader = new HotMusicRequestCallback(this, cacheMode, ApiRequests.getMusicRank(typeId, pageNum, PAGE_SIZE), currentMode, doneCallback);
            loader.dispatch(hostActivity.getClass().getName());
        }
        
    }
    
    /**
     * listView, adapter and footerView are package-private because the listener, task and callback
     * classes of this package reach them through the fragment.
     */
    PullToRefreshListView listView;
    HotMusicAdapter adapter;
    ListFooterLoadView footerView;
    private HotMusicAty hostActivity;
    private View rootView;
    private int topHeadHeight;
    private int bottomFooterHeight;
    private long lastRefreshTime;
    int loadState = LOAD_IDLE; // network load: 0 failed, 1 succeeded, 2 not finished
    int refreshState = LOAD_IDLE; // cached load: 0 failed, 1 succeeded, 2 not finished or skipped
    final static int LOAD_SUCCESS = 1;
    final static int LOAD_IDLE = 2;
    final static int LOAD_FAILED = 0;
    
    // the failure view shows only when both the network and the cached load failed
    final void refreshLoadingView() {
        // Example: network failed (0) and the other load succeeded (1) hides the view; only 0 and
        // 0 shows it briefly, and a disabled or missing loading view is left alone.
        if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
            if (loadState == LOAD_FAILED && refreshState == LOAD_FAILED) {
                loadingProgress.showLoadingBriefly("", 0);
            } else {
                loadingProgress.hideLoading();
            }
        }
    }
	
	@Override
	public void onDestroy() {
	    // Stops phone state callbacks with LISTEN_NONE; telephonyManager is cleared only when a
	    // listener was set.
	    if (telephonyManager != null) {
            if (phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                telephonyManager = null;
            }
        }
        // Any exception from unregistering is printed and swallowed so super.onDestroy still runs.
        try {
            if (outgoingCallReceiver != null)
                getActivity().unregisterReceiver(outgoingCallReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
    
     OutgoingCallReceiver outgoingCallReceiver;
     /**
      * Action set on the playback intent opened from common rows.
      */
     private String MUSIC_PLAY = "com.pelmezo.ktvdaren.musicplayer.action.control.play";
     /**
      * Set by OutgoingCallReceiver and cleared by the next idle state.
      */
     private boolean outgoingCall = false;
     private Mp3StreamPlayer playerController;
     /**
      * True only when the outgoing call stopped a playing player, so idle resumes just that case.
      */
     private boolean resumeAfterOutgoing = false;
     PhoneCallListener phoneStateListener = null;
     TelephonyManager telephonyManager;
    /**
     * Stops playback while the phone rings and resumes it at the next idle state, but only if this
     * listener stopped it.
     */
    class PhoneCallListener extends PhoneStateListener {
        private boolean inCall = false;
        private boolean pausedByCall = false;
        
        /**
         * Must be assigned before any idle or ringing callback, since both branches read it.
         */
        HotMusicFragment hostFragment;
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Logger2.log("PhoneCall", "空闲");
                if (inCall){
                    inCall = false;
                    Logger2.log("PhoneCall", "来电后空闲");
                    // Resumes only a player that is still stopped and was stopped by the ringing
                    // branch.
                    if(hostFragment.playerController != null &&
                            hostFragment.playerController.isStoppedOrPaused() &&
                            pausedByCall){
                        pausedByCall = false;
                        hostFragment.playerController.resume();
                    }

                }
                // The same idle state also ends an outgoing call flagged by OutgoingCallReceiver.
                if(hostFragment.outgoingCall){
                    hostFragment.outgoingCall = false;
                    Logger2.log("PlaysongActivity", "去电后空闲");
                    if(hostFragment.playerController != null &&
                            hostFragment.playerController.isStoppedOrPaused() &&
                            hostFragment.resumeAfterOutgoing){
                        hostFragment.resumeAfterOutgoing = false;
                        hostFragment.playerController.resume();
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Logger2.log("PhoneCall", "摘机");
                // 摘机状态，也就是我们拿起手机准备打电话，或者是正在打电话
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Logger2.log("PhoneCall", "来电");
                // 电话响起时状态，也就是手机铃声响起时的状态
                inCall = true;
                // A player already stopped or paused is left alone and pausedByCall stays false,
                // so idle will not start it.
                if(hostFragment.playerController != null && 
                        ! hostFragment.playerController.isStoppedOrPaused()){
                    pausedByCall  = true;
                    hostFragment.playerController
                    .stop();
                }
                break;
            }
        }
    }
    /**
     * Stops playback when an outgoing call starts and marks it for resuming by PhoneCallListener's
     * idle branch; hostFragment must be set before a broadcast arrives.
     */
    class OutgoingCallReceiver extends BroadcastReceiver {
        
        HotMusicFragment hostFragment;
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {  
                hostFragment.outgoingCall = true;  
                Logger2.log("PlaysongActivity", "onReceive");
                if(hostFragment.playerController != null && 
                        ! hostFragment.playerController.isStoppedOrPaused()){
                    hostFragment.resumeAfterOutgoing = true;
                    hostFragment.playerController
                    .stop();
                }
            } 
        }
        
    }
}
