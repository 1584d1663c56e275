/*
 * Finds a TV and checks that it answers. discover runs a DiscoveryThread and blocks until it ends.
 * Without a stored address, the thread broadcasts a wake-up text to port 9114, waits up to 20
 * seconds for one reply on port 9114 and takes the text after "TVINFOIP:" as the address. It then
 * sends a StandbyMediaRequest to port 9113; with an address already stored, it sends the request
 * directly. discover returns true only when that request reports a positive count, no thread keeps
 * running afterwards, and reset only zeroes the ports and clears tvIp.
 */
package com.pelmezo.command;

import android.util.Log;

import com.pelmezo.net.SocketClient;
import com.pelmezo.protocol.request.StandbyMediaRequest;
import com.pelmezo.util.NetworkUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Locates a TV: wakes it up by UDP broadcast, reads its address from the
 * TVINFOIP reply and sends it a request.
 */
class TvLocator extends DeviceLocator {

    /** DEBUG */
    public static final String TAG = TvLocator.class.getSimpleName();

    /** TV address */
    private String tvIp;

    /** Runs the wake-up and request. */
    private DiscoveryThread discoveryThread;

    public TvLocator(){
        setSendPort(9113);
        setRecvPort(9114);
    }


    @Override
    public String getIp(){
        return tvIp;
    }

    @Override
    public String getResolvedIp() {
        return tvIp;
    }

    @Override
    public void setIp(String ip){
        setTvIp(ip);
    }

    @Override
    public void setResolvedIp(String ip){
        setTvIp(ip);
    }

    /**
     * Stores the address if it is a valid IPv4 address, otherwise clears it.
     */
    public void setTvIp(String ip) {
        if (ip == null || !InetAddressUtils.isIPv4Address(ip)) {
            this.tvIp = null;
        } else {
            this.tvIp = ip;
        }
    }

    /**
     * @return true if the TV was found and answered
     */
    @Override
    public boolean discover() {

        this.discoveryThread = new DiscoveryThread();
        this.discoveryThread.start();
        try {
            // The caller waits through the 20000 ms reply wait and the request's 10000 ms read
            // timeout; join also makes found, written by the thread, visible to the read below.
            this.discoveryThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // On interrupt, shutdown closes the reply socket so a pending receive fails, but the
            // thread is not awaited.
            discoveryThread.shutdown();
            discoveryThread = null;
            return false;
        }
        return this.discoveryThread.found;
    }

    /**
     * @return true
     */
    @Override
    public boolean reset() {
        super.reset();
        this.tvIp = null;
        return true;
    }

    /**
     * Reads the text after "TVINFOIP:".
     * @param tvInfo the reply
     * @return the parsed info, or null if there is no address
     */
    private TvInfo parseTvInfo(String tvInfo){
        TvInfo result = null;
        if(tvInfo == null){
            return result;
        }

        int n = tvInfo.indexOf("TVINFOIP:");
        if(n < 0){
            return  result;
        }

        int ipBegin = n + "TVINFOIP:".length();
        // Everything from the marker to the end of the reply is the address; for example, a reply
        // "TVINFOIP: abc " yields "abc", which setTvIp later drops because it is not IPv4 text.
        String ip = tvInfo.substring(ipBegin, tvInfo.length()).trim();
        if("".equals(ip)){
            return result;
        }
        result = new TvInfo();
        result.ip = ip;
        // Logged under a fixed tag, not TAG.
        Log.d("TVServerManagerImpl", "IP="+ip);
        return result;
    }

    /**
     * Wakes the TV up if its address is not known yet, then sends the request.
     */
    class DiscoveryThread extends Thread {

        /** Set when the TV answered. */
        volatile boolean found;

        private volatile boolean running = true;
        /** UDP socket for the reply */
        DatagramSocket socket;

