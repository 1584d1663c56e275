/*
 * A fastjson TypeReference that fixes the generic type as REntity<String>, so
 * RecordingUploadTask's chorus reply is parsed with String data.
 */
package com.pelmezo.ktvdaren.recording;

import com.pelmezo.ktvdarenlib.model.REntity;

class ChorusPublishCallback extends com.alibaba.fastjson.TypeReference<REntity<String>> {
    final RecordingUploadTask uploadTask;

    ChorusPublishCallback(RecordingUploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }
}
