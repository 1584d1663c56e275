/*
 * An Animation whose every frame sets the shifter's angle to a linear step between the two given
 * angles, then asks for a new layout so the children move with it.
 */
package com.pelmezo.ktvdaren.wear.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the shifter from one angle to another; each frame sets the angle between them and lays the
 * children out again.
 */
class ShiftAnimation extends Animation {
	final TriViewShifter shifter;
	private final int fromAngle;
	private final int toAngle;

	ShiftAnimation(TriViewShifter shifter, int fromAngle, int toAngle) {
		this.shifter = shifter;
		this.fromAngle = fromAngle;
		this.toAngle = toAngle;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The cast truncates toward zero; from 0 to 90 at time 0.5 this sets 45.
		shifter.setAngle(fromAngle + (int) ((toAngle - fromAngle) * interpolatedTime));
		shifter.requestLayout();
	}
}
