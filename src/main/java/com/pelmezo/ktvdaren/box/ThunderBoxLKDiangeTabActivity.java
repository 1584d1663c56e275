/*
 * Shows the standalone box's songs in a paged pull-to-refresh list under a search header and two
 * shortcut images, and orders a tapped song on the box. onCreate first fills the list from the
 * cached first page, then posts reloadTask after 200 ms. requestSongs reloads page 1 and
 * requestMoreSongs asks for the next page, both through requestPage, which keeps one request in
 * requestTask. onScroll loads more at the bottom and counts scroll direction to tell the parent
 * group about window 97. Session change bit 1 redraws the rows, and onDestroy undoes the post, the
 * request and the listener.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BasicActivity;
import com.pelmezo.ktvdaren.activities.FenleidiangeTabActivity;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.ScaleImageView;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.song.Song;
import com.pelmezo.ktvdarenlib.util.AbstractCallback;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Song-pick tab of the standalone box (window 97 of ThunderBoxLKActivityGroup): a search box
 * header, artist and playlist shortcuts, and the box's songs in pages of 30 from the song service
 * (JSON: "total" and the songs under "data"). The cached first page is shown first; a tap sends
 * the song to the box.
 */
public class ThunderBoxLKDiangeTabActivity extends BasicActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, STBSession.SessionListener {

    /** the song service of the standalone box, on the V3 service host */
    static final String SONG_SERVICE = "stb/songs";
    /**
     * Name of the offline cache file whose first record holds a first-page reply.
     */
    static final String CACHE_FILE = "thunderbox_diange_list.xml";
    static final int PAGE_SIZE = 30;

    PullToRefreshListView listView;
    LKSongAdapter songAdapter;
    ListFooterLoadView footerView;
    LoadingDataProgress loadingProgress;
    ServiceRequest.RequestHandle requestTask;
    /** the number of songs the service has, from the first page */
    int pendingHint;

    private final Runnable reloadTask = new DiangeReloadRunnable(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thunderbox_diange);

