/*
 * Non-cancelable loading dialog with a spinning image and an optional message, obtained only
 * through create(). create() sets the custom theme and layout, centres the window, and blocks both
 * cancel and outside-touch dismissal. The spin animation is started in onWindowFocusChanged, so it
 * begins once the window gets focus.
 */
package com.pelmezo.ktvdaren.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

/**
 * 加载提示
 */
public class LoadingDialog extends Dialog {
    private Context context;
    ImageView progressView;

    private LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public static LoadingDialog create(Context context) {
        LoadingDialog dialog = new LoadingDialog(context, R.style.CommonCustomDialog);
        dialog.setContentView(R.layout.common_custom_dialog);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        progressView = (ImageView) findViewById(R.id.common_dialog_animation);
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.rotaterepeat);
        // 设置动画匀速运动
        animation.setInterpolator(new LinearInterpolator());
        // Clearing first restarts the spin from the beginning on every focus change, whether focus
        // is gained or lost.
        progressView.clearAnimation();
        progressView.startAnimation(animation);// 开始动画
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press closes the dialog here, even though setCancelable(false) blocks the normal
        // back-key cancel.
        dismiss();
        return super.onKeyDown(keyCode, event);
    }

    public void setMessage(String msg) {
        TextView text = (TextView) findViewById(R.id.common_dialog_test);
        // Guards against a layout without that id; in that case the message is simply not shown.
        if (text != null) {
            text.setText(msg);
        }
    }
}
