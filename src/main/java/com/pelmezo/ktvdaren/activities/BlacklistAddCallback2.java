/*
 * Handles the server's reply to a request that blacklists the user shown in PlaySongAty (its
 * userId). onResponse parses the XML body into a CodeName result, and the result's code picks a
 * short toast. Only code 1 goes further: it asks the resident service, if one is present, to
 * refresh friends, and it posts a what=8 message to BroadCastServer.handler carrying the user id
 * and state 2. Exceptions thrown while parsing are printed and swallowed, so no toast appears for
 * them. A timeout shows the network-timeout string.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.os.Message;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class BlacklistAddCallback2 extends AbstractTask {
    final PlaySongAty activity;
    CodeName status;

    BlacklistAddCallback2(PlaySongAty activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(byte[] data) {
        try {
            // Parsing happens here rather than in onParse, which is empty, so a malformed body
            // throws straight into the catch below.
            ResultStrHandler handler = new XmlParser<ResultStrHandler>().parse(new ResultStrHandler(), data);
            if (this.status == null) {
                this.status = new CodeName();
            }
            this.status = handler.getResult();
            // A null result, or a code other than -1, 0 or 1, falls through with no feedback.
            if (this.status != null) {
                switch (status.getCode()) {
                    case -1:
                        ToastUtils.showShort(activity, "该用户已在黑名单中");
                        break;
                    case 0:
                        ToastUtils.showShort(activity, "加入黑名单失败！");
                        break;
                    case 1: {
                        // The binder is read from the static application instance and may be null;
                        // the friend refresh is then skipped, but the toast and the broadcast
                        // still happen.
                        KtvdarenResidentServer.ServiceBinder residentService = ((KtvDarenApplication) KtvDarenApplication.application).residentService;
                        if (residentService != null) {
                            residentService.requestFriendUpdate();
                        }
                        ToastUtils.showShort(activity, "加入黑名单成功！");

                        // Receivers of what 8 get the user id with state 2. The remove callback
                        // sends state 1 and the follow callback sends state 0 under the same what.
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("userid", activity.userId);
                        bundle.putInt("state", 2);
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
