/*
 * Shows the song results for one keyword in a pull-and-release list with a loading footer; it runs
 * as a child of the person and song search group. search delays each run by 200 ms and then posts
 * SearchSongRefreshRunnable, while SongListAdapter keeps the rows and builds each paged request to
 * the getusermusicbymusicname service; scrolling the footer fully into view asks for the next
 * page. Tapping a row opens PlaySongAty for a result, and onActivityResult copies the listen and
 * flower counts it returns into the matching row. Touches in the list area first hide the group's
 * keyboard, and the call listener and receiver stop playbackController during calls and resume it
 * afterwards.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullnReleaseContainer;
import com.pelmezo.ktvdaren.model.PullnReleaseListView;
import com.pelmezo.ktvdaren.model.SearchSongItemView;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.Mp3StreamPlayer;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChannelInfo2;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;

import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchSongActivity extends BasicActivity implements AbsListView.OnScrollListener {

    private String logTag = "SearchSongActivity";
    LoadingDataProgress loadingProgress;
    /**
     * Last scroll state from onScrollStateChanged; volatile, so any thread reading it sees the
     * latest write.
     */
    volatile int scrollState;
    PullnReleaseListView listView;
    ListFooterLoadView footerView;
    TextView noDataHint;
    PullnReleaseContainer listContainer;
    /**
     * Filled in initViews from the menu_search_personandsong dimension; the local of the same name
     * there shadows it.
     */
    private int menuBarHeight = 0;
    /**
     * Bottom bar height from ScreenUtil2, handed to the container as its bottom tolerance.
     */
    private int bottomTolerance = 0;
    private InputMethodManager inputMethodManager;
    /**
     * Result of the last hide request in dispatchTouchEvent; when true, that touch is consumed.
     */
    private boolean keyboardHidden;
    /**
     * The group's shared search box, looked up through getParent on the first touch in the list
     * area and null before that.
     */
    public EditText searchEditText;  

    SongListAdapter songAdapter;

    private Handler handler = new Handler();
    TelephonyManager telephonyManager;
    PhoneCallListener phoneListener = null;
    OutgoingCallReceiver callReceiver;
    /**
     * Set by OutgoingCallReceiver and cleared by PhoneCallListener at idle; kept on the activity
     * because those two separate objects share it.
     */
    private boolean outgoingCallPending = false;
    /**
     * True only when an outgoing call stopped playback that was running, so the idle state resumes
     * only what the call stopped.
     */
    private boolean resumeAfterCall = false;
    /**上次点击时间*/    
    private long lastClickTime;
    /**
     * Created once, so removeCallbacks in search can find and drop a pending run before posting it
     * again.
     */
    private Runnable searchRunnable = new SearchSongRefreshRunnable(this);
    /**
     * Latest keyword given to search; onScroll reuses it for next-page requests.
     */
    String keyword;
    boolean playing = false;
    boolean active = true;

    private Mp3StreamPlayer playbackController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_song_activity);
        this.initViews();
        this.findViewById(R.id.search_song_container).setBackgroundColor(getResources().getColor(R.color.griyview_bg));
    }

    @Override
    protected void onStackPush(int activityId) {
       
    }

    @Override
    protected void onStackPop(int activityId) {
    }
    
    @Override
    protected void onStackClear(int activityId) {
    }

     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // PlaySongAty is started with request code 1, but only resultCode 2 is checked here.
         // Missing extras default to 0, so a result without musicid can match only a row whose
         // weight is 0.
         if (resultCode == 2) {
         	int listencount = data.getIntExtra("listencount", 0);
         	int flowercount = data.getIntExtra("flowercount", 0);
         	int musicid = data.getIntExtra("musicid", 0);
         	ChannelInfo2 song=songAdapter.findSongById(musicid);
         	// The row is rewritten only when a count differs; min age holds the listen count and
         	// max age the flower count, the same fields the click listener sends out.
         	if(song!=null&&(song.getMinAge()!=listencount||song.getMaxAge()!=flowercount)){
                song.setMinAge(listencount);
                song.setMaxAge(flowercount);
                songAdapter.updateSong(song);
                songAdapter.notifyDataSetChanged();
         	}
         }
    	super.onActivityResult(requestCode, resultCode, data);
     }

    /**
     * 初始化界面和数据.*/
    private void initViews(){
        // Must run after setContentView in onCreate, since every view here comes from that layout.
        noDataHint = (TextView) findViewById(R.id.search_song_hint_no_data);
        int menuBarHeight = (int) getResources().getDimension(R.dimen.menu_search_personandsong);
        this.menuBarHeight = menuBarHeight;
        Log.d(logTag, "menuBarRealHeight=" + this.menuBarHeight);
        this.bottomTolerance = ScreenUtil2.getBottomBarHeight(this);
        this.listContainer = (PullnReleaseContainer) findViewById(R.id.search_song_container);
        SearchSongPullModeProvider searchSongPullModeProvider=new SearchSongPullModeProvider(this);
        this.listContainer.setOnMenuStatusListenter(searchSongPullModeProvider);
        inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        this.listContainer.setCanPullUpLongList(false);
        this.listView = (PullnReleaseListView) findViewById(R.id.search_song_listview);
        // Inflated with no parent and added with addFooterView before setAdapter, which older
        // ListView versions require; it starts hidden and onScroll switches it to loading.
        this.footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null);
        this.footerView.hideAll();
        this.footerView.setOnClickListener(new SearchSongFooterClickListener(this));
        this.listView.addFooterView(this.footerView);
        songAdapter = new SongListAdapter();
        this.listView.setAdapter(songAdapter);
        this.listView.setOnScrollListener(this);
        this.listContainer.setmBttmTolerence(bottomTolerance);
        this.loadingProgress = (LoadingDataProgress) findViewById(R.id.search_song_loading);
        this.loadingProgress.setVisibility(View.GONE);
    }

    /**
     * The group calls this right before search, so old rows disappear while the new request waits.
     */
    public void clearResults() {
        songAdapter.clearSongs();
        songAdapter.notifyDataSetChanged();
    }
    
    /**
     * Shows the loading progress, stores the keyword, then replaces any pending searchRunnable
     * with one 200 ms away, so quick calls merge into one run with the latest keyword. Example:
     * "a" at 0 ms and "ab" at 150 ms leave a single run at about 350 ms using "ab".
     */
    public void search(String keyword) {
        if (searchRunnable != null) {
            if (loadingProgress != null) {
                loadingProgress.setEnable(true);
                if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
                    loadingProgress.showLoading("正在加载中", 0);
                }
            }
            this.keyword = keyword;
            handler.removeCallbacks(searchRunnable);
            handler.postDelayed(searchRunnable, 200);
        }
    }
    
    /**
     * Holds the result rows and the request in flight. Rows are matched by their weight value,
     * which acts as the music id in lookups and updates; several accessors create the list when it
     * is null.
     */
    public class SongListAdapter extends BaseAdapter {
        final SearchSongActivity activity = SearchSongActivity.this;
        private ArrayList<ChannelInfo2> songs;
        /**
         * Handle of the current request; loadSearchPage cancels it before starting another, so one
         * adapter has at most one request running.
         */
        private ServiceRequest.RequestHandle searchTask;

        private int selectedPosition = 0;
        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        public SongListAdapter() {
            super();
            // songs has no initializer, so at construction it is always null and a new list is
            // made.
            if (songs == null) {
                songs = new ArrayList<ChannelInfo2>();
            } else {
                songs.clear();
            }
        }

        /**
         * Appends rows in the given order without removing duplicates, refreshes the list and
         * returns the new total; null adds nothing and returns the current size.
         */
        public int addSongs(ArrayList<ChannelInfo2> songIds) {
            if (songs == null) {
                songs = new ArrayList<ChannelInfo2>();
            }
            if (songIds == null) {
                return songs.size();
            } else {
                for (int i = 0; i < songIds.size(); i++) {
                    songs.add(songIds.get(i));
                }
                notifyDataSetChanged();
                return songs.size();
            }
        }

        /**
         * Replaces the first row whose weight equals the song's, keeping its position; if no row
         * matches, nothing changes and no refresh happens.
         */
        public void updateSong(ChannelInfo2 song) {
            if (songs == null) {
                songs = new ArrayList<ChannelInfo2>();
                selectedPosition = 0;
            }
            int index = -1;
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).getWeight() == song.getWeight()) {
                    index = i;
                    break;
                }
            }
            if (index != -1 && index >= 0) {
                songs.remove(index);
                songs.add(index, song);
                notifyDataSetChanged();
            }
        }

        /**
         * Linear scan for the first row whose weight equals musicId; returns null when none
         * matches or the list is empty.
         */
        public ChannelInfo2 findSongById(int musicId) {
            if (songs == null) {
                songs = new ArrayList<ChannelInfo2>();
                selectedPosition = 0;
            }
            int index = -1;
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).getWeight() == musicId) {
                    index = i;
                    break;
                }
            }
            if (index != -1 && index >= 0&&index<songs.size()) {
                return songs.get(index);
            }
            return null;
        }

        public void clearSongs() {
            if (songs != null) {
                songs.clear();
            } else {
                songs = new ArrayList<ChannelInfo2>();
            }
        }

        /**
         * Unlike getCount, this leaves a null list uncreated; loadSearchPage uses it to work out
         * the next page.
         */
        public int getSongCount() {
            return songs == null ? 0 : songs.size();
        }

        @Override
        public int getCount() {
            if (songs == null) {
                songs = new ArrayList<ChannelInfo2>();
            }
            return songs.size();
        }

        @Override
        public Object getItem(int pos) {
            if (songs == null) {
                songs = new ArrayList<ChannelInfo2>();
            }
            if (pos >= 0 && pos < songs.size()) {
                return songs.get(pos);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Cancels any running request first, even when loadType is rejected afterwards, then asks
         * for one page of 30 songs. Type 0 asks for page 1; type 1 asks for the page after the
         * rows already loaded; any other type returns without a request. The response goes to
         * SearchSongResponseHandler along with this adapter, the type and runnable, which onScroll
         * passes as null.
         */
        final void loadSearchPage(final Runnable runnable, 
                int loadType, String keyword) {
            if (this.searchTask != null) {
                this.searchTask.cancel();
            }
            int pageId = 1;
            switch (loadType) {
                case 0: {
                    pageId = 1;
                    break;
                }
                case 1: {
                    // Rounds the row count up to whole pages and adds one: 0 rows gives page 1, 30
                    // rows gives (30+29)/30+1 = 2, and 45 rows gives 74/30+1 = 3. It reads the
                    // activity's songAdapter, which is this adapter once initViews has run.
                    pageId = (songAdapter.getSongCount() + 30 - 1) / 30 + 1;
                    break;
                }
                default: {
                    return;
                }
            }
            // RecordStart carries the page number and RecordCount the page size; a null keyword is
            // sent as an empty MusicName.
            StringBuilder builder = new StringBuilder()
                    .append("MusicName=").append(URLEncoder.encode(keyword == null ? "" : keyword))
                    .append("&RecordStart=").append(pageId).append("&RecordCount=").append(30);
            ServiceRequest request = new ServiceRequest("UserMusicService.aspx", "getusermusicbymusicname", builder.toString(),
                    new Object[0]);
                    this.searchTask = request.execute(new SearchSongResponseHandler(this, loadType, runnable));
        }

        /**
         * New rows get one SongItemClickListener on both the row and its user image. The listener
         * keeps the view rather than a position and reads whatever song is bound to it at click
         * time, so reused views open the song they currently show.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = null;
            if (convertView == null) { 
                SearchSongItemView songItemView = (SearchSongItemView) LayoutInflater
                        .from(SearchSongActivity.this).inflate(R.layout.searchsong_listitem, null);
                SongItemClickListener itemListener = new SongItemClickListener (songItemView);
                songItemView.getmUserImage().setOnClickListener(itemListener);
                songItemView.setOnClickListener(itemListener);
                itemView = songItemView;
            } else {
                itemView = convertView;
            }
            ((SearchSongItemView) itemView).bindSong(((ChannelInfo2) getItem(position)), position);
            return itemView;
        }

        public class SongItemClickListener implements View.OnClickListener {
            SearchSongItemView itemView;

            public SongItemClickListener(SearchSongItemView itemView) {
                super();
                this.itemView = itemView;
            }

            @Override
            public void onClick(View v) {
                // Clicks less than 500 ms after the last accepted one are dropped; lastClickTime
                // belongs to the activity, so the gap applies across all rows. Example: a click
                // accepted at 1000 ms makes one at 1300 ms ignored, leaving the time at 1000, so
                // one at 1500 ms is accepted.
                long nowTime = SystemClock.uptimeMillis();
                if (nowTime - lastClickTime >= 500) {
                    lastClickTime = nowTime;
                } else {
                    return;
                }
                ChannelInfo2 entity = this.itemView.getSearchSongEntity();
                if (entity == null) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.searchsong_listitem:
                    case R.id.searchsong_item_image:{
                        //-------播放歌曲详细界面
                    	int userid = entity.getLevel();
                    	entity.getTitle();
                    	ImageSource userimage = entity.getBadgeIcon();
                    	String songname = entity.getHint();
                    	String songsinger = entity.getLabel();
                    	int listencount = entity.getMinAge();
                    	int flowercount = entity.getMaxAge();
                    	int musicid = entity.getWeight();
                    	String date = null;
                    	int playcount = entity.getOrderNo();
                    	int songlength = entity.getGroupId();
                    	ImageSource songimage = entity.getListIcon();
                    	Intent playSongAty = new Intent(SearchSongActivity.this,PlaySongAty.class);
                    	PlaySongAty.putUserExtras(playSongAty, userid, songname, userimage);
                    	PlaySongAty.putSongExtras(playSongAty, musicid, songsinger, listencount, flowercount, playcount, songlength, songimage, date);
                    	PlaySongAty.putChorusExtras(playSongAty, entity.isEnabled(), entity.getDelay(), entity.getRemoteKey(), entity.getFooterImage());
                    	// Request code 1; the counts that come back are applied in
                    	// onActivityResult when the result code is 2.
                    	startActivityForResult(playSongAty,1);
                        break;
                    }
                    default:
                }
            }     	
        }
    }

     /**
      * Recycles the bitmaps in this window's view tree; clearSelection restores them through the
      * same helper.
      */
     @Override
     public void notifySelectionChanged() {
         super.notifySelectionChanged();
         BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
     }

     @Override
     public void clearSelection() {
         super.clearSelection();
         BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
     }
    
    @Override
    public void onWindowDeselected() {
        super.onWindowDeselected();        
        // The no-data hint is hidden on both deselection and selection.
        noDataHint.setVisibility(View.GONE);
    }

    @Override
    public void onWindowSelected() {
        super.onWindowSelected();
        noDataHint.setVisibility(View.GONE);
    }
    
    /**
     * Touches below the list's vertical offset inside the container first try to hide the group's
     * keyboard. When the hide call returns true, the touch is consumed so it never reaches a row.
     * Touches above that offset, and those where the call returns false, are dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int[] listViewLocation = new int[2];
        listView.getLocationOnScreen(listViewLocation);
        int[] containerLocation = new int[2];
        listContainer.getLocationOnScreen(containerLocation);
        Logger2.log(logTag," mListView = "+listViewLocation[1]+"    mPullnReleaseContainer = "+containerLocation[1] );
        boolean handled = false;
        if(ev.getY()>listViewLocation[1]-containerLocation[1]){
            if(this.searchEditText==null){
                // getParent is the hosting activity group, whose layout holds the shared search
                // box.
                this.searchEditText = (EditText) this.getParent().findViewById(R.id.personandsong_search_py);
            }
            keyboardHidden=false;
            if(inputMethodManager!=null){
                keyboardHidden =  inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The box stays unfocusable until the group makes it focusable again, on window
                // selection or a tap in the box.
                searchEditText.setFocusable(false);
            }
            if(!keyboardHidden){
                handled = super.dispatchTouchEvent(ev);
            }else{
                handled=true;
            }
        }else{
            handled = super.dispatchTouchEvent(ev);
        }
        return handled;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // More rows are loaded only when the footer is the last child shown, its bottom reaches
        // the list's height, and its status is 0; showLoading runs first, then page type 1 is
        // requested with the current keyword. Otherwise a footer in status 2 or 3 is hidden.
        if (this.footerView != null && view.getChildAt(view.getChildCount() - 1) == this.footerView
                && this.footerView.getBottom() >= this.listView.getHeight()) {
            if (this.footerView.getStatus() == 0) {
                this.footerView.showLoading();
                this.songAdapter.loadSearchPage(null, 1, keyword);
            }
        } else if (this.footerView.getStatus() == 2 || this.footerView.getStatus() == 3) {
            this.footerView.hideAll();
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
    protected void onDestroy() {
        // Stops phone-state callbacks and unregisters the call receiver only when they were set
        // up, before the base class tears down.
        if (this.telephonyManager != null && this.phoneListener != null) {
            this.telephonyManager.listen(this.phoneListener, PhoneStateListener.LISTEN_NONE);
            this.telephonyManager = null;
        }
        if (this.callReceiver != null) {
            unregisterReceiver(this.callReceiver);
        }
        super.onDestroy();
    }

    public boolean isPlaying() {
        return this.playing;
    }
    
    /**
     * Stops running playback while a call rings and resumes it at idle only if this listener
     * stopped it; it also finishes the outgoing-call handling begun by OutgoingCallReceiver. Its
     * activity field must be assigned before any callback arrives.
     */
    class PhoneCallListener extends PhoneStateListener {
        private boolean pausedByCall;
        private boolean ringing;
        SearchSongActivity activity;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // The states are TelephonyManager's CALL_STATE_IDLE (0), RINGING (1) and OFFHOOK (2);
            // off-hook changes nothing, so playback stays stopped through the call.
            switch (state) {
                case 0: {
                    Logger2.log("PhoneCall", "空闲");
                    if (this.ringing) {
                        this.ringing = false;
                        Logger2.log("PhoneCall", "来电后空闲");
                        // pausedByCall keeps a track that was already stopped before the call from
                        // being resumed.
                        if (this.activity.playbackController != null && this.activity.playbackController.isStoppedOrPaused()
                                && this.pausedByCall) {
                            this.pausedByCall = false;
                            this.activity.playbackController.resume();
                        }
                    }
                    if (this.activity.outgoingCallPending) {
                        this.activity.outgoingCallPending = false;
                        Logger2.log("PlaysongActivity", "去电后空闲");
                        if (this.activity.playbackController != null && this.activity.playbackController.isStoppedOrPaused()
                                && this.activity.resumeAfterCall) {
                            this.activity.resumeAfterCall = false;
                            this.activity.playbackController.resume();
                        }
                    }
                    break;
                }
                case 1: {
                    Logger2.log("PhoneCall", "来电");
                    this.ringing = true;
                    if (this.activity.playbackController != null && !this.activity.playbackController.isStoppedOrPaused()) {
                        this.pausedByCall = true;
                        this.activity.playbackController.stop();
                    }
                    break;
                }
                case 2: {
                    Logger2.log("PhoneCall", "摘机");
                    break;
                }
                default:
            }
        }
    }

    /**
     * On a new outgoing call, marks the call as pending and stops playback if it is running,
     * recording that in resumeAfterCall; PhoneCallListener resumes it at the next idle state. Its
     * activity field must be assigned before a broadcast arrives.
     */
    class OutgoingCallReceiver extends BroadcastReceiver {

        SearchSongActivity activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                this.activity.outgoingCallPending = true;
                Logger2.log("PlaysongActivity", "onReceive");
                if (this.activity.playbackController != null && !this.activity.playbackController.isStoppedOrPaused()) {
                    this.activity.resumeAfterCall = true;
                    this.activity.playbackController.stop();
                }

            }
        }

    }

}
