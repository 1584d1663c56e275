/*
 * Hosts a two-tab screen for a connected box: a top menu bar switches between the windows labelled
 * 点歌 (46) and 已点 (47), and a bottom bar holds playback controls. onCreate resolves the tab order
 * from windowTable and windowIds, builds the menu bar from it, passes the first window to
 * setupTabs and registers for session changes 7 and 9, which onSessionChanged maps to the
 * play/pause and channel icons. Tab clicks and page selection both end in animateTabSwitch, which
 * moves the highlight icon, the scroll position and the sliding pointer, while currentWindowId and
 * previousWindowId track the shown window. Bottom-bar buttons act through the ServiceBridge
 * callback adapter.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.AbstractActivityGroup;
import com.pelmezo.ktvdaren.activities.BasicActivityGroup;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.model.BasicTopMenubar;
import com.pelmezo.ktvdaren.model.MyViewPager;
import com.pelmezo.ktvdaren.model.SlidingPointer;
import com.pelmezo.ktvdaren.model.TopmenuBarHorizontalScrollView;
import com.pelmezo.ktvdaren.popup.MoreMenuPopup;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.command.CallbackAdapter;
import com.pelmezo.command.ServiceBridge;

public class ThunderBoxActivityGroup extends BasicActivityGroup implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        STBSession.SessionListener {
    String TAG = "ThunderBoxActivityGroupTag";
    // window ids: 46 = 点歌, 47 = 已点
    private int[][] windowTable = new int[][]{
            {46, defaultTabId},
            {47, defaultTabId}};
    /**
     * Window ids in the wanted tab order. updateWindowOrder places these first, skipping any id
     * not found in windowTable, then appends the remaining table rows.
     */
    int windowIds[] = {46, 47};
    private int windowCount = windowIds.length;// 当前点歌模块总数
    /**
     * Static, so it already holds 0 when the instance initializer builds the windowTable rows from
     * it.
     */
    private static int defaultTabId = 0;
    /**
     * Window ids by tab position, filled by updateWindowOrder. Tab clicks, page selection and the
     * menu labels all read it, so it must be set before initMenubar runs.
     */
    private int windowIdOrders[];
    private ImageView[] menubarTabImages;
    private TextView[] menubarTabTexts;
    private ImageButton menubarBackButton, menubarSearchButton;
    SlidingPointer slidingPointer;
    private TopmenuBarHorizontalScrollView menubarScroll;
    /**
     * Both start at 46, the first window in the default order. A tab click copies current into
     * previous before changing current, and previous is then used to find the tab the highlight
     * animates away from.
     */
    private int previousWindowId = 46;
    private int currentWindowId = 46;
    private BasicTopMenubar topMenubar;

    // 控制组件
    private ImageView shiftChannelButton;// 切换声道
    private ImageView playStatusButton;// 重播 播放 暂停
    private ImageView nextButton;// 切歌
    private ImageView tuneButton;// 音调
    private ImageView moreButton;// 更多

    /**
     * One class serves every top tab, the back and search buttons and all five bottom-bar buttons,
     * dispatching on view id. Only the four tab cases fall through the switch to the
     * window-switching code after it; every other case returns early.
     */
    class TabClickListener implements OnClickListener {
        final ThunderBoxActivityGroup group = ThunderBoxActivityGroup.this;

        @Override
        public void onClick(View v) {
            int index = 0;
            // Tab 1 leaves index 0, tab 2 yields 1, tab 3 yields 2, and tab 4 yields 3 after two
            // increments from 1.
            switch (v.getId()) {
                case R.id.thunderbox_tab_image1:
                case R.id.thunderbox_tab_text1:
                    index = 0;
                    break;

                case R.id.thunderbox_tab_image2:
                case R.id.thunderbox_tab_text2:
                    index = 0;
                    Log.d(TAG, "按钮2点击");
                    index++;
                    break;

                case R.id.thunderbox_tab_image3:
                case R.id.thunderbox_tab_text3:
                    index = 0;
                    Log.d(TAG, "按钮3点击");
                    index++;
                    Log.d(TAG, "按钮2点击");
                    index++;

                    break;
                case R.id.thunderbox_tab_image4:
                case R.id.thunderbox_tab_text4:
                    Log.d(TAG, "按钮4点击");
                    index = 1;
                    Log.d(TAG, "按钮3点击");
                    index++;
                    Log.d(TAG, "按钮2点击");
                    index++;

                    break;
                case R.id.thunderbox_menubar_back:
                    Log.d(TAG, "返回");
                    ThunderBoxActivityGroup.this.finish();
                    return;
                case R.id.thunderbox_menubar_search:
                    Log.d(TAG, "点击搜索");
                    Intent intent = new Intent();
                    intent.setClass(ThunderBoxActivityGroup.this,
                            ThunderBoxMVSearchActivity.class);
                    startActivity(intent);
                    return;

                case R.id.thunderbox_bottombar_tune: {
                    // The tone popup is anchored to the window's decor view and given the HTTP
                    // server type.
                    new TonePopupController(ThunderBoxActivityGroup.this, ServiceBridge.ServerType.HTTP_SERVER)
                            .show(getWindow().getDecorView());
                }
                return;

                case R.id.thunderbox_bottombar_shift_channel: {
                    // The adapter is looked up on every click rather than cached, and a null
                    // adapter makes the button do nothing; the next and play-status buttons follow
                    // the same rule.
                    CallbackAdapter service = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
                    if (service != null) {
                        service.refresh();
                    }
                }
                return;
                case R.id.thunderbox_bottombar_next: {
                    Log.d(TAG, "切歌");
                    CallbackAdapter service = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
                    if (service != null) {
                        // The next button only queries the current status here, handing
                        // SongSwitchCallback this listener; any further action rests with that
                        // callback.
                        service.queryStatus(new SongSwitchCallback(this));
                    }
                }
                return;

                case R.id.thunderbox_bottombar_playstatus: {
                    CallbackAdapter service = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
                    if (service != null) {
                        service.reset();
                    }
                }
                return;
                case R.id.thunderbox_bottombar_more:
                    Log.d(TAG, "更多");
                    MoreMenuPopup popup = new MoreMenuPopup(ThunderBoxActivityGroup.this);
                    return;

                default:
                    return;
            }
            Log.d(TAG, "按钮1点击");

            Log.d(TAG, "index = " + index);
            // With the two-window order, tabs 3 and 4 (index 2 and 3) fail this check, so
            // currentWindowId becomes 0, previousWindowId keeps its old value and switchTab below
            // is skipped.
            if (windowIdOrders.length > index) {
                previousWindowId = currentWindowId;
                currentWindowId = windowIdOrders[index];
            } else {
                currentWindowId = 0;
            }

            // Finds the tab position of the window being left so the animation can start from it;
            // stays -1 if that id is not in the order.
            int preIndex = -1;
            for (int i = 0; i < windowIdOrders.length; i++) {
                if (windowIdOrders[i] == previousWindowId) {
                    preIndex = i;
                    break;
                }
            }
            animateTabSwitch(preIndex, index);
            if (currentWindowId != 0)
                switchTab(currentWindowId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        setContentView(R.layout.thunderbox_acivity_group);
        super.onCreate(savedInstanceState);

        slidingPointer = (SlidingPointer) findViewById(R.id.thunderbox_topbar_slidingpointer);
        slidingPointer.setVisibility(View.VISIBLE);

        // Must precede initMenubar and setupTabs, which both read windowIdOrders; with the default
        // tables it yields [46, 47].
        updateWindowOrder();
        initMenubar(windowCount);
        // 设置初始window，要和mWindowIdOrders中的位置一致
        setupTabs(windowIdOrders, windowIdOrders[0]);
        // 初始化状态设置
        animateTabSwitch(0, 0);
        // Bits 7 and 9 match the two cases onSessionChanged handles; the listener is removed again
        // in onDestroy.
        STBSession session = STBSession.getInstance();
        if (session != null) {
            STBSession.ChangeMask mask = new STBSession.ChangeMask();
            mask.setBit(7);
            mask.setBit(9);
            STBSession.addListener(this, session, mask);
        }
        // The adapter's onStart is called once per creation, and only if the bridge already has an
        // adapter.
        CallbackAdapter service = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
        if (service != null) {
            service.onStart();
        }
    }

    @Override
    protected ViewGroup createContainer() {
        return (ViewGroup) findViewById(R.id.guangchang_custom_container);
    }

    @Override
    protected void initViews() {

    }

    // 传递的window的名字，不是中间用的缓存id
    private int findWindowIndex(int windowId) {
        // Linear scan of windowTable's first column, returning the matching row or -1 when the id
        // is absent; for example, 47 gives 1.
        int index = -1;
        for (int i = 0; i < windowTable.length; i++) {
            if (windowTable[i][0] == windowId) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns whether the count or any slot changed. Traced with the defaults: the table length 2
     * equals windowCount, a fresh int[2] of zeros is made, and the first loop writes 46 and 47
     * from windowIds (two changes). index then reaches 2, so the fill loop stops at once, giving
     * [46, 47] and true.
     */
    private boolean updateWindowOrder() {
        boolean changed = false;
        int curWindowCount = windowTable.length;
        if (curWindowCount != windowCount) {
            windowCount = curWindowCount;
            changed = true;
        }
        Log.d(TAG, "mWindowCount = " + windowCount);

        // The array is reused when its length already matches, so its slots keep their old ids and
        // only differing ids count as changes.
        if (windowIdOrders == null
                || (windowIdOrders != null && windowIdOrders.length != windowCount))
            windowIdOrders = new int[windowCount];

        // 重新组织windowCoutn个数的windowIdOrders
        int index = 0;
        if (windowIds != null && windowIds.length > 0) {
            for (int i = 0; i < windowIds.length; i++) {
                // 传递的kex是Windows的名字
                int key = findWindowIndex(windowIds[i]);
                if (key == -1)
                    continue;
                if (index >= windowCount)
                    break;
                if (windowIdOrders[index] != windowTable[key][0]) {
                    windowIdOrders[index] = windowTable[key][0];
                    changed = true;
                }
                index++;
            }
        }
        // Appends table windows not yet placed, each once, until windowCount slots are filled;
        // this covers ids left out of windowIds.
        for (int i = 0; i < windowTable.length; i++) {
            if (index >= windowCount)
                break;
            boolean exit = false;
            for (int j = 0; j < index; j++) {
                if (windowIdOrders[j] == windowTable[i][0]) {
                    exit = true;
                    break;
                }
            }
            if (!exit) {
                windowIdOrders[index] = windowTable[i][0];
                index++;
                changed = true;
            }
        }
        for (int i = 0; i < windowIdOrders.length; i++) {
            Log.d(TAG, "mWindowIdOrders[" + i + "] = " + windowIdOrders[i]);
        }
        return changed;
    }

    /**
     * The parameter windowCout decides how many tab views are shown, while the field windowCount
     * sizes the scroll view; onCreate passes the same value to both.
     */
    private void initMenubar(int windowCout) {
        menubarScroll = (TopmenuBarHorizontalScrollView) findViewById(R.id.thunderbox_menubar_scroll);
        menubarScroll.setMainViewNum(windowCount);
        menubarTabImages = menubarScroll.getMenubarTabImageViews();// thunderbox_tab_image1-4
        menubarTabTexts = menubarScroll.getMenubarTabTextViews();// thunderbox_tab_text1-4
        // Both loops run up to the smaller of the image array length and the scroll view's tab
        // count, which also bounds the text array indices.
        for (int i = 0; i < menubarTabImages.length
                && i < menubarScroll.getMenubarTabViewNum(); i++) {
            menubarTabImages[i].setOnClickListener(new TabClickListener());
            menubarTabTexts[i].setOnClickListener(new TabClickListener());
        }
        for (int i = 0; i < menubarTabImages.length
                && i < menubarScroll.getMenubarTabViewNum(); i++) {
            if (i < windowCout) {
                menubarTabImages[i].setVisibility(View.VISIBLE);
                menubarTabTexts[i].setVisibility(View.VISIBLE);
                // Only ids 46 and 47 have labels; any other id gets an empty text.
                String mdeulString = "";
                switch (windowIdOrders[i]) {
                    case 46:
                        mdeulString = "点歌";
                        break;
                    case 47:
                        mdeulString = "已点";
                        break;
                    default:
                        break;
                }
                menubarTabTexts[i].setText(mdeulString);
            } else {
                menubarTabImages[i].setVisibility(View.GONE);
                menubarTabTexts[i].setVisibility(View.GONE);
            }
        }
        // The pointer is sized to every tab view the scroll view has, not only the visible ones.
        slidingPointer.setPointedCount(menubarScroll.getMenubarTabViewNum());

        menubarBackButton = (ImageButton) findViewById(R.id.thunderbox_menubar_back);
        menubarBackButton.setOnClickListener(new TabClickListener());
        menubarSearchButton = (ImageButton) findViewById(R.id.thunderbox_menubar_search);
        menubarSearchButton.setOnClickListener(new TabClickListener());
        topMenubar = (BasicTopMenubar) findViewById(R.id.thunderbox_menubar);
        // GroupViewListener is installed here; setChangeListener later replaces it.
        topMenubar.setOnMenuBarPositionListener(new GroupViewListener(this));

        /**
         * thunderbox_bottombar_shift_channel“切换声道” thunderbox_bottombar_playstatus“重播”
         * “播放” “暂停” thunderbox_bottombar_next“切歌”
         * thunderbox_bottombar_tune“音调” thunderbox_bottombar_more“更多”
         */
        shiftChannelButton = (ImageView) findViewById(R.id.thunderbox_bottombar_shift_channel);
        shiftChannelButton.setOnClickListener(new TabClickListener());

        playStatusButton = (ImageView) findViewById(R.id.thunderbox_bottombar_playstatus);
        // Starts with the stop icon until onSessionChanged reports the pause state.
        playStatusButton.setImageResource(R.drawable.thunderbox_bottombar_stop);
        playStatusButton.setOnClickListener(new TabClickListener());

        nextButton = (ImageView) findViewById(R.id.thunderbox_bottombar_next);
        nextButton.setOnClickListener(new TabClickListener());

        tuneButton = (ImageView) findViewById(R.id.thunderbox_bottombar_tune);
        tuneButton.setOnClickListener(new TabClickListener());

        moreButton = (ImageView) findViewById(R.id.thunderbox_bottombar_more);
        moreButton.setOnClickListener(new TabClickListener());
    }

    /**
     * preIndex is the tab the highlight comes from and index the tab where it lands; onCreate
     * passes (0, 0), so the first call has no offset.
     */
    private void animateTabSwitch(int preIndex, int index) {
        Log.d(TAG, "oldIndex = " + preIndex + "   newIndex = " + index);
        // The start offset is the gap between the old and new tab left edges, so the icon first
        // appears over the old tab and slides to its own place over 200 ms. For example, lefts of
        // 0 and 120 give a start of -120. Fill-after false leaves no lasting offset.
        TranslateAnimation ta = new TranslateAnimation(
                menubarScroll.getTabLeft(preIndex)
                        - menubarScroll.getTabLeft(index), 0, 0, 0);
        showSelectedTab(menubarTabImages[index]);
        ta.setInterpolator(new AccelerateDecelerateInterpolator());
        ta.setDuration(200);
        ta.setFillAfter(false);
        menubarTabImages[index].startAnimation(ta);
        // Scrolls so the chosen tab sits one text width in from the left edge, leaving room to its
        // left.
        menubarScroll.smoothScrollTo(
                menubarScroll.getTabLeft(index)
                        - menubarTabTexts[index].getMeasuredWidth(), 0);

        // Indices 0 to 3 pass through unchanged and larger ones map back by two, for example 5 to
        // 3.
        int slidingIndex = index <= 3 ? index : index - 2;
        slidingPointer.selectIndex(slidingIndex, true);

        // 禁用当前按钮
        for (int i = 0; i < menubarTabTexts.length; i++) {
            // Disabling the selected tab's text stops clicks on the current tab, and every other
            // tab text is re-enabled.
            TextView view = menubarTabTexts[i];
            if (view != null) {
                view.setEnabled((index != i));
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected");
        onConnectedReady();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended");

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "onConnectionFailed");

    }

    private void onConnectedReady() {
    }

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
        // Checked on every resume, so returning after the box disconnects closes the group.
        super.onResume();
        // 4: connected to the box
        if (ServiceBridge.getInstance(this).getState() != 4) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        Log.d("MobclickAgent", "盒子onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so a destroyed group gets no further session
        // callbacks.
        STBSession session = STBSession.getInstance();
        if (session != null) {
            STBSession.removeListener(session, this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return false;
    }

    /**
     * Hides every icon and gives each one its text's layout params so the icons line up with their
     * labels, then shows only iconView with its padding cleared. A null iconView leaves all icons
     * hidden.
     */
    protected void showSelectedTab(ImageView iconView) {
        for (int i = 0; i < menubarTabImages.length; i++) {
            menubarTabImages[i].setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams layoutps = (LinearLayout.LayoutParams) menubarTabTexts[i]
                    .getLayoutParams();
            if (layoutps != null)
                menubarTabImages[i].setLayoutParams(layoutps);
        }
        menubarScroll.postInvalidate();
        if (iconView != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected MyViewPager createViewPager() {
        return (MyViewPager) findViewById(R.id.thunderbox_viewpager);
    }

    @Override
    public void onChildAttached(int windowId) {
        // Each known window id is paired with its own activity class and a second id, 86 or 87,
        // passed to showActivity; other ids open nothing.
        switch (windowId) {
            case 46: {
                Log.d("MobclickAgent", "切换到已录页面");
                showActivity(windowId, 86,
                        ThunderBoxDiangeTabActivity.class);
            }

            break;

            case 47: {
                Log.d("MobclickAgent", "切换到已点页面");
                showActivity(windowId, 87,
                        ThunderBoxYidianTabActivity.class);
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onWindowCreated(int windowId) {
        // The menu bar is hidden while a child window is open and shown again in
        // onWindowDestroyed, while onWindowPaused uses showMenubarDirectly instead.
        topMenubar.hideMenubar();
    }

    /**
     * Synchronized because onPageScrollStateChanged also calls it directly when a swipe begins.
     */
    @Override
    public synchronized void onWindowDestroyed(int windowId) {
        topMenubar.showMenubar();
    }

    @Override
    public void onWindowPaused(int windowId) {
        topMenubar.showMenubarDirectly();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 1 is the start of a drag. Calling onWindowDestroyed for the current child brings
        // the menu bar back as soon as a swipe begins.
        switch (state) {
            case 0: // 滑动结束
                Logger2.debug(TAG, "滑动结束");
                break;

            case 1: // 滑动开始
                Logger2.debug(TAG, "滑动开始");
                onWindowDestroyed(getCurrentChildId());
                break;

            case 2: // 惯性滑动
                Logger2.debug(TAG, "惯性滑动");
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onChildDeselected(int windowId) {
        // 刷新栏目导航
        int newIndex = -1;// newIndex表示选中的活动窗口坐标
        int oldIndex = -1;// oldIndex表示上次窗口坐标
        // Finds the tab positions of the newly selected window and of getCurrentId(), stopping
        // once both are found; either one stays -1 if its id is absent.
        Logger2.debug(TAG, "   onPageSelected arg0 = " + windowId + "    perwindowsID = " + getCurrentId());
        for (int i = 0; i < windowIdOrders.length; i++) {
            if (windowIdOrders[i] == windowId) {
                newIndex = i;
            }
            if (windowIdOrders[i] == getCurrentId()) {
                oldIndex = i;
            }
            if (newIndex >= 0 && oldIndex >= 0) {
                break;
            }
        }

        // Only currentWindowId is updated here; previousWindowId changes only on tab clicks.
        currentWindowId = windowId;
        animateTabSwitch(oldIndex, newIndex);
    }

    @Override
    public boolean isGroupActive() {
        // Reports the group as active while its top menu bar is hidden, and false before the menu
        // bar has been found.
        if (topMenubar != null) {
            return topMenubar.isHiddenNow();
        }
        return false;
    }

    @Override
    public void setChangeListener(AbstractActivityGroup.ActivityChangeListener listener) {
        // Replaces the GroupViewListener installed in initMenubar, and does nothing before that
        // point.
        if (topMenubar != null) {
            topMenubar.setOnMenuBarPositionListener(listener);
        }
    }

    @Override
    public void onWindowSelected() {
        super.onWindowSelected();
    }

    @Override
    public void onWindowUnfocused() {
        super.onWindowUnfocused();
        Log.d("MobclickAgent", "失去广场窗口");
    }

    @Override
    public void onSessionChanged(int what) {
        // Code 7 refreshes the play/pause icon from isPaused, and code 9 sets the channel icon
        // from isShuffle. Other codes, or a missing session, change nothing.
        STBSession session = STBSession.getInstance();
        if (session != null) {
            switch (what) {
                case 7:
                    if (session.isPaused()) {
                        playStatusButton
                                .setImageResource(R.drawable.thunderbox_bottombar_play);
                    } else {
                        playStatusButton
                                .setImageResource(R.drawable.thunderbox_bottombar_stop);
                    }
                    break;
                case 9:
                    if (session.isShuffle()) {
                        shiftChannelButton
                                .setImageResource(R.drawable.thunderbox_bottombar_origin);
                    } else {
                        shiftChannelButton
                                .setImageResource(R.drawable.thunderbox_bottombar_accompany);
                    }
                    break;
            }
        }
    }

}
