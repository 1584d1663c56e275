/*
 * State for a recording whose adjustments are saved. Exit events such as back, error report and
 * upload release the temporary player and lead to the finished state. RESTART releases the player
 * and returns to preparation, while MODIFY moves to the edited state. onExit decides which
 * recording files to delete and whether to submit, based on the event, flagPending and
 * mixerParams.
 */
package com.pelmezo.ktvdaren.activities;

import android.widget.TextView;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;
import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingState;

class RecordingSavedStateHandler extends RecordingState {

    final RecordingAty activity;

    RecordingSavedStateHandler(RecordingAty activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    void onEnter(RecordingAty.RecordingEvent event) {
        ((TextView)activity.playSaveButton).setText("已保存");
    }

    @Override
    RecordingState transit(RecordingAty.RecordingEvent event) {
        RecordingState next;
        switch (event) {
            // All five exit-type events take the same path, and the temporary player is released
            // before the state is left.
            case BACK_PRESSED:
            case BACK_CONFIRMED:
            case ERR_SUBMIT:
            case PRE_ERR_SUBMIT:
            case UPLOAD_REQUESTED:
                activity.releaseTempPlayer();
                next = activity.finishedState;
                break;
            case RESTART:
                activity.releaseTempPlayer();
                next = activity.prepareState;
                break;
            // MODIFY keeps the player and every file, and onExit skips all cleanup for it.
            case MODIFY:
                next = activity.editedState;
                break;
            default:
                next = super.transit(event);
                break;
        }
        return next;
    }

    @Override
    void onExit(RecordingAty.RecordingEvent event) {
        if (event != RecordingEvent.MODIFY) {
            // A restart with flagPending false discards the take: the mp3 and both raw files are
            // deleted, their references are cleared, and nothing is submitted.
            if (event == RecordingEvent.RESTART && !activity.flagPending) {
                if (activity.mp3File != null) {
                    activity.mp3File.delete();
                    activity.mp3File = null;
                }
                if (activity.accompanyRawFile != null) {
                    activity.accompanyRawFile.delete();
                    activity.accompanyRawFile = null;
                }
                if (activity.recordRawFile != null) {
                    activity.recordRawFile.delete();
                    activity.recordRawFile = null;
                }
            } else {
                // Every other exit, including a restart with flagPending true, keeps exactly one
                // kind of file. If mixerParams is null, the mp3 is kept and both raw files are
                // deleted; if mixerParams is set, the raw files are kept and the mp3 is deleted.
                boolean toDeleteRaws = activity.mixerParams == null;
                boolean toDeleteMp3 = activity.mixerParams != null;

                if (toDeleteMp3 && activity.mp3File != null) {
                    activity.mp3File.delete();
                    activity.mp3File = null;
                }
                if (toDeleteRaws) {
                    if (activity.accompanyRawFile != null) {
                        activity.accompanyRawFile.delete();
                        activity.accompanyRawFile = null;
                    }
                    if (activity.recordRawFile != null) {
                        activity.recordRawFile.delete();
                        activity.recordRawFile = null;
                    }
                }
                // Submission happens only on this branch, after the unneeded files have been
                // deleted.
                activity.submitRecording();
            }
        }
    }
}
