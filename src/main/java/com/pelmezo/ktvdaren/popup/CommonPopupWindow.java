/*
 * Shows a centred message popup with an optional spinning progress icon and keeps it up for at
 * least a minimum time, measured from showNow. Callers set the text, duration and mode with
 * showFor or show, then call showNow. Closing goes through tryDismiss on timeout, through
 * dismiss(mode) or through forceDismiss. Timer tasks run off the main thread, so each close path
 * compares the current thread with CacheImageUtil's main thread id and posts a helper runnable to
 * the main handler when they differ. Those helpers read and clear the package-visible popup,
 * listener, progress view and timer fields.
 */
package com.pelmezo.ktvdaren.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.CacheImageUtil;

import java.util.Calendar;
import java.util.Timer;

public class CommonPopupWindow {
	private int progressMode = 0;// 为0时显示旋转进度图标，其他值时隐藏

	/**
	 * 弹窗最短显示时长（毫秒）
	 */
	private int durationMs = 0;

	/**
	 * Millis set by showNow; tryDismiss and dismiss subtract it from the current time to get how
	 * long the popup has been shown.
	 */
	private long startTime = 0;

	PopupWindow popupWindow;
	CommonPopupWindow.OnDisposeListener listener;

	private RotateAnimation rotateAnim;
	Timer timer = null;

	ImageView progressView;

	private View rootView;
	private TextView msgView;

	Context context;

	public CommonPopupWindow(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.rootView = inflater.inflate(R.layout.common_popupwindow_layer,
				null);
		this.msgView = (TextView) this.rootView
				.findViewById(R.id.common_popupwindow_msg);
		this.progressView = (ImageView) this.rootView
				.findViewById(R.id.common_popupwindow_progress);
		this.popupWindow = new PopupWindow(this.rootView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.common_popupwindow_msg_bg);
		popupWindow.setBackgroundDrawable(drawable);
	}

	public void show(String str, CommonPopupWindow.OnDisposeListener listener) {
		// Defaults are a 500 ms minimum time, a visible spinning icon and auto-close turned on.
		this.showFor(str, 500, 0, true, listener);
	}

	/**
	 * 
	 * @param str
	 *            提示文字
	 * @param timeout
	 *            最短显示时长（毫秒），也是自动关闭的延时
	 * @param mode
	 *            为0时显示旋转进度图标
	 * @param timeOut
	 *            是否定时自动关闭
	 * @param listener
	 *            关闭时的回调
	 */
	public void showFor(String str, int timeout, int mode, boolean timeOut,
			CommonPopupWindow.OnDisposeListener listener) {
		this.msgView.setText(str);
		this.durationMs = timeout;
		this.progressMode = mode;
		if (progressMode == 0) {
			this.progressView.setVisibility(View.VISIBLE);
		} else {
			this.progressView.setVisibility(View.GONE);
		}
		this.listener = listener;

		if (timeOut) {
			// The delay counts from this call, but tryDismiss measures from startTime and
			// reschedules if the popup has not yet been up long enough.
			this.timer = new Timer(true);
			this.timer.schedule(new ShowTimeoutTask(this), timeout);
		}
	}

	public void showNow() {
		if (this.context != null) {
			if (Thread.currentThread().getId() == CacheImageUtil
					.getMainThreadId()) {
				// Views must be touched on the UI thread, so other threads post ShowPopupRunnable
				// instead; the cast requires the context to be an Activity.
				popupWindow.showAtLocation(
						((Activity) context).getWindow().getDecorView(),
						Gravity.CENTER, 0, 0); // 需要制定Gravity

			} else {
				CacheImageUtil.getMainHandler().post(
						new ShowPopupRunnable(this));
			}

			// One full turn about the icon's centre every 1200 ms at constant speed, repeating
			// until a close path clears the animation.
			rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnim.setDuration(1200);
			rotateAnim.setInterpolator(new LinearInterpolator());
			rotateAnim.setRepeatCount(Animation.INFINITE);
			rotateAnim.setStartOffset(0);
			this.progressView.startAnimation(rotateAnim);
			this.startTime = Calendar.getInstance().getTimeInMillis();
		}
	}

