/*
 * Fixes the cheer path on MessageTask and sends it with no payload.
 */
package com.pelmezo.ktvdaren.wear.components;

/**
 * Cheers the song now playing.
 */
class CheerTask extends MessageTask {
    CheerTask(CmdShowAty activity) {
        super(activity.apiClient, "/com/pelmezo/ktvdaren/cmd/cheer");
    }
}
