/*
 * A DeleteFileTask for one ZuopinEntity that keeps a RecordingsManager reference and routes
 * onPostExecute's Boolean result into onResult, an overridable hook that is empty here.
 */
package com.pelmezo.ktvdaren.recording;

import com.pelmezo.ktvdarenlib.model.ZuopinEntity;

class RecordingResultTask extends DeleteFileTask {
    final RecordingsManager manager;

    RecordingResultTask(RecordingsManager manager,
                        ZuopinEntity zuopinEntity) {
        super(zuopinEntity);
        this.manager = manager;
    }

    protected void onResult(Boolean result) {
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onResult(result);
    }
}