	public void scheduleTryDismiss() {
		if (Thread.currentThread().getId() == CacheImageUtil.getMainThreadId()) {
			tryDismiss();
		} else {
			CacheImageUtil.getMainHandler().post(new TryDismissRunnable(this));
		}
	}

	final void tryDismiss() {

		if (this.context != null) {
			long passedTime = Calendar.getInstance().getTimeInMillis()
					- this.startTime;
			// Example: with durationMs 500 and 200 ms passed, this schedules CloseTimerTask for
			// 300 ms, which comes back here through scheduleTryDismiss.
			if (passedTime >= this.durationMs) {
				if (this.timer != null) {
					try {
						this.timer.cancel();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
					this.timer = null;
				}

				if (listener != null) {
					Log.d("CommonPopupWindow", "OnDispose 调用");
					listener.onDispose(0);
				}
				if (this.progressView != null) {
					this.progressView.clearAnimation();
				}
				if (this.popupWindow != null) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					// With the reference cleared, isShowing returns false and later close calls
					// skip the window.
					this.popupWindow = null;
				}

			} else if (this.durationMs - passedTime > 0) {
				this.timer = new Timer(true);
				this.timer.schedule(new CloseTimerTask(this), this.durationMs
						- passedTime);
				Log.d("CommonPopupWindow", "定时关闭开始");

			} else {
				this.scheduleTryDismiss();
			}
		}
	}

	public boolean isShowing() {
		return this.popupWindow == null ? false : this.popupWindow.isShowing();
	}

	/**
	 * Closes with a caller-chosen code for onDispose. Before the minimum time, it swaps any
	 * pending timer for a DelayedDismissTask: with a 500 ms duration and 120 ms passed, it waits
	 * 380 ms and then re-enters here.
	 */
	public void dismiss(int mode) {
		long timeInMillis = Calendar.getInstance().getTimeInMillis();
		long passedTime = timeInMillis - this.startTime;

		try {
			if (passedTime >= this.durationMs) {
				if (this.timer != null) {
					this.timer.cancel();
					this.timer = null;
				}
				// Off the main thread, including when called from DelayedDismissTask, the UI steps
				// are posted as a DismissRunnable carrying the same mode.
				if (Thread.currentThread().getId() == CacheImageUtil
						.getMainThreadId()) {
					if (this.listener != null) {
						this.listener.onDispose(mode);
					}
					if (this.progressView != null) {
						progressView.clearAnimation();
					}
					if (this.popupWindow != null) {
						this.popupWindow.dismiss();
					}

				} else {
					CacheImageUtil.getMainHandler().post(
							new DismissRunnable(this, mode));
				}
			} else {
				if (this.timer != null) {
					this.timer.cancel();
				}
				this.timer = new Timer(true);
				this.timer.schedule(new DelayedDismissTask(this, mode),
						this.durationMs - passedTime);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes at once with result 0 and ignores the minimum time; off the main thread,
	 * ReleaseRunnable does the same steps.
	 */
	public void forceDismiss() {
		if (Thread.currentThread().getId() == CacheImageUtil.getMainThreadId()) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			if (listener != null) {
				Log.d("CommonPopupWindow", "OnDispose 调用");
				listener.onDispose(0);
			}
			if (this.progressView != null) {
				this.progressView.clearAnimation();
			}
			if (this.popupWindow != null) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				this.popupWindow = null;
			}
		} else {
			CacheImageUtil.getMainHandler().post(new ReleaseRunnable(this));
		}
	}

	public void setOnDisposeListener(
			CommonPopupWindow.OnDisposeListener listener) {
		this.listener = listener;
	}

	/**
	 * Gets 0 from the timeout and force paths, or the mode given to dismiss.
	 */
	public interface OnDisposeListener {
		void onDispose(int result);
	}

}
