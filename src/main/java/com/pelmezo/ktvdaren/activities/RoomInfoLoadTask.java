/*
 * Encrypts the user id in the background into activity.encryptedUserId. Then it either reports
 * failure, starts a room lookup, or opens the current room.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class RoomInfoLoadTask extends CompatAsyncTask {
    final HomeGroupActivity.LiveEntryRunnable holder;

    RoomInfoLoadTask(HomeGroupActivity.LiveEntryRunnable homeGroupActivity) {
        holder = homeGroupActivity;
    }

    @Override
    protected Object doInBackground(Object... userInfo) {
        holder.activity.encryptedUserId = UserService.encryptValue(holder.activity.userId);
        // The return value is not used; the outcome travels through encryptedUserId.
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // A null id hides loading and shows a toast, and no room is opened.
        if (holder.activity.encryptedUserId == null) {
            holder.activity.hideLoading();
            ToastUtils.showShort(holder.activity.getBaseContext(), "获取房间信息失败，请稍候再试");
            return;
        }
        String roomId = holder.activity.getLiveRoomIdIfStarted();
        // An empty id starts the lookup task without hiding loading. Any other id, including null,
        // goes to openLiveRoom.
        if ("".equals(roomId)) {
            holder.activity.startRoomLookupTask();
        } else {
            holder.activity.hideLoading();
            AppCleanup.release();
            holder.activity.openLiveRoom(roomId, holder.activity.encryptedUserId);
        }
    }
}
