/*
 * Periodic task that drives a row of dots over the window from lyricStartTime to lyricStartTime +
 * lyricDuration, using the position reported by the view's lyric controller. Before the window it
 * hides every dot, and inside it shows a number of dots that shrinks as time passes. It reposts
 * itself every tickInterval until the window has passed, then resets the controller. A run whose
 * startTime differs from the view's startUptime returns without reposting, which ends that task.
 */
package com.pelmezo.ktvdaren.model;

import android.view.View;

class DotsCountDownRunnable extends DotsCountDownView.CountDownTask {
    final DotsCountDownView countDownView;


    DotsCountDownRunnable(DotsCountDownView countDownView, long initTime) {
        // CountDownTask is an inner class of DotsCountDownView, so its constructor must be invoked
        // on this enclosing view instance.
        countDownView.super(initTime);
        this.countDownView = countDownView;
    }


    @Override
    public void run() {
        if (countDownView.startUptime != startTime) {
            return;
        }

        int lastTimeMills = countDownView.lyricShowController.getPosition();
        int lastLineEndTimeMills = countDownView.lyricStartTime
                + countDownView.lyricDuration;

        // 倒计时已结束
        if (lastTimeMills >= lastLineEndTimeMills) {
            countDownView.lyricShowController.reset();
        } else {
            // 还没到这一句，隐藏所有点
            if (lastTimeMills < countDownView.lyricStartTime) {
                for (int i = 0; i < countDownView.dotCount; i++) {
                    countDownView.dots[i].setVisibility(View.INVISIBLE);
                }
                // 按剩余时间显示点
            } else {
                // When lyricDuration is 0 this branch is never reached, because a position at or
                // past lyricStartTime already meets the end check. Example: with 4 dots, start
                // 1000, duration 2000 and position 1500, 500 × 4 / 2000 = 1 dot has elapsed, so
                // dotLeft becomes 3 and dots 0 to 2 stay visible.
                int dotLeft = (lastTimeMills - countDownView.lyricStartTime)
                        * countDownView.dotCount / countDownView.lyricDuration;
                dotLeft = countDownView.dotCount - dotLeft;
                for (int i = 0; i < countDownView.dotCount; i++) {
                    countDownView.dots[i].setVisibility(i < dotLeft ?
                            View.VISIBLE : View.INVISIBLE);
                }
            }
            // Runs only while the window is still open. After the end branch nothing is scheduled
            // again.
            countDownView.handler.postDelayed(this, DotsCountDownView.tickInterval);
        }
    }
}
