/*
 * Lists one artist's songs from the box's song service and orders a tapped song on the box.
 * onCreate builds the pull-to-refresh list with its hint header and load footer, then posts
 * reloadTask after 200 ms. requestSongs serves both that reload and the next-page loads, holding
 * one request at a time in the request field. Scrolling to the bottom or tapping the footer asks
 * for the next page. A session listener on change bit 1 redraws the rows, and onDestroy undoes the
 * post, the request and the listener.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BaseAty;
import com.pelmezo.ktvdaren.model.BasicTopMenubar;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.model.song.Song;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

/**
 * Songs of one artist on the standalone box, opened with "artist_id" and "artist_name" extras.
 * Pages of 30 come from the box's song service (JSON: "msg" OK and the songs under "data"); a tap
 * sends the song to the box.
 */
public class ThunderBoxLKArtistSongActivity extends BaseAty implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, STBSession.SessionListener {

    static final String tag = ThunderBoxLKArtistSongActivity.class.getSimpleName();
    static final String ARTIST_SERVICE = "stb/singersongs";

    PullToRefreshListView listView;
    LoadingDataProgress loadingProgress;
    ListFooterLoadView footerView;
    LKSongAdapter adapter;
    /** the page asked for last, from 1 */
    int pageNumber = 1;
    /** an empty page ends the list once this many songs are shown */
    int pendingHint;
    private int artistId;
    private ServiceRequest.RequestHandle request;
    private final Runnable reloadTask = new ArtistSongReloadRunnable(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thunderbox_artist_song_activity);
        // -1 is the default when the extra is missing. An absent id, or an id of -1, shows an
        // error toast and closes the screen before any view or request is set up.
        artistId = getIntent().getIntExtra("artist_id", -1);
        if (artistId == -1) {
            ToastUtils.showShort(this, "解析数据错误，请刷新后重试！");
            finish();
            return;
        }
        BasicTopMenubar menubar = (BasicTopMenubar) findViewById(R.id.accompany_list_menubar);
        menubar.findViewById(R.id.accompany_list_menubar_back).setOnClickListener(this);
        ((TextView) menubar.findViewById(R.id.accompany_list_menu_title))
                .setText(getIntent().getStringExtra("artist_name"));

        listView = (PullToRefreshListView) findViewById(R.id.accompany_list_listview);
        // The pull header sits under the top bar: its height is the full top bar height less two
        // list dividers.
        listView.setTopHeadHeight(ScreenUtil2.getTopBarFullHeight(this) - listView.getDividerHeight() * 2);
        listView.setBottomFooterHeight(ScreenUtil2.getBottomBarHeight(this));
        listView.setHeaderDividersEnabled(false);
        listView.setTask(new ArtistSongLoadRunnable(this));
        View hint = LayoutInflater.from(this).inflate(R.layout.list_header_hint, null);
        hint.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.list_hintview_height)));
        listView.setPullnReleaseHintView(hint);

        footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null);
        footerView.setOnClickListener(this);
        listView.addFooterView(footerView);
        adapter = new LKSongAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        loadingProgress = (LoadingDataProgress) findViewById(R.id.accompany_list_loading);
        loadingProgress.setEnable(true);
        loadingProgress.showLoading("移动练歌房", 0);
        // The first load starts 200 ms after onCreate, on the shared main handler. onDestroy
        // removes it if the screen closes sooner.
        CacheImageUtil.getMainHandler().postDelayed(reloadTask, 200);

        // With no session, no listener is added, so the rows are not redrawn on session changes.
        STBSession session = STBSession.getInstance();
        if (session != null) {
            STBSession.ChangeMask mask = new STBSession.ChangeMask();
            mask.setBit(1);
            STBSession.addListener(this, session, mask);
        }
    }

    /**
     * Asks for a page of the artist's songs: mode 0 the first page, 1 the page after those shown.
     */
    static void requestSongs(ThunderBoxLKArtistSongActivity activity, Runnable onFinish, int mode) {
        // Only one request is held: the running one is cancelled and dropped before the next is
        // stored, so a reload and a page load are not both held.
        if (activity.request != null) {
            activity.request.cancel();
            activity.request = null;
        }
        // Page numbers count from 1 and assume full pages of 30. Mode 0 gives page 1. Otherwise 0
        // songs shown gives page 1, 30 songs give (30+29)/30+1 = 2, and 60 give 3.
        activity.pageNumber = mode == 0 ? 1 : (activity.adapter.getCount() + 29) / 30 + 1;
        ServiceRequest request = new ServiceRequest(Boolean.TRUE, ServerUrls.serviceV3Url, ARTIST_SERVICE, "",
                "singerid=" + activity.artistId + "&pageindex=" + activity.pageNumber + "&pagesize=30");
        // onFinish is null for the footer and scroll loads.
        activity.request = request.execute(new ArtistSongHandler(activity, onFinish));
    }

    @Override
    public void onClick(View v) {
        if (v == footerView) {
            // Only a footer in status 2 starts a load on tap; other statuses ignore the tap.
            if (footerView.getStatus() == 2) {
                footerView.showLoading();
                requestSongs(this, null, 1);
            }
            return;
        }
        if (v.getId() == R.id.accompany_list_menubar_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows take the first list positions, so their count is taken off to get the
        // adapter index. A null song ends the tap.
        Song song = adapter.getSongAt(position - listView.getHeaderViewsCount());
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

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View last = listView.getChildAt(listView.getChildCount() - 1);
        // Loads the next page when four things hold: the footer is attached, the last child
        // reaches the list's bottom edge, the footer is in status 0, and at least one song is
        // shown. An empty list waiting for its first page therefore never asks for a page from
        // here.
        if (footerView.getParent() == listView && last != null && last.getBottom() >= listView.getHeight()
                && footerView.getStatus() == 0 && adapter.getCount() > 0) {
            footerView.showLoading();
            requestSongs(this, null, 1);
        }
    }

    @Override
    public void onSessionChanged(int what) {
        // Only change bit 1, the one the mask asked for, redraws the rows.
        if (what == 1) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending reload is removed so none starts after the screen is gone, and the session
        // stops holding this listener.
        CacheImageUtil.getMainHandler().removeCallbacks(reloadTask);
        if (request != null) {
            request.cancel();
        }
        STBSession session = STBSession.getInstance();
        if (session != null) {
            STBSession.removeListener(session, this);
        }
    }
}
