/*
 * Icon beside a sent message showing its delivery state: state 1 spins the sending image, state 0
 * shows the failure image, and state 2 clears the image. The default state is 2.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.pelmezo.ktvdaren.R;

public class IMMessageStateView extends ImageView {

	private int state = 2;
	private RotateAnimation rotateAnimation;

	public IMMessageStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getState() {
		return this.state;
	}

	public void setState(int state) {
		this.state = state;
		// Any spin from an earlier call is cancelled first, so switching to failure or success
		// stops the rotation.
		if (rotateAnimation != null) {
			rotateAnimation.cancel();
		}
		// The spinner starts only if the view is already visible, so callers must set visibility
		// before requesting state 1.
		if (state == 1 && getVisibility() == View.VISIBLE) {// sending
			this.setImageResource(R.drawable.im_conversation_sending);
			// one full turn every 1.2 seconds
			rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
			rotateAnimation.setDuration(1200);
			// Linear interpolation with infinite repeats gives a constant spin about the view's
			// centre.
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
			rotateAnimation.setStartOffset(0);
			this.startAnimation(rotateAnimation);
		} else if (state == 2) {// success
			setImageDrawable(null);
		} else if (state == 0) {// failure
			setImageResource(R.drawable.im_conversation_sendfaild);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
}
