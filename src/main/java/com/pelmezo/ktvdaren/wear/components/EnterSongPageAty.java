/*
 * Shows the song-entry layout and attaches an EnterSongsClickListener, built with this activity,
 * to the img_enter_songs view.
 */
package com.pelmezo.ktvdaren.wear.components;

import android.app.Activity;
import android.os.Bundle;

import com.pelmezo.ktvdaren.R;

/**
 * 点歌的类
 */
public class EnterSongPageAty extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_song_page_aty);
        findViewById(R.id.img_enter_songs).setOnClickListener(new EnterSongsClickListener(this));
    }
}
