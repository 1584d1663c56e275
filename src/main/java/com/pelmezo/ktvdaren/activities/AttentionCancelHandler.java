/*
 * Handles the server reply to an unfollow request started from AttentionFansTabActivity.
 * onResponse parses the XML into a CodeName and closes the activity's progress popup with a result
 * chosen from the code. On success it also broadcasts the change and resets the affected adapter
 * item; onTimeout only closes the popup. Both paths end by re-enabling the row view whose tag
 * equals the first extra argument, so that row's action works again whatever the outcome. onParse
 * only logs.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.pelmezo.ktvdaren.model.AttentionFansItemView;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.model.UserDetail;
import com.pelmezo.ktvdarenlib.util.AbstractCallback;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class AttentionCancelHandler extends AbstractCallback
    {
        /**
         * Sent as "userid", together with state 1, in the message-8 broadcast on success.
         */
        final int userId;
        /**
         * Replaced on each reply by the parsed CodeName, which may be null.
         */
        CodeName attentionInfo;
        final AttentionFansTabActivity activity;

        AttentionCancelHandler(AttentionFansTabActivity activity, int userId)
        {
            this.activity = activity;
            this.userId = userId;
        }

        @Override
        public void onParse(byte[] xml, Object... objects) {
            if(objects != null && objects.length>0){
                Logger2.log("AttentionFansTabActivityLOG", "取消中 HandleAsync  objecttag = "+objects[0]);
            }
        }

        @Override
        public void onTimeout(Object... objects)
        {
            Logger2.log("AttentionFansTabActivityLOG", "网络超时");
            if (activity.progressPopup != null)
            {
                activity.progressPopup.scheduleTryDismiss();
            }
            if(objects != null && objects.length>0){
                Logger2.log("AttentionFansTabActivityLOG", "取消中 网络超  objecttag = "+objects[0]);
            }
            if(objects != null && objects.length>0){
                Logger2.log("AttentionFansTabActivityLOG", " Timeout (Integer)objects[0] = "+(Integer)objects[0]);
                // objects[0] must be an Integer tag. For example, {42} finds the row view tagged
                // 42. A match of any other view type, or no match, is left alone. A non-Integer
                // first argument throws ClassCastException here, and onTimeout does not catch it.
                View view = activity.listView.findViewWithTag((Integer)objects[0]);
                if(null != view && view instanceof AttentionFansItemView) {
                    Logger2.log("AttentionFansTabActivityLOG", " Timeout 设置状态");
                    ((AttentionFansItemView) view).setmOperationEnable(true);
                }
            }
        }

        @Override
        public void onResponse(byte[] xml, Object... objects)
        {
            try
            {

                XmlParser<ResultStrHandler> parser=new XmlParser<ResultStrHandler>();
                ResultStrHandler handler = parser.parse(new ResultStrHandler(),xml);
                if (attentionInfo == null)
                {
                    attentionInfo = new CodeName();
                }
                attentionInfo = handler.getResult();

                if (null != attentionInfo) {
                    // Codes map to popup results as follows: 1 → dismiss(1), -1 → dismiss(-1) and
                    // 0 → dismiss(2). Any other code only schedules a dismiss attempt.
                    switch (attentionInfo.getCode())
                    {

                        case 1:
                        {
                            if (activity.progressPopup != null)
                            {
                                activity.progressPopup.dismiss(1);
                            }
                            // The flag is set before messages 2 and 8 are posted to
                            // BroadCastServer's handler.
                            activity.ignoreBroadcast = true;
                            BroadCastServer.handler.sendEmptyMessage(2);

                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("userid", userId);
                            bundle.putInt("state", 1);
                            msg.setData(bundle);
                            msg.what = 8;
                            BroadCastServer.handler.sendMessage(msg);

                            Logger2.log("AttentionFansTabActivityLOG", "attentionId = "
                                    +attentionInfo.getName());
                            // The reply's name carries the numeric id of the affected user.
                            // Non-numeric text throws NumberFormatException, and the catch below
                            // turns that into a scheduled popup dismiss, so the adapter update is
                            // skipped.
                            int attentionId = Integer.valueOf(attentionInfo.getName());
                            Logger2.log("AttentionFansTabActivityLOG", "attentionId value = "
                                    +attentionId);
                            // Only the visit count is reset. updateItem and the redraw run even
                            // when no item matches the id.
                            UserDetail user = activity.adapter.findByUserId(attentionId); //刷新 关注列表
                            if(null != user) {
                                user.setVisits(0);
                            }
                            activity.adapter.updateItem(user);
                            activity.adapter.notifyDataSetChanged();
                        }
                        break;
                        case -1:
                        {
                            if (activity.progressPopup != null)
                            {
                                activity.progressPopup.dismiss(-1);
                            }
                        }
                        break;
                        case 0:
                        {
                            if (activity.progressPopup != null)
                            {
                                activity.progressPopup.dismiss(2);
                            }
                        }
                        break;
                        default:
                        {
                            if (activity.progressPopup != null)
                            {
                                activity.progressPopup.scheduleTryDismiss();
                            }
                        }
                        break;
                    }
                }
                Logger2.log("AttentionFansTabActivityLOG", "取消关注货取返回数据 = "
                        + attentionInfo.getCode() +"   str = "+ attentionInfo.getName());

            }
            catch (Exception e)
            {
                // Any parse or conversion failure still lets the popup close on its schedule. The
                // row is re-enabled after this block either way.
                e.printStackTrace();
                if (activity.progressPopup != null)
                {
                    activity.progressPopup.scheduleTryDismiss();
                }
            }

            // Runs after both the success path and the exception path, in the same way as
            // onTimeout.
            if(objects != null && objects.length>0){
                Logger2.log("AttentionFansTabActivityLOG", "(Integer)objects[0] = "+(Integer)objects[0]);
                View view = activity.listView.findViewWithTag((Integer)objects[0]);
                if(null != view && view instanceof AttentionFansItemView) {
                    Logger2.log("AttentionFansTabActivityLOG", "设置状态");
                    ((AttentionFansItemView) view).setmOperationEnable(true);
                }
            }
        }
    }
