/*
 * Listens for UDP datagrams on a background thread and decodes each one with the configured
 * charset. It parses each into MessageData and passes each parsed message, with the session id, to
 * ServiceBridge's CommandListener when one is set. start blocks until binding succeeds or fails,
 * and stop blocks until the thread has released the socket. stop discards the thread object, so an
 * instance can be started only once. Callers and ReceiverThread coordinate through a volatile
 * state code and the thread's monitor.
 */
package com.pelmezo.command;

import android.os.Process;

import com.pelmezo.protocol.message.MessageData;
import com.pelmezo.util.Logger2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;

/**
 * udp server to receive udp messages
 */
class UdpReceiver {
    private static final String TAG = UdpReceiver.class.getSimpleName();

    private String charset;
    /**
     * Set once in the constructor. When true, port stays 0 until the receiving thread reads the
     * system-chosen port at bind time.
     */
    private boolean useRandomPort;
    private int port;

    private ReceiverThread receiverThread = new ReceiverThread();

    /**
     * create a new UDPReceiver using default port: 9013
     */
    UdpReceiver(String charset) {
        this(charset, false);
    }

    /**
     * create a new UDPReceiver
     *
     * @param useRandomPort whether use random port, if it is set to true, then the port can not be manully set later
     */
    UdpReceiver(String charset, boolean useRandomPort) {
        this.useRandomPort = useRandomPort;
        if(!useRandomPort){
            port = 9013;
        }
        this.charset = charset;
    }

    /**
     * Succeeds only before start and only for a fixed-port receiver; run reads the new value when
     * it binds.
     */
    public boolean setPort(final int port) {
        boolean ret = false;
        if (receiverThread.state != 0) {
            //如果已经在运行当中
            Logger2.logWarning(TAG, "modify port on fly is not supported");
        } else if (useRandomPort) {
            //如果设置为使用随机端口
            Logger2.logError(TAG, "this receiver is created as using random available port, manully setting is not " +
                    "supported");
        } else {
            this.port = port;
            ret = true;
        }
        return ret;
    }

    public boolean start() {
        boolean ret;
        if (receiverThread == null) {
            Logger2.logWarning(TAG, "can not restart a stopped server");
            ret = false;
        } else {
            ret = receiverThread.startReceiving();
        }
        return ret;
    }

    public void stop() {
        if (receiverThread != null) {
            receiverThread.stopReceiving();
            receiverThread = null;
        }
    }

    int getPort() {
        return port;
    }

    /**
     * udp datagram receiver
     */
    class ReceiverThread extends Thread {
        /**
         * 0 created, 1 starting, 2 bound and receiving, 3 bind failed, 4 stopping, 5 stopped.
         */
        volatile int state;

        DatagramSocket socket;

        public ReceiverThread() {
            super("UDPReceiverThread");
            this.state = 0;
        }

        boolean startReceiving() {
            boolean ret = false;
            if (state != 0) {
                Logger2.logError(TAG, "UDPReceiver has been started");
            } else {
                synchronized (this) {
                    state = 1;
                    start();
                    // wait releases the monitor so run can record the bind result; the loop also
                    // absorbs spurious wakeups.
                    while (state == 1) {
                        try {
                            this.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // True only when the socket was bound. State 3 means binding failed and the thread
                // has already exited.
                if (state == 2) {
                    ret = true;
                }
            }
            return ret;
        }

        void stopReceiving() {
            synchronized (this) {
                // Before start or after a failed bind no thread is running, so nothing to wait for.
                if (state == 0 || state == 3) {
                    state = 5;
                    return;
                }
                // State 4 is set first so the receive loop does not start another receive once
                // closing the socket makes the blocked receive throw.
                state = 4;
                if (socket != null) {
                    socket.close();
                    socket = null;
                }

                // The receiving thread sets state 5 once its loop has exited.
                while (state != 5) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            DatagramPacket packet = null;
            try {
                if (useRandomPort) {
                    socket = new DatagramSocket();
                    port = socket.getLocalPort();
                } else {
                    // The socket is created unbound because setReuseAddress only takes effect when
                    // set before bind.
                    socket = new DatagramSocket(null);
                    socket.setReuseAddress(true);
                    socket.bind(new InetSocketAddress(port));
                }
            } catch (SocketException e) {
                e.printStackTrace();
                socket = null;
            }

            // Publishes the bind result under the monitor, so the thread waiting in startReceiving
            // wakes with state 2 or 3.
            synchronized (this) {
                if (socket == null) {
                    state = 3;
                    this.notifyAll();
                    return;
                } else {
                    state = 2;
                    this.notifyAll();
                }
            }

            // Loops until stopReceiving moves the state away from 2. An IOException, including one
            // from an unknown charset, is logged and the loop waits for the next datagram.
            while (state == 2) {
                try {
                    if (packet == null) {
                        packet = new DatagramPacket(new byte[4096], 4096);
                    } else {
                        // receive shrinks the packet length to the last datagram's size, so the
                        // buffer is cleared and the length reset to the full 4096 bytes; longer
                        // datagrams are truncated.
                        byte[] data = packet.getData();
                        Arrays.fill(data, (byte) 0);
                        packet.setData(data, 0, data.length);
                    }

                    // local copy: stopReceiving() may clear the field from another thread
                    DatagramSocket currentSocket = socket;
                    if (currentSocket != null) {
                        currentSocket.receive(packet);
                        String content = new String(packet.getData(), 0, packet.getLength(), charset);
                        content = content.trim();
                        Logger2.logInfo(TAG, "udp charset: "+charset);
                        Logger2.logInfo(TAG, "received udp: "+content);
                        // Messages that parse to null are dropped. The listener and session id are
                        // read fresh for each message.
                        MessageData msg = MessageData.parse(content);
                        if (msg != null) {
                            ServiceBridge sb = ServiceBridge.getInstance(null);
                            CommandListener listener = sb.getCommandListener();
                            int id = sb.getSessionId();
                            if (null != listener) {
                                listener.handle(id, msg);
                            }
                        }
                    } else {
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Closes the socket if it is still open and sets state 5, so a thread waiting in
            // stopReceiving can return.
            synchronized (this) {
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
                state = 5;
                this.notifyAll();
            }
        }
    }
}
