/*
 * Searches the bound box's songs by keyword, then orders a tapped song or returns it to the MV
 * maker. The search button and the keyboard's search or done key both call startSearch, which
 * reposts searchTask on the main handler. SearchAdapter holds the songs and the keyword, and its
 * requestSearch builds each page request, whose reply goes to MVSearchResponseHandler. Row taps
 * reach SearchAdapter.ItemClickListener, which checks the session's playlist and the ServiceBridge
 * state before sending.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmezo.command.CallbackAdapter;
import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BaseAty;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.model.TDBoxRecommendSongEntity;
import com.pelmezo.ktvdarenlib.model.song.Song;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.protocol.response.DisplayInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches the songs of the bound box by keyword, in pages of 30, and sends a tapped song to the
 * box. "stb_type" 1 searches the room server's songs (a search reply with result.matches), none or
 * 0 the standalone box's (a song list under "data"). With "make_mv" the tapped song comes back to
 * the caller as "make_mv_song" instead.
 */
public class ThunderBoxMVSearchActivity extends BaseAty implements View.OnClickListener,
        TextView.OnEditorActionListener {

    static final String SEARCH_SERVICE = "stb/search";
    static final String ROOM_SEARCH_SERVICE = "song/search";
    static final int PAGE_SIZE = 30;

    final String logTag = "ThunderBoxMVSearchActivity";
    InputMethodManager inputMethodManager;
    EditText searchInput;
    ViewGroup container;
    ListView listView;
    SearchAdapter adapter;
    ListFooterLoadView footerView;
    LoadingDataProgress loadingProgress;
    /** 0 the standalone box, 1 the room server */
    int boxMode;
    boolean makeMV;
    private final MVSearchRunnable searchTask = new MVSearchRunnable(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thunderbox_mvsearch_activity);
        // Any stb_type other than 0 picks the room server's search service in requestSearch, not
        // only 1.
        boxMode = getIntent().getIntExtra("stb_type", 0);
        makeMV = getIntent().getBooleanExtra("make_mv", false);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        findViewById(R.id.topbar_btn_back).setOnClickListener(this);
        findViewById(R.id.mvsearch_button).setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.mvsearch_input);
        searchInput.setOnFocusChangeListener(new MVSearchFocusListener(this));
        searchInput.setOnEditorActionListener(this);
        container = (ViewGroup) findViewById(R.id.mvsearch_container);
        listView = (ListView) findViewById(R.id.mvsearch_listview);
        footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null);
        // The footer stays hidden until a search loads; its taps go to
        // MVSearchFooterClickListener.
        footerView.hideAll();
        footerView.setOnClickListener(new MVSearchFooterClickListener(this));
        listView.addFooterView(footerView);
        adapter = new SearchAdapter();
        listView.setAdapter(adapter);
        loadingProgress = (LoadingDataProgress) findViewById(R.id.mvsearch_loading);
        loadingProgress.setVisibility(View.GONE);

        CacheImageUtil.getMainHandler().postDelayed(new ShowSearchInputRunnable(this), 300);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_btn_back:
                finish();
                break;
            case R.id.mvsearch_button:
                startSearch();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both the search and the done key start a search and consume the action. Other actions
        // return false, so the editor handles them.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            startSearch();
            return true;
        }
        return false;
    }

    private void startSearch() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
        // Removing before posting folds quick repeated taps into one pending search on the main
        // thread.
        CacheImageUtil.getMainHandler().removeCallbacks(searchTask);
        CacheImageUtil.getMainHandler().post(searchTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a search still waiting to run once the screen is gone.
        CacheImageUtil.getMainHandler().removeCallbacks(searchTask);
    }

    /**
     * The songs found so far.
     */
    class SearchAdapter extends BaseAdapter {
        final ThunderBoxMVSearchActivity activity = ThunderBoxMVSearchActivity.this;
        private final List<Song> songs = new ArrayList<Song>();
        /**
         * Kept from the last type 0 search, so type 1 pages use the same words even if the input
         * has changed since.
         */
        private String keyword;

        SearchAdapter() {
            new MVSearchCleanupTask(this).execute();
        }

        void clearItems() {
            songs.clear();
        }

        void addItems(List<Song> more) {
            songs.addAll(more);
        }

        @Override
        public int getCount() {
            return songs.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions outside the list, negative ones included, give null rather than throwing.
            return position >= 0 && position < songs.size() ? songs.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ThunderBoxMVSearchItemView view;
            // Recycled rows are reused only when they are search rows. Otherwise a new row is
            // inflated and given its own ItemClickListener, so a reused row keeps the listener it
            // got when it was made.
            if (convertView instanceof ThunderBoxMVSearchItemView) {
                view = (ThunderBoxMVSearchItemView) convertView;
            } else {
                view = (ThunderBoxMVSearchItemView) LayoutInflater.from(activity)
                        .inflate(R.layout.thunderbox_mvsearch_item, parent, false);
                view.setOnItemActionDelegate(new ItemClickListener());
            }
            // A null item binds as null, which leaves the row's earlier text and mark in place.
            view.bind((Song) getItem(position));
            return view;
        }

        /**
         * Type 0 searches the keyword (the input's text when null) from the first page, type 1
         * asks for the page after the songs shown. Null when there is nothing to search.
         */
        ServiceRequest.RequestHandle requestSearch(String word, int type) {
            if (type == 0) {
                // A null word takes the trimmed input, so input of only spaces trims to empty and
                // is refused below. Type 1 never changes the keyword.
                keyword = word != null ? word : searchInput.getText().toString().trim();
            }
            // An empty or null keyword shows a toast, hides the footer and returns null, with no
            // request and no overlay. A type 1 call before any type 0 search lands here too, since
            // the keyword is still null.
            if (TextUtils.isEmpty(keyword)) {
                ToastUtils.showShort(activity, "请输入歌名或歌星");
                footerView.hideAll();
                return null;
            }
            // Type 0 always asks for page 1. Type 1 with 30 songs gives (30+29)/30+1 = 2, and with
            // 60 songs gives 3.
            int page = type == 0 ? 1 : (songs.size() + PAGE_SIZE - 1) / PAGE_SIZE + 1;
            if (type == 0) {
                // Only a new search turns on and shows the loading overlay; next-page loads leave
                // it alone.
                loadingProgress.setEnable(true);
                loadingProgress.showLoading("正在搜索...", 0);
            }
            String params = "keyword=" + URLEncoder.encode(keyword) + "&pageindex=" + page + "&pagesize=" + PAGE_SIZE;
            Logger2.d(logTag, "search " + params);
            ServiceRequest request = new ServiceRequest(Boolean.TRUE, ServerUrls.serviceV3Url,
                    boxMode == 0 ? SEARCH_SERVICE : ROOM_SEARCH_SERVICE, "", params);
            // The returned handle is the caller's to keep or cancel; this method does not store
            // it.
            return request.execute(new MVSearchResponseHandler(this, type, null));
        }

        /**
         * A tapped row: the song goes to the box, or back to the MV maker.
         */
        class ItemClickListener implements ThunderBoxMVSearchItemView.OnItemActionDelegate {
            final SearchAdapter adapter = SearchAdapter.this;

            @Override
            public void onItemAction(Song song, int viewId) {
                // For the MV maker, the song's name must parse as an int to become the music
                // number; otherwise a toast shows and the screen stays open. The title and first
                // singer fill the rest, and RESULT_OK with the entity ends the screen.
                if (makeMV) {
                    TDBoxRecommendSongEntity entity = new TDBoxRecommendSongEntity();
                    entity.setMusicName(song.getTitle());
                    entity.setSinger(song.getFirstSinger());
                    try {
                        entity.setMusicNo(Integer.parseInt(song.getName()));
                    } catch (NumberFormatException e) {
                        ToastUtils.showShort(activity, "这首歌不能用来制作MV");
                        return;
                    }
                    Intent data = new Intent();
                    data.putExtra("make_mv_song", entity);
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                }
                STBSession session = STBSession.getInstance();
                // A song already in the queue is refused before any bridge check.
                if (session != null && session.isInPlaylist(song.getName())) {
                    ToastUtils.showShort(activity, "已经点过这首歌啦！");
                    return;
                }
                ServiceBridge bridge = ServiceBridge.getInstance(KtvDarenApplication.application);
                CallbackAdapter dispatcher = bridge.getCallbackAdapter();
                // Nothing is sent unless the bridge is in state 4 and has a callback adapter, and
                // no toast shows in that case.
                if (bridge.getState() != 4 || dispatcher == null) {
                    return;
                }
                // The server type picks how the song is sent. The room server takes a batch of one
                // DisplayInfo, with MVSearchOrderListener for the reply. The standalone box takes
                // the song's name alone. Any other type sends nothing.
                switch (bridge.getServerType()) {
                    case HTTP_SERVER: {
                        List<DisplayInfo> list = new ArrayList<DisplayInfo>();
                        list.add(new SongInfoWrapper(song));
                        dispatcher.sendBatch(list, new MVSearchOrderListener(this));
                        break;
                    }
                    case STB_STANDALONE:
                        dispatcher.sendMessage(song.getName());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A found song as the room server's order takes it.
     */
    static class SongInfoWrapper implements DisplayInfo {
        private final Song song;

        SongInfoWrapper(Song song) {
            this.song = song;
        }

        @Override
        public String getTitle() {
            return song.getTitle();
        }

        @Override
        public String getSubtitle() {
            return song.getFirstSinger();
        }

        @Override
        public String getUrl() {
            // Carries the song's name, the same value the standalone box gets as its message.
            return song.getName();
        }
    }
}
