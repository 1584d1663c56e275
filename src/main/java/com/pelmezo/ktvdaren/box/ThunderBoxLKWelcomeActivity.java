/*
 * Welcome screen that gets binding parameters from a code string in the launching intent, or
 * builds standalone parameters when there is none, fills them with the logged-in user's details,
 * and then binds. On the first window focus it either binds at once or, when the parameters name a
 * WiFi network the device is not on, shows a progress dialog and starts a connect thread. The
 * registered WifiStateReceiver later closes that dialog and either binds or falls back to the scan
 * buttons. The state field drives both the two bottom buttons and what a click or back press does:
 * binding can be cancelled, and scanning either opens the QR scanner or retries in standalone
 * mode.
 */
package com.pelmezo.ktvdaren.box;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BaseAty;
import com.pelmezo.ktvdaren.activities.QRCodeScanAty;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.util.WifiConnectionManager;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.model.LocationInfo;
import com.pelmezo.ktvdarenlib.model.SessionState;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

/**
 * 乐科盒子首页
 *
 * 从二维码(或单机模式)读取WiFi与绑定信息，必要时先连接到指定的WiFi网络，再进行绑定。
 * 底部的两个按键随状态(绑定中/取消中/扫描/隐藏)切换。
 */
public class ThunderBoxLKWelcomeActivity extends BaseAty implements View.OnClickListener{
    public static final String TAG = ThunderBoxLKWelcomeActivity.class.getSimpleName();

    /**
     * Non-null only while a WiFi connection attempt is pending; the receiver treats that as the
     * sign that a broadcast belongs to this attempt, and clears it when it handles one.
     */
    LoadingDialog wifiProgressDialog; // 连接WiFi时显示
    /**
     * Parameters currently in use; set in onCreate and replaced by standalone parameters when the
     * user picks automatic search. A null ssid means no WiFi switch is needed before binding.
     */
    BindingParser.BindingInfo qrCodeInfo;
    WifiConnectionManager wifiHelper;


    private ViewGroup buttonGroup;
    private Button primaryButton;
    private Button secondaryButton;
    /**
     * Makes sure the connection attempt starts only the first time the window gains focus, not
     * each time focus returns.
     */
    private boolean firstFocus = true;
    private int screenHeight;
    /**
     * Fraction of the screen height below the status bar at which the button group's top edge is
     * placed.
     */
    private float topMarginRatio = 0.7025761f;

