/*
 * Hosts child activities inside one group activity through the LocalActivityManager, keeping one
 * stack of activities per window id in activityStacks and showing the top entry's decor view in
 * the container built by createContainer. startChildActivity passes this group as a serialized
 * extra, so a nested group's onCreate can record its parent, its window id and its activity id. A
 * nested group's finish then asks the parent to pop its stack and show the new top again.
 * Switching windows releases the old window depth-first and selects the new one outermost-first,
 * driven by the 0/1/2 state in resourceState. The back key goes to the top child of the current
 * window, then falls back to popping that stack or to a two-press exit that runs exitApplication.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.global.MusicCache;
import com.pelmezo.ktvdaren.im.IMSendService;
import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdaren.im.VoiceHub;
import com.pelmezo.ktvdaren.model.ItemController;
import com.pelmezo.ktvdaren.recording.RecordingsManager;
import com.pelmezo.ktvdaren.recording.scan.AudioDatabase;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdaren.services.MusicService;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdaren.util.RoomManager;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.database.DatabaseManager;
import com.pelmezo.ktvdarenlib.database.DbHelperManager;
import com.pelmezo.ktvdarenlib.database.FriendsListHelper;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;
import com.pelmezo.ktvdarenlib.model.SongDetail;
import com.pelmezo.ktvdarenlib.util.FileOperationHelper;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.RemoteLogger;
import com.pelmezo.ktvdarenlib.util.RequestInfoStore;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Base class that manages a tree of child activities hosted inside the main
 * window, handling back-stack navigation and resource release between windows.
 */
