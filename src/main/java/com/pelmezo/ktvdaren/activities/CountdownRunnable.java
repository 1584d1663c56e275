package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.util.CacheImageUtil;

/**
 * Re-posts itself every 400 ms to show the seconds left out of 175, then finishes the activity
 * when time runs out.
 */
class CountdownRunnable implements Runnable
{
    final BindLegacyAccountsAty activity;
    
    CountdownRunnable (BindLegacyAccountsAty activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        // Stops the loop once the activity is finishing, so no more callbacks are posted.
        if (activity.finishing)
        {
            return;
        }
        long elapsed = System.currentTimeMillis() - activity.startTime;
        int countdown = (int) (175L - elapsed / 1000L);
        activity.countdownText.setText(countdown
                + "秒后需要重新进入");
        // Uses a zero-or-below test, so a pause longer than a second at a 400 ms period
        // cannot skip the end of the countdown.
        if (countdown <= 0)
        {
            activity.showToast("操作超时，请重新登录");
            activity.finish();
            return;
        }
        CacheImageUtil.getMainHandler().postDelayed(this, 400);
    }
}
