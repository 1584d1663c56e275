/*
 * Network task for an event signup from EventActivityGroup. All the work is done in onResponse,
 * which parses the XML reply with ResultStrHandler into a CodeName and shows a long toast chosen
 * by its code. onParse is empty, and a timeout shows the network timeout toast.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class SignUpCallback extends AbstractTask {
        final EventActivityGroup activity;
        CodeName entity;

        SignUpCallback(EventActivityGroup activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(byte[] result) {

            try {
                XmlParser<ResultStrHandler> p = new XmlParser<ResultStrHandler>();
                ResultStrHandler handler = new ResultStrHandler();
                handler = p.parse(handler, result);
                if (entity == null) {
                    entity = new CodeName();
                }
                // The CodeName created just above is replaced by the parser's result.
                entity = handler.getResult();
                // Codes 0 to 4 mean failed, signed up, already signed up, not started yet and
                // already ended. Any other code shows nothing.
                switch (entity.getCode()) {
                    case 0:
                        ToastUtils.showLong(activity, "很抱歉，报名失败");
                        break;
                    case 1:
                        ToastUtils.showLong(activity, "恭喜您，报名成功");
                        break;
                    case 2:
                        ToastUtils.showLong(activity, "您已参加此活动,不能重复报名");
                        break;
                    case 3:
                        ToastUtils.showLong(activity, "很抱歉，活动尚未开始，请耐心等待！");
                        break;
                    case 4:
                        ToastUtils.showLong(activity, "很抱歉，本活动已经结束啦～");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTimeout() {
            ToastUtils.showLong(activity, activity.getResources().getString(R.string.network_timeout));
        }

        @Override
        public void onParse(byte[] result) {
        }
    }
