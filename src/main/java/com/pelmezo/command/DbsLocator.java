/*
 * Finds a server by polling UDP port 5150 for an announcement and keeps the sender's IPv4 address
 * in ip. It then sends a StbLookupRequest for the configured name to port 3233 and stores the
 * returned boxes in candidates. discover must run first: it fills ip, queries once and starts
 * IpUpdateThread, which keeps listening, refreshes ip, retries the lookup while candidates is null
 * and otherwise re-enables matching candidates. ip and candidates are volatile because that thread
 * writes them while callers read them, and reset stops the thread before clearing both.
 */
package com.pelmezo.command;

import com.pelmezo.net.SocketClient;
import com.pelmezo.protocol.request.StbLookupRequest;
import com.pelmezo.protocol.response.LookupResult;
import com.pelmezo.util.ByteUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Locates the server by listening for its UDP announcements and then asks it
 * for the list of matching boxes.
 */
class DbsLocator  extends DeviceLocator {

    /** Address of the announcing server. */
    private volatile String ip;

    /** Boxes returned by the server lookup. */
    private volatile List<LookupResult> candidates;

    /** Name used for the lookup. */
    private String configuredIp;

    /** Keeps the server address up to date. */
    private IpUpdateThread updateThread;

    /**
     * Ports are recorded only through the base class; queryCandidates sends to the literal 3233
     * and receiveBroadcast listens on 5150, so neither reads these values.
     */
    public DbsLocator() {
        setSendPort(3233);
        setRecvPort(2008);
    }

    @Override
    public String getIp() {
        // Returns the name set through setResolvedIp, which queryCandidates sends as the lookup
        // key, not the announced server address.
        return configuredIp;
    }

    @Override
    public void setResolvedIp(String ip) {
        if (ip == null || "".equals(ip.trim())) {
            this.configuredIp = null;
        } else {
            this.configuredIp = ip;
        }
    }

    /**
     * @return the id of the first enabled candidate, or the server address if
     *         there is none
     */
    @Override
    public String getResolvedIp() {
        List<LookupResult> candidateList = this.candidates;
        if (candidateList == null || candidateList.size() == 0) {
            return this.ip;
        }

        // Candidates keep the server's order, so the first enabled one wins; if every one is
        // disabled the server address is returned instead.
        for (LookupResult result : candidateList) {
            if (result.isEnabled()) {
                return result.getStbId();
            }
        }
        return this.ip;
    }

    @Override
    public void setIp(String ip) {
        if (ip == null || !InetAddressUtils.isIPv4Address(ip)) {
            this.ip = null;
        } else {
            this.ip = ip;

        }
    }

    /**
     * Waits up to ten seconds for an announcement, queries the candidates and
     * starts the update thread.
     *
     * @return true if a server was heard
     */
    @Override
    public boolean discover() {
        String ip = this.waitForResponse(10000L);
        if (ip == null) {
            return false;
        }

        this.setIp(ip);

        // The result is ignored: discovery counts as successful once a server is heard, and the
        // update thread retries the lookup while candidates stays null.
        this.queryCandidates();

        this.updateThread = new IpUpdateThread();
        this.updateThread.start();
        return true;
    }

    /**
     * @return false
     */
    @Override
    public boolean reset() {
        super.reset();

        // shutdown blocks until the thread's loop has ended, so no late announcement can write ip
        // or candidates after they are cleared below.
        if (this.updateThread != null) {
            this.updateThread.shutdown();
            this.updateThread = null;
        }

        this.candidates = null;

        this.setIp(null);
        this.setResolvedIp(null);
        return false;
    }

