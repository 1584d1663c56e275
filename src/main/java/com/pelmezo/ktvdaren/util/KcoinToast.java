/*
 * Shows a short custom toast announcing K coins gained. It inflates the kcoin_toast layout, writes
 * the amount and a label picked by the reward type, and places the toast a little above the screen
 * centre.
 */
package com.pelmezo.ktvdaren.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmezo.ktvdaren.R;

public class KcoinToast {
    public enum ToastType {
        TASK, CHECKIN, UPGRADE, CHARGING
    }

    public static void show(Context context, ToastType type,
            int kpoint) {
        // The FrameLayout only supplies layout params for inflation; the view is not attached to
        // it.
        FrameLayout frameLayout = new FrameLayout(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View toastContent = inflater.inflate(R.layout.kcoin_toast, frameLayout,
                false);
        TextView kcoinView = (TextView) toastContent.findViewById(R.id.txt_kcoin);
        // Example: kpoint 5 shows "+5K币".
        kcoinView.setText("+" + kpoint + "K币");
        TextView typeView = (TextView) toastContent.findViewById(R.id.txt_type);
        typeView.setText(getRewardLabel(type));
        Toast toast = new Toast(context);
        toast.setView(toastContent);
        toast.setDuration(Toast.LENGTH_SHORT);
        final float density = context.getResources().getDisplayMetrics().density;
        // The upward shift scales with density: at density 2 the toast sits 160 px above centre.
        final int yOffsetPixels = (int) (-80 * density);
        toast.setGravity(Gravity.CENTER, 0, yOffsetPixels);
        toast.show();
    }

    private static CharSequence getRewardLabel(ToastType type) {
        // The empty label stays only if a type has no case below.
        String text = "";
        switch (type) {
            case TASK:
                text = "任务奖励";
                break;
            case CHECKIN:
                text = "签到奖励";
                break;
            case UPGRADE:
                text = "晋级奖励";
                break;
            case CHARGING:
                text = "充值成功";
                break;
        }

        return text;
    }
}
