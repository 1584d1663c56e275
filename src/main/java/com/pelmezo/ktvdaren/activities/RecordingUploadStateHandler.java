/*
 * Final state, entered to leave the recording screen. It clears the lyric display and then does
 * one of two things: it opens the error-report screen, or it hands the current entity to
 * RecordingsManager and starts RecordingPublishActivity. It always ends by calling exitActivity.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingState;
import com.pelmezo.ktvdaren.recording.RecordingsManager;

class RecordingUploadStateHandler extends RecordingState {

    final RecordingAty activity;

    RecordingUploadStateHandler(RecordingAty activity) {
        activity.super();
        this.activity = activity;
    }

    @Override
    void onEnter(RecordingAty.RecordingEvent event) {
        activity.clearLyricDisplay();
        switch (event) {
            //提交错误
            case ERR_SUBMIT:
            case PRE_ERR_SUBMIT:
                activity.openMistakeSubmit();
                break;
            //上传
            case UPLOAD_REQUESTED:
                // The intent carries no extras, so the entity reaches the publish screen through
                // the RecordingsManager singleton and must be set before that screen starts.
                RecordingsManager.getInstance().setCurrentEntity(activity.currentEntity);
                Intent intent = new Intent(activity, RecordingPublishActivity.class);
                activity.startActivity(intent);
                break;
        }
        activity.exitActivity();
    }
}
