/*
 * Shows the current STB session's song list and keeps it in step with that session. onCreate
 * builds the views, fills the adapter from the session, registers this activity for session
 * changes and sends a type 1 MessageData for the session through the command listener.
 * onSessionChanged refills the list, and onDestroy removes the listener. Tapping a row's expand
 * control stores that song and position and opens a two-item menu dialog. Scrolling is counted by
 * direction, and three steps in a row call onStackPush or onStackPop with id 87.
 */
package com.pelmezo.ktvdaren.box;

import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmezo.protocol.message.MessageData;
import com.pelmezo.command.CommandListener;
import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BasicActivity;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.SelectedSongItemView;
import com.pelmezo.ktvdaren.popup.ItemMenuDialog;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.model.song.MusicTag;

import java.util.ArrayList;
import java.util.List;

public class ThunderBoxYiDianAty extends BasicActivity implements View.OnClickListener, AbsListView.OnScrollListener, STBSession.SessionListener {
	private PullToRefreshListView listView;
    SelectedSongAdapter adapter;

    /**
     * Set by onSongMenuClicked just before the menu dialog opens, so these fields hold the song
     * and row the open menu was raised for.
     */
    int selectedPosition;
    MusicTag selectedSong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thunder_box_yidian_aty);
        initViews();

        setupList();

        initMenuLabels();

        // When getInstance returns null, the adapter keeps no songs, no listener is added and no
        // request is sent.
        STBSession info = STBSession.getInstance();
        if(info != null) {
            adapter.setSongs(info.getSongList());
            // The mask has only bit 1 set, and onSessionChanged likewise acts only on type 1.
            STBSession.ChangeMask mask = new STBSession.ChangeMask();
            mask.setBit(1);
            STBSession.addListener(this, info, mask);
        }

        CommandListener cmd = ServiceBridge.getInstance(KtvDarenApplication.application).getCommandListener();
        // The request needs both a command listener and a session, because it is addressed by the
        // session's id.
        if(cmd != null && info != null) {
            MessageData send = new MessageData();
            send.type = 1;
            cmd.handle(info.getSessionId(), send);
        }
    }

	/**
	 * Keys 0 and 1 are filled by initMenuLabels in onCreate, so the labels exist before any row
	 * menu can be opened.
	 */
	SparseArray<CharSequence> menuLabels = new SparseArray<CharSequence>();
    private void initMenuLabels() {
		menuLabels.put(0, "\u63d2\u5165\u6b4c\u66f2");
		menuLabels.put(1, "\u5220\u9664\u6b4c\u66f2");
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed only when a session exists, the same condition under which
        // onCreate added it.
        STBSession info = STBSession.getInstance();
        if(info != null) {
            STBSession.removeListener(info, this);
        }
    }

    private void initViews() {
        findViewById(R.id.topbar_btn_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.topbar_txt_title);
        title.setText("\u5df2\u70b9");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        listView = (PullToRefreshListView) findViewById(R.id.jy_yidian_list_listview);
    }

    private void setupList() {
        // The list's parent gets the new_set_bg background and zero padding. The header height is
        // the full top bar height plus 4 pixels (a 96-pixel bar gives 100), and the footer is as
        // tall as the bottom bar drawable.
        int height = ScreenUtil2.getTopBarFullHeight(this);
        ((View)listView.getParent()).setBackgroundResource(R.drawable.new_set_bg);
        ((View)listView.getParent()).setPadding(0, 0, 0, 0);
        listView.setTopHeadHeight(height+4);
        listView.setBottomFooterHeight(getResources().getDrawable(R.drawable.thunderbox_bottombar_bg).getIntrinsicHeight());
        listView.setHeaderDividersEnabled(false);

        // The adapter starts with a null list and reports zero rows until setSongs supplies one.
        adapter = new SelectedSongAdapter();
        listView.setAdapter(adapter);

        listView.setOnScrollListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_btn_back:
                finish();
                break;
            default:break;
        }
    }

    /**
     * Reacts only to the row's expand control. A position outside the list makes getSong return
     * null, so no dialog opens and selectedSong is left null.
     */
    public void onSongMenuClicked(int id, int position) {
        switch(id) {
            case R.id.mediaselected_item_expand:
                selectedSong = adapter.getSong(position);
                selectedPosition = position;
                if(selectedSong != null) {
                    List<CharSequence> v = new ArrayList<CharSequence>();
                    v.add(menuLabels.get(0));
                    v.add(menuLabels.get(1));
                    // The dialog gets the same label list as its items and in its
                    // ItemClickListener, with insert at index 0 and delete at index 1.
                    new ItemMenuDialog.Builder(ThunderBoxYiDianAty.this, new ItemClickListener(ThunderBoxYiDianAty.this, v))
                            .setItems(v).create().show();
                }
                break;
            default:break;
        }
    }

    @Override
    public void onSessionChanged(int type) {
        STBSession info = STBSession.getInstance();
        if(info == null) return;

        switch (type) {
            // Type 1 swaps in the session's current song list and redraws; every other type is
            // ignored.
            case 1:
                adapter.setSongs(info.getSongList());
            default:
                break;
        }
    }

    @Override
    protected void onStackPush(int stackId) {

    }

    @Override
    protected void onStackPop(int stackId) {

    }

    @Override
    protected void onStackClear(int stackId) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * These fields hold the first visible row and its top offset from the previous onScroll call,
     * plus the length of the current run of scroll steps in each direction.
     */
    private int lastFirstVisible;
    private int lastTop;
    private int scrollUpCount;
    private int scrollDownCount;
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The position is read again from the view. A null first child, as with an empty list,
        // skips the whole check and keeps the saved values.
        int currentFirstVisible = view.getFirstVisiblePosition();
        View child = view.getChildAt(0);
        if(child != null) {
            int currentTop = child.getTop();
            // three scroll steps in the same direction trigger a push or a pop
            if(currentFirstVisible > lastFirstVisible || (currentFirstVisible == lastFirstVisible && currentTop < lastTop)) {
                // A step counts when content moves up: either a later first row, or the same row
                // with a smaller top. Each such step clears the opposite count.
                scrollDownCount = 0;
                scrollUpCount++;

                // Example: after (row 5, top 0), the calls (5, -10), (5, -30) and (6, -5) give
                // counts 1, 2 and 3, so onStackPush(87) fires and the count resets. While row 0 is
                // first, the count keeps growing but never fires.
                if(scrollUpCount >= 3 && currentFirstVisible != 0) {
                    onStackPush(87);
                    scrollUpCount = 0;
                }
            }
            // Content moving down counts the other way. Three such steps call onStackPop(87), and
            // row 0 is not excluded here.
            if(currentFirstVisible < lastFirstVisible || (currentFirstVisible == lastFirstVisible && currentTop > lastTop)) {
                scrollUpCount = 0;
                scrollDownCount ++;

                if(scrollDownCount >= 3) {
                    onStackPop(87);
                    scrollDownCount = 0;
                }
            }
            // Saved after both checks so the next call compares against this frame. An unchanged
            // row and top changes neither count.
            lastFirstVisible = currentFirstVisible;
            lastTop = currentTop;
        }
    }

    /**
     * Holds the session's list by reference, and setSongs replaces it and redraws. getSong returns
     * null for a null list or an out-of-range position, so getItem does not index past the list.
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
            // Ids are row positions, so a row's id changes when the list changes.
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
            // A recycled row is reused only if it is a SelectedSongItemView; otherwise
            // selected_listitem is inflated and cast to that type.
            if(convertView == null || !(convertView instanceof SelectedSongItemView)) {
                view = (SelectedSongItemView)LayoutInflater.from(ThunderBoxYiDianAty.this).inflate(R.layout.selected_listitem, parent, false);
            } else {
                view = (SelectedSongItemView)convertView;
            }
            view.bind(getSong(position), position);
            return view;
        }
    }

}
