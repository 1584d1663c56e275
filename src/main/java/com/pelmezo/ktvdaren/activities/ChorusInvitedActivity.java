/*
 * Shows the current user's chorus invitations as a paged pull-to-refresh list, with keyword
 * search. Each row can open the starter's space or start a chorus recording. initViews builds the
 * list, footer and adapter, then fills the adapter from a cached entity list so rows appear before
 * any network answer; scheduleRefresh later posts a delayed load runnable.
 * ChorusAdapter.requestData dispatches a request whose path ends in onLoadSuccess or onLoadFailed,
 * and these rewrite the adapter's rows and the footer state. The activity's searching, keyword and
 * previousKeyword fields are shared with the adapter and choose the request type and the clearing
 * rules, while onScroll both starts next-page loads and reports scroll direction to the parent
 * group.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.ChorusItemView;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.recording.RecordingsManager;
import com.pelmezo.ktvdaren.services.MusicService;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChorusRequestEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnScrollListener itself so that onScroll can both drive the footer's next-page load
 * and track scroll direction for the parent group.
 */
public class ChorusInvitedActivity extends BasicActivity implements
        AbsListView.OnScrollListener {

    PullToRefreshListView listView;
    ChorusAdapter adapter;
    private LoadingDataProgress loadingProgress;
    /**
     * Footer row under the list; its status decides in onScroll whether a next-page request
     * starts, and the load callbacks switch it between hidden, failed and no-more.
     */
    private ListFooterLoadView footerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chorus_invited_activity);
        // initViews must run after setContentView because it looks up the list and the loading
        // view by id; afterwards the list's parent gets the page background and zero padding.
        initViews();
        ((View) listView.getParent()).setBackgroundResource(R.drawable.new_set_bg);
        ((View) listView.getParent()).setPadding(0, 0, 0, 0);
        // Resets the position and offset that onScroll compares against to infer scroll direction.
        lastFirstVisible = 0;
        lastTop = 0;
    }

    /**
     * Adapter over items, the rows currently shown; displayItems keeps a copy of the last
     * non-search first page so endSearch can restore it without a request.
     */
    public class ChorusAdapter extends BaseAdapter {

        private ArrayList<ChorusRequestEntity> items;
        private ArrayList<ChorusRequestEntity> displayItems;
        /**
         * Request in flight; requestData cancels it before starting a new one, and both load
         * callbacks set it back to null.
         */
        private ApiRequest2<?> currentTask;
        private int pendingCount = 0;

        /**
         * Appends the given entities in order and notifies the list; a null list only creates
         * items if needed and returns the current size without notifying. Duplicates are not
         * filtered.
         */
        public int appendEntities(List<ChorusRequestEntity> itemEntities) {
            if (items == null) {
                items = new ArrayList<ChorusRequestEntity>();
            }
            if (itemEntities == null) {
                return items.size();
            }
            for (int i = 0; i < itemEntities.size(); i++) {
                items.add(itemEntities.get(i));
            }
            notifyDataSetChanged();
            return items.size();
        }

        /**
         * Empties items without notifying the list, so callers that need the view updated call
         * notifyDataSetChanged themselves.
         */
        public void clearItems() {
            if (items != null) {
                items.clear();
            } else {
                items = new ArrayList<ChorusRequestEntity>();
            }
        }

        public int getDataCount() {
            return (items == null ? 0 : items.size());
        }

        /**
         * Both fields are null in a fresh instance, so the constructor always creates two new
         * lists.
         */
        public ChorusAdapter() {
            if (items == null) {
                items = new ArrayList<ChorusRequestEntity>();
            } else {
                items.clear();
            }
            if (displayItems == null) {
                displayItems = new ArrayList<ChorusRequestEntity>();
            } else {
                displayItems.clear();
            }
        }

        @Override
        public int getCount() {
            if (items == null) {
                items = new ArrayList<ChorusRequestEntity>();
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            if (items == null) {
                items = new ArrayList<ChorusRequestEntity>();
            }
            // A negative position gives null instead of throwing; a position past the end still
            // throws from ArrayList.get.
            return position < 0 ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        // mode 0 reloads the first page, mode 1 loads the next page (30 entries per page)
        final void requestData(final Runnable onFinish, final int mode) {
            // A fresh first page replaces any paging state, so mode 0 hides the footer before the
            // request.
            if (mode == 0 && footerView != null) {
                footerView.hideAll();
            }
            // Cancelling the previous task keeps an older response, for example one for an earlier
            // keyword, from being applied after a newer request starts.
            if (currentTask != null) {
                currentTask.cancel();
            }
            int page = -1;
            if (mode == 0) {
                page = 1;
            } else if (mode == 1) {
                // Next page from the rows held, rounding partial pages up: 0 rows gives
                // (0+29)/30+1 = 1, and 60 rows gives (60+29)/30+1 = 2+1 = 3. Any mode other than 0
                // or 1 returns without a request.
                page = (adapter.getDataCount() + 30 - 1) / 30 + 1;
            } else {
                return;
            }

            final int uid = AccountManager.getInstance()
                    .getCurrentUid(ChorusInvitedActivity.this);
            // Search loads go through InvitedLoadListener with the keyword; normal loads use
            // InvitedLoadRequest, overriding the cache for page 1 and bypassing it for later
            // pages.
            if (searching) {
                InvitedLoadListener loadListener = new InvitedLoadListener(
                        this, ApiRequests.searchVisitedChorus(uid, page,
                                30, keyword), onFinish, mode);
                currentTask = loadListener;
                loadListener.dispatch(getClass().getName());
            } else {
                NetworkManager.CacheMode requestMode = (mode == 0 ?
                        NetworkManager.CacheMode.OVERRIDE : NetworkManager.CacheMode.NO_CACHE);
                InvitedLoadRequest request = new InvitedLoadRequest(
                        this, requestMode, ApiRequests.getVisitedChorus(uid,
                        page, 30), new InvitedResponseHolder(this), onFinish, mode);
                currentTask = request;
                request.dispatch(getClass().getName());
            }
        }

        /**
         * Failure path: onFinish is posted to the main looper, and the loading view, if enabled,
         * is shown only briefly.
         */
        final void onLoadFailed(final Runnable onFinish, int mode) {
            if (onFinish != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(onFinish);
            }
            if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
                loadingProgress.showLoadingBriefly("", 0);
            }
            // For a failed first page while searching with a keyword that differs from
            // previousKeyword, the old rows are cleared so they are not shown under the new
            // keyword; a failed later page only marks the footer as failed.
            if (mode == 0) {
                if (searching) {
                    if (!CacheImageUtil.equalsSafe(previousKeyword, keyword)) {
                        adapter.clearItems();
                        adapter.notifyDataSetChanged();
                        footerView.hideAll();
                    }
                }
                ToastUtils.showShort(ChorusInvitedActivity.this,
                        getResources().getString(R.string.network_timeout));
            } else {
                footerView.showFailed();
            }
            currentTask = null;
        }

        /**
         * Success path: mode 0 replaces the rows and mode 1 appends them; a null or empty result
         * clears the list with a toast in mode 0 and marks the footer as having no more in mode 1.
         */
        final void onLoadSuccess(List<ChorusRequestEntity> result,
                                 final Runnable onFinish, int mode) {
            if (result != null && result.size() > 0) {
                if (mode == 0) {
                    adapter.clearItems();
                    adapter.appendEntities(result);
                    adapter.notifyDataSetChanged();
                    if (!searching) {
                        // Only non-search first pages are copied into displayItems, so endSearch
                        // brings back the normal list and never search results.
                        saveChorusRequestList();
                    } else {
                        // Search results jump back to the top of the list.
                        listView.setSelection(0);
                    }
                    if (footerView != null) {
                        footerView.hideAll();
                    }
                } else if (mode == 1) {
                    adapter.appendEntities(result);
                    if (footerView != null) {
                        footerView.hideAll();
                    }
                    // Reads the first visible position and the first child's top; the extra notify
                    // below runs only when the list sits exactly at the top, i.e. position 0 with
                    // top 0.
                    int pos = listView.getFirstVisiblePosition();
                    int top = listView.getChildAt(0).getTop();
                    if (pos == 0 && top == 0) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                if (mode == 0) {
                    adapter.clearItems();
                    adapter.notifyDataSetChanged();
                    footerView.hideAll();
                    ToastUtils.showShort(ChorusInvitedActivity.this,
                            "暂无数据");
                } else {
                    footerView.showNoMore();
                }
            }
            if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
                loadingProgress.hideLoading();
            }
            if (onFinish != null) {
                Handler handler = new Handler();
                handler.post(onFinish);
            }
            currentTask = null;
        }

        /**
         * Fills the adapter from the locally cached entity list keyed by the getNewChorus(1, 1)
         * request; returns false when nothing is cached, and initViews then enables the loading
         * view.
         */
        public boolean loadLocalData() {
            boolean result = true;
            adapter.clearItems();
            List<ChorusRequestEntity> entities = CacheImageUtil
                    .loadEntityList(ApiRequests.getNewChorus(1, 1));
            if (entities != null && entities.size() > 0) {
                adapter.appendEntities(entities);
                adapter.notifyDataSetChanged();
            } else {
                result = false;
            }
            return result;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChorusItemView view = null;
            // Click listeners are attached once per inflated row and read the entity from the view
            // at click time, so a recycled row acts on whatever entity it currently shows.
            if (convertView == null) {
                view = (ChorusItemView) LayoutInflater.from(ChorusInvitedActivity.this).inflate(
                        R.layout.chorus_listview_item, null);
                ItemClickListener itemListener = new ItemClickListener(view);
                view.getmUserImage().setOnClickListener(itemListener);
                view.getSingTogether().setOnClickListener(itemListener);
            } else {
                view = (ChorusItemView) convertView;
            }
            // highlightIndex comes from the activity and is passed to every row together with its
            // position.
            view.bindItem(items.get(position),position,highlightIndex);
            return view;
        }

        public class ItemClickListener implements View.OnClickListener {
            ChorusItemView itemView;

            public ItemClickListener(ChorusItemView view) {
                itemView = view;
            }

            @Override
            public void onClick(View v) {
                // A row with no bound entity ignores clicks.
                ChorusRequestEntity entity = itemView.getChorusRequestEntity();
                if (entity != null) {
                    Bundle bundle;
                    switch (v.getId()) {
                        case R.id.chorus_item_singtogether:
                            // Singing together needs a non-empty username from the signed-in
                            // account; otherwise the click does nothing and shows no message.
                            if (!MiscUtils.isEmptyString(username, true)) {
                                startChorusRecording(entity, username);
                            }
                            break;
                        case R.id.chorus_item_image:
                            // The avatar opens the starter's space, passing their id and nickname
                            // with WoStatus 2.
                            bundle = new Bundle();
                            bundle.putInt("WoStatus", 2);
                            bundle.putInt("UserId", entity.getStartuserid());
                            bundle.putString("UserName", entity.getUsernick());
                            Intent intent = new Intent(
                                    ChorusInvitedActivity.this, KongjianActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private Bundle extras;
    private int highlightIndex = 0;
    private int ownerId = 0;
    private boolean searching = false;
    /**
     * Current search keyword; previousKeyword holds the value before the latest search call and is
     * compared with it in onLoadFailed.
     */
    private String keyword;
    private String previousKeyword;
    private int userId;
    private String username = "";
    /**
     * Uptime in milliseconds of the last refresh scheduled by onWindowSelected; starts at 0.
     */
    private long lastRefreshTime;

    /**
     * Saves the old keyword before replacing it, then schedules a delayed reload; the reload reads
     * searching and keyword only when requestData runs.
     */
    public void search(String keyword) {
        previousKeyword = this.keyword;
        this.keyword = keyword;
        searching = true;
        scheduleRefresh();
    }

    /**
     * Copies the references in items into displayItems, replacing its earlier contents; nothing
     * happens when items is null.
     */
    public void saveChorusRequestList() {
        if (adapter.items != null) {
            if (adapter.displayItems == null) {
                adapter.displayItems = new ArrayList<ChorusRequestEntity>();
            } else {
                adapter.displayItems.clear();
            }
            for (int i = 0; i < adapter.items.size(); i++) {
                adapter.displayItems.add(adapter.items.get(i));
            }

        }
    }

    /**
     * Leaves search mode: restores the saved non-search page and scrolls to the top if one exists,
     * otherwise reloads through scheduleRefresh.
     */
    public void endSearch() {
        adapter.clearItems();
        searching = false;
        keyword = null;
        previousKeyword = null;
        if (adapter.displayItems != null && !adapter.displayItems.isEmpty()) {
            adapter.clearItems();
            adapter.appendEntities(adapter.displayItems);
            adapter.notifyDataSetChanged();
            listView.setSelection(0);
        } else {
            scheduleRefresh();
        }
    }

    private void initViews() {
        // ownerId comes from the UserID extra and is 0 when absent, which openChorusWork treats as
        // not the user's own work.
        extras = getIntent().getExtras();
        if (extras != null) {
            ownerId = extras.getInt("UserID", 0);
        }

        // With no signed-in account, userId and username keep 0 and an empty string;
        // startChorusRecording and the sing-together click check these defaults.
        UserInfoEntity currUser = AccountManager.getInstance().getCurrentUser(this);
        if (currUser != null) {
            userId = currUser.getUserid();
            username = currUser.getUsername();
        }
        listView = (PullToRefreshListView) findViewById(R.id.chorus_invited_listview);
        listView.setTopHeadHeight(0);
        listView.setBottomFooterHeight(0);
        listView.setHeaderDividersEnabled(false);
        // Runnable the pull-to-refresh list runs on refresh.
        InvitedRefreshRunnable onFinish = new InvitedRefreshRunnable(this);
        listView.setTask(onFinish);
        View hintView = LayoutInflater.from(this).inflate(
                R.layout.list_header_hint, null);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getResources()
                .getDimensionPixelSize(R.dimen.list_hintview_height));
        hintView.setLayoutParams(headerParams);
        listView.setPullnReleaseHintView(hintView);
        // The footer starts hidden and is added as a list footer before setAdapter is called.
        footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(
                R.layout.list_footer_loader_view, null);
        footerView.hideAll();
        footerView.setOnClickListener(new InvitedFooterClickListener(this));
        listView.addFooterView(footerView);
        adapter = new ChorusAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new ChorusItemView.ChorusItemClickListener(this));
        loadingProgress = (LoadingDataProgress) findViewById(R.id.chorus_invited_loading);
        // The loading view starts hidden; its enable flag decides whether onWindowSelected and the
        // load callbacks show or hide it.
        loadingProgress.setVisibility(LoadingDataProgress.GONE);
        // With cached rows the loading view stays disabled, so the later network load updates the
        // list without a blocking indicator.
        if (adapter.loadLocalData()) {
            Logger2.log("ChorusInvitedActivity", "载入本地数据成功");
            if (loadingProgress != null) {
                loadingProgress.setEnable(false);
            }
        } else {
            Logger2.log("ChorusInvitedActivity", "载入本地数据失败");
            if (loadingProgress != null) {
                loadingProgress.setEnable(true);
            }
        }
    }

    /**
     * Created at field initialisation, so it posts to the thread that builds the activity.
     */
    private Handler handler = new Handler();
    private Runnable refreshTask = new InvitedLoadRunnable(this);

    public boolean isSearching() {
        return searching;
    }

    /**
     * Removing the pending run before re-posting makes several calls within 200 ms collapse into
     * one load, 200 ms after the last call.
     */
    public void scheduleRefresh() {

        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 200);
        }
    }

    @Override
    public void onWindowSelected() {
        super.onWindowSelected();
        if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
            loadingProgress.showLoading("移动练歌房", 0);
        }
        // Refreshes at most once per 60000 ms of uptime across selections; since lastRefreshTime
        // starts at 0, the first selection refreshes once uptime exceeds 60 s.
        long current = SystemClock.uptimeMillis();
        if (current - lastRefreshTime > 60000) {
            scheduleRefresh();
            lastRefreshTime = current;
        }
    }

    @Override
    public void onWindowDeselected() {
        super.onWindowDeselected();
    }

    private int lastFirstVisible = 0;
    private int lastTop = 0;
    volatile boolean scrollingDown;
    volatile int scrollState;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Kept for onScroll, which skips direction reports to the parent group while the list is
        // flinging.
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // footer reached the bottom edge: load the next page
        if (footerView.getParent() == listView
                && listView.getChildAt(listView.getChildCount() - 1)
                .getBottom() >= listView.getHeight()) {
            // Only footer status 0 starts a next-page load, after switching the footer to its
            // loading state.
            if (footerView.getStatus() == 0) {
                footerView.showLoading();
                adapter.requestData(null, 1);
            }
        } else {
            // Once the footer no longer reaches the bottom edge, statuses 2 and 3 are reset to
            // hidden.
            if (footerView.getStatus() == 2
                    || footerView.getStatus() == 3) {
                footerView.hideAll();
            }
        }

        // Direction comes from comparing the first visible position and its top with the previous
        // call, e.g. position 3 with top -20 after position 3 with top -10 means scrolling down.
        int first = view.getFirstVisiblePosition();
        View child = view.getChildAt(0);
        int top = 0;
        if (child != null) {
            top = child.getTop();
            if (first > lastFirstVisible
                    || (first == lastFirstVisible && top < lastTop)) {
                scrollingDown = true;
                // When the list itself sits below its parent's top, scrolling down reports a pop
                // and returns early without saving first and top, so the next call still compares
                // against the older values.
                if (listView.getTop() > 0) {
                    if (scrollState != SCROLL_STATE_FLING) {
                        // onStackPop and onStackPush forward to the parent group only when 67
                        // equals getActivityId(); both are skipped during a fling.
                        this.onStackPop(67);
                    }
                    return;
                } else {
                    if (scrollState != SCROLL_STATE_FLING) {
                        this.onStackPush(67);
                    }
                }
            }
            if (first < lastFirstVisible
                    || (first == lastFirstVisible && top > lastTop)) {
                scrollingDown = false;
                if (scrollState != SCROLL_STATE_FLING) {
                    this.onStackPop(67);
                }
            }
            // Saved only when a first child exists, so an empty list keeps the previous values.
            lastFirstVisible = first;
            lastTop = top;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MobclickAgent", "收到邀请onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("MobclickAgent", "收到邀请onPause");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * This override and the two below forward to the parent group only for this activity's own id,
     * and only when a parent group exists.
     */
    @Override
    protected void onStackPush(int id) {
        if (id == getActivityId() && getParentGroup() != null) {
            getParentGroup().onWindowCreated(id);
        }
    }

    @Override
    protected void onStackPop(int id) {
        if (id == getActivityId() && getParentGroup() != null) {
            getParentGroup().onWindowDestroyed(id);
        }
    }

    @Override
    protected void onStackClear(int id) {
        if (id == getActivityId() && getParentGroup() != null) {
            getParentGroup().onWindowPaused(id);
        }
    }

    /**
     * Checks run in order: storage mounted, entity present, not the user's own chorus, signed in;
     * each failure shows a toast and returns before any playback is stopped.
     */
    private void startChorusRecording(ChorusRequestEntity entity, String nickname) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.showShort(this, "请检查sd卡");
            return;
        }
        if (entity == null) {
            return;
        }
        if (entity.getStartuserid() == userId) {
            ToastUtils.showShort(this, "对不起，您不能和自己合唱!");
            return;
        }
        if (userId == 0) {
            ToastUtils.showShort(this, "对不起，您尚未登录!");
            return;
        }
        // Stops online playback and any current recording before the recording screen is opened.
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction("com.pelmezo.ktvdaren.musicplayer.action.control.stop");
        startService(intent); //stop online player
        RecordingsManager.getInstance().stopRecording(false);
        UserInfoEntity currentUser = AccountManager.getInstance().getCurrentUser(this);
        if (currentUser == null) {
            ToastUtils.showShort(this, "当前没有账户信息，请登录后重试");
            return;
        }
        // The accompaniment URL and local file name come from musicbasicpath; a path that does not
        // parse aborts with a toast.
        ImageSource source = ImageSource.parse(entity.getMusicbasicpath());
        if (source == null) {
            ToastUtils.showShort(this, "合唱歌曲信息有误，请刷新后重试");
            return;
        }
        // headPic and userName belong to the current user; the lowercase headpic below belongs to
        // the chorus starter.
        String headPic = currentUser.getUserhead();
        String userName = currentUser.getUsernick();
        RecordingAty.RecordingIntentBuilder intentBuilder =
                new RecordingAty.RecordingIntentBuilder(this);
        String musicUrl = source.getFullUrl();
        String bzpath = entity.getBzpath();
        if (TextUtils.isEmpty(bzpath)) {
            ToastUtils.showShort(this, "数据有误，试试其他合唱吧");
            return;
        }

        // Strips the extension, e.g. "song.mp3" becomes "song"; a name with no dot, or whose last
        // dot is at index 0, is kept whole.
        int end = bzpath.lastIndexOf('.');
        if (end > 0) {
            bzpath = bzpath.substring(0, end);
        }

        RecordingAty.LyricType lyricType = RecordingAty.LyricType.NO_LYRIC;
        String lyricUrl = null;

        // Lyric format 0 gives TSL and 1 gives LRC, each built from a fixed host and the stripped
        // accompaniment path; any other value leaves NO_LYRIC and a null URL, so no lyric file is
        // set.
        switch (entity.getLyricFormat()) {
            case 0:
                lyricType = RecordingAty.LyricType.TSL;
                lyricUrl = "http://accompany-host.example/files/" + bzpath + ".tsl";
                break;
            case 1:
                lyricType = RecordingAty.LyricType.LRC;
                lyricUrl = "http://accompany-host.example/files/" + bzpath + ".lrc";
                break;
        }

        // Both the accompaniment and lyric files are placed in the hidden chorus directory.
        File accompanyFile = new File(StoragePaths.hiddenChorusDir, source.getFileName());

        File lyricFile = null;
        if (lyricUrl != null) {
            // The substring from the last slash keeps the slash, so ".../song.lrc" gives
            // "/song.lrc", which File(parent, child) joins under hiddenChorusDir.
            end = lyricUrl.lastIndexOf('/');
            String lyricFileName;
            if (end >= 0) {
                lyricFileName = lyricUrl.substring(end);
            } else {
                lyricFileName = lyricUrl;
            }
            lyricFile = new File(StoragePaths.hiddenChorusDir, lyricFileName);
        }

        // Reuses source for the starter's 200-size head picture; headpic is null when that path
        // does not parse.
        source = ImageSource.parse(entity.getHeadpicpath200());
        String headpic;
        if (source != null) {
            headpic = source.getFullUrl();
        } else {
            headpic = null;
        }

        // The recording title joins the two nicknames with " & ", and the chorus part carries the
        // starter's id, nickname, head picture and room.
        intentBuilder.withUser(currentUser.getUserid(), currentUser.getUsername(), userName, headPic)
                .withRecordingInfo(RecordingAty.RecordingType.CHORUS,
                        entity.getChorusmusicname(),
                        currentUser.getUsernick() + " & " + entity.getUsernick())
                .withAccompany(entity.getBzid(), entity.getBZSongNum(), 0,
                        accompanyFile, lyricFile, lyricType, musicUrl, lyricUrl)
                .withChorus(entity.getChorusid(), entity.getStartuserid(),
                        entity.getUsernick(), headpic, entity.getHeadroom());
        startActivity(intentBuilder.build());
    }

    /**
     * isMyZuopin is true only when the signed-in user equals ownerId and that id is non-zero.
     */
    public void openChorusWork(ChorusRequestEntity entity) {
        if (entity == null) {
            return;
        }
        Intent intent = new Intent(this, ChorusZuopinActivity.class);
        intent.putExtra("chorusId", entity.getChorusid());
        intent.putExtra("userNickName", entity.getUsernick());
        intent.putExtra("isMyZuopin", userId == ownerId && userId != 0);
        startActivity(intent);
    }

    /**
     * Restores bitmaps across the whole window's view tree; notifySelectionChanged below is its
     * counterpart and recycles them.
     */
    @Override
    public void clearSelection() {
        super.clearSelection();
        View child = getWindow().getDecorView();
        BitmapViewHelper.restoreViewTree(child);
    }

    @Override
    public void notifySelectionChanged() {
        super.notifySelectionChanged();
        View child = getWindow().getDecorView();
        BitmapViewHelper.recycleViewTree(child);
    }
}
