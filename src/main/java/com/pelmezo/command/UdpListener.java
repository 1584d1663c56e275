package com.pelmezo.command;

/**
 * Callback interface for incoming UDP messages, with the connection settings it uses.
 */
public interface UdpListener {
    public boolean onMessage(long displayType, long dataType, String dataPart1, int dataPart2, String dataPart3, String
            extra);

    public String getCharset();

    public String getHost();

    public String getToken();
}
