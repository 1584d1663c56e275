/*
 * Hosts three chorus windows in a pager-backed activity group: 30 (hot), 31 (request) and 32
 * (invited). Tab buttons, a sliding pointer and one shared search box sit above them. onCreate
 * opens the window named by "initPage" and lists only 30 and 31 for guests; onRestart adds 32 once
 * the account becomes normal. onChildAttached pushes the child activity for a window id, and
 * onChildDeselected keeps the tab highlight, currentTab and currentWindowId in step with the shown
 * window while ending the previous window's search. Search cycles through two states in
 * searchState: submitSearch hands the trimmed keyword to the current window's top activity and
 * turns the button into clear, and a second press empties the box.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.MyViewPager;
import com.pelmezo.ktvdaren.model.SlidingPointer;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.AccountManager.AccountState;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

public class ChorusActivityGroup extends BasicActivityGroup implements
        View.OnClickListener {
    private Button invitedButton;
    private MyViewPager viewPager;

    private View topBarBack;
    private Button requestButton, hotButton;
    private EditText searchEdit;
    ImageView searchButton;
    private TextWatcher searchWatcher;
    /**
     * True only while onChildDeselected empties the search box, marking that text change as coming
     * from a window switch rather than typing.
     */
    boolean clearingSearch;
    private int searchTab;
    /**
     * 0: the search button shows the go icon and submits; 1: a search was submitted, the button
     * shows the clear icon and a press empties the box.
     */
    int searchState = 0;
    private String searchKeyword;
    private InputMethodManager inputMethodManager;

    /**
     * Shared by the search button and the search box itself; a click on the box forces focus and
     * the soft keyboard and moves the cursor to the end of the text.
     */
    public class SearchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.chorus_search_btn:
                    // State 0 submits; state 1 resets to the go icon and empties the box, so the
                    // next press submits again.
                    if (searchState == 0) {
                        submitSearch();
                    } else if (searchState == 1) {
                        searchState = 0;
                        searchButton
                                .setBackgroundResource(R.drawable.diange_searchbar_go);
                        searchEdit.getEditableText().clear();
                    }

                    break;
                case R.id.chorus_search_py:
                    // Focus and the keyboard are requested only when both the input manager and
                    // the box exist.
                    if (inputMethodManager != null && searchEdit != null) {
                        Logger2.debug("ChorusActivityGroup", "点击检索框拼音窗口选中，焦点获取");

                        searchEdit.setFocusable(true);
                        searchEdit.requestFocus();
                        searchEdit.requestFocusFromTouch();
                        inputMethodManager.showSoftInput(searchEdit, 0);

                    }
                    searchKeyword = searchEdit.getText().toString();
                    searchEdit.setSelection(searchKeyword.length());

                    break;
            }

        }
    }

    private SlidingPointer submenuPointer;
    private Bundle extras;
    private boolean normalUser;
    private int userId = 0;

    private int currentWindowId;
    /**
     * Window ids shown as tabs: 30 and 31 for guests, 30, 31 and 32 otherwise.
     */
    private int[] tabIds = null;

    // 窗口 30 为热门合唱，31 为合唱请求，32 为合唱邀请
    private void selectTab(int oldCurId, int curId) {
        if (curId == 30) {
            currentTab = 2;
            hotButton.setTextColor(getResources().getColor(
                    R.color.menubar_sub_tab_txt_selected));
            requestButton.setTextColor(getResources().getColor(
                    R.color.menubar_sub_tab_txt));
            invitedButton.setTextColor(getResources().getColor(
                    R.color.menubar_sub_tab_txt));

            submenuPointer.selectIndex(0, curId != oldCurId);

        } else if (curId == 31) {
            currentTab = 0;
            requestButton.setTextColor(getResources().getColor(
                    R.color.menubar_sub_tab_txt_selected));
            invitedButton.setTextColor(getResources().getColor(
                    R.color.menubar_sub_tab_txt));
            hotButton.setTextColor(getResources().getColor(
                    R.color.menubar_sub_tab_txt));

            submenuPointer.selectIndex(1, curId != oldCurId);

        } else if (curId == 32) {
            currentTab = 1;
            invitedButton.setTextColor(getResources().getColor(
                    R.color.menubar_sub_tab_txt_selected));
            requestButton.setTextColor(getResources().getColor(
                    R.color.menubar_sub_tab_txt));
            hotButton.setTextColor(getResources().getColor(
                    R.color.menubar_sub_tab_txt));

            submenuPointer.selectIndex(2, curId != oldCurId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that views looked up while the base class
        // sets up, such as the pager and container, already exist.
        setContentView(R.layout.chorus_activity);
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        if (extras != null) {
            userId = extras.getInt("UserID", 0);
        }
        // Whether the account was normal at creation; onRestart checks this so it adds the invited
        // tab only once.
        normalUser = AccountManager.getInstance().getState() == AccountState.NORMAL;

        searchEdit = (EditText) findViewById(R.id.chorus_search_py);
        searchEdit.setOnClickListener(new SearchClickListener());
        searchEdit.setOnKeyListener(new EnterKeyListener(this));

        searchWatcher = new SearchTextWatcher2(this);
        searchEdit.addTextChangedListener(searchWatcher);

        searchButton = (ImageView) findViewById(R.id.chorus_search_btn);
        searchButton.setOnClickListener(new SearchClickListener());

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The first window comes from "initPage", default 30. Passing it as both old and new id
        // selects its tab with the changed flag false; 31, for example, highlights the request
        // button and sets currentTab to 0.
        int curAtyID = getIntent().getIntExtra("initPage", 30);

        selectTab(curAtyID, curAtyID);

        // Guests get no invited window, matching the hidden button and two-slot pointer set in
        // initViews.
        if (AccountManager.getInstance().getState() == AccountState.GUEST) {
            tabIds = new int[] { 30, 31 };
        } else {
            tabIds = new int[] { 30, 31, 32 };
        }
        setupTabs(tabIds, curAtyID);

        TextView titleBarText = (TextView) this
                .findViewById(R.id.topbar_txt_title);

        titleBarText.setText(R.string.activity_title_chorus);
        // Added to ActivityStack here and removed again in onDestroy.
        ActivityStack.add(this);
    }

    @Override
    protected MyViewPager createViewPager() {
        // Looked up once and cached, so repeated calls return the same pager.
        if (viewPager == null) {
            viewPager = (MyViewPager) findViewById(R.id.chorus_viewpager);
        }
        return viewPager;
    }

    @Override
    protected void onRestart() {
        // Runs only when the account was not normal at creation but is now. Views are bound again,
        // the invited tab and the third pointer slot are added, and tabs are rebuilt on the window
        // last recorded by onChildDeselected. normalUser is then set so this does not repeat.
        if (!normalUser
                && AccountManager.getInstance().getState() == AccountState.NORMAL) {
            initViews();
            invitedButton.setVisibility(View.VISIBLE);
            submenuPointer.setPointedCount(3);
            tabIds = new int[] { 30,
                    31, 32 };
            Log.d("ChorusActivityGroup", "curAtyID = " + currentWindowId);
            setupTabs(tabIds, currentWindowId);
            normalUser = true;
            selectTab(currentWindowId, currentWindowId);
        }
        super.onRestart();
    }

    @Override
    public void onChildAttached(int childId) {
        // Each child gets a fresh bundle with the user id from the launching intent, 0 if none was
        // given; ids other than 30, 31 and 32 push nothing.
        extras = new Bundle();
        extras.putInt("UserID", userId);

        switch (childId) {
            case 30:
                pushActivity(childId, 65,
                        ChorusRequestHotActivity.class, extras);
                break;
            case 31:
                pushActivity(childId, 66,
                        ChorusRequestActivity.class, extras);
                break;
            case 32:
                pushActivity(childId, 67,
                        ChorusInvitedActivity.class, extras);
                break;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            // Going by the log text, state is the pager scroll state. 0 means the
            // scroll ended, 1 that it started, and 2 that it is settling.
            case 0:
                com.pelmezo.ktvdarenlib.util.Logger2.debug("ChorusActivityGroup", "滑动结束");
                break;
            case 1:
                com.pelmezo.ktvdarenlib.util.Logger2.debug("ChorusActivityGroup", "滑动开始");
                // At drag start, the id of the child now shown is handed to onWindowDestroyed.
                int currentId = getCurrentChildId();
                onWindowDestroyed(currentId);
                break;
            case 2:
                com.pelmezo.ktvdarenlib.util.Logger2.debug("ChorusActivityGroup", "惯性滑动");
                break;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onChildDeselected(int windowId) {

        // windowId is the window being shown; it is stored for onRestart and drives the tab
        // highlight.
        Log.d("ChorusActivityGroup", "curWindowsId = " + windowId);
        currentWindowId = windowId;
        // 如果前面有搜索条件,将输入框清空
        int oldCurId = getCurrentId();

        selectTab(oldCurId, windowId);

        // When the window really changes, any search still active in the other window's top
        // activity is ended. The icon and searchState are reset too, so the new window starts with
        // no keyword.
        if (oldCurId != windowId) {
            Activity activityToDestroy = getTopActivity(oldCurId);
            if (activityToDestroy instanceof ChorusRequestActivity) {
                if (((ChorusRequestActivity) activityToDestroy).isSearching()) {
                    ((ChorusRequestActivity) activityToDestroy).endSearch();
                }
            } else if (activityToDestroy instanceof ChorusInvitedActivity) {
                if (((ChorusInvitedActivity) activityToDestroy).isSearching()) {
                    ((ChorusInvitedActivity) activityToDestroy).endSearch();
                }
            } else if (activityToDestroy instanceof ChorusRequestHotActivity) {
                if (((ChorusRequestHotActivity) activityToDestroy)
                        .isKeywordSearch()) {
                    ((ChorusRequestHotActivity) activityToDestroy).endSearch();
                }
            }
            searchButton.setBackgroundResource(R.drawable.diange_searchbar_go);
            // Clearing the editable fires the text watcher at once, so the flag is set only around
            // that single call.
            clearingSearch = true;
            searchEdit.getEditableText().clear();
            clearingSearch = false;
            searchState = 0;
        }

    }

    @Override
    protected ViewGroup createContainer() {
        return (ViewGroup) findViewById(R.id.chorus_container);
    }

    @Override
    protected void initViews() {
        requestButton = (Button) findViewWithTouch(R.id.chorus_bttn_request);
        invitedButton = (Button) findViewWithTouch(R.id.chorus_bttn_invited);
        hotButton = (Button) findViewWithTouch(R.id.chorus_bttn_hot);
        topBarBack = findViewWithTouch(R.id.topbar_btn_back);
        topBarBack.setOnClickListener(this);
        hotButton.setOnClickListener(this);
        invitedButton.setOnClickListener(this);
        requestButton.setOnClickListener(this);
        // 初始化指向图层
        submenuPointer = (SlidingPointer) findViewById(R.id.chorus_topbar_submenu_slidingpointer);
        // Guests get the invited button hidden and a two-slot pointer, and all others get three
        // slots. onRestart calls this again after a guest becomes a normal user.
        if (AccountManager.getInstance().getState() == AccountState.GUEST) {
            invitedButton.setVisibility(View.GONE);
            submenuPointer.setPointedCount(2);
        } else {
            invitedButton.setVisibility(View.VISIBLE);
            submenuPointer.setPointedCount(3);
        }

    }

    @Override
    protected void onDestroy() {
        ActivityStack.remove(this);
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouch(v, event);
    }

    @Override
    public void onWindowCreated(int windowId) {

    }

    @Override
    public void onWindowDestroyed(int windowId) {

    }

    @Override
    public void onWindowPaused(int windowId) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng MobclickAgent's onResume and onPause are paired with this activity's resume and
        // pause, each after the super call.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    /**
     * Tab buttons switch to windows 30, 31 and 32; the back button closes the whole group.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chorus_bttn_hot:
                currentTab = 0;
                switchTab(30);
                break;
            case R.id.chorus_bttn_request:
                currentTab = 0;
                switchTab(31);
                break;
            case R.id.chorus_bttn_invited:
                currentTab = 1;
                switchTab(32);
                break;
            case R.id.topbar_btn_back:
                finish();
                break;

        }

    }

    /**
     * Tells which window gets a search: 0 request, 1 invited, 2 hot, as set by selectTab.
     * submitSearch checks it against the top activity's type.
     */
    private int currentTab;

    final void submitSearch() {
        searchKeyword = searchEdit.getText().toString();

        // A blank or whitespace-only keyword shows a toast and leaves searchState, the icon and
        // the text unchanged.
        if (searchKeyword.trim().equals("")) {
            ToastUtils.showShort(this, "亲,还没有输入内容哦");
            return;
        }
        // The box keeps the untrimmed text with the cursor at its end, while the child gets the
        // trimmed keyword; "  abc " searches for "abc".
        searchEdit.setText(searchKeyword);
        searchEdit.setSelection(searchKeyword.length());

        searchState = 1;
        searchButton.setBackgroundResource(R.drawable.diange_searchbar_clear);
        // 应该在当前窗口的hostActivity 里寻找接收检索类
        Activity activityToSearch = getTopActivity(getCurrentKey());
        Logger2.debug("ChorusActivityGroup", "activity = " + activityToSearch.toString());
        // The keyword goes to the top activity only when currentTab and that activity's type
        // agree; for any other pairing no child search is started.
        if (currentTab == 0 && activityToSearch instanceof ChorusRequestActivity) {
            searchTab = 0;
            ((ChorusRequestActivity) activityToSearch).search(searchKeyword
                    .trim());
        } else if (currentTab == 1
                && activityToSearch instanceof ChorusInvitedActivity) {
            searchTab = 1;
            ((ChorusInvitedActivity) activityToSearch).search(searchKeyword
                    .trim());
        } else if (currentTab == 2
                && activityToSearch instanceof ChorusRequestHotActivity) {
            searchTab = 2;
            ((ChorusRequestHotActivity) activityToSearch)
                    .search(searchKeyword.trim());
        }
    }

}
