/*
 * Base activity that runs deferred work once the user is logged in, frees and restores view
 * bitmaps as it is covered and uncovered, and manages one loading dialog. runWhenLoggedIn either
 * runs a task at once or stores it and opens login. onRestart, which fires when the user comes
 * back, takes the stored task and runs it only if the account is now in the normal state. The int
 * state moves from 0 or 2 to 1 in onStop and from 1 to 2 in onRestart, so bitmaps are recycled
 * once per covering and restored once per return. Each instance is added to ActivityStack in
 * onCreate and removed in onDestroy.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelmezo.ktvdaren.model.ItemController;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.LoginHelper;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

public class BaseAty extends Activity implements ItemController {
	
    public static final String TAG = BaseAty.class.getSimpleName();

    /** 异步操作完成需要继续执行的人物. */
    private Runnable pendingRunnable;

    /** 需要提前释放的对话框. */
    protected ConfirmPwDialog pendingRelease;

    /** 外部携带的用户数据. */
    protected Intent launchIntent;

    /**
     * Current loading dialog; replaced by showProgressDialog and set to null only when
     * dismissProgress closes a dialog that is showing.
     */
    private LoadingDialog progressDialog;
    // 0: 初始, 1: 已被覆盖并释放资源, 2: 重新显示
    private int state = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger2.log(TAG, "onCreate " + getClass().getName());

        // Registered here and removed in onDestroy, so the stack holds this activity only between
        // those two callbacks.
        ActivityStack.add(this);
        launchIntent = getIntent();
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

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs before the dialog release and the bitmap restore below; a task stored by
        // runWhenLoggedIn or afterPwConfirm is cleared here whether or not it runs.
        runPendingRunnable();
        // 如果在等待登陆中需要提前释放
        if (pendingRelease != null) {
            pendingRelease.dismiss();
            pendingRelease = null;
        }

        // Only state 1, covered with bitmaps recycled by onStop, is restored; e.g. a stop turns 0
        // into 1, this restart turns 1 into 2 and reloads the view tree, and the next stop turns 2
        // back into 1.
        if (getSelectedIndex() == 1) {
            setSelectedIndex(2);
            clearSelection();
        }
    }

    private void setPendingRunnable(Runnable pendingRunnable) {
        this.pendingRunnable = pendingRunnable;
    }

    /**
     * A guest confirmed the login dialog: the runnable waits for the login, which starts now, and
     * runs on return if the login succeeded.
     */
    void afterPwConfirm(Runnable pendingRunnable) {
        setPendingRunnable(pendingRunnable);
        LoginHelper.gotoLogin(this);
    }

    /**
     * Clears the field before returning, so each stored task is handed out at most once.
     */
    private Runnable takePendingRunnable() {
        Runnable pendingRunnable = this.pendingRunnable;
        this.pendingRunnable = null;
        return pendingRunnable;
    }

    private void runPendingRunnable() {
        Runnable pendingRunnable = takePendingRunnable();

        // The field is already cleared, so a task whose login was cancelled or failed is dropped
        // rather than kept for a later restart.
        if (pendingRunnable != null && AccountManager.getInstance().getState() == AccountManager.AccountState.NORMAL) {
            pendingRunnable.run();
        }
    }

    /**
     * 已登录时直接执行, 否则先进入登录流程.
     * 
     * @param pendingRunnable 完成后可能需要继续执行的方法
     */
    public void runWhenLoggedIn(Runnable pendingRunnable, Context c) {
        MiscUtils.assertMainThread();

        // NORMAL runs the task now; EXPIRED stores it and opens login so onRestart can run it on
        // return; GUEST opens the login dialog with a callback that holds the task.
        switch (AccountManager.getInstance().getState()) {
            case NORMAL:
                pendingRunnable.run();
                break;

            case EXPIRED:
                setPendingRunnable(pendingRunnable);
                LoginHelper.gotoLogin(this);
                break;

            case GUEST:
                LoginHelper.createLoginDialog(this, new AfterDataCallback(this, pendingRunnable));
                break;
        }
    }


    /**
     * 子Activity stop状态, 如果是底层Activity被选中则说明被覆盖, 否则就直接消失
     */
    @Override
    protected void onStop() {
    	Logger2.log(TAG, "onStop:" + getClass().getSimpleName());
        super.onStop();
        // Finishing activities are skipped, and only states 0 and 2 move to 1, so a second stop
        // without a restart does not recycle the view tree twice.
        if (!isFinishing() && (getSelectedIndex() == 0 || getSelectedIndex() == 2)) {
            setSelectedIndex(1);
            notifySelectionChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁activity的时候cancel掉 请求队列中的该Activity标志的请求
        NetworkManager.getInstance().getRequestQueue().cancelAll(getClass().getName());
        ActivityStack.remove(this);
    }

    /**
     * 等待子类实现
     */
    protected void onSetup() {

    }

    /**
     * 等待子类实现
     */
    protected void attachListeners() {

    }

    /** 将该Activity中含有的bitmap资源全部转化当前windows的资源 */
    @Override
    public void clearSelection() { // 还原资源
        final String str = getClass().getName();
        Log.d(TAG, "资源载入   " + str);
        final View root = getWindow().getDecorView();
        BitmapViewHelper.restoreViewTree(root);
    }

    /** 将该activity中含有的bitmap资源全部释放 */
    @Override
    public void notifySelectionChanged() {
        final String str = getClass().getName();
        Log.d(TAG, "资源释放   " + str);
        final View root = getWindow().getDecorView();
        BitmapViewHelper.recycleViewTree(root);
    }

    @Override
    public int getSelectedIndex() { // 当前是否被选中,还是被覆盖
        return state;
    }

    @Override
    public void setSelectedIndex(int state) { // 设置是否被选中,还是被覆盖
        this.state = state;
    }

    public void showToast(CharSequence msg) {
        ToastUtils.showShort(this, msg);
    }

    protected void showProgress(String msg) {
        showProgressDialog(msg, true);
    }

    /**
     * With dismissFirst true a showing dialog is closed first, so a fresh one is always created;
     * with false a showing dialog is reused and only its message changes.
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
        // A dialog that is no longer showing keeps its reference; the next showProgressDialog
        // replaces it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void launchActivity(Intent intent) {
        this.startActivity(intent);
    }


}
