/*
 * Finds the device's IPv4 address and derives a classful broadcast address from it, alongside
 * little-endian byte helpers. getLocalIpv4 first asks WifiManager through the context held by
 * ServiceBridge, then falls back to scanning the wlan0 interface. Its result is the address
 * getBroadcastAddress takes. The byte helpers read only elements 0 to 3, so the array needs at
 * least four elements.
 */
package com.pelmezo.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pelmezo.command.ServiceBridge;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class NetworkUtils {

    public static final String TAG = NetworkUtils.class.getSimpleName();

    /**
     * 先尝试用Wifi获取本机的ip地址,失败后再搜索 wlan0 获取可用的IPv4地址
     */
    public static Inet4Address getLocalIpv4() {

        // A null context skips the Wi-Fi step and goes straight to the interface scan.
        Context context = ServiceBridge.getInstance(null).getContext();
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // A zero address is treated as no address and falls through to the scan.
            if (wifiInfo != null && wifiInfo.getIpAddress() != 0) {
                int wifiIpAddress = wifiInfo.getIpAddress();
                // getIpAddress() holds the address little-endian: the first octet is the low byte
                byte[] bytes = {(byte) wifiIpAddress, (byte) (wifiIpAddress >> 8),
                        (byte) (wifiIpAddress >> 16), (byte) (wifiIpAddress >> 24)};

                try {
                    return (Inet4Address) InetAddress.getByAddress(bytes);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            Enumeration<NetworkInterface> interfaceEnum = NetworkInterface.getNetworkInterfaces();
            if (interfaceEnum != null) {
                while (interfaceEnum.hasMoreElements()) {
                    NetworkInterface nif = interfaceEnum.nextElement();
                    // Only the interface named wlan0 is searched, and the first non-loopback IPv4
                    // address found there is returned; null if there is none.
                    if ("wlan0".equals(nif.getName())) {
                        Enumeration<InetAddress> inetAddresses = nif.getInetAddresses();
                        if (inetAddresses != null) {
                            while (inetAddresses.hasMoreElements()) {
                                InetAddress inetAddress = inetAddresses.nextElement();
                                if (!inetAddress.isLoopbackAddress()) {
                                    // 只返回 IPv4 地址
                                    if (inetAddress instanceof Inet4Address) {
                                        return (Inet4Address) inetAddress;
                                    }
                                }
                            }
                        }
                    }

                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 计算一个 Byte数组前4个元素值之和
     */
    public static int sumBytes(byte[] data) {
        // Each byte counts as unsigned, so the sum lies in 0..1020; {1, -1, 0, 2} gives 1 + 255 +
        // 0 + 2 = 258.
        int sum = 0;
        sum += (data[0] & 0xFF);
        sum += (data[1] & 0xFF);
        sum += (data[2] & 0xFF);
        sum += (data[3] & 0xFF);
        return sum;
    }

    /**
     * 将一个byte[] 用小端法序列化为一个int数
     */
    public static int bytesToIntLe(byte[] data) {
        Integer value = 0;
        // Gives the same result as ByteUtils.bytesToInt: data[0] is the low byte, so {0, 0, 0, 1}
        // gives 16777216.
        value |= (data[3] & 0xFF) << (3 * 8);
        value |= (data[2] & 0xFF) << (2 * 8);
        value |= (data[1] & 0xFF) << (1 * 8);
        value |= (data[0] & 0xFF);

        return value;

    }

    /**
     * 按A/B/C类地址的默认掩码获取广播地址, 其他地址返回null
     */
    public static InetAddress getBroadcastAddress(Inet4Address localIpv4) {
        InetAddress inetAddress = null;
        byte[] addrs = localIpv4.getAddress();
        // The first octet picks the default mask: below 127 is class A, 127 to 191 class B, 192 to
        // 223 class C, and 224 or above returns null.
        int firstByte = (addrs[0] & 0xFF);

        byte[] newAddress = new byte[4];
        for (int i = 0; i < 4; i++) {
            newAddress[i] = addrs[i];
        }
        if (firstByte < 127) {
            //A
            for (int i = 1; i < 4; i++) {
                newAddress[i] = -1;
            }
        } else if (firstByte < 192) {
            //B
            for (int i = 2; i < 4; i++) {
                newAddress[i] = -1;
            }

        } else if (firstByte < 224) {
            //C
            newAddress[3] = -1;

        } else {
            //D
            return inetAddress;
        }
        try {
            inetAddress = InetAddress.getByAddress(newAddress);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return inetAddress;
    }
}
