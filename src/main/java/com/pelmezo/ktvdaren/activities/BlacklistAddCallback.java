/*
 * Handles the server reply to adding the song owner to the blacklist. The reply is parsed inside
 * onResponse with ResultStrHandler, since onParse is empty. Codes -1 and 0 only show a toast. Code
 * 1 also asks the resident service to refresh friends, then posts message 8 to BroadCastServer
 * with the owner id and state 2. Any exception while parsing or handling is printed and otherwise
 * ignored.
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

class BlacklistAddCallback extends AbstractTask {
    final MyFavoratePlaySongActivity activity;

    CodeName result;

    BlacklistAddCallback(MyFavoratePlaySongActivity songActivity) {
        super();
        activity = songActivity;
    }

    @Override
    public void onResponse(byte data[]) {
        try {
            ResultStrHandler handler = (ResultStrHandler) (new XmlParser()).parse(new ResultStrHandler(), data);
            if (result == null)
                result = new CodeName();
            result = handler.getResult();
            // A null result, or a code other than -1, 0 or 1, shows nothing.
            if (result != null)
                switch (result.getCode()) {
                case -1:
                    ToastUtils.showShort(activity, "\u8BE5\u7528\u6237\u5DF2\u5728\u9ED1\u540D\u5355\u4E2D");
                    return;

                case 0:
                    ToastUtils.showShort(activity, "\u52A0\u5165\u9ED1\u540D\u5355\u5931\u8D25\uFF01");
                    return;

                case 1:
                    KtvDarenApplication application = (KtvDarenApplication) KtvDarenApplication.application;
                    KtvdarenResidentServer.ServiceBinder binder = application.residentService;
                    // The binder can be null; then only the friend refresh is skipped, and the
                    // toast and broadcast still go out.
                    if (binder != null)
                        binder.requestFriendUpdate();
                    ToastUtils.showShort(activity, "\u52A0\u5165\u9ED1\u540D\u5355\u6210\u529F\uFF01");
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("userid", activity.songOwnerId);
                    // State 2 goes with a successful add; BlacklistRemoveCallback sends 1 and
                    // FollowCallback sends 0 with the same message code 8.
                    bundle.putInt("state", 2);
                    message.setData(bundle);
                    message.what = 8;
                    BroadCastServer.handler.sendMessage(message);
                    return;
                }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onParse(byte data[]) {
    }

    @Override
    public void onTimeout() {
        ToastUtils.showShort(activity, activity.getResources().getString(R.string.network_timeout));
    }
}
