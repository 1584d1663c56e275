/*
 * Plays the tapped list row through PlaySongAty.playItem, logging the position first.
 */
package com.pelmezo.ktvdaren.activities;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class ItemClickListener2 implements AdapterView.OnItemClickListener {
    final PlaySongAty activity;

    ItemClickListener2(PlaySongAty activityParam) {
        activity = activityParam;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("ThunderStoneMusicPlayer",
                "item " + position + " is clicked");
        // The position is shifted down by one, so row 1 plays item 0 and a tap on row 0 passes -1.
        activity.playItem(position - 1);
    }
}
