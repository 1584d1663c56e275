/*
 * Base activity that hides the window title, keeps the launching Intent in a field, then runs the
 * subclass hooks in a fixed order: layout, view lookup, listeners, data, then extras.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

/**
 * 实现时序纪要:
 * initContentView
 * findViews
 * attachListeners
 * initData
 * initExtras
 */
public abstract class AbstractActivity extends BaseAty {

	protected Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		intent = getIntent();

		// Order matters: findViews needs the content view set here, and attachListeners needs the
		// views already found.
		initContentView();
		findViews();
		attachListeners();
		initData();
		initExtras();

	}

	@Override
	protected void launchActivity(Intent intent) {
		startActivity(intent);
	}

	protected void closeActivity() {
		finish();
	}
	
	protected void initExtras() {

	}

    protected abstract void initContentView();
    protected abstract void findViews();
    protected abstract void initData();

    @Override
    protected abstract void attachListeners();

}
