/*
 * Handles the reply to the daily task request sent by NetworkErrorHandler.checkDailyTask. On a
 * result of 1 it shows a reward toast with the returned points and has the handler record the task
 * as done today.
 */
package com.pelmezo.ktvdaren.util;

import android.content.Context;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.model.TaskStatsEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.Logger2;

class DailyTaskCallback extends ApiRequest2<REntity<TaskStatsEntity>> {
    /**
     * These hold the values checkDailyTask passed in, so the success path reaches the same
     * handler, context and task type.
     */
    final NetworkErrorHandler handler;
    final Context context;
    final int taskType;

    DailyTaskCallback(NetworkErrorHandler handler, RequestSpec spec,
            Context context, int taskType) {
        super(spec);
        this.handler = handler;
        this.context = context;
        this.taskType = taskType;
    }

    @Override
    public void handleSuccess(REntity<TaskStatsEntity> response) {

        int result = response.getResult();
        TaskStatsEntity data = response.getData();
        data.getName();
        int kpoint = data.getKpoint();
        Logger2.log(handler.tag, "contextFirst= " + context + "result= " + result);
        // Only result 1 counts; any other value leaves today unmarked, so a later checkDailyTask
        // asks again.
        if (result == 1) {
            KcoinToast.show(context, KcoinToast.ToastType.TASK, kpoint);
            Logger2.log(handler.tag, "context= " + context);
            handler.markTodayDone(context, taskType);
        }

    }

    /**
     * Errors are dropped without marking the day, which leaves the task open for the next check.
     */
    @Override
    public void handleError(VolleyError error, boolean cached) {
    }

}
