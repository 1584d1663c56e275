/*
 * Reads a chat packet. The chat id comes from the leading bytes via ByteUtils.bytesToInt, and the
 * content from bytes 6 to 43 decoded as GBK.
 */
package com.pelmezo.ktvdaren.packet;

import com.pelmezo.util.ByteUtils;

import java.io.UnsupportedEncodingException;

public class ChatPacket extends BasePacket {
    public ChatPacket() {
        super();
    }

    public ChatPacket(byte[] data) {
        super(data);
    }

    public int getChatId() {
        return ByteUtils.bytesToInt(data);
    }

    /**
     * Returns null when there is no data or the GBK charset is unsupported.
     */
    public String getContent() {
        String contentString = null;
        if (data != null) {
            try {
                contentString = ByteUtils.trimAtNull(new String(data, 6, 38, "gbk"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return contentString;
    }

}
