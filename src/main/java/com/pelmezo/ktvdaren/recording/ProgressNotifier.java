package com.pelmezo.ktvdaren.recording;

// 通知进度结果
class ProgressNotifier implements Runnable {
    final RecordingsManager recordingsManager;
    /**
     * The listener count captured when the notifier is made; run() walks the current list
     * instead, so listeners added or removed since then are handled.
     */
    final int taskProgressListenerCount;
    final String errorMessage;
    final int progressValue;
    final int additionalInfo;

    ProgressNotifier(RecordingsManager recordingsManager,
                     int taskProgressListenerCount, String errorMessage,
                     int progressValue, int additionalInfo) {
        this.recordingsManager = recordingsManager;
        this.taskProgressListenerCount = taskProgressListenerCount;
        this.errorMessage = errorMessage;
        this.progressValue = progressValue;
        this.additionalInfo = additionalInfo;
    }

    @Override
    public void run() {
        // Every listener receives the same message, value and extra info, in list order.
        for (int listenerIndex = 0; listenerIndex < recordingsManager.progressListeners.size(); listenerIndex++) {
            recordingsManager.progressListeners.get(listenerIndex).onTaskProgress(
                    errorMessage, progressValue, additionalInfo);
        }
    }
}
