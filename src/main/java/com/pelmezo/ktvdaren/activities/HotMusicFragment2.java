/*
 * Shows a list of popular songs whose first row holds five songs and whose later rows hold three
 * each. When the view is created, HotMusicLoadTask2 fills the adapter from the offline cache.
 * Network pages then come from adapter.loadPage: on resume (only when at least five minutes have
 * passed since the last page-1 request), on pull-to-refresh through FirstPageLoader, and on
 * reaching the list end or tapping the footer. Scroll direction is tracked to push or pop a focus
 * state on the host HotMusicAty and to resize the list's bottom footer space. Tapping a song opens
 * PlaySongAty, and phone call callbacks pause and resume musicPlayer.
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
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.RenqiCommonItemView;
import com.pelmezo.ktvdaren.model.RenqiSpecialItemView;
import com.pelmezo.ktvdaren.util.Mp3StreamPlayer;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.HotMusicEntity;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;

import java.util.ArrayList;
import java.util.List;

public class HotMusicFragment2 extends ToastFragment implements AbsListView.OnScrollListener {
    /**
     * Set in onCreateView and read directly by FirstPageLoader, LoadMoreClickListener and
     * HotMusicLoadTask2.
     */
    HotMusicAdapter adapter;
    private HotMusicAty activity;

    PullToRefreshListView listView;
    private LoadingDataProgress loadingProgress;
    /**
     * The list footer whose status decides whether scrolling or tapping starts the next page load.
     */
    ListFooterLoadView footerView;
    private int topHeadHeight;
    private int bottomFooterHeight;
    private View rootView;

    /**
     * Shared with HotMusicLoadTask2, which reads loadMode and writes loadResult: 1 when cached
     * records exist, 0 when none or an empty list is found, and 2 when loadMode is 1.
     * updateLoadingState reads both.
     */
    int loadMode = 2;
    int loadResult = 2;
    public boolean firstLoad = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a HotMusicAty; any other activity makes this cast throw
        // ClassCastException.
        this.activity = (HotMusicAty) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.roket_music_fragment, container, false);
        topHeadHeight = 0;
        // Kept so onScroll can restore the footer space after collapsing it to 0.
        bottomFooterHeight = ScreenUtil2.getBottomBarHeight(getActivity());

        listView = (PullToRefreshListView) rootView.findViewById(R.id.RenqiListview);
        listView.setTopHeadHeight(topHeadHeight);
        listView.setBottomFooterHeight(bottomFooterHeight);
        listView.setShowRapidUpwardSlidingPanel(true);

        footerView = (ListFooterLoadView) LayoutInflater.from(activity).
                inflate(R.layout.list_footer_loader_view, null);
        // Starts hidden; afterwards onScroll and LoadMoreClickListener act on its status.
        footerView.hideAll();
        footerView.setOnClickListener(new LoadMoreClickListener(this));
        listView.addFooterView(footerView);

        View pullView = LayoutInflater.from(getActivity()).inflate(
                R.layout.list_header_hint, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.list_hintview_height));
        pullView.setLayoutParams(lp);
        listView.setPullnReleaseHintView(pullView);

        listView.setOnScrollListener(this);
        this.adapter = new HotMusicAdapter();
        listView.setAdapter(adapter);

        // Pull-to-refresh runs FirstPageLoader, which reloads page 1 and ends the refresh state
        // through RefreshCompleteRunnable.
        listView.setTask(new FirstPageLoader(this));
        loadingProgress = (LoadingDataProgress) rootView.findViewById(R.id.renqi_loading);

        loadingProgress.showLoading("移动练歌房", 0);

        // Cached data is shown first; the network request follows from onResume.
        this.loadData();

        return rootView;
    }

    public void loadData() {
        new HotMusicLoadTask2(this).executeParallel();
    }

    /**
     * Set when a mode-0 request is sent, not when it completes. It starts at 0, so the first
     * onResume after the view is created always passes the five-minute check and requests page 1.
     */
    private long lastRefreshTime;

    @Override
    public void onResume() {
        super.onResume();
        if (listView != null && adapter != null) {
            // 超过五分钟刷新一次
            if (System.currentTimeMillis() - lastRefreshTime > 5 * 60 * 1000) {
                // Jumps to the top before reloading page 1, so the refreshed first rows are on
                // screen.
                listView.setSelection(0);
                adapter.loadPage(null, 0);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    private int lastFirstVisible;
    private int lastTop;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // While the footer is attached as a child of the list, the last visible child is checked
        // against the list's bottom edge.
        if (footerView.getParent() == listView) {
            View c = listView.getChildAt(listView.getChildCount() - 1);
            if (c.getBottom() >= listView.getHeight()) {
                // Only status 0 starts an automatic next-page load, together with showLoading.
                // loadPage also cancels any request still pending.
                if (footerView.getStatus() == 0) {
                    footerView.showLoading();
                    adapter.loadPage(null, 1);
                }
            } else {
                // When the end has not been reached, a footer in status 2 or 3 is hidden again.
                if (footerView.getStatus() == 2
                        || footerView.getStatus() == 3) {
                    footerView.hideAll();
                }
            }
        } else {
            if (footerView.getStatus() == 2
                    || footerView.getStatus() == 3) {
                footerView.hideAll();
            }
        }

        // Direction is found by comparing the first visible position and the top offset of the
        // first child with the previous callback.
        int firstVisible = view.getFirstVisiblePosition();
        View lastTopChild = view.getChildAt(0);// listview的第一个子节点，有可能部分可见
        if (lastTopChild != null) {

            int difference = lastTopChild.getTop();
            // Content moved up, meaning a later first row, or the same row with a smaller top
            // offset. For example, a top of -10 and then -40 on the same row counts as one step
            // down the list.
            if (firstVisible > lastFirstVisible
                    || firstVisible == lastFirstVisible && difference < lastTop) {
                scrollUpCount = 0;
                scrollDownCount++;

                // After three consecutive such callbacks past the first row, STACK_FOCUS_TOP is
                // pushed on the activity, the bottom footer space collapses to 0 and the counter
                // starts over.
                if (scrollDownCount >= 3 && firstVisible > 0) {
                    activity.onStackPush(HotMusicFragment2.STACK_FOCUS_TOP);
                    listView.setBottomFooterHeight(0);
                    scrollDownCount = 0;
                }
            }
            // After three consecutive callbacks of the opposite movement, at any position, the
            // same focus state is popped and bottomFooterHeight is restored.
            if (firstVisible < lastFirstVisible
                    || firstVisible == lastFirstVisible && difference > lastTop) {
                scrollDownCount = 0;
                scrollUpCount++;

                if (scrollUpCount >= 3) {
                    activity.onStackPop(HotMusicFragment2.STACK_FOCUS_TOP);
                    listView.setBottomFooterHeight(bottomFooterHeight);
                    scrollUpCount = 0;
                }
            }
            // Stored only when a child exists, so an empty list keeps the previous values.
            lastFirstVisible = firstVisible;
            lastTop = difference;
        }
    }

    /**
     * Key passed to the activity's onStackPush and onStackPop.
     */
    private static final int STACK_FOCUS_TOP = 12;

    private int scrollUpCount;
    private int scrollDownCount;

    /**
     * Shared by every ItemClickListener, so the 500 ms debounce spans all rows and both row types.
     */
    private long lastClickTime;

    /**
     * Maps the flat musicList onto rows. Row 0 uses the special five-song view and every later row
     * uses a three-song view; each row view gets the whole list and its row position through
     * bindEntities.
     */
    class HotMusicAdapter extends BaseAdapter {
        final HotMusicFragment2 fragment = HotMusicFragment2.this;
        /**
         * The in-flight request; every loadPage call cancels it before anything else.
         */
        private ServiceRequest.RequestHandle pendingRequest;
        ArrayList<HotMusicEntity> musicList;

        final int viewTypeFirst = 0;
        final int viewTypeCommon = 1;

        /**
         * Appends in order with no duplicate check, creating the list if needed, and returns the
         * new total. Null input only creates the list.
         */
        public int appendItems(List<HotMusicEntity> items) {
            if (musicList == null) {
                musicList = new ArrayList<HotMusicEntity>();
            }
            if (items == null) {
                return musicList.size();
            }
            for (int i = 0; i < items.size(); i++) {
                musicList.add(items.get(i));
            }

            return musicList.size();
        }

        /**
         * Leaves an empty, non-null list in either case.
         */
        public void clear() {
            if (musicList != null) {
                musicList.clear();
            } else {
                musicList = new ArrayList<HotMusicEntity>();
            }
        }

        public int getDataCount() {
            if (musicList == null) {
                return 0;
            }
            return musicList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? viewTypeFirst : viewTypeCommon;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        // 第一行放五首，其后每行三首
        @Override
        public int getCount() {
            if (musicList == null) {
                musicList = new ArrayList<HotMusicEntity>();
            }
            // Returns one row for 1 to 5 songs; past 5 it is 1 plus the remaining songs divided by
            // 3, rounded up. Examples: 0 gives (-5+2)/3+1 = 0, 6 gives 2, 8 gives 2, 9 gives 3.
            return musicList.size() <= 0 || musicList.size() > 5 ? ((musicList
                    .size() - 5) + 3 - 1) / 3 + 1 : 1;
        }

        @Override
        public Object getItem(int position) {
            // A row holds several songs, so no single item matches a position; getView reads
            // musicList directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Mode 0 requests page 1 and records lastRefreshTime; mode 1 requests the page after the
         * loaded data.
         */
        final void loadPage(Runnable callback, int mode) {
            // The cancel happens even for an unknown mode, which then returns without sending
            // anything.
            if (pendingRequest != null) {
                pendingRequest.cancel();
            }
            int pageIndex;
            if (mode == 0) {
                pageIndex = 1;
                lastRefreshTime = System.currentTimeMillis();

            } else if (mode == 1) {
                // Counts in whole pages of 60: 120 loaded items gives (120+59)/60+1 = 3, and 0
                // gives page 1.
                pageIndex = (adapter.getDataCount() + 60 - 1) / 60 + 1;
            } else {
                return;
            }
            int pageSize = 60;
            // A count that is not a multiple of 60 follows the 20-item first page, so paging
            // continues in steps of 20 until the count lines up with 60 again.
            if (mode == 1 && adapter.getDataCount() % 60 != 0) {
                pageSize = 20;
                // Example: 40 loaded items gives page 40/20+1 = 3 with size 20; at 60 items the
                // size-60 path above applies again, giving page 2.
                pageIndex = adapter.getDataCount() / 20 + 1;
            }
            // Only the very first request from this fragment asks for 20 items; the other
            // requests ask for 60 unless the count above calls for steps of 20.
            if (firstLoad) {
                firstLoad = false;
                pageSize = 20;
            }
            String querystring = "i=" + pageIndex + "&s=" + pageSize;
            pendingRequest = new ServiceRequest("NewUserMusic.aspx", "gethotmusic", querystring)
                    .execute(new HotMusicCallback(this, mode, callback));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case viewTypeFirst: {
                    RenqiSpecialItemView specialView;
                    // Reuses a recycled special row. Otherwise it inflates one and wires one
                    // shared listener to its five images, so reused views keep their listeners.
                    if (convertView != null
                            && convertView instanceof RenqiSpecialItemView) {
                        specialView = (RenqiSpecialItemView) convertView;
                    } else {
                        specialView = (RenqiSpecialItemView) LayoutInflater.from(activity).inflate(R.layout.renqi_listview_firstitem, null);
                        View.OnClickListener listener = new ItemClickListener(specialView);
                        for (int i = 0; i < 5; i++) {
                            specialView.getRenqiImageAt(i).setOnClickListener(listener);
                        }
                    }
                    specialView.bindEntities(musicList, position);
                    convertView = specialView;
                    break;
                }
                case viewTypeCommon: {
                    RenqiCommonItemView commonItem;
                    // Same reuse rule for three-song rows, created in code and wired to three
                    // images.
                    if (convertView != null
                            && convertView instanceof RenqiCommonItemView) {
                        commonItem = (RenqiCommonItemView) convertView;
                    } else {
                        commonItem = new RenqiCommonItemView(activity);
                        View.OnClickListener listener = new ItemClickListener(commonItem);
                        for (int i = 0; i < 3; i++) {
                            commonItem.getRenqiImageAt(i).setOnClickListener(listener);
                        }
                        // A reused view is already convertView, so it is reassigned only for a new
                        // view.
                        convertView = commonItem;
                    }
                    commonItem.bindEntities(musicList, position);
                    break;
                }
                default:
                    break;
            }

            return convertView;
        }

        public class ItemClickListener implements View.OnClickListener {
            View itemView;

            public ItemClickListener(View itemView) {
                this.itemView = itemView;
            }

            @Override
            public void onClick(View v) {
                final long currentTime = SystemClock.uptimeMillis();
                // Ignores taps less than 500 ms after the last accepted one, measured on the
                // uptime clock.
                if (currentTime - lastClickTime < 500) {
                    return;
                }
                lastClickTime = currentTime;
                // 依次贯穿各分支，累加得到被点项在本行中的序号
                int positionInScreen = -1;
                // Examples: renqi_top_second_f runs three increments and gives 2; renqi_item_right
                // gives 2 and renqi_item_left gives 0.
                switch (v.getId()) {
                    case R.id.renqi_top_third_s:
                        positionInScreen = positionInScreen + 1;
                    case R.id.renqi_top_third_f:
                        positionInScreen = positionInScreen + 1;
                    case R.id.renqi_top_second_s:
                        positionInScreen = positionInScreen + 1;
                    case R.id.renqi_top_second_f:
                        positionInScreen = positionInScreen + 1;
                    case R.id.renqi_top_first:
                        positionInScreen = positionInScreen + 1;

                        // Each listener belongs to one row view; an id of the other row type is
                        // ignored rather than indexed into the wrong view.
                        if (!(itemView instanceof RenqiSpecialItemView)) {
                            return;
                        }
                        RenqiSpecialItemView specialView = (RenqiSpecialItemView) itemView;
                        HotMusicEntity entity = specialView.getRenqiEntityAt(positionInScreen);
                        // An empty slot opens nothing.
                        if (entity == null) {
                            return;
                        }
                        int userId = entity.getUserid();
                        if (positionInScreen == 0) {
                            entity.getThemePic();
                        } else {
                            entity.getThemePic320();
                        }
                        String titleString = entity.getSongTitle();
                        String username = entity.getUsernick();
                        int size = entity.getMusicSize();
                        int time = entity.getMusictime();
                        ImageSource image = entity.getMusicPath();
                        final int musicId = entity.getMusicId();
                        // The play screen gets user, song and chorus extras from the entity. This
                        // branch starts it through PlaySongAty.startWithExtras, while the
                        // three-song branch calls startActivity directly.
                        Intent intent = new Intent(getActivity(), PlaySongAty.class);
                        PlaySongAty.putUserExtras(intent, userId, username, entity.getUserHead());
                        PlaySongAty.putSongExtras(intent, entity.getMusicId(),
                                titleString, entity.getListenCount(), entity.getFlowerCount(),
                                size, time, image, entity.getMusicTail());

                        PlaySongAty.putChorusExtras(intent, entity.getIschorus(),
                                entity.getChorususerid(), entity.getChorusNick(),
                                entity.getChorusHead());
                        Log.d("MobclickAgent", "奇葩");
                        PlaySongAty.startWithExtras(getActivity(), intent);
                        break;
                    case R.id.renqi_item_right:
                        positionInScreen = positionInScreen + 1;
                    case R.id.renqi_item_center:
                        positionInScreen = positionInScreen + 1;
                    case R.id.renqi_item_left:
                        positionInScreen = positionInScreen + 1;

                        if (!(itemView instanceof RenqiCommonItemView)) {
                            return;
                        }
                        RenqiCommonItemView commonView = (RenqiCommonItemView) itemView;
                        HotMusicEntity commonentity = commonView
                                .getRenqiEntityAt(positionInScreen);
                        if (commonentity == null) {
                            return;
                        }
                        int commonUserId = commonentity.getUserid();
                        commonentity.getThemePic200();

                        String commonTitle = commonentity.getSongTitle();
                        String commonUsername = commonentity.getUsernick();
                        int songid = commonentity.getMusicId();
                        int commontime = commonentity.getMusictime();
                        int commonsize = commonentity.getMusicSize();
                        ImageSource commonimage = commonentity.getMusicPath();
                        Intent commonIntent = new Intent(getActivity(), PlaySongAty.class);
                        PlaySongAty.putUserExtras(commonIntent, commonUserId, commonUsername, commonentity.getUserHead());
                        PlaySongAty.putSongExtras(commonIntent, songid,
                                commonTitle, commonentity.getListenCount(), commonentity.getFlowerCount(),
                                commonsize, commontime, commonimage, commonentity.getMusicTail());

                        PlaySongAty.putChorusExtras(commonIntent, commonentity.getIschorus(),
                                commonentity.getChorususerid(), commonentity.getChorusNick(),
                                commonentity.getChorusHead());

                        getActivity().startActivity(commonIntent);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Does nothing unless the progress view exists and still has loading enabled.
     */
    final void updateLoadingState() {
        if (loadingProgress == null || !loadingProgress.isLoadingEnabled()) {
            return;
        }
        // Only a cache read that found nothing while loadMode is 0 shows the brief loading hint;
        // every other combination hides the indicator.
        if (loadMode == 0 && loadResult == 0) {
            loadingProgress.showLoadingBriefly("", 0);
        } else {
            loadingProgress.hideLoading();
        }
    }

    @Override
    public void onDestroy() {
        // LISTEN_NONE stops callbacks to phoneListener, and the manager reference is then dropped.
        if (telephonyManager != null && phoneListener != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
        }
        // unregisterReceiver throws if the receiver is not registered; the exception is only
        // printed, so destruction goes on.
        try {
            if (callReceiver != null) {
                getActivity().unregisterReceiver(callReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * outgoingCallPending is set by OutgoingCallReceiver and cleared when the phone goes idle.
     * resumeAfterOutgoing records that the player was playing when the call started.
     */
    private boolean outgoingCallPending = false;
    private boolean resumeAfterOutgoing = false;
    TelephonyManager telephonyManager;

    class PhoneCallListener extends PhoneStateListener {
        /**
         * ringing marks an incoming call in progress. resumeAfterRing records that this listener
         * paused the player, so going idle only resumes playback it paused itself.
         */
        private boolean ringing;
        private boolean resumeAfterRing;
        HotMusicFragment2 fragment;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Logger2.log("PhoneCall", "空闲");
                    // Idle after ringing resumes only if the player is still stopped or paused and
                    // the ring was what paused it.
                    if (ringing) {
                        ringing = false;
                        Logger2.log("PhoneCall", "来电后空闲");
                        if (fragment.musicPlayer != null) {
                            if (fragment.musicPlayer.isStoppedOrPaused() && resumeAfterRing) {
                                resumeAfterRing = false;
                                fragment.musicPlayer.resume();
                            }
                        }
                    }
                    // Idle after an outgoing call follows the same rule, using the fragment's
                    // flags.
                    if (fragment.outgoingCallPending) {
                        fragment.outgoingCallPending = false;
                        Logger2.log("PlaysongActivity", "去电后空闲");
                        if (fragment.musicPlayer != null) {
                            if (fragment.musicPlayer.isStoppedOrPaused() && fragment.resumeAfterOutgoing) {
                                fragment.resumeAfterOutgoing = false;
                                fragment.musicPlayer.resume();
                            }
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    ringing = true;
                    Logger2.log("PhoneCall", "来电");
                    if (fragment.musicPlayer != null) {
                        // Only a playing player is paused, so a player the user had paused stays
                        // paused after the call.
                        if (!fragment.musicPlayer.isStoppedOrPaused()) {
                            resumeAfterRing = true;
                            fragment.musicPlayer.pause();
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Off-hook takes no action; pausing already happened on ringing or when the
                    // outgoing call was announced.
                    Logger2.log("PhoneCall", "摘机");
                    break;
            }
        }
    }

    OutgoingCallReceiver callReceiver;

    class OutgoingCallReceiver extends BroadcastReceiver {
        HotMusicFragment2 fragment;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                fragment.outgoingCallPending = true;// switch to idle state in
                // the phone listener
                Logger2.log("PlaysongActivity", "onReceive");
                if (fragment.musicPlayer != null) {
                    if (!fragment.musicPlayer.isStoppedOrPaused()) {
                        fragment.resumeAfterOutgoing = true;
                        fragment.musicPlayer.pause();
                    }
                }
            }
        }
    }

    private Mp3StreamPlayer musicPlayer;

    PhoneCallListener phoneListener = null;
}
