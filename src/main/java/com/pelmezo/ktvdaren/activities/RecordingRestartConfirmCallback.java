/*
 * First step of restarting while adjustments are unsaved. Confirming sets flagPending and opens a
 * second dialog asking whether to save; that dialog's callback sends SAVE or ABANDON_MODIFICATION
 * and then RESTART. Declining reverts the adjustments, clears flagPending and restarts at once.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog.ConfirmPwListener;

class RecordingRestartConfirmCallback implements ConfirmPwListener {

    final RecordingAty activity;

    RecordingRestartConfirmCallback(RecordingAty activity) {
        this.activity = activity;
    }

    @Override
    public void onPositiveClick(ConfirmPwDialog dialog) {
        activity.flagPending = true;
        new ConfirmPwDialog.ConfirmPwBuilder(activity,
                new RecordingRestartSaveCallback(this))
                .setTitle("重新演唱").setPositiveText("保存").setNegativeText("不保存")
                .setMessage("您已对录音进行了调整，在重新开始演唱前，是否保存这些调整？").build()
                .show();
    }

    @Override
    public void onNegativeClick(ConfirmPwDialog dialog) {
        // ABANDON_MODIFICATION goes first, so the machine has already left the modified state when
        // RESTART arrives.
        activity.handleEvent(RecordingEvent.ABANDON_MODIFICATION);
        activity.flagPending = false;
        activity.handleEvent(RecordingEvent.RESTART);
    }
}
