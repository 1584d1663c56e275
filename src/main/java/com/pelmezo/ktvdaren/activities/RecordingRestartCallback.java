/*
 * Answers the restart dialog. Both buttons send RESTART and differ only in flagPending: true for
 * the positive choice, false for the negative. The flag is set before the event so that exit
 * handlers, such as the saved state's file cleanup, read the chosen value.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog.ConfirmPwListener;

class RecordingRestartCallback implements ConfirmPwListener {

    final RecordingAty activity;

    RecordingRestartCallback(RecordingAty activity) {
        this.activity = activity;
    }

    @Override
    public void onPositiveClick(ConfirmPwDialog dialog) {
        activity.flagPending = true;
        activity.handleEvent(RecordingEvent.RESTART);
    }

    @Override
    public void onNegativeClick(ConfirmPwDialog dialog) {
        activity.flagPending = false;
        activity.handleEvent(RecordingEvent.RESTART);
    }
}
