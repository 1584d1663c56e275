/*
 * Binds the app to a TV box using either a QR string from the "2DCode" extra or a default
 * TV-server configuration. onCreate builds that binding info, or finishes at once when the string
 * can't be parsed, and registers a Wi-Fi receiver. The first time the window gains focus,
 * tryStartBinding either starts TvConnectThread or, when the required SSID is not the current
 * network, shows the scan and search buttons. Each show method sets the state field before
 * changing the buttons, and onClick and onBackPressed decide by that state. A WelcomeInitThread
 * runs the cancel.
 */
package com.pelmezo.ktvdaren.box;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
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

import com.pelmezo.command.ServiceBridge.Config;
import com.pelmezo.command.ServiceBridge.ServerType;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BaseAty;
import com.pelmezo.ktvdaren.activities.QRCodeScanAty;
import com.pelmezo.ktvdaren.box.BindingParser.BindingInfo;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.util.WifiConnectionManager;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.lang.reflect.Field;

/**
 * Welcome screen for binding to a TV box. state is 1 while binding, 2 while canceling, 3 when
 * showing scan and search buttons, and 4 when the buttons are hidden.
 */
public class ThunderTVWelcomActivity extends BaseAty implements View.OnClickListener {
    public static final String TAG = ThunderTVWelcomActivity.class.getSimpleName();

    /**
     * The initial value 3 lets the back key leave the screen before binding begins, while the
     * buttons are still hidden.
     */
    private int state = 3;

    /**
     * The receiver dismisses and clears this dialog on Wi-Fi off or on a connect, and a connect
     * leads to a binding attempt only while the dialog is non-null.
     */
    private LoadingDialog waitDialog;
    private Button leftButton, rightButton;
    private ViewGroup buttonGroup;
    private WifiConnectionManager wifiHelper;
    private WifiStateReceiver wifiReceiver;

    private int screenHeight;
    /**
     * This is the fraction of the height below the status bar at which the button group's top
     * sits. For example, a 1920-pixel screen with a 60-pixel status bar gives (int)(0.7025761 ×
     * 1860) = 1306.
     */
    private float layoutRatio = 0.7025761f;
    /**
     * Limits tryStartBinding to the first focus gain, so returning to the window does not bind
     * again.
     */
    private boolean firstFocus = true;

