package com.pelmezo.ktvdarenlib.model.message;

import com.pelmezo.ktvdarenlib.model.MusicInfo;

import org.json.JSONObject;

/**
 * Message that shares a song, stored as the MusicInfo JSON itself as the hint.
 */
public class MusicShare extends JsonMessage {
    MusicInfo song;

    public MusicShare(
            int id, int status, String time, String sender, String content, double longitude,
            double latitude, String eventId, int receiver) {
        super(id, status, time, sender, content, longitude, latitude, eventId, receiver);
    }

    public MusicInfo getSong() {
        return song;
    }

    @Override
    public String getPreview() {
        return "[歌曲分享]";
    }

    public void setSong(MusicInfo song) {
        this.song = song;
    }

    @Override
    protected JSONObject getHint() {
        return song == null ? null : song.toJson();
    }

    @Override
    protected void fromJson(JSONObject hint) {
        // A null hint clears the song.
        if (hint == null) song = null;
        else {
            song = MusicInfo.fromJson(hint);
        }
    }
}
