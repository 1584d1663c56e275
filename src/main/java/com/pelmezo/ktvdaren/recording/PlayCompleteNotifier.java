/*
 * A Runnable that, when run, calls the owner player's completion listener if one is set and
 * otherwise does nothing.
 */
package com.pelmezo.ktvdaren.recording;

class PlayCompleteNotifier implements Runnable {
    final TDRawPlayer.PlaybackThread owner;

    PlayCompleteNotifier(TDRawPlayer.PlaybackThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.player.mOnPlayCompleteListener != null) {
            owner.player.mOnPlayCompleteListener.onPlayComplete();
        }
    }
}
