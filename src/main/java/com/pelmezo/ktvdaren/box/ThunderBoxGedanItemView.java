/*
 * Row view for one song in the list: it shows the song's caption, singer and album image, plus a
 * status icon for whether the song is already queued. The child views are found in
 * onFinishInflate, so the view must come from a layout before bindEntity or setIsSelected is
 * called. bindEntity sets the selected flag from the session playlist, setIsSelected can override
 * it, and isSongSelected reports it.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.RoundCornerImageView;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;

public class ThunderBoxGedanItemView extends LinearLayout {
    public ImageView statusImage;
    private TextView nameText;
    private TextView singerText;
    private String tagText;
    private String logTag = "ThunderBoxGedanItemViewLOG";
    /**
     * Mirrors the status icon; changed only by bindEntity and setIsSelected.
     */
    private boolean selected;
    AccompanyTrack accompanyEntity;

    public AccompanyTrack getAccompanyEntity() {
        return accompanyEntity;
    }

    public void setAccompanyEntity(AccompanyTrack entity) {
        accompanyEntity = entity;
    }

    public RoundCornerImageView albumImage;
    OnItemClickDelegate clickDelegate;

    public ThunderBoxGedanItemView(Context context) {
        super(context);
    }

    public ThunderBoxGedanItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setOnClickDelegate(OnItemClickDelegate clickDelegate) {
        this.clickDelegate = clickDelegate;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        albumImage = (RoundCornerImageView) findViewById(R.id.thunderbox_diange_item_music_image);
        nameText = (TextView) findViewById(R.id.thunderbox_diange_item_music_name);
        singerText = (TextView) findViewById(R.id.thunderbox_diange_item_music_singer);
        statusImage = (ImageView) findViewById(R.id.thunderbox_diange_item_music_status);
        // The adapter's getView later replaces this listener with its own.
        albumImage.setOnClickListener(new GedanItemClickListener(this));
    }

    /**
     * A null entity leaves the view and its previous entity unchanged. needAlbum true hides the
     * album image; false shows it and loads the image. The tag is the decimal bz id, for example
     * 42 becomes "42". Without a session the song shows as not selected; otherwise selection
     * follows whether the session playlist contains the entity's file name.
     */
    public void bindEntity(AccompanyTrack accompanyEntity, boolean needAlbum) {
        if (accompanyEntity != null) {
            this.accompanyEntity = accompanyEntity;
            tagText = Integer.toString(this.accompanyEntity.getBzId());
            this.setTag(tagText);
            if (needAlbum) {
                albumImage.setVisibility(GONE);
            } else {
                albumImage.setVisibility(VISIBLE);
                loadAlbumImage();
            }
            nameText.setText(this.accompanyEntity.getCaption());
            singerText.setText(this.accompanyEntity.getSingerName());
            STBSession session = STBSession.getInstance();
            if (session == null) {
                statusImage.setImageResource(R.drawable.thunderbox_diange_item_unselected);
                selected = false;
            } else {
                boolean isInPlaylist = session.isInPlaylist(this.accompanyEntity.getFileName());
                if (isInPlaylist) {
                    statusImage.setImageResource(R.drawable.thunderbox_diange_item_selected);
                    selected = true;
                } else {
                    statusImage.setImageResource(R.drawable.thunderbox_diange_item_unselected);
                    selected = false;
                }
            }
        }
    }


    /**
     * Always passes false, so the album image is shown and loaded.
     */
    public void setItem(AccompanyTrack item) {
        bindEntity(item, false);

    }

    public void setIsSelected(boolean selected) {
        this.selected = selected;
        if (this.selected) {
            statusImage.setImageResource(R.drawable.thunderbox_diange_item_selected);
        } else {
            statusImage.setImageResource(R.drawable.thunderbox_diange_item_unselected);

        }

    }

    public boolean isSongSelected() {
        return this.selected;
    }

    /**
     * Needs accompanyEntity to be set, as bindEntity does before calling it.
     */
    public void loadAlbumImage() {

        ImageSource ir = accompanyEntity.getResource();
        albumImage.loadImage(ir);
    }

    public interface OnItemClickDelegate {
        void onItemViewClick(AccompanyTrack entity, int id);
    }

}
