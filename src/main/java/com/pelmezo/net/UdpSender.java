/*
 * Sends one ReportMessage as a single UDP datagram from a fresh socket. It reports whether the
 * send completed without an exception.
 */
package com.pelmezo.net;

import com.pelmezo.sdk.model.ReportMessage;
import com.pelmezo.util.Logger2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * udp message sender
 */
public class UdpSender {
    private static final String TAG = UdpSender.class.getSimpleName();

    /**
     * Because this monitor is static, every send in the process takes it and sends run one at a
     * time.
     */
    private static final Object LOCK = new byte[0];

    /**
     * send udp message
     */
    public static boolean send(ReportMessage msgData, final String charset) {
        boolean ret = false;
        synchronized (LOCK) {
            String host = msgData.getHost();
            int port = msgData.getPort();
            String message = msgData.getMessage();

            // Only a non-null IPv4 literal host, a non-zero port and a non-empty message are sent;
            // anything else returns false without opening a socket. Because the host is a literal,
            // getByName parses it without a name lookup.
            if (host != null && InetAddressUtils.isIPv4Address(host) && port != 0 && message != null && !"".equals
                    (message)) {
                DatagramSocket socket = null;
                try {
                    InetAddress address = InetAddress.getByName(host);
                    socket = new DatagramSocket();
                    byte[] toSend = message.getBytes(charset);
                    DatagramPacket sendPacket = new DatagramPacket(toSend, toSend.length,
                            address, port);
                    socket.send(sendPacket);
                    Logger2.logInfo(TAG, "udp sent: host = "+host+"  port = "+port+"  msg = "+message);
                    // True means the datagram was handed to the socket, not that anyone received
                    // it.
                    ret = true;
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The socket is closed on every path, whether the send succeeded or failed.
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }
                }
            }
            return ret;
        }
    }
}
