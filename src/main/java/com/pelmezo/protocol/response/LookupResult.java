/*
 * Holds one lookup reply item decoded from fixed offsets in a 36-byte array. Null, any other
 * length and the no-argument constructor leave every field at its default.
 */
package com.pelmezo.protocol.response;

import com.pelmezo.util.ByteUtils;

/**
 * encapsulates the result of a STB lookup request.
 */
public class LookupResult {
    private int majorVersion;
    private int minorVersion;
    private int patchVersion;

    private String stbId;
    private int status;

    private boolean reserved;

    /**
     * volatile, so a change made through setEnabled on one thread is seen by readers on other
     * threads.
     */
    private volatile boolean enabled;

    public LookupResult() {
        //do nothing
    }

    public LookupResult(byte[] data) {
        if (data != null && data.length == 36) {
            majorVersion = ByteUtils.bytesToInt(data);
            minorVersion = ByteUtils.bytesToIntAt(data, 4);
            patchVersion = ByteUtils.bytesToIntAt(data, 8);

            int enabledFlag = ByteUtils.bytesToIntAt(data, 12);
            // Only the exact value 1 counts as enabled; any other value gives false.
            enabled = (enabledFlag == 0x01);

            // The ID occupies bytes 16 to 31, and the status follows in the last 4 bytes, 32 to
            // 35.
            stbId = ByteUtils.decodeString(data, 16, 16);
            status =  ByteUtils.bytesToIntAt(data, 32);
            reserved = false;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getStbId() {
        return stbId;
    }
}
