/*
 * A minimal read-only view of a song: its id, name and singer name.
 */
package com.pelmezo.ktvdarenlib.model.song;

public interface SongInfo {
    int getSongID();
    String getSongName();
    String getSingerName();
}
