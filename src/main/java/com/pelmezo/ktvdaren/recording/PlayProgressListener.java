/*
 * Relays Mp3StreamPlayer callbacks to the playback listeners held by RecordingsManager, reading
 * and writing that manager's player, playingKey and playbackListeners fields directly. Buffer
 * progress passes the current playingKey and a derived position to each listener in the list.
 * Result and stop callbacks drop the player reference, give each listener the key with -1, and
 * then clear playingKey. The state, buffering and play-progress callbacks do nothing.
 */
package com.pelmezo.ktvdaren.recording;

import com.pelmezo.ktvdaren.util.Mp3StreamPlayer;
import com.pelmezo.ktvdarenlib.util.Logger2;

// 通知播放进度和状态
class PlayProgressListener implements Mp3StreamPlayer.PlayerListener {
    /**
     * Owner of the listener list, the current player and the key of the item being played; every
     * callback works on these fields.
     */
    final RecordingsManager recordingsManager;

    PlayProgressListener(RecordingsManager recordingsManager) {
        this.recordingsManager = recordingsManager;
    }

    @Override
    public void onStateChanged(int status) {

    }

    @Override
    public void onBuffering(int percentage) {

    }

    @Override
    public void onBufferProgress(int playedTime, int bufferedTime) {
        Logger2.debug("RecordingManager", "onPlayProgressFreshed");
        if (recordingsManager.playbackListeners == null
                || recordingsManager.playbackListeners == null) {
            return;
        }

        // The size is read once, before the loop, so the loop visits by index exactly the entries
        // that were present at that moment; an empty list returns early.
        int listenerCount = recordingsManager.playbackListeners.size();
        if (listenerCount == 0) {
            return;
        }

        for (int listenerIndex = 0; listenerIndex < listenerCount; listenerIndex++) {
            RecordingsManager.PlaybackListener listener = recordingsManager.playbackListeners.get(listenerIndex);
            // The position passed is playedTime minus bufferedTime; for example, 5000 and 3000
            // give 2000.
            listener.onPlaybackChanged(recordingsManager.playingKey, playedTime - bufferedTime);
        }

    }

    @Override
    public void onPlayStart() {
        recordingsManager.player = null;
        if (recordingsManager.playbackListeners != null) {
            int listenerCount = recordingsManager.playbackListeners.size();
            for (int listenerIndex = 0; listenerIndex < listenerCount; listenerIndex++) {
                RecordingsManager.PlaybackListener listener = recordingsManager.playbackListeners.get(listenerIndex);
                listener.onPlaybackChanged(recordingsManager.playingKey, -1);
            }
        }
        recordingsManager.playingKey = null;
    }

    @Override
    public void onResult(int result) {
        // The result code is not used: the player reference is dropped and each listener gets the
        // current key with -1 in place of a position.
        recordingsManager.player = null;
        if (recordingsManager.playbackListeners != null) {
            int listenerCount = recordingsManager.playbackListeners.size();
            for (int listenerIndex = 0; listenerIndex < listenerCount; listenerIndex++) {
                RecordingsManager.PlaybackListener listener = recordingsManager.playbackListeners.get(listenerIndex);
                listener.onPlaybackChanged(recordingsManager.playingKey, -1);
            }
        }
        // Cleared only after the loop, so listeners still receive the key of the item that ended.
        recordingsManager.playingKey = null;
    }

    @Override
    public void onPlayProgress(int playedTime, int totalTime) {
    }

    @Override
    public void onPlayStop() {
        // Same steps as onResult: drop the player, send -1 with the key, then clear the key.
        recordingsManager.player = null;
        if (recordingsManager.playbackListeners != null) {
            int listenerCount = recordingsManager.playbackListeners.size();
            for (int listenerIndex = 0; listenerIndex < listenerCount; listenerIndex++) {
                RecordingsManager.PlaybackListener listener = recordingsManager.playbackListeners.get(listenerIndex);
                listener.onPlaybackChanged(recordingsManager.playingKey, -1);
            }
        }
        // Cleared last so the loop above could still pass the key of the stopped item.
        recordingsManager.playingKey = null;
    }
}
