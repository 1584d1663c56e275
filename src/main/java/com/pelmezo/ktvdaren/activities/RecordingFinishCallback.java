/*
 * Answers the finish dialog. The positive button commits the adjustments with SAVE and the
 * negative button reverts them with ABANDON_MODIFICATION. Both then call uploadRecording, so the
 * upload always starts after the settling event has been dispatched.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog.ConfirmPwListener;

class RecordingFinishCallback implements ConfirmPwListener {

    final RecordingAty activity;

    RecordingFinishCallback(RecordingAty activity) {
        this.activity = activity;
    }

    @Override
    public void onPositiveClick(ConfirmPwDialog dialog) {
        activity.handleEvent(RecordingEvent.SAVE);
        activity.uploadRecording();
    }

    @Override
    public void onNegativeClick(ConfirmPwDialog dialog) {
        activity.handleEvent(RecordingEvent.ABANDON_MODIFICATION);
        activity.uploadRecording();
    }
}
