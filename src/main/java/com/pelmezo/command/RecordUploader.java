/*
 * Turns remote-control callbacks into text commands built by CommandBuilder and sends each one as
 * a UDP ReportMessage to the device found by ServiceBridge's DeviceLocator, at its receive port.
 * handleEvent instead runs a blocking TCP exchange with the device's send port under
 * SocketClient.lock. It first requests a recording by id and reads 4-byte integers for the result,
 * duration and file size. Then, on a new connection, it sends the upload URLs and policy supplied
 * by the UdpListener and reads a single integer reply. The outcome comes back as the return value
 * plus an error code written to status[0].
 */
package com.pelmezo.command;

import android.content.Context;
import android.util.Log;

import com.pelmezo.net.SocketClient;
import com.pelmezo.sdk.model.ReportMessage;
import com.pelmezo.util.ByteUtils;
import com.pelmezo.util.NetworkUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Locale;

public class RecordUploader extends CallbackAdapter {

    public static final String TAG = RecordUploader.class.getSimpleName();

    /**
     * Attached only to commands sent through sendMessage; every other command ignores it.
     */
    private String userId;

    public RecordUploader(String userId) {
        this.userId = userId;
    }

    /**
     * The locator and the UDP client are fetched again on every call, so changes between calls
     * take effect. If either is null the command is dropped with no error reported to the caller.
     */
    private void send(String message) {
        DeviceLocator client = ServiceBridge.getInstance((Context) null).getLocator();
        UdpSendClient udpSendClient = ServiceBridge.getInstance((Context) null).getUdpSendClient();
        if (client != null && udpSendClient != null) {
            udpSendClient.send(new ReportMessage(client.getIp(), client.getRecvPort(), message));
        }
    }

    @Override
    public void sendMessage(String sendMsg) {
        // Only this command carries the user id, paired with the caller's text.
        send(CommandBuilder.formatSongUser(sendMsg,userId));
    }

    @Override
    public void setRange(int from, int to) {
        send(CommandBuilder.formatIndexMove(from,to));
    }

    @Override
    public void setLevel(int levelFlag) {
        send(CommandBuilder.formatIndexTarget(levelFlag, null));
    }

    @Override
    public void playNext() {
        send(CommandBuilder.formatModifyTypeOn(null));
    }

    @Override
    public void playPrevious() {
        send(CommandBuilder.formatModifyTypeOff(null));
    }

    @Override
    public void togglePlay() {
        send(CommandBuilder.formatAltModifyTypeOn(null));
    }

    @Override
    public void skipForward() {
        send(CommandBuilder.formatAltModifyTypeOff(null));
    }

    @Override
    public void skipBack() {
        send(CommandBuilder.formatToneOn(null));
    }

    @Override
    public void showLyrics() {
        send(CommandBuilder.formatToneNegative(null));
    }

    @Override
    public void open() {
        send(CommandBuilder.formatHunyinOn());
    }

    @Override
    public void close() {
        send(CommandBuilder.formatHunyinOff());
    }

    @Override
    public void stop() {
        send(CommandBuilder.formatPauseOff());
    }

    @Override
    public void resume() {
        send(CommandBuilder.formatPauseOn());
    }

    @Override
    public void showQueue() {
        send(CommandBuilder.formatCommandFive(null));
    }

    @Override
    public void onCancel() {
        send(CommandBuilder.formatCommandSix(null));
    }

    @Override
    public void onStart() {
        // Advertises this device's local IPv4 address; if none is found, nothing is sent at all.
        Inet4Address ipv4 = NetworkUtils.getLocalIpv4();
        if (ipv4 != null) {
            send(CommandBuilder.formatTargetIp(ipv4.getHostAddress(),true));
        }
    }

    @Override
    public void setMode(int mode) {
        send(CommandBuilder.formatRecordIndexAlt(mode));
    }

    @Override
    public void setVolume(int value) {
        send(CommandBuilder.formatRecordIndex(value));
    }

    @Override
    public void mute() {
        send(CommandBuilder.formatRecordStatus());
    }

    @Override
    public void unmute() {
        send(CommandBuilder.formatRecordStatusAlt());
    }

    @Override
    public void onDisconnect() {
        send(CommandBuilder.formatEmptyCommand());
    }

    @Override
    public void onReady() {
        send(CommandBuilder.formatEmptyCommandAlt());
    }

    @Override
    public void onError() {
        send(CommandBuilder.formatEffectOn());
    }

    @Override
    public void onTimeout() {
        send(CommandBuilder.formatEffectOff());
    }

    @Override
    public void onConnect() {
        send(CommandBuilder.formatUserIdBlank());
    }

