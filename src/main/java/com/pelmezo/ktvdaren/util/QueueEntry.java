package com.pelmezo.ktvdaren.util;

import java.io.UnsupportedEncodingException;

import com.pelmezo.ktvdaren.packet.BasePacket;
import com.pelmezo.util.ByteUtils;

public class QueueEntry extends BasePacket {
    int id;
    int parentId;
    int count;
    int size;
    String name;
    int checksum;
    int flags;
    int chosen;

    public QueueEntry() {

    }

    /**
     * Parses a fixed little-endian record: id, parentId, count and size at offsets 0, 4, 8 and 12,
     * a 16-byte GBK name at bytes 16 to 31, and the checksum at 32. The buffer must hold at least
     * 36 bytes.
     */
    public QueueEntry(byte[] buffer) {
        this.id = ByteUtils.bytesToInt(buffer);
        this.parentId = ByteUtils.bytesToIntAt(buffer, 4);
        this.count = ByteUtils.bytesToIntAt(buffer, 8);
        this.size = ByteUtils.bytesToIntAt(buffer, 12);

        // read the name
        name = null;
        try {
            // If GBK is unavailable, the name stays null and parsing still continues.
            name = new String(buffer , 16 , 16 , "gbk");
            name = ByteUtils.trimAtNull(name);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        this.checksum = ByteUtils.bytesToIntAt(buffer, 32);
        // Flags are not part of the record and always start at 0.
        this.flags = 0;

    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    /** The device's address: the name field of the record, a dotted IPv4 string. */
    public String getHost() {
        return name;
    }

    /** 1 when the record marks the device as free to take the session. */
    public int getPreferred() {
        return count;
    }

    /** 1 once the device has answered the discovery broadcast, 0 after a failed session. */
    public int getStatus() {
        return flags;
    }

    public void setStatus(int status) {
        this.flags = status;
    }

    /** 1 when the session was moved to this device. */
    public void setChosen(int chosen) {
        this.chosen = chosen;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
