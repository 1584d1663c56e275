/*
 * Finds the set-top box's IP by listening for UDP announcements on port 5150 and keeps
 * NetworkState current. getTargetIp returns NetworkState.roomCode when it is set, and otherwise
 * blocks in discoverStb until a valid announcement arrives or a 10-second receive gap ends the
 * wait. With no known devices, the first valid announcement sets roomCode and may submit a
 * KtvMappingCommand, whose reply fills NetworkState.devices. With known devices, announcements
 * only mark the matching entries live with status 1, which DataLoader.execute uses to pick a host.
 * The heartbeat thread repeats discovery every 5 seconds.
 */
package com.pelmezo.ktvdaren.command;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.pelmezo.ktvdaren.net.NetworkState;
import com.pelmezo.util.ByteUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class StbDiscoverer {
    private static StbDiscoverer instance;
    private Application application;
    /**
     * Cached Wi-Fi address in int form; 0 means it has not been read yet.
     */
    private int localIp;
    private KtvMappingCommand command;
    private boolean enabled;
    private HeartbeatThread heartbeat;

    private StbDiscoverer(Application application) {
        this.application = application;
    }

    public static StbDiscoverer getInstance(Application application) {
        if (instance == null) {
            instance = new StbDiscoverer(application);
        }
        return instance;
    }

    /**
     * A cached roomCode wins; discovery runs only when it is null or empty, and a failed discovery
     * returns null.
     */
    public String getTargetIp() {
        if (NetworkState.roomCode != null && !"".equals(NetworkState.roomCode)) {
            return NetworkState.roomCode;
        }

        if (!discoverStb()) {
            return null;
        }

        return NetworkState.roomCode;
    }

    public int getIp() {
        return getIp(false);
    }

    /**
     * forceRefresh clears the cache, so the next read asks WifiManager again.
     */
    public int getIp(boolean forceRefresh) {
        if (forceRefresh) {
            localIp = 0;
        }
        if (localIp == 0) {
            WifiManager manager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
            localIp = manager.getConnectionInfo().getIpAddress();
        }
        return localIp;
    }

    /**
     * 发现服务（udp数据包）
     */
    private synchronized boolean discoverStb() {
        // discoverStb is synchronized, so the heartbeat thread and callers of getTargetIp never
        // bind port 5150 at the same time; a failed bind returns false at once.
        byte[] m = new byte[1024];
        DatagramPacket dataPacket = new DatagramPacket(m, m.length);
        DatagramSocket datagramSocket;
        try {
            datagramSocket = new DatagramSocket(5150);
        } catch (SocketException e) {
            e.printStackTrace();
            return false;
        }
        boolean discovered = false;
        try {
            // Each receive waits at most 10 seconds; a timeout throws SocketTimeoutException, an
            // IOException, which ends the loop with discovered still false.
            datagramSocket.setSoTimeout(10000);
            // kept across packets: a packet of another length reuses the last code
            int code = 0;
            while (!discovered) {
                datagramSocket.receive(dataPacket);
                int length = dataPacket.getLength();
                byte[] bytes = dataPacket.getData();
                // Byte 8 must equal the byte-wrapped sum of bytes 0 to 3, and byte 9 that of bytes
                // 4 to 7; for example, bytes 0 to 3 of 1, 0, 0, 0 need byte 8 to be 1. Packets
                // that fail either check are skipped.
                byte check1 = (byte) (bytes[0] + bytes[1] + bytes[2] + bytes[3]);
                byte check2 = (byte) (bytes[4] + bytes[5] + bytes[6] + bytes[7]);
                if (check1 != bytes[8] || check2 != bytes[9]) {
                    continue;
                }
                // Only 40-byte and 16-byte packets update code, which is read from their first
                // four bytes through ByteUtils.bytesToInt.
                if (length == 40) {
                    code = ByteUtils.bytesToInt(bytes);
                } else if (length == 16) {
                    code = ByteUtils.bytesToInt(bytes);
                }

                if (code == 1) {
                    // With a known device list, an announcement never sets discovered; it marks
                    // every entry whose host matches the sender as status 1, so this call returns
                    // only on a timeout or an error.
                    if (NetworkState.devices.size() != 0 && !NetworkState.devices.isEmpty()) {
                        String hostAddress = dataPacket.getAddress().getHostAddress();
                        for (int i = 0; i < NetworkState.devices.size(); i++) {
                            if (hostAddress != null
                                    && hostAddress.equals(NetworkState.devices.get(i).getHost())) {
                                NetworkState.devices.get(i).setStatus(1);
                            }
                        }
                    } else {
                        // Without a device list, the sender becomes roomCode, and when userName is
                        // on the same subnet a KtvMappingCommand is submitted to load the list;
                        // discovery ends either way.
                        NetworkState.roomCode = dataPacket.getAddress().getHostAddress();
                        if (NetworkState.roomCode != null) {
                            if (NetworkState.userName != null
                                    && NetworkState.isSameSubnet(NetworkState.userName, NetworkState.roomCode)) {
                                command = new KtvMappingCommand(NetworkState.userName);
                                DataLoader.getInstance(application).submitCommand(command);
                            }
                            discovered = true;
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Port 5150 is always released, so the next call can bind it again.
            datagramSocket.close();
        }
        return discovered;
    }

    public void startHeartbeat() {
        if (heartbeat == null) {
            heartbeat = new HeartbeatThread();
            heartbeat.start();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Background-priority loop that sleeps 5 seconds and then rediscovers; after an interrupt it
     * still runs one last discovery before the loop sees running as false and exits.
     */
    class HeartbeatThread extends Thread {

        boolean running;

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            running = true;

            while (running) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    running = false;
                }

                // Each pass can block for at least the 10-second receive timeout, so passes end up
                // more than 5 seconds apart.
                discoverStb();
            }
        }
    }
}
