/*
 * Row view for one family album song. onFinishInflate looks up the cover, texts and play mark and
 * gives the cover and the expand button one shared FamilyAlbumClickListener. bind stores the
 * position and entity that the listener reads, then fills the row. The position is kept twice, in
 * the album field and as the view tag.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.family.FamilyAlbumEntity;

/**
 * One song of the family album: cover, song description and photo count, with a play mark for
 * the song that is playing and the button that opens the song's actions. The row is tagged with
 * its position, so the list can find it.
 */
public class FamilyAlbumItemView extends LinearLayout {

    /** Position of the bound song in the list. */
    int album;

    private BaseImageView coverImage;
    private TextView titleText;
    private TextView countText;
    private View playingMark;
    private FamilyAlbumEntity entity;

    public FamilyAlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverImage = (BaseImageView) findViewById(R.id.familyalbum_item_img);
        titleText = (TextView) findViewById(R.id.familyalbum_item_title);
        countText = (TextView) findViewById(R.id.familyalbum_item_count);
        playingMark = findViewById(R.id.familyalbum_item_playing);
        FamilyAlbumClickListener listener = new FamilyAlbumClickListener(this);
        // Only the cover and the expand button react to taps; the rest of the row has no click
        // listener of its own.
        coverImage.setOnClickListener(listener);
        findViewById(R.id.familyalbum_item_expand).setOnClickListener(listener);
    }

    /** Rank 1 marks the song that is playing (see the album adapter's setItemStatus). */
    public void bind(FamilyAlbumEntity item, int position) {
        album = position;
        entity = item;
        // The tag is set even for a null item, so the row can still be found by its position.
        setTag(position);
        if (item == null) {
            // A null item leaves the previous texts, mark and cover on screen.
            return;
        }
        titleText.setText(item.getDescription());
        countText.setText(String.valueOf(item.getLikeCount()));
        // Any rank of 1 or more shows the mark, and 0 or below hides it and frees its space.
        playingMark.setVisibility(item.getRank() >= 1 ? View.VISIBLE : View.GONE);
        coverImage.loadImageWithResource(item.getThumbnail(), R.drawable.default_cd);
    }

    public FamilyAlbumEntity getFamilyAlbumEntity() {
        return entity;
    }
}
