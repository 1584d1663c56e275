/*
 * Answers the dialog shown when an error report is requested while the recording still has unsaved
 * adjustments. Either button first settles the adjustments, with SAVE or ABANDON_MODIFICATION, and
 * then re-sends ERR_SUBMIT. The report is therefore handled by the state reached after saving or
 * reverting.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog.ConfirmPwListener;

class RecordingErrSubmitDialogCallback implements ConfirmPwListener {

    final RecordingModifiedStateHandler owner;

    RecordingErrSubmitDialogCallback(RecordingModifiedStateHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onPositiveClick(ConfirmPwDialog dialog) {
        owner.activity.handleEvent(RecordingEvent.SAVE);
        owner.activity.handleEvent(RecordingEvent.ERR_SUBMIT);
    }

    @Override
    public void onNegativeClick(ConfirmPwDialog dialog) {
        owner.activity.handleEvent(RecordingEvent.ABANDON_MODIFICATION);
        owner.activity.handleEvent(RecordingEvent.ERR_SUBMIT);
    }
}
