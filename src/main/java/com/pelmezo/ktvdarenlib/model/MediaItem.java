/*
 * Describes a song-like item for display and playback, where T is the type of the wrapped object
 * returned by getSource. The other methods expose ids, text, numbers and ImageSource links for the
 * cover, audio and photo. Extending Serializable makes every implementation serializable by type.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;

import java.io.Serializable;

public interface MediaItem<T> extends Serializable {
    T getSource();
    int getSongId();
    String getName();
    ImageSource getCover();

    long getDuration();

    int getTrackNo();
    ImageSource getAudioSource();
    long getTimestamp();
    String getArtist();
    int getVersion();
    int getRank();
    long getLength();
    String getNote();
    boolean isExplicit();
    String getGenre();
    int getSort();
    ImageSource getPhoto();
    boolean hasNoCaption();
    String getCaption();
    String getTag();
    int getRating();
    String getCoverUrl();
    String getCoverName();
}
