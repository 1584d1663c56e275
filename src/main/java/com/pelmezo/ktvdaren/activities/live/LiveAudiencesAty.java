/*
 * Shows the member list of a live room and lets the viewer act on other members. onCreate
 * registers with the shared LiveSession and builds a pull-to-refresh list with a search header and
 * a load footer. Each room change pushes the members into AudienceAdapter, which sorts them and
 * can narrow them by prefix search. Tapping a member builds an operation menu from the viewer's
 * and the member's flags, and chat blocking is kept in a ChatMessageFilter on the bound IMService.
 * The blocking calls only take effect while boundToIm is true, which onStop clears. A broadcast
 * receiver applies admin changes and closes the screen when the viewer is removed from the room.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BasicActivity;
import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.ViewBinder;
import com.pelmezo.ktvdaren.model.live.AudienceItemView;
import com.pelmezo.ktvdaren.popup.ItemMenuDialog;
import com.pelmezo.ktvdaren.popup.PublicPrivatePopup;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.constants.BroadcastActions;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the list's scroll listener, as an observer of LiveSession room changes, and as the
 * ViewBinder that handles clicks inside each AudienceItemView row.
 */
public class LiveAudiencesAty extends BasicActivity implements
        AbsListView.OnScrollListener, LiveSession.RoomObserver, ViewBinder<UserSummary> {

    /**
     * The key is prefixed with the class name, so it cannot collide with extras from other
     * components.
     */
    public static final String EXTRA_FORCE_OFFLINE = LiveAudiencesAty.class
            .getName() + ".forceoffline";

    /** Broadcast of the "force off the mic" choice, with the user id in the "userId" extra. */
    public static final String audienceAction = LiveAudiencesAty.class
            .getName() + ".audienceaction";

    private ImageButton backButton;
    private TextView menuTitle;
    private LinearLayout menuBarHide;
    private FrameLayout searchBoxLayout;
    EditText searchInput;

    PullToRefreshListView listView;
    AudienceAdapter adapter;
    ListFooterLoadView footerView;
    /**
     * The viewer's own entry in the room. While it is null, showOperationMenu and bind both return
     * without doing anything.
     */
    UserSummary selfAudience;
    LoadingDataProgress loadingProgress;
    /**
     * Read from the "extraGroupId" extra. It is the tag source for the IM chat filter, and
     * loadMore stops at once when it is empty.
     */
    String groupId;

    IMService.LocalBinder imService;
    /**
     * Guards bindService in onStart and unbindService in onStop, so the connection is never bound
     * twice or unbound while unbound.
     */
    boolean boundToIm;
    private ServiceConnection imConnection = new ImServiceConnection(this);

    UserInfoEntity currentUser;
    private AudienceActionReceiver audienceReceiver;
    PublicPrivatePopup profileDialog;
    private ItemMenuDialog operationDialog;
    /**
     * Maps a menu index (0 to 5) to its label. showOperationMenu picks labels by these indices.
     */
    SparseArray<CharSequence> operationNames = new SparseArray<CharSequence>();
    private InputMethodManager inputMethodManager;
    boolean choosePeopleMode = false;
    private ViewGroup rootLayout;
    /**
     * Height of the top bar, used as the list's head offset and as the shift applied during
     * flings.
     */
    private int topHeadHeight = 0;
    private Handler handler = CacheImageUtil.getMainHandler();
    /**
     * Posted on the main handler by scheduleRefresh.
     */
    private Runnable refreshRunnable = new RefreshAudienceListRunnable(this);
    LiveSession audienceManager;
    private LiveHomeEntity homeEntity;
    static long sInstanceCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this comes ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.trans_up_in, R.anim.trans_down_out);
        // The observer is registered before the views exist. onRoomChanged skips a room change
        // delivered while the adapter is still null.
        audienceManager = LiveSession.getInstance();
        // Paired with removeObserver in onDestroy.
        audienceManager.addObserver(this);
        setContentView(R.layout.live_audiences_aty);
        initOperationNames();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binds only when not already bound. onStop clears the flag, so each onStart after an
        // onStop binds again.
        if (!boundToIm) {
            Intent intent = new Intent(this, IMService.class);
            bindService(intent, imConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_up_in, R.anim.trans_down_out);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (boundToIm) {
            unbindService(imConnection);
            boundToIm = false;
        }
    }

    private void initOperationNames() {
        // Keys are appended in ascending order, which is the order SparseArray.append handles
        // without a search.
        operationNames.append(0, "屏蔽发言");
        operationNames.append(1, "解除发言屏蔽");
        operationNames.append(2, "踢出房间");
        operationNames.append(3, "取消管理员权限");
        operationNames.append(4, "设置为管理员");
        operationNames.append(5, "强制下麦");
    }

    private void initViews() {
        // All three inputs come from the launching intent's extras. choosePeopleMode defaults to
        // false when the extra is absent.
        homeEntity = (LiveHomeEntity) getIntent().getSerializableExtra(
                "extraHomeEntity");
        groupId = getIntent().getStringExtra("extraGroupId");
        choosePeopleMode = getIntent().getBooleanExtra(
                "isChoosePeopleMode", false);
        // Without a home entity, setup stops after the toast, so listView, adapter and menuTitle
        // stay null. onRoomChanged skips its update then, and onDestroy still runs.
        if (homeEntity == null) {
            // The receiver, the ActivityStack entry and the input manager are also skipped on this
            // path, so onDestroy's null check on the receiver matters.
            showToast("数据有误");
            return;
        }
        currentUser = AccountManager.getInstance().getCurrentUser(this);
        rootLayout = (ViewGroup) findViewById(R.id.layout_bg);
        topHeadHeight = ScreenUtil2.getTopBarFullHeight(this);
        listView = (PullToRefreshListView) findViewById(R.id.live_audiences_listview);
        ((View) listView.getParent()).setBackgroundColor(Color.WHITE);
        listView.setTopHeadHeight(topHeadHeight);
        // Paired with ActivityStack.remove in onDestroy.
        ActivityStack.add(this);

        // 列表顶部的搜索框,隐藏清除按钮
        searchBoxLayout = (FrameLayout) LayoutInflater.from(this).inflate(
                R.layout.search_searchbox, new FrameLayout(this));
        // inflate(resource, root) attaches the layout to the new FrameLayout and returns that
        // root, so searchBoxLayout is the wrapper. A list header needs AbsListView.LayoutParams.
        searchBoxLayout.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageButton searchClearBtn = (ImageButton) searchBoxLayout
                .findViewById(R.id.pinyinsearch_search_clear);
        searchClearBtn.setVisibility(View.GONE);

        searchInput = (EditText) searchBoxLayout
                .findViewById(R.id.pinyinsearch_search_py);
        searchInput.setHint(R.string.search_audience);
        searchInput.setOnKeyListener(new SearchKeyListener(this));
        searchInput.addTextChangedListener(new SearchInputWatcher(this));
        // The header and footer are added before setAdapter, which older ListView versions
        // require.
        listView.addHeaderView(searchBoxLayout);

        // 加入底部刷新项
        footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(
                R.layout.list_footer_loader_view, null);
        // Stays hidden until onScroll finds it fully at the bottom of the list.
        footerView.hideAll();
        footerView.setOnClickListener(new NoOpClickListener(this));
        listView.addFooterView(footerView);

        View listHintView = LayoutInflater.from(this).inflate(
                R.layout.list_header_hint, null);
        // The hint view's height comes from the list_hintview_height dimension rather than from
        // its layout.
        listHintView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
                        R.dimen.list_hintview_height)));
        listView.setPullnReleaseHintView(listHintView);

        // The adapter starts with no displayed rows; rows appear after onRoomChanged calls
        // setData.
        adapter = new AudienceAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AudienceItemClickListener(this));
        DelayedRefreshRunnable refreshTask = new DelayedRefreshRunnable(this);
        listView.setTask(refreshTask);
        menuBarHide = (LinearLayout) findViewById(R.id.live_audiences_menubar_hide);
        backButton = (ImageButton) findViewById(R.id.live_audiences_back);
        backButton.setOnClickListener(new BackClickListener());
        menuTitle = (TextView) findViewById(R.id.live_audiences_menu_title);
        // This is the initial count from the home entity. onRoomChanged later replaces it with
        // LiveSession's member count.
        menuTitle.setText("观众 " + homeEntity.getPeopletotal() + " 人");
        menuTitle.setFocusable(true);
        loadingProgress = (LoadingDataProgress) findViewById(R.id.live_audiences_loading);
        // setEnable(true) makes isLoadingEnabled true, so the loading view is shown and a refresh
        // is scheduled 200 ms later.
        loadingProgress.setVisibility(View.GONE);
        loadingProgress.setEnable(true);
        if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
            loadingProgress.showLoading("移动练歌房", 0);
            scheduleRefresh();
        }

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Registered last, after every view it touches has been created.
        registerAudienceReceiver();
    }

    public View getRootLayout() {
        return rootLayout;
    }

    @SuppressLint("NewApi")
    private void registerAudienceReceiver() {
        audienceReceiver = new AudienceActionReceiver();
        IntentFilter audienceFilter = new IntentFilter(
                BroadcastActions.userActivity);
        // On API 33 and later, the receiver is registered as not exported, so other apps cannot
        // deliver this action to it. Older versions have no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(audienceReceiver, audienceFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(audienceReceiver, audienceFilter);
        }
    }

    private void unregisterAudienceReceiver() {
        // The receiver is null when initViews returned early for a missing home entity.
        if (null != audienceReceiver) {
            unregisterReceiver(audienceReceiver);
        }
    }

    // 域内查看成员弹出菜单的行为
    void showOperationMenu(UserSummary audience) {
        // Builds the menu from three flags on the viewer and on the tapped member. The block
        // toggle (0 or 1) always comes first. For example, a viewer with isEnabled and a member
        // that is selected, verified and not blocked gives labels 0, 3, 5. A viewer that is only
        // selected adds entries only for members that are neither enabled nor selected.
        if (selfAudience == null) {
            return;
        }
        List<CharSequence> menuItemStrings = new ArrayList<CharSequence>();
        // No menu is offered for the viewer's own row.
        if (selfAudience.getId().equals(audience.getId())) {
            return;
        }
        // 如果在“已屏蔽列表”中
        if (isForbidden(audience.getId())) {
            // Blocked status is read from the IM chat filter, so it reads as not blocked whenever
            // the service is not bound.
            menuItemStrings.add(operationNames.get(1));
        } else {
            menuItemStrings.add(operationNames.get(0));
        }
        if (selfAudience.isEnabled()) {
            if (audience.isSelected()) {
                menuItemStrings.add(operationNames.get(3));
                if (audience.isVerified()) {
                    menuItemStrings.add(operationNames.get(5));
                } else {
                    menuItemStrings.add(operationNames.get(2));
                }
            } else if (audience.isVerified()) {
                menuItemStrings.add(operationNames.get(5));
                menuItemStrings.add(operationNames.get(4));
            } else {
                menuItemStrings.add(operationNames.get(2));
                menuItemStrings.add(operationNames.get(4));
            }
        } else if (selfAudience.isSelected()) {
            if (!audience.isEnabled() && !audience.isSelected()) {
                if (audience.isVerified()) {
                    menuItemStrings.add(operationNames.get(5));
                } else {
                    menuItemStrings.add(operationNames.get(2));
                }
            }
        } else if (selfAudience.isVerified()) {

        }
        if (menuItemStrings.size() == 0) {
            return;
        }

        // The listener gets the same label list, so it can map the clicked position back to a
        // label.
        operationDialog = new ItemMenuDialog.Builder(this,
                new AudienceMenuListener(this, menuItemStrings, audience))
                .setItems(menuItemStrings).build();
        operationDialog.showMenu();

    }

    @SuppressLint("NewApi")
    void startKickTask(String userId, UserSummary audience) {
        // The arguments are the caller's user id, then the member's id.
        AsyncTask<String, Void, Boolean> task = new MuteUserTask(this, audience);
        try {
            // From API 11, executeOnExecutor with THREAD_POOL_EXECUTOR runs the task in parallel
            // instead of queuing it behind other AsyncTasks on the serial default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId,
                        audience.getId());
            } else {
                task.execute(userId, audience.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    final void startSetAdminTask(String userId, UserSummary audience) {
        // Started the same way as startKickTask, with the same argument order.
        AsyncTask<String, Void, Boolean> task = new UnmuteUserTask(this,
                audience);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId,
                        audience.getId());
            } else {
                task.execute(userId, audience.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    final void startForbidTask(String userId, UserSummary audience) {
        // Started the same way as startKickTask, with the same argument order.
        AsyncTask<String, Void, Boolean> task = new RemoveUserTask(this,
                audience);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId,
                        audience.getId());
            } else {
                task.execute(userId, audience.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isForbidden(String id) {
        // Looks up the filter registered under the group's tag. It returns false when unbound,
        // when no filter exists, or when the filter is another type.
        if (boundToIm) {
            String tag = ChatMessageFilter.buildTag(groupId);
            IMService.ChatFilter listener = imService.getListener(tag);
            if (listener != null && listener instanceof ChatMessageFilter) {
                return ((ChatMessageFilter) listener).containsBlockedId(id);
            }
        }
        return false;
    }

    /**
     * The first block in a group creates a ChatMessageFilter and registers it with IMService.
     * Later blocks add to that same filter. While unbound, the id is dropped.
     */
    final void addForbidden(String audienceId) {
        if (audienceId == null) {
            return;
        }
        if (boundToIm) {
            String tag = ChatMessageFilter.buildTag(groupId);
            IMService.ChatFilter listener = imService.getListener(tag);
            if (listener != null && listener instanceof ChatMessageFilter) {
                ((ChatMessageFilter) listener).addBlockedId(audienceId);
            } else {
                ChatMessageFilter filter = new ChatMessageFilter(groupId);
                filter.addBlockedId(audienceId);
                imService.addListener(filter);
            }
        }
    }

    /**
     * A no-op when no ChatMessageFilter is registered for the group or the service is unbound.
     */
    void removeForbidden(String audienceId) {
        if (audienceId == null) {
            return;
        }
        if (boundToIm) {
            String tag = ChatMessageFilter.buildTag(groupId);
            IMService.ChatFilter listener = imService.getListener(tag);
            if (listener != null && listener instanceof ChatMessageFilter) {
                ((ChatMessageFilter) listener).removeBlockedId(audienceId);
            }
        }
    }

    /**
     * Removing and then reposting debounces the refresh. Calls within 200 ms of each other
     * collapse into one run, 200 ms after the last call.
     */
    public void scheduleRefresh() {
        if (refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 200);
        }
    }

    /**
     * The latest state from onScrollStateChanged. onScroll reads it to skip its hooks during a
     * fling.
     */
    volatile int scrollState;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;

        // canHideMenu always returns false here, so only the list's position and direction decide
        // the shift. Example: topHeadHeight 80, list top 30, moving up gives pinTop 50, which
        // moves the top to 80. Scrolling down with the top above 0 shifts the list up by 80.
        if (scrollState == SCROLL_STATE_FLING) {
            boolean canHide = canHideMenu();
            if (!canHide && listView.getTop() < topHeadHeight
                    && !isScrollingDown) {
                int pinTop = topHeadHeight - listView.getTop();
                listView.offsetTopAndBottom(pinTop);
            } else if (!canHide && listView.getTop() > 0
                    && isScrollingDown) {
                listView.offsetTopAndBottom(-topHeadHeight);
            }
        }
    }

    /**
     * Set by onScroll from the change in the first visible row's position and top offset between
     * calls.
     */
    volatile boolean isScrollingDown;
    private int lastFirstVisible = 0;
    private int lastFirstTop = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // The footer counts as reached when it is the last child and its bottom is at or below the
        // list's height. Status 0 starts a load; statuses 2 and 3 are hidden once the footer
        // leaves the bottom.
        if (view.getChildAt(view.getChildCount() - 1) == footerView
                && footerView.getBottom() >= listView.getHeight()) {
            if (footerView.getStatus() == 0) {
                footerView.showLoading();
                // Type 1 only marks the footer as having no more rows. No request is made.
                adapter.loadMore(null, 1);
            }
        } else {
            if (footerView.getStatus() == 2
                    || footerView.getStatus() == 3) {
                footerView.hideAll();
            }
        }
        // Example: the previous call saw row 5 at top -10 and this one sees row 5 at -40. The
        // content moved up, so the list is scrolling down.
        final int currentFirstVisibleItem = view.getFirstVisiblePosition();
        final View child = view.getChildAt(0);
        if (child != null) {
            final int currentFirstVisibleTop = child.getTop();
            if (currentFirstVisibleItem > lastFirstVisible
                    || (currentFirstVisibleItem == lastFirstVisible && currentFirstVisibleTop < lastFirstTop)) {
                isScrollingDown = true;
                if (listView.getTop() > 0) {
                    if (scrollState != SCROLL_STATE_FLING)
                        onScrollDownHook();

                    // Returning here skips the update of lastFirstVisible and lastFirstTop, so the
                    // next call compares against the older baseline.
                    return;
                }
                if (scrollState != SCROLL_STATE_FLING)
                    onScrollUpHook();
            }
            if (currentFirstVisibleItem < lastFirstVisible
                    || (currentFirstVisibleItem == lastFirstVisible && currentFirstVisibleTop > lastFirstTop)) {
                isScrollingDown = false;
                if (scrollState != SCROLL_STATE_FLING)
                    onScrollDownHook();
            }
            lastFirstVisible = currentFirstVisibleItem;
            lastFirstTop = currentFirstVisibleTop;
        }
    }

    /**
     * Empty here. onScroll calls it outside flings.
     */
    public void onScrollUpHook() {

    }

    void onScrollDownHook() {

    }

    /**
     * Always false here, which keeps the fling branches in onScrollStateChanged active.
     */
    public boolean canHideMenu() {
        return false;
    }

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the back button's id closes the screen, with the same slide transition as
            // onBackPressed.
            switch (v.getId()) {
            case R.id.live_audiences_back:
                finish();
                overridePendingTransition(R.anim.trans_up_in,
                        R.anim.trans_down_out);
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the session resume and pause to the Umeng analytics agent, paired across
        // onResume and onPause.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The observer is removed first, so no room change reaches this activity after it has been
        // destroyed.
        audienceManager.removeObserver(this);
        unregisterAudienceReceiver();
        ActivityStack.remove(this);
        super.onDestroy();
    }

    @Override
    protected void onStackPush(int size) {
    }

    @Override
    protected void onStackPop(int size) {
    }

    @Override
    protected void onStackClear(int size) {
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
        // Hands the whole window view tree to BitmapViewHelper after the base class's own
        // handling.
        BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
    }

    @Override
    public void notifySelectionChanged() {
        super.notifySelectionChanged();
        // Hands the whole window view tree to BitmapViewHelper after the base class's own
        // handling.
        BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
    }

    public void hideInputMethod() {
        // inputMethodManager is assigned only after searchInput in initViews, so a non-null
        // manager also means searchInput exists.
        if (null != inputMethodManager) {
            inputMethodManager.hideSoftInputFromWindow(
                    searchInput.getWindowToken(), 0); // 隐藏键盘
        }
    }

    @Override
    public void bind(View chlidView, View parent,
            UserSummary audience, Object... params) {
        // The keyboard is hidden on every bound click, even when the click leads to no action.
        hideInputMethod();
        if (selfAudience == null) {
            return;
        }

        // The parent is always cast to AudienceItemView, so bind expects to be called from that
        // row type. Only the avatar id opens the profile popup, and never for the viewer's own
        // row.
        boolean self = selfAudience.getId().equals(audience.getId());
        AudienceItemView itemView = (AudienceItemView) parent;
        switch (chlidView.getId()) {
        case R.id.audience_item_head:
            if (self) {
                return;
            }
            // The root layout is made visible before the popup is built and shown.
            getRootLayout().setVisibility(View.VISIBLE);
            profileDialog = new PublicPrivatePopup.Builder(this,
                    new ChatOptionCallback(this, audience)).userId(
                    currentUser.getUserid())
                    .encryptedId(audience.getOwnerName())
                    .background(itemView.getLeftImg().getBackground())
                    .title(audience.getDisplayName()).build();
            profileDialog.show();
            break;
        default:
            break;
        }
    }

    @Override
    public void onRoomChanged() {
        // The adapter is null when a change arrives before initViews runs, or after initViews
        // returned early.
        if (adapter == null) {
            return;
        }
        // setData sorts the received list in place and replaces the displayed rows. This drops any
        // active search result until the user filters again.
        adapter.setData(audienceManager.getAllMembers());
        int count = audienceManager.getMemberCount();
        menuTitle.setText("观众 " + count + " 人");
        adapter.notifyDataSetChanged();

    }

    /**
     * Keeps two lists. allAudiences is the full sorted membership. displayedAudiences is what
     * getCount and getView read, and the filter replaces it.
     */
    public class AudienceAdapter extends BaseAdapter implements Filterable {
        final LiveAudiencesAty owner = LiveAudiencesAty.this;
        private List<UserSummary> allAudiences;
        private List<UserSummary> displayedAudiences;
        private ServiceRequest.RequestHandle loader;
        private int pendingCount = 0;
        private AudienceFilter audienceFilter;
        private AudienceComparator audienceComparator;

        public AudienceAdapter() {
            super();
            displayedAudiences = new ArrayList<UserSummary>();
            allAudiences = audienceManager.getAllMembers();
            audienceComparator = new AudienceComparator();
        }

        @Override
        public Object getItem(int position) {
            return getAudience(position);
        }

        /**
         * Example with the comparator: enabled and selected weighs -150, selected only -50,
         * neither 0. They sort in that order, and equal weights keep their order because
         * Collections.sort is stable.
         */
        public void setData(List<UserSummary> newAudiences) {
            allAudiences = newAudiences;
            Collections.sort(allAudiences, audienceComparator);
            replaceItems(allAudiences);
        }

        /**
         * Returns -1 for a null list. Otherwise it copies the items into the displayed list and
         * returns the new size.
         */
        public int replaceItems(List<UserSummary> items) {
            if (items == null) {
                return -1;
            }
            if (displayedAudiences == null) {
                displayedAudiences = new ArrayList<UserSummary>();
            } else {
                displayedAudiences.clear();
            }
            int n = items.size();
            for (int i = 0; i < n; i++) {
                displayedAudiences.add(items.get(i));
            }
            return displayedAudiences.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            // The displayed list can become null after publishResults receives an early-return
            // result, so it is recreated empty here.
            if (displayedAudiences == null) {
                displayedAudiences = new ArrayList<UserSummary>();
            }
            return displayedAudiences.size();
        }

        public UserSummary getAudience(int position) {
            if (null == displayedAudiences) {
                displayedAudiences = new ArrayList<UserSummary>();
            }
            // An out-of-range position returns null, and getView passes that null straight to
            // bindAudience.
            if (position < 0 || position >= displayedAudiences.size()) {
                return null;
            }
            return displayedAudiences.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Any existing loader is cancelled first. Type 0 runs GroupInfoLoadTask with this adapter
         * and the callback. Type 1 marks the footer as having no more rows and runs the callback
         * at once. Other types do nothing, and an empty groupId stops before either branch.
         */
        final void loadMore(Runnable why, int type) {
            if (null != loader) {
                loader.cancel();
            }
            if (TextUtils.isEmpty(groupId)) {
                return;
            }
            if (type == 0) {
                new GroupInfoLoadTask(this, why).execute();
            } else if (type == 1) {
                if (footerView != null) {
                    footerView.showNoMore();
                }
                if (why != null) {
                    why.run();
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AudienceItemView view;
            // A recycled view is reused only if it is an AudienceItemView. Otherwise a new row is
            // inflated with no parent.
            if (convertView != null && (convertView instanceof AudienceItemView)) {
                view = (AudienceItemView) convertView;
            } else {
                view = (AudienceItemView) LayoutInflater.from(
                        LiveAudiencesAty.this).inflate(
                        R.layout.audience_item_view, null);
            }
            UserSummary audience = getAudience(position);
            view.bindAudience(LiveAudiencesAty.this, audience);
            return view;
        }

        @Override
        public Filter getFilter() {
            // Created once and reused for every search.
            if (null == audienceFilter) {
                audienceFilter = new AudienceFilter();
            }
            return audienceFilter;
        }

        private class AudienceComparator implements Comparator {

            /**
             * Lower weight sorts first. Enabled adds -100 and selected adds -50, so any enabled
             * member ranks above any member that is only selected.
             */
            int topWeight = -100;
            int secondWeight = -50;

            @Override
            public int compare(Object o1, Object o2) {
                return compareAudience((UserSummary) o1, (UserSummary) o2);
            }

            public int compareAudience(UserSummary audience1,
                    UserSummary audience2) {

                int audience1Weight = 0;
                int audience2Weight = 0;

                if (audience1.isEnabled()) {
                    audience1Weight += topWeight;
                }

                if (audience2.isEnabled()) {
                    audience2Weight += topWeight;
                }

                if (audience1.isSelected()) {
                    audience1Weight += secondWeight;
                }

                if (audience2.isSelected()) {
                    audience2Weight += secondWeight;
                }

                // The subtraction cannot overflow because each weight lies between -150 and 0.
                return audience1Weight - audience2Weight;
            }

        }

        /**
         * 按输入内容的前缀过滤观众
         * */
        private class AudienceFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Filter runs this on a worker thread. An early return leaves values null, which
                // publishResults then stores as the displayed list.
                FilterResults result = new FilterResults();

                if (constraint == null || allAudiences == null
                        || allAudiences.size() == 0) {
                    return result;
                }

                // The keyword is upper-cased with the China locale, and the fields are upper-cased
                // the same way before they are compared with startsWith.
                String prefixString = constraint == null ? "" : constraint
                        .toString().toUpperCase(Locale.CHINA);
                // Example: the keyword "ab" becomes "AB". A display name "Abby" becomes "ABBY",
                // which starts with "AB", so that member is kept.
                ArrayList<UserSummary> values = new ArrayList<UserSummary>();

                final int count = allAudiences.size();

                for (int i = 0; i < count; i++) {
                    final UserSummary value = allAudiences.get(i);
                    if (matchesKeyword(value, prefixString)) {
                        values.add(value);
                    }
                }
                result.values = values;
                result.count = values == null ? 0 : values.size();
                return result;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint,
                    FilterResults results) {
                // Runs on the UI thread and replaces the displayed rows with the filtered list,
                // leaving allAudiences unchanged.
                displayedAudiences = (ArrayList<UserSummary>) results.values;
                notifyDataSetChanged();
            }

            /**
             * A member matches when the address, province or display name starts with the keyword.
             * When MiscUtils.isEmptyString reports the keyword empty, every member matches, so
             * clearing the search shows everyone.
             */
            boolean matchesKeyword(UserSummary audience, final String keyword) {
                if (!MiscUtils.isEmptyString(keyword, false)) {
                    if (audience == null) {
                        return false;
                    }
                    String address = audience.getAddress();
                    String signature = audience.getProvince();
                    String name = audience.getDisplayName();
                    if ((address != null && address.toUpperCase(Locale.CHINA).startsWith(keyword))
                            || (signature != null && signature.toUpperCase(Locale.CHINA)
                                    .startsWith(keyword))
                            || (name != null && name.toUpperCase(Locale.CHINA).startsWith(keyword))) {
                        return true;
                    }
                    return false;
                }
                return true;
            }

        }
    }

    private class AudienceActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastActions.userActivity)) {
                // The member id comes from the "uid" extra. A missing type reads as -1, which
                // falls to the default branch.
                String audienceId = intent.getStringExtra("uid");
                int activityType = intent.getIntExtra("userActivityType", -1);
                boolean isAdmin;
                int count;
                UserSummary audience;
                switch (activityType) {
                case 12:
                    // 管理员权限变更
                    if (operationDialog != null) {
                        // The open menu is dismissed because its items were chosen from the
                        // member's old flags.
                        operationDialog.dismiss();
                    }
                    isAdmin = intent.getBooleanExtra("isAdmin", false);
                    if (audienceId.equals(currentUser
                            .getEncryptuserid())) {
                        selfAudience.setSelected(isAdmin);
                    }
                    // Updates the selected flag on every displayed row whose id matches, then
                    // redraws the list.
                    count = adapter.getCount();
                    for (int i = 0; i < count; i++) {
                        audience = adapter.getAudience(i);
                        if (audience.getId().equals(audienceId)) {
                            audience.setSelected(isAdmin);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    // 被请出房间
                    if (audienceId.equals(currentUser
                            .getEncryptuserid())) {
                        // Only the removed viewer is affected. Removals of other members are
                        // ignored here.
                        ToastUtils.showShort(LiveAudiencesAty.this
                                .getBaseContext(), "您被管理员请出房间");
                        LiveAudiencesAty.this.finish();
                    }
                    break;
                default:
                    break;
                }
            }
        }

    }

}
