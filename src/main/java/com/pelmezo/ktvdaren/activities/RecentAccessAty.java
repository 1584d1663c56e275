/*
 * Builds the recent-visits screen in onCreate by wiring a pull-to-refresh list, a footer loader
 * and a refresher, then starts loading page 1. requestRooms keeps at most one RecentRoomsLoadTask,
 * held in loadTask. Rooms collect in roomList, which RoomListAdapter reads two at a time to form
 * rows. The helper classes get this activity, share roomList, pageIndex and totalCount, and move
 * the paging through getPageIndex, resetPageIndex and refreshListState.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.live.LiveHomeItemView;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live rooms a user visited lately ("userID" extra), 20 a page, two rooms a row as on the live
 * home page. Pulling the list reloads the first page; the footer loads the next one.
 */
public class RecentAccessAty extends BaseAty implements View.OnClickListener {

    /**
     * Taken from the "userID" extra in onCreate; 0 when the extra is absent.
     */
    int userId;
    /** The number of rooms the server reports, read with the first page; -1 until known. */
    int totalCount = -1;
    /**
     * Every room loaded so far, in order; the adapter's row count and contents come only from this
     * list.
     */
    final List<LiveHomeEntity> roomList = new ArrayList<LiveHomeEntity>();
    RoomListAdapter adapter;
    PullToRefreshListView pullListView;
    ListFooterLoadView footerView;
    /** The page the next load asks for, from 1. */
    private int pageIndex = 1;
    /**
     * The only load in flight, replaced by each requestRooms call; null before the first request
     * and after onDestroy.
     */
    private RecentRoomsLoadTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_access_aty);
        userId = getIntent().getIntExtra("userID", 0);

        ImageButton backButton = (ImageButton) findViewById(R.id.topbar_btn_back);
        backButton.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.topbar_txt_title);
        title.setText("最近到访");

        pullListView = (PullToRefreshListView) findViewById(R.id.recent_access_listview);
        footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null);
        // Kept hidden until the first load is requested a few lines below.
        footerView.hideAll();
        footerView.setOnClickListener(new RecentAccessFooterClickListener(this));
        pullListView.addFooterView(footerView);
        adapter = new RoomListAdapter();
        pullListView.setAdapter(adapter);
        pullListView.setTask(new RecentAccessRefresher(this));

        footerView.showLoading();
        // The first page of 20 with no completion callback; pageIndex is still 1 here.
        requestRooms(null, pageIndex, 20);
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            // Cancelling stops the task's result from being delivered to an activity that is being
            // destroyed.
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.topbar_btn_back) {
            finish();
        }
    }

    /**
     * Loads one page; a load still running is dropped for the new one. onFinished runs on the main
     * thread when the page is in.
     */
    final void requestRooms(Runnable onFinished, int page, int pageSize) {
        if (loadTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so a slow older page cannot arrive after
            // the new one.
            loadTask.cancel(true);
        }
        loadTask = new RecentRoomsLoadTask(this, page, pageSize, onFinished);
        // The thread pool lets this load run alongside other AsyncTasks instead of waiting behind
        // them on the serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final int getPageIndex() {
        return pageIndex;
    }

    /**
     * Only the counter goes back to 1; roomList is left as it is.
     */
    final void resetPageIndex() {
        pageIndex = 1;
    }

    /** A page has been taken into the list: the next load asks for the page after it. */
    final void refreshListState() {
        pageIndex++;
    }

    /**
     * Two rooms a row over roomList, drawn by the live home page's row view.
     */
    class RoomListAdapter extends BaseAdapter {
        /**
         * Read once when the adapter is built and passed to every row view.
         */
        private final DisplayMetrics metrics = getResources().getDisplayMetrics();

        @Override
        public int getCount() {
            // Rounds up so an odd last room still gets a row, e.g. 5 rooms give (5 + 1) / 2 = 3
            // rows, 0 rooms give 0.
            return (roomList.size() + 1) / 2;
        }

        @Override
        public Object getItem(int position) {
            return getRow(position);
        }

        LiveHomeEntity[] getRow(int position) {
            int index = position * 2;
            // A position outside the list yields a null row rather than an exception.
            if (index < 0 || index >= roomList.size()) {
                return null;
            }
            LiveHomeEntity[] row = new LiveHomeEntity[2];
            row[0] = roomList.get(index);
            // With 5 rooms, row 2 starts at index 4, and index 5 is past the end, so the second
            // slot is null.
            row[1] = index + 1 < roomList.size() ? roomList.get(index + 1) : null;
            return row;
        }

        @Override
        public long getItemId(int position) {
            // The id is just the row position, so it does not follow a room when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LiveHomeItemView rowView;
            // Only a recycled LiveHomeItemView is reused; any other view gets a freshly inflated
            // row.
            if (convertView instanceof LiveHomeItemView) {
                rowView = (LiveHomeItemView) convertView;
            } else {
                rowView = (LiveHomeItemView) LayoutInflater.from(RecentAccessAty.this).inflate(R.layout.live_home_item_view, null);
            }
            rowView.setRow(getRow(position), metrics);
            return rowView;
        }
    }
}