public abstract class AbstractActivityGroup extends ActivityGroup implements
		View.OnTouchListener, ItemController, Serializable {

	/**
	 * Callback taking a window id and an activity id.
	 */
	public interface ActivityChangeListener {
		/**
		 * Declares the callback that setChangeListener hands to the concrete group; nothing in
		 * this class calls it.
		 */
		void onWindowReady(int windowId, int activityId);
	}

	/**
	 * Keyed by window id; each stack runs from bottom to top, and the top entry is the one whose
	 * decor view is attached to windowContainer.
	 */
	protected SparseArray<Stack<Activity>> activityStacks;
	/**
	 * Fetched lazily from getLocalActivityManager() by whichever method first finds it null; child
	 * activities are registered under Integer.toString(activityId).
	 */
	protected LocalActivityManager localActivityManager;
	/**
	 * Set only by setActivityGroup from the launching intent; it stays null for a group that was
	 * not started by another group.
	 */
	protected AbstractActivityGroup parentGroup;

	private String mLogTag = "AbstractActivityGroupLOG";
	private ViewGroup windowContainer = null;
	/**
	 * This group's own slot in its parent's activityStacks. It stays -1 when there is no parent,
	 * and the back-key logic uses that to tell a top group apart.
	 */
	private int windowId = -1;
	/**
	 * Window id of the stack currently shown by this group; -1 until a subclass calls
	 * setCurrentKey.
	 */
	private int currentKey = -1;
	/**
	 * Holds the value behind getSelectedIndex/setSelectedIndex. Code here moves it from 0 or 2 to
	 * 1 alongside notifySelectionChanged, and from 1 to 2 alongside clearSelection.
	 */
	private int resourceState = 0;
	/**
	 * Set by the first back press in window 0, so that a second press runs exitApplication instead
	 * of showing the toast again.
	 */
	boolean exitPending = false;
	private int activityId;

	public int getCurrentKey() {
		return currentKey;
	}

	public void setCurrentKey(int windowId) {
		Logger2.log(mLogTag, "设置当前Key = " + windowId + "   curclass = "
				+ this.getClass().getName());
		currentKey = windowId;
	}

	protected abstract void initViews();

	protected abstract ViewGroup createContainer();

	abstract void startActivityInWindow(int windowsID, int activityId, Class<?> activity, Bundle b);

	/** A child pushed content over the menu bar: the window hides it. */
	public abstract void onWindowCreated(int windowId);

	/** A child scrolled back: the window shows its menu bar again. */
	public abstract void onWindowDestroyed(int windowId);

	/** A child leaves its window: the menu bar is shown at once. */
	public abstract void onWindowPaused(int windowId);

	public abstract void setChangeListener(ActivityChangeListener listener);

	public abstract boolean isGroupActive();

	public AbstractActivityGroup() {
		super();
	}

	public AbstractActivityGroup(boolean singleActivityMode) {
		super(singleActivityMode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews runs before the stack map is created, so a subclass that fills activityStacks
		// there keeps its own map.
		super.onCreate(savedInstanceState);
		
		initViews();
		if (activityStacks == null) {
			activityStacks = new SparseArray<Stack<Activity>>();
		}

		// 如果为某个activity的二级(三级...)子Activity，那么会有一个父ActivityGroup，
		// 这个父ActivityGroup不是某个Activity而是一个ActivityGroup
		if (getIntent().getSerializableExtra("SerialVersion_Pre_Activity") != null) {
			// The extras written by createActivityIntent supply the parent group, the window id
			// and the activity id; a group started without them keeps windowId -1 and parentGroup
			// null.
			setActivityGroup(
					(AbstractActivityGroup) getIntent().getSerializableExtra(
							"SerialVersion_Pre_Activity"), getIntent()
							.getExtras().getInt("SerialVersion_WindowsId"),
					getIntent().getExtras().getInt("SerialVersion_ActivityId"));
		}
	}

	protected View findViewWithTouch(final int viewIdRes) {
		// Registers this group as the view's touch listener; onTouch returns false, so the view
		// still handles its own touches.
		final View v = findViewById(viewIdRes);
		v.setOnTouchListener(this);
		return v;
	}

	/**
	 * 为子Activity创建一个Intent
	 * 
	 * @param intentTobeStart
	 *            下一个Activity
	 * @param windowsId
	 *            当前Activity的WindowsID
	 * @param activityId
	 *            当前Activity的ActivityID
	 * @param b
	 *            其他信息
	 */
	protected Intent createActivityIntent(Class<?> intentTobeStart,
			int windowsId, int activityId, Bundle b) {
		// REORDER_TO_FRONT plus SINGLE_TOP lets the LocalActivityManager reuse an already running
		// child with the same id instead of building a second one.
		Intent i = new Intent(this, intentTobeStart)
				.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// A bundle passed by the caller is written into directly, so the three SerialVersion_ keys
		// are added to the caller's own object.
		if (b != null) {
			b.putSerializable("SerialVersion_Pre_Activity", this);
			b.putInt("SerialVersion_WindowsId", windowsId);
			b.putInt("SerialVersion_ActivityId", activityId);

			i.putExtras(b);
		} else {
			Bundle extras = new Bundle();
			extras.putSerializable("SerialVersion_Pre_Activity", this);
			extras.putInt("SerialVersion_WindowsId", windowsId);
			extras.putInt("SerialVersion_ActivityId", activityId);

			i.putExtras(extras);
		}
		return i;
	}

	/**
	 * 按照ActivityID启动一个子Activity，如果上一个Activity的WindowID应该被销毁，则销毁 相关联的链上的所有Activity
	 * 
	 * @param windowId
	 *            上一个Activity的WindowID
	 * @param activityId
	 *            下一个Activity的活动ID
	 * @param intentTobeStart
	 *            下一个Activity
	 * @return 下一个启动的Activity
	 */
	protected Activity startChildActivity(int windowId, int activityId,
			Class<?> intentTobeStart, Bundle b) {
	
		// The manager is fetched here rather than in onCreate, so calling this before onCreate
		// still works.
		if (localActivityManager == null) {
			localActivityManager = getLocalActivityManager();
		}
		// 销毁上一个Activity
		if (windowId >= 0) {
			// popActivity gets the id of the activity about to be started. An existing instance
			// with that id is destroyed, and a fresh one built, unless it sits only in this
			// window's stack, where it is kept and reused.
			popActivity(windowId, activityId);
		}

		final Intent intent = createActivityIntent(intentTobeStart, windowId, activityId, b);
		// The string form of activityId is the key, so two windows that use the same activityId
		// share one child instance.
		localActivityManager.startActivity(Integer.toString(activityId), intent);
		Log.d(mLogTag, "windowid = " + windowId + "  activityid = " + activityId);

		Activity activity = localActivityManager.getActivity(Integer
				.toString(activityId));
		// When the first start yields no activity, it is retried with CLEAR_TOP only; setFlags
		// drops the REORDER_TO_FRONT and SINGLE_TOP flags. The result can still be null.
		if (activity == null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			localActivityManager.startActivity(Integer.toString(activityId),
					intent);
			activity = localActivityManager.getActivity(Integer
					.toString(activityId));
		}
		return activity;
	}

	/**
	 * Synchronized with destroyActivity. On the first call, with the manager still null, it only
	 * fetches the manager and returns null; exceptions are printed and also give null.
	 */
	public synchronized Activity getActivityById(final int activityId) {
		Activity activity = null;
		try {
			if (localActivityManager == null) {
				localActivityManager = getLocalActivityManager();
			} else {
					activity = localActivityManager.getActivity(Integer.toString(activityId));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return activity;
	}

	/**
	 * Destroys the child with finish set to true when this group's manager knows the id. Otherwise
	 * it hands the id up the parent chain, so a child started by an outer group is still found.
	 */
	private synchronized void destroyActivity(int activityId) {
		if (localActivityManager == null) {
			localActivityManager = getLocalActivityManager();
		} else if (getActivityById(activityId) != null) {
				localActivityManager.destroyActivity(
					Integer.toString(activityId), true);
		} else if(getParentGroup() != null){
				getParentGroup().destroyActivity(activityId);
		}
	}

	/**
	 * 启动一个Activity(窗口)，这个窗口会作为一个既有的子窗口启动
	 */
	protected void showActivity(int windowsID, int activityId,
			Class<?> activity) {
		showActivity(windowsID, activityId, activity, null);
	}

	/**
	 * 启动一个Activity(窗口)，这个窗口作为一个新拓展的子窗口启动
	 * 
	 * @param activity
	 *            被启动的窗口
	 */
	protected void pushActivity(int windowsID, int activityId, Class<?> activity) {
		pushActivity(windowsID, activityId, activity, null);
	}

	/**
	 * 启动一个既有的子Activity(窗口)
	 * 
	 * @param windowsID
	 *            将被启动的窗口编号(已有)
	 * @param activityId
	 *            将被启动的窗口的活动id
	 * @param activity
	 *            将被启动的窗口
	 * @param b
	 *            要传给被启动窗口的信息
	 */
	protected void showActivity(int windowsID, int activityId,
			Class<?> activity, Bundle b) {

		// The container is built on first use, so a subclass can create its layout lazily in
		// createContainer.
		if (windowContainer == null) {
			windowContainer = createContainer();
		}

		// Detaches every view before the new child starts, so only one window's decor view is
		// shown at a time.
		windowContainer.removeAllViews();

		startChildActivity(windowsID, activityId, activity, b);
		if (activityStacks == null) {
			activityStacks = new SparseArray<Stack<Activity>>();
		}

		// 如果ActivityGroupMap里没有与本窗口编号对应的Stack，则新建Stack执行后续
		if (activityStacks.get(windowsID) == null) {
			Stack<Activity> stack = new Stack<Activity>();
			activityStacks.put(windowsID, stack);
		}

		// 如果栈中没有给定的Activity，将其置于Top
		if (!activityStacks.get(windowsID).contains(getActivityById(activityId))) {
			activityStacks.get(windowsID).push(
					getActivityById(activityId));
		}

		Logger2.log(mLogTag, "activityGroupStack.size = "
				+ activityStacks.size());

		for (int i = 0; i < activityStacks.size(); i++) {
			for (int j = 0; j < activityStacks.valueAt(i).size(); j++) {
				Activity temp =  activityStacks.valueAt(i).elementAt(j);
				if (temp instanceof BasicActivity) {
				} else if (temp instanceof AbstractActivityGroup) {
				}
			}
		}

		if (activityStacks.get(windowsID) != null) {
			Log.d(mLogTag,
					"addView windowsID = "
							+ windowsID
							+ "   activity = "
							+ String.valueOf(activityStacks.get(windowsID)
									.lastElement()));
			// The top of this window's stack fills the container, which is the child's view just
			// started unless the stack already held other entries above it.
			windowContainer.addView(activityStacks.get(windowsID).lastElement()
					.getWindow().getDecorView(), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
		}
	}

	/**
	 * Starts and registers the child in the window's stack like showActivity, but leaves
	 * windowContainer untouched, so the child is not shown until a later showActivity or
	 * restoreWindow.
	 */
	protected void pushActivity(int windowsID, int activityId, Class<?> activity,
									   Bundle b) {
		startChildActivity(windowsID, activityId, activity, b);

		if (activityStacks == null) {
			activityStacks = new SparseArray<Stack<Activity>>();
		}

		// 如果ActivityGroupMap里没有与本窗口编号对应的Stack，则新建Stack执行后续
		if (activityStacks.get(windowsID) == null) {
			Stack<Activity> stack = new Stack<Activity>();
			activityStacks.put(windowsID, stack);
		}

		// 如果栈中没有给定的Activity，将其置于Top
		if (!activityStacks.get(windowsID).contains(getActivityById(activityId))) {
			activityStacks.get(windowsID).push(getActivityById(activityId));
		}

		Logger2.log("AbstracMyActivity", "activityGroupStack.size = "
				+ activityStacks.size());

		for (int i = 0; i < activityStacks.size(); i++) {
			for (int j = 0; j < activityStacks.valueAt(i).size(); j++) {
				Activity temp = activityStacks.valueAt(i).elementAt(j);
				if (temp instanceof BasicActivity) {
				} else if (temp instanceof BasicActivityGroup) {
				}
			}
		}
	}

	protected void restoreWindow(int windowsID, int activityId,
			Class<?> activity) {
		restoreWindow(windowsID, activityId, activity, null);
	}

	/**
	 * 重新显示窗口栈顶的Activity，窗口中没有Activity时启动给定的Activity
	 */
	protected void restoreWindow(int windowsID, int activityId,
			Class<?> activity, Bundle b) {
		if (windowContainer == null) {
			windowContainer = createContainer();
		}

		windowContainer.removeAllViews();

		if (activityStacks == null) {
			activityStacks = new SparseArray<Stack<Activity>>();
		}

		if (activityStacks.get(windowsID) != null
				&& activityStacks.get(windowsID).size() > 0) {
			// The stored top's own activity id replaces the given one, so the window comes back on
			// the child it last showed; the id and class passed in are used only for an empty
			// window.
			Activity top = activityStacks.get(windowsID).lastElement();
			if (top instanceof BasicActivity) {
				activityId = ((BasicActivity) top).getActivityId();
			} else if (top instanceof AbstractActivityGroup) {
				activityId = ((AbstractActivityGroup) top).getActivityId();
			}
			// Starts the top's class again under its id; through REORDER_TO_FRONT and SINGLE_TOP
			// this brings back the live instance rather than a new one.
			Activity started = startChildActivity(windowsID, activityId,
					top.getClass(), b);
			if (!activityStacks.get(windowsID).contains(started)) {
				activityStacks.get(windowsID).push(started);
			}
			Log.d(mLogTag,
					"addView1 windowsID = "
							+ windowsID
							+ "   activity = "
							+ String.valueOf(activityStacks.get(windowsID)
									.lastElement()));
			windowContainer.addView(activityStacks.get(windowsID).lastElement()
					.getWindow().getDecorView(), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
		} else {
			showActivity(windowsID, activityId, activity);
		}
	}

	/**
	 * 激活指定的窗口
	 */
	public void switchWindow(int windowsID) {
		// The old window is released before currentKey changes, because releaseWindowResources
		// reads the stack that getCurrentKey() points at.
		releaseWindowResources(this, getCurrentKey());
		// Assumes activityStacks already holds a stack for windowsID.
		Activity theClickedActivity = activityStacks.get(windowsID)
				.lastElement();

		if (theClickedActivity != null
				&& theClickedActivity instanceof BasicActivity) {
			// The new key is read from the top child's stored window id, not taken from windowsID,
			// so both must agree for the window to switch as expected.
			setCurrentKey(((BasicActivity) theClickedActivity).getWindowId());
		} else if (theClickedActivity != null
				&& theClickedActivity instanceof AbstractActivityGroup) {
			setCurrentKey(((AbstractActivityGroup) theClickedActivity)
					.getWindowId());
		}
		activateWindow(this, getCurrentKey());

	}

	/**
	 * 切换窗口时，释放当前窗口上正在使用的本地多媒体资源
	 */
	public void releaseWindowResources(AbstractActivityGroup group, int id) {
		if (group != null && group.getActivityStacks() != null) {
			// Works on the top entry of the group's stack for id; an id without a stack releases
			// nothing.
			Activity theCurrentActivity = (group.getActivityStacks().get(id) == null ? null
					: group.getActivityStacks().get(id).lastElement());
			if (theCurrentActivity != null
					&& theCurrentActivity instanceof BasicActivity) {
				((BasicActivity) theCurrentActivity).onWindowDeselected();
				// A child inside a BasicActivityGroup moves every ItemController in every stack of
				// that parent to state 1, not just itself. Any other parent affects only the top
				// child.
				if (((BasicActivity) theCurrentActivity).getParentGroup() != null
						&& ((BasicActivity) theCurrentActivity).getParentGroup() instanceof BasicActivityGroup) {
					final SparseArray<Stack<Activity>> parentStacks = ((BasicActivity) theCurrentActivity)
							.getParentGroup().getActivityStacks();
					for (int i = 0; i < parentStacks.size(); i++) {
						for (int j = 0; j < parentStacks.valueAt(i).size(); j++) {
							theCurrentActivity = parentStacks.valueAt(i).elementAt(j);
							if (theCurrentActivity instanceof ItemController) {
								if (((ItemController) theCurrentActivity)
										.getSelectedIndex() == 0
										|| ((ItemController) theCurrentActivity)
												.getSelectedIndex() == 2) {
									((ItemController) theCurrentActivity)
											.setSelectedIndex(1);
									((ItemController) theCurrentActivity)
											.notifySelectionChanged();
								}
							}
						}
					}

				} else {
					if (theCurrentActivity instanceof ItemController) {
						if (((ItemController) theCurrentActivity)
								.getSelectedIndex() == 0
								|| ((ItemController) theCurrentActivity)
										.getSelectedIndex() == 2) {
							((ItemController) theCurrentActivity)
									.setSelectedIndex(1);
							((ItemController) theCurrentActivity)
									.notifySelectionChanged();
						}
					}
				}
			} else if (theCurrentActivity != null
					&& theCurrentActivity instanceof AbstractActivityGroup) {
				// A nested group is released depth-first: its own current window first, then
				// onWindowUnfocused, then its own state from 0 or 2 to 1.
				releaseWindowResources(
						(AbstractActivityGroup) theCurrentActivity,
						((AbstractActivityGroup) theCurrentActivity)
								.getCurrentKey());

				((AbstractActivityGroup) theCurrentActivity)
						.onWindowUnfocused();
				if (theCurrentActivity instanceof ItemController) {
					if (((ItemController) theCurrentActivity)
							.getSelectedIndex() == 0
							|| ((ItemController) theCurrentActivity)
									.getSelectedIndex() == 2) {
						((ItemController) theCurrentActivity).setSelectedIndex(1);
						((ItemController) theCurrentActivity).notifySelectionChanged();
					}
				}
			}
		}
	}

	/**
	 * Mirror of releaseWindowResources that runs outermost-first: the top child gets
	 * onWindowSelected, and a nested group then recurses into its own current window.
	 */
	public void activateWindow(AbstractActivityGroup group, int id) {
		if (group != null && group.getActivityStacks() != null) {
			Activity theCurrentActivity = (group.getActivityStacks().get(id) == null ? null
					: group.getActivityStacks().get(id).lastElement());

			if (theCurrentActivity != null
					&& theCurrentActivity instanceof BasicActivity) {
				((BasicActivity) theCurrentActivity).onWindowSelected();
			} else if (theCurrentActivity != null
					&& theCurrentActivity instanceof AbstractActivityGroup) {
				((AbstractActivityGroup) theCurrentActivity).onWindowSelected();
				activateWindow(
						(AbstractActivityGroup) theCurrentActivity,
						((AbstractActivityGroup) theCurrentActivity)
								.getCurrentKey());
			}
		}
	}

	/**
	 * 将指定Activity从本组栈中移除，如果这个Activity还存在于其他的链上，那么它就会移除消失
	 * 
	 * @param windowId
	 * @param activityId
	 */
	protected boolean popActivity(int windowId, int activityId) {
		boolean removed = false;
		// Returns true in every case except one: the activity exists, sits in this window's stack,
		// and no other stack holds it. Then nothing is destroyed and false is returned.
		Activity activity = getActivityById(activityId);
		if ((activity != null)) { // 该activity存在链表
			Log.d(mLogTag, "activity 存在链表");
			if (activityStacks.get(windowId) != null) {
				if (stackContainsActivity(activityStacks.get(windowId),
						activityId)) {
					// The first other stack that also holds the id ends the search. The activity
					// is destroyed and this window's top entry is popped, whichever entry that top
					// is.
					for (int i = 0; i < activityStacks.size(); i++) {
						if (i != activityStacks.indexOfKey(windowId)) { // 如果不是本链
							if (stackContainsActivity(
									activityStacks.valueAt(i), activityId)) { // 是否在其他链上
								Logger2.log(mLogTag, "其他栈包含该activity信息");
								if ((activity instanceof BasicActivity)
										|| (activity instanceof AbstractActivityGroup)) {
									destroyActivity(activityId);
								}
								activityStacks.get(windowId).pop();
								Log.d(mLogTag, "移除最顶端的Activity");
								removed = true;
								return removed;
							} else {
								Logger2.log(mLogTag, "activity信息存在本栈");
							}
						}

					}
					return removed;
				} else {
					// A live activity that is not in this window's stack, or a window with no
					// stack at all, is destroyed outright.
					if ((activity instanceof BasicActivity)
							|| (activity instanceof AbstractActivityGroup)) {
						destroyActivity(activityId);
					}
					removed = true;
					return removed;
				}
			} else {
				if ((activity instanceof BasicActivity)
						|| (activity instanceof AbstractActivityGroup)) {
					destroyActivity(activityId);
				}
				removed = true;
				return removed;
			}

		}
		// No live activity under this id, so there is nothing to remove and true is returned.
		removed = true;
		return removed;
	}

	/** 栈中是否保存有给定的Activity信息 */
	protected boolean stackContainsActivity(Stack<Activity> stack,
			int activityId) {
		// Matches by the stored activity id of BasicActivity and group entries only; entries of
		// any other type never match.
		boolean flag = false;
		if (stack != null) {
			for (int j = 0; j < stack.size(); j++) {
				if (stack.elementAt(j) instanceof BasicActivity) {
					if (((BasicActivity) stack.elementAt(j)).getActivityId() == activityId) {
						flag = true;
						return flag;
					}
				} else if (stack.elementAt(j) instanceof AbstractActivityGroup) {
					if (((AbstractActivityGroup) stack.elementAt(j))
							.getActivityId() == activityId) {
						return true;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * 将本组的栈返回到给定的Activity
	 */
	protected Activity returnToActivity(int windowId, int activityId) {
		// An unknown id gives a null target, and popStackTo then pops nothing and returns null.
		return popStackTo(windowId, getActivityById(activityId));
	}

	/**
	 * 将本组的栈返回到给定的Activity
	 */
	protected Activity popStackTo(int windowId, Activity targetActivity) {
		Activity topActivity = null;
		if (activityStacks.get(windowId) != null) {
			// indexOf compares instances. A target not in the stack gives -1, so nothing is popped
			// and null is returned.
			int targetIndex = activityStacks.get(windowId).indexOf(
					targetActivity);
			// Index 0 is raised to 1, so the bottom entry of a window is never popped. Stack
			// [A,B,C] with target A pops C and B and returns A.
			if (targetIndex == 0)
				targetIndex = 1;

			if (targetIndex > 0) {
				// The target itself is popped as well. Stack [A,B,C] with target B: i=2 pops C and
				// i=1 pops B, each one destroyed by its activity id, and A is returned as the new
				// top.
				for (int i = activityStacks.get(windowId).size() - 1; i >= targetIndex; i--) {

					// The branch follows the target's type, not the popped entry's type, so each
					// popped entry is cast to that same type.
					if (targetActivity instanceof BasicActivity) {
						destroyActivity(((BasicActivity) activityStacks.get(
								windowId).pop()).getActivityId());
					} else if (targetActivity instanceof AbstractActivityGroup) {
						Activity theAbstractActivityGroup = activityStacks
								.get(windowId).pop();
						Logger2.log(mLogTag, "栈顶元素是Group id = "
								+ ((AbstractActivityGroup) theAbstractActivityGroup)
										.getActivityId() + "  name = "
								+ theAbstractActivityGroup);
						destroyActivity(((AbstractActivityGroup) theAbstractActivityGroup)
								.getActivityId());
					}

				}
				topActivity = activityStacks.get(windowId).lastElement();
			}
		}
		return topActivity;
	}

	public Activity getTopActivity(int windowId) {
		Activity topActivity = null;
		// A window id of -1 means no current window and yields null even when a stack is stored
		// under -1.
		if (activityStacks != null && activityStacks.get(windowId) != null
				&& windowId != -1) {
			topActivity = activityStacks.get(windowId).lastElement();
		}
		return topActivity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	protected void onDestroy() {
		// Clears only the references held in the stacks before the platform tears the group down;
		// no child is destroyed here.
		if (activityStacks != null) {
			for (int i = 0; i < activityStacks.size(); i++) {
				activityStacks.valueAt(i).clear();
			}
			activityStacks.clear();
		}
		super.onDestroy();
	}

	protected void setActivityGroup(AbstractActivityGroup parent,
			int windowsid, int activityid) {
		parentGroup = parent;
		windowId = windowsid;
		activityId = activityid;
		Log.d(mLogTag, "setActivityGroup end windowsid = " + windowId
				+ " activityid = " + activityId + "  fatheractivity = "
				+ (parentGroup == null ? "null" : parentGroup.toString()));
	}

	protected AbstractActivityGroup getParentGroup() {
		return parentGroup;
	}

	/**
	 * Returns the direct parent, the same as getParentGroup, but with public access.
	 */
	public AbstractActivityGroup getHostGroup() {
		return parentGroup;
	}

	/** The outermost group above this one, or null for a group that has no parent. */
	public AbstractActivityGroup getHostActivity() {
		// Walks up until a group has no parent. For C inside B inside A, where A has no parent, it
		// returns A; for a direct child of A it also returns A.
		AbstractActivityGroup host = parentGroup;
		while (host != null && host.parentGroup != null) {
			host = host.parentGroup;
		}
		return host;
	}

	protected int getWindowId() {
		return windowId;
	}

	protected int getActivityId() {
		return activityId;
	}

	/** 当前组被激活时触发 */
	public void onWindowSelected() {
		Log.d(mLogTag, "窗口选择   " + getClass().getName());
	}

	/** 当前组失去激活时触发 */
	public void onWindowUnfocused() {
		Log.d(mLogTag, "窗口失去选择   " + getClass().getName());
	}

	@Override
	public void finish() {
		Logger2.log("AbstracActivityGroup", "AbstracActivityGroup finish! getWindowsID() = "+ getWindowId());
		try {
			// A group with no parent, or one sitting in window 0 of its parent, destroys every
			// child in all its stacks and then finishes itself.
			if (getParentGroup() == null || getWindowId() == 0) {
				Logger2.log(mLogTag, "getActivityGroup() == null || getWindowsID() == 0  id ="
						+ getWindowId());
				for(int i = 0 ;i < activityStacks.size(); i++){
					if(activityStacks.valueAt(i) !=  null){
						for(int j = 0 ;j < activityStacks.valueAt(i).size(); j++){
							Activity a = activityStacks.valueAt(i).get(j);
							if(a != null){
								// 销毁Activity
								if(a instanceof BasicActivity){
									Logger2.log(mLogTag, "Activity退出 " + a);
									destroyActivity(((BasicActivity)a).getActivityId());
								}else if(a instanceof AbstractActivityGroup){
									Logger2.log(mLogTag, "主组ActivityGroup退出");
									destroyActivity(((AbstractActivityGroup)a).getActivityId());
								}
							}
						}
					}
				}				
				} else {

					Logger2.log(mLogTag, "getActivityGroup() != null   "
							+ getParentGroup());
					// A nested group releases its window, then has the parent pop back through
					// this group. popStackTo also pops this group, so what remains is the entry
					// below it.
					releaseWindowResources(getParentGroup(), getWindowId());
					Activity activity = getParentGroup().popStackTo(getWindowId(), this);
					if (activity != null) {

						if (activity instanceof BasicActivity) {
							Logger2.log("AbstracActivityGroup", "windowsid = "
									+ getWindowId() + "   activityid = "
									+ getActivityId() + "  classname = "
									+ activity.getClass());

							// The new top is shown in its own window again and selected, since the
							// release above had deselected that window.
							getParentGroup().showActivity(
									((BasicActivity) activity).getWindowId(),
									((BasicActivity) activity).getActivityId(),
									activity.getClass());

							((BasicActivity) activity).onWindowSelected();
							
						} else if (activity instanceof AbstractActivityGroup) {

							getParentGroup().showActivity(
									((AbstractActivityGroup) activity).getWindowId(),
									((AbstractActivityGroup) activity).getActivityId(),
									activity.getClass());

							getParentGroup().activateWindow(getParentGroup(),
									((AbstractActivityGroup) activity).getWindowId());

						}
					} else {
						Logger2.log(mLogTag, "getActivityGroup() != null  activity == null");
						super.finish();
					}
				}
			// Runs on every path that does not throw; exceptions anywhere in finish are printed
			// and swallowed.
			super.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Activity currentActivity = null;
		// Only the back key is routed to the top child of the current window; every other key goes
		// to the default handling at the end.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (getActivityStacks() != null
					&& getActivityStacks().get(getCurrentKey()) != null)
				currentActivity = getActivityStacks().get(getCurrentKey())
						.lastElement();
		}

		if (currentActivity != null) {
			Log.d(mLogTag, "activity = " + currentActivity.getClass().getName());
			// When the child does not consume the key, it is dispatched to this group's own
			// callbacks, so onKeyDown below handles it with the group's dispatcher state.
			if (!currentActivity.dispatchKeyEvent(event)) {
				View decor = getWindow().getDecorView();
				return event.dispatch(this,
						(decor != null ? decor.getKeyDispatcherState() : null),
						this);
			} else {
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(mLogTag, "OnKeyDown keyCode = " + keyCode + "  windowid = " + windowId +"  name = " +this.getClass().getName());
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (activityStacks != null && activityStacks.get(getCurrentKey()) != null) {
				Stack<Activity> stack = activityStacks.get(getCurrentKey());
				if (stack != null) {
					// The type of the bottom entry chooses the branch. Both branches pop one level
					// by finishing the top when the window holds more than one entry.
					Activity a = stack.get(0);
					if (a instanceof AbstractActivityGroup) {
						int windowsID = getCurrentKey();
						if (getActivityStacks().get(windowsID) != null
								&& getActivityStacks().get(windowsID).size() > 1)
							getActivityStacks().get(windowsID)
									.lastElement().finish();
						else {
							// Reached with a single entry left: window 0 asks for a second press,
							// any other window returns false, and a group with no parent (windowId
							// -1) falls to the default handling.
							if (windowId >= 0) { 
								if (windowId == 0) { 
										if(!exitPending){
											exitPending = true;
											ToastUtils.showShort(this,"再按一次退出程序！");
											final Handler handler = new Handler(Looper.getMainLooper());
											// The flag is set before the delayed task is posted,
											// so a second back press within 1500 ms takes the exit
											// branch.
											handler.postDelayed(new ActivityGroupFlagResetter(this),1500);
										}else{
											 // exitApplication runs before finish, while the group
											 // and its application context are still available for
											 // stopping services and saving state.
											 exitApplication();
											 finish();
										}
										return true;
								} else {
									return false;
								}
							}
							return super.onKeyDown(keyCode, event);
						}
						return true;
					} else if (a instanceof BasicActivity) {
						int windowsID = getCurrentKey();
						if (getActivityStacks().get(windowsID) != null
								&& getActivityStacks().get(windowsID)
										.size() > 1) {
							getActivityStacks().get(windowsID).lastElement()
									.finish();
						} else {
							// Same exit rule as the group branch above: the two-press exit applies
							// only in window 0.
							if (windowId >= 0) { 
								if (windowId == 0) { 
									if(!exitPending){
										exitPending = true;
										ToastUtils.showShort(this,"再按一次退出程序！");
										final Handler handler = new Handler(
												Looper.getMainLooper());
										handler.postDelayed(new GroupResetRunnable(this),
												1500);
									}else{
										 exitApplication();
										 finish();
									}
									return true;
								} else {
									return false;
								}
							}
							return super.onKeyDown(keyCode, event);
						}
						return true;
					}
				}
			}
			break;

		default:
			break;
		}
		Log.d(mLogTag, "keyCode = " + keyCode);
		return super.onKeyDown(keyCode, event);
	}

	void exitApplication(){
		//退出程序之前，取消Toast提示信息
		ToastUtils.cancel();
		
		// 停止音乐服务
		if(AppCleanup.getPlayer() != null && AppCleanup.isPaused()){
			Log.d("MusicService", "停止音乐服务");
			stopService(new Intent(this, MusicService.class));
			AppCleanup.release();
		}
		
		// 清空伴奏片段目录
		FileOperationHelper.deleteRecursive(StoragePaths.hiddenChorusDir);
		
		//清空Activity列表
		ActivityStack.clear();
		
		//清空好友列表缓存
		FriendsListHelper.clearCache();
		
		// 清空缓存文件
		KtvdarenResidentServer.ServiceBinder binder = ((KtvDarenApplication)getApplication()).getResidentService();
		// Cache cleanup needs the resident service binder; without it the play-list cleanup and
		// clearCacheFiles are skipped.
		if(binder != null){
			Log.d(mLogTag, "binder 不为 null");
			binder.renameAndStartDelete(StoragePaths.imgDir, "userimage",2000);
			final List<SongDetail> songsList = MusicCache.getInstance().getPlayList();
			if (null != songsList) {
				final int len = songsList.size();
				// File names fill the first half and tags the second half. With 3 songs, names go
				// to slots 0 to 2 and tags to slots 3 to 5, and a null song leaves both of its
				// slots null.
				final String[] list = new String[len * 2];
				final List<String> images = new ArrayList<String>();
				final List<String> remarkSounds = new ArrayList<String>();
				for (int i = 0; i < len; ++i) {
					SongDetail song = songsList.get(i);
					if (null != song) {
						list[i] = song.getFileName();
						list[i + len] = song.getTag();
						
						final String coverImageName = song.getCoverName();
						if (null != coverImageName) {
							images.add(coverImageName);
						}
						// The photo name is collected only for songs whose explicit value is 1;
						// cover names are always collected when they are not null.
						if (song.getExplicit() == 1) {
							final String explicitImageName = song.getPhotoName();
							if (null != explicitImageName) {
								images.add(explicitImageName);
							}
						}
						final String remarkSoundName = song.getRemark();
						if (null != remarkSoundName) {
							remarkSounds.add(remarkSoundName);
						}
					}
				}
				final UserInfoEntity self = AccountManager.getInstance().getCurrentUser(this);
				// startCleanup runs only with a signed-in user, but clearCacheFiles below runs
				// either way.
				if (null != self) {
					binder.startCleanup(self.getUsername(), list, images, remarkSounds);
				}
			}
			binder.clearCacheFiles();
		}
		
		// 保存下载任务列表， 并退出
		AccompanyDownloadManager accompanyDownloadManager = AccompanyDownloadManager.getInstance();
		// Tasks are paused and autosave is stopped before saveTasks, so the saved list reflects
		// the paused tasks and is not written again before destroy.
		accompanyDownloadManager.pauseAllTasks();
		accompanyDownloadManager.stopAutoSave();
		accompanyDownloadManager.saveTasks();
		accompanyDownloadManager.destroy();
		
		//清除录音文件管理器
		RecordingsManager.getInstance().releaseAll(this);
		
		//清空RoomManager
		RoomManager.getInstance(getApplication()).release();
		
		// 清空MusicCache缓存
		MusicCache.getInstance().clearAll(this);
		
		AudioDatabase.getInstance().clearCache();
		
		//停止IM接收消息
		Intent imServiceIntent = new Intent(this, IMService.class);
		imServiceIntent.setAction(IMService.ACTION_STOP_SERVICE);
		// Both IM services are sent a stop action through startService instead of stopService.
		startService(imServiceIntent);
		
		//停止IM发送消息
		Intent imSendServiceIntent = new Intent(this, IMSendService.class);
		imSendServiceIntent.setAction(IMSendService.ACTION_STOP_SERVICE);
		startService(imSendServiceIntent);
		
		//IM同步标志设为未同步
		RequestInfoStore requestInfoStore = new RequestInfoStore(this);
		// Stores 0 as the sync flag, so the IM data counts as not synchronized on the next start.
		requestInfoStore.saveIsSyn(0);
		
		// Databases are closed after the caches and managers above have used them.
		DatabaseManager.close(); //关闭所有的数据库
		DbHelperManager.closeHelper();
		new BroadcastThread(this).start();
		
		VoiceHub.obtain().asyncShutdown();
		UserService.cleanupCache();
		RemoteLogger.shutdown();
	}
	
	public SparseArray<Stack<Activity>> getActivityStacks() {
		return activityStacks;
	}

	//执行该方法后,如果当前的ActivityGroup下存在Activity链，那么它将返回true让进行后续的销毁任务，反之则返回false
	public boolean finishChildActivities(){
		boolean destroyFlag = false;
		// Reads the bottom entry of the current window; this assumes that window has a stack with
		// at least one entry.
		Activity currentActivity = activityStacks.get(getCurrentKey()).get(0);
		if(currentActivity instanceof AbstractActivityGroup){
			int key = ((AbstractActivityGroup) currentActivity).getCurrentKey();
			Logger2.log(mLogTag,"子ActivityGroup key = "+key);
			// These loops end only because each finish() removes its entry from the stack, as a
			// nested group's finish does through popStackTo; an entry that stays put would keep
			// the loop running.
			while(((AbstractActivityGroup) currentActivity).getActivityStacks().get(key) != null
					&& ((AbstractActivityGroup) currentActivity).getActivityStacks().get(key).size() > 1){//2级链表有数据
				Logger2.log(mLogTag,"二级Group子链表有数据 = "+((AbstractActivityGroup) currentActivity).getActivityStacks().get(key).lastElement().getClass().getName());
				((AbstractActivityGroup) currentActivity).getActivityStacks().get(key).lastElement().finish();
				destroyFlag = true;
			}
			
			// After emptying the nested group's window, this group's own current window is popped
			// down to its bottom entry.
			while(activityStacks.get(getCurrentKey()) != null
					&& activityStacks.get(getCurrentKey()).size() > 1){
				
				activityStacks.get(getCurrentKey()).lastElement().finish();
				destroyFlag = true;
			}
		}else if(currentActivity instanceof BasicActivity){
			
			while(activityStacks.get(getCurrentKey()) != null
					&& activityStacks.get(getCurrentKey()).size() > 1){
				
				activityStacks.get(getCurrentKey()).lastElement().finish();
				destroyFlag = true;
			}
		}
		return destroyFlag;
	}
	
	/**
	 * Public entry so a parent group can forward a result; onActivityResult itself is protected.
	 */
	public void dispatchActivityResult(int requestCode, int resultCode,
			Intent data){
		onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		Log.d(mLogTag, "mainactivity onActivityResult requestCode = "+requestCode+"  resultCode = "+resultCode);
		// Results are passed down to the top child of the current window, through nested groups,
		// until a BasicActivity handles them.
		Activity curActivity = getTopActivity(getCurrentKey());
		Log.d(mLogTag, "onActivityResult curactivity = "+curActivity);
		
		if(curActivity != null 
				&& curActivity instanceof AbstractActivityGroup){
			((AbstractActivityGroup) curActivity).dispatchActivityResult(requestCode, resultCode, data);
		}
		else if(curActivity != null 
				&& curActivity instanceof BasicActivity){
			((BasicActivity)curActivity).dispatchActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onAttachedToWindow(){
		super.onAttachedToWindow();
		Log.d(mLogTag,"onAttachedToWindow "+ this.getClass().getName());
	}

	@Override
	public void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		Log.d(mLogTag,"onDetachedFromWindow "+ this.getClass().getName());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(mLogTag,"onResume  "+ this.getClass().getName());
		// State 1 on resume becomes 2 and runs clearSelection; state 0 or 2 is left as it is.
		if (this instanceof ItemController) {
			if (((ItemController) this).getSelectedIndex() == 1) {
				((ItemController) this).setSelectedIndex(2);
				((ItemController) this).clearSelection();
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(mLogTag,"onPause  "+ this.getClass().getName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(mLogTag,"onStop  "+ this.getClass().getName());
		if (this instanceof ItemController) {
			// A stop that is not part of finishing moves state 0 or 2 to 1 with
			// notifySelectionChanged. A finishing group skips this step.
			if(!isFinishing()){
				if (((ItemController) this).getSelectedIndex() == 0 || ((ItemController) this).getSelectedIndex() == 2) {
					((ItemController) this).setSelectedIndex(1);
					((ItemController) this).notifySelectionChanged();
				}
			}
		}
	}
	
	@Override
	public void clearSelection() {
		Log.d(mLogTag,"资源载入   " + this.getClass().getName());
	}

	@Override
	public void notifySelectionChanged() {
		Log.d(mLogTag,"资源释放   " + this.getClass().getName());
	}

	@Override
	public int getSelectedIndex() {
		return resourceState;
	}

	@Override
	public void setSelectedIndex(int index) {	
		resourceState = index;
	}
}
