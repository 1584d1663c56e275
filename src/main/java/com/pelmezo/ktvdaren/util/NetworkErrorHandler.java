/*
 * Decides, once per user, task type and calendar day, whether to ask the server about a daily task
 * reward. checkDailyTask compares today's date with the one stored in the daystask_time
 * preferences. When they differ for a logged-in user, it sends a request answered by
 * DailyTaskCallback. That callback calls markTodayDone, which writes today's date through the
 * editor checkDailyTask saved, so checkDailyTask must have run first on this instance.
 */
package com.pelmezo.ktvdaren.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.model.TaskStatsEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.Logger2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NetworkErrorHandler {
	public static final String ACTION_KCOIN_CHANGED = NetworkErrorHandler.class.getName()
            + ".kcoinChanged";
    final String tag = getClass().getSimpleName();

    private String lastDate;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private NetworkErrorHandler() {
    }

    private static class InstanceHolder {
        /**
         * Built when InstanceHolder is first loaded, which happens once, on the first getInstance
         * call.
         */
        private static NetworkErrorHandler instance = new NetworkErrorHandler();
    }

    public static NetworkErrorHandler getInstance() {
        return InstanceHolder.instance;
    }

    @SuppressLint("SimpleDateFormat")
    public void checkDailyTask(Context context, int taskType) {
        int uid = AccountManager.getInstance().getCurrentUid(context);
        prefs = context.getSharedPreferences("daystask_time", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The key joins uid and task type as text: uid 42 with task 2 gives "422". A missing key
        // yields the empty string, which never equals a date.
        lastDate = prefs
                .getString("" + uid + taskType, "");
        Logger2.log(tag, "当前日期是：" + lastDate);

        // Dates compare as yyyy-MM-dd strings in the device's default time zone, so the check
        // resets at local midnight.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date());

        // A uid of 0 skips the request, as does a date already recorded for today.
        if (!currentDate.equals(lastDate) && uid != 0) {
            RequestSpec spec = ApiRequests.getTaskStats(uid, taskType);
            ApiRequest2<REntity<TaskStatsEntity>> request = new DailyTaskCallback(
                    this, spec, context, taskType);
            // 2500 ms initial timeout, up to 2 retries, backoff multiplier 1.
            request.setRetryPolicy(new DefaultRetryPolicy(2500, 2, 1f));
            request.dispatch(getClass().getName());
        }
    }

    @SuppressLint("SimpleDateFormat")
    public void markTodayDone(Context context, int taskType) {
        int uid = AccountManager.getInstance().getCurrentUid(context);
        String todayStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Writes through the editor stored by the last checkDailyTask. The uid is read again here,
        // so the date lands under whoever is logged in now.
        prefsEditor.putString("" + uid + taskType, todayStr);
        prefsEditor.commit();
    }
}
