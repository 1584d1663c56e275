/*
 * Builds the text lines for device, login, modify and song-selection messages, each with a static
 * String.format call. Every method has two forms, chosen by NetworkState.active: when it is false,
 * the same line gets a trailing TargetIp field filled from NetworkState.userName, and otherwise
 * the line ends without it. The leading number is printed with %2d, so a single-digit value gets a
 * leading space; for example 1 becomes " 1:" and 0 becomes " 0:". The methods keep no state of
 * their own and only read NetworkState at the time of the call.
 */
package com.pelmezo.ktvdaren.command;

import com.pelmezo.ktvdaren.net.NetworkState;
import com.pelmezo.ktvdarenlib.util.Logger2;

public class CommandFormatter {

    /**
     * info and checkSum are printed as plain decimal ints after DeviceIP and CheckSum, so the
     * caller must already hold the device address in int form.
     */
    public static String formatDeviceInfo(int info, int checkSum) {
        if (NetworkState.active) {
            return String.format("%2d:DeviceIP:%d CheckSum:%d", 41, info, checkSum);
        } else {
            return String.format("%2d:DeviceIP:%d CheckSum:%d TargetIp:%s",
                    41, info, checkSum, NetworkState.userName);
        }
    }

    public static String formatDeviceStatus(int status, int checkSum) {
        if (NetworkState.active) {
            return String.format("%2d:DeviceIP:%d CheckSum:%d", 42, status,
                    checkSum);
        } else {
            return String.format("%2d:DeviceIP:%d CheckSum:%d TargetIp:%s", 42, status, checkSum,
                    NetworkState.userName);
        }
    }

    public static String formatModifyType() {
        if (NetworkState.active) {
            // Both the modify type and the client id are fixed at 0 in either form.
            return String.format("%2d:ModfiyType:%d ClientID:%d", 1, 0, 0);
        } else {
            return String.format("%2d:ModfiyType:%d ClientID:%d TargetIp:%s", 1, 0, 0, NetworkState.userName);
        }

    }

    /**
     * singers must hold at least one element, because singers[0] is read both for the debug log
     * and for the message, so an empty array throws ArrayIndexOutOfBoundsException before anything
     * is returned.
     */
    public static String formatSongSelected(int code, String name, int index, String[] singers,
                                            String no, int language) {

        Logger2.debug("UDPCmdGetter", "点歌完成--->"+code+"  "+name+"  "+index+"  "+singers[0]+"  "+no+"  "+language);

        if (NetworkState.active) {
            // Builds a multi-line block that ends in a blank line (two CRLF pairs), with nIndex
            // fixed at -1 and ClientID at 0; index fills btMediaType and language fills
            // btMediaGroup.
            return String.format("%2d:\r\n"
                            + "nIndex:-1\r\n"
                            + "nInSongID:%d\r\n"
                            + "pInSongName:%s\r\n"
                            + "btMediaType:%d\r\n"
                            + "sSongerName1:%s\r\n"
                            + "pInMediaSerialNo:%s\r\n"
                            + "btMediaGroup:%d\r\n"
                            + "ClientID:%d\r\n" + "\r\n",
                    0, code, name, index, singers[0], no, language, 0);
        } else {
            return String.format("%2d:\r\n"
                    + "nIndex:-1\r\n" + "nInSongID:%d\r\n"
                    + "pInSongName:%s\r\n" + "btMediaType:%d\r\n"
                    + "sSongerName1:%s\r\n" + "pInMediaSerialNo:%s\r\n"
                    + "btMediaGroup:%d\r\n" + "ClientID:%d\r\n"
                    + "TargetIp:%s\r\n" + "\r\n", 0, code, name, index,
                    singers[0], no, language, 0, NetworkState.userName);
        }
    }

    /**
     * The password is inserted exactly as given, so the caller supplies it already hashed.
     */
    public static String formatAccountLogin(String deviceIp, String accountNumber,
                                            String md5Password) {
        if (NetworkState.active) {
            return String.format("%2d:DeviceIp:%s AccountNumber:%s MD5Password:%s",
                    43, deviceIp, accountNumber, md5Password);
        } else {
            return String.format("%2d:DeviceIp:%s AccountNumber:%s MD5Password:%s TargetIp:%s",
                    43, deviceIp, accountNumber, md5Password, NetworkState.userName);
        }
    }
}
