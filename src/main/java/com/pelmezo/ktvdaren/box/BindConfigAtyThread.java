/*
 * Runs one box binding attempt off the UI thread. It downloads the JSON behind the activity's url,
 * adds the Wi-Fi name, password and room IP the activity already holds, and parses the result into
 * the activity's qrInfo. It then registers BindAtyResultCallback on the shared ServiceBridge,
 * clears any earlier bridge session, configures and starts the bridge, and sends a binding UDP
 * packet unless UDP is off. Each failure before the bridge starts posts a Runnable to the UI
 * thread that brings back the bind button.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Intent;
import android.util.Log;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdarenlib.network.HttpClientFactory;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.command.ServiceBridge;

import java.util.Map;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

class BindConfigAtyThread extends Thread {
    final ThunderBoxWelcomeAty activity;

    BindConfigAtyThread(ThunderBoxWelcomeAty activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        JSONObject config;
        // A null response counts as a failed request and goes to the network error branch at the
        // end.
        byte[] response = HttpHelper.requestWithMap(HttpHelper.HttpMethod.GET, this.activity.url, (Map) null, (HttpClient) null, (HttpClientFactory) null);
        if(response != null) {
            // Decoded with the platform default charset.
            String text = new String(response);
            try {
                config = new JSONObject(text);
                // The supplement_ keys carry values the activity collected itself, so parseQrCode
                // sees them next to the downloaded fields.
                config.put("supplement_ssid", this.activity.rawSsid);
                config.put("supplement_psk", this.activity.password);
                config.put("supplement_roomip", this.activity.roomIp);
            }
            catch(JSONException e) {
                e.printStackTrace();
                // Text that is not valid JSON ends the attempt before the bridge is touched.
                this.activity.showToast("二维码提供的信息有误");
                this.activity.runOnUiThread(new BindConfigFailedRunnable(this));
                return;
            }

            // the Wi-Fi password is masked before the config is logged
            Log.d("HanTao", "jsonConfig = " + config.toString().replace(JSONObject.quote(this.activity.password), "\"***\""));
            BindingParser.BindingInfo info = this.activity.parseQrCode(config.toString());
            if(info == null) {
                Log.e(ThunderBoxWelcomeAty.TAG, "参数错误");
                this.activity.runOnUiThread(new BindErrorToastAtyRunnable(this));
            }
            else {
                this.activity.qrInfo = info;
                // With UDP off the config switches to HTTP mode and its device name is cleared,
                // before configure reads it below.
                if(this.activity.udpOff) {
                    this.activity.qrInfo.config.httpMode = true;
                    this.activity.qrInfo.config.deviceName = null;
                }

                ServiceBridge bridge = ServiceBridge.getInstance(KtvDarenApplication.application);
                // The listener is set before the teardown and restart so that this attempt's
                // outcome reaches BindAtyResultCallback.
                bridge.setListener(new BindAtyResultCallback(this));
                int state = bridge.getState();
                // State 0 needs no teardown; state 6 is only reset; any other state is stopped,
                // announced as unbound and reset. Every non-zero path destroys the STBSession.
                if(state != 0) {
                    if(state == 6) {
                        bridge.reset();
                        STBSession.destroy();
                    }
                    else {
                        bridge.stop();
                        this.activity.sendBroadcast(new Intent(ServiceBridge.ACTION_UNBOUND));
                        bridge.reset();
                        STBSession.destroy();
                    }
                }

                bridge.configure(this.activity.qrInfo.config);
                bridge.startServer();
                // With UDP off no binding packet is sent; otherwise it goes out after startServer.
                if(!this.activity.isUdpOff()) {
                    Log.d(ThunderBoxWelcomeAty.TAG, "初始化UDP");
                    // Port 2008, using the parsed config's transIp and roomIp.
                    this.activity.sendBindingUdp(this.activity.qrInfo.config.transIp, this.activity.qrInfo.config.roomIp, 2008);
                }
                else {
                    Log.d(ThunderBoxWelcomeAty.TAG, "没有初始化UDP");
                }
            }
        }
        else {
            this.activity.runOnUiThread(new NetworkErrorToastRunnable(this));
        }
    }
}
