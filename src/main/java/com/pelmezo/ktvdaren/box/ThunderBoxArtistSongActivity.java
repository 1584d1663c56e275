/*
 * Lists the songs of one singer, whose id and name come from the launching intent, and lets the
 * user queue a song on a connected box or, when started with make_mv, hand the chosen song back as
 * the activity result. onCreate builds the list through initViews, onResume shows the loading view
 * and schedules refreshTask, and loadPage fetches 30-track pages from BzMusicService.aspx, keeping
 * the request in pendingRequest. Scrolling to the footer asks for the next page and also hides or
 * restores the top menubar. A session listener registered in initViews redraws rows on session
 * change 1 and is removed in onDestroy.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.AccompanyListActivity;
import com.pelmezo.ktvdaren.activities.BaseAty;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.model.BasicTopMenubar;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.model.TDBoxRecommendSongEntity;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.command.CallbackAdapter;
import com.pelmezo.command.ServiceBridge;
import com.pelmezo.protocol.response.DisplayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, scroll, item-click and session listener, so all these callbacks share the
 * fields below: listView, footerView, adapter and the scroll counters.
 */
public class ThunderBoxArtistSongActivity extends BaseAty implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, STBSession.SessionListener{

    public static final String TAG = AccompanyListActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thunderbox_artist_song_activity);
        initViews();

    }
    PullToRefreshListView listView;
    LoadingDataProgress loadingProgress;
    ListFooterLoadView footerView;

    private BasicTopMenubar menubar;

    SongAdapter adapter;

    @Override
    protected void onResume() {
        super.onResume();
        // loadingProgress stays null when initViews stops early on a missing artist_id, hence the
        // null check; initViews enables loading, so on a normal start the loading view is shown.
        if(loadingProgress!=null&&loadingProgress.isLoadingEnabled()){
            loadingProgress.showLoading("移动练歌房", 0);
        }
        // Runs on every resume, so coming back to this screen queues refreshTask again.
        scheduleRefresh();
    }

    /**
     * Unregisters the session listener added in initViews, so the controller no longer calls this
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        STBSession controller = STBSession.getInstance();
        if(controller != null) {
            STBSession.removeListener(controller, this);
        }
    }

    /**
     * Full top bar height in pixels, read once in initViews and used for the list's top padding.
     */
    private int headHeight;

    /**
     * Bottom bar height, kept so onScroll can restore the list's bottom footer height after
     * setting it to 0.
     */
    private int footerHeight;

    /**
     * Handle of the page request started by loadPage, which cancels and replaces it before each
     * new request.
     */
    ServiceRequest.RequestHandle pendingRequest;

    /**
     * Singer id from the artist_id extra; -1 means the extra was absent and closes the activity.
     */
    private int artistId;

    private void initViews(){
        Intent startedWith = getIntent();
        artistId = startedWith.getIntExtra("artist_id", -1);
        String artistName = startedWith.getStringExtra("artist_name");
        // Without a valid id there is nothing to query, so the code toasts, finishes and returns
        // before any view is found or the session listener is added.
        if(artistId==-1){
            ToastUtils.showShort(this, "解析数据错误，请刷新后重试！");
            finish();
            return;
        }
        headHeight=ScreenUtil2.getTopBarFullHeight(this);
        footerHeight=ScreenUtil2.getBottomBarHeight(this);
        View back;
        menubar=(BasicTopMenubar)findViewById(R.id.accompany_list_menubar);

        back=menubar.findViewById(R.id.accompany_list_menubar_back);
        back.setOnClickListener(this);
        TextView titleTv = ((TextView) menubar.findViewById(R.id.accompany_list_menu_title));
        titleTv.setText(artistName);

        listView=(PullToRefreshListView)findViewById(R.id.accompany_list_listview);
        // Top padding is the bar height less two divider heights.
        listView.setTopHeadHeight(headHeight-listView.getDividerHeight()*2);
        listView.setBottomFooterHeight(footerHeight);
        listView.setHeaderDividersEnabled(false);

        // Pull-to-refresh runs ArtistSongReloadTask, which is separate from the refreshTask posted
        // on resume.
        ArtistSongReloadTask task = new ArtistSongReloadTask(this);
        listView.setTask(task);
        View v=LayoutInflater.from(this).inflate(R.layout.list_header_hint, null);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.list_hintview_height)
        );
        v.setLayoutParams(params);
        listView.setPullnReleaseHintView(v);

        // The footer is both the load-more indicator that onScroll drives and a click target that
        // onClick uses to retry.
        footerView=(ListFooterLoadView)LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null);
        footerView.setOnClickListener(this);
        listView.addFooterView(footerView);
        adapter=new SongAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        loadingProgress=(LoadingDataProgress)findViewById(R.id.accompany_list_loading);
        loadingProgress.setVisibility(View.GONE);
        // Enabling it here is what makes the isLoadingEnabled check in onResume pass.
        loadingProgress.setEnable(true);
        ((View) listView.getParent()).setBackgroundResource(R.drawable.new_set_bg);
        ((View) listView.getParent()).setPadding(0, 0, 0, 0);

        // Subscribes with only bit 1 set in the mask, matching the single case handled in
        // onSessionChanged.
        STBSession controller = STBSession.getInstance();
        if(controller != null) {
            STBSession.ChangeMask request = new STBSession.ChangeMask();
            request.setBit(1);
            STBSession.addListener(this, controller, request);
        }
    }

    /**
     * Built at field initialisation, so it exists before onResume first calls scheduleRefresh.
     */
    private Runnable refreshTask = new ArtistSongLoadTask(this);

    /**
     * Removing before posting means several calls within 200 ms collapse into one run of
     * refreshTask on the main handler.
     */
    public void scheduleRefresh(){
        if(refreshTask != null){
            Handler handler = CacheImageUtil.getMainHandler();
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 200);
        }
    }

    int spareCount;

    /**
     * Page number of the last request, 1-based; pageMode 0 resets it to 1.
     */
    int nextPage = 1;
    /**
     * pageMode 0 reloads from page 1, pageMode 1 asks for the page after those already in the
     * adapter, and any other value reuses the previous nextPage. finishTask is only passed on to
     * ArtistSongCallback2, and the calls in this class pass null.
     */
    void loadPage(final Runnable finishTask, int pageMode){
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
        switch(pageMode){
            case 0 :
                nextPage = 1;
                break;
            case 1 :
                // page after the ones already shown, 30 songs per page
                nextPage = (adapter.getCount() / 30) + (adapter.getCount() % 30 == 0 ? 0 : 1)
                        + 1;
                break;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("Type=").append(2);
        builder.append("&SingerTypeid=").append(3);
        builder.append("&SingerID=").append(artistId);
        builder.append("&IsNew=").append(0);
        builder.append("&SongSearchString=");

        // RecordStart carries the page number, not a record offset, and RecordCount stays fixed at
        // 30.
        builder.append("&RecordStart=").append(nextPage);
        builder.append("&RecordCount=").append(30);

        ServiceRequest request = new ServiceRequest(
                "BzMusicService.aspx",
                "NewSearchAccompannys", builder.toString(), new Object[0]);
        // The returned handle is stored so the next loadPage call can cancel it.
        pendingRequest = request.execute(new ArtistSongCallback2(this, finishTask));
    }

    @Override
    public void onClick(View v) {
        // A footer in status 2 acts as a retry button for the next page; other statuses ignore the
        // click. The id switch below still runs, and only the back button finishes.
        if(v==footerView){
            switch(footerView.getStatus()){
                case 2 :
                    loadPage(null, 1);
                    break;
            }
        }
        switch (v.getId()) {
            case R.id.accompany_list_menubar_back:
                finish();
                break;
        }
    }
    /**
     * Each helper does nothing unless the bar is in the opposite state, so the repeated calls from
     * onScroll are harmless.
     */
    protected void hideMenubar() {
        if(menubar != null && menubar.isMenubarShown()){
            menubar.hideMenubar();
        }
    }
    protected void showMenubar(){
        if(menubar != null && menubar.isHidden()){
            menubar.showMenubar();
        }
    }
    /**
     * First visible position and its top offset from the previous onScroll call, compared on the
     * next call to tell the scroll direction.
     */
    private int lastFirstVisible;
    private int lastTop;
    /**
     * Consecutive callbacks in one direction; reaching 3 toggles the bars and resets the count.
     */
    private int upScrollCount;
    private int downScrollCount;


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        int count = listView.getChildCount();
        if (count > 0) {
            View firstChild = listView.getChildAt(0);
            View lastChild = listView.getChildAt(count-1);
            // Only content taller than the list is handled. Shorter content returns early, so
            // neither paging nor the direction tracking below runs.
            if((lastChild.getBottom() - firstChild.getTop()) > listView.getHeight()){
                // When the footer is attached and the last child reaches the list bottom, only a
                // footer in status 0 shows loading and requests the next page.
                if(footerView.getParent() == listView
                        &&
                        (listView.getChildAt(listView.getChildCount()-1)).getBottom() >= listView.getHeight()){

                    if(footerView.getStatus() == 0){
                        footerView.showLoading();
                        loadPage(null, 1);
                    }
                }
                else{
                    // Away from the bottom, a footer in status 2 or 3 is hidden.
                    if(footerView.getStatus() == 2
                            ||
                            footerView.getStatus()== 3){
                        footerView.hideAll();
                    }
                }
            }
            else
                return;
            int firstPosition = view.getFirstVisiblePosition();

            // A later first item, or the same item with a smaller top, counts as scrolling up.
            // Three such callbacks while past row 0 hide the menubar and set the bottom footer
            // height to 0.
            if (firstPosition > lastFirstVisible
                    || firstPosition == lastFirstVisible
                    && firstChild.getTop() < lastTop) {
                // 向上滚动
                downScrollCount = 0;
                upScrollCount++;
                if (upScrollCount >= 3 && firstPosition > 0) {
                    hideMenubar();
                    listView.setBottomFooterHeight(0);
                    upScrollCount = 0;
                }
            }

            // This is the mirror case: three downward callbacks show the menubar and restore
            // footerHeight.
            if (firstPosition < lastFirstVisible
                    || firstPosition == lastFirstVisible
                    && firstChild.getTop() > lastTop) {
                // 向下滚动
                upScrollCount = 0;
                downScrollCount++;
                if (downScrollCount >= 3) {
                    showMenubar();
                    listView.setBottomFooterHeight(footerHeight);
                    downScrollCount = 0;
                }
            }
            lastFirstVisible = firstPosition;
            lastTop = firstChild.getTop();

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include header views, so subtracting their count gives the adapter index;
        // header taps give a negative value and are ignored.
        int pos = position - listView.getHeaderViewsCount();
        if (pos >= 0) {
            if(view instanceof ThunderBoxGedanItemView){
                ThunderBoxGedanItemView itemView = (ThunderBoxGedanItemView)view;
                AccompanyTrack track = itemView.getAccompanyEntity();
                if(track != null){
                    Intent intent = getIntent();
                    // make_mv is read from the launching intent on each tap.
                    boolean makeMV = intent.getBooleanExtra("make_mv",false);
                    if(makeMV){
                        Intent i = new Intent(ThunderBoxArtistSongActivity.this,ThunderBoxMakeMVOrderSongAty.class);
                        String songName = track.getCaption();
                        // The track's file name must be a decimal number, because Integer.parseInt
                        // throws otherwise.
                        int musicNo = Integer.parseInt(track.getFileName());
                        String singer = track.getSingerName();
                        TDBoxRecommendSongEntity entity = new TDBoxRecommendSongEntity();
                        entity.setSinger(singer);
                        entity.setMusicNo(musicNo);
                        entity.setMusicName(songName);
                        i.putExtra("make_mv_song",entity);
                        // The intent only carries the entity back to the caller as the result; the
                        // activity class it names is not started here.
                        setResult(RESULT_OK,i);
                        finish();
                    }else{
                        if (itemView.isSongSelected()) {
                            ToastUtils.showShort(this, "已经点过这首歌啦！");
                        } else {
                            ServiceBridge bridge = ServiceBridge
                                    .getInstance(KtvDarenApplication.application);
                            CallbackAdapter dispatcher = bridge.getCallbackAdapter();
                            // Songs are sent only when the bridge reports state 4 and has a
                            // callback adapter; otherwise the tap does nothing.
                            if (bridge.getState() == 4
                                    && dispatcher != null) {
                                switch (bridge.getServerType()) {
                                    // The HTTP server gets a one-item batch, and the row is marked
                                    // picked so the next tap shows the toast. The standalone box
                                    // receives the file name, and the row is not marked.
                                    case HTTP_SERVER:
                                        List<DisplayInfo> list = new ArrayList<DisplayInfo>();
                                        list.add(new ModelInfoWrapper(track));
                                        dispatcher.sendBatch(list,
                                                new ArtistSongCallback(this));
                                        itemView.setIsSelected(true);
                                        break;
                                    case STB_STANDALONE:
                                        dispatcher.sendMessage(track.getFileName());
                                        break;
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    @Override
    public void onSessionChanged(int sessionMask) {
        // Only mask 1 is handled, and it redraws the rows through the adapter.
        switch (sessionMask) {
            case 1:
                if (STBSession.getInstance() != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Backs listView; loadPage reads getCount from it to work out the next page.
     */
    class SongAdapter extends BaseAdapter{
        private List<AccompanyTrack> songs;

        /**
         * Keeps the given list itself, so a later addSongs appends into that same list.
         */
        public void setSongs(List<AccompanyTrack> l){
            songs = l;
        }

        /**
         * Creates the list on first use; passing null to addAll throws.
         */
        public void addSongs(List<AccompanyTrack> l){
            if(songs == null){
                songs = new ArrayList<AccompanyTrack>();
            }
            songs.addAll(l);
        }

        @Override
        public int getCount() {
            return songs==null?0:songs.size();
        }

        @Override
        public Object getItem(int position) {
            return getSongAt(position);
        }

        public AccompanyTrack getSongAt(int position){
            // Returns null before any songs are set; otherwise an index past the end throws from
            // List.get.
            return songs==null?null:songs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ThunderBoxGedanItemView v;
            if(convertView == null){
                // Recycled rows are cast and rebound, so every row must come from
                // thunderbox_gedan_listitem as a ThunderBoxGedanItemView.
                v = (ThunderBoxGedanItemView)
                        LayoutInflater.from(ThunderBoxArtistSongActivity.this).inflate(
                                R.layout.thunderbox_gedan_listitem, null);
            }else {
                v = (ThunderBoxGedanItemView) convertView;
            }
            v.bindEntity(getSongAt(position),true);
            return v;
        }
    }
}
