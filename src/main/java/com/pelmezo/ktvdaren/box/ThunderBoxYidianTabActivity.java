/*
 * Shows the current STB session's song list inside a tab and keeps it in step with the session.
 * onCreate fills the adapter from the session, registers this activity for session changes and
 * sends a type 1 MessageData for the session through the command listener. onSessionChanged
 * refills the list, and onDestroy removes the listener. Scroll direction is counted, and three
 * steps in a row tell the parent group that window 87 was created or destroyed.
 */
package com.pelmezo.ktvdaren.box;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.pelmezo.protocol.message.MessageData;
import com.pelmezo.command.CommandListener;
import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BasicActivity;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.SelectedSongItemView;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.model.song.MusicTag;

import java.util.List;

public class ThunderBoxYidianTabActivity extends BasicActivity implements AbsListView.OnScrollListener, STBSession.SessionListener {
    private final static String TAG = ThunderBoxYidianTabActivity.class.getSimpleName();

    private PullToRefreshListView listView;
    private SelectedSongAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jiaoyang_yidian_activity);
        findViews();
        setupList();

        initMenuLabels();

        // If no session exists, the list stays empty, no listener is added and no request is sent.
        STBSession info = STBSession.getInstance();
        if(info != null) {
            adapter.setSongs(info.getSongList());
            // Only bit 1 is set, matching the single change type that onSessionChanged handles.
            STBSession.ChangeMask mask = new STBSession.ChangeMask();
            mask.setBit(1);
            STBSession.addListener(this, info, mask);
        }

        CommandListener cmd = ServiceBridge.getInstance(KtvDarenApplication.application).getCommandListener();
        // Both a command listener and a session are needed, because the request is sent under the
        // session's id.
        if(cmd != null && info != null) {
            MessageData send = new MessageData();
            send.type = 1;
            cmd.handle(info.getSessionId(), send);
        }
    }

    /**
     * These labels are filled in onCreate but are not read elsewhere in this class.
     */
    private SparseArray<CharSequence> menuLabels = new SparseArray<CharSequence>();
    private void initMenuLabels() {
        menuLabels.put(0, "\u63d2\u5165\u6b4c\u66f2");
        menuLabels.put(1, "\u5220\u9664\u6b4c\u66f2");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed under the same condition that added it in onCreate.
        STBSession info = STBSession.getInstance();
        if(info != null) {
            STBSession.removeListener(info, this);
        }
    }

    private void findViews() {
        listView = (PullToRefreshListView) findViewById(R.id.jy_yidian_list_listview);
    }

    private void setupList() {
        // The list's parent gets the new_set_bg background and zero padding. The header is the top
        // bar height plus 4 pixels (an 80-pixel bar gives 84), and the footer matches the bottom
        // bar drawable's height.
        int height = ScreenUtil2.getTopBarFullHeight(this);
        ((View)listView.getParent()).setBackgroundResource(R.drawable.new_set_bg);
        ((View)listView.getParent()).setPadding(0, 0, 0, 0);
        listView.setTopHeadHeight(height + 4);
        listView.setBottomFooterHeight(getResources().getDrawable(R.drawable.thunderbox_bottombar_bg).getIntrinsicHeight());
        listView.setHeaderDividersEnabled(false);

        // The adapter reports zero rows until setSongs gives it a list.
        adapter = new SelectedSongAdapter();
        listView.setAdapter(adapter);

        listView.setOnScrollListener(this);
    }

    @Override
    public void onSessionChanged(int type) {
        STBSession info = STBSession.getInstance();
        if(info == null) return;

        // Type 1 replaces the adapter's list with the session's current one; other types change
        // nothing.
        switch (type) {
            case 1:
                adapter.setSongs(info.getSongList());
            default:
                break;
        }
    }

    /**
     * The stackId argument is not read; the parent group is always told about window 87.
     */
    @Override
    protected void onStackPush(int stackId) {
        getParentGroup().onWindowCreated(87);
    }

    @Override
    protected void onStackPop(int stackId) {
        // Reports window 87 as destroyed to the parent group whatever stackId is passed.
        getParentGroup().onWindowDestroyed(87);
    }

    /**
     * Reports window 87 as paused to the parent group; no call from within this class reaches it.
     */
    @Override
    protected void onStackClear(int stackId) {
        getParentGroup().onWindowPaused(87);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * These fields hold the first visible row and its top from the previous onScroll call, and how
     * many steps in a row have gone each way.
     */
    private int lastFirstVisible;
    private int lastTop;
    private int scrollUpCount;
    private int scrollDownCount;
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When the list has no child, as on an empty list, nothing is counted and the saved
        // position stays unchanged.
        int currentFirstVisible = view.getFirstVisiblePosition();
        View child = view.getChildAt(0);
        if(child != null) {
            int currentTop = child.getTop();
            // three scroll steps in the same direction trigger a push or a pop
            if(currentFirstVisible > lastFirstVisible || (currentFirstVisible == lastFirstVisible && currentTop < lastTop)) {
                // Content moved up, by a later first row or a smaller top on the same row, so the
                // down count is cleared.
                scrollDownCount = 0;
                scrollUpCount++;

                // Example: after (row 2, top 0), the calls (2, -15), (3, -4) and (3, -20) reach 3
                // and call onStackPush. With row 0 first, no push happens even past 3.
                if(scrollUpCount >= 3 && currentFirstVisible != 0) {
                    onStackPush(87);
                    scrollUpCount = 0;
                }
            }
            // Content moved down. Three such steps in a row report window 87 destroyed, including
            // at row 0.
            if(currentFirstVisible < lastFirstVisible|| (currentFirstVisible == lastFirstVisible && currentTop > lastTop)) {
                scrollUpCount = 0;
                scrollDownCount ++;

                if(scrollDownCount >= 3) {
                    onStackPop(87);
                    scrollDownCount = 0;
                }
            }
            // Storing the position after both checks means an unchanged row and top leave both
            // counts as they are.
            lastFirstVisible = currentFirstVisible;
            lastTop = currentTop;
        }
    }

    /**
     * Wraps the session's list without copying it. A null list or an out-of-range position gives
     * null from getSong instead of an exception.
     */
    class SelectedSongAdapter extends BaseAdapter {

        List<MusicTag> songs;
        @Override
        public int getCount() {
            return songs == null ? 0:songs.size();
        }

        @Override
        public Object getItem(int position) {
            return getSong(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        void setSongs(List<MusicTag> songs) {
            this.songs = songs;
            notifyDataSetChanged();
        }

        public MusicTag getSong(int position) {
            if(songs != null) {
                if(position>=0&&position<getCount()) {
                    return songs.get(position);
                }
            }
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SelectedSongItemView view;
            // A recycled view is reused only when it is already a SelectedSongItemView; otherwise
            // selected_listitem is inflated.
            if(convertView == null || !(convertView instanceof SelectedSongItemView)) {
                view = (SelectedSongItemView)LayoutInflater.from(ThunderBoxYidianTabActivity.this).inflate(R.layout.selected_listitem, parent, false);
            } else {
                view = (SelectedSongItemView)convertView;
            }
            view.bind(getSong(position), position);
            return view;
        }
    }

}
