/*
 * Base fragment activity that drives a fixed setup sequence through five abstract hooks and uses
 * the same bitmap release and restore scheme and loading dialog handling as the plain base
 * activity. onCreate calls initData, initViews, initListeners, setupContent and loadData in that
 * order, after launchIntent is set. The int state goes from 0 or 2 to 1 in onStop, recycling the
 * view tree's bitmaps, and from 1 to 2 in onRestart, restoring them. Unlike the plain base
 * activity it keeps no deferred login task and does not register in ActivityStack.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.pelmezo.ktvdaren.model.ItemController;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

public abstract class BaseFragmentActivity extends FragmentActivity implements ItemController {

    private LoadingDialog progressDialog;


    /** 外部携带的用户数据. */
    protected Intent launchIntent;
	// 0: 初始, 1: 已被覆盖并释放资源, 2: 重新显示
	private int state = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and before any hook can add content, since window
		// features must be requested before content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Set before the hooks run, so every hook can read it.
		this.launchIntent = getIntent();
		initData();
		initViews();
		initListeners();
		//设置页面内容
		setupContent();
		loadData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page resume is reported to the analytics agent, paired with the pause report in onPause.
		com.umeng.analytics.MobclickAgent.onResume(this);// 页面解析
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);// 页面解析
	}
	
	/**
     * 子Activity stop状态, 如果是底层Activity被选中则说明被覆盖, 否则就直接消失
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Only a non-finishing activity in state 0 or 2 moves to 1, so the tree is recycled once
        // per covering.
        if (!isFinishing() && (getSelectedIndex() == 0 || getSelectedIndex() == 2)) {
            setSelectedIndex(1);
            notifySelectionChanged();
        }
    }

	@Override
	protected void onDestroy() {
		// After the platform teardown, queued requests tagged with this class's full name are
		// cancelled.
		super.onDestroy();
		// 销毁activity的时候cancel掉 请求队列中的该Activity标志的请求
		NetworkManager.getInstance().getRequestQueue()
			.cancelAll(this.getClass().getName());
	}

	protected abstract void initData();

	protected abstract void initViews();

	protected abstract  void initListeners();
	
	protected abstract void setupContent();
	
	protected abstract void loadData();

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restores only after a stop that recycled the tree; state 2 then lets the next stop
		// recycle again.
		if (getSelectedIndex() == 1) {
			setSelectedIndex(2);
			clearSelection();
		}
	}

	@Override
	public int getSelectedIndex() {
		return state;
	}

	@Override
	public void setSelectedIndex(int state) {
		this.state = state;
	}

	/** 将该Activity中含有的bitmap资源全部转化当前windows的资源 */
    @Override
	public void clearSelection() { // 还原资源
        final String str = getClass().getSimpleName();
        Log.d(str, "资源载入   " + getClass().getName());

        final View root = getWindow().getDecorView();
        BitmapViewHelper.restoreViewTree(root);
    }

    /** 将该activity中含有的bitmap资源全部释放 */
    @Override
	public void notifySelectionChanged() {
        final String str = getClass().getSimpleName();
        Log.d(str, "资源释放   " + getClass().getName());
        final View root = getWindow().getDecorView();

        BitmapViewHelper.recycleViewTree(root);
    }
    
    /**
     * dismissFirst true always yields a new dialog; false updates the message of a dialog that is
     * already showing.
     */
    protected void showProgressDialog(String msg, boolean dismissFirst) {
        if (dismissFirst) {
            dismissProgress();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(msg);
        } else {
            progressDialog = LoadingDialog.create(this);
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