    /**
     * Polls for an announcement every half second.
     *
     * @param timeout milliseconds to wait, 0 to wait until interrupted
     * @return the server address, or null
     */
    private String waitForResponse(long timeout) {
        // A timeout of 0 disables the deadline, which the update thread relies on to wait until it
        // is interrupted.
        long end = System.currentTimeMillis() + timeout;
        while (true) {
            // Thread.interrupted clears the flag as it reads it. Example with 10000: each
            // receiveBroadcast may block 3000 ms and the sleep adds 500, so attempts start near 0,
            // 3500 and 7000 ms, and the check at about 10500 ms returns null.
            if (Thread.interrupted() || timeout != 0 && System.currentTimeMillis() >= end) {
                return null;
            }

            String ip = this.receiveBroadcast();
            if (ip != null) {
                return ip;
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        return null;
    }

    /**
     * Waits up to three seconds for one announcement on port 5150. Only
     * packets with valid check bytes, a length of 40 or 16 and type 1 count.
     *
     * @return the sender's address, or null
     */
    private String receiveBroadcast() {
        String ip = null;
        byte[] buf = new byte[1024];

        DatagramSocket socket = null;
        try {
            // The port is bound afresh on each call and closed in finally, so it is held only for
            // one receive; a bind failure is a SocketException and yields null.
            socket = new DatagramSocket(5150);
            socket.setSoTimeout(3000);

            DatagramPacket datagram = new DatagramPacket(buf, 1024);
            try {
                socket.receive(datagram);
            } catch (IOException e) {
                return null;
            }

            int bytesRead = datagram.getLength();
            byte[] data = datagram.getData();
            // Each check byte is the low eight bits of a sum of four bytes: bytes 10, 20, 30 and
            // 40 sum to 100, so data[8] must be 100, and sums past 127 wrap as a byte. The
            // 1024-byte buffer means these indexes exist even for short packets.
            byte first = (byte) (data[0] + data[1] + data[2] + data[3]);
            byte second = (byte) (data[4] + data[5] + data[6] + data[7]);
            if (first != data[8] || second != data[9]) {
                return null;
            }

            if (bytesRead == 40 || bytesRead == 16) {
                int beheldtype = ByteUtils.bytesToInt(data);
                if (beheldtype != 1) {
                    return null;
                }
                ip = datagram.getAddress().getHostAddress();
                if (ip != null && !"".equals(ip)) {
                    return ip;
                }
            }
        } catch (SocketException e1) {
            e1.printStackTrace();
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return null;
    }

    /**
     * Asks the server for the boxes matching the configured name.
     *
     * @return true if at least one was returned
     */
    private boolean queryCandidates() {
        String stbName = this.configuredIp;
        String ip = this.ip;
        if (stbName == null || ip == null) {
            return false;
        }

        StbLookupRequest request = new StbLookupRequest(stbName);
        request.setHost(ip);

        request.setPort(3233);
        if (!SocketClient.sendRequest(request)) {
            return false;
        }

        List<LookupResult> resultList = request.getItems();
        if (resultList != null && resultList.size() > 0) {
            // The field gets its own list, so later structural changes to the request's list don't
            // reach it; an empty or null result leaves the old list in place.
            this.candidates = new ArrayList<LookupResult>();
            this.candidates.addAll(resultList);
            return true;
        }
        return false;
    }

    /**
     * Only applies when there is more than one candidate.
     */
    @Override
    public void setEnabled(String machineId, boolean enabled) {
        List<LookupResult> candidateList = this.candidates;
        // With a single candidate the flag is never changed, so that box stays as the lookup left
        // it for getResolvedIp.
        if (candidateList == null || machineId == null || candidateList.size() <= 1) {
            return;
        }

        for (LookupResult result : candidateList) {
            if (machineId.equals(result.getStbId())) {
                result.setEnabled(enabled);
            }
        }
    }


    private class IpUpdateThread extends Thread {
        private volatile boolean stopped;

        private boolean terminated;

        public IpUpdateThread() {
            this.setName("DbsIPUpdateThread");
        }

        /**
         * close the thread and wait until it stops.
         */
        void shutdown() {
            this.stopped = true;
            this.interrupt();

            synchronized (this) {
                // isAlive covers a thread that was never started or has already ended. An
                // InterruptedException here is printed and the wait resumes, so the caller still
                // blocks until the loop ends.
                while (this.isAlive() && !terminated) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void run() {
            this.setPriority(Thread.MAX_PRIORITY);
            while (true) {
                if (stopped) {
                    break;
                }

                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }

                String ip = waitForResponse(0);
                if (ip != null) {
                    setIp(ip);

                    // Retries the lookup on every announcement until one returns results, since
                    // discover's first query may have failed.
                    if (candidates == null) {
                        // no lookup result yet, query again
                        queryCandidates();
                    } else {
                        setEnabled(ip, true);
                    }
                }
            }

            // let shutdown() return
            synchronized (this) {
                // Set under the same lock that shutdown waits on, so notifyAll wakes it and its
                // loop sees the flag.
                this.terminated = true;
                this.notifyAll();
            }
        }
    }
}
