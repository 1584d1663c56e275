/*
 * Builds single-line text commands of the form "NN:field:value ... ClientID:0", where NN is the
 * command number padded to two digits. The class keeps no state, so the static methods can be
 * called in any order. Where a target IP is optional, null gives the ClientID form. A non-null
 * target appends "TargetIp:..." for most commands, and replaces the ClientID field for commands 41
 * and 42.
 */
package com.pelmezo.command;

import java.util.Locale;

/**
 * 拼接各类命令的字串, 格式为 "命令号:参数 ClientID:..."
 */
class CommandBuilder {

    public static String formatDeviceIp(int deviceIp, int checkSum, String targetIp) {
        if (targetIp == null) {
            return String.format(Locale.getDefault(), "%02d:DeviceIP:%d CheckSum:%d ClientID:%d", 41, deviceIp, checkSum, 0);
        } else {
            return String.format(Locale.getDefault(), "%02d:DeviceIP:%d CheckSum:%d TargetIp:%s", 41, deviceIp, checkSum, targetIp);
        }
    }

    /**
     * Same layout as formatDeviceIp but under command 42, so the two results differ only in their
     * first two characters.
     */
    public static String formatDeviceIpAck(int deviceIp, int checkSum, String targetIp) {
        if (targetIp == null) {
            return String.format(Locale.getDefault(), "%02d:DeviceIP:%d CheckSum:%d ClientID:%d", 42, deviceIp, checkSum, 0);
        } else {
            return String.format(Locale.getDefault(), "%02d:DeviceIP:%d CheckSum:%d TargetIp:%s", 42, deviceIp, checkSum, targetIp);
        }
    }

    /**
     * isUpper 为 true 时使用 "TargetIP", 否则使用 "TargetIp"
     */
    public static String formatTargetIp(String targetIp, boolean isUpper) {
        if (isUpper) {
            return String.format(Locale.getDefault(), "%02d: ClientID:%d TargetIP:%s", 1, 0, targetIp);
        } else {
            return String.format(Locale.getDefault(), "%02d: ClientID:%d TargetIp:%s", 1, 0, targetIp);
        }
    }

    /**
     * Command 03. For example, (2, 5) gives "03:nIndex:2 nNewIndex:5 ClientID:0".
     */
    public static String formatIndexMove(int index, int nNewIndex) {
        return String.format(Locale.getDefault(), "%02d:nIndex:%d nNewIndex:%d ClientID:0", 3, index, nNewIndex);
    }

    /**
     * %02d pads command 0 to "00", and both strings are inserted verbatim, so ("123", "u1") gives
     * "00:nSongNo:123 UserID:u1 ClientID:0".
     */
    public static String formatSongUser(String nSongNo, String userId) {
        return String.format(Locale.getDefault(), "%02d:nSongNo:%s UserID:%s ClientID:0", 0, nSongNo, userId);
    }

    public static String formatIndexTarget(int index, String targetAddress) {
        if (targetAddress == null) {
            return String.format(Locale.getDefault(), "%02d:nIndex:%d ClientID:0", 4, index);
        } else {
            // Unlike the other target forms, this one spans lines: index 3 gives "04:", CRLF,
            // "nIndex:3 ClientID:0 TargetIp:..." and then two CRLF pairs.
            return String.format(Locale.getDefault(), "%02d:\r\n" +
                    "nIndex:%d ClientID:0 TargetIp:%s\r\n\r\n", 4, index, targetAddress);
        }
    }

    /**
     * 取消暂停
     */
    public static String formatPauseOff() {
        // Shares command 07 with formatPauseOn, and only the Pause value (0 here, 1 there) tells
        // them apart.
        return String.format(Locale.getDefault(), "%02d:Pause:0 ClientID:%d", 7, 0);
    }

    /**
     * 暂停
     */
    public static String formatPauseOn() {
        return String.format(Locale.getDefault(), "%02d:Pause:1 ClientID:%d", 7, 0);
    }


    public static String formatCommandSix(String targetIp) {
        if (targetIp == null) {
            // With a null target the result is just "06: ClientID:0"; otherwise the target follows
            // the ClientID field. formatCommandFive does the same under 05.
            return String.format(Locale.getDefault(), "%02d: ClientID:0", 6, 0);
        } else {
            return String.format(Locale.getDefault(), "%02d: ClientID:%d TargetIp:%s", 6, 0, targetIp);
        }
    }

    public static String formatCommandFive(String targetIp) {
        if (targetIp == null) {
            return String.format(Locale.getDefault(), "%02d: ClientID:0", 5, 0);
        } else {
            return String.format(Locale.getDefault(), "%02d: ClientID:%d TargetIp:%s", 5, 0, targetIp);
        }
    }

    public static String formatEmptyCommand() {
        return String.format(Locale.getDefault(), "", 9, 0);
    }

    public static String formatEmptyCommandAlt() {
        return String.format(Locale.getDefault(), "", 9, 0);
    }

