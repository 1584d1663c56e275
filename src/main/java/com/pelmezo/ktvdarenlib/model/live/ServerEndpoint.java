/*
 * Serializable bean holding a server's host, path, port and timeout; setters store values as
 * given, with no checks, and unset numbers stay 0.
 */
package com.pelmezo.ktvdarenlib.model.live;

import java.io.Serializable;

public class ServerEndpoint implements Serializable {
    private String host;

    private String path;

    private int port;

    private int timeout;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
