/*
 * Runs a swipeable intro: four full-size images from pictureIds, then a last page holding an enter
 * button. The button's top margin is a fixed fraction of the screen height minus the status bar,
 * and its click goes to FlashEnterClickListener. Page changes are tracked in currentPage. If the
 * activity is destroyed while navigated is still false, saveIsSyn(0) is stored through
 * RequestInfoStore.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.UiStyles;
import com.pelmezo.ktvdarenlib.util.RequestInfoStore;

import java.util.ArrayList;
import java.util.List;

public class FlashAspActivity extends Activity implements ViewPager.OnPageChangeListener,
		OnClickListener {

	private static final int[] pictureIds = { R.drawable.flashasp_picture_1,
			R.drawable.flashasp_picture_2, R.drawable.flashasp_picture_3,
			R.drawable.flashasp_picture_4 };
	private ViewPager viewPager;
	private List<View> pages;
	private Button goButton;
	private int screenHeight;
	private int screenWidth;
	private int currentPage;
	private FlashPagerAdapter pagerAdapter;
	/**
	 * Fraction of the usable height placed above the enter button.
	 */
	private float topMarginRatio = 0.8196721F;
	private float secondaryRatio = 0.15105386F;
	boolean navigated = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flashasp_activity);

		pages = new ArrayList<View>();

		LinearLayout.LayoutParams paramsP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < pictureIds.length; i++) {
			ImageView img = new ImageView(this);
			img.setLayoutParams(paramsP);
			img.setImageResource(pictureIds[i]);
			// FIT_XY stretches each picture to fill its page regardless of aspect ratio.
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			pages.add(img);
		}
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.flashasp_lastview, null, false);
		goButton = (Button) view.findViewById(R.id.flashasp_button_go);

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();

		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		int top = UiStyles.getStatusBarHeight(this);
		// The cast requires the button's parent in flashasp_lastview to be a FrameLayout.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) goButton
				.getLayoutParams();
		// Example: a 1920 px screen with a 60 px status bar gives 0.8196721 × 1860 ≈ 1524.6,
		// truncated to a 1524 px margin.
		params.topMargin = (int) (topMarginRatio * (screenHeight - top));
		Log.d("FlashAsp", "params.topMargin =" + params.topMargin
				+ "mScreenHeight=" + screenHeight + "top =" + top);
		goButton.setLayoutParams(params);
		goButton.setOnClickListener(new FlashEnterClickListener(this));
		pages.add(view);

		viewPager = (ViewPager) findViewById(R.id.flashasp_viewpager);
		pagerAdapter = new FlashPagerAdapter(pages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	private void selectPage(int page) {
		// Valid pages run from 0 to pictureIds.length, the extra page being the last view;
		// out-of-range values are ignored.
		if (page >= 0 && page < pictureIds.length + 1) {
			viewPager.setCurrentItem(page);
		}
	}

	private void recordPage(int page) {
		if (page >= 0 && page <= pictureIds.length && currentPage != page) {
			currentPage = page;
		}
	}

	public class FlashPagerAdapter extends android.support.v4.view.PagerAdapter {

		private List<View> views;

		public FlashPagerAdapter(List<View> views) {
			super();
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return views != null ? views.size() : 0;
		}

		/**
		 * Adds the page at child index 0 and returns the view itself as the key, which is why
		 * isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		/**
		 * Returns null, so the adapter carries no state to restore.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (!navigated) {
			RequestInfoStore requestInfoStore = new RequestInfoStore(this);
			requestInfoStore.saveIsSyn(0);
		}
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {

	}

	@Override
	public void onPageSelected(int index) {
		recordPage(index);
	}

	@Override
	public void onClick(View v) {
		// The clicked view must carry an Integer page index as its tag; that index is both
		// selected and recorded.
		Integer page = (Integer) v.getTag();
		selectPage(page);
		recordPage(page);
	}

}
