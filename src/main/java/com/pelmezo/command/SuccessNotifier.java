/*
 * Main-thread Runnable that calls onSuccess on an HttpTask's callback; it is posted only when that
 * callback exists and data was returned.
 */
package com.pelmezo.command;

class SuccessNotifier implements Runnable {
    final HttpDispatcher.HttpTask task;

    SuccessNotifier(HttpDispatcher.HttpTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onSuccess();
    }
}
