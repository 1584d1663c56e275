/*
 * Handles the reply to removing the song owner from the blacklist, in the same way as
 * BlacklistAddCallback. onResponse parses the reply with ResultStrHandler and picks a toast from
 * its code. Codes -1 and 0 only show a message. Code 1 also posts message 8 to BroadCastServer
 * with the owner id and state 1, but it does not ask the resident service for a friend update.
 * Exceptions are printed and swallowed, and a timeout shows the network timeout string.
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

class BlacklistRemoveCallback extends AbstractTask {
    final MyFavoratePlaySongActivity activity;

    CodeName result;

    BlacklistRemoveCallback(MyFavoratePlaySongActivity songActivity) {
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
            // Null results and codes outside -1, 0 and 1 fall through with no toast.
            if (result != null)
                switch (result.getCode()) {
                case -1:
                    ToastUtils.showShort(activity, "\u8BE5\u7528\u6237\u4E0D\u5728\u9ED1\u540D\u5355\u4E2D");
                    return;

                case 0:
                    ToastUtils.showShort(activity, "\u79FB\u9664\u9ED1\u540D\u5355\u5931\u8D25\uFF01");
                    return;

                case 1:
                    ToastUtils.showShort(activity, "\u79FB\u9664\u9ED1\u540D\u5355\u6210\u529F\uFF01");
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("userid", activity.songOwnerId);
                    // State 1 sets this broadcast apart from the add (2) and follow (0) broadcasts
                    // sent with the same code.
                    bundle.putInt("state", 1);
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
