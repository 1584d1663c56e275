/*
 * Stand-in for the Xiaomi push SDK's result codes (a vendor jar, not served by any registry).
 */
package com.xiaomi.mipush.sdk;

public class ErrorCode {
    public static final long SUCCESS = 0L;
    public static final long ERROR_INVALID_PAYLOAD = 70000003L;
}
