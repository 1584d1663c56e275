/*
 * Static queries on ActivityManager. isServiceRunning looks for a running service with the given
 * class name. isAppForeground reports whether this app's package owns the top activity of any of
 * the first 30 running tasks.
 */
package com.pelmezo.ktvdaren.services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class ServiceUtils {

    public static boolean isServiceRunning(Context context,
                                           String serviceName) {
        boolean result = false;
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : services) {
            // The OR keeps a match once found; a null serviceName always yields false.
            result |= serviceName != null
                    && serviceName.equals(service.service.getClassName());
        }
        return result;
    }

    public static boolean isAppForeground(Context context) {
        boolean result = false;
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> tasks = activityManager
                .getRunningTasks(30);
        // An empty task list returns false without touching the package manager.
        if (tasks.size() > 0) {
            final PackageManager pm = context.getPackageManager();
            PackageInfo pi;
            try {
                pi = pm.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                pi = null;
            }
            // If the package lookup throws, an empty package name is compared instead.
            String pkgName = pi == null ? "" : pi.packageName;
            for (int i = 0; i < tasks.size(); ++i) {
                // Any listed task counts, not only the first one, so an app with an activity on
                // top of any of the 30 tasks returns true.
                if (tasks.get(i).topActivity.getPackageName().equals(pkgName)) {
                    result = true;
                }
            }
        }
        return result;
    }
}