    private WifiStateReceiver wifiReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.thunderboxwelcome_activity);
        wifiHelper = new WifiConnectionManager(this);
        wifiHelper.refreshConfiguredNetworks();
        // A null result means the intent carried a code string that BindingParser could not parse;
        // the screen closes before the receiver is registered, so onDestroy finds wifiReceiver
        // null and skips unregistering.
        BindingParser.BindingInfo bindingInfo = readBindingInfo();
        if(bindingInfo == null) {
            Log.e(TAG, "参数错误");
            ToastUtils.showShort(this, "绑定失败");
            finish();
            return;
        } else {
            qrCodeInfo = bindingInfo;
        }
        initViews();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiReceiver = new WifiStateReceiver();
        // Registered here and unregistered in onDestroy; it listens for both WiFi on/off changes
        // and connection state changes.
        registerReceiver(wifiReceiver, intentFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // firstFocus is cleared before tryConnect, so later focus gains, such as after a dialog
        // closes, do not start another attempt.
        if(hasFocus && firstFocus) {
            firstFocus = false;
            tryConnect();
        }
    }

    /**
     * In HIDE, onBackPressed leaves the screen and onClick matches no state, so neither button
     * does anything.
     */
    final void hideButtons() {
        state = HIDE;
        primaryButton.setVisibility(View.INVISIBLE);
        secondaryButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Binds directly when there is no ssid (standalone) or the ssid equals getSSID's result
     * exactly; any other case goes through connectWifi and waits for the receiver to report the
     * result.
     */
    private void tryConnect() {
        if(qrCodeInfo.ssid == null) {
            startBinding();
        } else {
            if(wifiHelper == null)
                wifiHelper = new WifiConnectionManager(this);
            if(qrCodeInfo.ssid.equals(wifiHelper.getSSID())) { // 已经在联网
                startBinding();
            } else {
                connectWifi(qrCodeInfo.ssid, qrCodeInfo.psk);
            }
        }
    }

    /**
     * Handles the outcome of connectWifi. Both branches act only while wifiProgressDialog is set,
     * so WiFi broadcasts outside a connection attempt are ignored.
     */
    private class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                final int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                // WiFi turned off during an attempt: the dialog closes with a toast, and the
                // button state is left as it was.
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    if (wifiProgressDialog != null) {
                        wifiProgressDialog.dismiss();
                        wifiProgressDialog = null;
                        ToastUtils.showShort(ThunderBoxLKWelcomeActivity.this, "Wifi已关闭");
                    }
                }
            }
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Parcelable param = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if(param != null) {
                    NetworkInfo networkInfo = (NetworkInfo)param;
                    // On CONNECTED the dialog is cleared first, so a later CONNECTED broadcast is
                    // ignored; then the joined network's SSID from getConnectionInfo is compared
                    // with the requested one, and a match starts binding while anything else shows
                    // the scan buttons.
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        if (wifiProgressDialog != null) {
                            wifiProgressDialog.dismiss();
                            wifiProgressDialog = null;
                            if(qrCodeInfo != null) {
                                String ssid = qrCodeInfo.ssid;
                                if (ssid != null) {
                                    WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                    if (ssid.equals(wifiInfo.getSSID())) {
                                        ToastUtils.showShort(ThunderBoxLKWelcomeActivity.this, "成功连接到Wifi网络" + ssid);
                                        startBinding();
                                    } else {
                                        ToastUtils.showShort(ThunderBoxLKWelcomeActivity.this, "连接到Wifi网络" + ssid + "失败");
                                        showScanState();
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Button state with both buttons invisible; back still leaves the screen.
     */
    static final int HIDE = 4;

    private void initViews() {
        buttonGroup = (ViewGroup) this.findViewById(R.id.thunderbox_welcome_bttn_group);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Screen height
        screenHeight = outMetrics.heightPixels;
        int top = getStatusBarHeight(this);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) buttonGroup.getLayoutParams();
        // Example: a 1920-pixel screen with a 75-pixel status bar gives (1920 - 75) * 0.7025761 =
        // 1296.25, truncated to a top margin of 1296.
        params.topMargin = (int) ((screenHeight- top) * topMarginRatio);
        Log.d("FlashAsp", "params.topMargin =" +params.topMargin + "mScreenHeight=" + screenHeight + "top =" + top);
        buttonGroup.setLayoutParams(params);

        primaryButton = (Button) buttonGroup.findViewById(R.id.thunderbox_welcome_btn1);
        secondaryButton = (Button) buttonGroup.findViewById(R.id.thunderbox_welcome_btn2);
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
        // Buttons stay invisible until one of the state methods shows them.
        primaryButton.setVisibility(View.INVISIBLE);
        secondaryButton.setVisibility(View.INVISIBLE);
    }

    private static final int BINDING = 1;
    private static final int CANCELING = 2;
    static final int SCANNING = 3;
    /**
     * Starts as SCANNING, so a back press before tryConnect has run closes the screen.
     */
    private int state = SCANNING;

    /**
     * While binding, only the second button works, and it cancels; the first shows progress text
     * and is disabled.
     */
    private void showBindingState() {
        state = BINDING;
        primaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setVisibility(View.VISIBLE);
        primaryButton.setText("正在绑定...");
        secondaryButton.setText("取消");
        primaryButton.setEnabled(false);
        secondaryButton.setEnabled(true);
    }

    /**
     * Both buttons are disabled and the second keeps its previous text; onBackPressed has no
     * CANCELING case, so back presses are ignored while cancelling.
     */
    private void showCancelingState() {
        state = CANCELING;
        primaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setVisibility(View.VISIBLE);
        primaryButton.setText("正在取消...");
        primaryButton.setEnabled(false);
        secondaryButton.setEnabled(false);
    }

    /**
     * Both buttons become clickable: the first opens the QR scanner and the second retries with
     * standalone parameters.
     */
    final void showScanState() {
        state = SCANNING;
        primaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setVisibility(View.VISIBLE);
        primaryButton.setEnabled(true);
        secondaryButton.setEnabled(true);
        primaryButton.setText("扫描二维码");
        secondaryButton.setText("自动搜索");
    }

    /**
     * Looks up the status_bar_height id by reflection on the platform's internal R$dimen class and
     * resolves it to pixels; any failure is printed and yields 0, which places the buttons as if
     * there were no status bar.
     */
    public int getStatusBarHeight(Context context) {
        int top = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object object = c.newInstance();
            int resId = Integer.parseInt(c.getField("status_bar_height").get(object).toString());
            Resources resources = context.getResources();
            top = resources.getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return top;
    }

    /**
     * If the intent extra "2DCode" is present, it is parsed by BindingParser, and a parse failure
     * gives null. If it is absent, standalone parameters are used. In both non-null cases the
     * config gets the user's details before it is returned.
     */
    private BindingParser.BindingInfo readBindingInfo() {
        Intent intent = getIntent();
        final String text = intent.getStringExtra("2DCode");
        if(text != null) {
            BindingParser.BindingInfo info = BindingParser.parse(text);
            if(info == null) {
                Log.e(TAG, "二维码内容有误");
                return null;
            }
            fillUserInfo(info.config);
            return info;
        } else {
            BindingParser.BindingInfo info = createStandaloneInfo();
            fillUserInfo(info.config);
            return info;
        }
    }

    /**
     * Copies the current account into the config and installs a BoxMessageHandler for its server
     * type. With no logged-in user it shows a toast and finishes the activity, leaving the config
     * unchanged, and the caller still returns the info.
     */
    private void fillUserInfo(ServiceBridge.Config config) {
        UserInfoEntity userInfoEntity = AccountManager.getInstance().getCurrentUser(this);
        if(userInfoEntity == null) {
            showToast("当前没有账户信息，请先登录");
            finish();
        } else {

            config.commandListener = new BoxMessageHandler(config.serverType);
            config.userPicUrl = userInfoEntity.getUserhead();
            if (config.userPicUrl == null)
                config.userPicUrl = ""; // 设置为空字符串
            config.userId = Integer.toString(userInfoEntity.getUserid());

            config.userDisplayName = userInfoEntity.getUsernick();
            config.deviceId = userInfoEntity.getUsername();
            config.deviceName = userInfoEntity.getPwd();
            // roomId stays empty unless a saved session state and its media config both exist, in
            // which case it takes that config's city.
            config.roomId = "";
            SharedPrefsConfig spc = new SharedPrefsConfig(this);
            SessionState sessionState = spc.loadAppState();
            if(sessionState != null) {
                LocationInfo mediaConfig = sessionState.getMediaConfig();
                if(mediaConfig != null) {
                    config.roomId = mediaConfig.getCity();
                }
            }
        }

    }

    /**
     * Standalone parameters have neither ssid nor psk, so tryConnect binds without touching WiFi.
     */
    private BindingParser.BindingInfo createStandaloneInfo() {
        ServiceBridge.Config config = new ServiceBridge.Config();
        config.serverType = ServiceBridge.ServerType.STB_STANDALONE;

        config.commandListener = new BoxMessageHandler(config.serverType);
        config.charset = "utf-8";
        BindingParser.BindingInfo info = new BindingParser.BindingInfo();
        info.ssid = null;
        info.psk = null;
        info.config = config;
        return info;
    }

    /**
     * The state becomes BINDING as the thread starts, so from then on the cancel button and back
     * press both go to startCancel.
     */
    private void startBinding() {
        Thread thread = new BindThread(this);
        showBindingState();
        thread.start();
    }

    /**
     * Switching to CANCELING disables both buttons, so a second cancel cannot be started while
     * this one runs.
     */
    private void startCancel() {
        Thread thread = new UnbindThread(this);
        showCancelingState();
        thread.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The first button acts only in SCANNING; it replaces this screen with the QR scanner.
            case R.id.thunderbox_welcome_btn1:
                if(state == SCANNING) {
                    Intent intent = new Intent(this, QRCodeScanAty.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.thunderbox_welcome_btn2:
                switch (state) {
                    case BINDING:
                        startCancel();
                        break;
                    case SCANNING:
                            // Automatic search discards the current parameters and retries with
                            // standalone ones, which bind without a WiFi switch.
                            if(qrCodeInfo != null) {
                                // auto scan
                                qrCodeInfo = createStandaloneInfo();
                                fillUserInfo(qrCodeInfo.config);
                                tryConnect();
                            }
                            break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // CANCELING has no case here, so back does nothing while a cancel runs.
        switch (state) {
            case BINDING:
                startCancel();
                break;
            case SCANNING:
            case HIDE:
                super.onBackPressed();
                break;
        }
    }

    /**
     * Storing the dialog in wifiProgressDialog is what lets the receiver treat the next WiFi
     * broadcast as this attempt's result.
     */
    private void connectWifi(final String ssid, final String psk) {
        // 避免同时显示两个对话框
        if(wifiProgressDialog != null) {
            wifiProgressDialog.dismiss();
        }
        wifiProgressDialog = LoadingDialog.create(this);
        wifiProgressDialog.setMessage("正在连接到Wifi网络 " + ssid);
        wifiProgressDialog.show();
        Thread thread = new WifiConnectThread(this, ssid, psk);
        thread.start();
    }

}
