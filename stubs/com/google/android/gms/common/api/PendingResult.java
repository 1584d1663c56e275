/*
 * Stand-in for Google Play services' PendingResult. The stand-in APIs know their result at once, so
 * await() returns it and setResultCallback() calls the callback right away.
 */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
