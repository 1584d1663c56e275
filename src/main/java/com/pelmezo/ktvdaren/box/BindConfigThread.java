/*
 * Runs one binding attempt on a worker thread. It fetches the JSON at the activity's url, adds the
 * activity's SSID, password and room IP, and parses it into qrInfo. It then makes
 * BindResultCallback the ServiceBridge listener, clears any earlier session, configures and starts
 * the bridge, and sends a binding UDP packet whatever udpOff holds. Failures before the bridge
 * starts go back to the UI thread to restore the bind button.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Intent;
import android.util.Log;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdarenlib.network.HttpClientFactory;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.util.AppLog;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.command.ServiceBridge;

import java.util.Map;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

class BindConfigThread extends Thread {
    final ThunderBoxWelcomeAty activity;

    BindConfigThread(ThunderBoxWelcomeAty activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        byte[] response = HttpHelper.requestWithMap(HttpHelper.HttpMethod.GET, this.activity.url, (Map) null, (HttpClient) null, (HttpClientFactory) null);
        if(response != null) {
            String text = new String(response);
            // The raw response is logged before the supplement values are added to it.
            AppLog.debug("binding", "twoDCode = " + text);
            JSONObject config;
            try {
                config = new JSONObject(text);
                config.put("supplement_ssid", this.activity.rawSsid);
                config.put("supplement_psk", this.activity.password);
                config.put("supplement_roomip", this.activity.roomIp);
            }
            catch(JSONException e) {
                e.printStackTrace();
                AppLog.error("binding", e.getMessage());
                ToastUtils.showShort(this.activity, "二维码提供的信息有误");
                // Only showing the bind button is posted to the UI thread here; the toast above is
                // issued from this worker thread.
                this.activity.runOnUiThread(new BindRetryRunnable(this));
                return;
            }

            BindingParser.BindingInfo info = this.activity.parseQrCode(config.toString());
            if(info == null) {
                Log.e(ThunderBoxWelcomeAty.TAG, "参数错误");
                this.activity.runOnUiThread(new BindErrorToastRunnable(this));
            }
            else {
                this.activity.qrInfo = info;
                // UDP off switches the config to HTTP mode and clears its device name before
                // configure reads it.
                if(this.activity.udpOff) {
                    this.activity.qrInfo.config.httpMode = true;
                    this.activity.qrInfo.config.deviceName = null;
                }

                ServiceBridge bridge = ServiceBridge.getInstance(KtvDarenApplication.application);
                bridge.setListener(new BindResultCallback(this));
                // 0 skips teardown; 6 only resets the bridge; any other non-zero state is stopped,
                // broadcast as unbound and reset. Each non-zero path also destroys the STBSession.
                int state = bridge.getState();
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
                // Sent to port 2008 only after startServer has returned.
                this.activity.sendBindingUdp(this.activity.qrInfo.config.transIp, this.activity.qrInfo.config.roomIp, 2008);
            }
        }
        else {
            this.activity.runOnUiThread(new BindFailedToastRunnable(this));
        }
    }
}
