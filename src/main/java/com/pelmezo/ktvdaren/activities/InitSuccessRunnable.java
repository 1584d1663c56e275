/*
 * Runs on the main thread after the silent audio copy succeeds: dismisses the loading dialog, then
 * starts silent recording with the thread's songTitle.
 */
package com.pelmezo.ktvdaren.activities;

class InitSuccessRunnable implements Runnable
{
    final CopySilentMp3Thread thread;

    InitSuccessRunnable(CopySilentMp3Thread thread)
    {
        this.thread = thread;
    }

    @Override
    public void run()
    {
        this.thread.progressDialog.dismiss();
        this.thread.listener.popup.owner.activity.startSilentRecording(this.thread.songTitle);
    }
}
