/*
 * Keeps one shared Mp3StreamPlayer in a static field and fronts it for the rest of the app.
 * startPlayback and startFilePlayback build a new player, releasing any old one first, and report
 * a listen to the server. startPlayback instead reuses the player when the same track is asked for
 * again. release tears the player down, and the getters and state checks read from it, falling
 * back to 0 or a fixed boolean when no player exists. reportListenCount sends the listen
 * statistic, and MusicStatsCallback handles the reply.
 */
package com.pelmezo.ktvdaren.util;

import android.content.Context;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;

import java.io.File;

public final class AppCleanup {

    /**
     * Null before the first start and after release; each getter below checks for that, while
     * getPlayer hands the null out as is.
     */
    private static Mp3StreamPlayer player = null;
    // 加载新歌
    public static Mp3StreamPlayer startPlayback(Context context, String url,
            String songName, int songId, int uId, long totalLength,
            MusicNotification noti) {

        // A null context falls back to the application context, so callers without one can still
        // start playback. The listen is credited to the logged-in user read here, not to the uId
        // handed to the player.
        Context newContext = context == null ? KtvDarenApplication.application
                : context;

        int userId = AccountManager
                .getInstance().getCurrentUid(newContext);

        if (player != null) {
            // Asking for the track already loaded keeps its state: the download is paused, the
            // context updated and no second listen is reported.
            if (player.isSameTrack(url, songName, songId)) {
                // same track
                player.pauseDownload();
                player.setContext(newContext);
                return player;
            } else {
                // The old player is released before its replacement is built, so the old one is
                // freed before the new one starts.
                player.release();
                player = null;
                player = new Mp3StreamPlayer(newContext, url, songName, songId,
                        uId, totalLength, noti);
                reportListenCount(songId, userId);
            }
        } else {
            player = new Mp3StreamPlayer(newContext, url, songName, songId,
                    uId, totalLength, noti);
            reportListenCount(songId, userId);
        }

        return player;
    }

    public static Mp3StreamPlayer getPlayer() {
        return player;
    }

    public static Mp3StreamPlayer startFilePlayback(Context context, File file,
            String songName, int songId, int uId, long totalLength) {

        Context newContext = context == null ? KtvDarenApplication.application
                : context;

        int userId = AccountManager.getInstance().getCurrentUid(newContext);

        // Unlike startPlayback, a local file always gets a fresh player, even for the same song,
        // and always reports a listen.
        if (player != null) {
            player.release();
            player = null;
            player = new Mp3StreamPlayer(newContext, file, songName, songId,
                    uId, totalLength);
        } else {
            player = new Mp3StreamPlayer(newContext, file, songName, songId,
                    uId, totalLength);
        }

        reportListenCount(songId, userId);
        return player;
    }

    public static void release() {
        if (player != null) {
            // Downloading is paused before release, then the field is cleared so the next start
            // builds a new player.
            player.pauseDownload();
            player.release();
            player = null;
        }
    }

    public static float getPlayProgress() {
        if (player != null)
            return player.getProgress();

        return 0;
    }

    public static float getBufferProgress() {
        if (player != null)
            return player.getBufferProgress();

        return 0;
    }

    public static int getDuration() {
        if (player != null)
            return player.getDuration();

        return 0;
    }

    public static int getPosition() {
        if (player != null)
            return player.getCurrentPosition();

        return 0;
    }

    public static int getTotalLength() {
        if (player != null)
            return player.getTotalLength();

        return 0;
    }

    public static int getReceivedLength() {
        if (player != null)
            return player.getReceivedLength();

        return 0;
    }

    public static int getCurrentSongId() {
        if (player != null)
            return player.getSongId();

        return 0;
    }

    /** True while the player is paused or stopped. */
    public static boolean isPaused() {
        if (player == null)
            return false;
        return player.isStoppedOrPaused();
    }

    /** True when no player exists or it has stopped. */
    public static boolean isStopped() {
        if (player == null)
            return true;
        return player.isStopped();
    }

    public static boolean isPrepared() {
        if (player == null)
            return false;
        return player.isStoppedOrPaused();
    }

    public static void reportListenCount(final int songId, final int uid) {
        // Example: songId 7 and uid 3 give "MusicId=7&ListenerID=3"; MusicStatsCallback parses the
        // server's reply.
        String params = "MusicId=" + songId + "&ListenerID=" + uid;
        ServiceRequest request = new ServiceRequest(
                "UserMusicService.aspx",
                "musiclistencount", params, new Object[0]);
        request.execute(new MusicStatsCallback(), 0);
    }
}
