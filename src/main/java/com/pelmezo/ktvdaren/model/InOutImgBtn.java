/*
 * Image button that keeps its visibility in step with an InOutAnimation: it becomes visible when
 * such an animation starts. When the animation ends, the button turns GONE for direction OUT and
 * stays visible otherwise. Other animations leave visibility alone.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageButton;

import com.pelmezo.ktvdaren.util.InOutAnimation;

public class InOutImgBtn extends ImageButton {

	private Animation currentAnimation;

	public InOutImgBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		if (currentAnimation instanceof InOutAnimation) {
			setVisibility(((InOutAnimation) currentAnimation).direction == InOutAnimation.Direction.OUT ? GONE : VISIBLE);
		}
	}

	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();
		if (currentAnimation instanceof InOutAnimation) {
			setVisibility(VISIBLE);
		}
	}

	@Override
	public void startAnimation(Animation animation) {
		super.startAnimation(animation);
		// Recording the animation after super is enough because the start and end hooks run later
		// during drawing, not inside startAnimation.
		currentAnimation = animation;
	}

}
