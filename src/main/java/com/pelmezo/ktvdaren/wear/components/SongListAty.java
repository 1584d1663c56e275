/*
 * Watch list of queued songs from the shared DataStore; tapping a song moves it to the second slot
 * and asks the phone to reorder it. The empty tip and the center highlight swap visibility
 * depending on whether any song exists. The list is redrawn in onResume. A SongUpdateReceiver
 * handles song-update and dismiss broadcasts between onStart and onStop. The Wearable client is
 * connected in onResume and disconnected in onPause, so votes only go out while the screen is
 * resumed.
 */
package com.pelmezo.ktvdaren.wear.components;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.wear.common.DataStore;
import com.pelmezo.ktvdaren.wear.common.NotifyHelper;
import com.pelmezo.ktvdaren.wear.view.CustomWearListView;

import java.util.ArrayList;
import java.util.List;

public class SongListAty extends Activity implements WearableListView.ClickListener {

    SongListAdapter songAdapter;
    private CustomWearListView songListView;
    private BroadcastReceiver updateReceiver;
    private GoogleApiClient apiClient;
    private ImageView centerRectView;
    private TextView emptyTipView;

    final static String TAG = SongListAty.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list_aty);

        songListView = (CustomWearListView) findViewById(R.id.listview);
        centerRectView = (ImageView) findViewById(R.id.img_center_rectangle);
        emptyTipView = (TextView) findViewById(R.id.tv_no_song_tip);

        ArrayList<String> songs = DataStore.getInstance().getSongs();
        songAdapter = new SongListAdapter(this, this, songs);
        updateEmptyState(songs);

        songListView.setAdapter(songAdapter);
        songListView.setClickListener(this);

        apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        updateReceiver = new SongUpdateReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        songListView.setAdapter(null);
    }

    /**
     * 将最近音乐切到置前
     *
     * @param index 需要选择的歌曲
     */
    private void rankSong(GoogleApiClient apiClient, int index) {
        if (apiClient.isConnected()) {
            new SongVoteTask(this, apiClient).execute(index);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        apiClient.disconnect();
    }

    final void updateEmptyState(List<String> songs) {
        // A null list and an empty list both count as empty.
        if (songs != null && songs.size() > 0) {
            emptyTipView.setVisibility(View.INVISIBLE);
            centerRectView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.VISIBLE);
            centerRectView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (songAdapter != null) {
            // Redraws in case the shared DataStore list changed while this screen was not in the
            // foreground.
            songAdapter.notifyDataSetChanged();
        }
        if (!apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("action/data/song/update");
        filter.addAction("action/dismiss");
        registerReceiver(updateReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(updateReceiver);
    }

    @Override
    public void onTopEmptyRegionClick() {

    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        Integer tag = (Integer) viewHolder.itemView.getTag();
        if (tag == null) {
            return;
        }
        int index = tag.intValue();
        // Positions 0 and 1 are left alone: 0 is never moved, and 1 is already the target slot.
        if (index != 0 && index != 1) {
            // 处理歌曲排序的算法
            ArrayList<String> songs = DataStore.getInstance().getSongs();
            // Reorders the shared list in place. With [A, B, C, D], tapping 3 removes D and
            // inserts it at 1, giving [A, D, B, C]. remove(Object) drops the first equal title, so
            // with duplicate titles an earlier copy is the one moved. Notification 100 is then
            // rebuilt from the new order.
            String curSong = songs.get(index);
            songs.remove(curSong);
            songs.add(1, curSong);
            songAdapter.notifyDataSetChanged();
            NotifyHelper.showNotification(this, 100, songs);
            rankSong(apiClient, index);
        }
    }
}