    /**
     * status must have at least one element. Codes written: -2 when listener or name is null, -1
     * when no locator exists, -3 for I/O, timeout or protocol failure, -4 when the listener lacks
     * a URL or policy, or the device's own error code when it refuses. On success status[0] is
     * left untouched.
     */
    @Override
    public boolean handleEvent(int recordId, String name, String songName, int uploadType, UdpListener listener, int[] status) {
        boolean success = false;
        if (listener != null && name != null) {
            DeviceLocator client = ServiceBridge.getInstance((Context) null).getLocator();
            if (client != null) {
                final String host = client.getIp();
                final int port = client.getSendPort();
                InetSocketAddress address;
                Socket socket = null;
                PrintWriter writer = null;
                DataInputStream inputStream = null;
                // Holds exactly one 4-byte integer and is reused for every read; readFully blocks
                // until all four bytes arrive, or throws on end of stream or timeout.
                byte[] buffer = new byte[Integer.BYTES];
                // All TCP exchanges with the device share SocketClient.lock, so only one command
                // connection is open at a time and this call blocks other users for up to the
                // connect and read timeouts of both connections.
                synchronized (SocketClient.lock) {
                    try {
                        address = new InetSocketAddress(host, port);
                        socket = new Socket();
                        // Both the connect and the read time out after 5000 ms. A
                        // SocketTimeoutException is an IOException, so it lands in the outer catch
                        // and sets -3.
                        socket.connect(address, 5000);
                        socket.setSoTimeout(5000);
                        socket.setKeepAlive(true);
                        writer = new PrintWriter(socket.getOutputStream());
                        inputStream = new DataInputStream(socket.getInputStream());
                        // The request is the recording id after "RecordUpload:" and ends with a
                        // blank line.
                        writer.write(String.format(Locale.getDefault(), "RecordUpload:%d\r\n\r\n", recordId));
                        writer.flush();
                        inputStream.readFully(buffer);
                        int result = ByteUtils.bytesToInt(buffer);
                        // A result of 0 means the device refused, and two more integers follow.
                        // The first is copied into status[0] as the error code; the second is only
                        // logged. Returning here still runs the finally block, so the socket is
                        // closed.
                        if (result == 0) {
                            inputStream.readFully(buffer);
                            int errcode = status[0] = ByteUtils.bytesToInt(buffer);
                            inputStream.readFully(buffer);
                            int integers = ByteUtils.bytesToInt(buffer);
                            Log.d(TAG, String.format("request upload failed\r\nresult = %d\r\nerrcode = %d\r\ntailing integer %d", result, errcode, integers));
                            return false;
                        }
                        inputStream.readFully(buffer);
                        int duration = ByteUtils.bytesToInt(buffer);
                        inputStream.readFully(buffer);
                        int filesize = ByteUtils.bytesToInt(buffer);
                        Log.d(TAG, String.format("request upload successed\r\nresult = %d\r\nduration = %d\r\nfilesize %d", result, duration, filesize));
                        // An accepted request with zero duration or zero size is still treated as
                        // failure, with code -3.
                        if (duration == 0 || filesize == 0) {
                            status[0] = -3;
                            return false;
                        }
                        // The URL is sent over a fresh connection
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            inputStream = null;
                        }
                        if (writer != null) {
                            writer.close();
                            writer = null;
                        }
                        if (socket != null) {
                            try {
                                socket.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            socket = null;
                        }
                        // This inner catch handles failures on the second connection, so the outer
                        // catch only sees first-connection errors; both report -3.
                        try {
                            socket = new Socket();
                            socket.connect(address,5000);
                            socket.setSoTimeout(5000);
                            socket.setKeepAlive(true);
                            writer = new PrintWriter(socket.getOutputStream());
                            inputStream = new DataInputStream(socket.getInputStream());
                            // The second connection is already open while the listener works. The
                            // URLs and policy are read only after onMessage returns.
                            listener.onMessage(duration, filesize, name, uploadType, host, songName);
                            String uploadUrl = listener.getUploadUrl();
                            String entryUrl = listener.getEntryUrl();
                            String policy = listener.getUploadPolicy();
                            // If any value is null, nothing is written to the device and success
                            // stays false.
                            if (uploadUrl == null || entryUrl == null || policy == null) {
                                status[0] = -4;
                            } else {
                                // The upload URL and policy are URL-encoded with the platform
                                // default charset, while the entry URL is sent unencoded. For
                                // example, "a b/c" becomes "a+b%2Fc".
                                writer.write(String.format(Locale.getDefault(), "RecordURL:\r\n%s\r\nURLPart2:%s\r\nInsertDB_URL:%s\r\n\r\n", URLEncoder.encode(uploadUrl), URLEncoder.encode(policy), entryUrl));
                                writer.flush();
                                inputStream.readFully(buffer);
                                result = ByteUtils.bytesToInt(buffer);
                                // Only a reply of exactly 1 counts as success; any other value
                                // gives -3.
                                if (result != 1) {
                                    status[0] = -3;
                                } else {
                                    success = true;
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            status[0] = -3;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        status[0] = -3;
                    } finally {
                        // Closes whichever connection is open at this point, including after the
                        // early returns above.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (writer != null) {
                            writer.close();
                        }
                        if (socket != null) {
                            try {
                                socket.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // No device has been located, so no connection is attempted.
                status[0] = -1;
            }
        } else {
            // Without a listener or a name there is nothing to report the upload to, so the
            // request is rejected before any network work.
            status[0] = -2;
        }
        // True only when the device answered 1 to the URL message; every other path returns false.
        return success;
    }
}
