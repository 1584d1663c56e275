/*
 * Fills one song row for two lists that share one layout. bind takes a SongStats and bindData a
 * SongRank; both call bindSong for the position, title and first singer, then write their own
 * count. The row's expand button gets an LKMediaClickListener built on this row in
 * onFinishInflate, so that method must run before either bind.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.song.Song;
import com.pelmezo.ktvdarenlib.model.song.SongBase;
import com.pelmezo.ktvdarenlib.model.song.SongRank;
import com.pelmezo.ktvdarenlib.model.song.SongStats;

/**
 * One song row of the box's ordered and recorded lists: name, singer, a count and a button that
 * opens the row's menu on the hosting screen.
 */
public class LKMeidaItemView extends LinearLayout {

    /** Position of the bound song in the list. */
    int media;

    private TextView nameText;
    private TextView singerText;
    private TextView infoText;

    public LKMeidaItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameText = (TextView) findViewById(R.id.mediaselected_item_name);
        singerText = (TextView) findViewById(R.id.mediaselected_item_singer);
        infoText = (TextView) findViewById(R.id.mediaselected_item_info);
        View expand = findViewById(R.id.mediaselected_item_expand);
        // The button view is not kept in a field; only its listener holds a reference to this row.
        expand.setOnClickListener(new LKMediaClickListener(this));
    }

    /** Ordered list: the count is the song's hits. */
    public void bind(SongStats item, int position) {
        // Position and song texts are written first, then the hits count.
        bindSong(item, position);
        // A null item clears the count, so a reused row doesn't show an old number.
        infoText.setText(item == null ? "" : String.valueOf(item.getHits()));
    }

    /** Recorded list: the count is the recording's score. */
    public void bindData(SongRank item, int position) {
        bindSong(item, position);
        // For example a score of 95 is shown as "95".
        infoText.setText(item == null ? "" : String.valueOf(item.getScore()));
    }

    private void bindSong(SongBase item, int position) {
        media = position;
        // A null item or an item without a song clears both texts instead of throwing.
        Song song = item == null ? null : item.getSong();
        nameText.setText(song == null ? "" : song.getTitle());
        singerText.setText(song == null ? "" : song.getFirstSinger());
    }
}
