/*
 * Shared base for the scan result handlers. It keeps the scanning activity, a mode selector and
 * the account's username and password, and offers helpers that the subclasses chain together. A
 * handler checks the result with checkResultNotEmpty, may decrypt parts of it, and after a
 * successful room bind calls saveBindInfo, which sends the local IP with the credentials. InitTask
 * readies the set-top-box connector off the UI thread and then switches discovery by the outcome.
 * Subclasses supply handleResult from ScanHandler and release.
 */
package com.pelmezo.ktvdaren.qrscan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.zxing.Result;
import com.pelmezo.ktvdaren.command.StbConnector;
import com.pelmezo.ktvdaren.command.StbDiscoverer;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.net.NetworkState;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdaren.util.RoomSyncService;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.qrcode.decode.ScanHandler;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public abstract class QrResultHandler implements ScanHandler {
	private int mode;
	private Activity activity;
	/**
	 * Empty defaults mean saveBindInfo never sends null credentials when no user was given.
	 */
	private String username = "";
	private String pwd = "";
	public QrResultHandler(Activity activity, int mode,  UserInfoEntity user) {
		this.activity = activity;
		this.mode = mode;
		if(user != null) {
			username = user.getUsername();
			pwd = user.getPwd();
		}
	}
	/**
	 * 确认是否应当继续解析dataStr
	 */
	protected boolean checkResultNotEmpty(Result result, Bitmap barcode) {
		// This runs on every check as a side effect: a nonzero system static-IP setting is reset
		// to 0 before the text is inspected.
		if(Settings.System.getInt(activity.getContentResolver(), Settings.System.WIFI_USE_STATIC_IP, 0) != 0) {
			Settings.System.putInt(activity.getContentResolver(), Settings.System.WIFI_USE_STATIC_IP, 0);
        }
		String dataStr = result.getText();
		if(!TextUtils.isEmpty(dataStr)) {
			return true;
		}
		return false;
	}
	
	protected void showToast(CharSequence text) {
		ToastUtils.showShort(KtvDarenApplication.application, text);
	}
	
	/**
	 * Reverses a letter-pair encoding. Every two characters in 'A'..'Z' form one byte, and that
	 * byte is XORed with the key shifted right by 8, where the key rolls forward on each cipher
	 * byte. An odd trailing character is ignored, and the text is built with the platform default
	 * charset.
	 */
	protected String decrypt(String str, int key) {
		String ret = new String();
		byte decrypt[] = new byte[str.length() / 2];	
		byte encrypt[] = new byte[str.length() / 2];
		int len = 0;
		// 每两个字母还原为一个字节
		for (int i = 0; i < str.length() / 2; i++) {
			// For example, "BC" gives 1 * 26 + 2 = 28. Pairs above 255, up to "ZZ" = 675, wrap
			// when cast to byte.
			encrypt[len] = (byte) (((byte) str.charAt(i * 2) - 'A') * 26 + ((byte) str.charAt(i * 2 + 1) - 'A'));
			len++;
		}		
		// 用滚动密钥逐字节异或解密
		for (int i = 0; i < len; i++) {
			// With key 1024 the first mask is 1024 >> 8 = 4, so byte 28 decrypts to 28 ^ 4 = 24.
			decrypt[i] = (byte) (encrypt[i] ^ (key >> 8));
			// Adding 256 for a negative byte undoes sign extension, so the next step effectively
			// adds the unsigned byte value to the key.
			if (encrypt[i] < 0) {
				key += 256;
			}
			// Int arithmetic wraps on overflow. Continuing the example, (1024 + 28) * 52845 +
			// 22719 = 55615659 becomes the next key.
			key = (key + encrypt[i]) * 52845 + 22719;
		}
		ret = new String(decrypt);		
		return ret;
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	public int getMode() {
		return mode;
	}
	public abstract void release();
	
	/**
	 * The task is bound to its handler; owner lets the posted DelayedInitRunnable reach the
	 * activity.
	 */
	protected class InitTask extends AsyncTask<Integer, Void, Boolean> {

		final QrResultHandler owner = QrResultHandler.this;
		StbConnector helper;
		@Override
		protected void onPreExecute() {
			Logger2.debug("LauncherActivity", "onPreExecute");
			// This runs on the UI thread before doInBackground, so helper is already set when the
			// background check reads it.
			helper = StbConnector.getInstance(getActivity().getApplication());
			
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			Logger2.debug("LauncherActivity", "onPreExecute");
			boolean ok = false;
	        
	        if(isHelperReady()) {
	        	ok = true;
	        }
			return ok;
		}
		
		private boolean isHelperReady() {
			// A null connector counts as ready; otherwise initOnce decides, on the background
			// thread.
			return (helper == null) || helper.initOnce();
    	}
		
		@Override
		protected void onPostExecute(Boolean result) {
			Logger2.debug("LauncherActivity", "onPostExecute");
			Handler mHandler = new Handler(Looper.getMainLooper());
        	// The posted runnable runs 50 ms later on the main looper, after the setEnabled call
        	// below.
        	mHandler.postDelayed(new DelayedInitRunnable(this), 50);
	        // Discovery stays off when the connector is ready and is switched on when it is not.
	        if (result.booleanValue()){
	        	StbDiscoverer.getInstance(getActivity().getApplication()).setEnabled(false);
	        } 
	        else {
	        	StbDiscoverer.getInstance(getActivity().getApplication()).setEnabled(true);
	        }
		}
		
	}
	
	/**
	 * The success runnables call this after a room bind. The local IP becomes NetworkState.token
	 * and is sent with the stored username and password through the sync service. BroadCastServer
	 * is then signalled with message 23, and the log masks the password.
	 */
	protected void saveBindInfo() {
		RoomSyncService service = RoomSyncService.getInstance(getActivity().getApplication());
		String token = getLocalIp();
		NetworkState.token = token;
		service.sendThrottled(token, username , pwd );
		BroadCastServer.handler.sendEmptyMessage(23);
		Logger2.warn("PhoneBindAty", "K友信息--->"+ NetworkState.token+"  "+ username +"  "+ "***");
	}
	/**
	 * 获取本地IP地址
	 */
	protected String getLocalIp() {   
	    // Returns the first non-loopback address found, in interface enumeration order, which may
	    // be IPv4 or IPv6. It returns null when there is none or when the enumeration throws
	    // SocketException.
	    String ipaddress = null;   
	    try {  
	        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();   
	        while (en.hasMoreElements()) {   
	            NetworkInterface intf = en.nextElement();   
	            Enumeration<InetAddress> enumIpAddress = intf.getInetAddresses();   
	            while (enumIpAddress.hasMoreElements()) {   
	                InetAddress inetAddress = enumIpAddress.nextElement();   
	                if (!inetAddress.isLoopbackAddress()) {     
	                    ipaddress = inetAddress.getHostAddress().toString();   
	                    return ipaddress;   
	                }   
	            }   
	        }   
	    } catch (SocketException e) {   
	        e.printStackTrace();  
	    }
	    return ipaddress;   
	} 
}
