/*
 * List row for a selected song. onFinishInflate looks up four children by fixed ids and attaches a
 * SelectedSongClickListener to the expand icon, and bind shows a MusicTag's name and first item.
 * Row 0 shows the select icon in place of the expand icon, and every later row shows the expand
 * icon.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.song.MusicTag;

public class SelectedSongItemView extends LinearLayout {
    
    private TextView songTitle;
    private TextView singerName;
    private ImageView selectIcon;
    private ImageView expandIcon;
    /**
     * Position from the last successful bind, left package-visible.
     */
    int position;
    
    private MusicTag selectedSong;
    
    public SelectedSongItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        songTitle = (TextView)findViewById(R.id.mediaselected_item_song_title);
        singerName = (TextView)findViewById(R.id.mediaselected_item_singer_name);
        selectIcon = (ImageView)findViewById(R.id.mediaselected_item_select);
        expandIcon = (ImageView)findViewById(R.id.mediaselected_item_expand);
        
        // One listener per row, built with this view and attached to the expand icon only.
        SelectedSongClickListener listener = new SelectedSongClickListener(this);
        expandIcon.setOnClickListener( listener);
    }
    
    public void bind(MusicTag selectedSong, int position) {
        // A null song keeps the previous position, song and texts.
        if (selectedSong == null) {
            return;
        }
        
        this.position = position;
        this.selectedSong = selectedSong;
        songTitle.setText(selectedSong.getName());
        String[] items = selectedSong.getItems();
        // Shows only the first item; a null or empty array shows an empty name.
        if (items != null && items.length > 0) {
            singerName.setText(items[0]);
        } else {
            singerName.setText("");
        }
        
        // INVISIBLE rather than GONE keeps both icons' space, so the row's layout does not shift
        // between row 0 and the others.
        if (position == 0) { // 第一项显示选中图标
            selectIcon.setVisibility(VISIBLE);
            expandIcon.setVisibility(INVISIBLE);
        } else {
            expandIcon.setVisibility(VISIBLE);
            selectIcon.setVisibility(INVISIBLE);
        }
    }
    
    public MusicTag getSelectedSong() {
        return selectedSong;
    }
}
