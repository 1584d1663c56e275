/*
 * Runs a lucky-wheel screen: pressing Go starts a wheel spinning at constant speed while a draw
 * request is sent. spinTo, given a segment index (or -1 when there is no user id), gives the
 * wheel's interpolator an angle range to slow down into. The spin is driven by a custom
 * interpolator inside a very long RotateAnimation, so motion follows elapsed time rather than the
 * animation's own progress. startSpin pops a prize overlay, showResult animates the prize number,
 * and the end of that number animation makes the share button pulse. SpinState gates the Go
 * button, and the animating flag makes Back close the overlay through resetWheel instead of
 * leaving the screen.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.ShareDialog;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.model.LotteryResultEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.model.SimpleChoice;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.lang.reflect.Field;

public class LotteryWheelAty extends Activity implements View.OnClickListener {
    /**
     * Each row is read by spinTo as {value, start angle, end angle} in degrees; the rows cover 0
     * to 360 without gaps, and two rows (45-135 and 225-315) are twice as wide as the rest.
     */
    public static final int[][] wheelSegments = new int[][]{{3, 0, 45}, {88, 45, 135}, {1, 135, 180}, {5, 180, 225}, {33, 225, 315}, {11, 315, 360}};

    /**
     * GOING is entered only from READY in onGoPressed; while in GOING, Go presses fall through the
     * switch and do nothing.
     */
    static enum SpinState {
        READY, GOING, DONE, NOCHANCE, UNUSABLE,
    }

    /**
     * Only READY lets Go start a spin, and spinTo acts only while this is GOING.
     */
    SpinState state = SpinState.READY;

    /**
     * Segment index the wheel is currently stopping at, -1 if none
     */
    int targetIndex;

    private ImageButton shareButton;
    private FrameLayout maskLayer;
    private FrameLayout wheelContainer;
    private ImageView wheelForeground;
    /**
     * Foreground container
     */
    private LinearLayout wheelForegroundContainer;
    /**
     * Wheel plate
     */
    private View wheelPlate;
    /**
     * Center container
     */
    FrameLayout centerContentContainer;
    /**
     * Frog image
     */
    ImageView frogImage;
    /**
     * Coin image
     */
    ImageView coinImage;
    /**
     * Center tips container
     */
    RelativeLayout centerTipContainer;
    /**
     * Top line image view
     */
    ImageView topLineImage;
    /**
     * Bottom line image view
     */
    ImageView bottomLineImage;
    /**
     * Central text layout
     */
    LinearLayout centerTipLayout;
    /**
     * Result scroller text layout
     */
    private LinearLayout resultTextLayout;
    /**
     * Show the first result title
     */
    private TextView resultTitleView;
    /**
     * Show the first result text
     */
    TextView resultText;
    /**
     * Show the second result text
     */
    TextView resultText2;

    /**
     * Set by startSpin, read when the share button is clicked, and put back to 0 by resetWheel.
     */
    private int selectedPrize = 0;
    private int[] prizeValues = new int[]{1, 3, 11, 33, 88};
    private int selectedIndex = -1;

    /**
     * True from startSpin until resetWheel; it blocks a second overlay and makes Back reset
     * instead of finishing.
     */
    private boolean animating;
    /**
     * Created anew for every spin in startWheelAnimation; spinTo dereferences it, so it must exist
     * before any spinTo call.
     */
    private WheelAnimation wheelAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lottery_wheel_activity);
        // initViews must run after setContentView, because every findViewById lookup depends on
        // that layout.
        initViews();
    }

    private void initViews() {
        // Top bar
        TextView tittle = (TextView) findViewById(R.id.topbar_txt_title);
        tittle.setText("幸运大转盘");
        findViewById(R.id.topbar_btn_back).setOnClickListener(this);
        shareButton = (ImageButton) findViewById(R.id.topbar_btn_right1);
        shareButton.setImageResource(R.drawable.light_share_n);
        shareButton.setOnClickListener(this);
        // The share button stays hidden until a result animation finishes and animateShareButton
        // shows it.
        shareButton.setVisibility(View.INVISIBLE);

        maskLayer = (FrameLayout) findViewById(R.id.lottery_wheel_flytMask);
        wheelContainer = (FrameLayout) findViewById(R.id.lottery_flytWheelContainer);
        wheelForegroundContainer = (LinearLayout) findViewById(R.id.lottery_wheel_llytWheelForgroundContainer);
        wheelForeground = (ImageView) findViewById(R.id.lottery_wheel_fg);
        centerContentContainer = (FrameLayout) findViewById(R.id.lottery_wheel_flytCenterContentContainer);
        frogImage = (ImageView) findViewById(R.id.lottery_wheel_ivFrog);
        coinImage = (ImageView) findViewById(R.id.lottery_wheel_ivCoin);

        centerTipContainer = (RelativeLayout) findViewById(R.id.lottery_wheel_rlytCenterTipContainer);
        centerTipLayout = (LinearLayout) findViewById(R.id.lottery_whell_llytCenterTipLayout);
        topLineImage = (ImageView) findViewById(R.id.lottery_wheel_ivTopLine);
        bottomLineImage = (ImageView) findViewById(R.id.lottery_wheel_ivBottomLine);

        resultTitleView = (TextView) findViewById(R.id.lottery_wheel_tvResultTtle);
        resultTextLayout = (LinearLayout) findViewById(R.id.lottery_wheel_llytResultTextLayout);
        resultText = (TextView) findViewById(R.id.lottery_wheel_tvResultText);
        resultText2 = (TextView) findViewById(R.id.lottery_wheel_tvResultText2);
        findViewById(R.id.bttn_go).setOnClickListener(this);
        wheelPlate = findViewById(R.id.lottery_plate);
        // Resetting first hides all overlay views, so the screen opens on the bare wheel before
        // the status request is sent.
        resetWheel();
        fetchLuckValue();
    }

    @Override
    public void onClick(View view) {
        // finish the activity to return
        switch (view.getId()) {
            case R.id.topbar_btn_back:
                finish();
                break;
            case R.id.bttn_go:
                onGoPressed();
                break;
            case R.id.topbar_btn_right1:
                shareResult(selectedPrize);
                break;
        }
    }

    private void shareResult(int prize) {
        View view = getWindow().getDecorView();
        // The decor view's drawing cache gives a bitmap of the whole window as it looks now,
        // overlay and prize number included.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bm = view.getDrawingCache();
        // If no bitmap can be built, nothing is shared and no dialog appears.
        if (bm != null) {
            String text = AccountManager.getInstance().getCurrentNick(this) + "今天抽中了" + prize + "K币，";
            // Prizes of 5 or less get no extra phrase; for 6 to 20 one phrase is added, and for 21
            // to 40 another. For example, 11 gives the nickname, 11 K coins and the first phrase,
            // then the closing line.
            if (prize > 5) {
                if (prize <= 20) {
                    text += "运气不错，";
                } else if (prize <= 40) {
                    text += "气运爆棚，";
                } else {
                    // Above 40 the whole sentence is rebuilt with a different opening; the closing
                    // line is still appended below.
                    text = "人品大爆发了，"+AccountManager.getInstance().getCurrentNick(this) + "今天抽中了" + prize + "K币!";
                }
            }
            text += "赶紧来祝贺一下吧！";
            SimpleChoice sc = new SimpleChoice("", "http://www.download.example/downApp.aspx", "移动练歌房", text, 3, "", bm);
            // The dialog is built as non-cancelable and is given the content and screenshot
            // prepared above.
            new ShareDialog.ShareBuilder(this, null).setTitle("分享成就").setShareContent(sc).setCancelable(false).build().show();
        }
    }


    /**
     * Pop up the foreground overlay for the won prize
     */
    public void startSpin(int result) {
        // A call made while an overlay is already showing is ignored, so selectedPrize keeps the
        // first result.
        if (!animating) {
            selectedPrize = result;
            animating = true;
            maskLayer.setVisibility(View.VISIBLE);
            AnimationSet animationSet = new AnimationSet(false);
            AlphaAnimation alphaAnim = new AlphaAnimation(0.3f, 1.0f);
            alphaAnim.setDuration(500);
            animationSet.addAnimation(alphaAnim);
            ScaleAnimation scaleAnim = new ScaleAnimation(0f, 1.0f, 0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnim.setDuration(1000);
            scaleAnim.setInterpolator(new OvershootInterpolator(3f));
            animationSet.addAnimation(scaleAnim);

            // fillAfter keeps the overlay at full size and opacity once the 1000 ms scale has
            // ended.
            animationSet.setFillAfter(true);
            // The listener receives the same result, so what follows the pop-up knows which prize
            // to show.
            animationSet.setAnimationListener(new LotteryWheelAnimationListener(this, result));
            wheelForegroundContainer.setVisibility(View.VISIBLE);
            wheelForeground.setVisibility(View.VISIBLE);
            wheelForeground.clearAnimation();
            wheelForeground.startAnimation(animationSet);
        }
    }

    /**
     * Show the result when the animation end
     *
     * @param result
     */
    final void showResult(int result) {
        // The same number goes into both views; only resultText2 is animated, while resultText
        // stays invisible.
        resultText.setVisibility(View.INVISIBLE);
        resultText.setText(result + "");
        resultText2.setText(result + "");
        centerTipLayout.setVisibility(View.VISIBLE);
        resultTextLayout.setVisibility(View.VISIBLE);

        AnimationSet set = new AnimationSet(false);

        ScaleAnimation scaleAnim = new ScaleAnimation(0f, 0.8f, 0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(800);
        float tension;
        // Larger prizes get a stronger overshoot. Examples: 3 gives 1 + 3 × 0.6 = 2.8, 11 gives 1
        // + 11 × 0.45 = 5.95, 33 gives 1 + 33 × 0.21 = 7.93, and anything above 35 is fixed at 10.
        if (result <= 5) {
            tension = (float) (1f + result * 0.6);
        } else if (result <= 15) {
            tension = (float) (1f + result * 0.45);
        } else if (result <= 35) {
            tension = (float) (1f + result * 0.21);
        } else {
            tension = 10f;
        }
        scaleAnim.setInterpolator(new OvershootInterpolator(tension));
        scaleAnim.setFillAfter(true);
        set.addAnimation(scaleAnim);

        // Starts 800 ms in, once the pop-up scale has ended, and shrinks the number from 0.8 to
        // 0.2 over another 800 ms; the set combines both scales.
        ScaleAnimation innerAnim = new ScaleAnimation(0.8f, 0.2f, 0.8f, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        innerAnim.setDuration(800);
        innerAnim.setStartOffset(800);
        set.addAnimation(innerAnim);

        // When the whole 1600 ms set ends, the listener makes the share button pulse.
        set.setAnimationListener(new ResultEndListener(this));

        resultText2.clearAnimation();
        resultText2.startAnimation(set);
        resultText2.setVisibility(View.VISIBLE);
    }

    final void animateShareButton() {
        shareButton.setVisibility(View.VISIBLE);
        // It grows from 1 to 1.3 over 1600 ms, and fillAfter keeps whatever scale it ends on.
        ScaleAnimation anim = new ScaleAnimation(1, 1.3f, 1, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1600);
        anim.setFillAfter(true);
        anim.setInterpolator(new AbsSineInterpolator(this));
        shareButton.clearAnimation();
        shareButton.startAnimation(anim);
    }

    /** When the prize number has popped up, the share button starts to pulse. */
    static class ResultEndListener implements Animation.AnimationListener {
        /**
         * A static class holding an explicit reference, instead of an inner class, so the listener
         * ties itself only to the activity it is given.
         */
        final LotteryWheelAty activity;

        ResultEndListener(LotteryWheelAty activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            activity.animateShareButton();
        }
    }

    /**
     * Reset wheel when exit the animation
     */
    public void resetWheel() {
        // State is not changed here, so a finished spin does not return the Go button to READY.
        animating = false;
        selectedPrize = 0;
        maskLayer.setVisibility(View.GONE);
        wheelForegroundContainer.setVisibility(View.GONE);
        wheelForeground.setVisibility(View.GONE);
        wheelForeground.clearAnimation();
        centerTipContainer.setVisibility(View.GONE);
        centerContentContainer.setVisibility(View.GONE);
        frogImage.clearAnimation();
        coinImage.clearAnimation();
        centerTipLayout.setVisibility(View.GONE);
        resultText.setVisibility(View.INVISIBLE);

        // Clearing animations before hiding matters: a view with fillAfter would otherwise keep
        // its last transform the next time it is shown.
        shareButton.clearAnimation();
        resultText2.clearAnimation();
        resultText2.setVisibility(View.GONE);
        resultTextLayout.setVisibility(View.INVISIBLE);
        shareButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Click the Go button
     */
    private void onGoPressed() {
        // GOING has no case and UNUSABLE is empty, so in either state a press has no visible
        // effect.
        switch (state) {
            case READY:
                state = SpinState.GOING;
                // The wheel must start before the request, because fetchLotteryResult can call
                // spinTo at once (uid 0), and spinTo uses wheelAnimation.
                startWheelAnimation();
                fetchLotteryResult();
                break;
            case DONE:
                ToastUtils.showShort(this, "今天的抽奖机会用完啦，上传并分享歌曲，明天还有机会哦！");
                break;
            case NOCHANCE:
                ToastUtils.showShort(this, "昨天上传并分享了歌曲，今天才有机会抽奖哦！快去唱歌吧！");
                break;
            case UNUSABLE:
                break;
        }
    }

    private void fetchLuckValue() {
        int uid = AccountManager.getInstance().getCurrentUid(this);
        // With no logged-in uid no status request is made, so the state stays READY.
        if (uid != 0) {
            ApiRequest2<REntity<String>> req = new LotteryStatusCallback(this, ApiRequests.hasDrawn(uid));
            // Error toasts are off for both requests, so network failures show no message here;
            // the request is tagged with this class's name.
            req.setShowErrorToast(false);
            req.dispatch(getClass().getName());
        }
    }

    private void fetchLotteryResult() {
        int uid = AccountManager.getInstance().getCurrentUid(this);
        // Without a user the wheel is still stopped, with the range (0, 0), so it comes to rest on
        // a whole turn.
        if (uid == 0) {
            spinTo(-1);
        } else {
            ApiRequest2<REntity<LotteryResultEntity>> req = new LotteryResultCallback(this, ApiRequests.drawLottery(uid));
            req.setShowErrorToast(false);
            req.dispatch(getClass().getName());
        }
    }

    private void startWheelAnimation() {
        // The task is given this activity twice, once as the context the Scroller needs and once
        // as a second argument.
        wheelAnimation = new LotteryWheelStatusTask(this, this);
        wheelPlate.startAnimation(wheelAnimation);
    }

    /**
     * Ending rotation
     *
     * @param index
     */
    final void spinTo(int index) {
        // Calls made in any other state are ignored. index must be between 0 and 5, or the array
        // lookup throws.
        if (state == SpinState.GOING) {
            this.targetIndex = index;
            if (index >= 0) {
                // A 10 degree margin keeps the stop away from segment borders. For index 1 (45 to
                // 135) the wheel aims between 55 and 125.
                int min = wheelSegments[index][1] + 10;
                int max = wheelSegments[index][2] - 10;
                wheelAnimation.setRange(min, max);
            } else {
                // With min and max both 0, createScroller picks target 0, so the fling ends on an
                // exact multiple of 360.
                wheelAnimation.setRange(0, 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the prize overlay is shown, Back only closes it, and a second Back leaves the
        // screen.
        if (animating) {
            resetWheel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The wheel rotating animation
     */
    static abstract class WheelAnimation extends RotateAnimation {
        private boolean finished;
        private WheelInterpolator interpolator;
        private Context context;

        WheelAnimation(Context context) {
            // One full turn about the view's center; the interpolator's output from 0 to 1 maps
            // straight onto 0 to 360 degrees.
            super(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            super.setFillAfter(true);
            // super is called so the real setters run; the overrides below turn any later calls
            // into no-ops, fixing these values.
            super.setDuration(1000000);

            // The duration matches the animation's 1,000,000 ms, so duration × input is elapsed
            // milliseconds. At speed 5 that is 5 degrees per ms, and the very long duration keeps
            // the animation running until the interpolator cancels it.
            interpolator = new WheelInterpolator(1000 * 1000, 5);
            super.setInterpolator(interpolator);

            this.context = context;
        }

        public void setRange(int min, int max) {
            interpolator.setRange(min, max);
        }

        /**
         * Ignored, the fill after attribute is fixed in the constructor
         */
        @Override
        public void setFillAfter(boolean fillAfter) {
        }

        /**
         * Ignored, the duration is fixed in the constructor
         */
        @Override
        public void setDuration(long durationMillis) {
        }

        /**
         * Ignored, the interpolator is fixed in the constructor
         */
        @Override
        public void setInterpolator(Interpolator i) {
        }

        /**
         * Ignored, the interpolator is fixed in the constructor
         */
        @Override
        public void setInterpolator(Context context, int resID) {
        }

        /**
         * The event to be called when the wheel stop rotating
         */
        public abstract void onSpinEnd();

        /**
         * Spins at constant speed until a range is set, then decelerates onto a random angle inside it
         */
        class WheelInterpolator implements Interpolator {
            /**
             * Created lazily on the first frame after setRange, so the fling starts from the angle
             * reached at that moment.
             */
            private Scroller scroller;
            /**
             * Set once by the first setRange; after that, later ranges are ignored and the
             * constant-speed phase ends.
             */
            private boolean started;
            private int minDegree;
            private int maxDegree;
            /**
             * Total unwrapped rotation in degrees since the spin started; only its value modulo
             * 360 is drawn.
             */
            private int totalDegree = 0;
            private int duration;
            private int speedFactor;

            public WheelInterpolator(int dur, int speedF) {
                duration = dur;
                speedFactor = speedF;
            }

            @Override
            @SuppressLint("NewApi")
            public float getInterpolation(float input) {

                // check weather to shut it down
                if (!finished) {

                    // For example, input 0.0002 gives 200 ms elapsed, and 200 × 5 = 1000 degrees
                    // before the range is known.
                    int x = (int) (duration * input); // normalize

                    if (!started) {
                        totalDegree = x * speedFactor;
                    } else {
                        // The Scroller is made on the frame after setRange, not inside setRange,
                        // so it starts from the newest totalDegree.
                        if (scroller == null) {
                            scroller = createScroller();
                            Logger2.log("Wheel", "totaldegree1: " + totalDegree);
                        }

                        // While the fling runs, its current x is used directly as the angle in
                        // degrees.
                        if (scroller.computeScrollOffset()) {
                            totalDegree = scroller.getCurrX();
                            Logger2.log("Wheel", "totaldegree2: " + totalDegree);
                        } else {
                            totalDegree = scroller.getCurrX();
                            Logger2.log("Wheel", "totaldegree3: " + totalDegree);
                            // cancel() here is WheelAnimation's own; finished then freezes
                            // totalDegree, so later frames keep returning the final angle.
                            cancel();
                            finished = true;
                            onSpinEnd();
                        }
                    }
                }

                // Example: totalDegree 1234 gives 1234 % 360 = 154, returned as 0.4278, so the
                // wheel is drawn at 154 degrees.
                return totalDegree % 360 / 360f;
            }

            void setRange(int min, int max) {
                // Only the first range counts, so a late or repeated answer cannot move the target
                // during the slowdown.
                if (!started) {
                    minDegree = min;
                    maxDegree = max;
                    started = true;
                }
            }

            @SuppressLint("NewApi")
            private Scroller createScroller() {
                Scroller scroller = new Scroller(context);

                int circleCount;
                // Scroller.setFriction exists from API 11, so older systems fall back to setting
                // the private deceleration field by reflection.
                if (Build.VERSION.SDK_INT >= 11) {
                    scroller.setFriction(0.32000002f / (context.getResources().getDisplayMetrics().density * 160f));
                    circleCount = 38;
                } else {
                    try {
                        Field f = Scroller.class.getDeclaredField("mDeceleration");
                        f.setAccessible(true);
                        f.set(scroller, 123.5481f);
                        circleCount = 38;
                    } catch (NoSuchFieldException e) {
                        // If reflection fails, the default deceleration stays, and 5 extra turns
                        // are used instead of 38.
                        circleCount = 5;
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        circleCount = 5;
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        circleCount = 5;
                        e.printStackTrace();
                    }
                }

                // A random angle in [min, max); a stored range of (0, 0) always yields 0.
                int targetDegree = (int) (minDegree + (maxDegree - minDegree) * Math.random());
                Logger2.log("Wheel", "targetDegree: " + targetDegree);
                // Rounds the current angle down to whole turns, adds circleCount turns, then
                // subtracts the target. Example: totalDegree 1234, target 20 gives (38 + 3) × 360
                // − 20 = 14740, and 14740 % 360 = 340, which is −20 degrees.
                int targetTotalDegree = (circleCount + totalDegree / 360) * 360 - targetDegree;
                Logger2.log("Wheel", "targetTotalDegree: " + targetTotalDegree);
                // The starting speed of 5000 units per second matches the constant 5 degrees per
                // ms, so the slowdown joins the free spin with no jump. maxX caps the fling at
                // targetTotalDegree.
                scroller.fling(totalDegree, 0, speedFactor * 1000, 0, 0, targetTotalDegree, 0, 0);

                return scroller;
            }

        }
    }

}
