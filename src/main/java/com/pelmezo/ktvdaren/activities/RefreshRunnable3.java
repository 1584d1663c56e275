/*
 * Opens a chat with the owner of the song shown in PlaySongAty, passing currentSongInfo as read
 * when the runnable runs.
 */
package com.pelmezo.ktvdaren.activities;

class RefreshRunnable3 implements Runnable {
    final PlaySongAty.ClickAction owner;

    RefreshRunnable3(PlaySongAty.ClickAction owner) {
        this.owner = owner;
    }
    
    public void run() {
        owner.activity.chatWithOwner(owner.activity.currentSongInfo);
    }

}
