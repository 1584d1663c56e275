/*
 * A LinearLayout whose child views serve as countdown dots. It also implements
 * LyricController.LyricProgressView, storing the controller, start time and duration it is given.
 * refresh shows the container, hides every dot, records the current uptime and posts a countdown
 * runnable for that start time. stop removes everything posted on the handler and hides the dots
 * again. onFinishInflate must have run before refresh or stop, because it fills the dots array
 * they loop over.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 倒计时视图，子View作为倒计时的小点
 * 
 *
 */
public class DotsCountDownView extends LinearLayout implements LyricController.LyricProgressView{
	static int tickInterval = 50;
	
	int lyricDuration;
	int lyricStartTime;
	LyricController lyricShowController;
	View []dots;
	int dotCount;
	long startUptime;
	/**
	 * The Handler is bound to the Looper of the thread that builds the view. All countdown work
	 * goes through it so that stop can cancel it in one call.
	 */
	Handler handler = new Handler();
	
	public DotsCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The dots are captured once after inflation. Children added later are not included, and
		// with no children the array is empty.
		dotCount = getChildCount();
		
		dots = new View[dotCount];
		for(int i = 0; i < dots.length; i++) {
			dots[i] = getChildAt(i);
		}
	}

	private void hideDots(){
		// The container itself is made visible while each dot is set INVISIBLE, which keeps its
		// layout space.
		setVisibility(VISIBLE);
		
		for(int i = 0; i < dotCount; i++) {
			dots[i].setVisibility(INVISIBLE);
		}
	}

	@Override
	public void refresh() {
		hideDots();
		// SystemClock.uptimeMillis is measured from boot and excludes deep sleep. The value is
		// kept in the field and also passed to the runnable.
		startUptime = SystemClock.uptimeMillis();
		
		DotsCountDownRunnable runnable = new DotsCountDownRunnable(this, startUptime);
		handler.post(runnable);
	}
	
	public void stop(){
		// A null token clears every pending callback and message on this handler, including the
		// runnable posted by refresh.
		handler.removeCallbacksAndMessages(null);
		
		for(int i = 0; i < dotCount; i++) {
			dots[i].setVisibility(INVISIBLE);
		}
	}
	
	@Override
	public void setLyricShowController(LyricController lsc) {
		lyricShowController = lsc;
	}
	
	@Override
	public void setStartTime(int start) {
		lyricStartTime = start;
	}

	@Override
	public void setDuration(int du) {
		lyricDuration = du;
	}

	
	abstract class CountDownTask implements Runnable {
		long startTime;
		
		public CountDownTask(long startTime) {
			this.startTime = startTime;
		}
	}

	
	/**
	 * A dot that draws a black disc and then a yellow disc inset by ringWidth pixels, leaving a
	 * black ring around the yellow centre.
	 */
	public static class LyricCountDownDot extends View {
		/**
		 * A single static Paint is shared by every dot. Its colour is set before each circle is
		 * drawn.
		 */
		private static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private int ringWidth = 2;
		private int outerColor = 0xff000000;
		private int innerColor = 0xfffff001;
		
		public LyricCountDownDot(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Without this call the view may skip onDraw when it has no background.
            setWillNotDraw(false);
        }

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// The radius is half the shorter side, and the centre is (r, r). For example, a 20×30
			// view gives r 10 and ringR 8, and the circle sits against the top-left of the longer
			// side.
			int r = Math.min(getHeight(), getWidth());
			r = r / 2;
			int ringR = r - ringWidth;
			
			paint.setColor(outerColor);
			// The outer circle must be drawn first, so the inner one covers all but a
			// ringWidth-wide band.
			canvas.drawCircle(r, r, r, paint);
			paint.setColor(innerColor);
			canvas.drawCircle(r, r, ringR, paint);
		}
	}
}
