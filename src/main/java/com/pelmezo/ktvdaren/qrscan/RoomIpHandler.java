/*
 * Handles scanned codes starting with ROOMIP: it parses a room ip and an optional wifi name and
 * password, then binds the phone to the room through RoomManager. When the code names a different
 * wifi with a password, that wifi is joined first and WifiStateReceiver binds once it connects,
 * reporting through the WifiConnect tasks. Otherwise binding starts at once, using the Bind tasks
 * if the phone is already on the code's wifi and the Connect tasks if not. The roomIp, binding and
 * lastErrorTime fields are shared with those callback classes, and the receiver registered in the
 * constructor must be removed with release.
 */
package com.pelmezo.ktvdaren.qrscan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.google.zxing.Result;
import com.pelmezo.ktvdaren.net.NetworkState;
import com.pelmezo.ktvdaren.util.RoomManager;
import com.pelmezo.ktvdaren.util.WifiConnectionManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.util.Logger2;

public class RoomIpHandler extends QrResultHandler {

    /**
     * Null until a ROOMIP code is handled, which keeps the receiver from binding before then; the
     * success tasks copy it into NetworkState.
     */
    String roomIp = null;
    boolean wifiConnected = false;
    /**
     * Set true only on the path that binds while already on the code's wifi, so the receiver does
     * not start a second bind.
     */
    public boolean binding;
    /**
     * Uptime in millis of the last error toast, shared by the fail tasks so that at most one toast
     * shows per 2000 ms.
     */
    long lastErrorTime = 0;
    /**
     * Counts CONNECTING broadcasts; the receiver treats the second one as connected and then
     * resets it.
     */
    public int connectingCount;

    private WifiConnectionManager wifiHelper;
    private WifiStateReceiver wifiReceiver;

    public RoomIpHandler(Activity activity, int mode, UserInfoEntity userInfo) {
        super(activity, mode, userInfo);
        wifiHelper = new WifiConnectionManager(activity);
        wifiHelper.refreshConfiguredNetworks();

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiReceiver = new WifiStateReceiver();
        // Registered on the activity, so release has to unregister it before the activity goes
        // away.
        getActivity().registerReceiver(wifiReceiver, filter);
    }

    @Override
    public void release() {
        try {
            // Unregisters at most once because the receiver is nulled afterwards; an exception
            // from unregistering is only printed.
            if (getActivity() == null) return;
            if (wifiReceiver != null) {
                getActivity().unregisterReceiver(wifiReceiver);
                wifiReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleResult(Result rawResult, Bitmap barcode) {
        if (!checkResultNotEmpty(rawResult, barcode)) {
            return false;
        }
        String text = rawResult.getText().trim();

        if (!text.startsWith("ROOMIP")) {
            return false;
        }
        // Fields are split on '|': in "ROOMIP|r|x|s|y|p", index 1 is the room ip r, index 3 the
        // wifi name s and index 5 its password p, and any missing field becomes null.
        String[] items = text.split("\\|");
        roomIp = items.length >= 2 ? items[1] : null;
        String ssid = items.length >= 4 ? items[3] : null;
        String ssidPass = items.length >= 6 ? items[5] : null;

        // An empty or missing ip still consumes the result by returning true, but shows an error
        // and closes the activity.
        if (roomIp == null || "".equals(roomIp)) {
            showToast("二维码的信息有误，请重试!");
            getActivity().finish();
            return true;
        }

        roomIp = roomIp.trim();
        connectRoom(roomIp, ssid, ssidPass, true);

        return true;
    }

    /**
     * needDecrypt says whether ssidPass must be decrypted before use. The bind calls below read
     * the field this.roomIp, not the parameter, and handleResult sets both to the same value.
     */
    public void connectRoom(final String roomIp, final String ssid, String ssidPass, boolean needDecrypt) {
        // The room ip is published before any connection, so the success callbacks can rely on it;
        // the phone counts as joined again only when a bind to this room succeeds.
        NetworkState.roomIp = roomIp;
        NetworkState.joined = false;

        // The current SSID is compared both bare and wrapped in double quotes, so either form
        // counts as the same network. Only a different named wifi with a password is joined here.
        if (!TextUtils.isEmpty(ssid)
                && !ssid.equals(wifiHelper.getSSID()) && !ssid.equals("\"" + wifiHelper.getSSID() + "\"")
                && !TextUtils.isEmpty(ssidPass)) {
            //则连接wifi
            String password = ssidPass;
            if (needDecrypt) {
                //带密码的wifi密码需要进行解密操作
                String pass = ssidPass;
                password = decrypt(pass, 1314);
            }

            wifiHelper.connect(ssid, password);
        } else {
            // With no wifi to join, binding starts at once in mode 0 and nothing happens in any
            // other mode.
            switch (getMode()) {
                case 0:
                    // True when the code names the wifi the phone is already on and carries a
                    // password.
                    boolean needConnectWifi = !TextUtils.isEmpty(ssid) && (ssid.equals(wifiHelper.getSSID()) || ssid.equals("\"" + wifiHelper.getSSID() + "\""))
                            && !TextUtils.isEmpty(ssidPass);
                    if (needConnectWifi) {
                        //已连接到该wifi，直接绑定
                        new InitTask().execute();
                        binding = true;
                        RoomManager client = RoomManager.getInstance(getActivity().getApplication());
                        Logger2.info("PhoneBindActivity", " code 6");
                        client.bindRoom(this.roomIp, new BindSuccessTask(this),
                                new BindFailTask(this), getActivity());
                    } else {
                        RoomManager manager = RoomManager.getInstance(getActivity().getApplication());
                        manager.bindRoom(this.roomIp, new ConnectSuccessTask(this), new ConnectFailTask(this), getActivity());
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Watches wifi broadcasts while the scanner is open and starts the bind once a wifi switch
     * leaves the phone connected.
     */
    class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int wifiState = intent.getIntExtra(
                        WifiManager.EXTRA_WIFI_STATE, 0);
                // A WIFI_STATE_CHANGED broadcast is only logged; all binding logic is on
                // network-state changes.
                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    Logger2.debug("MyBroadcastReciver", "程序没有开wifi");
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent
                    .getAction())) {
                NetworkInfo.State state = ((NetworkInfo) intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO))
                        .getState();

                // Two CONNECTING broadcasts count as a connection: the second sets connected and
                // resets the count, even if CONNECTED is never seen.
                if (state == NetworkInfo.State.CONNECTING) {
                    connectingCount++;
                }
                boolean connected = (state == NetworkInfo.State.CONNECTED);
                if (connectingCount == 2) {
                    connected = true;
                    connectingCount = 0;
                }

                // Binds only after a ROOMIP code was handled and no already-connected bind is
                // running. WifiAsyncStarter is posted to run InitTask on this thread's looper, and
                // the bind itself, mode 0 only, reports through the WifiConnect tasks.
                if (roomIp != null && !binding && connected) {
                    wifiConnected = true;
                    Handler handler = new Handler();
                    handler.post(new WifiAsyncStarter(RoomIpHandler.this));
                    Logger2.debug("WifiConnected", "WifiConnected = true");
                    switch (getMode()) {
                        case 0:
                            if (!TextUtils.isEmpty(roomIp)) {
                                RoomManager client = RoomManager.getInstance(getActivity().
                                        getApplication());
                                client.bindRoom(roomIp, new WifiConnectSuccessTask(RoomIpHandler.this),
                                        new WifiConnectFailTask(RoomIpHandler.this), getActivity());
                            }
                            break;
                        default:
                            break;
                    }

                }

            }
        }
    }
}
