/*
 * State for a recording whose adjustments differ from the saved settings. SAVE commits them, and
 * ABANDON_MODIFICATION reverts them and refreshes the tune views; both return to playback. Leaving
 * by back or by error report first asks through a dialog, and the dialog's callbacks settle the
 * changes and then re-send the event. On entry the play/save button is relabelled as a save
 * action.
 */
package com.pelmezo.ktvdaren.activities;

import android.widget.TextView;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingState;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;

class RecordingModifiedStateHandler extends RecordingState {

    final RecordingAty activity;

    RecordingModifiedStateHandler(RecordingAty activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    RecordingState transit(RecordingAty.RecordingEvent event) {
        RecordingState next;
        switch (event) {
            case SAVE:
                activity.commitSettings();
                next = activity.playbackState;
                break;
            case ABANDON_MODIFICATION:
                activity.revertSettings();
                activity.updateTuneViews();
                next = activity.playbackState;
                break;
            case MODIFY:
                // If another adjustment makes recorderSettings equal to currentSettings again,
                // nothing is left to save, so the state returns to playback; otherwise the base
                // transit decides.
                if (activity.recorderSettings.equals(activity.currentSettings)) {
                    next = activity.playbackState;
                } else {
                    next = super.transit(event);
                }
                break;
            case BACK_PRESSED:
                // The dialog only asks the question. The state itself is left to the base transit,
                // and the callback later sends SAVE or ABANDON_MODIFICATION followed by
                // BACK_CONFIRMED.
                showBackConfirmDialog();
                next = super.transit(event);
                break;
            case ERR_SUBMIT:
            case PRE_ERR_SUBMIT:
                // Both error-report events show the same dialog, whose callback settles the
                // changes and then re-sends ERR_SUBMIT.
                showErrSubmitDialog();
                next = super.transit(event);
                break;
            default:
                next = super.transit(event);
                break;

        }
        return next;
    }

    @Override
    void onEnter(RecordingAty.RecordingEvent event) {
        TextView setButton = ((TextView)activity.playSaveButton);
        // The save label stays on the button while changes are pending; the saved state replaces
        // it on entry.
        setButton.setText("保存");
    }

    private void showBackConfirmDialog() {
        new ConfirmPwDialog.ConfirmPwBuilder(activity,
                new RecordingSaveDialogCallback(this))
                .setTitle("退出")
                .setPositiveText("保存")
                .setNegativeText("不保存")
                .setMessage("你已经对录音做了调整，是否在退出前保存这些调整？")
                .build().show();
    }

    private void showErrSubmitDialog() {
        new ConfirmPwDialog.ConfirmPwBuilder(activity,
                new RecordingErrSubmitDialogCallback(this)).setTitle(
                "提交伴奏错误").setPositiveText("保存").setNegativeText("不保存")
                .setMessage("你已经对录音做了调整，是否保存这些调整？")
                .build().show();
    }
}
