/*
 * Raises INITIALIZE_COMPLETE on the activity when run; the init state posts it through
 * runOnUiThread once views and recorder settings are set up.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;

class RecordingInitCompleteRunnable implements Runnable {

    final RecordingInitStateHandler owner;

    RecordingInitCompleteRunnable(RecordingInitStateHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.handleEvent(RecordingEvent.INITIALIZE_COMPLETE);
    }
}
