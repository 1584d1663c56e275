/*
 * Handles the gift-list API response for W2PListenerService. A success with code 1 stores the
 * string payload on the service and may forward it to the connected client. Other codes and
 * transport errors are only logged.
 */
package com.pelmezo.ktvdaren.services;

import android.util.Log;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

class WeixinGiftCallback extends ApiRequest2<REntity<String>> {

    final W2PListenerService service;

    WeixinGiftCallback(W2PListenerService service, RequestSpec spec) {
        super(spec);
        this.service = service;
    }

    @Override
    public void handleSuccess(REntity<String> entity) {
        Log.d(W2PListenerService.TAG, "FastJsonRequest:onSuccess");
        int code = entity.getCode();
        // Only code 1 stores the data. The data is sent at once only if apiClient is set and
        // connected.
        if (code == 1) {
            // presents is replaced only for code 1, so other codes and errors keep the previous
            // value on the service.
            service.presents = entity.getData();
            if (service.apiClient != null && service.apiClient.isConnected()) {
                service.sendPresents(service.presents);
            }
        } else {
            Log.d(W2PListenerService.TAG, "获取微信礼物失败");
        }
    }

    @Override
    public void handleError(VolleyError error, boolean parseError) {
        // Errors are only logged; presents and the client are left unchanged.
        Log.d(W2PListenerService.TAG, "error: " + error);
    }

}
