/*
 * Reads little-endian 32-bit integers and GBK text out of byte arrays; decoded text is trimmed and
 * then cut at its first NUL.
 */
package com.pelmezo.util;

import java.io.UnsupportedEncodingException;

/**
 * Byte操作工具类
 */

public class ByteUtils {

    /**
     * 传入byte数组来得到一个int型
     */
    public static int bytesToInt(byte[] data) {
        return bytesToIntAt(data, 0);
    }

    public static int bytesToIntAt(byte[] data, int offset) {
        Integer value = 0;
        // Byte offset+3 is the most significant, so {0x01, 0x02, 0, 0} gives 513, and a top byte
        // of 0x80 or more makes the result negative.
        value |= (data[offset + 3] & 0xFF) << (3 * 8);
        value |= (data[offset + 2] & 0xFF) << (2 * 8);
        value |= (data[offset + 1] & 0xFF) << (1 * 8);
        value |= (data[offset] & 0xFF);

        return value;
    }


    /**
     * 传入byte数据来得到一个字串 长度为length
     */
    public static String decodeString(byte[] data, int offset, int length) {
        String decodedString = null;
        try {
            // Returns null when the GBK charset is unavailable.
            decodedString = new String(data, offset, length, "gbk");
            decodedString = trimAtNull(decodedString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decodedString;
    }

    /**
     * 去除首尾空白后, 抛弃第一个值为0的字元及其后面的内容
     */
    public static String trimAtNull(String string) {
        String trim = string.trim();
        // trim already drops a NUL at either end because NUL is below space; indexOf(0) cuts at an
        // inner one, so "ab\0cd" becomes "ab".
        int index = trim.indexOf(0);
        if (index != -1) {
            return trim.substring(0, index);
        } else {
            return trim;
        }
    }
}
