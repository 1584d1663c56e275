/*
 * Decodes a room record from fixed fields. The room id comes from the leading bytes, the serial
 * number from bytes 4–14, the name from bytes 15–79 and the owner from bytes 80–95, all as GBK
 * text. Each string getter returns null when data is null or the charset is unsupported.
 */
package com.pelmezo.ktvdaren.packet;

import com.pelmezo.util.ByteUtils;

import java.io.UnsupportedEncodingException;

public class RoomPacket extends BasePacket {
    public RoomPacket() {
        super();
    }

    public RoomPacket(byte[] data) {
        super(data);
    }

    public int getRoomId() {
        // The id is decoded twice, once for the stdout log and once for the return value.
        System.out.println("RoomId="+  ByteUtils.bytesToInt(data));
        return ByteUtils.bytesToInt(data);
    }

    public String getRoomSerialNo() {
        String no = null;
        if (data != null) {
            try {
                System.out.println("RoomSerialNo="+ ByteUtils.trimAtNull(new String(data, 4, 11, "gbk")));
                no = ByteUtils.trimAtNull(new String(data, 4, 11, "gbk"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return no;
    }

    public String getRoomName() {
        String name = null;
        if (data != null) {
            try {
                System.out.println("RoomName="+  ByteUtils.trimAtNull(new String(data, 15, 65, "gbk")));
                // The fields sit end to end (4+11=15, 15+65=80), so reading the owner needs at
                // least 96 bytes.
                name = ByteUtils.trimAtNull(new String(data, 15, 65, "gbk"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return name;
    }

    public String getOwner() {
        String owner = null;
        if (data != null) {
            try {
                owner = ByteUtils.trimAtNull(new String(data, 80, 16, "gbk"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return owner;
    }
}
