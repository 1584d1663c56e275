/*
 * Wraps a name reply packet. The stored flags value is set only by the constructors.
 */
package com.pelmezo.ktvdaren.packet;

import com.pelmezo.util.ByteUtils;

import java.io.UnsupportedEncodingException;

public class NameResponse extends BasePacket {

    private final int flags;

    public NameResponse() {
        flags = 0;
    }

    public NameResponse(byte[] data, int flags) {
        super(data);
        this.flags = flags;
    }

    /**
     * Decodes the 32 bytes from offset 16 as GBK through ByteUtils.trimAtNull. Returns null if the
     * charset is unsupported.
     */
    public String getName() {
        String name = null;
        try {
            name = ByteUtils.trimAtNull(new String(data, 16, 32, "gbk"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return name;
    }
}
