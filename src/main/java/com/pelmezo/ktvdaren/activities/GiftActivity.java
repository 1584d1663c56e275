/*
 * Hosts a two-page gift screen: position 0 holds the GiftFragment2 "send" page and position 1 the
 * GiftFragment "received" page, paged by a ViewPager with a SlidingPointer indicator. The two
 * buttons switch pages on touch-up through indexOfTab and selectTab. Every page change asks the
 * received fragment to refresh through TabRefreshListener and disables the button of the page now
 * shown. pageIndexes maps page positions to tab ids; here they are the same.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.fragments.gift.GiftFragment;
import com.pelmezo.ktvdaren.fragments.gift.GiftFragment2;
import com.pelmezo.ktvdaren.model.MyViewPager;
import com.pelmezo.ktvdaren.model.SlidingPointer;
import com.pelmezo.ktvdarenlib.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class GiftActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnTouchListener {
	private GiftPagerAdapter pagerAdapter;
	private SlidingPointer pointer;

	private List<Fragment> fragments;
	private String className = this.getClass().getSimpleName();

	protected Intent intent;

	private MyViewPager viewPager;
	/**
	 * Position to tab id table; indexOfTab searches it in reverse, and its length sets both the
	 * pointer count and the list capacity.
	 */
	public static int[] pageIndexes = { 0, 1 };

	private int currentIndex;

	private Button sendButton, getButton;
	private View backButton;
	private int lastSelected = -1;

	/** 切换页面时通知刷新 */
	private TabRefreshListener tabListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger2.log(className, "onCreate  " + this.getClass().getName());
		setContentView(R.layout.gift_main_layout);
		initViews();
	}

	public void setTabListener(TabRefreshListener tabListener) {
		this.tabListener = tabListener;
	}

	private void initViews() {
		intent = getIntent();
		backButton = findViewById(R.id.topbar_btn_back);
		backButton.setOnClickListener(new GiftCloseListener(this));

		sendButton = (Button) findAndBindView(R.id.gift_send);
		getButton = (Button) findAndBindView(R.id.gift_get);

		viewPager = (MyViewPager) findViewById(R.id.gift_viewpager);
		viewPager.setOnPageChangeListener(this);
		pointer = (SlidingPointer) findViewById(R.id.gift_topbar_slidingpointer);
		pointer.setPointedCount(pageIndexes.length);
		pointer.selectIndex(0, false);
		fragments = new ArrayList<Fragment>(pageIndexes.length);
		// Adding the send fragment first makes it position 0, which matches the cases in
		// onPageSelected.
		addSendFragment();
		addGetFragment();
		pagerAdapter = new GiftPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);

	}

	private void addSendFragment() {
		GiftFragment2 noteFragment = new GiftFragment2();
		fragments.add(noteFragment);
	}

	private void addGetFragment() {
		GiftFragment receivedFragment = new GiftFragment();
		fragments.add(receivedFragment);
		// Provides the tabListener that onPageSelected calls without a null check, so this must
		// happen before any page change.
		setTabListener(receivedFragment);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		lastSelected = -1;
		int lastValue = currentIndex;
		// Updates currentIndex from pageIndexes and moves the pointer; the switch below reads the
		// new value.
		selectTab(position);
		int current = currentIndex;
		GiftFragment2 sendFragment = (GiftFragment2) fragments.get(indexOfTab(0));
		GiftFragment getFragment = (GiftFragment) fragments.get(indexOfTab(1));
		tabListener.refresh();
		switch (currentIndex) {
		case 0:
			// The current page's own button is disabled: on page 0 the send button is off and the
			// received button on, and page 1 is the reverse.
			sendButton.setEnabled(false);
			getButton.setEnabled(true);
			break;
		case 1:
			sendButton.setEnabled(true);
			getButton.setEnabled(false);
			break;
		default:
			break;
		}
	}

	// ==========ViewPager===========
	public class GiftPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
		private List<Fragment> fragments;

		public GiftPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	public void selectTab(int position) {
		currentIndex = pageIndexes[position];
		viewPager.setCurrentItem(position);
		pointer.selectIndex(position, true);
	}

	/**
	 * Linear search returning the position for a tab id, or -1 if none; callers pass only 0 or 1,
	 * both present.
	 */
	private int indexOfTab(int indexItem) {
		for (int i = 0; i < pageIndexes.length; ++i) {
			if (pageIndexes[i] == indexItem) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			switch (v.getId()) {
			case R.id.gift_send:
				selectTab(indexOfTab(0));
				break;
			case R.id.gift_get:
				selectTab(indexOfTab(1));
				break;
			}
		}
		// Returning false lets the button still handle the touch itself.
		return false;
	}

	private View findAndBindView(int id) {
		View view = findViewById(id);
		// Registers this activity as the touch listener so that onTouch can switch tabs by view
		// id.
		view.setOnTouchListener(this);
		return view;
	}

	/**
	 * 刷新数据监听器
	 */
	public interface TabRefreshListener {
		/** 刷新数据 */

		public void refresh();
	};

}
