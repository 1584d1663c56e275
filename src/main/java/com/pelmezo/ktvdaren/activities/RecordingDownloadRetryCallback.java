/*
 * Turns the user's answer in the download-failure dialog into a state-machine event on the
 * recording activity. The positive button sends DOWNLOAD_RETRY and the negative button sends
 * DOWNLOAD_GIVEUP. The dialog itself is not touched.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog.ConfirmPwListener;

class RecordingDownloadRetryCallback implements ConfirmPwListener {

    final RecordingAty activity;

    RecordingDownloadRetryCallback(RecordingAty activity) {
        this.activity = activity;
    }

    @Override
    public void onPositiveClick(ConfirmPwDialog dialog) {
        activity.handleEvent(RecordingEvent.DOWNLOAD_RETRY);
    }

    @Override
    public void onNegativeClick(ConfirmPwDialog dialog) {
        activity.handleEvent(RecordingEvent.DOWNLOAD_GIVEUP);
    }
}
