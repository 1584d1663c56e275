/*
 * Handles the server's reply to a blacklist removal, mirroring the add callback. onResponse parses
 * the XML body into a CodeName and shows a toast for code -1 (user not in the blacklist), 0
 * (failure) and 1 (success). On success it also posts a what=8 message to BroadCastServer.handler
 * with the user id and state 1. Unlike the add case, it does not ask the resident service to
 * refresh friends. Parse exceptions are printed and swallowed, and a timeout shows the
 * network-timeout string.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.os.Message;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class BlacklistRemoveCallback2 extends AbstractTask {
    final PlaySongAty activity;
    CodeName status;

    BlacklistRemoveCallback2(PlaySongAty activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(byte[] data) {
        try {
            ResultStrHandler handler = new XmlParser<ResultStrHandler>().parse(new ResultStrHandler(), data);
            if (this.status == null) {
                this.status = new CodeName();
            }
            this.status = handler.getResult();
            // A null result, or any code other than -1, 0 or 1, is ignored silently.
            if (this.status != null) {
                int code = status.getCode();
                switch (code) {
                    case -1:
                        ToastUtils.showShort(activity, "该用户不在黑名单中");
                        break;
                    case 0:
                        ToastUtils.showShort(activity, "移除黑名单失败！");
                        break;
                    case 1: {
                        ToastUtils.showShort(activity, "移除黑名单成功！");
                        // The bundle's "userid" is read from the activity when the reply arrives,
                        // not when the request was made.
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("userid", activity.userId);
                        bundle.putInt("state", 1);
                        msg.setData(bundle);
                        msg.what = 8;
                        BroadCastServer.handler.sendMessage(msg);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onParse(byte[] data) {
    }

    @Override
    public void onTimeout() {
        ToastUtils.showShort(activity, activity.getResources().getString(R.string.network_timeout));
    }
}
