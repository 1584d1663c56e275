/*
 * Shows the signed-in user's own song list, loaded from a remote service. A tap on a row queues
 * that song on the connected box, and a tap on its album image opens the artist's songs. initViews
 * builds the pull-to-refresh list and adapter, then for source type 2 calls scheduleReload, which
 * posts loadRunnable after 200 ms. The adapter's loadSongs sends the request and passes the reply
 * to a GedanListHandler. onScroll tracks scroll direction and reports window 8 to the parent
 * group. A session listener for field 1 rebinds the rows, and onDestroy removes it.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.command.CallbackAdapter;
import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BasicActivity;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.model.BasicTopMenubar;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.protocol.response.DisplayInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ThunderBoxGedanActivity extends BasicActivity implements View.OnClickListener, AbsListView.OnScrollListener, STBSession.SessionListener {
    private BasicTopMenubar menuBar;
    LoadingDataProgress loadingProgress;
    PullToRefreshListView listView;
    SongListAdapter songAdapter;
    /**
     * Full top bar height; initViews derives the list's header height from it.
     */
    private int topHeadHeight = 0;
    private int bottomFooterHeight;
    /**
     * Created during construction on the activity's thread, so scheduleReload posts loadRunnable
     * to that thread's looper.
     */
    private Handler handler = new Handler();
    String logTag = "ThunderBoxGedanActivityLOG";
    LoadingDataProgress listLoadingBar;
    String userId;
    /**
     * Uptime in milliseconds of the last refresh; onWindowSelected reloads once more than 60
     * seconds have passed since it.
     */
    long lastRefreshTime;
    /**
     * Chooses where analytics are reported. With 2, onResume and onPause report, and initViews
     * also starts the first load; with 1, window selection and deselection report.
     */
    private int sourceType = 2;
    /**
     * Position and pixel offset of the first visible row at the previous onScroll call, the
     * baseline for detecting scroll direction.
     */
    private int firstVisibleItem = 0;
    private int firstItemOffset = 0;
    volatile boolean scrollingDown;
    /**
     * While this equals 2, onScroll still updates scrollingDown but makes no parent group calls.
     */
    volatile int refreshState;

    private Runnable loadRunnable = new GedanInitRunnable(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.thunderbox_gedan_list_activity);

        // The scroll position is reset after setup because initViews can already start a list
        // load.
        initViews();
        firstVisibleItem = 0;
        firstItemOffset = 0;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.accompany_list_menubar_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void initViews() {
        // finish() does not end this method, so setup continues with a null id; loadSongs later
        // sees it and posts GedanUserInfoErrorRunnable instead of sending a request.
        userId = AccountManager.getInstance().getCurrentEncryptUid(this);
        if (userId == null) {
            ToastUtils.showShort(this, "获取登录用户信息失败");
            finish();
        }
        menuBar = (BasicTopMenubar) findViewById(R.id.accompany_list_menubar);
        menuBar.findViewById(R.id.accompany_list_menubar_back).setOnClickListener(this);
        ((TextView) menuBar.findViewById(R.id.accompany_list_menu_title)).setText("我的歌单");
        topHeadHeight = ScreenUtil2.getTopBarFullHeight(this);
        bottomFooterHeight = ScreenUtil2.getBottomBarHeight(this);
        listView = (PullToRefreshListView) findViewById(R.id.accompany_list_listview);
        // Subtracts two divider heights from the bar height, for example a 150 px bar with 2 px
        // dividers gives 146 px.
        listView.setTopHeadHeight(topHeadHeight - listView.getDividerHeight() * 2);
        listView.setBottomFooterHeight(bottomFooterHeight);
        listView.setHeaderDividersEnabled(false);
        ((View) listView.getParent()).setBackgroundResource(R.drawable.new_set_bg);
        ((View) listView.getParent()).setPadding(0, 0, 0, 0);
        GedanLoadRunnable loadTask = new GedanLoadRunnable(this);
        // Pull-to-refresh runs a GedanLoadRunnable, separate from the loadRunnable used by
        // scheduleReload.
        listView.setTask(loadTask);
        View hintView = LayoutInflater.from(this).inflate(R.layout.list_header_hint, null);
        hintView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.list_hintview_height)));
        listView.setPullnReleaseHintView(hintView);
        loadingProgress = (LoadingDataProgress) findViewById(R.id.accompany_list_loading);
        loadingProgress.setVisibility(View.GONE);
        loadingProgress.setEnable(true);
        songAdapter = new SongListAdapter();
        listView.setAdapter(songAdapter);
        listView.setOnScrollListener(this);
        // Looks up the same view id as loadingProgress, so both fields refer to one view.
        listLoadingBar = (LoadingDataProgress) findViewById(R.id.accompany_list_loading);
        listLoadingBar.setVisibility(View.GONE);

        if (sourceType == 2) {
            if (listLoadingBar != null) {
                listLoadingBar.setEnable(true);
                listLoadingBar.showLoading("移动练歌房", 0);
            }
            scheduleReload();
        }

        STBSession session = STBSession.getInstance();
        if (session != null) {
            // Listen for playlist changes (1)
            STBSession.ChangeMask changeMask = new STBSession.ChangeMask();
            changeMask.setBit(1);
            STBSession.addListener(this, session, changeMask);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Compares the first visible row and its top offset with the stored baseline. Moving down, for
     * example from row 3 at -10 px to row 3 at -40 px, sets scrollingDown. It then calls
     * onStackPop(8) if the list view sits below its parent's top, and onStackPush(8) otherwise.
     * Moving up calls onStackPop(8). These calls are skipped while refreshState is 2, and they act
     * only when 8 matches this activity's id.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem_, int visibleItemCount, int totalItemCount) {

        int curFirstItem = view.getFirstVisiblePosition();
        View v = view.getChildAt(0);
        Logger2.log(logTag, "onscrolling");
        // With no child rows there is no offset to compare, so the baseline is kept.
        if (v != null) {
            int curOffset = v.getTop();

            Logger2.log(logTag, "diangeonscroll curFirstItem = " + curFirstItem + "   firstItem = " + firstVisibleItem + "   curOffset = " + curOffset + "   offset = " + firstItemOffset);
            if (curFirstItem > firstVisibleItem || (curFirstItem == firstVisibleItem && curOffset < firstItemOffset)) {
                scrollingDown = true;
                // Checks the list view's own position inside its parent, not the row offset.
                if (listView.getTop() > 0) {
                    if (refreshState != 2) {
                        onStackPop(8);
                    }
                    // Leaves the stored scroll position unchanged
                    return;
                } else {
                    if (refreshState != 2) {
                        onStackPush(8);
                    }

                }

            }

            if (curFirstItem < firstVisibleItem || (curFirstItem == firstVisibleItem && curOffset > firstItemOffset)) {
                scrollingDown = false;
                if (refreshState != 2) {
                    onStackPop(8);
                }
            }
            firstVisibleItem = curFirstItem;
            firstItemOffset = curOffset;
        }
    }

    @Override
    public void onStackPush(int action) {
        // Forwards to the parent group only for this activity's own id; with no parent group the
        // call does nothing.
        if (action == getActivityId() && getParentGroup() != null) {
            getParentGroup().onWindowCreated(action);
        }
    }

    @Override
    protected void onStackPop(int action) {
        if (action == getActivityId() && getParentGroup() != null) {
            getParentGroup().onWindowDestroyed(action);
        }
    }

    @Override
    protected void onStackClear(int action) {
        if (action == getActivityId() && getParentGroup() != null) {
            getParentGroup().onWindowPaused(action);
        }
    }

    /**
     * Removing any pending copy first collapses calls made within 200 ms into one run, with the
     * delay restarting at the last call.
     */
    public void scheduleReload() {
        if (loadRunnable != null) {
            handler.removeCallbacks(loadRunnable);
            handler.postDelayed(loadRunnable, 200);
        }
    }

    /**
     * Holds the songs in load order, and rows are bound from it by position. The list is recreated
     * on demand, so no method here sees a null list.
     */
    public class SongListAdapter extends BaseAdapter {
        final ThunderBoxGedanActivity activity = ThunderBoxGedanActivity.this;
        private List<AccompanyTrack> songs;
        private ServiceRequest.RequestHandle request;
        private int selectedPosition = 0;

        public SongListAdapter() {
            if (songs == null) {
                songs = new ArrayList<AccompanyTrack>();
            } else {
                songs.clear();
            }
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int index) {
            selectedPosition = index;
        }

        /**
         * Appends every given song, notifies the list and returns the new total, for example 30
         * held plus 15 loaded gives 45. A null argument adds nothing, skips the notification and
         * returns the current count.
         */
        public int addSongs(ArrayList<AccompanyTrack> moreSongs) {
            int songCount = 0;
            if (songs == null) {
                songs = new ArrayList<AccompanyTrack>();
            }

            if (moreSongs == null) {
                songCount = songs.size();
            } else {
                for (int i = 0; i < moreSongs.size(); i++) {
                    songs.add(moreSongs.get(i));
                }
                notifyDataSetChanged();
                songCount = songs.size();
            }
            return songCount;
        }

        /**
         * Does not notify the list, so the list keeps showing the old rows until the next
         * notification.
         */
        public void clearSongs() {
            if (songs != null) {
                songs.clear();
            } else {
                songs = new ArrayList<AccompanyTrack>();
            }
        }

        public int getSongCount() {
            return songs == null ? 0 : songs.size();
        }

        /**
         * Every row reports type 1, so each recycled view handed to getView is the inflated item
         * view that its cast expects.
         */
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
            if (songs == null) {
                songs = new ArrayList<AccompanyTrack>();
            }
            return songs.size();
        }

        /**
         * Out-of-range positions, such as -1 or the list size, give null rather than throwing.
         */
        public AccompanyTrack getSongAt(int position) {
            if (songs == null) {
                songs = new ArrayList<AccompanyTrack>();
            }
            return position >= 0 && position < songs.size() ? songs.get(position) : null;
        }

        @Override
        public Object getItem(int position) {
            return getSongAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Cancels the previous request first, so only the newest reply reaches its handler. An
         * unknown modeType returns after that cancel without starting a new request. Modes 0 and 1
         * send the same request, and GedanListHandler receives the mode and the task.
         */
        final void loadSongs(final Runnable task, final String userId_, final int modeType) {
            if (request != null) {
                request.cancel();
            }

            switch (modeType) {
                case 0:
                    break;
                case 1:
                    // The page index is computed but not sent with the request
                    final int pageSize = 30;
                    int totalSize = songAdapter.getSongCount();
                    // Ceiling division, then plus one: 45 songs with pages of 30 gives (45 + 29) /
                    // 30 = 2, so page 3.
                    int page2Load = (totalSize + pageSize - 1) / pageSize + 1;
                    break;
                default:
                    return;
            }
            if (userId_ == null) {
                // The error runnable is posted to the main looper, so it runs on the UI thread
                // even when loadSongs is called from another thread.
                new Handler(Looper.getMainLooper()).post(new GedanUserInfoErrorRunnable(this));
            } else {
                String reqParams = "userid=" + userId_;
                // Keeping the handle lets the next call cancel this request.
                request = new ServiceRequest("BzMusicService.aspx", "getmymusicmenu", reqParams, new Object[0]).execute(new GedanListHandler(this, modeType, task));
            }
        }

        /**
         * A new ItemClickListener is made for every bind and set on both the row and its album
         * image. It replaces the listener the item view sets on inflation, and its onClick tells
         * the two apart by view id.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ThunderBoxGedanItemView itemView;
            if (convertView == null) {
                itemView = (ThunderBoxGedanItemView) LayoutInflater.from(ThunderBoxGedanActivity.this).inflate(R.layout.thunderbox_gedan_listitem, parent, false);
            } else {
                itemView = (ThunderBoxGedanItemView) convertView;
            }
            itemView.setItem(getSongAt(position));
            ItemClickListener listen = new ItemClickListener(position);
            itemView.setOnClickListener(listen);
            itemView.albumImage.setOnClickListener(listen);
            return itemView;
        }


        /**
         * Captures the row position at bind time. The album branch looks the song up by that
         * position, while the row branch uses the entity bound to the view.
         */
        public class ItemClickListener implements View.OnClickListener {
            final SongListAdapter owner = SongListAdapter.this;
            private int position;


            public ItemClickListener(int position) {
                this.position = position;

            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.thunderbox_diange_item_music_image: {
                        AccompanyTrack entity = songAdapter.getSongAt(position);
                        if (entity != null) {
                            Intent intent = new Intent(ThunderBoxGedanActivity.this, ThunderBoxArtistSongActivity.class);
                            intent.putExtra("artist_id", entity.getSingerId());
                            intent.putExtra("artist_name", entity.getSingerName());
                            startActivity(intent);
                        }
                        break;
                    }
                    case R.id.thunderbox_diange_item:
                        if (v instanceof ThunderBoxGedanItemView) {
                            ThunderBoxGedanItemView diangeItem = (ThunderBoxGedanItemView) v;
                            // The selected flag comes from the playlist check at bind time or from
                            // an earlier tap on this row.
                            if (diangeItem.isSongSelected()) {
                                ToastUtils.showShort(ThunderBoxGedanActivity.this, "已经点过这首歌啦！");
                                return;
                            }
                            AccompanyTrack entity = diangeItem.getAccompanyEntity();
                            if (entity != null) {
                                ServiceBridge serviceBridge = ServiceBridge.getInstance(KtvDarenApplication.application);
                                CallbackAdapter dispatcher = serviceBridge.getCallbackAdapter();
                                // Nothing is sent unless the bridge state is 4 and a dispatcher
                                // exists. A standalone box receives the file name, and an HTTP
                                // server receives a one-element batch.
                                if (serviceBridge.getState() == 4 && dispatcher != null) {
                                    ServiceBridge.ServerType serverType = serviceBridge.getServerType();
                                    switch (serverType) {
                                        case STB_STANDALONE:
                                            dispatcher.sendMessage(entity.getFileName());
                                            break;
                                        case HTTP_SERVER:
                                            List<DisplayInfo> songs = new ArrayList<DisplayInfo>();
                                            songs.add(new ModelInfoWrapper(entity));
                                            dispatcher.sendBatch(songs, new GedanPointCallback(this));

                                            // The row is marked as soon as the batch is sent,
                                            // before the callback reports back, and only in this
                                            // branch.
                                            diangeItem.setIsSelected(true);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                        break;
                    case R.id.thunderbox_diange_item_music_status:
                        Logger2.log("ThunderBoxGedanActivityLOG", "点击歌曲");
                        break;
                    default:
                        break;
                }
            }
        }
    }


    @Override
    public void onWindowSelected() {
        super.onWindowSelected();
        // The loading bar is shown again only while it is still enabled.
        if (listLoadingBar != null && listLoadingBar.isLoadingEnabled()) {
            listLoadingBar.showLoading("移动练歌房", 0);

        }
        long currentTime = SystemClock.uptimeMillis();
        // Example: last refresh at uptime 10 000 ms and now 75 000 ms gives 65 000 > 60 000, so a
        // reload is scheduled.
        if (currentTime - lastRefreshTime > 60 * 1000) {
            scheduleReload();
        }
        if (sourceType == 1) {
            MobclickAgent.onResume(this);
        }
    }

    @Override
    public void onWindowDeselected() {
        super.onWindowDeselected();
        if (sourceType == 1) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onStart() {
        Logger2.log(logTag, "onStart");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        Logger2.log(logTag, "onReStart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Logger2.log(logTag, "onResume");
        super.onResume();
        if (sourceType == 2) {
            MobclickAgent.onResume(this);
        }

    }

    @Override
    protected void onPause() {
        Logger2.log(logTag, "onPause");
        super.onPause();
        if (sourceType == 2) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        STBSession session = STBSession.getInstance();
        if (session != null) {
            STBSession.removeListener(session, this);
        }
    }

    @Override
    public void finish() {
        Logger2.log(logTag, "finish");
        super.finish();
    }

    @Override
    public void onSessionChanged(int fieldId) {
        // Only field 1 is registered. Notifying the adapter rebinds the visible rows, and each
        // rebind rechecks the session playlist for its selected icon.
        if (fieldId == 1) {
            STBSession session = STBSession.getInstance();
            if (session != null) {
                songAdapter.notifyDataSetChanged();
            }
        }
    }
}
