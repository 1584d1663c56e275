/*
 * Decodes one media reply item and picks the field layout from the array length. The 78-byte and
 * 76-byte layouts each have their own fields, while 92-byte and 220-byte items share one layout.
 * Null and any other length leave every field at its default, and labels always has two slots.
 */
package com.pelmezo.protocol.response;

import com.pelmezo.util.ByteUtils;

/**
 * 媒体项。
 */
public class MediaRecord {
    private int duration;
    private int position;
    private String description;
    private int mediaId;
    private String[] labels = new String[2];

    private String title;
    private byte mediaType;
    private byte mediaTag;
    private byte menuIndex1;
    private byte menuIndex2;
    private int recommendIndex;

    public MediaRecord() {
    }

    public MediaRecord(byte[] data) {
        if (data == null) return;

        // the record layout is chosen by its length
        switch (data.length) {
            // In the 78-byte layout, duration is at 0, the labels at 4 and 20, the description at
            // 36 to 67 and the position at 74 to 77; bytes 68 to 73 are not read.
            case 78:
                duration = ByteUtils.bytesToInt(data);
                labels[0] = ByteUtils.decodeString(data, 4, 16);
                labels[1] = ByteUtils.decodeString(data, 20, 16);
                description = ByteUtils.decodeString(data, 36, 32);
                position = ByteUtils.bytesToIntAt(data, 74);
                break;
            // The 76-byte layout uses every byte: a 4-byte ID, the type and tag bytes, a 38-byte
            // description, then two 16-byte labels (6 + 38 + 16 + 16 = 76).
            case 76:
                mediaId = ByteUtils.bytesToInt(data);
                mediaType = data[4];
                mediaTag = data[5];
                description = ByteUtils.decodeString(data, 6, 38);
                labels[0] = ByteUtils.decodeString(data, 44, 16);
                labels[1] = ByteUtils.decodeString(data, 60, 16);
                break;
            case 92:
            // A 220-byte item is decoded with the 92-byte layout, so only its first 92 bytes are
            // read. Within those, bytes 48 and 49 and bytes 52 to 55 are skipped.
            case 220:
                mediaId = ByteUtils.bytesToInt(data);
                title = ByteUtils.decodeString(data, 4, 10);
                mediaType = data[14];
                mediaTag = data[15];
                description = ByteUtils.decodeString(data, 16, 32);
                menuIndex1 = data[50];
                menuIndex2 = data[51];
                labels[0] = ByteUtils.decodeString(data, 56, 16);
                labels[1] = ByteUtils.decodeString(data, 72, 16);
                recommendIndex = ByteUtils.bytesToIntAt(data, 88);
                break;
        }
    }
}
