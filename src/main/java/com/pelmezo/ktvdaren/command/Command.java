/*
 * Base request for the set-top box protocol: it carries a code, a value and a timeout (10000 ms by
 * default) that DataLoader uses for both connecting and reading, and subclasses override
 * buildCommand to supply the text that is sent.
 */
package com.pelmezo.ktvdaren.command;

public class Command {

    protected int code;
    protected int value;

    private int timeoutMillis;
    private int retries;

    public Command(int code, int value) {
        this(code, value, 10000);
    }

    public Command(int code, int value, int timeoutMillis) {
        this.code = code;
        this.value = value;
        this.timeoutMillis = timeoutMillis;
        retries = 2;
    }

    public String buildCommand() {
        return null;
    }

    public int getCode() {
        return code;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public enum Status {
        WAITING,
        PROCESSING,
        PROCESSED,
        FAILED,
    }
}
