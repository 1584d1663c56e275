/*
 * Loads the recently visited live rooms of one user off the UI thread and shows them in the
 * activity's recentAccessView. onPreExecute shows the view's loading state, and doInBackground
 * queries the room service with the user id taken as the first argument. onPostExecute fills the
 * view, refreshes the feed list and attaches a click listener to each item.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.AsyncTask;

import com.pelmezo.ktvdaren.model.RecentAccessItemView;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;

import java.util.List;

class RecentRoomsTask extends AsyncTask<Object, Object, Object>
{
    final NewKongJianTabAty activity;

    RecentRoomsTask(NewKongJianTabAty aty) {
        activity = aty;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchRecentRooms((Integer[])objects);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(Object result) {
        showRecentRooms((List<LiveHomeEntity>)result);
    }

    @Override
    protected void onPreExecute() {
        activity.recentAccessView.showLoading();
    }

    protected List<LiveHomeEntity> fetchRecentRooms(Integer... integers) {
        final int uid = integers[0];
        // Every request sends the fixed values i=1 and s=4 alongside the operation name and the
        // uid.
        String[][] params = {
                {"op", "getlastedrooms"},
                {"uid", ""+uid},
                {"i", "1"},
                {"s", "4"}
        };
        return activity.parseLiveList("http://xc.service.example/RoomService.aspx", params);
    }
    protected void showRecentRooms(List<LiveHomeEntity> rooms) {
        // The pull-to-refresh is ended before the rooms are shown, whatever the query returned.
        activity.listView.onRefreshComplete();
        activity.recentAccessView.setItem(rooms);
        activity.feedAdapter.notifyDataSetChanged();
        int cnt = activity.recentAccessView.getCount();
        // Listeners are set after setItem, so each item view present afterwards gets a listener
        // bound to its own room entity.
        for (int i = 0; i < cnt; i++) {
            RecentAccessItemView view = activity.recentAccessView.getItemView(i);
            view.setOnClickListener(activity.new RecentAccessClickListener(view.getEntity()));
        }
    }
}
