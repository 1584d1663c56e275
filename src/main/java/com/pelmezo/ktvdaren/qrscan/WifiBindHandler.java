/*
 * Handles room QR codes and joins the room's Wi-Fi before binding. handleResult decrypts the
 * code's JSON: a video room opens KongjianActivity, and a KTV room goes to connectRoom.
 * connectRoom either asks WifiConnectionManager to join the room's SSID, after which
 * WifiStateReceiver waits for a connected broadcast and then runs InitTask and
 * RoomManager.bindRoom, or binds at once. Results come back through the Connect* and RoomConnect*
 * runnables, which share roomIp and lastFailTime. The constructor registers the receiver, so
 * release must be called to unregister it.
 */
package com.pelmezo.ktvdaren.qrscan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.zxing.Result;
import com.pelmezo.ktvdaren.activities.KongjianActivity;
import com.pelmezo.ktvdaren.net.NetworkState;
import com.pelmezo.ktvdaren.util.RoomManager;
import com.pelmezo.ktvdaren.util.WifiConnectionManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.TDCryptUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiBindHandler extends QrResultHandler {
    /**
     * Set when connectRoom binds directly; while it is true, the receiver starts no bind of its
     * own.
     */
    public boolean connecting;
    /**
     * Counts CONNECTING broadcasts and is reset to 0 on reaching 2.
     */
    public int connectState;

	/**
	 * The trimmed room IP from the last KTV code, read by the receiver and by both success
	 * runnables.
	 */
	String roomIp = null;
    boolean wifiConnected = false;
    /**
     * Uptime of the last failure toast, shared by both failure runnables for the 2000 ms throttle.
     */
    long lastFailTime = 0;
	private WifiConnectionManager wifiHelper;
	public WifiBindHandler(Activity activity, int mode, UserInfoEntity user) {
		super(activity, mode, user);
		wifiHelper = new WifiConnectionManager(activity);
        wifiHelper.refreshConfiguredNetworks();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiReceiver = new WifiStateReceiver();
        getActivity().registerReceiver(wifiReceiver, intentFilter);
	}
	@Override
	public boolean handleResult(Result result, Bitmap data) {
		boolean ok = false;
		
		if(checkResultNotEmpty(result, data)) {
			String dataStr = result.getText().trim();
			if(dataStr.startsWith("http://ecode.karaoke.example/a/")) {
				// The index is taken from the prefix literal itself. Because dataStr starts with
				// that prefix, the index equals the prefix length, so data_back is the text after
				// the prefix.
				String data_back = dataStr.substring("http://ecode.karaoke.example/a/".lastIndexOf("/") + 1, dataStr.length());
				String tempStr = null;
				try {
					String key = TDCryptUtils.getKeyForRequestkey();
					// The decrypted bytes are read as GB2312; if that charset is unsupported,
					// tempStr stays null.
					tempStr = new String(TDCryptUtils.Decryt_Type_First(data_back,key),"gb2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				JSONObject backStr = null;
				try {
					backStr = new JSONObject(tempStr);
				} catch (JSONException e) {
					e.printStackTrace();
					// Unparsable JSON returns false without closing the activity.
					return ok;
				}
				// Missing keys read as 0, so a code without "s" matches neither branch below and
				// returns false.
				int results=backStr.optInt("s");
				int room_or_videohouse = backStr.optInt("o");
				//room_or_videohouse
				//0-KTV房间、1视频包厢
				if(results==1&&room_or_videohouse==1){
					int roomId = backStr.optInt("id");
					String roomName = backStr.optString("name");
					openRoomActivity( roomId, roomName);
					getActivity().finish();
					ok = true;
				}else if(results==1&&room_or_videohouse==0){
					roomIp = backStr.optString("RIP");
					String SSID = backStr.optString("SID");
					String PWD = backStr.optString("PWD");
					if(null!=roomIp&&!"".equals(roomIp)){
						roomIp = roomIp.trim();
						String ssid = SSID;
						String ssidpwd = PWD;
						 // The password is passed still encoded; connectRoom decodes it when
						 // needDecrypt is true.
						 connectRoom(roomIp, ssid, ssidpwd, true);
						 getActivity().finish();
						 ok = true;
					}else{
						showToast("二维码的信息有误，请重试!");
						getActivity().finish();
						ok = true;
					}					
				}
			}
		}
		
		return ok;		
	}
	
	/**
	 * Records ip as the room IP and then takes one of two paths: join the room's Wi-Fi and let
	 * WifiStateReceiver bind later, or bind right away when no join is needed.
	 */
	public void connectRoom(String ip, String ssid, String pwd, boolean needDecrypt) {
		NetworkState.roomIp = ip;
		// Wi-Fi is joined only when ssid and pwd are both non-empty and the current SSID differs
		// from ssid in both bare and quoted form. For example, ssid Room against a current
		// "\"Room\"" counts as already joined.
		if (!TextUtils.isEmpty(ssid)
				&& (!ssid.equals(wifiHelper.getSSID()) && !ssid.equals("\"" + wifiHelper.getSSID() + "\""))
				&& !TextUtils.isEmpty(pwd)) {
            if(needDecrypt) {
            	// Uses the inherited letter-pair decrypt with the fixed key in the call.
            	pwd = decrypt(pwd, 0x522);
            }
			wifiHelper.connect(ssid, pwd);
		} else {
			// Only mode 0 binds here; other modes do nothing on this path.
			switch(getMode()) {
			case 0:
				new InitTask().execute();
				connecting = true;
				RoomManager manager = RoomManager.getInstance(getActivity().getApplication());
				// Binds with the roomIp field rather than ip. handleResult sets that field to the
				// same trimmed value before calling.
				manager.bindRoom(roomIp, new ConnectSuccessRunnable(this),
				new ConnectFailRunnable(this), getActivity());
				break;
			}
		}
	}
	
	private WifiStateReceiver wifiReceiver;
	
	/**
	 * 打开房间界面
	 * @param roomId
	 * @param roomName
	 */
	private void openRoomActivity( int roomId, String roomName){
		Bundle bundle = new Bundle();
		bundle.putInt("WoStatus", 2);
		bundle.putInt("UserId", roomId);
		bundle.putString("UserName", roomName);
		Intent roomIntent = new Intent(getActivity(), KongjianActivity.class);
  		roomIntent.putExtras(bundle);
  		getActivity().startActivity(roomIntent);
	}
	
	@Override
	public void release() {
		try {
			if (getActivity() != null && wifiReceiver != null) {
				getActivity().unregisterReceiver(wifiReceiver);
				wifiReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class WifiStateReceiver extends BroadcastReceiver {   	
        
		/**
		 * owner lets the runnables reach the handler's roomIp, lastFailTime, saveBindInfo and
		 * activity.
		 */
		final WifiBindHandler owner = WifiBindHandler.this;
		
	    @Override   
	    public void onReceive(Context context, Intent intent) {
	    	// Wi-Fi enable and disable broadcasts are only logged.
	    	if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {           	   
	    		int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,0);
	    		if (wifiState == WifiManager.WIFI_STATE_ENABLED){       	  
	    			Logger2.debug("MyBroadcastReciver", "程序没有开wifi");
	    		}
	    	} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
	    		NetworkInfo info = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
	    		State state = info.getState();
	    		// Two CONNECTING broadcasts count as connected even before CONNECTED arrives. For
	    		// example, the first CONNECTING sets the counter to 1; the next sets it to 2,
	    		// which sets isWifiConnected and resets the counter to 0.
	    		if(state == State.CONNECTING) {
	    			connectState++;
	    		}
	    		boolean isWifiConnected = false;
	    		if (state == State.CONNECTED || connectState == 2) {
	    			isWifiConnected = true;
	    		}
	    		if(connectState == 2) {
	    			connectState = 0;
	    		}
	    		
	    		// Binding starts only for a scanned room while no direct bind is under way.
	    		// InitTask is posted, so it runs after this broadcast returns.
	    		if (roomIp != null && !connecting && isWifiConnected) {
	    			wifiConnected = true;
	    			Handler handler = new Handler();
	    			handler.post(new StartInitRunnable(this));
	    			Logger2.debug("WifiConnected", "WifiConnected = true");	
	    			switch(getMode()) {
	    			case 0:
    				
    		    		if(null!=roomIp){
            				RoomManager manager = RoomManager.getInstance(getActivity().getApplication());
            				Logger2.warn("PhoneBindAty", "MyBroadcastReciver code 6");
            		        // Uses the RoomConnect* runnables, which reach the handler through
            		        // this receiver's owner.
            		        manager.bindRoom(roomIp.trim(), new RoomConnectSuccessRunnable(this), 
            		        		new RoomConnectFailRunnable(this), getActivity());
    		    		}else{
    		    			NetworkState.joined = false;
    		    			getActivity().runOnUiThread(new InfoErrorRunnable(this));
    		    		}
	    				break;
	    			}
	    		}
	    	}
	    }
	}
}
