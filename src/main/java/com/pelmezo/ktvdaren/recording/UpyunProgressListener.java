/*
 * Turns Upyun transfer callbacks into packed combine(256, percent) progress codes and posts them
 * through RecordingUploadTask.reportProgress.
 */
package com.pelmezo.ktvdaren.recording;

//进度回调监听器
class UpyunProgressListener extends com.upyun.api.utils.ProgressListener {
    final RecordingUploadTask uploadTask;

    UpyunProgressListener(RecordingUploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public void transferred(long totalBytes, long bytesToBeSent,
                  long bytesSent) {
        // Reports once at least 30 KB (30720 bytes) have been sent beyond lastReportedBytes; 61440
        // of 204800 bytes gives 30. totalBytes must be non-zero. A final callback below that step
        // still reports 100.
        if ((bytesSent - this.uploadTask.lastReportedBytes) >= 30 * 1024) {
            int percentage = (int) ((100L * bytesSent) / totalBytes);
            this.uploadTask.reportProgress(ResourceOwnerTable.combine(256,
                    percentage), 0);
        } else if (bytesSent == totalBytes) {
            this.uploadTask.reportProgress(ResourceOwnerTable.combine(256,
                    100), 0);
        }
    }

}
