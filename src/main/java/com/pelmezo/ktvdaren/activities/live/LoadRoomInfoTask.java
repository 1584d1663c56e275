/*
 * Loads a room's details for the room-manage screen and fills its fields and views. loadRoomInfo
 * runs on the worker thread: it posts the encrypted room id, parses the XML reply into roomEntity,
 * and derives userId and counter. showRoomInfo runs on the UI thread: it validates what was
 * loaded, then copies the settings into the activity's fields and widgets.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.os.AsyncTask;
import android.view.View;

import com.pelmezo.ktvdarenlib.XMLHandler.XmlParser;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

/**
 * 获取房间信息task
 */
class LoadRoomInfoTask extends AsyncTask<Void, Void, Void> {
    final LiveRoomManageAty activity;

    LoadRoomInfoTask(LiveRoomManageAty activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadRoomInfo(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        showRoomInfo(result);
    }

    /**
     * Writes activity fields from the background thread, so they are complete only once
     * onPostExecute runs.
     */
    protected Void loadRoomInfo(Void... params) {
        byte[] content = HttpHelper.post("http://room.service.example/RoomService.aspx",
                new String[][]{{"op", "getroominfobyroom"},
                        {"room", activity.encryptedGroupId}});
        // A null reply leaves roomEntity unchanged, so any value from an earlier load survives.
        if (null != content) {
            activity.roomEntity = XmlParser.parseXml(LiveHomeEntity.class, content);
        }
        if (null != activity.roomEntity) {
            activity.userId = activity.roomEntity.getUserid();
        }
        // counter is always decrypted, even when the request failed; showRoomInfo treats 0 as
        // failure.
        activity.counter = UserService.decryptValue(activity.encryptedGroupId);

        // refreshRoomPic is called here on the worker thread, only on the first entry.
        if (activity.isFirstEntry) {
            activity.refreshRoomPic();
        }
        return null;
    }

    protected void showRoomInfo(Void result) {
        activity.dismissLoading();

        // Any missing piece (host id, room entity, or counter 0) shows a toast and leaves the
        // screen before any view is touched.
        if (null == activity.hostIDEncrypted || null == activity.roomEntity || 0 == activity.counter) {
            ToastUtils.showShort(activity.getBaseContext(),
                    "\u8bf7\u6c42\u623f\u95f4\u4fe1\u606f\u5931\u8d25\u3002\u3002\u3002Q^Q");
            activity.exitToRoom();
            return;
        }

        // The server's room id replaces the one sent, and the editable settings are copied so
        // later saves can compare them against roomEntity.
        activity.encryptedGroupId = activity.roomEntity.getRoomid();
        activity.maixuType = activity.roomEntity.getMaixutype();
        activity.speechInterval = activity.roomEntity.getSpeechinterval();
        activity.roomPassword = activity.roomEntity.getRoompwd();
        activity.roomIdText.setText(activity.counter + "");
        activity.roomNameText.setText(activity.roomEntity.getRoomname());

        // Only types 1, 2 and 3 are accepted; for example a stored type of 0 or 4 is shown as 1.
        if (1 != activity.maixuType
                && 2 != activity.maixuType
                && 3 != activity.maixuType) {
            activity.maixuType = 1;
        }

        activity.setSingMode(activity.maixuType, true);
        // The password row is shown and filled only for a non-null, non-empty password; otherwise
        // the layout keeps its state.
        if (activity.roomEntity.getRoompwd() != null
                && !"".equals(activity.roomEntity.getRoompwd())) { // 有密码
            activity.pwdLayout.setVisibility(View.VISIBLE);
            activity.passwordInput.setText(activity.roomEntity.getRoompwd());
            activity.pwdSwitch.setChecked(true);
        }
        // The label index comes from the server value, which for the settings just copied is the
        // same as speechInterval.
        int fIndex = activity.indexOfFrequency(activity.roomEntity.getSpeechinterval());
        activity.setThemeImage(activity.roomEntity.getRoompic());
        activity.showFrequencyLabel(fIndex);
    }
}