    public static String formatModifyTypeOn(String targetIp) {
        if (targetIp == null) {
            // Command 13 with ModfiyType 1 gives "13:ModfiyType:1 ClientID:0"; formatModifyTypeOff
            // sends 0 instead.
            return String.format(Locale.getDefault(), "%02d:ModfiyType:%d ClientID:%d", 13, 1, 0);

        } else {
            // %2d pads with a space rather than a zero, but 13 already has two digits, so the
            // prefix is still "13". The same holds for every %2d pattern below, since all their
            // numbers are two digits.
            return String.format(Locale.getDefault(), "%2d:ModfiyType:%d ClientID:%d TargetIp:%s", 13, 1, 0, targetIp);
        }
    }

    public static String formatModifyTypeOff(String targetIp) {
        if (targetIp == null) {
            return String.format(Locale.getDefault(), "%02d:ModfiyType:%d ClientID:%d", 13, 0, 0);

        } else {
            return String.format(Locale.getDefault(), "%2d:ModfiyType:%d ClientID:%d TargetIp:%s", 13, 0, 0, targetIp);
        }
    }

    public static String formatAltModifyTypeOn(String targetIp) {
        if (targetIp == null) {
            // Uses the ModfiyType layout of command 13 under command 19, so this pair differs from
            // the plain pair only in the number.
            return String.format(Locale.getDefault(), "%02d:ModfiyType:%d ClientID:%d", 19, 1, 0);
        } else {
            return String.format(Locale.getDefault(), "%2d:ModfiyType:%d ClientID:%d TargetIp:%s", 19, 1, 0, targetIp);
        }
    }

    public static String formatAltModifyTypeOff(String targetIp) {
        if (targetIp == null) {
            return String.format(Locale.getDefault(), "%02d:ModfiyType:%d ClientID:%d", 19, 0, 0);
        } else {
            return String.format(Locale.getDefault(), "%2d:ModfiyType:%d ClientID:%d TargetIp:%s", 19, 0, 0, targetIp);
        }
    }

    public static String formatToneOn(String target) {
        if (target == null) {
            // Command 15 carries ToneType 1 here and -1 in formatToneNegative, for example
            // "15:ToneType:-1 ClientID:0".
            return String.format(Locale.getDefault(), "%02d:ToneType:%d ClientID:%d", 15, 1, 0);
        } else {
            return String.format(Locale.getDefault(), "%2d:ToneType:%d ClientID:%d TargetIp:%s", 15, 1, 0, target);
        }
    }

    public static String formatToneNegative(String target) {
        if (target == null) {
            return String.format(Locale.getDefault(), "%02d:ToneType:%d ClientID:%d", 15, -1, 0);
        } else {
            return String.format(Locale.getDefault(), "%2d:ToneType:%d ClientID:%d TargetIp:%s", 15, -1, 0, target);
        }
    }

    /**
     * 混音开启
     */
    public static String formatHunyinOn() {
        return String.format(Locale.getDefault(), "%02d:HunyinType:%d ClientID:%d", 22, 1, 0);
    }

    /**
     * 混音关闭
     */
    public static String formatHunyinOff() {
        return String.format(Locale.getDefault(), "%02d:HunyinType:%d ClientID:%d", 22, 0, 0);
    }

    /***
     * 录音
     */
    public static String formatRecordStatus() {
        // Command 29 with Record 1; formatRecordStatusAlt sends 0.
        return String.format(Locale.getDefault(), "%02d:Record:%d ClientID:%d", 29, 1, 0);
    }

    public static String formatRecordStatusAlt() {
        return String.format(Locale.getDefault(), "%02d:Record:%d ClientID:%d", 29, 0, 0);
    }

    public static String formatRecordIndex(int index) {
        // The index goes out under command 44 here and 45 in the Alt method; index 7 gives
        // "44:RecordIndex:7 ClientID:0".
        return String.format(Locale.getDefault(), "%02d:RecordIndex:%d ClientID:%d", 44, index, 0);
    }

    public static String formatRecordIndexAlt(int index) {
        return String.format(Locale.getDefault(), "%02d:RecordIndex:%d ClientID:%d", 45, index, 0);
    }

    public static String formatUserIdBlank() {
        return String.format(Locale.getDefault(), "%2d: ClientID:0", 48);
    }

    public static String formatUserId(String userId) {
        // The user ID is inserted verbatim, and String.format prints a null one as "null", giving
        // "49:UserID:null ClientID:0".
        return String.format(Locale.getDefault(), "%2d:UserID:%s ClientID:0", 49, userId);
    }

    public static String formatEffectOn() {
        // Command 50 uses Effect 1 here, and formatEffectOff uses -1 rather than 0.
        return String.format(Locale.getDefault(), "%2d:Effect:%d ClientID:0", 50, 1);
    }

    public static String formatEffectOff() {
        return String.format(Locale.getDefault(), "%2d:Effect:%d ClientID:0", 50, -1);
    }
}
