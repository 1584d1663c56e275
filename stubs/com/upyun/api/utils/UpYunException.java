/*
 * Stand-in for the UpYun form-upload SDK's exception (the SDK is not served by any registry).
 */
package com.upyun.api.utils;

public class UpYunException extends Exception {
    private static final long serialVersionUID = 1L;

    public final int code;

    public UpYunException(int code, String message) {
        super(message);
        this.code = code;
    }

    @Override
    public String toString() {
        return "UpYunException: " + code + " " + getMessage();
    }
}
