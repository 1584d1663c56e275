/*
 * After a QR scan, this screen binds the phone to a room. It reads the Wi-Fi name, password, room
 * IP and URL from the launching intent. On first window focus it either binds at once or asks the
 * user, through dialogs, to join the given Wi-Fi first. Broadcast receivers and worker threads
 * report progress as MSG_* messages, and WelcomeHandler turns those into binding, failure or
 * timeout handling. One int state records the current screen step, and the show* methods are the
 * only code that writes it. That state decides whether a broadcast, button press or back press
 * does anything. When Wi-Fi fails or times out and the URL is not a private LAN address, binding
 * falls back to mobile data with udpOff set.
 */
package com.pelmezo.ktvdaren.box;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelmezo.command.ServiceBridge.Config;
import com.pelmezo.util.NetworkUtils;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BaseAty;
import com.pelmezo.ktvdaren.activities.QRCodeScanAty;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.util.WifiConnectionManager;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.util.AppLog;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Locale;
import java.util.regex.Pattern;

public class ThunderBoxWelcomeAty extends BaseAty implements View.OnClickListener {
    public static final String TAG = ThunderBoxWelcomeAty.class.getSimpleName();


    private TextView statusText;
    private Button actionButton;
    private static final Pattern LAN_URL_PATTERN = Pattern
            .compile("^https?://((10[.]\\d{1,3}[.]\\d{1,3}[.]\\d{1,3})|(172[.]((1[6-9])|(2\\d)|(3[01]))[.]\\d{1,3}[.]\\d{1,3})|(192[.]168[.]\\d{1,3}[.]\\d{1,3}))");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thunderboxwelcome);
        googleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(this).addApi(com.google.android.gms.wearable.Wearable.API).build();

        // A leading "@" marks a shop Wi-Fi whose name only has to be contained in the joined SSID.
        // rawSsid keeps the prefix and ssid drops it. For example, "@ShopWifi" gives ssid
        // "ShopWifi", rawSsid "@ShopWifi", and hasAtPrefixSsid() true.
        ssid = launchIntent.getStringExtra("ssid");
        rawSsid = ssid;
        if (ssid != null && ssid.startsWith("@")) {
            ssid = ssid.substring(1);
        }
        password = launchIntent.getStringExtra("pwd");
        roomIp = launchIntent.getStringExtra("roomip");
        url = launchIntent.getStringExtra("url");

        // onSetup must come first, because setupState and the click wiring use the views it looks
        // up.
        onSetup();
        setClickListeners();
        setupState();

        IntentFilter filter = new IntentFilter();
        wifiReceiver = new WifiStateReceiver();
        // The Wi-Fi actions are only needed when a network name was given. The connectivity action
        // is always registered, because with no ssid the connectivity broadcast alone starts or
        // fails the binding.
        if (!TextUtils.isEmpty(ssid)) {
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        }
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(wifiReceiver, filter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering stops broadcasts reaching a destroyed screen. Clearing the handler's queue
        // drops pending timeout checks, so none of them fires after this point.
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void setupState() {
        statusText.setVisibility(View.INVISIBLE);
        actionButton.setVisibility(View.INVISIBLE);

        // Both views stay hidden until a step shows them. Without a URL the screen closes and
        // handler is never created, so the receiver's no-ssid path, which checks handler for null,
        // posts nothing.
        if (url == null) {
            showToast("二维码提供的信息有误，绑定失败");
            finish();
        } else {
            isLanUrl = isLanUrl(url);
            handler = new WelcomeHandler();
        }
    }

    /**
     * 判断URL是否是局域网地址（10.x.x.x, 172.16~31.x.x, 192.168.x.x）
     */
    private boolean isLanUrl(String url) {
        return LAN_URL_PATTERN.matcher(url).lookingAt();
    }

    private void setClickListeners() {
        actionButton.setOnClickListener(this);
    }

    @Override
    protected void onSetup() {
        actionButton = (Button) findViewById(R.id.thunderbox_welcome_bttn);
        statusText = (TextView) findViewById(R.id.thunderbox_welcome_txt_binding);
    }

    @Override
    public void onClick(View ivState) {
        switch (ivState.getId()) {
            case R.id.thunderbox_welcome_bttn:
                // The single button means "scan again" in STATE_BIND, which opens the scanner and
                // closes this screen, and "cancel" in STATE_BINDING. In every other state a press
                // does nothing.
                if (state == STATE_BIND) {
                    startActivity(new Intent(this, QRCodeScanAty.class));
                    finish();
                    break;
                }
                if (state == STATE_BINDING) {
                    cancelBinding();
                    break;
                }
                break;
        }
    }

    // ssid为KTV的Wifi名字
    String ssid;
    // 未去掉@前缀的原始ssid
    String rawSsid;
    // password Wifi名字对应的密码
    String password;
    /**
     * The last SSID read from WifiManager, often wrapped in quotes. It is written by the receiver,
     * checkWifiState and bindViaWifi.
     */
    private String currentSsid;
    // 要绑定的房间Ip
    String roomIp;
    // 二维码提供的地址
    String url;

    private WifiStateReceiver wifiReceiver;

    WifiConnectionManager utils;
    private boolean isLanUrl;
    WelcomeHandler handler;

    BindingParser.BindingInfo qrInfo;
    com.google.android.gms.common.api.GoogleApiClient googleApiClient;
    /**
     * Updated only from CONNECTIVITY_ACTION broadcasts. On first focus it decides whether the user
     * may skip joining a plain ssid.
     */
    boolean networkConnected;
    private boolean wifiConnected;
    /**
     * Makes the network decision in onWindowFocusChanged run only on the first focus gain, not on
     * later returns from dialogs or other screens.
     */
    private boolean firstFocus = true;
    /**
     * Once true, later connectivity and Wi-Fi broadcasts no longer start or advance binding.
     */
    private boolean bindingFailed;
    /**
     * Set true when binding goes ahead without the shop Wi-Fi (no ssid, or mobile fallback), and
     * false when the matched Wi-Fi connects.
     */
    boolean udpOff;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d(TAG, "onWindowFocusChanged");
        // Runs once the window first gains focus, so the dialogs are built against a shown window.
        // The choice relies on the currentSsid and connection flags the receiver has stored by
        // then.
        if (hasFocus && firstFocus) {
            firstFocus = false;
            if (!TextUtils.isEmpty(ssid)) {
                // Plain ssid: if the phone is already on it, continue. Otherwise ask the user. The
                // user may skip joining only when some network is up and the URL is not a LAN
                // address.
                if (!hasAtPrefixSsid()) {
                    if (isCurrentSsid(currentSsid)) {
                        checkWifiState();
                    } else {
                        if (networkConnected && !isLanUrl) {
                            new ConfirmPwDialog.ConfirmPwBuilder(this, new WifiChoiceListener(this)).setPositiveText("不用了，继续")
                                    .setNegativeText("好，自动连接")
                                    .setCancelOnOutside(false)
                                    .setMessage("为达到最佳使用体验，建议您先连接到无线网络 " + ssid).build().show();
                        } else {
                            ConfirmPwDialog.ConfirmPwBuilder b = new ConfirmPwDialog.ConfirmPwBuilder(this, new ActivityFinishListener(this));
                            b.setPositiveText("取消")
                                    .setNegativeText("自动连接")
                                    .setCancelOnOutside(false)
                                    .setMessage("请先连接到无线网络 " + ssid + " 以继续绑定").build().show();
                        }
                    }
                } else {
                    // "@" ssid: the exact-match test uses the stripped name. The
                    // optional-or-required choice here depends on wifiConnected rather than
                    // networkConnected.
                    if (hasAtPrefixSsid()) {
                        if (isCurrentSsid(currentSsid)) {
                            // 与已有的网络吻合
                            checkWifiState();
                        } else {
                            // 弹出对话框暗示连接免费Wifi
                            if (wifiConnected && !isLanUrl) {
                                ConfirmPwDialog.ConfirmPwBuilder b = new ConfirmPwDialog.ConfirmPwBuilder(this, new WifiCheckFallbackListener(this));
                                b.setPositiveText("取消").setNegativeText("继续")
                                        .setCancelOnOutside(false)
                                        .setMessage("为获得最佳使用体验，建议您先连接并登录本店免费 Wi-Fi 再继续绑定").build().show();
                            } else {
                                ConfirmPwDialog.ConfirmPwBuilder b = new ConfirmPwDialog.ConfirmPwBuilder(this, new WifiCheckListener(this));
                                b.setPositiveText("取消").setNegativeText("继续")
                                        .setCancelOnOutside(false)
                                        .setMessage("请先连接并登录本店免费 Wi-Fi 以继续绑定").build().show();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back cancels while binding and leaves only from STATE_BIND. In every other state,
        // including opening or joining Wi-Fi and cancelling, back is ignored.
        switch (state) {
            case STATE_BINDING:
                cancelBinding();
                break;
            case STATE_BIND:
                super.onBackPressed();
                break;
            default:
                break;
        }
    }

    private boolean isCurrentSsid(String currentSsid) {
        return ssidEquals(ssid, currentSsid);
    }

    /**
     * Only for an "@" ssid: true when the joined SSID contains the stripped name. For example,
     * ssid "Shop" and current "\"Shop_5G\"" give true, while a plain ssid always gives false.
     */
    final boolean containsSsid(String currentSsid) {
        return rawSsid != null && currentSsid != null && rawSsid.startsWith("@") ?
                currentSsid.contains(ssid) : false;
    }

    /**
     * 原始ssid是否以@开头
     */
    private boolean hasAtPrefixSsid() {
        return rawSsid != null && rawSsid.startsWith("@");
    }

    private boolean ssidEquals(String src, String target) {
        // Equal references, including both null, count as a match. Otherwise src must equal target
        // either as is or wrapped in quotes, the form WifiInfo.getSSID uses. For example, "Shop"
        // matches "\"Shop\"", and "Shop" does not match null.
        if (src == target) {
            return true;
        } else if (src == null && target != null) {
            return false;
        } else if (src.equals(target) || ("\"" + src + "\"").equals(target)) {
            return true;
        }
        return false;
    }

    String getCurrentSsid(Context c) {
        // Reads the SSID through the activity's own WifiManager and returns null when there is no
        // connection info.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null) {
            return info.getSSID();
        }
        return null;
    }

    @SuppressLint("HandlerLeak")
    class WelcomeHandler extends Handler {

        private WelcomeHandler() {
        }

        @Override
        public void handleMessage(Message msg) {

            // Any message, including a timeout itself, first removes both pending timeout checks.
            // A result therefore cancels whichever timeout was waiting for it.
            removeMessages(MSG_CHECK_OPEN_WIFI);
            removeMessages(MSG_CHECK_CONNECT_WIFI);
            switch (msg.what) {
                case MSG_OPEN_WIFI_OK:
                    bindViaWifi(ssid, password);
                    break;
                case MSG_OPEN_WIFI_FAIL:
                    onWifiFailed();
                    break;
                // Falls through: a joined Wi-Fi and the no-Wi-Fi path both start binding.
                // startBinding ignores the call if binding is already running.
                case MSG_CONNECT_WIFI_OK:
                    // 如果 ssid 为空, 说明不用连接WiFi,直接开始绑定
                case MSG_UDP_ON: {
                    startBinding();

                    break;
                }
                case MSG_CONNECT_WIFI_FAIL:
                    onWifiFailed();
                    break;
                // A timeout only counts if the screen is still in the step it was armed for. A
                // late check after the step has moved on is dropped.
                case MSG_CHECK_CONNECT_WIFI: {
                    if (state == STATE_CONNECT_WIFI) {
                        onWifiTimeout();
                    }
                    break;
                }
                case MSG_CHECK_OPEN_WIFI: {
                    if (state == STATE_OPEN_WIFI) {
                        onWifiTimeout();
                    }
                    break;
                }
            }
        }
    }


    private class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // With no ssid, connectivity decides everything. Losing it marks the binding failed
            // and offers a rescan. Regaining it posts MSG_UDP_ON, unless binding already failed or
            // the handler was never created.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                boolean noConnect = intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if (noConnect) {
                    networkConnected = false;
                    if (TextUtils.isEmpty(ssid)) {
                        showToast("绑定房台失败，请检查网络连接");
                        setUdpOff(true);
                        showBindButton();
                        bindingFailed = true;
                    }
                } else {
                    networkConnected = true;
                    if (TextUtils.isEmpty(ssid) && !bindingFailed && handler != null) {
                        AppLog.debug("binding", "ssid is empty, udp off");
                        setUdpOff(true);
                        handler.sendEmptyMessage(ThunderBoxWelcomeAty.MSG_UDP_ON);
                    }
                }
            } else {
                if (!TextUtils.isEmpty(ssid)) {
                    // 不为空时才监听wifi的变化
                    if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                        switch (wifiState) {
                            case WifiManager.WIFI_STATE_ENABLED:
                                // Wi-Fi coming up moves on only while this screen is waiting in
                                // the open-Wi-Fi step. The handler then starts joining the target
                                // network.
                                if (state == STATE_OPEN_WIFI && !bindingFailed) {
                                    Log.d(TAG, "WifiAction = " + action + ", MSG_OPEN_WIFI_OK");
                                    handler.sendEmptyMessage(MSG_OPEN_WIFI_OK);
                                }
                                break;
                            case WifiManager.WIFI_STATE_DISABLED:
                                wifiConnected = false;
                                break;
                        }
                    } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION
                            .equals(action)) {
                        NetworkInfo ni = intent
                                .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        if (ni != null) {
                            NetworkInfo.State aType = ni.getState();
                            Log.d(TAG, "State = " + aType);
                            // On each connect, remember the SSID. Only while joining, and with an
                            // exact, quoted or (for "@") contained name match, is the join
                            // reported as done with UDP on.
                            if (aType == NetworkInfo.State.CONNECTED) {
                                wifiConnected = true;
                                currentSsid = getCurrentSsid(context);
                                if (state == STATE_CONNECT_WIFI) {
                                    Log.d(TAG, "cur ssid = " + currentSsid);
                                    if (isCurrentSsid(currentSsid) || containsSsid(currentSsid)) {
                                        if (!bindingFailed) {
                                            setUdpOff(false);
                                            handler.sendEmptyMessage(MSG_CONNECT_WIFI_OK);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Runs after every Wi-Fi broadcast. Outside the open and join steps, being on
                    // any other network marks the "@" binding failed.
                    if (hasAtPrefixSsid()) {
                        // While the screen opens or joins the Wi-Fi itself the phone is still on
                        // another network; those steps end in their own failure or timeout.
                        if (!isCurrentSsid(currentSsid) && state != STATE_OPEN_WIFI
                                && state != STATE_CONNECT_WIFI) {
                            bindingFailed = true;
                        }
                    }
                }
            }

        }

    }

    /**
     * Wi-Fi on and already on the target network: bind directly. Wi-Fi on but on another network,
     * or with no info: join it. Wi-Fi enabling: only show progress and wait for the
     * WIFI_STATE_ENABLED broadcast. Any other state: enable Wi-Fi on a worker thread.
     */
    final void checkWifiState() {

        WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        int curStatus = wifiMgr.getWifiState();
        switch (curStatus) {
            case WifiManager.WIFI_STATE_ENABLED:
                WifiInfo info = wifiMgr.getConnectionInfo();
                if (info != null) {
                    currentSsid = info.getSSID();
                    Log.d(TAG, "cur ssid = " + currentSsid);
                    if (isCurrentSsid(currentSsid)) {
                        startBinding();
                        break;
                    }
                }
                bindViaWifi(ssid, password);
                break;
            default:
                openWifiThenBind();
                break;

            case WifiManager.WIFI_STATE_ENABLING:
                showOpeningWifi();
                break;
        }
    }

    private void openWifiThenBind() {
        // 自动开启wifi
        showOpeningWifi();
        // Enabling runs off the UI thread. The receiver's WIFI_STATE_ENABLED branch posts
        // MSG_OPEN_WIFI_OK while the state is STATE_OPEN_WIFI.
        Thread t = new WifiEnableThread(this);
        t.start();
    }

    private void bindViaWifi(String ssid, String password) {
        // 开始连接 KTV Wifi
        showConnectingWifi();
        // Reads the SSID again because it may have changed since Wi-Fi came up. A match is still
        // posted through the handler, so pending timeouts are cleared the same way as after a real
        // join.
        currentSsid = getCurrentSsid(this);
        Log.d(TAG, "cur ssid = " + currentSsid);
        if (isCurrentSsid(currentSsid)) {
            handler.sendEmptyMessage(MSG_CONNECT_WIFI_OK);
        } else {
            Thread t = new ConnectWifiAtyThread(this, ssid, password);
            t.start();
        }
    }

    private void onWifiFailed() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);

        // Fallback needs a connected mobile network and a non-LAN URL, since a private address is
        // not reachable over mobile data. The toast text depends on the state, so this must run
        // before any show* call changes it.
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (!isLanUrl && ni != null && ni.isConnected()) {

            if (state == STATE_OPEN_WIFI) {
                showToast("打开Wifi网络失败,将使用移动网络绑定");
            } else if (state == STATE_CONNECT_WIFI) {
                showToast("连接到Wifi网络 " + ssid + "失败，将使用移动网络绑定");
            }
            // 如果是非局域网地址，且移动网络已连接，则使用移动网络绑定
            AppLog.debug("binding", "connect wifi failed, udp off");
            setUdpOff(true);
            startBinding();
        } else {
            if (state == STATE_OPEN_WIFI) {
                showToast("打开Wifi网络失败");
            } else if (state == STATE_CONNECT_WIFI) {
                showToast("连接到Wifi网络 " + ssid + "失败");
            }
            showBindButton();
        }
    }

    /**
     * Mirrors onWifiFailed with timeout wording. Keep the two fallback rules the same.
     */
    private void onWifiTimeout() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (!isLanUrl && ni != null && ni.isConnected()) {
            // 如果是非局域网地址，且移动网络已连接，则使用移动网络绑定
            if (state == STATE_OPEN_WIFI) {
                showToast("打开Wifi网络超时,将使用移动网络绑定");
            } else if (state == STATE_CONNECT_WIFI) {
                showToast("连接到Wifi网络 " + ssid + "超时，将使用移动网络绑定");
            }
            AppLog.debug("binding", "connect wifi timeout, udp off");
            setUdpOff(true);
            startBinding();
        } else {
            if (state == STATE_OPEN_WIFI) {
                showToast("打开Wifi网络超时");
            } else if (state == STATE_CONNECT_WIFI) {
                showToast("连接到Wifi网络 " + ssid + "超时");
            }
            showBindButton();
        }
    }

    /**
     * 解析二维码内容并填入当前用户信息
     */
    final BindingParser.BindingInfo parseQrCode(String qr) {
        // Returns null for a null or unparsable code. Otherwise it fills the current user into the
        // parsed config, and returns the info even if fillUserInfo has just closed the screen.
        if (qr == null) {
            return null;
        }

        BindingParser.BindingInfo info = BindingParser.parse(qr);
        if (info == null) {
            Log.e(TAG, "二维码内容有误");
            return null;
        }
        fillUserInfo(info.config);

        return info;
    }

    private void fillUserInfo(Config config) {
        // With no logged-in user, the screen closes and config is left untouched. Otherwise the
        // config gets a message handler for its server type, the user's picture URL (empty string
        // instead of null), the numeric user id as a decimal string, and the nickname.
        UserInfoEntity ue = AccountManager.getInstance().getCurrentUser(this);
        if (ue == null) {
            ToastUtils.showShort(this, "当前没有账户信息");
            finish();
        } else {
            config.commandListener = new BoxMessageHandler(config.serverType);
            if (ue != null) {
                config.userPicUrl = ue.getUserhead();
            }

            if (config.userPicUrl == null) {
                config.userPicUrl = "";
            }
            config.userId = Integer.toString(ue.getUserid());
            config.userDisplayName = ue.getUsernick();
            config.httpAppId = "YOUR_HTTP_APP_ID";
            config.httpAppSecret = "YOUR_HTTP_APP_SECRET";
        }
    }

    final void startBinding() {
        // The guard ensures repeated OK messages start only one binding thread. showBinding runs
        // before start so the state is already STATE_BINDING when the thread begins.
        if (state != STATE_BINDING) {
            Thread t = new BindConfigAtyThread(this);
            showBinding();
            t.start();
        }
    }

    private void cancelBinding() {
        // The state becomes STATE_CANCEL and the button is disabled, so further button or back
        // presses do nothing while the reset thread runs.
        Thread t = new ResetWifiAtyThread(this);
        showCancelling();
        t.start();
    }

    private void showOpeningWifi() {
        // Each show* method sets state before touching views, so the handler and receiver checks
        // see the new step.
        state = STATE_OPEN_WIFI;

        statusText.setVisibility(View.VISIBLE);
        statusText.setText("正在打开Wifi...");
        Drawable d = statusText.getCompoundDrawables()[0];
        if (d != null || d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).start();
        }
        actionButton.setVisibility(View.INVISIBLE);
    }

    private void showConnectingWifi() {
        state = STATE_CONNECT_WIFI;

        String str = "正在连接到Wifi网络" + ssid + "...";
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(str);
        Drawable d = statusText.getCompoundDrawables()[0];
        if (d != null || d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).start();
        }
        actionButton.setVisibility(View.INVISIBLE);
    }

    private void showBinding() {
        state = STATE_BINDING;

        statusText.setText("正在绑定...");
        statusText.setVisibility(View.VISIBLE);
        Drawable d = statusText.getCompoundDrawables()[0];
        if (d != null || d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).start();
        }
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setEnabled(true);
        // While binding, the same button shows the cancel background and calls cancelBinding.
        actionButton.setBackgroundResource(R.drawable.thunderbox_welcome_cancel);
    }

    private void showCancelling() {
        state = STATE_CANCEL;

        statusText.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        statusText.setText("正在取消...");
        Drawable d = statusText.getCompoundDrawables()[0];
        if (d != null || d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).start();
        }
        actionButton.setEnabled(false);
    }

    final void showBindButton() {
        // The retry state: the status is hidden, and the button shows the bind background and
        // reopens the scanner.
        state = STATE_BIND;

        statusText.setVisibility(View.INVISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setEnabled(true);
        actionButton.setBackgroundResource(R.drawable.thunderbox_welcome_bind);
    }

    final void showIdle() {
        // In STATE_IDLE, the button is hidden, back is ignored and no timeout check applies.
        state = STATE_IDLE;
        statusText.setVisibility(View.INVISIBLE);
        actionButton.setVisibility(View.INVISIBLE);
    }

    /**
     * 发送绑定信息
     */
    final void sendBindingUdp(String transIP, String roomIP, int port) {
        Log.d(TAG, "transIP:" + transIP);
        Log.d(TAG, "roomIP:" + roomIP);
        // Returns silently, with no datagram sent, when an address is empty, the port is 0, there
        // is no local IPv4 address, no current user, or an empty username.
        if (transIP == null || "".equals(transIP) || roomIP == null || "".equals(roomIP)
                || port == 0) {
            return;
        }


        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            InetAddress myIP = NetworkUtils.getLocalIpv4();
            if (myIP == null) {
                return;
            }
            Log.d(TAG, "myIP:" + myIP.getHostAddress());

            UserInfoEntity ue = AccountManager.getInstance().getCurrentUser(this);
            if (ue == null) {
                return;
            }
            String userName = ue.getUsername();
            if (userName == null || "".equals(userName)) {
                return;
            }
            String md5 = ue.getSession();

            // Builds one text line from a two-digit-wide number, the phone's IPv4, the username,
            // "session" followed by the session value, and the room IP. It is encoded as GBK and
            // sent as a single datagram to transIP:port.
            String content = String.format(Locale.getDefault(),
                    "%2d:DeviceIp:%s AccountNumber:%s MD5Password:%s TargetIp:%s",
                    43, myIP.getHostAddress(), userName, ("session" + md5), roomIP);
            byte[] data = content.getBytes("gbk");
            DatagramPacket dp = new DatagramPacket(data, data.length);
            dp.setSocketAddress(new InetSocketAddress(transIP, port));
            // Errors are only printed. The finally block closes the socket on every path once it
            // exists, including the early returns above.
            socket.send(dp);

        } catch (SocketException e) {
            e.printStackTrace();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    // 界面状态
    final static int STATE_OPEN_WIFI = 1;
    /**
     * The screen steps. 0, the starting value of state, is not among them.
     */
    final static int STATE_CONNECT_WIFI = 2;
    final static int STATE_BINDING = 3;
    final static int STATE_CANCEL = 4;
    final static int STATE_BIND = 5;
    final static int STATE_IDLE = 6;
    // 消息类型
    final static int MSG_OPEN_WIFI_OK = 0;
    /**
     * Handler message codes, separate from the state values even where the numbers overlap.
     */
    final static int MSG_CONNECT_WIFI_OK = 1;
    final static int MSG_CONNECT_WIFI_FAIL = 2;
    final static int MSG_CHECK_OPEN_WIFI = 3;
    final static int MSG_OPEN_WIFI_FAIL = 4;
    final static int MSG_CHECK_CONNECT_WIFI = 5;
    final static int MSG_UDP_ON = 6;
    /**
     * Starts at 0, matching no STATE_ constant, so before the first step the button, back and
     * timeout checks all do nothing.
     */
    private int state = 0;

    /**
     * udpOff is false only after the target Wi-Fi connects in the receiver. The no-ssid path and
     * the mobile fallbacks set it true.
     */
    public boolean isUdpOff() {
        return udpOff;
    }

    public void setUdpOff(boolean udpOff) {
        this.udpOff = udpOff;
    }
}
