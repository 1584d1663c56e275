/*
 * Runs the Alipay PayTask with the decoded order string in the background, then acts on the
 * returned status in onPostExecute. Status 9000 records the charge through markChargeStart with
 * the product's value and schedules a list refresh. Status 8000 asks the user to refresh later.
 * Any other status, or a null result, shows a failure toast.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.model.PayResult;

class PayAsyncTask extends CompatAsyncTask {
    final CreateOrderCallback parentTask;

    PayAsyncTask(CreateOrderCallback task) {
        parentTask = task;
    }

    @Override
    protected Object doInBackground(Object... params) {
        PayTask task = new PayTask(parentTask.activity);
        // params[0] must be the order string from CreateOrderCallback; the payment call is made
        // here, off the main thread.
        return task.pay((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Ends the order progress and lets the screen be closed again.
        parentTask.activity.onChargeFinished();
        String payResult = (String) result;

        if (result == null) {
            parentTask.activity.showToast("支付失败，请稍候再试");
        } else {
            PayResult resultStatus = new PayResult(payResult);
            String resultInfo = resultStatus.getResultStatus();
            if (TextUtils.equals(resultInfo, "9000")) {
                KCoinChargeAty.markChargeStart(parentTask.activity, parentTask.product.getKdont());
                // The handler posts to the current thread's looper; after 800 ms,
                // DelayedRefreshRunnable asks the list for a refresh delayed a further 1000 ms.
                Handler h = new Handler();
                h.postDelayed(new DelayedRefreshRunnable(this), 800);
            } else if (TextUtils.equals(resultInfo, "8000")) {
                parentTask.activity.showToast("正在确认支付结果，请稍后刷新查看");
            } else {
                parentTask.activity.showToast("支付失败，请重试");
            }
        }
    }
}
