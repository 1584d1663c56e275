/*
 * A song-share message whose hint is the song's own JSON with no wrapper around it, so getHint and
 * fromJson convert directly between the SongInfo and the hint.
 */
package com.pelmezo.ktvdarenlib.model.message;

import com.pelmezo.ktvdarenlib.model.SongInfo;

import org.json.JSONObject;

/**
 * Message that shares a song, stored as the SongInfo JSON itself as the hint.
 */
public class MusicShare extends JsonMessage {
    SongInfo song;

    public MusicShare(
            int id, int status, String time, String sender, String content, double longitude,
            double latitude, String eventId, int receiver) {
        super(id, status, time, sender, content, longitude, latitude, eventId, receiver);
    }

    public SongInfo getSong() {
        return song;
    }

    @Override
    public String getPreview() {
        // A fixed list-preview label, independent of which song is shared.
        return "[歌曲分享]";
    }

    public void setSong(SongInfo song) {
        this.song = song;
    }

    @Override
    protected JSONObject getHint() {
        return song == null ? null : song.toJson();
    }

    @Override
    protected void fromJson(JSONObject hint) {
        // A null hint clears the song, so a message decoded without a hint reports no song from
        // getSong or getValue.
        if (hint == null) song = null;
        else {
            song = SongInfo.fromJson(hint);
        }
    }

    /**
     * The song shared.
     */
    public SongInfo getValue() {
        return song;
    }
}
