/*
 * Stand-in for the Xiaomi push SDK's logger hook (a vendor jar, not served by any registry).
 */
package com.xiaomi.channel.commonutils.logger;

/**
 * Unlike the SDK's interface, this one has no setTag(String) method.
 */
public interface LoggerInterface {
    void log(String content);

    void log(String content, Throwable t);
}
