/*
 * Handles the server reply to removing a user from the blacklist, started from
 * AttentionFansTabActivity. onResponse parses the XML into a SearchHint, schedules the progress
 * popup to close and picks a toast from the hint id. On success it also posts BroadCastServer
 * messages 2 and 8 and zeroes the matching adapter item's age, visits and score total. onTimeout
 * only schedules the popup to close. Both paths end by re-enabling the row view tagged with the
 * first extra argument.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.pelmezo.ktvdaren.model.SearchPersonItemView;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultHandler;
import com.pelmezo.ktvdarenlib.model.SearchHint;
import com.pelmezo.ktvdarenlib.model.UserDetail;
import com.pelmezo.ktvdarenlib.util.AbstractCallback;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class RemoveBlacklistHandler extends AbstractCallback
    {
        /**
         * Sent as "userid", together with state 1, in the success broadcast.
         */
        final int userId;
        /**
         * Replaced on each reply by the parsed SearchHint, which may be null.
         */
        SearchHint removeInfo;
        final AttentionFansTabActivity activity;

        RemoveBlacklistHandler(AttentionFansTabActivity activity, int userId)
        {
            this.activity = activity;
            this.userId = userId;
        }

        @Override
        public void onParse(byte[] xml, Object... objects) {

        }


        @Override
        public void onTimeout(Object... objects)
        {
            Logger2.log("AttentionFansTabActivityLOG", "网络超时");
            if(objects != null && objects.length>0 ){
                Logger2.log("AttentionFansTabActivityLOG", "网络超时 objecttag = "+objects[0]);
            }
            if (activity.progressPopup != null)
            {
                activity.progressPopup.scheduleTryDismiss();
            }
            if(objects != null && objects.length>0){
                Logger2.log("AttentionFansTabActivityLOG", " Timeout (Integer)objects[0] = "+(Integer)objects[0]);
                // objects[0] must be an Integer. For example, {7} looks up the row tagged 7, and
                // only a SearchPersonItemView match is re-enabled.
                View view = activity.listView.findViewWithTag((Integer)objects[0]);
                if(null != view && view instanceof SearchPersonItemView) {
                    Logger2.log("AttentionFansTabActivityLOG", " Timeout 设置状态");
                    ((SearchPersonItemView) view).setmOperationEnable(true);
                }
            }
        }

        @Override
        public void onResponse(byte[] xml, Object... objects)
        {
            try
            {

                XmlParser<ResultHandler> parser=new XmlParser<ResultHandler>();
                ResultHandler handler = parser.parse(new ResultHandler(),xml);

                if (removeInfo == null)
                {
                    removeInfo = new SearchHint();
                }
                removeInfo = handler.getResult();
                // Unlike AttentionCancelHandler, this schedules the popup to close before the hint
                // id is read, so it happens for every outcome, including a null result.
                if (activity.progressPopup != null)
                {
                    activity.progressPopup.scheduleTryDismiss();
                }
                if (null != removeInfo) {
                    // Hint id 1 means success, -1 means the user was not in the blacklist and 0
                    // means failure. Any other id shows no toast.
                    switch (removeInfo.getHintId())
                    {
                        case 1:
                        {
                            ToastUtils.showShort(activity,"移除成功！");

                            // Set before messages 2 and 8 go to BroadCastServer's handler.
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
                                    +removeInfo.getHintType());
                            // The hint type carries the row's numeric attention id. Non-numeric
                            // text throws NumberFormatException, which is caught below, so no
                            // adapter update happens.
                            int attentionId = Integer.valueOf(removeInfo.getHintType());
                            Logger2.log("AttentionFansTabActivityLOG", "attentionId value = "
                                    +attentionId);
                            // The lookup uses the attention id, not userId. updateItem and the
                            // redraw run even if no item matched.
                            UserDetail v = activity.adapter.findByAttentionId(attentionId); //刷新 关注列表
                            if(null != v) {
                                v.setAge(0);
                                v.setVisits(0);
                                v.setScoreTotal(0);
                            }
                            activity.adapter.updateItem(v);
                            activity.adapter.notifyDataSetChanged();
                        }
                        break;
                        case -1:
                        {
                            ToastUtils.showShort(activity,"黑名单中没有该用户");

                        }
                        break;
                        case 0:
                        {
                            ToastUtils.showShort(activity,"移除失败");

                        }
                        break;
                        default:
                        break;
                    }
                }
                Logger2.log("AttentionFansTabActivityLOG", "取消关注货取返回数据 = "
                        + removeInfo.getHintId() +"   str = "+ removeInfo.getHintText());

            }
            catch (Exception e)
            {
                e.printStackTrace();
                // A parse or number failure still schedules the popup to close.
                if (activity.progressPopup != null)
                {
                    activity.progressPopup.scheduleTryDismiss();
                }
            }

            // Runs whether the reply succeeded or threw, so the row's action is usable again
            // whenever its view is still found.
            if(objects != null && objects.length>0){
                Logger2.log("AttentionFansTabActivityLOG", "(Integer)objects[0] = "+(Integer)objects[0]);
                View view = activity.listView.findViewWithTag((Integer)objects[0]);
                if(null != view && view instanceof SearchPersonItemView) {
                    Logger2.log("AttentionFansTabActivityLOG", "设置状态");
                    ((SearchPersonItemView) view).setmOperationEnable(true);
                }
            }
        }
    }
