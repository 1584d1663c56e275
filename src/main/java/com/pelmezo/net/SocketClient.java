/*
 * Sends one ProtocolRequest over a fresh TCP socket and closes the socket when done. sendRequest
 * opens the socket using the request's host, port and timeouts, and writes the text from
 * buildRequest in the shared charset. The request then parses a 4-byte header and the fixed-size
 * items that follow it. The whole exchange runs while holding the static lock, so at most one
 * exchange runs at a time in the process. The result is true only when both the header and the
 * items were read.
 */
package com.pelmezo.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

import com.pelmezo.protocol.request.ProtocolRequest;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 主协议通信的Socket客户端。
 * 
 * 一个请求，创建一个socket连接，请求完成后，断开连接，回收连接资源。
 *
 */
public class SocketClient {

    /**
     * The monitor that serializes every sendRequest. Because it is public, other code
     * synchronizing on it also holds off sends.
     */
    public static final Object lock = new byte[0];
    /**
     * STB的默认编码格式。<br>
     * 只在{@link PrintWriter}和{@link java.io.Reader}等需要指定编码格式的地方使用。
     */
    public static String charset = "gbk";

    /**
     * Returns null without connecting when the host is null or not a dotted IPv4 literal (host
     * names are rejected), or when the port is 0. If the connect or an option call throws, the
     * socket is closed and null is returned as well.
     */
    private static Socket openSocket(ProtocolRequest<?> request) {
        String host = request.getHost();
        int port = request.getPort();

        Socket socket = null;
        if (host != null && InetAddressUtils.isIPv4Address(host) && port != 0) {
            socket = new Socket();
            InetSocketAddress socketAddress = new InetSocketAddress(host, port);
            try {
                // Both timeouts are in milliseconds, taken from the request (10000 by default).
                // The read timeout is what stops a silent server from blocking reads forever.
                socket.connect(socketAddress, request.getConnectTimeout());
                socket.setSoTimeout(request.getReadTimeout());
                socket.setKeepAlive(true);
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    socket.close();
                } catch (IOException closeEx) {
                    closeEx.printStackTrace();
                }
                socket = null;
            }

        }
        return socket;
    }

    /**
     * 发送请求命令。
     * @param request 请求。
     * @return result of the composite request, typically response header + items data, return {@code true} if all the data received from the server
     * is expected.
     */
    public static boolean sendRequest(ProtocolRequest<?> request) {
        boolean result = false;

        Socket socket = null;
        InputStream is = null;
        PrintWriter os = null;

        synchronized (lock) {
            socket = openSocket(request);

            // A socket that cannot be opened fails the send before any stream is created.
            if (socket == null) return false;

            //timeout should be set, otherwise call {@code InputStream#read(byte[])} will block forever
            //according to the java doc.
            try {
                is = socket.getInputStream();
                //turn OutputStream into PrintWriter is easier to write java.lang.String.
                os = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), charset));
                //send request to server
                String msg = request.buildRequest();
                // PrintWriter does not throw on write errors, so a failed send shows up only as a
                // failed header or item read.
                os.write(msg);
                os.flush();
                // construct ResponseData
                result = request.readHeader(is) && request.readItems(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {

                //close all the streams
                if (is != null) {
                    try {
                        // Reads any leftover reply bytes before closing. This covers a parse that
                        // stopped early, and drainStream catches its own errors, including a read
                        // timeout.
                        request.drainStream(is);
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (os != null) {
                    os.close();
                }
                if (socket != null) {
                    try {
                        socket.close();
                    }catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }
}
