/*
 * Turns the bytes of a song search reply into a list and updates the search activity's adapter,
 * footer and loading view to match. onParse fills songs, picking the reply format from the
 * activity's boxMode. onResponse then branches on the request type and on whether songs is null,
 * empty or filled. onTimeout reuses that path after clearing songs. After every outcome the
 * loading view is hidden and the optional callback is posted.
 */
package com.pelmezo.ktvdaren.box;

import android.os.Handler;

import com.pelmezo.ktvdarenlib.model.song.Song;
import com.pelmezo.ktvdarenlib.response.SongListResponse;
import com.pelmezo.ktvdarenlib.response.SongSearchResponse;
import com.pelmezo.ktvdarenlib.util.AbstractCallback;
import com.pelmezo.ktvdarenlib.util.JsonMapper;

import java.util.ArrayList;

/**
 * Handles a search reply. Type 0 replaces the list, type 1 appends a page. The songs field is
 * filled in by onParse before onResponse runs.
 */
class MVSearchResponseHandler extends AbstractCallback {
    final ThunderBoxMVSearchActivity.SearchAdapter owner;
    /**
     * Request kind set by the caller; a value other than 0 or 1 skips straight to hiding the
     * loading view and posting the callback.
     */
    final int type;
    final Runnable callback;
    /**
     * null means no data came back and an empty list means a search with no hits; the branches
     * below handle the two differently.
     */
    private ArrayList<Song> songs;

    MVSearchResponseHandler(ThunderBoxMVSearchActivity.SearchAdapter adapter, int type,
                            Runnable r) {
        this.owner = adapter;
        this.type = type;
        this.callback = r;
    }

    @Override
    public void onResponse(byte[] data, Object... info) {
        if (type == 0) {
            // onResponse never reads data, so the outcome depends only on what onParse or
            // onTimeout left in songs; this is why onTimeout can pass null.
            if (songs != null && songs.size() > 0) {
                // 重新点击搜索，需要更新列表
                owner.activity.adapter.clearItems();
                owner.activity.adapter.addItems(songs);
                owner.activity.adapter.notifyDataSetChanged();
                if (owner.activity.footerView != null) {
                    owner.activity.footerView.hideAll();
                }
            } else if (songs == null) {
                // 没有取到数据
                if (owner.activity.loadingProgress != null
                        && owner.activity.loadingProgress.isLoadingEnabled()) {
                    // The message is only shown while the loading view is enabled, and the same
                    // check guards the hideLoading call at the end.
                    owner.activity.loadingProgress.showLoading("搜索失败！", 0);
                }

                if (owner.activity.footerView != null) {
                    owner.activity.footerView.showFailed();
                }
            } else if (songs.size() == 0) {
                // 没有搜索结果
                if (owner.activity.footerView != null) {
                    owner.activity.footerView.showNoMore();
                }
                if (owner.activity.loadingProgress != null
                        && owner.activity.loadingProgress.isLoadingEnabled()) {
                    owner.activity.loadingProgress.showLoading("没有搜索到结果！", 0);
                }
            }
        } else if (type == 1) {
            if (songs != null && songs.size() > 0) {
                // 底部点击搜索更多，不需要重置列表，直接添加即可
                owner.activity.adapter.addItems(songs);
                owner.activity.adapter.notifyDataSetChanged();
                if (owner.activity.footerView != null) {
                    owner.activity.footerView.hideAll();
                }
            } else if (songs == null) {
                // 没有取到数据
                if (owner.activity.loadingProgress != null
                        && owner.activity.loadingProgress.isLoadingEnabled()) {
                    owner.activity.loadingProgress.showLoading("搜索失败！", 0);
                }

                if (owner.activity.footerView != null) {
                    owner.activity.footerView.showFailed();
                }
            } else if (songs.size() == 0) {
                // An extra batch with no hits only changes the footer; unlike type 0, no message
                // goes to the loading view.
                if (owner.activity.footerView != null) {
                    owner.activity.footerView.showNoMore();
                }
            }
        }

        // Runs after every branch and type, timeouts included.
        if (owner.activity.loadingProgress != null
                && owner.activity.loadingProgress.isLoadingEnabled()) {
            owner.activity.loadingProgress.hideLoading();
        }
        if (callback != null) {
            // new Handler() attaches to the current thread's Looper, so the callback runs on that
            // thread after this call returns and not inside it.
            Handler h = new Handler();
            h.post(callback);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onParse(byte[] data, Object... info) {
        // boxMode 0 reads the reply as a song list and takes getSongs; any other mode reads a
        // search reply and takes getMatches. The bytes are decoded with the platform default
        // charset.
        if (owner.activity.boxMode == 0) {
            JsonMapper instance = new JsonMapper();
            SongListResponse songList = new SongListResponse();
            instance.parse(songList, new String(data));
            songs = songList.getSongs();
        } else {
            JsonMapper instance = new JsonMapper();
            SongSearchResponse sr = new SongSearchResponse();
            instance.parse(sr, new String(data));
            songs = sr.getMatches();
        }
    }

    public void onStart(Object... info) {
    }

    /**
     * A search that timed out ends like one that brought nothing back.
     */
    @Override
    public void onTimeout(Object... info) {
        songs = null;
        onResponse(null, info);
    }
}
