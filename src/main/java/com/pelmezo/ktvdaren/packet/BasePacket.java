/*
 * Holds a raw byte array that subclasses read packet fields from.
 */
package com.pelmezo.ktvdaren.packet;

public class BasePacket {
    protected byte data[] = null;

    public BasePacket() {
    }

    public BasePacket(byte[] bytes) {
        data = bytes;
    }
}
