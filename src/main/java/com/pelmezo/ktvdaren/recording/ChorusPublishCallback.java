package com.pelmezo.ktvdaren.recording;

import com.pelmezo.ktvdarenlib.model.REntity;

/**
 * Holds the task only so the response parser can call back into it.
 */
class ChorusPublishCallback extends com.a.a.g<REntity<String>> {
    final RecordingUploadTask uploadTask;

    ChorusPublishCallback(RecordingUploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }
}
