/*
 * Initial state of the recording activity's state machine. On entry it binds the views and reads
 * the intent extras. Bad extras raise INITILIZE_ERR, which leads to the finished state. Good
 * extras set up the recorder settings and views and then signal INITIALIZE_COMPLETE, which routes
 * to either the download state or the prepare state.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;
import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingState;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class RecordingInitStateHandler extends RecordingState {

    final RecordingAty activity;

    RecordingInitStateHandler(RecordingAty activity) {
        // activity.super() makes the given activity the enclosing instance of this subclass of the
        // inner class RecordingState.
        activity.super();
        this.activity = activity;
    }

    @Override
    void onEnter(RecordingAty.RecordingEvent event) {
        activity.bindViews();
        if (!activity.readIntentExtras()) {
            ToastUtils.showShort(activity, "参数错误");
            activity.handleEvent(RecordingEvent.INITILIZE_ERR);
        } else {
            activity.initRecorderSettings();
            activity.setupViews();
            // If onEnter is already running on the UI thread, runOnUiThread runs the completion at
            // once; otherwise it is queued there.
            activity.runOnUiThread(new RecordingInitCompleteRunnable(this));
        }
    }

    @Override
    RecordingState transit(RecordingAty.RecordingEvent event) {
        RecordingState next;
        switch (event) {
            case INITILIZE_ERR:
                next = activity.finishedState;
                break;
            case INITIALIZE_COMPLETE:
                // With chorus files missing, the state moves to download and the chorus progress
                // bar stays visible for it; otherwise the bar is hidden and preparation starts
                // directly.
                if (activity.chorusFilesMissing()) {
                    next = activity.downloadState;
                } else {
                    activity.chorusProgressBar.setVisibility(View.INVISIBLE);
                    next = activity.prepareState;
                }
                break;
            default:
                next = super.transit(event);
        }
        return next;
    }
}
