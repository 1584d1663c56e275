/*
 * Keeps one process-wide sender that wraps each enqueued command in a SendTask and runs it on a
 * single-thread executor, so sends never overlap and keep their order. Each task reads the box's
 * address from StbDiscoverer when it runs, not when it is enqueued. It then encodes the text as
 * GBK and sends one datagram from a fresh socket to port 2008, closing the socket afterwards.
 */
package com.pelmezo.ktvdaren.command;

import android.app.Application;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends text commands to the room box as UDP datagrams (GBK), one at a time and in the order they
 * were enqueued, on one background thread. The box's address comes from {@link StbDiscoverer};
 * while no box is known a command is dropped.
 */
public class UdpSendServer {
    /**
     * Created lazily by getInstance; the Application passed on the first call is the one whose
     * discoverer is kept.
     */
    private static UdpSendServer instance;

    private StbDiscoverer discovery;
    private ExecutorService executor;

    /** the box's UDP command port (the TCP data port is 3233, see DataLoader) */
    private int port;

    private UdpSendServer(Application application) {
        discovery = StbDiscoverer.getInstance(application);
        // One worker thread, so tasks run strictly one after another in submission order.
        executor = Executors.newSingleThreadExecutor();
        port = 2008;
    }

    public static UdpSendServer getInstance(Application application) {
        if (instance == null) {
            instance = new UdpSendServer(application);
        }
        return instance;
    }

    /**
     * Null commands are ignored; others are queued without blocking the caller.
     */
    public void enqueue(String command) {
        if (command != null) {
            executor.execute(new SendTask(command));
        }
    }

    class SendTask implements Runnable {
        private final String command;

        SendTask(String command) {
            this.command = command;
        }

        @Override
        public void run() {
            // Read when the task runs, so a box found after enqueueing still gets the command.
            String host = discovery.getTargetIp();
            if (host == null) {
                return;
            }
            DatagramSocket socket = null;
            try {
                byte[] data = command.getBytes("gbk");
                socket = new DatagramSocket();
                socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
            } catch (IOException e) {
                // A failed encode or send is only logged and the command is lost; there is no
                // retry.
                e.printStackTrace();
            } finally {
                // socket stays null when encoding or socket creation failed before it was
                // assigned.
                if (socket != null) {
                    socket.close();
                }
            }
        }
    }
}