        listView = (PullToRefreshListView) findViewById(R.id.thunderbox_diange_listview);
        listView.setTopHeadHeight(ScreenUtil2.getTopBarFullHeight(this) + 4);
        listView.setBottomFooterHeight(ScreenUtil2.getBottomBarHeight(this));
        listView.setTask(new DiangeLoadRunnable(this));
        View hint = LayoutInflater.from(this).inflate(R.layout.list_header_hint2, null);
        hint.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.list_hintview_height)));
        listView.setPullnReleaseHintView(hint);

        // Inflating with a root attaches the layout to that root and returns the root.
        // searchHeader is therefore the new FrameLayout wrapping the search box, and the button
        // added below covers the whole of it.
        FrameLayout searchHeader = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.search_searchbox,
                new FrameLayout(this));
        searchHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        ((ImageButton) searchHeader.findViewById(R.id.pinyinsearch_search_clear)).setVisibility(View.GONE);
        // a transparent button over the search box opens the search screen
        Button searchButton = new Button(this);
        searchButton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Color 0 is fully transparent, so the search box shows through while the button takes
        // every tap.
        searchButton.setBackgroundColor(0);
        searchButton.setOnClickListener(new DiangeSearchClickListener(this));
        searchHeader.addView(searchButton);
        listView.addHeaderView(searchHeader);

        LinearLayout shortcuts = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.thunderbox_diange_class, null);
        ScaleImageView artist = (ScaleImageView) shortcuts.findViewById(R.id.thunderbox_diange_artist);
        ScaleImageView myList = (ScaleImageView) shortcuts.findViewById(R.id.thunderbox_diange_mylist);
        artist.loadUrlWithResource("", R.drawable.thunderbox_diange_artist);
        myList.loadUrlWithResource("", R.drawable.thunderbox_diange_my_list);
        artist.setOnClickListener(this);
        myList.setOnClickListener(this);
        listView.addHeaderView(shortcuts);

        footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null);
        footerView.hideAll();
        // Footer taps go to FooterLoadClickListener2; onClick handles only the two shortcut
        // images.
        footerView.setOnClickListener(new FooterLoadClickListener2(this));
        listView.addFooterView(footerView);
        songAdapter = new LKSongAdapter(this);
        listView.setAdapter(songAdapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        loadingProgress = (LoadingDataProgress) findViewById(R.id.thunderbox_diange_loading);
        loadingProgress.setVisibility(View.GONE);
        // with the cached page on screen the reload runs without the loading overlay
        loadingProgress.setEnable(!loadCachedSongs());
        if (loadingProgress.isLoadingEnabled()) {
            loadingProgress.showLoading("移动练歌房", 0);
        }
        Handler handler = CacheImageUtil.getMainHandler();
        // Removing before posting keeps a single pending reload on the shared handler, even if an
        // earlier post of the same Runnable is still queued.
        handler.removeCallbacks(reloadTask);
        handler.postDelayed(reloadTask, 200);

        STBSession session = STBSession.getInstance();
        if (session != null) {
            STBSession.ChangeMask mask = new STBSession.ChangeMask();
            mask.setBit(1);
            STBSession.addListener(this, session, mask);
        }
    }

    private boolean loadCachedSongs() {
        // Only the first record is read. A missing list, an empty list or a null first record all
        // mean there is no cache.
        List<byte[]> records = CacheImageUtil.readCachedRecords(StoragePaths.offlineDataDir, CACHE_FILE);
        if (records == null || records.isEmpty() || records.get(0) == null) {
            return false;
        }
        try {
            // The total goes into a throwaway array because only the songs are kept. A reply with
            // no songs, or a JSONException, leaves the list empty and returns false, so the
            // loading overlay is enabled.
            List<Song> songs = parseSongs(new String(records.get(0)), new int[1]);
            if (songs != null && songs.size() > 0) {
                songAdapter.setSongs(songs);
                songAdapter.notifyDataSetChanged();
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The songs of one page of the song service; total[0] gets the number the service has.
     */
    List<Song> parseSongs(String text, int[] total) throws JSONException {
        JSONObject json = new JSONObject(text);
        // optInt and optJSONArray do not throw on missing keys: a reply without "total" gives 0,
        // and a missing "data" array reaches Song.listFromJson as null. Only text that is not a
        // JSON object throws here.
        total[0] = json.optInt("total", 0);
        return Song.listFromJson(json.optJSONArray("data"));
    }

    /** Loads the first page again; onFinish runs once the reply has been shown. */
    static void requestSongs(ThunderBoxLKDiangeTabActivity activity, Runnable onFinish) {
        requestPage(activity, 1, new DiangeListCallback(activity, onFinish));
    }

    /** Loads the page after the songs shown. */
    static void requestMoreSongs(ThunderBoxLKDiangeTabActivity activity, Runnable onFinish) {
        // Assumes full pages of PAGE_SIZE. 0 songs give (0+29)/30+1 = 1; 30 songs give 59/30+1 =
        // 2; 90 songs give 119/30+1 = 4.
        int nextPage = (activity.songAdapter.getCount() + PAGE_SIZE - 1) / PAGE_SIZE + 1;
        requestPage(activity, nextPage, new DiangeMoreCallback(activity, onFinish));
    }

    /** Cancels the request still running and asks for one page. */
    private static void requestPage(ThunderBoxLKDiangeTabActivity activity, int page, AbstractCallback callback) {
        // Only one request is kept: the running one is cancelled and dropped before the new one is
        // stored, so a reload and a next-page load are not both held.
        if (activity.requestTask != null) {
            activity.requestTask.cancel();
            activity.requestTask = null;
        }
        ServiceRequest request = new ServiceRequest(Boolean.TRUE, ServerUrls.serviceV3Url, SONG_SERVICE, "",
                "pageindex=" + page + "&pagesize=" + PAGE_SIZE);
        activity.requestTask = request.execute(callback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.thunderbox_diange_artist: {
                Intent intent = new Intent(this, FenleidiangeTabActivity.class);
                intent.putExtra("class_id", 1);
                intent.putExtra("class_title", "歌星");
                intent.putExtra("for_box", true);
                startActivity(intent);
                break;
            }
            case R.id.thunderbox_diange_mylist:
                startActivity(new Intent(this, ThunderBoxGedanActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows, the search box and the shortcuts, take the first list positions, so their
        // count is taken off to get the adapter index. A null song ends the tap.
        Song song = songAdapter.getSongAt(position - listView.getHeaderViewsCount());
        if (song == null) {
            return;
        }
        STBSession session = STBSession.getInstance();
        // A song whose name is already in the session's playlist is not ordered again. With no
        // session, the order is tried directly.
        if (session != null && session.isInPlaylist(song.getName())) {
            ToastUtils.showShort(this, "已经点过这首歌啦！");
        } else if (LKSongAdapter.order(song)) {
            ToastUtils.showShort(this, "点歌成功!");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    private int lastFirstVisible;
    private int lastTop;
    private int upScrollCount;
    private int downScrollCount;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View last = listView.getChildAt(listView.getChildCount() - 1);
        // At the bottom with the footer attached, a footer in status 0 starts the next page load.
        // Away from the bottom, a footer in status 2 or 3 is hidden again. An empty adapter still
        // loads here, asking for page 1.
        if (footerView.getParent() == listView && last != null && last.getBottom() >= listView.getHeight()) {
            if (footerView.getStatus() == 0) {
                footerView.showLoading();
                requestMoreSongs(this, null);
            }
        } else if (footerView.getStatus() == 2 || footerView.getStatus() == 3) {
            footerView.hideAll();
        }

        View first = view.getChildAt(0);
        if (first != null) {
            int firstPosition = view.getFirstVisiblePosition();
            // A callback counts as scrolling down the list when the first visible row moved to a
            // later position, or stayed put while its top moved up. Three such callbacks in a row,
            // while not at row 0, report window 97 as created and restart the count. At row 0 the
            // count keeps growing without a report.
            if (firstPosition > lastFirstVisible || firstPosition == lastFirstVisible && first.getTop() < lastTop) {
                downScrollCount = 0;
                if (++upScrollCount >= 3 && firstPosition != 0) {
                    onStackPush(97);
                    upScrollCount = 0;
                }
            }
            // The mirror case: three callbacks in a row that move back up report window 97 as
            // destroyed, even at row 0, and any downward move resets this count.
            if (firstPosition < lastFirstVisible || firstPosition == lastFirstVisible && first.getTop() > lastTop) {
                upScrollCount = 0;
                if (++downScrollCount >= 3) {
                    onStackPop(97);
                    downScrollCount = 0;
                }
            }
            // Saved after both checks so the next callback compares against this one. A callback
            // with no children changes nothing.
            lastFirstVisible = firstPosition;
            lastTop = first.getTop();
        }
    }

    @Override
    protected void onStackPush(int activityId) {
        if (getParentGroup() != null) {
            getParentGroup().onWindowCreated(97);
        }
    }

    @Override
    protected void onStackPop(int activityId) {
        if (getParentGroup() != null) {
            getParentGroup().onWindowDestroyed(97);
        }
    }

    @Override
    protected void onStackClear(int activityId) {
        if (getParentGroup() != null) {
            getParentGroup().onWindowPaused(97);
        }
    }

    @Override
    public void onSessionChanged(int what) {
        // Only change bit 1, the one the mask asked for, redraws the rows.
        if (what == 1) {
            songAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending reload is removed so none starts after the screen is gone, and the session
        // stops holding this listener.
        CacheImageUtil.getMainHandler().removeCallbacks(reloadTask);
        if (requestTask != null) {
            requestTask.cancel();
        }
        STBSession session = STBSession.getInstance();
        if (session != null) {
            STBSession.removeListener(session, this);
        }
    }
}
