/*
 * Base activity for screens hosted inside an activity group, where each child has a window id and
 * an activity id and navigation goes through the group rather than the platform back stack. The
 * group and ids arrive as intent extras in onCreate; without extras the parent group stays null
 * and finish, back key and resume behave as for a standalone activity. finish and switchInGroup
 * call onStackClear with this activity's id, then ask the group to pop, return to, show or start
 * an activity in a window. It also defers work until login and tracks the covered or reshown
 * state, as the plain base activity does.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.pelmezo.ktvdaren.model.ItemController;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdaren.util.LoginHelper;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

public abstract class BasicActivity extends FragmentActivity implements ItemController {

    /**
     * Of the three stack hooks, only onStackClear is called in this class, with this activity's
     * own id, before finishing or switching in the group.
     */
    protected abstract void onStackPush(int activityId);

    protected abstract void onStackPop(int activityId);

    protected abstract void onStackClear(int activityId);
	
	private String tag = BasicActivity.class.getSimpleName();
	
	/** 所属于父ActivityGroup */
	private AbstractActivityGroup parentGroup;
	/** 以被激活的窗口 */
	private int windowId;
	/** 此ActivityID */
	private int activityId;
	
	// 0: 初始, 1: 已被覆盖并释放资源, 2: 重新显示
	private int state = 0;
	
	private LoadingDialog progressDialog;
	
	/** 异步操作完成需要继续执行的人物. */
    private Runnable pendingRunnable;
    
    /** 需要提前释放的对话框. */
    protected ConfirmPwDialog pendingRelease;
	

	/** 外部携带的用户数据. */
	protected Intent launchIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger2.log(tag, "onCreate  " + getClass().getName());

		
		launchIntent = getIntent();
		// Without extras the method returns early, leaving parentGroup null and both ids 0, so
		// finish, back handling and onResume take their standalone paths.
		if(launchIntent == null ||	launchIntent.getExtras() == null){
			return;
		}
		
		// The group extra is cast directly, so a value of another type under that key throws; a
		// missing one leaves the group null.
		setGroupInfo(
				(AbstractActivityGroup) getIntent().getSerializableExtra("SerialVersion_Pre_Activity"),
				getIntent().getExtras().getInt("SerialVersion_WindowsId"), 
				getIntent().getExtras().getInt("SerialVersion_ActivityId"));
	}

	/** 设置Activity的所属windows和id编号 */
    protected void setGroupInfo(AbstractActivityGroup parentGroup, int windowId, int activityId) {
        this.parentGroup = parentGroup;
        this.windowId = windowId;
        this.activityId = activityId;
    }
	
    public AbstractActivityGroup getParentGroup() {
        return parentGroup;
    }

    /** The group this activity is shown in, whose window and bars it uses; null outside a group. */
    public AbstractActivityGroup getHostActivity() {
        return parentGroup;
    }

    /** 获取该activity所属的windowsId */
    protected int getWindowId() {
        return windowId;
    }

    
    /** 获取该Activity的ID */
    public int getActivityId() {
        return activityId;
    }

	@Override
	public void finish() {
		// Every finish, including one requested by the platform, goes through the group with mode
		// 0.
		finishInGroup(0);
	}
	
    /**
     * Mode 0 pops this window's stack to this activity; any other mode is passed to
     * returnToActivity. The activity really finishes only when it has no group or the group
     * returns no activity.
     */
    public void finishInGroup(int mode) {
        if (getParentGroup() == null) {
            super.finish();
        } else {
            onStackClear(getActivityId());
            AbstractActivityGroup activityGroup = getParentGroup();
            Activity fromView = null;
            
            if (mode == 0) {
                fromView = getParentGroup().popStackTo(getWindowId(), this);
            } else {
                fromView = getParentGroup().returnToActivity(getWindowId(), mode);
            }
            // 当从调取finish的group进行activity跳转或者返回就有可能改变 子group的group，下面重置activityGroups
            if (fromView != null && fromView instanceof BasicActivity) {
                activityGroup = ((BasicActivity)fromView).getParentGroup();
            } else if (fromView != null && fromView instanceof AbstractActivityGroup) {
                activityGroup = ((AbstractActivityGroup)fromView).getParentGroup();
            } 
            
            // Called on every grouped finish, including the case where nothing is returned and the
            // activity then finishes normally.
            onWindowDeselected();

            if (fromView != null) {
                Bundle data = null;
                if (fromView.getIntent() != null) {
                    data = fromView.getIntent().getExtras();
                }
                
                if (fromView instanceof BasicActivity) {
                    // In window 0 the returned activity is only shown again, without its extras;
                    // in other windows it is restarted with its own intent extras and then told it
                    // is selected.
                    if (activityGroup.getWindowId() == 0) {
                        activityGroup.showActivity(((BasicActivity)fromView).getWindowId(),
                                ((BasicActivity)fromView).getActivityId(), fromView.getClass());
                    } else {
                        activityGroup.startActivityInWindow(((BasicActivity)fromView).getWindowId(),
                                ((BasicActivity)fromView).getActivityId(), fromView.getClass(), data);
                    } 
                    ((BasicActivity)fromView).onWindowSelected();
                } else if (fromView instanceof AbstractActivityGroup) {
                    // A returned group is shown with its extras, and its window is then activated
                    // in the group.
                    activityGroup.showActivity(((BasicActivityGroup)fromView).getWindowId(),
                            ((BasicActivityGroup)fromView).getActivityId(), fromView.getClass(), data);
                    activityGroup.activateWindow(activityGroup,
                            ((AbstractActivityGroup)fromView).getWindowId());
                }
                
            } else {
                super.finish();// 没有可返回的Activity时，就执行默认的finish
            }
        }
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁activity的时候cancel掉 请求队列中的该Activity标志的请求
		NetworkManager.getInstance().getRequestQueue()
			.cancelAll(this.getClass().getName());
    }
	

	@Override
	protected void onResume() {
		super.onResume();
		// Inside a BasicActivityGroup the resume is passed to the group by activity id and the
		// state below is not touched; otherwise state 1 is restored to 2.
		if (getParentGroup() != null && getParentGroup() instanceof BasicActivityGroup) {
			((BasicActivityGroup)getParentGroup()).resumeChildWithId(getActivityId());
		} else if (this instanceof ItemController && getSelectedIndex() == 1) {
			setSelectedIndex(2);
			clearSelection();
		}
	}
	
	/**
     * 子Activity stop状态, 如果是底层Activity被选中则说明被覆盖, 否则就直接消失
     */
    @Override
    protected void onStop() {
    	Logger2.log(tag, "onStop:" + getClass().getSimpleName());
    	
        super.onStop();
        // Same move from 0 or 2 to 1 as the other base classes; the release is whatever
        // notifySelectionChanged does, which in this class only logs.
        if (this instanceof ItemController && !isFinishing() && (getSelectedIndex() == 0 || getSelectedIndex() == 2)) {
            setSelectedIndex(1);
            notifySelectionChanged();
        }
    }
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs a task stored by runWhenLoggedIn or afterPwConfirm before the pending dialog is
		// released.
		onComplete();
		// 如果在等待登陆中需要提前释放
        if (pendingRelease != null) {
            pendingRelease.dismiss();
            pendingRelease = null;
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
	 * Clearing the field here means each stored task is handed out at most once.
	 */
	private Runnable takePendingRunnable() {
		Runnable pendingRunnable = this.pendingRunnable;
		this.pendingRunnable = null;
		return pendingRunnable;
	}
	private void onComplete() {
		Runnable pendingRunnable = takePendingRunnable();

		// Runs only if the account is now NORMAL; a task from a cancelled or failed login is
		// dropped because the field is already cleared.
		if (pendingRunnable != null && AccountManager.getInstance().getState() == AccountManager.AccountState.NORMAL) {
			pendingRunnable.run();
		}
	}

	/**
	 * 已登录时直接执行, 否则先进入登录流程.
	 * 
	 * @param pendingRunnable
	 *            完成后可能需要继续执行的方法
	 */
	public void runWhenLoggedIn(Runnable pendingRunnable, Context c) {
		MiscUtils.assertMainThread();

		// NORMAL runs the task now; EXPIRED stores it and opens login for onRestart to finish;
		// GUEST opens the login dialog with a callback holding the task.
		switch (AccountManager.getInstance().getState()) {
		case NORMAL:
			pendingRunnable.run();
			break;

		case EXPIRED:
			setPendingRunnable(pendingRunnable);
			LoginHelper.gotoLogin(this);
			break;

		case GUEST:
			LoginHelper.createLoginDialog(this, new BasicActivityCallback(this, pendingRunnable));
			break;
		}
	}


	/** 启动Activity */
    public void startInGroup(int mode, int activityId, Class<?> clz) {
        // Passes no extras to the started activity.
        switchInGroup(mode, activityId, clz, null);
    }

    protected void switchInGroup(int mode, int activityId, Class<?> clz, Bundle data) {
    	
    	Logger2.log(tag, "收起状态栏 ActivityID = "+ getActivityId());
    	
        // Called before the null check on the group, so it runs even when nothing is switched.
        onStackClear(getActivityId());
        AbstractActivityGroup activityGroup = getParentGroup();// 将该Activity所属的groupId传递的出去
        // 如果这里activityGroup为空了，则说明没有成功入栈，不进行任何操作
        if (activityGroup != null) {
            // Mode 1 shows the target through this group when the group sits in window 0,
            // otherwise through the parent group; mode 2 starts it inside this group; other modes
            // do nothing more.
            switch (mode) {
                case 1:
                    // Example: a group in window 0 shows the class in this activity's window; a
                    // group in window 3 that has a parent makes the parent release window 3 and
                    // show the class there.
                    if (activityGroup.getWindowId() == 0) {
                        onWindowDeselected();

                        // 释放该group下所有栈中Activity的资源
                        if (activityGroup != null && activityGroup instanceof BasicActivityGroup) {
                            // Each activity in each stack of the group that is in state 0 or 2 is
                            // moved to 1 and told to release, so the whole group is marked covered
                            // before the new activity is shown.
                            if(activityGroup.getActivityStacks()!=null){
                            	for (int i = 0; i < activityGroup.getActivityStacks().size(); i++) {
                            		if(activityGroup.getActivityStacks().valueAt(i) != null){
                            			for (int j = 0; j < activityGroup.getActivityStacks().valueAt(i).size(); j++) {
                            				Activity aty = activityGroup.getActivityStacks().valueAt(i).elementAt(j);
                            				if(aty instanceof ItemController
                            						&& (((ItemController)aty).getSelectedIndex()== 0
                            						|| ((ItemController)aty).getSelectedIndex()== 2)){
                            					((ItemController)aty).setSelectedIndex(1);
                            					((ItemController)aty).notifySelectionChanged();
                            				}
                            			}
                            		}
                            	}
                            }
                        }else if(this instanceof ItemController 
                        		&& (getSelectedIndex()== 0
                        		|| getSelectedIndex()== 2)){
                        	// Outside a BasicActivityGroup only this activity is marked covered.
                        	setSelectedIndex(1);
                        	notifySelectionChanged();
                        }
                        activityGroup.showActivity(getWindowId(), activityId, clz, data);
                        activityGroup.activateWindow(activityGroup, getWindowId());
                        break;
                    }

                    // 不在最底层窗口时，交给上级group显示
                    if (activityGroup.getParentGroup() != null) {
                        activityGroup.releaseWindowResources(activityGroup.getParentGroup(), activityGroup.getWindowId());
                        activityGroup.getParentGroup().showActivity(activityGroup.getWindowId(), activityId, clz, data);
                        activityGroup.getParentGroup().activateWindow(activityGroup.getParentGroup(),
                                activityGroup.getWindowId());
                    }
                    break;

                case 2:
                    onWindowDeselected();
                    // Unlike mode 1, the stacked activities keep their state and are not told to
                    // release.
                    activityGroup.startActivityInWindow(getWindowId(), activityId, clz, data);
                    activityGroup.activateWindow(activityGroup, getWindowId());
                    break;

                default:
                    break;
            }
        }

    }
    /** 由ActivityGroup分发给指定的Activity */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the group forward a result to this child, since onActivityResult is protected.
        onActivityResult(requestCode, resultCode, data);
    }

    /** 将该Activity中含有的bitmap资源全部转化当前windows的资源 */
    @Override
    public void clearSelection() { // 还原资源
        final String str = this.getClass().getName();
        Log.d(tag, "资源载入   " + str);


    }

    /** 将该activity中含有的bitmap资源全部释放 */
    @Override
    public void notifySelectionChanged() {
        final String str = this.getClass().getName();
        Log.d(tag, "资源释放   " + str);

    }

    /** 提供获取该view的当前焦点状态，区分OSD的显示模式 */
    @Override
    public int getSelectedIndex() {
        return state;
    }

    /** 设置自己的位置OSD显示方式，分为当前selected和OSD之下的其他view被选中 */
    @Override
    public void setSelectedIndex(int state) {
        this.state = state;
    }

    /** 告知该view已被当前windowsManager激活选中 */
    public void onWindowSelected() {
        Log.d(tag, "窗口选择   " + this.getClass().getName());
    }

    /** 告知该view已失去焦点状态 */
    public void onWindowDeselected() {
        Log.d(tag, "窗口失去选择   " + this.getClass().getName());
    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		// Inside a group both the down and up events of BACK return false without dispatch, so the
		// activity's own back handling does not run; other keys, and BACK outside a group,
		// dispatch normally.
		if (getParentGroup() != null && ev.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return false;// 如果是子页面，返回键不在此分发
		} else {
			return super.dispatchKeyEvent(ev); 
		}
	}
	
	 /** 显示Toast */
    public void showToast(CharSequence message) {
        showMessage(message);
    }

	/** 显示Toast */
	public void showMessage(CharSequence message) {
		ToastUtils.showShort(this, message);
	}

	protected void showProgress(String string) {
		showProgressDialog(string, true);
	}

	/**
	 * dismissFirst true always yields a new dialog; false updates the message of a dialog that is
	 * already showing.
	 */
	protected void showProgressDialog(String text, boolean dismissFirst) {
		if (dismissFirst) {
			dismissProgress();
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setMessage(text);
		} else {
			progressDialog = LoadingDialog.create(this);
			progressDialog.setMessage(text);
			progressDialog.show();
		}
		
	}

	/**
	 * Protected here, while the other base classes make it public; a dialog that is no longer
	 * showing keeps its reference until the next show replaces it.
	 */
	protected void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
	}

}
