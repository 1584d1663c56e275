/*
 * A FrameLayout that infers the soft keyboard being shown or hidden from changes in its own
 * height. It reports these to OnKbdStateListener as codes: -1 on the first size, -3 whenever the
 * height is below the tallest seen, and -2 when the height returns to the tallest after a -3. The
 * listener must be set before the first onSizeChanged to receive -1.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pelmezo.ktvdarenlib.util.Logger2;

/**
 * 键盘显示layout
 */
public class KeyboardLayout extends FrameLayout {
	private static final String logTag = KeyboardLayout.class.getSimpleName()
			+ "LOG";
	private boolean initialized;
	/**
	 * The tallest height seen so far, which is taken as the height with the keyboard hidden.
	 */
	private int fullHeight;
	private OnKbdStateListener stateListener;
	/**
	 * This flag is set by a shrink and required for -2, so a -2 is only sent after a -3.
	 */
	private boolean keyboardVisible;

	public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(OnKbdStateListener stateListener) {
		this.stateListener = stateListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Logger2.debug(logTag, "布局大小变化");
		if (!initialized) {
			initialized = true;
			fullHeight = h;
			if (stateListener != null) {
				// first size: layout created
				stateListener.onStateChange(-1);
			}
		} else {
			// keep the tallest height seen as the full height
			fullHeight = fullHeight < h ? h : fullHeight;
		}

		// For example, with fullHeight 1800 and a new h of 1000, -3 is sent. Every later shrink
		// below 1800 sends -3 again. On the first call h equals fullHeight, so neither this block
		// nor the next one fires.
		if (initialized && fullHeight > h) {
			keyboardVisible = true;
			if (stateListener != null) {
				// keyboard shown
				stateListener.onStateChange(-3);
			}
		}

		// Growing back to exactly 1800 sends -2 and clears the flag. A height between 1000 and
		// 1800 does not.
		if (initialized && keyboardVisible && fullHeight == h) {
			keyboardVisible = false;
			if (stateListener != null) {
				// keyboard hidden
				stateListener.onStateChange(-2);
			}
		}
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	public interface OnKbdStateListener {
		public void onStateChange(int state);
	}

}
