/*
 * Row view for one ranked song. onFinishInflate finds the rank, cover and text views and attaches
 * EventSongListClickListener, and bindItem stores the song the listener reads and fills the row.
 * The static lastClickTime is one value shared by every row of the class, not one per row.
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
 * One row of the event song list: rank, cover, song name and singer's name. A tap opens the
 * player.
 */
public class EventSongListItemView extends LinearLayout {
    /** Shared by all rows, so one tap cannot open two players. */
    static long lastClickTime;

    /**
     * Null while the row is unbound or bound to an empty slot.
     */
    UserProfile song;

    private TextView rankText;
    private BaseImageView coverImage;
    private TextView songNameText;
    private TextView userNameText;

    public EventSongListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rankText = (TextView) findViewById(R.id.event_song_list_rank);
        coverImage = (BaseImageView) findViewById(R.id.event_song_list_cover);
        songNameText = (TextView) findViewById(R.id.event_song_list_songname);
        userNameText = (TextView) findViewById(R.id.event_song_list_username);
        setOnClickListener(new EventSongListClickListener(this));
    }

    /**
     * The rank shown is the position plus one; displayMode is the ranking the list is sorted by,
     * which the order of the rows already shows.
     */
    public void bindItem(int position, UserProfile song, int displayMode) {
        this.song = song;
        if (song == null) {
            // A null song hides the row but keeps its height; the rank, texts and cover keep their
            // previous values.
            setVisibility(View.INVISIBLE);
            return;
        }
        setVisibility(View.VISIBLE);
        // E.g. position 0 shows 1 and position 9 shows 10; the displayMode argument is not read.
        rankText.setText(String.valueOf(position + 1));
        songNameText.setText(song.getSongName());
        userNameText.setText(song.getUserName());
        coverImage.loadImageWithResource(song.getCover(), R.drawable.default_cd);
    }
}
