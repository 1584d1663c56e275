/*
 * Parses the XML reply to a cancel-follow request on the blacklist screen and turns its result
 * code into a dismiss code for the activity's progressDialog. On success it also sends two
 * messages to BroadCastServer.handler: what 2 with no data, and what 8 carrying the user id and
 * state 1. After a reply or a timeout, it looks up the row view tagged with objects[0] and
 * re-enables that row's operation button.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.pelmezo.ktvdaren.model.AttentionFansItemView;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.util.AbstractCallback;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.XmlParser;

/**
 * Handles the server reply to cancelling a follow. It reports the result code to progressDialog
 * and always re-enables the row's action button.
 */
class CancelAttentionCallback2 extends AbstractCallback {

    final MoreBlacklistActivity activity;
    CodeName result;
    /**
     * The user whose follow is cancelled; this id is sent in the what-8 message.
     */
    final int userId;
    CancelAttentionCallback2(MoreBlacklistActivity activity, int userId)
    {
        super();
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void onResponse(byte[] data, Object... objects) {
        try {
            ResultStrHandler handler = new ResultStrHandler();
            XmlParser<ResultStrHandler> xmlParser = new XmlParser<ResultStrHandler>();
            handler = xmlParser.parse(handler, data);
            if (result == null) {
                result = new CodeName();
            }
            result = handler.getResult();
            // Server code 1 becomes dismiss code 1, -1 stays -1, and 0 becomes 5. These are the
            // same values RemoveBlacklistCallback.onDispose turns into toasts. Any other code
            // leaves the dialog open.
            if (result != null)
                switch (result.getCode()) {
                case 1://取消关注成功
                    if(activity.progressDialog != null)
                        activity.progressDialog.dismiss(1);
                    
                    // Only the success branch notifies BroadCastServer and calls dismissProgress.
                    BroadCastServer.handler.sendEmptyMessage(2);
                    Message message = new Message();
                    Bundle b = new Bundle();// 存放数据
                    b.putInt("userid", userId); 
                    b.putInt("state", 1);
                    message.setData(b);
                    message.what = 8;
                    BroadCastServer.handler.sendMessage(message);
                    activity.dismissProgress();
                    break;
                case -1:
                    if(activity.progressDialog != null)
                        activity.progressDialog.dismiss(-1);
                    break;
                case 0://取消关注失败
                    if(activity.progressDialog != null)
                        activity.progressDialog.dismiss(5);
                    break;
                }
            Logger2.log(activity.logTag, "取消关注货取返回数据 = " + result.getCode() + "   str = " + result.getName());
            
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure force-dismisses the dialog instead of passing it a result code.
            if(activity.progressDialog != null)
                activity.progressDialog.forceDismiss();
        }
        
        // This runs after the try/catch, so the row is re-enabled on success and on failure alike.
        // objects[0] must be the Integer tag set on the row view. A missing row, or one that is
        // not an AttentionFansItemView, is skipped.
        if(objects != null && objects.length >0)
        {
            Logger2.log(activity.logTag, "(Integer)objects[0] = "+(Integer)objects[0]);
            View itemView = activity.listView.findViewWithTag((Integer)objects[0]);
            if(itemView != null && itemView instanceof AttentionFansItemView)
            {
                Logger2.log(activity.logTag, "设置状态");
                AttentionFansItemView accountItemView = (AttentionFansItemView)itemView;
                accountItemView.setmOperationEnable(true);
            }
        }
    }
    
    /**
     * Parsing is done inside onResponse, so this hook is left empty.
     */
    @Override
    public void onParse(byte[] data,Object... objects)
    {
        
    }

    @Override
    public void onTimeout(Object... objects) {
        // A timeout carries no result code, so the dialog is force-dismissed and the row is
        // re-enabled the same way as in onResponse.
        Logger2.log(activity.logTag, "网络超时");
        if(objects != null && objects.length >0)
        {
            Logger2.log(activity.logTag, "网络超时 objecttag = " + objects[0]);
        }
        if(activity.progressDialog != null)
            activity.progressDialog.forceDismiss();

        if(objects != null && objects.length >0)
        {
            Logger2.log(activity.logTag, " Timeout (Integer)objects[0] = "+(Integer)objects[0]);
            View itemView = activity.listView.findViewWithTag((Integer)objects[0]);
            if(itemView != null && itemView instanceof AttentionFansItemView)
            {
                Logger2.log(activity.logTag, " Timeout 设置状态");
                AttentionFansItemView accountItemView = (AttentionFansItemView)itemView;
                accountItemView.setmOperationEnable(true);
            }
        }
    }
}
