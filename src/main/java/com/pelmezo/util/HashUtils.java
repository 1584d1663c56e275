/*
 * Produces lowercase hex digests of strings. digestJoined concatenates its arguments and hands the
 * text, as UTF-8, to digestHex, which encodes the text, digests the bytes and hex-formats the
 * result. toHexString separately hex-encodes each character with no digest.
 */
package com.pelmezo.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 消息摘要工具类
 *
 */
public class HashUtils {

    /**
     * 将字串转换为对应的消息摘要
     *
     * @param content 目标字串
     * @param charset 字串编码型别
     * @return 十六进制的摘要字串
     */
    public static String digestHex(String content, String charset) {
        byte[] unDigest;
        String signstr = "";
        // If encoding or the digest lookup fails, the exception is printed and signstr is returned
        // still holding its empty initial value.
        try {
            unDigest = content.getBytes(charset);
            //创建一个提供信息摘要算法的对象
            MessageDigest md = MessageDigest.getInstance("");
            md.reset();
            //把拿来的东西丢进去
            md.update(unDigest);

            byte[] digestByte = md.digest();

            StringBuffer temp = new StringBuffer();
            for (byte aDigestByte : digestByte) {
                // Masking makes each byte unsigned, and padding keeps every byte at two
                // characters: 0x0A becomes "0a", and -1 becomes "ff".
                int unsignedByte = aDigestByte & 0xFF;
                String hex = Integer.toHexString(unsignedByte);
                if (hex.length() == 1) {
                    temp.append('0');
                }
                temp.append(hex);
            }
            signstr = temp.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return signstr;
    }


    /**
     * 将传入的数据以空字串链接起来后返回其摘要
     *
     * @param objects 任意数量任意型别的obejct
     * @return 全部的ObejctToString后链接起来的字串的摘要
     */
    public static String digestJoined(Object... objects) {
        StringBuilder builder = new StringBuilder();
        for (Object o : objects) {
            // A null element is appended as "null", so ("a", 1, null) digests "a1null".
            builder.append(o);
        }

        return HashUtils.digestHex(builder.toString(), "UTF-8");
    }

    public static String toHexString(String s) {
        if (s == null) {
            return null;
        }

        String hex = "";
        for (char ch : s.toCharArray()) {
            // Digits are not padded, so "A\n" gives "41" followed by "a", which is "41a".
            hex = hex + "" + Integer.toHexString(ch);
        }
        return hex;
    }
}
