/*
 * When a wheel animation ends, reveals the wheel screen's center tip, center layout, top and
 * bottom line images and center content. It then plays two delayed animations: a frog jump and a
 * grow-and-drop of the coin image. The coin animation's end is handled by a
 * LotteryWheelAnimationEndListener built around this listener.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

class LotteryWheelAnimationListener implements Animation.AnimationListener {

	final LotteryWheelAty wheelActivity;
	final int index;
	
	LotteryWheelAnimationListener(LotteryWheelAty wheelActivity, int index) {
		this.wheelActivity = wheelActivity;
		this.index = index;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		wheelActivity.centerTipContainer.setVisibility(View.VISIBLE);
		wheelActivity.centerTipLayout.setVisibility(View.VISIBLE);
		wheelActivity.topLineImage.setVisibility(View.VISIBLE);
		wheelActivity.bottomLineImage.setVisibility(View.VISIBLE);
		wheelActivity.centerContentContainer.setVisibility(View.VISIBLE);
		AnimationSet frogJump = new AnimationSet(false);
		// Moves the frog over 300 ms from one own height below its place up to a tenth of its
		// height below it. The 2.0 overshoot carries it past that point before it settles.
		TranslateAnimation jumpUp = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.1f);
		jumpUp.setDuration(300);
		jumpUp.setInterpolator(new OvershootInterpolator(2.0f));
		jumpUp.setFillAfter(true);
		frogJump.addAnimation(jumpUp);
		// Fill-after on both the animation and its set keeps the frog at the end offset instead of
		// snapping back.
		frogJump.setFillAfter(true);
		// The jump waits 200 ms; the coin set below waits 300 ms, so the coin starts 100 ms after
		// the frog.
		frogJump.setStartOffset(200);
		wheelActivity.frogImage.clearAnimation();
		wheelActivity.frogImage.startAnimation(frogJump);
		
		AnimationSet crownDrop = new AnimationSet(false);
		// Grows the coin from nothing to full size about its own center over 500 ms.
		ScaleAnimation scale = new ScaleAnimation(
				0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(500);
		scale.setFillAfter(true);
		scale.setInterpolator(new AccelerateDecelerateInterpolator());
		crownDrop.addAnimation(scale);
		// At the same time slides the coin from one own height above down into place; the tension
		// of 10 gives a strong pull-back and overshoot.
		TranslateAnimation drop = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		drop.setDuration(500);
		drop.setInterpolator(new AnticipateOvershootInterpolator(10.0f));
		drop.setFillAfter(true);
		crownDrop.addAnimation(drop);
		crownDrop.setFillAfter(true);
		crownDrop.setStartOffset(300);
		crownDrop.setAnimationListener(new LotteryWheelAnimationEndListener(this));
		wheelActivity.coinImage.clearAnimation();
		wheelActivity.coinImage.startAnimation(crownDrop);
	}
	
	
	
}
