/*
 * Stand-in for the UpYun form-upload SDK's progress callback (the SDK is not served by any registry).
 * Uploader calls it as the request body is written: the body's size, the bytes still to send and the
 * bytes sent so far.
 */
package com.upyun.api.utils;

public abstract class ProgressListener {
    public abstract void transferred(long totalBytes, long bytesToBeSent, long bytesSent);
}
