/*
 * The Builder stores the list, and build sets the arrow image as the content with a fade
 * animation. A click on the arrow goes through ArrowClickListener, which starts a
 * ScrollCountDownTimer that scrolls the list and then dismisses this popup.
 */
package com.pelmezo.ktvdaren.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.ScreenUtil2;

/**
 * <p>
 * popup window悬浮在listview右下角,点击后滚动到listview顶部,然后popup window消失
 * </p>
 * 
 */
public class ScrollArrowPopup extends PopupWindow {

	private ImageView arrowView;
	ListView listView;
	Context context;

	/**
	 * The constructor is private, so instances come only from Builder, whose build calls initView
	 * before show can use arrowView.
	 */
	private ScrollArrowPopup(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void dismiss() {
		// Dismissal goes ahead only when a context was supplied. With a null context the window
		// stays as it is.
		if(context != null)
		super.dismiss();
	}

	private void initView() {
		arrowView = new ImageView(context);
		arrowView.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setContentView(arrowView);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		arrowView.setImageResource(R.drawable.arrow_up_to_top);
		arrowView.setOnClickListener(new ArrowClickListener(this));
		setAnimationStyle(R.style.fade_style_500);
	}

	public void show() {
		int bottomHeight = context.getResources().getDimensionPixelSize(R.dimen.bottombar_height);  
		int xoff = ScreenUtil2.dpToPx(context, 15);
		// The y offset is the bottom bar height plus 10 dp. For example, a 96 px bar at 2x density
		// gives 116 px, while x is 15 dp, which is 30 px. A negative sum is clamped to 0.
		int yoff = bottomHeight + ScreenUtil2.dpToPx(context, 10);  
		if(yoff < 0)yoff=0;
		showAtLocation(arrowView, Gravity.BOTTOM| Gravity.RIGHT, xoff, yoff);
	}

	public static class Builder {
		ScrollArrowPopup popup;

		public Builder(Context context, ListView listView) {
			popup = new ScrollArrowPopup(context);
			popup.listView = listView;

		}

		public ScrollArrowPopup build() {
			popup.initView();
			return popup;
		}
	}

}
