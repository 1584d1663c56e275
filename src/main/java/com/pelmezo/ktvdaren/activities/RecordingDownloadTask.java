/*
 * Downloads the chorus files, and its progress drives both the activity's chorus progress bar and
 * the recording state machine. The base task receives the file names and store URLs. Every
 * progress update is routed through updateProgress.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;
import com.pelmezo.ktvdaren.recording.DownloadTask;

class RecordingDownloadTask extends DownloadTask {

    final RecordingAty activity;

    RecordingDownloadTask(RecordingAty activity,
                          String wArrFileName,
                          String instrArrFileName,
                          String waveStoreUrl,
                          String instrStoreUrl) {
        super(wArrFileName, instrArrFileName, waveStoreUrl, instrStoreUrl);
        this.activity = activity;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    @Override
    protected void onPreExecute() {
        activity.chorusProgressBar.setProgress(0);
    }

    /**
     * Only the first value is read. Values from 0 to 100 move the bar, and exactly 100 also raises
     * DOWNLOAD_COMPLETE. Any value outside that range, such as -1, counts as failure and raises
     * DOWNLOAD_ERR.
     */
    protected void updateProgress(Integer... values) {
        int progress = values[0];
        if (progress >= 0 && progress <= 100) {
            activity.chorusProgressBar.setProgress(progress);
            if (progress == 100) {
                activity.handleEvent(RecordingEvent.DOWNLOAD_COMPLETE);
            }
        } else {
            activity.handleEvent(RecordingEvent.DOWNLOAD_ERR);
        }
    }
}
