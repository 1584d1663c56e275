package com.pelmezo.ktvdaren.box;

import com.pelmezo.ktvdarenlib.model.song.Song;
import com.pelmezo.protocol.response.DisplayInfo;

/**
 * Shows a song as title, first singer and name; a null song gives empty strings.
 */
public class SongTextProvider implements DisplayInfo {
    private Song song;
    public SongTextProvider(Song s) {
        song = s;
    }

    @Override
    public String getTitle() {
        return song == null ? "" : song.getTitle();
    }

    @Override
    public String getSubtitle() {
        return song == null ? "" : song.getFirstSinger();
    }

    @Override
    public String getUrl() {
        // The song's name is given as the URL.
        return song == null ? "" : song.getName();
    }
}
