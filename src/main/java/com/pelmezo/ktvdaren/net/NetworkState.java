/*
 * Holds process-wide network session state as public static fields and decides whether two dotted
 * IPv4 addresses share a classful network. getNetClass maps the first octet to class A, B or C,
 * and isSameSubnet requires both addresses to be in the same class, then compares one, two or
 * three leading octets accordingly.
 */
package com.pelmezo.ktvdaren.net;

import android.util.Log;

import com.pelmezo.ktvdaren.util.QueueEntry;
import com.pelmezo.ktvdaren.util.NetHelper;
import com.pelmezo.ktvdarenlib.model.RecordInfo;

import java.util.ArrayList;
import java.util.List;

public class NetworkState {
    public static boolean		enabled = true;
    public static String		userName = null;
    public static String		roomCode = null;
    public static boolean		joined = false;
    public static boolean		recording = false;
    public static ArrayList<RecordInfo> roomList = new ArrayList<RecordInfo>();
    public static List<QueueEntry>	devices = new ArrayList<QueueEntry>();
    public static String        serverIp = null;
    public static String        roomIp = null; 
    public static NetHelper		helper = new NetHelper();
    public static boolean		busy = false;
    public static List<Integer> pendingIds = new ArrayList<Integer>();
    public static String		token = null;
    public static boolean		active = true;
    
    public static boolean isSameSubnet(String aRoomIP,String aServerIP)
    {
    	/*
    	 * 192.168.60.145  C类
    	 * 172.18.60.146   B类
    	 * 10.10.60.147    A类
    	 */
    	boolean result = false;
    	Log.d("ip", "aRoomIP:: "+aRoomIP+"\t aServerIP:: "+aServerIP);
    	// Splitting on an escaped dot yields the octets; a non-numeric first octet makes parseInt
    	// throw NumberFormatException.
    	String[] RoomIP_s = aRoomIP.split("\\.");//正则，转义字符加两个反斜杠
    	String[] ServerIP_s = aServerIP.split("\\.");
    	int nRoomIPclass = getNetClass(Integer.parseInt(RoomIP_s[0]));
    	int nServerIPclass = getNetClass(Integer.parseInt(ServerIP_s[0]));
    	if(nServerIPclass != nRoomIPclass)
    	{
    		Log.d("ip", "不同时在A/B/C三网段的某一网段 服务器网段:"+nServerIPclass+" 机顶盒网段:"+nRoomIPclass);
    		return result;
    	}
    	else
    	{
    		if(nServerIPclass == 1 && RoomIP_s[0].equals(ServerIP_s[0]))
    		{
    			Log.d("ip", "A网段，且在同一网段");
    			result = true;
    		}
    		else if(nServerIPclass == 2 && RoomIP_s[0].equals(ServerIP_s[0]) && RoomIP_s[1].equals(ServerIP_s[1]))
    		{
    			Log.d("ip", "B网段，且在同一网段");
    			result = true;
    		}
    		else if(nServerIPclass == 3 && RoomIP_s[0].equals(ServerIP_s[0]) && RoomIP_s[1].equals(ServerIP_s[1]) && RoomIP_s[2].equals(ServerIP_s[2]))
    		{
    			Log.d("ip", "C网段，且在同一网段");
    			result = true;
    		}
    		else
    		{
    			Log.d("ip", "同时在A/B/C三网段的某一网段，但不为同一网段 服务器网段:"+nServerIPclass+" 机顶盒网段:"+nRoomIPclass);
    			return result;
    		}
    	}
    	return result;
    }
    
    public static int getNetClass(int IpFirstVal)
    {
    	int nRet = 0;
    	// The top two bits of the octet pick the class: 10>>6 is 0 (A), 172>>6 is 2 (B), 192>>6 is
    	// 3 (C).
    	switch(IpFirstVal >> 6 & 3)
    	{
    	case 0:
    	case 1:
    		nRet = 1;  //1:A网段
    		break;
    	case 2:
    		nRet = 2;  //2:B网段
    		break;
    	case 3:
    		nRet = 3;  //3:C网段
    		break;
    	default:
    		break;
    	}
    	return nRet;
    }
}
