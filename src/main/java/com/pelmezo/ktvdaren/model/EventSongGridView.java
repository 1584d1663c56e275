/*
 * Cell view for one song. onFinishInflate finds the cover and text views and attaches
 * EventSongGridClickListener. setSong stores the song that the listener reads and fills the cell,
 * with default_cd passed as the cover's fallback resource.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.UserProfile;

/**
 * One cell of the event song grid: cover, song name and singer's name. A tap opens the player.
 */
public class EventSongGridView extends LinearLayout {
    /** Shared by all cells, so one tap cannot open two players. */
    static long lastClickTime;

    /**
     * Package-visible for the click listener; null for an empty cell.
     */
    UserProfile song;

    private BaseImageView coverImage;
    private TextView songNameText;
    private TextView userNameText;

    public EventSongGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverImage = (BaseImageView) findViewById(R.id.event_song_grid_cover);
        songNameText = (TextView) findViewById(R.id.event_song_grid_songname);
        userNameText = (TextView) findViewById(R.id.event_song_grid_username);
        setOnClickListener(new EventSongGridClickListener(this));
    }

    /** A null song leaves the cell empty but keeps its place in the row. */
    public void setSong(UserProfile song) {
        this.song = song;
        if (song == null) {
            // INVISIBLE keeps the cell's place in the grid, and the old texts and cover are not
            // cleared.
            setVisibility(View.INVISIBLE);
            return;
        }
        setVisibility(View.VISIBLE);
        songNameText.setText(song.getSongName());
        userNameText.setText(song.getUserName());
        // Uses the same default_cd resource as the song list rows.
        coverImage.loadImageWithResource(song.getCover(), R.drawable.default_cd);
    }
}
