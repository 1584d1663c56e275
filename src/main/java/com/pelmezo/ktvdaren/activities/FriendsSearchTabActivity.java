/*
 * Shows the user's friend list so they can pick up to 10 friends, and hands the picks back to the
 * caller as result extras when the screen is left. The one list view swaps between three adapters:
 * the full friend list with a letter sidebar, local search results that end in a "search online"
 * row, and paged online results loaded when the footer scrolls into view. FriendListAdapter fills
 * the shared letterIndexMap, and the letter bar, findPosition and insertFriend read it to jump to
 * or search within one initial's range. SelectedFriendsAdapter holds the chosen friends; both list
 * adapters ask it whether to draw a checkmark, and it feeds the gallery in pages of five. A search
 * is run by posting refreshTask on the handler with a 200 ms delay, and a "download_friends_file"
 * broadcast reloads the friend list.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.FriendItemView;
import com.pelmezo.ktvdaren.model.FriendSelectedGallery;
import com.pelmezo.ktvdaren.model.FriendSelectedItemView;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.MyLetterListView;
import com.pelmezo.ktvdaren.model.PinyinSearchListView;
import com.pelmezo.ktvdaren.model.PullnReleaseContainer;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdarenlib.database.FriendsListHelper;
import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.PinyinUtil;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择好友界面
 */
public class FriendsSearchTabActivity extends Activity implements AbsListView.OnScrollListener {

    /**
     * Built in initViews and again whenever the download broadcast arrives; its constructor writes
     * into letterIndexMap, so that map must exist first.
     */
    private FriendListAdapter friendAdapter;

    /**
     * Shows friendAdapter or searchAdapter, depending on mode; positions passed to setSelection
     * must come from whichever adapter is installed.
     */
    PinyinSearchListView listView;// 好友列表

    /**
     * One instance serves both local and online results; switchMode creates it on first use and
     * then only changes its searchMode.
     */
    SearchResultAdapter searchAdapter;

    EditText searchEdit; // 输入框

    private ImageView searchGoButton; // 前往按钮

    private ImageView searchClearButton; // 清除按钮

    LoadingDataProgress loadingProgress; // 正在搜索效果

    private InputMethodManager inputMethodManager;

    /**
     * Holds what hideSoftInputFromWindow returned on the last touch below the search area; true
     * means that touch only closed the keyboard and was not passed on.
     */
    private boolean keyboardHidden;

    ListFooterLoadView footerView; // 列表底部加载视图

    PullnReleaseContainer pullContainer; // 下拉刷新

    /**
     * Each value is {first position, end position (exclusive)} of one initial's run in the friend
     * list; the end is friends.size() until a later initial closes the run.
     */
    private HashMap<String, Integer[]> letterIndexMap; // 按照26个字母建立索引

    private MyLetterListView letterBar; // 首字母索引

    private SelectedFriendsAdapter selectedAdapter; // 选中好友列表

    private FriendSelectedGallery selectedGallery;

    /**
     * Read from the "returnFullData" extra; when true, the result also carries the selected
     * ChatUser list under "fulldata".
     */
    private boolean returnFullData;

    /**
     * loadFriends sends this as the KeyWord parameter; the clear button and picking a search
     * result reset it to an empty string.
     */
    String keyword ="";

    /**
     * Schedules refreshTask; each caller removes the pending run before posting, so several
     * requests within 200 ms collapse into one search.
     */
    Handler handler = new Handler();

    /**
     * Registered at the end of initViews and unregistered in onDestroy.
     */
    private DownloadReceiver downloadReceiver = new DownloadReceiver();

    /** **************状态参数********************* */

    /**
     * 好友列表形式显示
     */
    final int ADAPTER_FRIENDLIST = 0x00;

    /**
     * 本地检索结果
     */
    final int ADAPTER_SEARCH_LOCAL = 0x01;

    /**
     * 去网路查找
     */
    final int ADAPTER_SEARCH_NET = 0x02;

    /**
     * 当前Model 0 好友列表形式显示 1 本地检索结果 2 去网路上查找
     */
    int mode = ADAPTER_FRIENDLIST;

    /** **************状态参数********************* */

    volatile int scrollState; // 滚动条状态

