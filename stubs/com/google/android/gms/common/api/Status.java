/*
 * Stand-in for Google Play services' Status. A status code of 0 or below is a success.
 */
package com.google.android.gms.common.api;

public final class Status implements Result {
    /** Same value as the real CommonStatusCodes.API_NOT_CONNECTED. */
    public static final int API_NOT_CONNECTED = 17;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