        void shutdown(){
            running = false;

            synchronized (this) {
                if(socket != null) {
                    socket.close();
                    socket = null;
                }
            }
        }
        @Override
        public void run() {
            // An address set through setIp or setResolvedIp skips the wake-up.
            if(tvIp == null){
                if(!sendWakeup()){
                    return;
                }

                synchronized (this) {
                    // wait for TVINFOIP
                    try {
                        // The reply is received on 9114, the same port the wake-up is broadcast
                        // to. The socket is opened under the lock, so shutdown either closes it or
                        // runs first and is caught by the running test below.
                        socket = new DatagramSocket(9114);
                        socket.setSoTimeout(20000);
                    } catch (IOException e) {
                        e.printStackTrace();
                        if(socket != null) {
                            socket.close();
                            socket = null;
                        }
                        return;
                    }
                }

                if(!running) {
                    synchronized (this) {
                        // shutdown
                        if(socket != null) {
                            socket.close();
                            socket = null;
                        }
                    }
                    return;
                }
                String tvInfo = this.receiveInfo();
                // Unlike the set-top box reply, there is no prefix check; any text reaching here
                // goes to parseTvInfo.
                if(tvInfo == null){
                    return;
                }

                TvInfo info = parseTvInfo(tvInfo);
                if(info == null){
                    return;
                }
                setTvIp(info.ip);
                // setTvIp cleared the field if the parsed value is not IPv4 text, so found stays
                // false.
                if(tvIp == null){
                    return;
                }
            }

            StandbyMediaRequest discoverRequest = new StandbyMediaRequest();
            discoverRequest.setHost(TvLocator.this.tvIp);
            discoverRequest.setPort(9113);
            discoverRequest.setReadTimeout(10000);
            boolean success = SocketClient.sendRequest(discoverRequest);
            // A positive count shows the TV answered; a shutdown during the request also leaves
            // found false.
            if(!success || discoverRequest.getCount() <= 0 ||!running){
                this.found = false;
                return;
            }

            // wakeup and request success
            this.found = true;

        }

        /**
         * Broadcasts "51:TVSINGLEHANDCMD:&lt;local address value&gt;" to port 9114.
         * @return true if the packet was sent
         */
        private boolean sendWakeup() {
            boolean success = false;
            DatagramSocket udpSocket = null;
            Inet4Address localInetAddress = NetworkUtils.getLocalIpv4();
            if (localInetAddress == null) {
                return success;
            }
            InetAddress targetInetAddress = NetworkUtils.getBroadcastAddress(localInetAddress);
            if (targetInetAddress == null) {
                return success;
            }
            try {
                // The local address is fetched a second time for the payload; if that fetch
                // returns null, the method returns false without sending.
                InetAddress inetAddress = NetworkUtils.getLocalIpv4();
                if (inetAddress != null) {
                    // ipValue is the int that NetworkUtils.bytesToIntLe builds from the four
                    // address bytes.
                    int ipValue = NetworkUtils.bytesToIntLe(inetAddress.getAddress());
                    // %02d pads to two digits, so the text starts "51:TVSINGLEHANDCMD:" followed
                    // by ipValue in decimal, with a minus sign when the int is negative.
                    String command = String.format(Locale.getDefault(), "%02d:TVSINGLEHANDCMD:%d", 51, ipValue);
                    udpSocket = new DatagramSocket();
                    // The text is encoded as GBK twice, once for the bytes and once for the
                    // length; both encodings give arrays of the same length.
                    DatagramPacket reqPackage = new DatagramPacket(command.getBytes("gbk"), command.getBytes("gbk").length, targetInetAddress, 9114);
                    udpSocket.send(reqPackage);
                    return true;
                } else {
                    return false;
                }

            } catch (IOException e) {
                // The returns inside try still run the finally block, so the socket is closed
                // either way; an IOException leaves success false.
                e.printStackTrace();
            } finally {
                if (udpSocket != null) {
                    udpSocket.close();
                }
            }

            return success;
        }

        /**
         * Receives one reply. The socket is closed afterwards.
         *
         * @return the reply, or null if nothing could be read
         */
        private String receiveInfo() {
            String info = null;
            StringBuilder buffer = new StringBuilder("");
            DatagramPacket respPackage = new DatagramPacket(new byte[1024], 1024);
            try {
                // Zeroing keeps the unused tail as NUL characters, which trim removes after the
                // whole 1024-byte buffer is decoded with the default charset.
                Arrays.fill(respPackage.getData(), (byte) 0);

                DatagramSocket receiver = socket;
                if(receiver != null) {
                    receiver.receive(respPackage);
                    byte[] data = respPackage.getData();
                    if(data != null){
                        buffer.append(new String(data,0,data.length).trim());
                    }
                } else {
                    return info;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return info;
            } finally {
                // Closing under the same lock as shutdown means each discovery reads at most one
                // reply.
                synchronized (this) {
                    if(this.socket != null) {
                        socket.close();
                        socket = null;
                    }
                }
            }
            info = buffer.toString();
            return info;
        }
    }

    /**
     * Address read from a TVINFOIP reply.
     */
    class TvInfo {
        String ip;
    }
}
