/*
 * Drives the song-picking tab shown inside a parent window group. It is a list headed by a search
 * box and two tiles, and it is filled with 30-track pages of class 34 from NewBzClass.aspx.
 * initListView builds the headers and footer, shows tracks from the offline XML cache when there
 * are any, then schedules reloadTask. reloadSongs fetches page 1 and loadMoreSongs the pages after
 * it, and both cancel the request held in pendingRequest. Scrolling reports to the parent group
 * through onStackPush and onStackPop, and tapping a row sends the track to the connected box
 * through ServiceBridge. Session change 1 redraws the rows; its listener is added in onCreate and
 * removed in onDestroy.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BasicActivity;
import com.pelmezo.ktvdaren.activities.FenleidiangeTabActivity;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.ScaleImageView;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.XMLHandler.AccompanimentXmlHandler;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;
import com.pelmezo.command.CallbackAdapter;
import com.pelmezo.command.ServiceBridge;
import com.pelmezo.protocol.response.DisplayInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ThunderBoxDiangeTabActivity extends BasicActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener ,STBSession.SessionListener {
    /**
     * All three stack hooks ignore type and report window 86 to the parent group: push as created,
     * pop as destroyed, clear as paused.
     */
    @Override
    protected void onStackPush(int type) {
        getParentGroup().onWindowCreated(86);
    }


    @Override
    protected void onStackPop(int type) {
        getParentGroup().onWindowDestroyed(86);
    }

    @Override
    protected void onStackClear(int type) {
        getParentGroup().onWindowPaused(86);
    }

    /**
     * notifySelectionChanged recycles the bitmaps held by the window's view tree, and
     * clearSelection restores them.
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

    private String logTag = "DiangeTabActivityLOG";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thunderbox_diange);

        // The listener is added before initListView, so a session update can arrive while adapter
        // is still null; onSessionChanged checks for that.
        STBSession controller = STBSession.getInstance();
        if(controller != null) {
            STBSession.ChangeMask request = new STBSession.ChangeMask();
            request.setBit(1);
            STBSession.addListener(this, controller, request);
        }
        initListView();
    }

    private void initListView() {
        topHeadHeight = ScreenUtil2.getTopBarFullHeight(this);
        footerHeight = ScreenUtil2.getBottomBarHeight(this);
        listView = (PullToRefreshListView) findViewById(R.id.thunderbox_diange_listview);
        // Top padding is the bar height plus 4 pixels.
        listView.setTopHeadHeight(topHeadHeight + 4);
        listView.setBottomFooterHeight(footerHeight);
        // Pull-to-refresh runs DiangeRefreshTask; the delayed first load uses the separate
        // reloadTask.
        DiangeRefreshTask reloadTask = new DiangeRefreshTask(this);
        listView.setTask(reloadTask);
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.list_header_hint2, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.list_hintview_height)
        );
        v.setLayoutParams(params);
        listView.setPullnReleaseHintView(v);
        int headerBgColor = getResources().getColor(R.color.searchbox_wraper_bg_color);
        listView.setHeaderBackgroudColor(headerBgColor);


        // With a non-null root, inflate attaches the layout to the new FrameLayout and returns
        // that FrameLayout. searchHeader is therefore a wrapper around the search box that the
        // overlay button can be stacked on.
        searchHeader = (FrameLayout) inflater.inflate(R.layout.search_searchbox, new FrameLayout(
                this));

        AbsListView.LayoutParams layoutParam = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        searchHeader.setLayoutParams(layoutParam);
        ((ImageButton) searchHeader.findViewById(R.id.pinyinsearch_search_clear))
                .setVisibility(View.GONE);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        // transparent button over the search box that opens the search screen
        Button jumpBut = new Button(this);
        jumpBut.setLayoutParams(buttonParams);
        jumpBut.setOnClickListener(new MvSearchClickListener(this));
        jumpBut.setBackgroundColor(0);
        searchHeader.addView(jumpBut);
        listView.addHeaderView(searchHeader);
        LinearLayout diangeClass = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.thunderbox_diange_class, null);
        ScaleImageView operationIV = (ScaleImageView)diangeClass.findViewById(R.id.thunderbox_diange_artist);
        ScaleImageView classIV = (ScaleImageView)diangeClass.findViewById(R.id.thunderbox_diange_mylist);
        operationIV.loadUrlWithResource("",R.drawable.thunderbox_diange_artist);
        classIV.loadUrlWithResource("",R.drawable.thunderbox_diange_my_list);
        operationIV.setOnClickListener(this);
        classIV.setOnClickListener(this);
        listView.addHeaderView(diangeClass);

        footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(
                R.layout.list_footer_loader_view, null);
        // The footer starts hidden; onScroll switches it to loading once the list bottom is
        // reached.
        footerView.hideAll();
        footerView.setOnClickListener(new FooterLoadClickListener(this));
        listView.addFooterView(footerView);
        adapter = new DiangeAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        loadingProgress = (LoadingDataProgress) findViewById(R.id.thunderbox_diange_loading);
        loadingProgress.setVisibility(View.GONE);
        // A non-empty cache fills the list at once and disables the loading view; otherwise
        // loading is enabled for the network fetch.
        if(loadCachedSongs()){
            loadingProgress.setEnable(false);
        }else {
            loadingProgress.setEnable(true);
        }
        // The network reload is scheduled even when the cache filled the list.
        scheduleReload();
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
    }

    /**
     * Returns true only when the first cached record is a non-empty byte array that parses to at
     * least one track, and in that case the adapter takes the parsed list. A missing record, empty
     * bytes or zero tracks leave the adapter untouched.
     */
    private boolean loadCachedSongs(){
        List<?> l = CacheImageUtil.readCachedRecords(StoragePaths.offlineDataDir, "thunderbox_diange_list.xml");
        List<AccompanyTrack> query = null;
        boolean result = false;
        if(l != null && l.size() != 0){
            // The first record is cast to byte[], so the cache must store the raw XML bytes there.
            byte[] data = (byte[])l.get(0);
            if(data != null && data.length != 0){
                AccompanimentXmlHandler handler = (AccompanimentXmlHandler) new XmlParser<>()
                        .parse(new AccompanimentXmlHandler(), data);
                query = handler.getAccompaniments();
                if(query != null && query.size() > 0){
                    adapter.setSongs(query);
                    adapter.notifyDataSetChanged();
                    result = true;
                }
            }
        }
        return result;
    }
    private FrameLayout searchHeader;

    PullToRefreshListView listView;
    private int topHeadHeight = 0;
    private int footerHeight = 0;

    DiangeAdapter adapter;
    ListFooterLoadView footerView;
    LoadingDataProgress loadingProgress;

    /**
     * Removing before posting collapses calls made within 200 ms into one run of reloadTask.
     */
    public void scheduleReload() {
        if (reloadTask != null) {
            Handler handler = CacheImageUtil.getMainHandler();
            handler.removeCallbacks(reloadTask);
            handler.postDelayed(reloadTask, 200);
        }
    }

    /**
     * The field is declared below its use in initListView, but field initialisers run when the
     * object is built, before onCreate, so scheduleReload finds it set.
     */
    private Runnable reloadTask = new DiangeReloadTask(this);
    ServiceRequest.RequestHandle pendingRequest;

    /**
     * Always asks for page 1 of class 34 and passes the runnable to DiangeListHandler. Any earlier
     * request, including a load-more, is cancelled first.
     */
    void reloadSongs(Runnable runnable) {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }

        String uri = "NewBzClass.aspx";
        int classId = 34;
        StringBuilder builder = new StringBuilder();
        builder.append("dirtype=").append("1");
        builder.append("&pageindex=").append("1");
        builder.append("&pagesize=").append("30");
        builder.append("&classid=").append(classId);

        ServiceRequest request = new ServiceRequest(uri, "getclassdata", builder.toString(), new Object[0]);
        pendingRequest = request.execute(new DiangeListHandler(this, runnable));
    }

    int spareCount;

    void loadMoreSongs(final Runnable finishTask) {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
        // Ceiling division, then plus one: 30 songs give (30 + 29) / 30 + 1 = 2, 31 songs give 2 +
        // 1 = 3, and an empty list gives 1.
        int nextPage = (adapter.getCount() + 30 - 1) / 30 + 1;

        String uri = "NewBzClass.aspx";
        int classId = 34;
        StringBuilder builder = new StringBuilder();
        builder.append("dirtype=").append("1");
        builder.append("&pageindex=").append(nextPage);
        builder.append("&pagesize=").append("30");
        builder.append("&classid=").append(classId);

        ServiceRequest request = new ServiceRequest(uri, "getclassdata", builder.toString(), new Object[0]);
        // Same query as reloadSongs but with the computed page, handled by DiangeMoreHandler.
        pendingRequest = request.execute(new DiangeMoreHandler(this, finishTask));
    }


    /**
     * The analytics session follows tab selection here; onResume and onPause only log.
     */
    @Override
    public void onWindowSelected() {
        super.onWindowSelected();
        Log.d("MobclickAgent", "点歌onWindowsSelected");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onWindowDeselected() {
        super.onWindowDeselected();
        Log.d("MobclickAgent", "点歌onWindowsLostSelected");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Whenever the footer is attached and the last child reaches the list bottom, a footer in
        // status 0 shows loading and starts loadMoreSongs. Otherwise a footer in status 2 or 3 is
        // hidden.
        if (footerView.getParent() == listView
                && (listView.getChildAt(listView.getChildCount() - 1)).getBottom() >= listView
                .getHeight()) {

            if (footerView.getStatus() == 0) {
                footerView.showLoading();
                loadMoreSongs(null);
            }
        } else {
            if (footerView.getStatus() == 2
                    || footerView.getStatus() == 3) {
                footerView.hideAll();
            }
        }

        int firstPosition = view.getFirstVisiblePosition();
        View firstChild = view.getChildAt(0);
        // firstChild is null when nothing is laid out, and then the direction tracking is skipped.
        if (firstChild != null) {
            // Three upward callbacks while past row 0 call onStackPush, which reports window 86 as
            // created. Three downward callbacks call onStackPop, which reports it destroyed.
            if (firstPosition > lastFirstVisible
                    || firstPosition == lastFirstVisible
                    && firstChild.getTop() < lastTop) {
                // 向上滚动
                downScrollCount = 0;
                upScrollCount++;
                if (upScrollCount >= 3 && firstPosition != 0) {
                    onStackPush(4);
                    upScrollCount = 0;
                }
            }

            if (firstPosition < lastFirstVisible
                    || firstPosition == lastFirstVisible
                    && firstChild.getTop() > lastTop) {
                // 向下滚动
                upScrollCount = 0;
                downScrollCount++;
                if (downScrollCount >= 3) {
                    onStackPop(4);
                    downScrollCount = 0;
                }
            }
            lastFirstVisible = firstPosition;
            lastTop = firstChild.getTop();
        }
    }

    /**
     * Position and top offset from the previous onScroll call, used to tell the scroll direction.
     */
    private int lastFirstVisible;
    private int lastTop;

    private int upScrollCount;
    private int downScrollCount;


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Umeng", "点歌onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("Umeng", "点歌onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        STBSession controller = STBSession.getInstance();
        if(controller != null) {
            STBSession.removeListener(controller, this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        Log.d(logTag, "点歌新界面   finish!");
    }

    /**
     * Besides backing the list, the adapter is the click delegate of every inflated row, so taps
     * on parts of a row come back to onItemViewClick.
     */
    class DiangeAdapter extends BaseAdapter implements ThunderBoxGedanItemView.OnItemClickDelegate {
        private List<AccompanyTrack> songs;

        /**
         * Stores the caller's list itself; loadCachedSongs hands it the parsed list.
         */
        public void setSongs(List<AccompanyTrack> l) {
            songs = l;
        }

        public void addSongs(List<AccompanyTrack> l) {
            if (songs == null) {
                songs = new ArrayList<AccompanyTrack>();
            }
            songs.addAll(l);
        }

        @Override
        public int getCount() {
            return songs == null ? 0 : songs.size();
        }

        @Override
        public Object getItem(int position) {
            return getSongAt(position);
        }

        public AccompanyTrack getSongAt(int position) {
            return songs == null ? null : songs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ThunderBoxGedanItemView v;
            if (convertView == null) {
                v = (ThunderBoxGedanItemView) LayoutInflater.from(
                        ThunderBoxDiangeTabActivity.this).inflate(
                        R.layout.thunderbox_gedan_listitem, null);
                // Only fresh rows get the delegate here; recycled rows keep the one set when they
                // were inflated.
                v.setOnClickDelegate(this);
            } else {
                v = (ThunderBoxGedanItemView) convertView;
            }
            v.setItem(getSongAt(position));
            return v;
        }

        @Override
        public void onItemViewClick(AccompanyTrack track, int id) {
            switch(id){
                // Tapping the singer image opens ThunderBoxArtistSongActivity with the artist_id
                // and artist_name extras that its initViews reads. A singer id of -1 makes that
                // screen close at once.
                case R.id.thunderbox_diange_item_music_image://歌手icon
                {
                    Intent intent = new Intent(ThunderBoxDiangeTabActivity.this, ThunderBoxArtistSongActivity.class);
                    int artistID = track.getSingerId();
                    String artistName = track.getSingerName();
                    intent.putExtra("artist_id", artistID);
                    intent.putExtra("artist_name", artistName);
                    startActivity(intent);
                }
                break;

            }
        }
    }

    @Override
    public void onClick(View v) {
        // The singer tile opens the category screen for class 1 with for_box set; the my-list tile
        // opens ThunderBoxGedanActivity.
        switch(v.getId()){
            case R.id.thunderbox_diange_artist://歌手
            {
                Intent intent = new Intent(ThunderBoxDiangeTabActivity.this,FenleidiangeTabActivity.class);
                intent.putExtra("class_id", 1);
                intent.putExtra("class_title", "歌星");
                intent.putExtra("for_box", true);
                startActivity(intent);
            }
            break;
            case R.id.thunderbox_diange_mylist:
            {
                Intent intent = new Intent(ThunderBoxDiangeTabActivity.this,ThunderBoxGedanActivity.class);
                startActivity(intent);
            }
            break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        // Both header views, the search box and the tiles, count in position, so subtracting the
        // header count gives the adapter index.
        int pos = position - listView.getHeaderViewsCount();
        if (pos >= 0) {
            if(v instanceof ThunderBoxGedanItemView){
                ThunderBoxGedanItemView itemView = (ThunderBoxGedanItemView)v;
                // A row already marked picked only shows a toast.
                if (itemView.isSongSelected()) {
                    ToastUtils.showShort(this, "已经点过这首歌啦！");
                } else {
                    AccompanyTrack track = itemView.getAccompanyEntity();
                    if(track != null){
                        ServiceBridge bridge = ServiceBridge
                                .getInstance(KtvDarenApplication.application);
                        CallbackAdapter dispatcher = bridge.getCallbackAdapter();
                        // Sending needs bridge state 4 and a callback adapter, and both server
                        // types mark the row picked after sending.
                        if (bridge.getState() == 4
                                && dispatcher != null) {
                            switch (bridge.getServerType()) {
                                case HTTP_SERVER:
                                    List<DisplayInfo> list = new ArrayList<DisplayInfo>();
                                    list.add(new ModelInfoWrapper(track));
                                    dispatcher.sendBatch(list,
                                            new DiangeResultRefreshCallback(this));
                                    itemView.setIsSelected(true);
                                    break;
                                case STB_STANDALONE:
                                    dispatcher.sendMessage(track.getFileName());
                                    itemView.setIsSelected(true);
                                    break;
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Session mask 1 redraws the rows. The adapter check covers updates that arrive before
     * initListView has built it.
     */
    @Override
    public void onSessionChanged(int sessionMask) {
        switch (sessionMask) {
            case 1:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
