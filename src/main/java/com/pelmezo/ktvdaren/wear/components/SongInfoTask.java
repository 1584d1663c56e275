/*
 * Fixes the next_song path on MessageTask; the command carries no payload.
 */
package com.pelmezo.ktvdaren.wear.components;

/**
 * Tells the phone to switch to the next song; the phone then sends the new song list.
 */
class SongInfoTask extends MessageTask {
    SongInfoTask(HomeActivity activity) {
        super(activity.apiClient, "/com/pelmezo/ktvdaren/cmd/next_song");
    }
}
