/*
 * A vertical letter index bar for jumping through a list: the constructor picks one of two fixed
 * letter sets from a styled attribute, onDraw spreads them evenly down the view, and
 * dispatchTouchEvent maps the touch position back to a letter. Touch handling and drawing share
 * selectedIndex and touching, so each touch change calls invalidate to redraw with the new
 * highlight. The registered listener hears each change of letter during a press and gets onCancel
 * when the finger lifts.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelmezo.ktvdaren.R;

public class MyLetterListView extends View {
	/**
	 * Callback for the bar: onLetterChanged gets the letter and the raw touch coordinates,
	 * onCancel fires on release.
	 */
	public interface OnTouchingLetterChangedListener {
		public void onLetterChanged(String s, float y, float x);

		public void onCancel();
	}

	OnTouchingLetterChangedListener listener;
	/**
	 * Index into letters of the highlighted entry; -1 means none, which also makes the next
	 * ACTION_DOWN always count as a change.
	 */
	int selectedIndex = -1;
	Paint paint = new Paint();
	public boolean touching = false;
	float density = getResources().getDisplayMetrics().density;
	String[] letters;

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.MyLetterListView);
		// Attribute index 0 of the styleable selects the set: 1 gives 29 entries starting with "+"
		// and "@", 2 gives 27 entries starting with "#".
		int type = a.getInteger(0, 0);
		a.recycle();
		if (type == 1) {
			letters = new String[] { "+", "@", "A", "B", "C", "D", "E", "F",
					"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
					"S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
		} else if (type == 2) {
			letters = new String[] { "#", "A", "B", "C", "D", "E", "F", "G",
					"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
					"T", "U", "V", "W", "X", "Y", "Z" };
		}
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 背景shape
		if (touching) {
			// A separate local Paint is used for the rounded background so the field paint's
			// letter settings are not touched.
			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#40D2AD8B"));
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			RectF rect = new RectF(canvas.getClipBounds());
			canvas.drawRoundRect(rect, 10 * density, 10 * density, paint);
		}
		// 画字母
		int height = getHeight();
		int width = getWidth();
		// The height is split into letters.length + 1 slots; with height 560 and 27 letters each
		// slot is 20, and letter i is drawn with its baseline at 20*i + 24.
		float singleHeight = height / (float) (letters.length + 1);
		for (int i = 0; i < letters.length; i++) {
			if (getResources().getDisplayMetrics().density <= 1) {
				paint.setTextSize(getResources().getDimension(
						R.dimen.letter_bar_fontsize));
			} else {
				paint.setTextSize(getResources().getDimension(
						R.dimen.letter_bar_bigfontsize));
			}
			if (touching) {
				paint.setColor(Color.WHITE);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				paint.setColor(Color.GRAY);
				paint.setTypeface(Typeface.DEFAULT);
			}
			paint.setAntiAlias(true);
			// 点击高亮
			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			float x = width / 2f - paint.measureText(letters[i]) / 2;
			float y = singleHeight * i + singleHeight * 1.2f;
			canvas.drawText(letters[i], x, y, paint);
			// Reset clears the colour and fake-bold so the highlight does not spill onto the next
			// letter.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final float x = event.getX();
		final int oldSelectedIndex = selectedIndex;
		final OnTouchingLetterChangedListener listener = this.listener;

		// Inverse of the drawing layout: y 50 on a 560-high bar with 27 letters gives
		// (int)(50/560*28) = 2, so "B"; positions in the extra bottom slot give letters.length and
		// are ignored by the range checks.
		final int c = (int) (y / getHeight() * (letters.length + 1));
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			// The listener is only told when the touch lands on a different letter than the one
			// already selected.
			if (oldSelectedIndex != c && listener != null) {
				if (c >= 0 && c < letters.length) {
					listener.onLetterChanged(letters[c], y, x);
					selectedIndex = c;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (oldSelectedIndex != c && listener != null) {
				if (c >= 0 && c < letters.length) {
					listener.onLetterChanged(letters[c], y, x);
					selectedIndex = c;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			// Clearing the selection here ensures the next press reports its letter even if it
			// hits the same one.
			selectedIndex = -1;
			if (listener != null)
				listener.onCancel();
			invalidate();
			break;
		}
		// Every event is consumed here, so the bar keeps receiving the whole gesture.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

}
