/*
 * Runs one song-picking flow at a time through static state. startPicking opens
 * ChanggeActivityGroup with a target string, activities shown during the flow register with
 * pushActivity, and finishPicking closes all of them and hands the chosen track to the callback.
 * Calls outside an active flow are ignored or return null.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelmezo.ktvdaren.activities.ChanggeActivityGroup;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;

import java.util.Stack;

public class PickingManager {
    
    /**
     * 选曲回调接口
     */
    public interface PickCallback {
        public void onPicked(AccompanyTrack accompany);
    }
    
    public static final String TAG = PickingManager.class.getSimpleName();

    /**
     * True between a successful startPicking and finishPicking; guards every other method.
     */
    private static boolean picking;
    /**
     * Created on first use and cleared, not replaced, on later starts.
     */
    private static Stack<Activity> activityStack;
    private static PickCallback callback;
    
    /**
     * Refuses to start while another flow is open or when optStr is null or empty; in both cases
     * nothing changes and no activity opens.
     */
    public static void startPicking(Context ctx, String optStr, PickCallback pickingCallback) {
        if (picking) {
            Log.e(TAG, "you must explicitly finish a picking process before starting another one");
            return;
        }
        if (optStr == null || "".equals(optStr)) {
            Log.e(TAG, "optStr must not be null or blank String");
            return;
        }
        picking = true;
        if (activityStack != null) {
            activityStack.clear();
        } else {
            activityStack = new Stack<Activity>();
        }
        callback = pickingCallback;
        

        Intent dis = new Intent(ctx, ChanggeActivityGroup.class);
        // Extras read by ChanggeActivityGroup: target 1 with the caller's option string.
        dis.putExtra("target", 1);
        dis.putExtra("targetStr", optStr);
        ctx.startActivity(dis);
    }
    
    public static void pushActivity(Activity activity) {
        if (picking) {
            activityStack.push(activity);
        }
    }
    
    /**
     * While picking, an empty stack makes Stack.pop throw EmptyStackException rather than return
     * null.
     */
    public static Activity popActivity() {
        if (!picking) return null; 
        return activityStack.pop();
    }

    /**
     * Same rule as popActivity: Stack.peek throws on an empty stack.
     */
    public static Activity peekActivity() {
        if (!picking) return null;
        return activityStack.peek();
    }

    public static void finishPicking(AccompanyTrack accompany) {
        if (!picking) {
            Log.e(TAG, "picking not started ever");
            return;
        }
        // Cleared before the callback runs, so the callback may start a new flow.
        picking = false;
        if (activityStack != null) {
            // Finishes every registered activity, most recent first; null entries are skipped.
            while (!activityStack.isEmpty()) {
                Activity ac = activityStack.pop();
                if (ac != null) {
                    ac.finish();
                }
            }
        }
        if (callback != null) {
            callback.onPicked(accompany);
        }
    }

}