    /**
     * Sets the layout, creates the letter index map, wires up every view, then adds this activity
     * to ActivityStack; onDestroy removes it again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friendsearch_activity);
        // This must run before initViews, because initViews creates FriendListAdapter, whose
        // buildLetterIndex reads and writes this map.
        letterIndexMap = new HashMap<String, Integer[]>();

        initViews();
        // 加入Activity栈
        ActivityStack.add(this);

    }

    /**
     * 滑动到特定的联系人
     */
    public void scrollToFriend(int index) {
        // index is a position in the selected list (newest first), not in the friend list; an
        // out-of-range index does nothing.
        if (index >= 0 && index < selectedAdapter.selectedSize()) {
            Object object = selectedAdapter.getItem(index);
            if (object != null && object instanceof ChatUser) {
                // Looks up the friend's row in the full friend list; -1 (friend not in the list)
                // leaves the view as it is.
                int reposition = friendAdapter.findPosition((ChatUser) object);
                if (reposition >= 0) {
                    // The position comes from friendAdapter, so the list must show that adapter
                    // before setSelection; otherwise it would land on a row of the search results.
                    if (!(listView.getAdapter() instanceof FriendListAdapter)) {
                        switchMode(ADAPTER_FRIENDLIST);
                    }
                    listView.setSelection(reposition);
                }
            }
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        Intent i = getIntent();
        // The caller decides with this extra whether the result carries full ChatUser objects or
        // only names and ids.
        returnFullData = i.getBooleanExtra("returnFullData", false);

        pullContainer = (PullnReleaseContainer) findViewById(R.id.friendsearch_container);
        pullContainer.setTopTolerance(0);
        pullContainer.setmBttmTolerence(0);
        pullContainer.setCanPullUpLongList(false);

        listView = (PinyinSearchListView) findViewById(R.id.friendsearch_listview);
        // The footer is added before setAdapter, which older ListView versions require. It stays
        // hidden outside online search, where switchMode makes it visible.
        footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(
                R.layout.list_footer_loader_view, null);
        footerView.hideAll();
        footerView.setOnClickListener(new SearchFooterLoadListener(this));
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        // Normally null at this point; the check avoids replacing an adapter that already exists.
        if (friendAdapter == null) {
            friendAdapter = new FriendListAdapter();
        }
        listView.setAdapter(friendAdapter);
        listView.setOnScrollListener(this);

        searchEdit = (EditText) findViewById(R.id.friendsearch_search_py);
        // One listener class serves the search box, the go button, the clear button and the back
        // button, and tells them apart by view id.
        searchEdit.setOnClickListener(new SearchClickListener());

        searchGoButton = (ImageView) findViewById(R.id.friendsearch_search_go);
        searchGoButton.setOnClickListener(new SearchClickListener());

        searchClearButton = (ImageView) findViewById(R.id.friendsearch_search_clear);
        searchClearButton.setOnClickListener(new SearchClickListener());

        findViewById(R.id.topbar_btn_back).setOnClickListener(new SearchClickListener());
        TextView title = (TextView) findViewById(R.id.topbar_txt_title);
        title.setText("选择好友");

        letterBar = (MyLetterListView) findViewById(R.id.friendsearch_letterbar);
        letterBar.setOnTouchingLetterChangedListener(new LetterTouchListener());
        findViewById(R.id.friendsearch_acivity).setBackgroundResource(R.drawable.new_set_bg);
        findViewById(R.id.friendsearch_acivity).setPadding(0, 0, 0, 0);


        // The focus listener and text watcher both receive this activity, so typing can switch
        // modes and schedule searches through it.
        searchEdit.setSelection(0);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        searchEdit.setOnFocusChangeListener(new SearchFocusListener(this));
        searchEdit.addTextChangedListener(new SearchTextWatcher3(this));

        selectedGallery = (FriendSelectedGallery) findViewById(R.id.friendsearch_selected_gallery);
        // Must come after selectedGallery is found, because the constructor sets the gallery's
        // visibility.
        selectedAdapter = new SelectedFriendsAdapter();
        // 初始化已选择的好友
        Serializable selected = i.getSerializableExtra("preSelected");
        if (selected != null) {
            ArrayList<ChatUser> list = (ArrayList<ChatUser>) selected;
            int size = list.size();
            if(size>0){

                for(int j = 0;j<size;j++){
                    selectedAdapter.addSelected(list.get(j));
                }
            }
        }
        // The gallery gets its adapter only after the preselected friends are added, so its first
        // layout already shows them.
        selectedGallery.setAdapter(selectedAdapter);
        selectedGallery.setContext(FriendsSearchTabActivity.this);
        selectedGallery.setSelection(0);
        selectedGallery.setBufferScreenChildrenNum(3);
        selectedGallery.setRefreshScreenChildrenNum(2);
        selectedGallery.setFlingAcceleratedspeed(12.8f);
        // Five children per screen matches the five friends per page that
        // SelectedFriendsAdapter.getCount and getView use.
        selectedGallery.setScreenItemChildrenNum(5);
        selectedGallery.setScrollViewStyle(1);

        loadingProgress = (LoadingDataProgress) findViewById(R.id.loading);

        // INVISIBLE keeps the indicator's space in the layout until a search shows it.
        loadingProgress.setVisibility(View.INVISIBLE);

        // Paired with unregisterReceiver in onDestroy; DownloadReceiver reloads the friend list
        // from FriendsListHelper when this action arrives.
        IntentFilter intentFilter = new IntentFilter("download_friends_file");
        registerReceiver(downloadReceiver, intentFilter);

    }



    /**
     * 切换Adapter
     *
     * @param mode
     */
    public void switchMode(int mode) {
        // The mode field is set even when the adapter already matches. Each branch replaces the
        // adapter only if a different one is installed, so repeated calls do not reset the scroll
        // position.
        this.mode = mode;
        switch (this.mode) {
            case ADAPTER_FRIENDLIST:
                Log.d("FriendSearchTabActivity", "设置好友adapter");
                if (!(listView.getAdapter() instanceof FriendListAdapter)) {
                    if (friendAdapter == null) {
                        friendAdapter = new FriendListAdapter();
                    }
                    Log.d("FriendSearchTabActivity", "设置好友adapter 1 ");
                    if (footerView != null) {
                        footerView.setVisibility(View.GONE);
                    }
                    Log.d("FriendSearchTabActivity", "设置好友adapter 2 ");

                    if (letterBar != null) {
                        letterBar.setVisibility(View.VISIBLE);
                    }
                    // The footer and letter bar are changed only when the adapter actually
                    // changes; calling this again while already in friend list mode leaves both as
                    // they are.
                    listView.setAdapter(friendAdapter);
                }
                break;
            case ADAPTER_SEARCH_LOCAL:
                Log.d("FriendSearchTabActivity", "ADAPTER_SEARCH_LOCAL 1");
                if (!(listView.getAdapter() instanceof SearchResultAdapter)) {
                    Log.d("FriendSearchTabActivity", "ADAPTER_SEARCH_LOCAL 2");
                    // Created once and reused. The mode that counts is the one set by
                    // setSearchMode below, which runs on every call because the same instance
                    // serves both search modes.
                    if (searchAdapter == null) {
                        Log.d("FriendSearchTabActivity", "ADAPTER_SEARCH_LOCAL 3");
                        searchAdapter = new SearchResultAdapter(ADAPTER_SEARCH_LOCAL);
                    }
                    listView.setAdapter(searchAdapter);
                }
                Log.d("FriendSearchTabActivity", "ADAPTER_SEARCH_LOCAL 5");
                // Local mode makes getCount report one extra row, the "search online" entry at the
                // end.
                searchAdapter.setSearchMode(ADAPTER_SEARCH_LOCAL);
                if (footerView != null) {
                    footerView.setVisibility(View.GONE);
                }
                if (letterBar != null) {
                    letterBar.setVisibility(View.GONE);
                }
                Log.d("FriendSearchTabActivity", "ADAPTER_SEARCH_LOCAL 5");
                break;
            case ADAPTER_SEARCH_NET:
                if (!(listView.getAdapter() instanceof SearchResultAdapter)) {
                    // switch 2 search adapter
                    if (searchAdapter == null) {
                        searchAdapter = new SearchResultAdapter(ADAPTER_SEARCH_NET);
                    }
                    listView.setAdapter(searchAdapter);
                }
                searchAdapter.setSearchMode(ADAPTER_SEARCH_NET);
                // The footer normally exists already from initViews; this branch only builds one
                // if it is missing, and gives it a different click listener.
                if (footerView == null) {
                    footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(
                            R.layout.list_footer_loader_view, null);
                    footerView.setOnClickListener(new SearchFooterClickListener2(this));
                    footerView.hideAll();
                    listView.addFooterView(footerView);
                }

                // A visible footer is what lets onScroll request the next page with
                // loadFriends(null, 1) in this mode.
                if (footerView != null) {
                    footerView.setVisibility(View.VISIBLE);
                }
                if (letterBar != null) {
                    letterBar.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 刷新数据并显示搜索进度条
     */
    public void showSearching() {
        // Redrawing the friend list first brings its checkmarks in line with the current
        // selection.
        if (friendAdapter != null) {
            friendAdapter.notifyDataSetChanged();
        }
        loadingProgress.setEnable(true);

        if (loadingProgress != null && loadingProgress.isEnabled()) {
            loadingProgress.showLoading("检索中，请稍等…", 0);
        }
        // Removing before posting makes a new request replace any pending one, so only the last
        // request within 200 ms runs.
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 200);
        }
    }

    /**
     * 保存选择返回
     */
    @Override
    public void onBackPressed() {
        // Without a selected adapter no result is set, and the caller gets the default
        // RESULT_CANCELED.
        if (selectedAdapter != null) {
            Intent intent = new Intent();
            // NameList and IdList are parallel String arrays in the same order, newest selection
            // first.
            intent.putExtra("NameList", selectedAdapter.getSelectedNames());
            intent.putExtra("IdList", selectedAdapter.getSelectedIds());
            if (returnFullData) {
                intent.putExtra("fulldata", selectedAdapter.getSelectedFriends());
            }
            this.setResult(RESULT_OK, intent);
        }
        this.finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returns true without dispatching when the touch only closed the keyboard, so that tap
        // never reaches the list.
        boolean ret = true;
        int[] xy = new int[2];
        listView.getLocationOnScreen(xy);
        int[] mylocation = new int[2];
        pullContainer.getLocationOnScreen(mylocation);

        Logger2.log("FriendSearchTabActivity", " mListView = " + xy[1] + "    mPullnReleaseContainer = "
                + mylocation[1]);
        // Compares the touch's y with the list's offset from the top of the pull container. For
        // example, a list top at screen y 300 and a container top at 200 give a threshold of 100,
        // so a touch at y 150 counts as being in the list area.
        if (ev.getY() > (xy[1] - mylocation[1])) {
            keyboardHidden = false;
            if (inputMethodManager != null) {
                keyboardHidden = inputMethodManager.hideSoftInputFromWindow(
                        searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Making the search box unfocusable stops it from taking focus back; tapping the
                // box runs SearchClickListener, which makes it focusable again.
                searchEdit.setFocusable(false);
            }
            // hideSoftInputFromWindow returns false when no keyboard was shown, and only then is
            // the touch passed on as usual.
            if (!keyboardHidden) {
                ret = super.dispatchTouchEvent(ev);
            }
        } else {
            ret = super.dispatchTouchEvent(ev);
        }
        return ret;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored as volatile so it can be read off the UI thread; only the last reported state is
        // kept.
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        // A footer row has the list as its parent only while it is laid out among the visible
        // children. The check below fires once that row, scrolled fully into view, reaches the
        // bottom of the list.
        if (footerView != null) {
            // 底部加载视图完全显示时加载下一页
            if (footerView.getParent() == listView
                    && listView.getChildAt(listView.getChildCount() - 1).getBottom() >= listView.getHeight()) {
                // Status 0 is the only state that starts a load, and showLoading moves the footer
                // out of it. This means a load starts once per status change, not once per scroll
                // callback.
                if (footerView.getStatus() == 0) {
                    footerView.showLoading();
                    // Only the online search pages; in the other modes the footer is hidden and
                    // nothing is requested.
                    if (searchAdapter != null && mode == ADAPTER_SEARCH_NET) {
                        searchAdapter.loadFriends(null, 1);
                    }
                }
            } else {
                // 取消提示
                if (footerView.getStatus() == 2
                        || footerView.getStatus() == 3) {
                    footerView.hideAll();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        Logger2.log("FriendSearchTabActivity", "onStart");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        Logger2.log("FriendSearchTabActivity", "onReStart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Logger2.log("FriendSearchTabActivity", "onResume");
        super.onResume();
        // The analytics agent's onResume and onPause calls are paired, one in each of these two
        // lifecycle methods.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        Logger2.log("FriendSearchTabActivity", "onPause");
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        Logger2.log("FriendSearchTabActivity", "onDestroy");
        // Matches the registerReceiver call in initViews.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }

        // Matches ActivityStack.add in onCreate.
        ActivityStack.remove(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        Logger2.log("FriendSearchTabActivity", "finish");
        // 如果软键盘显示，则将其关闭
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.finish();
    }

    /**
     * 拼音检索按钮响应区
     */
    public class SearchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Chooses the action by the id of the clicked view; all four views share this one
            // listener class.
            switch (v.getId()) {
                case R.id.friendsearch_search_py:
                    // 搜索响应区
                    Logger2.log("FriendSearchTabActivity", "搜索!");
                    if (inputMethodManager != null && searchEdit != null) {
                        Logger2.log("FriendSearchTabActivity", "点击检索框拼音窗口选中，焦点获取");
                        // Undoes setFocusable(false) from dispatchTouchEvent before asking for
                        // focus and showing the keyboard.
                        searchEdit.setFocusable(true);
                        searchEdit.requestFocus();
                        searchEdit.requestFocusFromTouch();
                        inputMethodManager.showSoftInput(searchEdit, 0);
                    }
                    keyword = searchEdit.getText().toString();
                    // Writing the text back fires the text watcher again and moves the cursor to
                    // the end. For example, with "zh" typed, the cursor ends at position 2.
                    searchEdit.setText(keyword);
                    searchEdit.setSelection(keyword.length());
                    break;
                case R.id.friendsearch_search_go:
                    // 提交查询
                    Logger2.log("FriendSearchTabActivity", "按下检索按钮");
                    keyword = searchEdit.getText().toString();
                    // Text that is empty or only spaces starts no search; anything else is passed
                    // to showSearching, which schedules the search.
                    if (!keyword.trim().equals("")) {
                        searchEdit.setText(keyword);
                        searchEdit.setSelection(keyword.length());
                        showSearching();
                    }
                    break;
                case R.id.friendsearch_search_clear:
                    // 清除查询内容
                    keyword = "";
                    searchEdit.setText(keyword);
                    searchEdit.setSelection(keyword.length());
                    switchMode(ADAPTER_FRIENDLIST);
                    break;
                case R.id.topbar_btn_back:
                    // Builds the same result as onBackPressed, so the top bar back button and the
                    // system back key return the same data.
                    if (selectedAdapter != null) {
                        Intent intent = new Intent();
                        intent.putExtra("NameList", selectedAdapter.getSelectedNames());
                        intent.putExtra("IdList", selectedAdapter.getSelectedIds());
                        if (returnFullData) {
                            intent.putExtra("fulldata", selectedAdapter.getSelectedFriends());
                        }
                        FriendsSearchTabActivity.this.setResult(RESULT_OK, intent);
                    }
                    FriendsSearchTabActivity.this.finish();
                    break;
            }
        }
    }

    /**
     * sidebar 字母索引触发事件
     */
    private class LetterTouchListener implements
            MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onLetterChanged(String s, float y, float height) {
            Log.d("FriendSearchTabActivity", "s = " + s);
            // The sidebar's "@" entry is looked up under the "最近联系人" key, so it jumps only if some
            // friend's initial is exactly that string.
            if (s.equals("@")) {
                s = "最近联系人";
            }
            // index[0] is the first row of that initial. For example, with initials A, A, B, B, C,
            // touching B selects position 2. A letter with no friends finds no entry and does
            // nothing.
            Integer[] index = letterIndexMap.get(s);
            if (index != null && index.length > 0) {
                int position = index[0];
                Log.d("FriendSearchTabActivity", "position = " + position);
                listView.setSelection(position);
            } else {
                Log.d("FriendSearchTabActivity", "条件不符合");
            }
        }

        @Override
        public void onCancel() {
        }

    }

    /**
     * 好友数据更新广播接收器
     */
    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Builds a new adapter, which reloads friends and rebuilds the letter index, and
            // installs it directly. It does not go through switchMode, so mode, the footer and the
            // letter bar are left as they were.
            if ("download_friends_file".equals(intent.getAction())) {
                friendAdapter = new FriendListAdapter();
                listView.setAdapter(friendAdapter);
            }
        }
    }

    /**
     * 选择的好友Adapter
     */
    public class SelectedFriendsAdapter extends BaseAdapter {

        /**
         * Selected friends, newest first, at most 10 entries. Each gallery item is a page of five
         * of them.
         */
        ArrayList<ChatUser> selectedFriends;

        int selectedIndex = 0;

        /**
         * The list is empty at construction, so the gallery starts hidden until addSelected adds
         * someone.
         */
        public SelectedFriendsAdapter() {
            if (selectedFriends == null) {
                selectedFriends = new ArrayList<ChatUser>();
            } else {
                selectedFriends.clear();
            }
            if (selectedFriends != null && selectedFriends.size() > 0) {
                selectedGallery.setVisibility(View.VISIBLE);
            } else {
                selectedGallery.setVisibility(View.GONE);
            }
            Log.d("FriendSearchTabActivity", "Adapter size = " + selectedFriends.size());
        }

        public ArrayList<ChatUser> getSelectedFriends() {
            if (selectedFriends == null) {
                return null;
            }
            return selectedFriends;
        }

        /**
         * 添加选择
         *
         * @param friend
         * @return 0 添加成功 1 好友已经添加过 2 已达到人数上限
         */
        public int addSelected(ChatUser friend) {
            // The limit check comes before the duplicate check. With 10 already chosen, adding a
            // friend who is already selected returns 2, not 1.
            int ret = -1;
            if (selectedFriends != null) {
                if (selectedFriends.size() >= 10) {
                    ret = 2;
                } else {
                    if (indexOfFriend(friend) < 0) {
                        // Inserting at index 0 puts the newest pick on the first gallery page.
                        selectedFriends.add(0, friend);
                        ret = 0;
                    } else {
                        ret = 1;
                    }
                }
            } else {
                selectedFriends = new ArrayList<ChatUser>();
                selectedFriends.add(friend);
                ret = 0;
            }
            if (selectedFriends != null && selectedFriends.size() > 0) {
                selectedGallery.setVisibility(View.VISIBLE);
            } else {
                selectedGallery.setVisibility(View.GONE);
            }
            // Only a change of the list resets the gallery adapter and jumps to page 0; results 1
            // and 2 leave the gallery untouched.
            if (ret == 0) {
                selectedGallery.setAdapter(selectedAdapter);
                selectedGallery.setSelection(0);
                notifyDataSetChanged();
            }
            return ret;
        }

        /**
         * 取消选择
         *
         * @param friend
         * @return 0 取消成功 1 好友未被选择 3 没有已选择的好友
         */
        public int removeSelected(ChatUser friend) {
            // Returns 3 for an empty list, 1 if the friend is not selected and 0 after removing
            // them; the gallery is redrawn only on 0.
            int ret = 3;
            if (selectedFriends != null) {
                if (selectedFriends.size() == 0) {
                    ret = 3;
                } else {
                    int idx = indexOfFriend(friend);
                    if (idx >= 0) {
                        selectedFriends.remove(idx);
                        ret = 0;
                    } else {
                        ret = 1;
                    }
                }
            } else {
                selectedFriends = new ArrayList<ChatUser>();
            }
            if (selectedFriends != null && selectedFriends.size() > 0) {
                selectedGallery.setVisibility(View.VISIBLE);
            } else {
                selectedGallery.setVisibility(View.GONE);
            }
            if (ret == 0) {
                selectedGallery.setAdapter(selectedAdapter);
                selectedGallery.setSelection(0);
                notifyDataSetChanged();
            }
            return ret;
        }

        /**
         * 判断好友是否已经添加过
         *
         * @param friend
         * @return 好友在已选列表中的位置，不存在时返回 -1
         */
        public int indexOfFriend(ChatUser friend) {
            // Matches by int user id, not by object, so a ChatUser from search results matches the
            // same friend loaded from the friend list. A null friend gives -1.
            int ret = -1;
            if (selectedFriends != null && friend != null) {
                for (int i = 0; i < selectedFriends.size(); i++) {
                    if (selectedFriends.get(i).getUserId() == friend.getUserId()) {
                        ret = i;
                        break;
                    }
                }
            }
            return ret;
        }

        /**
         * 获取称呼列表
         */
        public String[] getSelectedNames() {
            // The loop runs backward but writes to the same index it reads, so the names keep list
            // order and line up with getSelectedIds. The result is null only if the list is null.
            String[] ret = null;
            if (selectedFriends != null) {
                ret = new String[selectedFriends.size()];
                for (int i = selectedFriends.size() - 1; i >= 0; i--) {
                    ret[i] = selectedFriends.get(i).getNickname();
                }
            }
            return ret;
        }

        /**
         * 获取id号列表
         */
        public String[] getSelectedIds() {
            String[] ret = null;
            if (selectedFriends != null) {
                ret = new String[selectedFriends.size()];
                for (int i = selectedFriends.size() - 1; i >= 0; i--) {
                    // The id becomes its decimal string; for example, 1024 becomes "1024".
                    ret[i] = selectedFriends.get(i).getUserId() + "";
                }
            }
            return ret;
        }

        /**
         * selectedSize and selectedCount return the same value.
         */
        public int selectedSize() {
            return selectedFriends == null ? 0 : selectedFriends.size();
        }

        public int selectedCount() {
            return selectedFriends == null ? 0 : selectedFriends.size();
        }

        @Override
        public int getCount() {
            // Counts gallery pages, not friends, and tells the gallery how many slots the last
            // page uses. For example, 7 friends give (7 + 4) / 5 = 2 pages, used = 10 - 7 = 3, and
            // the last page uses 5 - 3 = 2 slots. With 0 friends it still reports 1 page with 0
            // slots used.
            if (selectedFriends == null) {
                selectedFriends = new ArrayList<ChatUser>();
            }
            int screencount = 0;
            if (selectedFriends.size() == 0) {
                screencount = 1;
                selectedGallery.setLastScreenItemChildUsed(0);
            } else {
                screencount = (selectedFriends.size() + 4) / 5;
                int used = (screencount * 5) - selectedFriends.size();
                selectedGallery.setLastScreenItemChildUsed(5 - used);
            }
            return screencount;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Binds one page of up to five friends starting at friend index position * 5. A
            // recycled convertView is reused as it is.
            FriendSelectedItemView ret;
            if (convertView == null) {
                ret = (FriendSelectedItemView) LayoutInflater.from(FriendsSearchTabActivity.this).inflate(
                        R.layout.friendserach_selectes_item, parent, false);
            } else {
                ret = (FriendSelectedItemView) convertView;
            }

            ret.bindPage(selectedAdapter, position * 5);

            for (int i = 0; i < ret.getmPhotoImage().length; i++) {
                // Each photo gets its absolute friend index as its id; for example, page 1, slot 2
                // gets id 7. The touch listener reports that id to the gallery.
                ret.getPhotoImage(i).setId(position * 5 + i);
                ret.getPhotoImage(i).setOnTouchListener(new SelectedItemTouchListener(position));
            }

            return ret;
        }

        @Override
        public Object getItem(int position) {
            // Positions here index single friends, as scrollToFriend uses them, not the pages that
            // getCount counts. Out-of-range positions give null.
            if (selectedFriends != null
                    && (position >= 0 && position < selectedFriends.size())) {
                return selectedFriends.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            if (selectedFriends != null && (position >= 0 && position < selectedFriends.size())) {
                return position;
            }
            return -1;
        }


        public class SelectedItemTouchListener implements View.OnTouchListener {

            int position;

            public SelectedItemTouchListener(int position) {
                this.position = position;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On press it reports the slot's id and the page to the gallery. It returns false,
                // so the touch still goes on to normal handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int id = v.getId();
                    selectedGallery.setClickTarget(id, position);
                }
                return false;
            }
        }

    }

    /**
     * 好友列表Adapter
     */
    public class FriendListAdapter extends BaseAdapter {

        /**
         * Loaded from FriendsListHelper. buildLetterIndex expects friends with the same initial to
         * sit next to each other.
         */
        private ArrayList<ChatUser> friends;

        public FriendListAdapter() {
            if (friends != null) {
                friends.clear();
                friends = null;
            }
            // The list is null here, so the check above never clears anything; the friends are
            // loaded and indexed once per adapter.
            friends = FriendsListHelper.getFriendsList(FriendsSearchTabActivity.this);

            buildLetterIndex();
        }

        /**
         * Walks the list once. Where the initial changes at position i, it closes the previous
         * run's end at i and opens a new run [i, size). For example, initials A, A, B, C give
         * A=[0,2], B=[2,3], C=[3,4]. An initial that shows up again later, not next to its run,
         * overwrites the earlier entry.
         */
        public void buildLetterIndex() {
            for (int i = 0; i < friends.size(); i++) {
                // 当前好友的首字母
                String currentStr = friends.get(i).getInitial();
                // 前一个好友的首字母
                String previewStr;
                if ((i - 1) >= 0) {
                    previewStr = friends.get(i - 1).getInitial();
                } else {
                    // With " " as the previous initial, the first friend always opens a run and no
                    // earlier run is closed.
                    previewStr = " ";
                }

                if (!previewStr.equals(currentStr)) {
                    if (!" ".equals(previewStr)) {
                        Integer[] preIndex = letterIndexMap.get(previewStr);
                        if (preIndex != null && preIndex.length == 2) {
                            preIndex[1] = i;
                            letterIndexMap.put(previewStr, preIndex);
                        }
                    }

                    String name = friends.get(i).getInitial();
                    if (letterIndexMap == null) {
                        letterIndexMap = new HashMap<String, Integer[]>();
                    }
                    Log.d("FriendSearchTabActivity", "letter = " + name + "   index = " + i);
                    Integer[] index = new Integer[2];
                    index[0] = i;
                    index[1] = friends.size();
                    letterIndexMap.put(name, index);
                }
            }
            String[] alphaIndexer = new String[]{"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
                    "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
                    "Z"};
            // This loop over "#" and A to Z only logs the ranges it finds; it does not change the
            // map.
            for (int i = 0; i < alphaIndexer.length; i++) {
                Integer[] index = letterIndexMap.get(alphaIndexer[i]);
                if (index != null && index.length > 0) {
                    Log.d("FriendSearchTabActivity", "alphaIndexer = " + alphaIndexer[i] + "   "
                            + index[0] + "   max = " + index[1]);
                }
            }
        }

        /**
         * 查找某个好友在列表中的位置
         *
         * @param friend
         * @return 位置，不存在时返回 -1
         */
        public int findPosition(ChatUser friend) {
            // The key comes from the nickname's pinyin, not from the stored initial. If the map
            // has no entry for that key, the whole list is searched.
            int tag = -1;
            if (friend != null) {
                // 根据名字计算首字母
                String key = PinyinUtil.getFirstLetter(PinyinUtil.toPinyin(friend
                        .getNickname()));
                // 该首字母在列表中的索引范围
                Integer[] index = letterIndexMap.get(key);
                // 查询范围
                int startindex = 0;
                int endindex = friends.size();
                if (index != null && index.length > 1) {
                    startindex = index[0];
                    endindex = index[1];
                }
                Log.d("FriendSearchTabActivity", "statr index = " + startindex);
                // 查询是否存在

                for (int i = startindex; i < endindex; i++) {
                    if (friends.get(i).getUserId() == friend.getUserId()) {
                        tag = i;
                        break;
                    }
                }
                Log.d("FriendSearchTabActivity", "tag index = " + tag);
            }

            return tag;
        }

        /**
         * 插入好友
         */
        public int insertFriend(ChatUser friend) {
            // Changes the friend passed in by setting its full pinyin, short pinyin and initial. A
            // null nickname is treated as "".
            int tag = -1;
            if (friend != null) {
                // 计算拼音相关表示字段
                String nickname = friend.getNickname() == null ? "" : friend.getNickname();
                friend.setFullPinyin(PinyinUtil.toPinyin(nickname));
                friend.setShortPinyin(PinyinUtil.toPinyinAbbr(nickname));
                String key = PinyinUtil.getFirstLetter(friend.getFullPinyin());
                friend.setInitial(key);
                // 该首字母在列表中的索引范围
                Integer[] index = letterIndexMap.get(key);
                // 查询范围
                int startindex = 0;
                int endindex = friends.size();
                if (index != null && index.length > 1) {
                    startindex = index[0];
                    endindex = index[1];
                }
                Log.d("FriendSearchTabActivity", "statr index = " + startindex);
                // 查询是否存在
                for (int i = startindex; i < endindex; i++) {
                    if (friends.get(i).getUserId() == friend.getUserId()) {
                        tag = -1;
                        break;
                    }
                    int ret = (friends.get(i).getFullPinyin()).compareTo(friend
                            .getFullPinyin());
                    if (ret <= 0) {
                        tag = i;
                    }
                }
                Log.d("FriendSearchTabActivity", "tag index = " + tag);
                // The new friend goes right after row tag. For example, a run ["bai","bo","bu"] at
                // [2,5] with "bi" gives tag 2, so it is inserted at 3 and the index is rebuilt. If
                // no row sorts at or before it, tag stays -1 and nothing is added. The return
                // value is tag, not the new position.
                if (tag >= 0 && tag < friends.size()) {
                    Log.d("FriendSearchTabActivity", "好友不存在，添加到链表中");
                    friends.add(tag + 1, friend);
                    notifyDataSetChanged();
                    buildLetterIndex();
                } else {
                    Log.d("FriendSearchTabActivity", "好友存在，无需添加");
                }
            }
            return tag;
        }

        @Override
        public int getCount() {
            // Reloads from FriendsListHelper if the list is null, so getCount and getItem always
            // have a list to read.
            if (friends == null) {
                friends = FriendsListHelper.getFriendsList(FriendsSearchTabActivity.this);
            }
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            if (friends == null) {
                friends = FriendsListHelper.getFriendsList(FriendsSearchTabActivity.this);
            }
            if (position >= 0 && position < friends.size()) {
                return friends.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they shift when insertFriend adds a row.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FriendItemView holder;
            if (convertView == null) {
                holder = (FriendItemView) LayoutInflater.from(FriendsSearchTabActivity.this).inflate(
                        R.layout.friendsearch_listitem, parent, false);
            } else {
                holder = (FriendItemView) convertView;
            }
            Object item = getItem(position);
            if (item != null && item instanceof ChatUser) {
                // A row shows a section header when its initial differs from the previous row's;
                // the first row compares against " " and so gets a header.
                String section = ((ChatUser) item).getInitial();
                String preStr = " ";
                if ((position - 1) >= 0) {
                    Object preitem = getItem(position - 1);
                    if (preitem != null && preitem instanceof ChatUser) {
                        preStr = ((ChatUser) preitem).getInitial();
                    }
                }
                boolean isSelected = false;
                if (selectedAdapter != null) {
                    if (selectedAdapter.indexOfFriend((ChatUser) item) >= 0) {
                        isSelected = true;
                    }
                }
                if (!preStr.equals(section)) {
                    holder.bindFriend((ChatUser) item, true, isSelected);
                } else {
                    holder.bindFriend((ChatUser) item, false, isSelected);
                }
                // New listeners are made on each bind so they carry the row's current position,
                // since recycled views change rows.
                holder.getmFriendImage().setOnClickListener(new FriendItemClickListener(position));
                holder.getmFriendSelected().setOnClickListener(
                        new FriendItemClickListener(position));
                holder.setOnClickListener(new FriendItemClickListener(position));
            }
            return holder;
        }

        public class FriendItemClickListener implements View.OnClickListener {

            private int position;

            public FriendItemClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.friendsearch_listitem:
                        // Acts only if the row is on screen. The row is found by its user id tag,
                        // and the checkbox image is changed on that view directly.
                        Object item = friendAdapter.getItem(position);
                        if (item != null && item instanceof ChatUser) {
                            View ret = listView.findViewWithTag(((ChatUser) item).getUserId());
                            if (ret != null && ret instanceof FriendItemView) {
                                Log.d("FriendSearchTabActivity",
                                        "friend name = " + ((ChatUser) item).getNickname());
                                if (selectedAdapter == null) {
                                    selectedAdapter = new SelectedFriendsAdapter();
                                }

                                // A friend who is already selected is removed and shown unchecked,
                                // and the break ends the click there.
                                if (selectedAdapter.indexOfFriend((ChatUser) item) >= 0) {
                                    selectedAdapter.removeSelected((ChatUser) item);
                                    ((FriendItemView) ret).getmFriendSelected().setImageResource(
                                            R.drawable.checkbox_circle_unselected_v1);
                                    break;
                                }
                                int addResult = selectedAdapter.addSelected((ChatUser) item);
                                // Result 1 (already selected) is also drawn as checked. Result 2
                                // leaves the checkbox as it was and shows the 10-person limit
                                // message.
                                if (addResult == 0 || addResult == 1) {
                                    ((FriendItemView) ret).getmFriendSelected().setImageResource(
                                            R.drawable.checkbox_circle_selected_v1);
                                }
                                if (addResult == 2) {
                                    ToastUtils.showShort(FriendsSearchTabActivity.this, "亲，只能邀请  10  人哦！");
                                }
                            }
                        }
                        break;
                    case R.id.friend_item_image:
                        Log.d("FriendSearchTabActivity", "点击好友头像");
                        // Opens KongjianActivity for that user, passing the user id, nickname and
                        // WoStatus 2 in a Bundle.
                        Object itemImage = friendAdapter.getItem(position);
                        if (itemImage != null && itemImage instanceof ChatUser) {
                            View ret = listView.findViewWithTag(((ChatUser) itemImage).getUserId());
                            if (ret != null) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("WoStatus", 2);
                                bundle.putInt("UserId", ((ChatUser) itemImage).getUserId());
                                bundle.putString("UserName", ((ChatUser) itemImage).getNickname());
                                Intent intent = new Intent(FriendsSearchTabActivity.this, KongjianActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * 延时执行的检索任务
     */
    Runnable refreshTask = new SearchRunnable(this);

    /**
     * 搜索好友Adapter
     */
    public class SearchResultAdapter extends BaseAdapter {
        /**
         * A reference to the outer activity for code that receives this adapter.
         */
        final FriendsSearchTabActivity activity = FriendsSearchTabActivity.this;

        ArrayList<ChatUser> items;

        /**
         * Holds the last online page request, so loadFriends can cancel it before sending the next
         * one.
         */
        ServiceRequest.RequestHandle loadTask;

        int pageIndex = 0;

        int searchMode = ADAPTER_SEARCH_LOCAL;

        /**
         * items is null at construction, so an empty list is created; switchMode sets the real
         * mode through setSearchMode.
         */
        public SearchResultAdapter(int searchMode) {
            if (items == null) {
                items = new ArrayList<ChatUser>();
            } else {
                items.clear();
            }
        }

        @Override
        public int getViewTypeCount() {
            // Two row types: 0 is a friend row and 1 is the "search online" row.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // In local mode the extra row after the last result is type 1. For example, with 3
            // results getCount is 4 and position 3 is the online search row. Online mode uses only
            // type 0.
            return (searchMode == ADAPTER_SEARCH_LOCAL
                    && (position < 0 || position >= getItemsSize())) ? 1 : 0;
        }

        public void setPageIndex(int index) {
            pageIndex = index;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public void setSearchMode(int mode) {
            this.searchMode = mode;
        }

        public int getItemsSize() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getCount() {
            // Local mode adds one row for the online search entry; online mode shows only the
            // results; any other mode shows nothing.
            if (searchMode == ADAPTER_SEARCH_LOCAL) {
                return getItemsSize() + 1;
            }
            if (searchMode == ADAPTER_SEARCH_NET) {
                return getItemsSize();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Positions past the results, such as the trailing online search row, give null.
            if (position >= 0 && position < getItemsSize() && items != null) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Adds entries at the end, in their order, and returns the new size. A null argument
         * changes nothing, skips notifyDataSetChanged and returns the current size.
         */
        public int appendItems(ArrayList<ChatUser> items) {
            if (this.items == null) {
                this.items = new ArrayList<ChatUser>();
            }
            if (items == null) {
                return this.items.size();
            }
            for (int i = 0; i < items.size(); i++) {
                this.items.add(items.get(i));
            }
            notifyDataSetChanged();
            return this.items.size();
        }

        /**
         * Does not notify the list; callers call notifyDataSetChanged themselves, as the online
         * search row does.
         */
        public void clearItems() {
            if (items != null) {
                items.clear();
            } else {
                items = new ArrayList<ChatUser>();
            }
        }

        public void searchFriends(String keyWord) {
            // Runs only for a non-null keyword that is not blank. For example, "li" is sent to the
            // local loader as "SearchStr:li", and the results go to SearchResultListener.
            if (keyWord != null && !(keyWord != null && "".equals(keyWord.trim()))) {
                String paramStr = "SearchStr:" + keyWord;
                Log.d("FriendSearchTabActivity", "paramStr = " + paramStr);
                new LocalDataLoader<ChatUser>(FriendsSearchTabActivity.this,
                        "Friends_Service_SearchFriends", paramStr)
                        .execute(new SearchResultListener(this));
            }
        }

        /**
         * 请求数据，mode 0 第一页 1 下一页
         */
        final ServiceRequest.RequestHandle loadFriends(Runnable prehandler, int mode) {
            // The previous request is cancelled first, even if the mode turns out to be invalid
            // and no new request is sent.
            if (loadTask != null) {
                loadTask.cancel();
            }

            String resname = "AttentionService.aspx";
            String cmd = "getcurrentuserfriend";
            int pageIndex = 1;
            switch (mode) {
                case 0:
                    pageIndex = 1;
                    break;
                case 1:
                    // Pages hold 30 entries, so the next page is ceil(size/30) + 1. For example,
                    // 30 loaded items give 2, and 45 give (45 + 29) / 30 + 1 = 3.
                    pageIndex = (searchAdapter.getItemsSize() + 30 - 1) / 30 + 1;
                    break;
                default:
                    return null;
            }
            // Uses the activity's keyword field, URL-encoded. The page number goes into
            // RecordStart and the page size of 30 into RecordCount.
            String params = "KeyWord=" + URLEncoder.encode(keyword);
            params += "&RecordStart=" + pageIndex;
            params += "&RecordCount=" + 30;

            ServiceRequest sp = new ServiceRequest(resname, cmd, params, new Object[0]);
            ServiceRequest.RequestHandle req = sp
                    .execute(new FriendSearchCallback(this, mode, prehandler));
            // Stored so the next call can cancel this one; the same handle is returned to the
            // caller.
            loadTask = req;
            return req;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case 1:
                    LinearLayout row;
                    // A recycled view is reused only if it has the matching class, because the
                    // list can hand back a view of the other row type.
                    if (convertView != null && convertView instanceof LinearLayout) {
                        row = (LinearLayout) convertView;
                    } else {
                        row = (LinearLayout) LayoutInflater.from(FriendsSearchTabActivity.this).inflate(
                                R.layout.friens_tonetword_item, parent, false);
                    }
                    if (row != null) {
                        row.findViewById(R.id.friends_tonetword_text).setOnClickListener(
                                new SearchItemClickListener(position));
                    }
                    return row;
                case 0:
                    FriendItemView holder;
                    if (convertView != null && convertView instanceof FriendItemView) {
                        holder = (FriendItemView) convertView;
                    } else {
                        holder = (FriendItemView) LayoutInflater.from(FriendsSearchTabActivity.this).inflate(
                                R.layout.friendsearch_listitem, parent, false);
                    }
                    Object item = getItem(position);
                    if (item != null && item instanceof ChatUser) {
                        boolean isSelected = false;
                        if (selectedAdapter != null) {
                            if (selectedAdapter.indexOfFriend((ChatUser) item) >= 0) {
                                isSelected = true;
                            }
                        }
                        // Search rows never show a section header, but the checkmark still follows
                        // the current selection.
                        holder.bindFriend((ChatUser) item, false, isSelected);
                        holder.getmFriendImage().setOnClickListener(
                                new SearchItemClickListener(position));
                        holder.setOnClickListener(new SearchItemClickListener(position));
                    }
                    return holder;
            }
            return convertView;
        }

        public class SearchItemClickListener implements View.OnClickListener {

            private int position;

            public SearchItemClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.friendsearch_listitem:
                        // Toggles the friend like the friend list does. A newly added friend is
                        // also inserted into friendAdapter, which skips friends already there, so
                        // the jump below can find them.
                        Object item = searchAdapter.getItem(position);
                        if (item != null && item instanceof ChatUser) {
                            View ret = listView.findViewWithTag(((ChatUser) item).getUserId());
                            if (ret != null && ret instanceof FriendItemView) {
                                Log.d("FriendSearchTabActivity",
                                        "friend name = " + ((ChatUser) item).getNickname());
                                if (selectedAdapter == null) {
                                    selectedAdapter = new SelectedFriendsAdapter();
                                }

                                if (selectedAdapter.indexOfFriend((ChatUser) item) >= 0) {
                                    selectedAdapter.removeSelected((ChatUser) item);
                                    ((FriendItemView) ret).getmFriendSelected().setImageResource(
                                            R.drawable.checkbox_circle_unselected_v1);
                                } else {
                                    // The checkbox is set to checked whatever addSelected returns;
                                    // only result 2 shows the limit message.
                                    int addResult = selectedAdapter.addSelected((ChatUser) item);
                                    ((FriendItemView) ret).getmFriendSelected().setImageResource(
                                            R.drawable.checkbox_circle_selected_v1);
                                    if (addResult == 2) {
                                        ToastUtils.showShort(FriendsSearchTabActivity.this, "亲，只能邀请  10  人哦！");
                                    }

                                    friendAdapter.insertFriend((ChatUser) item);
                                }

                                // Clearing the text fires the text watcher and leaves the query
                                // empty before the view moves back to the friend list.
                                keyword = "";
                                searchEdit.setText(keyword);

                                // Shows the chosen friend in the full list, switching adapters
                                // first because the position is one in friendAdapter.
                                int reposition = friendAdapter.findPosition((ChatUser) item);
                                Log.d("FriendSearchTabActivity", "reposition = " + reposition);
                                if (reposition >= 0) {
                                    if (!(listView.getAdapter() instanceof FriendListAdapter)) {
                                        switchMode(ADAPTER_FRIENDLIST);
                                    }
                                    listView.setSelection(reposition);
                                }
                            }
                        }
                        break;
                    case R.id.friend_item_image:
                        Log.d("FriendSearchTabActivity", "点击好友头像");
                        Object itemImage = searchAdapter.getItem(position);
                        if (itemImage != null && itemImage instanceof ChatUser) {
                            View ret = listView.findViewWithTag(((ChatUser) itemImage).getUserId());
                            if (ret != null) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("WoStatus", 2);
                                bundle.putInt("UserId", ((ChatUser) itemImage).getUserId());
                                bundle.putString("UserName", ((ChatUser) itemImage).getNickname());
                                Intent intent = new Intent(FriendsSearchTabActivity.this, KongjianActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                        break;
                    case R.id.friends_tonetword_text:
                        Log.d("FriendSearchTabActivity", "点击去网络查找");
                        // Switches to online mode and empties the old results before the first
                        // page loads. The progress indicator appears at once, and refreshTask runs
                        // after 200 ms unless posted again before then.
                        switchMode(ADAPTER_SEARCH_NET);
                        searchAdapter.clearItems();
                        searchAdapter.notifyDataSetChanged();
                        loadingProgress.setEnable(true);

                        if (loadingProgress != null && loadingProgress.isEnabled()) {
                            loadingProgress.showLoading("检索中，请稍等…", 0);
                        }
                        if (refreshTask != null) {
                            handler.removeCallbacks(refreshTask);
                            handler.postDelayed(refreshTask, 200);
                        }
                        break;
                }
            }
        }

    }


}
