/*
 * Saves edited room settings and tells the room what changed. saveRoomInfo posts the given form
 * pairs and reads a result code from the XML reply, where 0 means success. On success it compares
 * the activity's new values with roomEntity, which still holds the old ones, and sends a signal
 * for each change. showSaveResult then copies the new values into roomEntity and always leaves the
 * screen.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.os.AsyncTask;

import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

/**
 * 保存房间信息的task
 */
class SaveRoomInfoTask extends AsyncTask<String[][], Void, Integer> {
    final LiveRoomManageAty activity;

    SaveRoomInfoTask(LiveRoomManageAty activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(String[][]... params) {
        return saveRoomInfo(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        showSaveResult(result);
    }

    protected Integer saveRoomInfo(String[][]... params) {
        // Defaults to 1, so no reply or no parsed result counts as failure.
        int opResult = 1;
        // params[0] is the full set of form pairs; any further arrays are ignored.
        byte[] content = HttpHelper.post("http://room.service.example/RoomService.aspx", params[0]);
        if (null != content) {
            XmlParser<ResultStrHandler> xmlParser = new XmlParser<ResultStrHandler>();
            ResultStrHandler handler = new ResultStrHandler();
            xmlParser.parse(handler, content);
            if (handler != null && handler.getResult() != null) {
                opResult = handler.getResult().getCode();
                if (0 == opResult) {
                    // Must run before showSaveResult writes the new values into roomEntity;
                    // otherwise every comparison would match and no signal would be sent.
                    if (activity.maixuType != activity.roomEntity.getMaixutype()) {
                        LiveMessageSender.sendSignalIntType4(activity.getBaseContext(), activity.encryptedGroupId, activity.maixuType);
                    }
                    if (activity.speechInterval != activity.roomEntity.getSpeechinterval()) {
                        LiveMessageSender.sendSignalIntType5(activity.getBaseContext(), activity.encryptedGroupId, activity.speechInterval);
                    }
                    // Password signal values: 1 when a password is added, 0 when one is removed, 2
                    // when a non-empty one changes; unchanged passwords send nothing.
                    if ("".equals(activity.roomEntity.getRoompwd()) && !activity.roomPassword.equals("")) {
                        LiveMessageSender.sendSignalIntType6(activity.getBaseContext(), activity.encryptedGroupId, 1);
                    } else if (!"".equals(activity.roomEntity.getRoompwd()) && activity.roomPassword.equals("")) {
                        LiveMessageSender.sendSignalIntType6(activity.getBaseContext(), activity.encryptedGroupId, 0);
                    } else if (!"".equals(activity.roomEntity.getRoompwd()) && !activity.roomPassword.equals("") && !activity.roomPassword.equals(activity.roomEntity.getRoompwd())) {
                        LiveMessageSender.sendSignalIntType6(activity.getBaseContext(), activity.encryptedGroupId, 2);
                    }
                }
            }
        }
        return opResult;
    }

    protected void showSaveResult(Integer opResult) {
        // The entity is updated only on success, and both branches exit to the room.
        if (0 == opResult) {
            ToastUtils.showShort(activity.getBaseContext(),
                    "\u4fdd\u5b58\u623f\u95f4\u4fe1\u606f\u6210\u529f");
            activity.roomEntity.setMaixutype(activity.maixuType);
            activity.roomEntity.setSpeechinterval(activity.speechInterval);
            activity.roomEntity.setRoompwd(activity.roomPassword);
            activity.exitToRoom();
        } else {
            ToastUtils.showShort(activity.getBaseContext(),
                    "\u4fdd\u5b58\u623f\u95f4\u4fe1\u606f\u5931\u8d25");
            activity.exitToRoom();
        }
    }
}
