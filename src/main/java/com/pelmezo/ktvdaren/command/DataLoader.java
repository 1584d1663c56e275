/*
 * Runs each Command over a new TCP connection to the set-top box on port 3233 and parses the
 * binary reply into shared NetworkState fields. submitCommand hands a LoadTask to a two-thread
 * pool, but every task takes the same lock, so only one session runs at a time. A session connects
 * to the host from StbDiscoverer.getTargetIp, writes buildCommand() as GBK text, reads a 4-byte
 * record count and then reads that many fixed-size records, whose size depends on the command
 * type. When NetworkState.devices has entries, execute first picks a host into
 * NetworkState.roomCode and marks it down after a failed try; results reach listeners through
 * BroadCastServer.handler messages.
 */
package com.pelmezo.ktvdaren.command;

import android.app.Application;
import android.util.Log;

import com.pelmezo.ktvdaren.activities.ShakeSongActivity;
import com.pelmezo.ktvdaren.net.NetworkState;
import com.pelmezo.ktvdaren.packet.ChatPacket;
import com.pelmezo.ktvdaren.packet.NameResponse;
import com.pelmezo.ktvdaren.packet.RoomPacket;
import com.pelmezo.ktvdaren.packet.UserInfoPacket;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.util.ByteUtils;
import com.pelmezo.ktvdaren.util.QueueEntry;
import com.pelmezo.ktvdaren.util.SearchSongsRequest;
import com.pelmezo.ktvdarenlib.util.Logger2;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DataLoader {
    /**
     * Lazily created singleton, shared by every caller of getInstance.
     */
    private static DataLoader instance;

    private StbDiscoverer discovery;

    /**
     * Shared by all LoadTasks so sessions never overlap; socket is a single field on this object,
     * and the lock is what keeps two tasks from replacing it under each other.
     */
    private Object lock;
    private Application application;

    private Socket socket;
    private ThreadPoolExecutor executor;

    private int port;

    private DataLoader(Application application) {
        this.application = application;
        discovery = StbDiscoverer.getInstance(this.application);

        // Two threads, a queue of two and CallerRunsPolicy: with both workers busy and two tasks
        // queued, a fifth submit runs its task on the calling thread, which then waits on lock
        // before returning.
        executor = new ThreadPoolExecutor(2, 2, 3, TimeUnit.SECONDS, new ArrayBlockingQueue(2),
                new ThreadPoolExecutor.CallerRunsPolicy());
        lock = new Object();
        port = 3233;
    }

    /**
     * The first Application passed is kept; arguments on later calls are ignored.
     */
    public static DataLoader getInstance(Application application) {
        if (instance == null) {
            instance = new DataLoader(application);
        }
        return instance;
    }

    /**
     * Returns at once with a Future holding PROCESSED or FAILED; get() waits for the whole
     * session, including parsing of the reply.
     */
    public Future<Command.Status> submitCommand(Command command) {
        return executor.submit(new LoadTask(command));
    }

    /**
     * One request-reply exchange; it holds its own streams and record count, but it uses the outer
     * socket, which is why execute runs everything under lock.
     */
    public class LoadTask implements Callable<Command.Status> {

        private final Command command;
        private PrintWriter output;
        private DataInputStream input;
        /**
         * Record count from the 4-byte reply header; every parser reads exactly this many records,
         * or none when it is zero.
         */
        private int receivedCount;

        public LoadTask(Command command) {
            this.command = command;
        }

        @Override
        public Command.Status call() throws Exception {
            return execute();
        }



        /**
         * Makes up to two attempts and reports the outcome as a status instead of throwing for
         * network failures.
         */
        public Command.Status execute() throws Exception {


            synchronized (lock) {
                boolean finished = false;

                // The device-list branch chooses a host for each round from NetworkState.devices,
                // using the flags getPreferred() == 1 and getStatus() == 1.
                if (NetworkState.devices != null && NetworkState.devices.size() > 0) {
                    for (int retry = 0; retry < 2; retry++) {
                        // noBusy counts the entries that have preferred set to 1, and it is
                        // recounted every round.
                        int noBusy = 0;
                        for (int i = 0; i < NetworkState.devices.size(); i++) {
                            if (NetworkState.devices.get(i).getPreferred() == 1) {
                                noBusy++;
                            }
                        }
                        // index of the entry tried in this round; the list size when none was picked
                        int n;
                        // With no preferred entry, take the first entry with status 1, mark it
                        // chosen and point roomCode at it; if none has status 1, n ends at the
                        // list size and roomCode keeps its old value.
                        if (noBusy == 0) {
                            for (n = 0; n < NetworkState.devices.size(); n++) {
                                if (NetworkState.devices.get(n).getStatus() == 1) {
                                    NetworkState.roomCode = NetworkState.devices.get(n).getHost();
                                    NetworkState.devices.get(n).setChosen(1);
                                    break;
                                }
                            }
                        } else if (noBusy == 1) {
                            // With exactly one preferred entry, use it if its status is 1;
                            // otherwise fall back to the first other entry with status 1, mark it
                            // chosen, and set n to its index (or to the list size when none is up)
                            // so that a failure marks the fallback down.
                            for (n = 0; n < NetworkState.devices.size(); n++) {
                                if (NetworkState.devices.get(n).getPreferred() == 1) {
                                    if (NetworkState.devices.get(n).getStatus() == 1) {
                                        NetworkState.roomCode = NetworkState.devices.get(n).getHost();
                                        break;
                                    }
                                    int j;
                                    for (j = 0; j < NetworkState.devices.size(); j++) {
                                        if (NetworkState.devices.get(j).getStatus() == 1
                                                && !NetworkState.devices.get(n).getHost()
                                                .equals(NetworkState.devices.get(j).getHost())) {
                                            NetworkState.roomCode = NetworkState.devices
                                                    .get(j).getHost();
                                            NetworkState.devices.get(j).setChosen(1);
                                            break;
                                        }
                                    }
                                    n = j;
                                    break;
                                }
                            }
                        } else if (noBusy >= 2) {
                            // With two or more preferred entries, take the first that also has
                            // status 1, without setting chosen.
                            for (n = 0; n < NetworkState.devices.size(); n++) {
                                if (NetworkState.devices.get(n).getPreferred() == 1
                                        && NetworkState.devices.get(n).getStatus() == 1) {
                                    NetworkState.roomCode = NetworkState.devices.get(n).getHost();
                                    break;
                                }
                            }
                        } else {
                            n = 0;
                        }
                        // The session uses whatever roomCode now holds. Example: with A
                        // (preferred, status 0) and B (status 1), round one picks B; if B fails it
                        // gets status 0, and round two finds no live fallback, so n equals the
                        // size and B is tried again.
                        if (runSession()) {
                            finished = true;
                            break;
                        }

                        // Marks the entry tried in this round as down (status 0) so the next round
                        // moves on; when n equals the list size nothing was picked, and this step
                        // is skipped.
                        if (n >= 0 && n < NetworkState.devices.size()) {
                            NetworkState.devices.get(n).setStatus(0);
                        }
                    }

                    if (finished) {
                        return Command.Status.PROCESSED;
                    } else {
                        return Command.Status.FAILED;
                    }
                } else {
                    // Without a device list, the same target is tried up to two times.
                    for (int retry = 0; retry < 2; retry++) {
                        if (runSession()) {
                            return Command.Status.PROCESSED;
                        }
                    }
                    return Command.Status.FAILED;
                }
            }
        }

        /**
         * Runs one connect, send and read cycle and reports success as a boolean; the outer
         * finally closes the streams and socket on every path, including the early false returns.
         */
        private boolean runSession() {
            try {
                try {
                    connect();
                    openStreams();
                    try {
                        sendCommand();
                    } catch (Exception e) {
                        Logger2.debug("DataLoader", "exception when applyData: " + e.getMessage());
                        return false;
                    }
                    try {
                        receiveCount();
                    } catch (Exception e) {
                        Logger2.debug("DataLoader", "exception when receiveCount: " + e.toString());
                        return false;
                    }
                    // Picks the parser by the command's runtime type; KtvMappingCommand replies
                    // are read only when NetworkState.active is true, and otherwise the records
                    // are left unread when the socket closes.
                    if (command instanceof RoomRequestCommand) {
                        receiveRoomInfo();
                    } else if (command instanceof KtvMappingCommand) {
                        if (NetworkState.active) {
                            receiveDeviceList();
                        }
                    } else if (command instanceof MediaLookupCommand) {
                        receiveMediaInfo();
                    } else if (command instanceof StandbyMediasCommand) {
                        receiveSelectedSongs();
                    }
                    if (command instanceof SearchSongsRequest) {
                        receiveSongs();
                    }
                    // Success means only that the send, the count and the parse raised no
                    // exception, so a reply with a count of zero also counts as success.
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            } finally {
                closeStreams();
            }
        }

        /**
         * The target is resolved on every connect, which can block in StbDiscoverer's UDP
         * discovery while roomCode is empty; the command's timeout bounds both the connect and
         * every later read, so a silent box ends the session with SocketTimeoutException.
         */
        private void connect() throws IOException {
            socket = new Socket();
            String strHostName = discovery.getTargetIp();
            Logger2.debug("DataLoader","--->strHostName="+strHostName);
            InetSocketAddress socketAddress = new InetSocketAddress(strHostName, port);
            socket.connect(socketAddress, command.getTimeoutMillis());
            socket.setSoTimeout(command.getTimeoutMillis());
            socket.setKeepAlive(true);
        }

        private void openStreams() throws UnsupportedEncodingException, IOException {
            input = new DataInputStream(socket.getInputStream());
            // Output is encoded as GBK. Autoflush is set, but print does not trigger it, which is
            // why sendCommand flushes explicitly.
            output = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "gbk")), true);
        }

        /**
         * Closing the PrintWriter closes the socket's output stream and with it the socket; the
         * explicit close below covers sessions where no writer was opened. It leaves socket null,
         * so the next session must go through connect again.
         */
        private void closeStreams() {
            if (input != null) {
                input = null;
            }
            if (output != null) {
                output.close();
                output = null;
            }

            if (socket.isConnected()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            socket = null;
        }

        /**
         * buildCommand is called twice, once for the log and once for the write, so it must return
         * the same text on each call; a null result is printed as the text null.
         */
        private void sendCommand() {
            Logger2.debug("DataLoader", "applyData()   CMD=" + command.buildCommand());
            output.print(command.buildCommand());
            output.flush();
        }

        /**
         * Reads the 4-byte count header and decodes it with ByteUtils.bytesToInt, which sets the
         * byte order.
         */
        private void receiveCount() throws IOException {
            Logger2.debug("DataLoader", "receiveCount");
            byte[] m = new byte[4];
            input.read(m);
            receivedCount = ByteUtils.bytesToInt(m);
            Logger2.debug("DataLoader", "received " + receivedCount);
        }

        /**
         * Reads receivedCount records of 92 bytes and numbers each NameResponse from the command's
         * code upward; for example, code 100 with a count of 3 gives 100, 101 and 102. The
         * responses are only logged.
         */
        private void receiveSongs() throws IOException {
            if (receivedCount != 0) {
                int code = command.getCode();
                for (int index = 0; index < receivedCount; index++) {
                    byte[] data = new byte[92];
                    input.readFully(data);
                    NameResponse nameResponse = new NameResponse(data, code + index);

                    Logger2.debug("DataLoader", "song name " + nameResponse.getName());
                }
            }
        }

        /**
         * Reads 96-byte room records; each record whose owner equals NetworkState.roomIp stores
         * its room name in NetworkState.serverIp and sends handler message 15, once for every
         * matching record.
         */
        private void receiveRoomInfo() throws IOException {
            Logger2.debug("RoomManager", "StaticValue.roomName1==================");
            if(receivedCount > 0){
                ((RoomRequestCommand) command).getRoom();
                for (int index = 0; index < receivedCount; index++) {
                    byte[] data = new byte[96];
                    input.readFully(data);
                    RoomPacket roomPacket = new RoomPacket(data);

                    roomPacket.getRoomId();
                    roomPacket.getRoomSerialNo();
                    roomPacket.getRoomName();
                    roomPacket.getOwner();
                    String roomOwner = roomPacket.getOwner();//房间ip地址
                    String roomName = roomPacket.getRoomName();

                    if(NetworkState.roomIp.equals(roomOwner)) {
                        NetworkState.serverIp = roomName;
                        Logger2.debug("RoomManager","StaticValue.roomName="+ NetworkState.serverIp);
                        BroadCastServer.handler.sendEmptyMessage(15);
                    }
                }
            }
        }

        /**
         * 已点歌曲播放列表
         * @throws IOException
         */
        private void receiveSelectedSongs() throws IOException {
            Logger2.debug("DataLoader", "receiveAllSelectedSongs   mReceivedCount=" + receivedCount
            );
            // Cleared before reading, so the list holds only this reply, even when the count is
            // zero.
            NetworkState.pendingIds.clear();
            int index = 0;
            int i = 0;
            // Each 76-byte record adds its chat id to pendingIds; message 16 is sent after the
            // last record, or once on its own when the count is zero, so listeners get exactly one
            // message 16 for any count of zero or more.
            for (index = 0; index < receivedCount; ++index) {
                i++;
                byte[] data = new byte[76];

                input.readFully(data);

                ChatPacket chatPacket = new ChatPacket(data);

                chatPacket.getChatId();
                chatPacket.getContent();
                Logger2.debug("DataLoader", "DataLoader selected-->" + chatPacket.getChatId() + "  " + chatPacket.getContent());
                NetworkState.pendingIds.add(chatPacket.getChatId());

                if (i == receivedCount) {
                    BroadCastServer.handler.sendEmptyMessage(16);
                }
            }

            if (receivedCount == 0) {
                BroadCastServer.handler.sendEmptyMessage(16);
            }

        }

        /**
         * Replaces NetworkState.devices with the reply's 36-byte QueueEntry records; a count of
         * zero leaves the previous list, or null, untouched, so execute stays on its no-list
         * branch when no list existed.
         */
        private void receiveDeviceList() throws IOException {
            if(receivedCount!=0){
                if(NetworkState.devices==null){
                    NetworkState.devices = new ArrayList<QueueEntry>();
                }else{
                    NetworkState.devices.clear();
                }
                for (int i = 0; i < receivedCount; i++) {
                    byte[] m = new byte[36];
                    input.readFully(m);
                    QueueEntry entry = new QueueEntry(m);
                    NetworkState.devices.add(entry);
                }
            }
        }

        // 查询媒体信息(SerialNo)
        private void receiveMediaInfo()
                throws IOException
        {
            Logger2.debug("DataLoader", "receiveMediaInfo()  XXXX ");
            // Reads only the first 92-byte record, however high the count is; the log line reads
            // getTags()[0], so a record must carry at least one tag.
            if(receivedCount>0){
                byte[] m = new byte[92];
                input.readFully(m);
                UserInfoPacket mediaItem=new UserInfoPacket();
                mediaItem =new UserInfoPacket(m);
                int id=mediaItem.getUserId();
                mediaItem.getIntro();
                mediaItem.getNickname();
                mediaItem.getTags();
                Log.i("Shake", "DataLoader="+mediaItem.getIntro()
                        +"  MediaID = "+mediaItem.getUserId()
                        +"  MediaSerialNo = "+mediaItem.getNickname()
                        +"  SongerName = "+mediaItem.getTags()[0]
                        +"  MediaGroup = "+mediaItem.getUserLevel());

                // The item is queued to NetworkState.helper with message 14 only when
                // ShakeSongActivity does not already list its id, so repeated lookups add no
                // duplicates.
                boolean flag= ShakeSongActivity.isSongInList(id);
                if(!flag){
                    NetworkState.helper.enqueue(mediaItem);
                    BroadCastServer.handler.sendEmptyMessage(14);
                }
            }
        }
    }
}
