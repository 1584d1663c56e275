/*
 * Holds the three values needed to send one datagram, fixed at construction and stored as given,
 * with no check on the port's range or on the host.
 */
package com.pelmezo.sdk.model;

/**
 * A text command for the box and where it goes: one UDP datagram to host:port.
 */
public class ReportMessage {
    private final String host;
    private final int port;
    private final String message;

    public ReportMessage(String host, int port, String message) {
        this.host = host;
        this.port = port;
        this.message = message;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getMessage() {
        return message;
    }
}
