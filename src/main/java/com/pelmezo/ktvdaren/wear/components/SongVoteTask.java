/*
 * Sends a request to move one queued song to the top, packing the song's index from execute into
 * four bytes.
 */
package com.pelmezo.ktvdaren.wear.components;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Asks the phone to move a queued song to the top. The parameter is the song's index, sent as a
 * four-byte big-endian int.
 */
class SongVoteTask extends MessageTask {
    final SongListAty activity;

    SongVoteTask(SongListAty activity, GoogleApiClient apiClient) {
        super(apiClient, "/com/pelmezo/ktvdaren/cmd/top_song");
        this.activity = activity;
    }

    @Override
    byte[] payload(Object[] params) {
        int index = (Integer) params[0];
        // Highest byte first. Example: index 5 gives {0,0,0,5}, and 300 gives {0,0,1,44}. A
        // missing or non-Integer argument throws.
        return new byte[] { (byte) (index >>> 24), (byte) (index >>> 16), (byte) (index >>> 8), (byte) index };
    }
}
