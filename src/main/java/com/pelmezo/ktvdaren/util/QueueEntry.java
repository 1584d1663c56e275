package com.pelmezo.ktvdaren.util;

import java.io.UnsupportedEncodingException;

import com.pelmezo.ktvdaren.packet.BasePacket;

public class QueueEntry extends BasePacket {
    int id;
    int parentId;
    int count;
    int size;
    String name;
    int checksum;
    int flags;

    public QueueEntry() {

    }

    /**
     * Parses a fixed little-endian record: id, parentId, count and size at offsets 0, 4, 8 and 12,
     * a 16-byte GBK name at bytes 16 to 31, and the checksum at 32. The buffer must hold at least
     * 36 bytes.
     */
    public QueueEntry(byte[] buffer) {
        this.id = ByteUtils.readIntLittleEndian(buffer);
        this.parentId = ByteUtils.readIntLittleEndian(buffer, 4);
        this.count = ByteUtils.readIntLittleEndian(buffer, 8);
        this.size = ByteUtils.readIntLittleEndian(buffer, 12);

        // read the name
        name = null;
        try {
            // If GBK is unavailable, the name stays null and parsing still continues.
            name = new String(buffer , 16 , 16 , "gbk");
            name = ByteUtils.trimAtNul(name);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        this.checksum = ByteUtils.readIntLittleEndian(buffer, 32);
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

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
