/*
 * Main-thread Runnable that calls onFailure on an HttpTask's callback; HttpTask posts it only when
 * that callback is non-null.
 */
package com.pelmezo.command;

class FailureNotifier implements Runnable {
    final HttpDispatcher.HttpTask task;

    FailureNotifier(HttpDispatcher.HttpTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onFailure();
    }
}
