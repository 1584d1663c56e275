/*
 * Row view for the box's song search. Once inflated it finds its text and image children and sets
 * MVSearchItemClickListener on itself; bind then fills those children from a song.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.song.Song;

/**
 * A row of the box's song search: title, first singer and a mark when the song is already in the
 * box's queue. Taps on the row go to the delegate with the song and the tapped view's id.
 */
public class ThunderBoxMVSearchItemView extends LinearLayout {

    public interface OnItemActionDelegate {
        void onItemAction(Song song, int viewId);
    }

    Song musicEntity;
    OnItemActionDelegate clickDelegate;
    private TextView nameText;
    private TextView singerText;
    private ImageView statusImage;

    public ThunderBoxMVSearchItemView(Context context) {
        super(context);
    }

    public ThunderBoxMVSearchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only after inflation, so rows must come from the layout, as
        // SearchAdapter inflates thunderbox_mvsearch_item; bind relies on these fields.
        nameText = (TextView) findViewById(R.id.thunderbox_diange_item_music_name);
        singerText = (TextView) findViewById(R.id.thunderbox_diange_item_music_singer);
        statusImage = (ImageView) findViewById(R.id.thunderbox_diange_item_music_status);
        setOnClickListener(new MVSearchItemClickListener(this));
    }

    public void setOnItemActionDelegate(OnItemActionDelegate delegate) {
        clickDelegate = delegate;
    }

    public void bind(Song song) {
        // The song is stored even when null; the row then holds no song while its views keep what
        // they showed.
        musicEntity = song;
        if (song == null) {
            return;
        }
        nameText.setText(song.getTitle());
        singerText.setText(song.getFirstSinger());
        STBSession session = STBSession.getInstance();
        // The mark is read from the session each time bind runs. With no session, the row shows as
        // not queued.
        boolean queued = session != null && session.isInPlaylist(song.getName());
        statusImage.setImageResource(queued ? R.drawable.thunderbox_diange_item_selected
                : R.drawable.thunderbox_diange_item_unselected);
    }
}
