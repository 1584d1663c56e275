/*
 * Loads a live room and joins it off the UI thread, then either builds the room screen or shows a
 * failure toast and finishes the activity. doInBackground writes its results straight into fields
 * of the LiveRoomAty it was given, such as roomInfo, liveId, hostId, chatSession, songSession and
 * rtmpConfig, and into its own room, adminIds and mutedIds. onPostExecute reads those same fields
 * back to decide whether entry succeeded. The back key stays disabled from onPreExecute until
 * onPostExecute runs. doInBackground checks for cancellation between steps, and a cancel seen
 * right after a join calls quitRoom.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.message.MessageGroup;
import com.pelmezo.ktvdarenlib.util.RemoteLogger;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.List;

class EnterRoomTask2 extends AsyncTask<Void, Integer, Integer> {
    final LiveRoomAty activity;
    /**
     * Room snapshot from LiveSession.fetchRoomInfo, fetched again after a join; it must be
     * non-null for onPostExecute to take the success path.
     */
    MessageGroup room;
    private boolean done = false;
    /**
     * adminIds and mutedIds are filled only when the RTMP account type is 1. onPostExecute passes
     * them to setBlacklist and setWhitelist, so they are null in every other case.
     */
    private List<String> adminIds;
    private List<String> mutedIds;

    EnterRoomTask2(LiveRoomAty activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.backDisabled = true; /// 任务未完成不允许返回

    }

    public boolean isTaskCancelled() {
        return isCancelled();
    }

    /**
     * The result r is a code for the failure toast and stays null on most failures. It becomes 231
     * when a non-owner finds nobody in the room, 66081 when joinRoom returns that code, and
     * deleteRoom's result when the owner enters an empty room. On success the value is not read.
     */
    @Override
    protected Integer doInBackground(Void... params) {
        Integer r = null;
        room = LiveSession.fetchRoomInfo(activity.roomId);
        // Nothing below runs unless the room snapshot loaded and accountUser is set; the user id
        // itself is read from loginUser.
        if (room != null && activity.accountUser != null) {
            String currentUserId = activity.loginUser.getEncryptuserid();
            // Only non-owners go through enqueueIfNecessary, and they do so before the room info
            // is fetched.
            if (!activity.isOwner()) {
                activity.enqueueIfNecessary(room, currentUserId);
            }
            activity.roomInfo = activity.fetchRoomInfo();
            // An owner entering a room with zero people clears its live state and deletes it. This
            // path leaves hostIdEncrypted and the sessions unset, so onPostExecute always shows a
            // toast and finishes.
            if (activity.roomInfo != null && activity.roomInfo.getPeopletotal() == 0 && activity.isOwner()) {
                activity.clearRoomLiveState();
                r = activity.deleteRoom();
            } else if (activity.roomInfo != null && activity.roomInfo.getPeopletotal() == 0) {
                r = 231;
            } else if (activity.roomInfo != null && activity.roomInfo.getPeopletotal() != 0) {
                // Entry continues only if the host id is present and both decrypted ids are
                // non-zero; a zero from decryptValue counts as failure and leaves r null.
                activity.hostIdEncrypted = activity.roomInfo.getEncryptCreater();
                if (activity.hostIdEncrypted != null && !isTaskCancelled()) {
                    activity.liveId = UserService.decryptValue(activity.roomId);
                    if (activity.liveId != 0 && !isTaskCancelled()) {
                        activity.hostId = UserService.decryptValue(activity.hostIdEncrypted);
                        if (activity.hostId != 0 && !isTaskCancelled()) {
                            if (!isTaskCancelled()) {
                                // Messages of style 5 are cleared before this room's chat and song
                                // contacts are saved.
                                IMDatabaseHelper.deleteStyleFiveMessages(activity.getBaseContext());
                                // 用户尚未在房间内时先加入房间
                                if (!activity.roomManager.containsUser(room, currentUserId)) {
                                    if (isTaskCancelled()) {
                                        return r;
                                    }
                                    // Any non-zero join result aborts the task. Only 66081 is kept
                                    // so the "room full" toast can show; every other code leaves r
                                    // null and gives the generic toast.
                                    int ret = activity.joinRoom(currentUserId, activity.roomId);
                                    if (ret != 0) {
                                        if (ret == 66081) {
                                            r = 66081;
                                        }
                                        return r;
                                    }
                                    // The first re-fetch confirms the join before the cancel
                                    // check, so a task cancelled at this point quits the room it
                                    // just joined.
                                    room = LiveSession.fetchRoomInfo(activity.roomId);
                                    if (room == null)
                                        return r;
                                    if (isTaskCancelled()) {
                                        activity.quitRoom(currentUserId);
                                        return r;
                                    }
                                    // The second fetch supplies itemCount as the new people total,
                                    // so the count includes the user who just joined.
                                    room = LiveSession.fetchRoomInfo(activity.roomId);
                                    if (room == null)
                                        return r;
                                    activity.roomInfo.setPeopletotal(room.itemCount());
                                }
                                if (!isTaskCancelled()) {
                                    // Saves contacts of types 7 and 8 under roomId. Both must come
                                    // back non-null, or nothing further runs and onPostExecute
                                    // reports failure.
                                    activity.chatSession = IMDatabaseHelper.saveContact(activity.getBaseContext(), 7, activity.roomId,
                                            null, null, null, null, 0.0);
                                    activity.songSession = IMDatabaseHelper.saveContact(activity.getBaseContext(), 8, activity.roomId,
                                            null, null, null, null, 0.0);

                                    if (activity.chatSession != null && activity.songSession != null) {
                                        if (isTaskCancelled()) {
                                            // Nulling roomInfo makes the success check in
                                            // onPostExecute fail.
                                            activity.roomInfo = null;
                                        } else {
                                            // room.isSelectedKey and room.hasPending for the
                                            // current user fill the creator and admin flags of the
                                            // entry signal.
                                            LiveMessageSender.sendSignalType1(activity.getBaseContext(), activity.roomId, room.isSelectedKey(currentUserId), room.hasPending(currentUserId), null);
                                            if (activity.isOwner() && TextUtils.isEmpty(activity.roomInfo.getRoompic())) {
                                                activity.syncThemePic();
                                            }

                                            if (!activity.isOwner()) {
                                                activity.reportRoomClick();
                                                activity.recordVisit();
                                            }

                                            // A null rtmpConfig leaves the task on the failure
                                            // path even though the room was joined and both
                                            // contacts were saved.
                                            activity.rtmpConfig = activity.fetchRtmpConfig();
                                            if (activity.rtmpConfig != null) {
                                                activity.accountType = activity.rtmpConfig.getType();
                                                if (activity.accountType == 1) {
                                                    adminIds = activity.fetchPushSuggestions();
                                                    mutedIds = activity.fetchGetSuggestions();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return r;
    }

    @Override
    protected void onPostExecute(Integer r) {
        // These three steps run first on both paths, so the back key and the loading views are
        // always restored.
        activity.backDisabled = false;
        activity.hideRoomLayout();
        activity.hideLoadingAnim();

        // Entry succeeds only if all six values are non-null; otherwise r picks the toast before
        // the activity finishes. Example: r 66081 shows "room full", r 230 shows the restore
        // message only to the owner (a non-owner gets the generic one), and r 231 shows "room
        // unavailable".
        if (activity.rtmpConfig == null || activity.hostIdEncrypted == null || activity.roomInfo == null || room == null || activity.chatSession == null
                || activity.songSession == null) { // 不可以继续的情况
            if (r != null) {
                if (r == 66081) {
                    ToastUtils.showShort(activity.getBaseContext(), "房间已满,先去别的房间看看吧...");
                } else if (r == 230 && activity.isOwner()) {
                    ToastUtils.showLong(activity.getBaseContext(), "亲，您的房间出了点状况，请再次进入房间自动恢复");
                } else if (r == 231) {
                    ToastUtils.showShort(activity.getBaseContext(), "房间暂时不可用，先去别的房间看看吧...");
                } else {
                    ToastUtils.showShort(activity.getBaseContext(), "获取房间信息失败，稍后再来试试吧...");
                }
            }
            else {
                ToastUtils.showShort(activity.getBaseContext(), "获取房间信息失败，稍后再来试试吧...");
            }
            activity.finish();
        } else {
            // The room is given to roomManager first because the next steps read its title. The
            // fragments are added before the pager adapter is told its data changed.
            activity.roomManager.setRoomInfo(room);
            activity.bindTopViewListeners();
            activity.roomInfo.setRoomname(activity.roomManager.getTitle());
            activity.topView.getTvRoomName().setText(activity.roomInfo.getRoomname());
            activity.topView.getTvRoomID().setText("ID:" + activity.liveId);
            activity.addChatFragment();
            activity.addSongFragment();
            activity.addMicFragment();
            activity.registerRoomReceiver();
            activity.pagerAdapter.notifyDataSetChanged();

            activity.roomManager.setBlacklist(adminIds);
            activity.roomManager.setWhitelist(mutedIds);

            // Recorded only on a successful entry.
            activity.roomManager.setLastRoomId(activity.roomId);

            activity.scheduleRefresh();

            String usrId = activity.accountUser == null ? null : activity.accountUser.getEncryptuserid();
            // Logs the entry remotely only when RemoteLogger allows it for this room and user.
            if (usrId != null && RemoteLogger.isLoggable(activity, activity.roomId, usrId)) {
                RemoteLogger.log(activity, activity.roomId, usrId, "[LIVE] enter room, userid = " + usrId);
            }
        }
    }
}
