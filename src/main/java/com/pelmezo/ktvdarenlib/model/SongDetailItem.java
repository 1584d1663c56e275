/*
 * Adapts a SongDetail to MediaItem, mostly by delegating getters. Image links are built from the
 * detail's folder and file fields, falling back to a fixed site path keyed by the song id when a
 * folder is blank. Nothing is cached, so each cover, audio or photo call parses a new source.
 */
package com.pelmezo.ktvdarenlib.model;

import android.text.TextUtils;

import com.pelmezo.ktvdarenlib.image.ImageSource;

import java.net.URLEncoder;

/**
 * Implements the raw MediaItem type, so getSource is declared to return Object and callers must
 * cast it to SongDetail.
 */
public class SongDetailItem implements MediaItem {
    public SongDetailItem(SongDetail detail) {
        this.detail = detail;
    }

    @Override
    public Object getSource() {
        return detail;
    }

    @Override
    public int getSongId() {
        return detail.getSongId();
    }

    @Override
    public String getName() {
        return detail.getName();
    }

    @Override
    public ImageSource getCover() {
        ImageSource image = ImageSource.create(detail.getCoverPath(), detail.getCoverName());
        return image;
    }

    @Override
    public long getDuration() {
        return detail.getDuration();
    }

    @Override
    public int getTrackNo() {
        return detail.getTrackNo();
    }

    @Override
    public ImageSource getAudioSource() {
        String folder = detail.getFolder();
        String fileName = detail.getFileName();
        int songId = this.getSongId();
        if (folder != null && !folder.trim().equals("")) {
            // Example: folder "x" and fileName "a.mp3" give "x/a.mp3". The file name is not
            // URL-encoded here, unlike in getPhoto, and a null name becomes the text "null".
            return ImageSource.parse(folder + "/" + fileName);
        } else {
            return ImageSource.parse("http://www.songsite.example/userdata/" + songId + "/audio/" + fileName);
        }
    }

    @Override
    public long getTimestamp() {
        return detail.getTimestamp();
    }

    @Override
    public String getArtist() {
        return detail.getArtist();
    }

    @Override
    public int getVersion() {
        return detail.getVersion();
    }

    @Override
    public int getRank() {
        return detail.getRank();
    }

    /**
     * Returns the same value as getDuration.
     */
    @Override
    public long getLength() {
        return detail.getDuration();
    }

    @Override
    public String getNote() {
        return null;
    }

    @Override
    public boolean isExplicit() {
        return detail.getExplicit() == 1;
    }

    @Override
    public String getGenre() {
        return detail.getGenre();
    }

    @Override
    public int getSort() {
        return detail.getSort();
    }

    @Override
    public ImageSource getPhoto() {
        ImageSource image;
        String photoFolder = detail.getPhotoFolder();
        String photoFileName = detail.getPhotoName();
        if (photoFolder == null || "".equals(photoFolder.trim())) {
            // The one-argument URLEncoder.encode uses the platform default charset and turns
            // spaces into "+"; a null photo name makes it throw NullPointerException.
            image = ImageSource.parse("http://www.songsite.example/userdata/" + detail.getSongId() + "/photo/" + URLEncoder.encode(photoFileName));
        } else {
            image = ImageSource.parse(detail.getPhotoFolder() + "/" + URLEncoder.encode(photoFileName));
        }
        return image;
    }

    @Override
    public boolean hasNoCaption() {
        return TextUtils.isEmpty(detail.getCaption());
    }

    @Override
    public String getCaption() {
        return detail.getCaption();
    }

    @Override
    public String getTag() {
        return detail.getTag();
    }

    @Override
    public int getRating() {
        return detail.getRating();
    }

    @Override
    public String getCoverUrl() {
        // Both the cover URL and the cover name come from the audio source built by
        // getAudioSource, not from getCover; if that source is null they return "".
        ImageSource src = this.getAudioSource();
        return src == null ? "" : src.getFullUrl();
    }

    @Override
    public String getCoverName() {
        ImageSource src = this.getAudioSource();
        return src == null ? "" : src.getFileName();
    }

    /**
     * Set only by the constructor; with a null detail, the delegating getters throw
     * NullPointerException.
     */
    private SongDetail detail;
}
