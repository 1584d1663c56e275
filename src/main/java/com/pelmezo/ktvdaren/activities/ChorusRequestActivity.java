/*
 * Shows a pull-to-refresh list of public chorus requests that pages in 30 at a time, can switch to
 * keyword search, and lets the user open a starter's space or begin a chorus recording. On start
 * the adapter fills from locally cached entities, and then a 200 ms debounced refresh runs; later
 * pages load when the footer row becomes fully visible. Network results come back through listener
 * objects into the adapter's onLoadSuccess or onLoadFailed, which replace or append the shared
 * entity list and update the footer and loading views. Before a search, the non-search list is
 * archived in cachedEntities so that endSearch can restore it without a network call. Scroll
 * direction is tracked to push or pop this window on its parent group.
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
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChorusRequestActivity extends BasicActivity implements AbsListView.OnScrollListener {

    /**
     * Page size used both in requests and in working out which page comes next from the current
     * entity count.
     */
    private static final int PAGE_SIZE = 30;
    private final static String TAG = "ChorusRequestActivity";
    private Bundle bundle;
    private int myUserId;
    PullToRefreshListView listView;
    ChorusRequestAdapter adapter;
    private ListFooterLoadView footerView;
    private Handler handler = new Handler();
    /**
     * Always 0 here; passed to every row through bindItem.
     */
    private int selectedIndex = 0;
    /**
     * Taken from the "UserID" intent extra (0 when absent); openChorusDetail compares it with
     * myUserId to decide whether a work belongs to the viewer.
     */
    private int viewedUserId = 0;
    // 合唱组件是否处于搜索状态
    private boolean isSearching = false;
    private String keyword;
    /**
     * Keyword of the previous search; onLoadFailed compares it with keyword to decide whether
     * stale results must be cleared.
     */
    private String previousKeyword;

    private LoadingDataProgress loadingProgress;

    private String myUserName = "";
    /**
     * Shared by scheduleRefresh, which removes and re-posts this same instance, so only one
     * pending run exists at a time.
     */
    private Runnable refreshTask = new RequestLoadRunnable(this);

    /**
     * Uptime in milliseconds of the last refresh triggered by onWindowSelected; it starts at 0, so
     * the first selection refreshes unless the device has been up for less than a minute.
     */
    private long lastRefreshTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chorus_request_activity);

        // initViews builds the list, adapter and footer; the parent lookups below depend on
        // listView having been assigned there.
        this.initViews();

        ((View)listView.getParent()).setBackgroundResource(R.drawable.new_set_bg);
        ((View)listView.getParent()).setPadding(0, 0, 0, 0);

        // Scroll-direction tracking starts from the top of the list, so the first onScroll
        // compares against item 0 at offset 0.
        firstVisibleItem = 0;
        firstVisibleTop = 0;

    }

    @Override
    protected void onRestart() {
        // Re-reads the account when the activity comes back from stopped, so login changes made
        // elsewhere reach the myUserId checks in startChorusRecording and openChorusDetail.
        // myUserName is not refreshed here.
        UserInfoEntity user = AccountManager.getInstance().getCurrentUser(ChorusRequestActivity.this);
        myUserId = user == null ? 0 : user.getUserid();
        super.onRestart();

    }

    /**
     * Deferred action handed to runWhenLoggedIn; myUserName is read when run() executes, not when
     * the task is created.
     */
    private class SingTogetherTask implements Runnable {
        private ChorusRequestEntity entity;

        SingTogetherTask(ChorusRequestEntity entity) {
            this.entity = entity;
        }

        @Override
        public void run() {
            ChorusRequestActivity.this.startChorusRecording(entity, myUserName);
        }
    }

    private void initViews() {


        // Extras may be missing, in which case viewedUserId stays 0.
        bundle = this.getIntent().getExtras();
        if (bundle != null)
            viewedUserId = bundle.getInt("UserID", 0);


        UserInfoEntity user = AccountManager.getInstance().getCurrentUser(ChorusRequestActivity.this);
        if (user != null) {
            myUserId = user.getUserid();
            myUserName = user.getUsername();
        }

        listView = (PullToRefreshListView) findViewById(R.id.chorus_request_listview);

        // Zero header and footer heights, with the hint view below serving as the pull-and-release
        // indicator.
        listView.setTopHeadHeight(0);
        listView.setBottomFooterHeight(0);

        listView.setHeaderDividersEnabled(false);
        RequestRefreshRunnable task = new RequestRefreshRunnable(this);

        listView.setTask(task);

        View hintView = LayoutInflater.from(this).inflate(R.layout.list_header_hint, null);

        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.list_hintview_height));
        hintView.setLayoutParams(layout);

        listView.setPullnReleaseHintView(hintView);

        footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null);
        // The footer starts hidden; onScroll drives its states for load-more, and a click on it
        // goes to RequestFooterClickListener.
        footerView.hideAll();

        footerView.setOnClickListener(new RequestFooterClickListener(ChorusRequestActivity.this));
        listView.addFooterView(footerView);

        adapter = new ChorusRequestAdapter();

        listView.setAdapter(adapter);

        listView.setOnScrollListener(this);

        listView.setOnItemClickListener(new ChorusItemView.ChorusItemClickListener(this));

        // The progress view is enabled only when no cached list could be shown, so
        // onWindowSelected shows the spinner only for an empty start; onLoadSuccess and
        // onLoadFailed clear or shorten it.
        loadingProgress = (LoadingDataProgress) findViewById(R.id.chorus_request_loading);
        loadingProgress.setVisibility(View.GONE);
        if (adapter.loadLocalEntities()) {
            Logger2.log(TAG, "载入本地数据成功");
            if (loadingProgress != null) {
                loadingProgress.setEnable(false);
            }
        } else {
            Logger2.log(TAG, "载入本地数据失败");
            if (loadingProgress != null) {
                loadingProgress.setEnable(true);
            }
        }

        // Even when the cache loaded, a fresh first page is still requested after the 200 ms
        // delay.
        this.scheduleRefresh();


    }

    // 归档当前已经加载的合唱列表到缓存中
    public void saveChorusRequestList() {
        // Copies element references into the existing cachedEntities list rather than sharing the
        // list object, so later clearEntities calls on entities do not empty the archive.
        if (adapter.entities != null) {
            Log.d(TAG, "saveChorusRequestList");
            if (adapter.cachedEntities == null) adapter.cachedEntities = new ArrayList<ChorusRequestEntity>();
            else adapter.cachedEntities.clear();

            for (int position = 0; position < adapter.entities.size(); position++) {
                adapter.cachedEntities.add(adapter.entities.get(position));
            }
        }
    }

    /**
     * Clears the visible list first, then either restores the archived non-search list at once or,
     * if that archive is empty, falls back to a network refresh.
     */
    public void endSearch() {
        // 清空之前的数据,如果存在的情况下
        adapter.clearEntities();

        isSearching = false;
        // 清空搜索关键词
        this.keyword = null;
        this.previousKeyword = null;

        // 加载之前归档的合唱列表
        if (adapter.cachedEntities != null && !adapter.cachedEntities.isEmpty()) {
            // cachedEntities is created in the adapter constructor and never set to null, so an
            // empty archive falls through to the refresh below.
            adapter.addEntities(adapter.cachedEntities);
            adapter.notifyDataSetChanged();
            listView.setSelection(0);
        } else {
            scheduleRefresh();
        }
    }

    public boolean isSearching() {
        return isSearching;
    }

    /**
     * Keeps the old keyword in previousKeyword before switching, so a failed first-page load can
     * tell whether the query changed and the old results must be dropped.
     */
    public void search(String keyword) {
        this.previousKeyword = this.keyword;
        this.keyword = keyword;
        this.isSearching = true;
        this.scheduleRefresh();
    }


    /**
     * Debounces refresh requests: each call cancels the pending run and restarts a 200 ms timer,
     * so a burst of calls gives one load. With refreshTask null nothing is scheduled.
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

        // The spinner shows only when initViews found no cached data.
        if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
            loadingProgress.showLoading("移动练歌房", 0);
        }

        // Uptime is used, which does not jump when the wall clock is changed; selections within 60
        // 000 ms of the last refresh do nothing.
        long currTime = SystemClock.uptimeMillis();
        if (currTime - lastRefreshTime > 60 * 1000) // 允许1分钟加载一次
        {
            this.scheduleRefresh();
            lastRefreshTime = currTime;
        }

        Log.d("MobclickAgent", "最新发布onWindowsSelected");

    }

    @Override
    public void onWindowDeselected() {
        super.onWindowDeselected();

        Log.d("MobclickAgent", "最新发布onWindowsLostSelected");
    }

    /**
     * 合唱作品列表适配器
     */
    public class ChorusRequestAdapter extends BaseAdapter {

        /**
         * Backing list for the rows; the nested adapter and the activity both read and replace it
         * directly.
         */
        private ArrayList<ChorusRequestEntity> entities;
        /**
         * Snapshot of the last non-search first page, written by saveChorusRequestList and read by
         * endSearch.
         */
        private ArrayList<ChorusRequestEntity> cachedEntities;

        private int pageOffset = 0;
        /**
         * The in-flight request, if any; loadPage cancels it before starting another, and success
         * or failure sets it back to null.
         */
        private ApiRequest2<?> currentLoadTask;

        /**
         * At construction both fields are still null, so each simply gets a new empty list.
         */
        public ChorusRequestAdapter() {
            if (this.entities == null)
                this.entities = new ArrayList<ChorusRequestEntity>();
            else
                this.entities.clear();

            if (this.cachedEntities == null)
                this.cachedEntities = new ArrayList<ChorusRequestEntity>();
            else
                this.cachedEntities.clear();
        }

        /**
         * Appends a copy of each element and notifies the list; with null input it only reports
         * the current size. It returns the total size after the append, so adding 30 to 30
         * existing entries returns 60.
         */
        public int addEntities(List<ChorusRequestEntity> entities) {
            int resultlength = 0;
            if (this.entities == null)
                this.entities = new ArrayList<ChorusRequestEntity>();
            if (entities == null)
                resultlength = this.entities.size();
            else {
                for (int i = 0; i < entities.size(); i++)
                    this.entities.add(entities.get(i));
                this.notifyDataSetChanged();
                resultlength = this.entities.size();
            }
            return resultlength;
        }

        /**
         * Only empties the list; callers must call notifyDataSetChanged themselves.
         */
        public void clearEntities() {
            if (this.entities != null) {
                this.entities.clear();
            } else {
                this.entities = new ArrayList<ChorusRequestEntity>();
            }
        }

        public int getEntityCount() {
            return this.entities == null ? 0 : this.entities.size();
        }

        @Override
        public int getCount() {
            if (this.entities == null)
                this.entities = new ArrayList<ChorusRequestEntity>();

            return this.entities.size();
        }

        @Override
        public Object getItem(int index) {

            // A negative index yields null instead of an exception; a positive index past the end
            // still throws from ArrayList.get.
            if (this.entities == null)
                this.entities = new ArrayList<ChorusRequestEntity>();
            if (index < 0) {
                return null;
            }
            return this.entities.get(index);
        }

        @Override
        public long getItemId(int index) {
            // Every row reports id 0, so item ids carry no identity.
            return 0;
        }

        /**
         * 根据mode来决定加载第一页还是下一页
         *
         * @param mode 0 刷新第一页, 1 加载下一页
         */
        final void loadPage(Runnable onException, int mode) {
            // A refresh hides the footer at once so a stale failed or no-more state is not shown
            // while page 1 loads.
            if (mode == 0 && footerView != null) {
                footerView.hideAll();
            }
            if (this.currentLoadTask != null) {
                this.currentLoadTask.cancel();
            }
            int page;
            if (mode == 0) {
                page = 1;
            } else if (mode == 1) {
                // Next page follows from the rounded-up count of full pages: 30 entries give
                // (30+29)/30+1 = 2, 45 give 74/30+1 = 3, and 0 give 1.
                page = (adapter.getEntityCount() + PAGE_SIZE - 1) / PAGE_SIZE + 1;
            } else {
                return;
            }

            // Search requests go through RequestLoadListener with no cache mode; the normal list
            // uses ChorusRequestActivityListener with a cache mode and a response holder.
            if (isSearching) {
                this.currentLoadTask = new RequestLoadListener(this, ApiRequests.searchPublicChorus(page, PAGE_SIZE, keyword), onException, mode);
                this.currentLoadTask.dispatch(this.getClass().getName());
            } else {
                NetworkManager.CacheMode cacheMode = NetworkManager.CacheMode.NO_CACHE;
                // The first page is requested with OVERRIDE, while later pages use NO_CACHE.
                if (mode == 0) {
                    cacheMode = NetworkManager.CacheMode.OVERRIDE;
                }
                this.currentLoadTask = new ChorusRequestActivityListener(this, cacheMode, ApiRequests.getNewChorus(page, PAGE_SIZE), new RequestResponseHolder(this), onException, mode);
                this.currentLoadTask.dispatch(this.getClass().getName());
            }
        }

        /**
         * 加载失败
         *
         * @param mode 0 刷新第一页, 1 加载下一页
         */
        final void onLoadFailed(Runnable onException, int mode) {
            // The callback is posted to the main looper rather than run inline, so it runs on the
            // UI thread even if this method is reached from elsewhere.
            if (onException != null) {
                new Handler(Looper.getMainLooper()).post(onException);
            }

            if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
                loadingProgress.showLoadingBriefly("", 0);
            }

            // A failed refresh keeps the current rows unless a search query has changed, since
            // rows from the old query would no longer match; a failed next page marks the footer
            // instead.
            if (mode == 0) {
                // 搜索关键词变化时清空旧的结果
                if (isSearching && !CacheImageUtil.equalsSafe(previousKeyword, keyword)) {
                    adapter.clearEntities();
                    adapter.notifyDataSetChanged();
                    footerView.hideAll();
                }
                ToastUtils.showShort(ChorusRequestActivity.this, getResources().getString(R.string.network_timeout));
            } else {
                footerView.showFailed();
            }
            this.currentLoadTask = null;
        }

        /**
         * 加载页面成功
         *
         * @param mode 0 刷新第一页, 1 加载下一页
         */
        final void onLoadSuccess(List<ChorusRequestEntity> entities, Runnable onException, int mode) {
            if (entities != null && entities.size() > 0) {
                // A refresh replaces all rows. Non-search results are archived for endSearch, and
                // search results scroll back to the first row.
                if (mode == 0) {
                    adapter.clearEntities();
                    adapter.addEntities(entities);
                    adapter.notifyDataSetChanged();
                    if (!isSearching) {
                        saveChorusRequestList();
                    } else {
                        listView.setSelection(0);
                    }

                    if (footerView != null) {
                        footerView.hideAll();
                    }
                } else if (mode == 1) {
                    // addEntities already calls notifyDataSetChanged before the check below.
                    adapter.addEntities(entities);
                    if (footerView != null) {
                        footerView.hideAll();
                    }
                    // 仅当列表停在最顶部时才刷新
                    int firstItem = listView.getFirstVisiblePosition();
                    // getChildAt(0) is dereferenced without a null check, so this path assumes the
                    // list has at least one visible child when a next page arrives.
                    View currFirstView = listView.getChildAt(0);
                    int top = currFirstView.getTop();
                    boolean shouldRefresh = firstItem == 0 && top == 0;
                    if (shouldRefresh) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                // An empty page on refresh empties the list and shows a no-data toast; an empty
                // next page tells the footer there is nothing more to load.
                if (mode == 0) {
                    adapter.clearEntities();
                    adapter.notifyDataSetChanged();
                    footerView.hideAll();
                    ToastUtils.showShort(ChorusRequestActivity.this, "暂无数据");
                } else {
                    footerView.showNoMore();
                }
            }

            if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
                loadingProgress.hideLoading();
            }
            if (onException != null) {
                // Unlike onLoadFailed, this posts on a Handler bound to the calling thread's
                // looper.
                new Handler().post(onException);
            }
            currentLoadTask = null;
        }

        /**
         * Fills the list from whatever CacheImageUtil has stored for the new-chorus request and
         * returns false when nothing was found, which initViews uses to enable the loading view.
         */
        public boolean loadLocalEntities() {
            boolean result = true;
            adapter.clearEntities();
            List<ChorusRequestEntity> cached = CacheImageUtil.loadEntityList(ApiRequests.getNewChorus(1, 1));
            if (cached != null && cached.size() > 0) {
                adapter.addEntities(cached);
                adapter.notifyDataSetChanged();
            } else {
                result = false;
            }
            return result;
        }

        @Override
        public View getView(int index, View contentView, ViewGroup parent) {
            ChorusItemView chorusZuopinItemView = null;

            // One ItemClickListener is attached per inflated row; recycled rows keep theirs, and
            // it reads the row's current entity at click time.
            if (contentView == null) {
                chorusZuopinItemView = (ChorusItemView) LayoutInflater.from(ChorusRequestActivity.this).inflate(R.layout.chorus_listview_item, null);
                ItemClickListener itemClickListener = new ItemClickListener(chorusZuopinItemView);
                chorusZuopinItemView.getmUserImage().setOnClickListener(itemClickListener);
                chorusZuopinItemView.getSingTogether().setOnClickListener(itemClickListener);
            } else {
                chorusZuopinItemView = (ChorusItemView) contentView;
            }
            // Each bind reads entities directly, so index must be within the adapter list; footer
            // rows are supplied by the list view, not here.
            chorusZuopinItemView.bindItem(entities.get(index), index, selectedIndex);

            return chorusZuopinItemView;
        }

        /**
         * 打开用户空间或发起合唱
         */
        public class ItemClickListener implements View.OnClickListener {
            ChorusItemView scv;

            public ItemClickListener(ChorusItemView scv) {
                this.scv = scv;
            }

            @Override
            public void onClick(View v) {
                // The entity is taken from the row view when the click happens, so a rebound
                // recycled row acts on the entity it now shows.
                ChorusRequestEntity entity = scv.getChorusRequestEntity();

                if (entity != null) {
                    switch (v.getId()) {
                        case R.id.chorus_item_image:

                            // 打开对方的用户空间
                            Bundle bundle = new Bundle();
                            // Extras read by KongjianActivity: a fixed WoStatus of 2, plus the
                            // starter's id and nickname.
                            bundle.putInt("WoStatus", 2);
                            bundle.putInt("UserId", entity.getStartuserid());
                            bundle.putString("UserName", entity.getUsernick());
                            Intent intent = new Intent(ChorusRequestActivity.this, KongjianActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            break;
                        case R.id.chorus_item_singtogether:
                            // The chorus starts only through runWhenLoggedIn, with the parent
                            // activity as context.
                            runWhenLoggedIn(new SingTogetherTask(entity), getParent());
                            break;
                    }
                }
            }
        }
    }

    // 滚动状态
    volatile boolean scrollingDown;
    /**
     * Last state reported by onScrollStateChanged; onScroll skips window push and pop while it is
     * SCROLL_STATE_FLING.
     */
    volatile int scrollState;
    private int firstVisibleItem = 0;
    private int firstVisibleTop = 0;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer is counted as reached only when it is attached to this list and the last
        // child's bottom reaches the list height; then status 0 starts a next-page load, and
        // statuses 2 or 3 are reset once that condition no longer holds.
        if (footerView.getParent() == listView && listView.getChildAt(listView.getChildCount() - 1).getBottom() >= listView.getHeight()) // 最后一个元素完全可见
        {
            // showLoading before loadPage changes the status away from 0 in the calls that follow,
            // so repeated onScroll events while at the bottom do not start duplicate loads.
            if (footerView.getStatus() == 0) {  //开始进行load more
                footerView.showLoading();
                adapter.loadPage(null, 1);
            }

        } else {    //最后一个元素没有完全显示
            if (footerView.getStatus() == 2 || footerView.getStatus() == 3) {
                footerView.hideAll();
            }
        }

        // 计算滚动状态
        int animFirstItem = view.getFirstVisiblePosition();
        View firstItemView = view.getChildAt(0);
        if (firstItemView != null) {
            int animFirstTop = firstItemView.getTop();

            // Downward means the first visible index grew, or the index is the same and its top
            // moved up; for example, index 3 with top -10 after 3 with top 0.
            if (animFirstItem > this.firstVisibleItem
                    || (animFirstItem == this.firstVisibleItem && animFirstTop < this.firstVisibleTop)) {
                scrollingDown = true;
                // While the list still sits below its container's top, the window is popped and
                // the method returns early, leaving the stored position unchanged for the next
                // comparison.
                if (listView.getTop() > 0) {   //列表顶部尚未移到最上方
                    if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) this.onStackPop(66);
                    return;
                } else {
                    if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) this.onStackPush(66);
                }
            }

            if (animFirstItem < this.firstVisibleItem
                    || (animFirstItem == this.firstVisibleItem && animFirstTop > this.firstVisibleTop)) {
                scrollingDown = false;
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) this.onStackPop(66);
            }

            // Stored only when a first child exists, so an empty list keeps the previous reference
            // point.
            this.firstVisibleItem = animFirstItem;
            this.firstVisibleTop = animFirstTop;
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
        super.onDestroy();

    }

    @Override
    protected void onStackPush(int id) {
        // Forwards to the parent group only for this activity's own id and only when it is hosted
        // in a group; other ids are ignored.
        if (id == this.getActivityId() && this.getParentGroup() != null) {
            this.getParentGroup().onWindowCreated(id);
        }
    }

    @Override
    protected void onStackPop(int id) {
        if (id == this.getActivityId() && this.getParentGroup() != null) {
            this.getParentGroup().onWindowDestroyed(id);
        }
    }

    @Override
    protected void onStackClear(int id) {
        if (id == this.getActivityId() && this.getParentGroup() != null) {
            this.getParentGroup().onWindowPaused(id);
        }

    }

    private void startChorusRecording(ChorusRequestEntity entity, String myUserName) {
        // The order of checks matters: storage, then entity, then self-chorus, then login. Each
        // failure shows a toast and returns before any playback is stopped.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.showShort(ChorusRequestActivity.this, "请检查sd卡");
            return;
        }

        if (entity == null) {
            return;
        }


        if (entity.getStartuserid() == myUserId) {
            ToastUtils.showShort(ChorusRequestActivity.this, "对不起，您不能和自己合唱!");
            return;
        }

        if (myUserId == 0) {
            ToastUtils.showShort(ChorusRequestActivity.this, "对不起，您尚未登录!");
            return;
        }


        // Playback and any running recording are stopped before the recording screen opens; this
        // happens before the later account and data checks, so a failure there still leaves
        // playback stopped.
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction("com.pelmezo.ktvdaren.musicplayer.action.control.stop");
        startService(intent);
        RecordingsManager.getInstance().stopRecording(false);

        // The account is read again, not taken from myUserId, because the builder needs the head
        // picture and nickname as well.
        UserInfoEntity userInfo = AccountManager.getInstance().getCurrentUser(ChorusRequestActivity.this);
        if (userInfo == null) {
            ToastUtils.showShort(ChorusRequestActivity.this, "当前没有账户信息，请登录后重试");
            return;
        }

        ImageSource musicSource = ImageSource.parse(entity.getMusicbasicpath());
        if (musicSource == null) {
            ToastUtils.showShort(ChorusRequestActivity.this, "合唱歌曲信息有误，请刷新后重试");
            return;
        }

        String userPic = userInfo.getUserhead();
        String userName = userInfo.getUsernick();

        RecordingAty.RecordingIntentBuilder builder = new RecordingAty.RecordingIntentBuilder(this);

        String songPath = musicSource.getFullUrl();

        String lyricUrl = null;
        RecordingAty.LyricType lyricType = RecordingAty.LyricType.NO_LYRIC;

        String musicPath = entity.getBzpath();
        if (TextUtils.isEmpty(musicPath)) {
            ToastUtils.showShort(ChorusRequestActivity.this, "数据有误，试试其他合唱吧");
            return;
        }
        // Drops the extension only when a dot follows the first character, so "song.mp3" becomes
        // "song" and ".hidden" stays unchanged.
        int extensionIndex = musicPath.lastIndexOf('.');
        if (extensionIndex > 0) {
            musicPath = musicPath.substring(0, extensionIndex);
        }

        // Lyric format 0 selects a TSL file, 1 an LRC file; any other value leaves lyricUrl null
        // and the type NO_LYRIC, and recording goes ahead without lyrics.
        switch (entity.getLyricFormat()) {
            case 0:
                lyricUrl = "http://accompany.example/BzMusic/" + musicPath + ".tsl";
                lyricType = RecordingAty.LyricType.TSL;
                break;
            case 1:
                lyricUrl = "http://accompany.example/BzMusic/" + musicPath + ".lrc";
                lyricType = RecordingAty.LyricType.LRC;
                break;
            default:
                break;
        }

        if (lyricUrl == null) {
            Log.d(TAG, "无歌词");
        }

        // The prepared accompaniment file is placed in the hidden chorus directory under the name
        // parsed from the chorus's music path.
        File preparedFile = new File(StoragePaths.hiddenChorusDir, musicSource.getFileName());

        File lyricFile = null;
        if (lyricUrl != null) {
            // The local lyric name is the URL's tail from its last '/', including that slash, so
            // "…/song.lrc" gives "/song.lrc" under the hidden chorus directory.
            String suffix = lyricUrl;
            int index = lyricUrl.lastIndexOf('/');
            if (index >= 0) {
                suffix = lyricUrl.substring(index);
            }
            lyricFile = new File(StoragePaths.hiddenChorusDir, suffix);
        }
        ImageSource headSource = ImageSource.parse(entity.getHeadpicpath200());
        // A starter head path that cannot be parsed gives a null picture rather than stopping the
        // chorus.
        String startUserPic = headSource != null ? headSource.getFullUrl() : null;

        // The recording title joins both nicknames, the current user's first, for example "A & B";
        // the chorus part carries the starter's id, nickname, picture and headroom.
        builder
                .withUser(userInfo.getUserid(), userInfo.getUsername(), userName, userPic)   //个人信息
                .withRecordingInfo(RecordingAty.RecordingType.CHORUS,
                        entity.getChorusmusicname(), userInfo.getUsernick() + " & " + entity.getUsernick())//歌曲信息，主要是歌曲的基本信息
                .withAccompany(entity.getBzid(),
                        entity.getBZSongNum(),
                        0,
                        preparedFile,
                        lyricFile,
                        lyricType,
                        songPath,
                        lyricUrl)   //作为伴奏歌曲的信息
                .withChorus(entity.getChorusid(),
                        entity.getStartuserid(),
                        entity.getUsernick(),
                        startUserPic,
                        entity.getHeadroom());

        startActivity(builder.build());
    }

    /**
     * 查看合唱作品详情
     */
    public void openChorusDetail(ChorusRequestEntity entity) {
        if (entity != null) {
            Intent intent = new Intent(this, ChorusZuopinActivity.class);
            intent.putExtra("chorusId", entity.getChorusid());
            intent.putExtra("userNickName", entity.getUsernick());
            // True only when a user is logged in and the profile shown is that user's own; two
            // zero ids count as false.
            intent.putExtra("isMyZuopin", myUserId == viewedUserId && myUserId != 0);
            this.startActivity(intent);
        }
    }

    @Override
    public void clearSelection(){
        super.clearSelection();
        // Restores bitmaps in the whole window view tree when selection is cleared, the reverse of
        // the recycle done in notifySelectionChanged.
        BitmapViewHelper.restoreViewTree(this.getWindow().getDecorView());
    }

    @Override
    public void notifySelectionChanged() {
        super.notifySelectionChanged();
        // Recycles bitmaps across the window's view tree after the selection changes;
        // clearSelection restores them.
        BitmapViewHelper.recycleViewTree(this.getWindow().getDecorView());
    }
}
