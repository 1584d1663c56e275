/*
 * Overlay that shows either a spinning loading state or a message state with an optional icon and
 * retry button, in one of two styles read from layout attributes. Style 0 has an empty background
 * and hides the icon and the retry button. Style 1 uses a background drawable, and its retry
 * button click goes to a LoadingDataRetryListener. The enabled flag gates showLoading: hideLoading
 * clears it and showLoadingWithDelay sets it again. postShowLoading can be called from any thread;
 * off the main thread it posts the work to mainHandler.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

public class LoadingDataProgress extends LinearLayout {

    private boolean enabled = true;

    /**
     * The initial 1 is replaced in the constructor by the style attribute, which defaults to 0.
     */
    private int style = 1;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private int iconResId;
    private int spinnerResId;
    private int textResId;
    private int buttonResId;

    private ImageView iconImage;
    private ImageView spinnerImage;
    private TextView messageText;
    private Button retryButton;

    LoadingDataActionListener actionListener;

    RotateAnimation spinAnimation;

    public LoadingDataProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.LoadingDataProgress, 0, 0);
        // Indices into the styleable array: style 0, icon id 1, spinner id 2, text id 3, button id
        // 4. An id that stays 0 means its child is never looked up, and the null checks below then
        // skip that part.
        style = ta.getInt(0, 0);
        iconResId = ta.getResourceId(1, 0);
        spinnerResId = ta.getResourceId(2, 0);
        textResId = ta.getResourceId(3, 0);
        buttonResId = ta.getResourceId(4, 0);
    }

    public LoadingDataActionListener getActionListener() {
        return (actionListener);
    }

    public void setOnLoadingDataActionListener(
            LoadingDataActionListener listener) {
        actionListener = listener;
    }

    public boolean isLoadingEnabled() {
        return (enabled);
    }

    public void setEnable(boolean enable) {
        enabled = enable;
    }

    public int getStyle() {
        return (style);
    }

    public void setStyle(int val) {
        style = val;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (style == 0) {
            // A BitmapDrawable with no bitmap draws nothing.
            setBackgroundDrawable(new BitmapDrawable());

            if (iconResId != 0) {
                iconImage = (ImageView) findViewById(iconResId);
                if (iconImage != null) {
                    iconImage.setVisibility(View.GONE);
                }
            }

            if (spinnerResId != 0) {
                spinnerImage = (ImageView) findViewById(spinnerResId);
            }

            if (textResId != 0) {
                messageText = (TextView) findViewById(textResId);
            }

            if (buttonResId != 0) {
                retryButton = (Button) findViewById(buttonResId);
                if (retryButton != null) {
                    retryButton.setVisibility(View.GONE);
                }
            }
        } else if (style == 1) {
            setBackgroundResource(R.drawable.new_set_bg);
            // Padding is zeroed after the background is set, since setting a background applies
            // that drawable's own padding.
            setPadding(0, 0, 0, 0);

            if (iconResId != 0) {
                iconImage = (ImageView) findViewById(iconResId);
            }

            if (spinnerResId != 0) {
                spinnerImage = (ImageView) findViewById(spinnerResId);
            }

            if (textResId != 0) {
                messageText = (TextView) findViewById(textResId);
            }

            if (buttonResId != 0) {
                retryButton = (Button) findViewById(buttonResId);
                retryButton.setOnClickListener(new LoadingDataRetryListener(
                        this));
            }
        }

        // Setting a click listener makes the whole view clickable, so taps on it are taken here
        // and do not reach views behind it.
        setOnClickListener(new LoadingDataNoopListener(this));
    }

    /**
     * Returns at once while disabled; otherwise shows the view and restarts the spinner.
     */
    public void showLoading(String message, int iconId) {
        if (!enabled) {
            return;
        }

        setVisibility(View.VISIBLE);

        if (style == 1) {
            if (iconImage != null) {
                // An iconId of 0 or less hides the icon instead of showing one.
                if (iconId > 0) {
                    iconImage.setVisibility(View.VISIBLE);
                    iconImage.setImageResource(iconId);
                } else {
                    iconImage.setVisibility(View.GONE);
                }
            }

            if (retryButton != null) {
                retryButton.setVisibility(View.GONE);
            }
        }

        if (messageText != null) {
            messageText.setVisibility(View.VISIBLE);
            // A null message keeps the text already shown.
            if (message != null) {
                messageText.setText(message);
            }
        }

        if (spinnerImage != null) {
            spinnerImage.setVisibility(View.VISIBLE);

            // Any running spin is cancelled and a fresh animation built, so repeated calls do not
            // stack spins.
            if (spinAnimation != null) {
                spinAnimation.cancel();
            }

            spinAnimation = new RotateAnimation(0, 360,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            spinAnimation.setDuration(1200);
            spinAnimation.setInterpolator(new LinearInterpolator());
            // -1 repeats without end; one turn takes 1200 ms at constant speed.
            spinAnimation.setRepeatCount(-1);
            spinAnimation.setStartOffset(0);
            spinnerImage.startAnimation(spinAnimation);
        }
    }

    /**
     * Hides the whole view and disables it. Later showLoading calls are ignored until
     * setEnable(true), and showLoadingWithDelay cannot re-enable it either, because it returns
     * while the view is GONE.
     */
    public void hideLoading() {
        if (style == 1) {
            if (iconImage != null) {
                iconImage.setVisibility(View.GONE);
            }

            if (retryButton != null) {
                retryButton.setVisibility(View.GONE);
            }
        }

        if (spinAnimation != null) {
            spinAnimation.cancel();
        }

        setVisibility(View.GONE);
        enabled = false;
    }

    /**
     * In style 0 the message state hides itself after 2000 ms; in style 1 it stays.
     */
    public void showLoadingBriefly(String message, int iconId) {
        showLoadingWithDelay(message, iconId, 2000);
    }

    public void postShowLoading(String message, int iconId) {
        // Compares thread ids to tell whether the caller is on the main thread. There the message
        // state is shown at once with delay 0, so it is not hidden automatically.
        if (Thread.currentThread().getId() == Looper.getMainLooper()
                .getThread().getId()) {
            showLoadingWithDelay(message, iconId, 0);
        } else {
            mainHandler.post(new LoadingDataShowRunnable(this, message, iconId));
        }
    }

    /**
     * Switches an already visible view from the spinning state to a message state. The spinner is
     * stopped and hidden, and in style 1 the icon and retry button are shown. A view that is not
     * VISIBLE is left as it is.
     */
    public void showLoadingWithDelay(String message, int iconId, int delay) {
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        setVisibility(View.VISIBLE);

        if (style == 1) {
            if (iconImage != null) {
                iconImage.setVisibility(View.VISIBLE);
                // An iconId of 0 or less shows the icon but keeps its current image.
                if (iconId > 0) {
                    iconImage.setImageResource(iconId);
                }
            }

            if (retryButton != null) {
                retryButton.setVisibility(View.VISIBLE);
            }
        }

        if (messageText != null) {
            messageText.setVisibility(View.VISIBLE);
            if (message != null) {
                messageText.setText(message);
            }
        }

        if (spinnerImage != null) {
            spinnerImage.clearAnimation();
            spinnerImage.setVisibility(View.GONE);
        }

        if (spinAnimation != null) {
            spinAnimation.cancel();
        }

        enabled = true;

        // Only style 0 with a non-zero delay schedules a LoadingDataHideRunnable; for example,
        // showLoadingBriefly in style 0 posts one to run 2000 ms later.
        if ((mainHandler != null) && (style == 0) && (delay != 0)) {
            mainHandler.postDelayed(new LoadingDataHideRunnable(this), delay);
        }
    }

    /**
     * Callback stored by setOnLoadingDataActionListener and handed out by getActionListener.
     */
    public interface LoadingDataActionListener {

        void onAction(View target);
    }
}
