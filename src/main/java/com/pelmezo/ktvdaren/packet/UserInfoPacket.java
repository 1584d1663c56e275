/*
 * Decodes a user record. The id comes from the leading bytes, the nickname from bytes 4–13, gender
 * from byte 14, level from byte 15 and the intro from bytes 16–47, all text as GBK. Two tags are
 * read from bytes 56–71 and 72–87, and bytes 48–55 are not read by any getter.
 */
package com.pelmezo.ktvdaren.packet;

import com.pelmezo.util.ByteUtils;

import java.io.UnsupportedEncodingException;

public class UserInfoPacket extends BasePacket {
    public UserInfoPacket() {
        super();
    }

    public UserInfoPacket(byte[] data) {
        super(data);
    }

    public int getUserId() {
        return ByteUtils.bytesToInt(data);
    }

    public String getNickname() {
        String nameString = null;
        if (data != null) {
            try {
                nameString = ByteUtils.trimAtNull(new String(data, 4, 10, "gbk"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return nameString;
    }

    /**
     * Returns the byte as a signed value, so stored bytes above 127 come back negative; for
     * example 0xC8 gives -56.
     */
    public int getGender() {
        return data[14];
    }

    public int getUserLevel() {
        return data[15];
    }

    public String getIntro() {
        String introString = null;
        if (data != null) {
            try {
                introString = ByteUtils.trimAtNull(new String(data, 16, 32, "gbk"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return introString;
    }

    /**
     * A tag decoded as "ull" is returned as an empty string. If decoding throws, both entries stay
     * null.
     */
    public String[] getTags() {
        final String tags[] = new String[2];
        try {
            tags[0] = ByteUtils.trimAtNull(new String(data, 56, 16, "gbk"));
            tags[1] = ByteUtils.trimAtNull(new String(data, 72, 16, "gbk"));

            tags[0] = "ull".equals(tags[0]) ? "" : tags[0];
            tags[1] = "ull".equals(tags[1]) ? "" : tags[1];
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return tags;
    }

}
