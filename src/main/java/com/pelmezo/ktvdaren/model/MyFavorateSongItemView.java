/*
 * A favorite-song list row showing a thumbnail, two text lines, an expand button and a checkbox
 * for multi-select. bind copies fields from a SongDetail, checks whether the file's last path
 * segment exists in the music cache directory, and loads the thumbnail. setSelectMode then chooses
 * which of the button, checkbox and cache-state icon are visible. Clicks are delegated to listener
 * objects that receive this row.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.global.MusicCache;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.model.SongDetail;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MyFavorateSongItemView extends LinearLayout {
    int position;
    CheckBox selectBox;
    private RoundCornerImageView avatar;
    private TextView nicknameView;
    private TextView titleView;
    private ImageButton expandButton;
    private ImageView notFullLoadedIcon;
    private int userId;
    private String baseUrl;
    private String photoName;
    private boolean notFullLoaded;

    public MyFavorateSongItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatar = (RoundCornerImageView) findViewById(R.id.my_favorate_item_img);
        nicknameView = (TextView) findViewById(R.id.my_favorate_item_txt_nickname);
        titleView = (TextView) findViewById(R.id.my_favorate_item_txt_song_title);
        expandButton = (ImageButton) findViewById(R.id.my_favorate_item_expand);
        selectBox = (CheckBox) findViewById(R.id.my_favorate_item_select);
        FavoriteActionListener listener = new FavoriteActionListener(this);
        expandButton.setOnClickListener(listener);
        selectBox.setOnClickListener(new FavoriteCheckListener(this));
        notFullLoadedIcon = (ImageView) findViewById(R.id.my_favorate_item_not_full_loaded);
    }

    /**
     * The song's name goes to the nickname view and its artist to the title view. Its song id,
     * note and remark are kept as userId, baseUrl and photoName for loadAvatar.
     */
    public void bind(SongDetail detail, int position) {
        this.position = position;
        nicknameView.setText(detail.getName());
        titleView.setText(detail.getArtist());
        userId = detail.getSongId();
        baseUrl = detail.getNote();
        photoName = detail.getRemark();
        String fileName = detail.getFileName();
        if (MiscUtils.isEmptyString(fileName, true)) {
            notFullLoaded = false;
        } else {
            // Only the part after the last slash is kept, so "a/b/song.mp3" becomes "song.mp3". A
            // slash at index 0 is not stripped, because the check requires slashPos > 0.
            int slashPos = fileName.lastIndexOf('/');
            if (slashPos > 0) {
                fileName = fileName.substring(slashPos + 1);
            }
            File f = new File(MusicCache.getInstance().getCacheDir(), fileName);
            notFullLoaded = f.exists();
        }
        loadAvatar();
    }

    /**
     * Builds the image URL: the base URL plus the URL-encoded photo name when both exist, else a
     * fixed per-user photo path with the encoded name, else an empty string; album_picture_image
     * is always passed as the resource argument.
     */
    private void loadAvatar() {
        String coverUri = "";
        try {
            if (!CacheImageUtil.isBlankString(baseUrl) && photoName != null) {
                coverUri = baseUrl + "/" + URLEncoder.encode(photoName, "UTF-8");
            } else if (photoName != null) {
                coverUri = "http://www.singalong.example/userdata/" + userId +
                    "/photo/" + URLEncoder.encode(photoName, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        avatar.loadUrlWithResource(coverUri, R.drawable.album_picture_image);
    }

    /**
     * In select mode the checkbox replaces the expand button and the cache icon is hidden.
     * Otherwise the icon is visible only when notFullLoaded is false, that is, when the file name
     * was empty or no cached file was found.
     */
    public void setSelectMode(boolean selectMode, boolean selected) {
        if (selectMode) {
            expandButton.setVisibility(View.INVISIBLE);
            selectBox.setVisibility(View.VISIBLE);
            notFullLoadedIcon.setVisibility(View.INVISIBLE);
            selectBox.setChecked(selected);
        } else {
            expandButton.setVisibility(View.VISIBLE);
            selectBox.setVisibility(View.INVISIBLE);
            notFullLoadedIcon.setVisibility(notFullLoaded ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