    /**
     * Set in onCreate and replaced with a default binding by the search button. tryStartBinding
     * and the receiver read its ssid.
     */
    BindingInfo bindInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thunderboxwelcome_activity);

        wifiHelper = new WifiConnectionManager(getApplication());
        wifiHelper.refreshConfiguredNetworks();

        BindingInfo info = readBindInfo();
        // When parsing fails, finish is called and neither the views nor the receiver are set up,
        // which is why onDestroy checks the receiver for null.
        if(info == null) {
            Log.e(TAG, "\u53c2\u6570\u9519\u8bef");
            ToastUtils.showShort(this, "\u7ed1\u5b9a\u5931\u8d25");
            finish();
        } else {
            bindInfo = info;

            initViews();

            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

            wifiReceiver = new WifiStateReceiver();
            registerReceiver(wifiReceiver, filter);
        }
    }

    /**
     * Returns null only when a QR string was given and BindingParser rejects it. The TV's messages
     * go to a BoxMessageHandler, as with the default binding.
     */
    private BindingInfo readBindInfo() {
        String origin = getIntent().getStringExtra("2DCode");
        BindingInfo info = null;
        // With no extra, the default binding is used, so only a rejected QR string yields null.
        if(origin != null) {
            info = BindingParser.parse(origin);
            if(info == null) {
                Log.e(TAG, "\u4e8c\u7ef4\u7801\u5185\u5bb9\u6709\u8bef");
            } else {
                // The listener is assigned after parsing, so every parsed binding reports to a
                // TV-server BoxMessageHandler.
                info.config.commandListener = new BoxMessageHandler(ServerType.TV_SERVER);
            }
        }
        else {
            info = createDefaultBindInfo();
        }
        return info;
    }

    /**
     * Builds a binding with no SSID or key, the TV server type, a BoxMessageHandler and the utf-8
     * charset. It is used when no QR string is given and when the search button is pressed.
     */
    private BindingInfo createDefaultBindInfo() {
        Config config = new Config();
        config.serverType = ServerType.TV_SERVER;
        config.commandListener = new BoxMessageHandler(ServerType.TV_SERVER);
        config.charset = "utf-8";
        BindingInfo info = new BindingInfo();
        // A null SSID makes tryStartBinding start binding right away.
        info.ssid = null;
        info.psk = null;
        info.config = config;
        return info;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field after unregistering keeps a second pass from unregistering the same
        // receiver again.
        if(wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus && firstFocus) {
            firstFocus = false;
            tryStartBinding();
        }
    }

    /**
     * Binds when no SSID is required or when the current network's SSID equals the required one.
     * Otherwise it shows a toast naming the SSID and falls back to the scan state.
     */
    private void tryStartBinding() {
        if(bindInfo.ssid == null) {
            startBinding();
        } else {
            if(wifiHelper == null) wifiHelper = new WifiConnectionManager(getApplication());
            if(bindInfo.ssid.equals(wifiHelper.getSSID())) {
                startBinding();
            } else {
                ToastUtils.showShort(this, "\u8bf7\u5148\u63a5\u5165\u65e0\u7ebf\u7f51\u7edc"+bindInfo.ssid);
                showScanState();
            }
        }

    }

    private void startBinding() {
        // The state and buttons switch to binding before the thread starts, so cancel is available
        // as soon as the work begins.
        Thread m = new TvConnectThread(this);
        showBindingState();
        m.start();
    }

    private void startCancelBinding() {
        // While the cancel runs, state 2 disables both buttons, and the back key does nothing.
        Thread m = new WelcomeInitThread(this);
        showCancelingState();
        m.start();
    }

    private void initViews() {
        buttonGroup = (ViewGroup) this.findViewById(R.id.thunderbox_welcome_bttn_group);

        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        screenHeight = dm.heightPixels;
        // If the lookup fails it returns 0, and the margin is then computed from the whole screen
        // height.
        int top = getStatusBarHeight(this);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) buttonGroup.getLayoutParams();
        params.topMargin = (int) (layoutRatio * (screenHeight - top));
        Log.d("FlashAsp", "params.topMargin =" + params.topMargin + "mScreenHeight=" + screenHeight+ "top =" + top);
        buttonGroup.setLayoutParams(params);

        leftButton = (Button) buttonGroup.findViewById(R.id.thunderbox_welcome_btn1);
        rightButton = (Button) buttonGroup.findViewById(R.id.thunderbox_welcome_btn2);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // Both buttons stay hidden until one of the show methods runs.
        leftButton.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
    }

    private void showBindingState() {
        state = 1;
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        leftButton.setText("\u6b63\u5728\u7ed1\u5b9a...");
        rightButton.setText("\u53d6\u6d88");
        // Only the right button, labelled for canceling, accepts taps while binding.
        leftButton.setEnabled(false);
        rightButton.setEnabled(true);
    }

    private void showCancelingState() {
        state = 2;
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        leftButton.setText("\u6b63\u5728\u53d6\u6d88...");
        // The right button keeps its earlier text but cannot be tapped while canceling.
        leftButton.setEnabled(false);
        rightButton.setEnabled(false);
    }

    final void showScanState() {
        // In this state the left button opens the QR scanner and the right button retries with the
        // default binding.
        state = 3;
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        leftButton.setEnabled(true);
        rightButton.setEnabled(true);
        leftButton.setText("\u626b\u63cf\u4e8c\u7ef4\u7801");
        rightButton.setText("\u81ea\u52a8\u641c\u7d22");
    }

    final void hideButtons() {
        // State 4 hides both buttons, and the back key still leaves the screen.
        state = 4;
        leftButton.setVisibility(View.INVISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
    }

    // reads the status bar height from the internal dimension resources via reflection
    public int getStatusBarHeight(Context context) {
        int statusHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The field's value becomes a resource id through its string form. Any exception in
            // these steps leaves the height at 0.
            int resId = Integer.parseInt(field.get(o).toString());
            statusHeight = context.getResources().getDimensionPixelSize(resId);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.thunderbox_welcome_btn1:
                // The scanner opens only in state 3, and finish makes it replace this screen.
                if(state == 3) {
                    Intent i = new Intent(ThunderTVWelcomActivity.this, QRCodeScanAty.class);
                    startActivity(i);
                    finish();
                }
                break;
            case R.id.thunderbox_welcome_btn2:
                switch(state) {
                    case 1:
                        // A tap during binding starts the cancel; in state 2 or 4 the right button
                        // does nothing.
                        startCancelBinding();
                        break;
                    case 3:
                        if(bindInfo != null) {
                            // Any QR-derived binding is swapped for the default one, whose null
                            // SSID makes tryStartBinding bind at once.
                            this.bindInfo = createDefaultBindInfo();
                            tryStartBinding();
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While binding, the back key cancels instead of leaving; while canceling, it is ignored.
        switch(state) {
            case 1:
                startCancelBinding();
                break;
            case 3:
            case 4:
                super.onBackPressed();
                break;
            default:break;
        }
    }

    private class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Wi-Fi being turned off only closes a pending wait dialog with a toast; the state
            // stays as it was.
            if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // Acts only when the Wi-Fi state extra is WIFI_STATE_DISABLED. The default 0 when the extra is
                // missing never matches.
                if(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0) == WifiManager.WIFI_STATE_DISABLED) {
                    if(waitDialog != null) {
                        waitDialog.dismiss();
                        waitDialog = null;
                        ToastUtils.showShort(ThunderTVWelcomActivity.this,"Wifi\u5df2\u5173\u95ed");
                    }
                }
            }

            if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if(parcelableExtra != null) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    // A connect matters only while a wait dialog shows. The dialog is closed
                    // first, then the connected SSID is compared with the wanted one.
                    if(networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        if(waitDialog != null) {
                            waitDialog.dismiss();
                            waitDialog = null;

                            if(bindInfo != null) {
                                String ssid = bindInfo.ssid;
                                // With no wanted SSID, nothing more happens after the dialog
                                // closes.
                                if(ssid != null) {
                                    String actualSsid = ((WifiManager)getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
                                    // A match starts binding, and a mismatch shows a toast and the
                                    // scan state.
                                    if(ssid.equals(actualSsid)) {
                                        ToastUtils.showShort(ThunderTVWelcomActivity.this, "\u6210\u529f\u8fde\u63a5\u5230Wifi\u7f51\u7edc" + ssid);
                                        startBinding();
                                    } else {
                                        ToastUtils.showShort(ThunderTVWelcomActivity.this, "\u8fde\u63a5\u5230Wifi\u7f51\u7edc"+ssid+"\u5931\u8d25");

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

}
