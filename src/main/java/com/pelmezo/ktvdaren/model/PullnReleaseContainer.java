/*
 * Lets the user drag one content child vertically past its rest position, shows top and bottom
 * hint views while it is pulled, and on release animates the content back and may run an edge
 * task. On ACTION_DOWN, dispatchTouchEvent sorts the content into LONG, MEDIUM or SHORT by its
 * real height. On each ACTION_MOVE, calculateScrollDown or calculateScrollUp decides how far to
 * move the content, or whether to leave the gesture to the child. On ACTION_UP or ACTION_CANCEL,
 * settleAfterRelease starts the Scroller, which computeScroll plays through moveContent; at the
 * end it may mark a task as running and run it. The task later calls onTopTaskFinished or
 * onBottomTaskFinished, which put the content back at rest; an opened menu adds topTolerance and
 * bottomTolerance to the rest range.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.util.Logger2;

/**
 * 用于显示可拖动内容及提示的容器
 */
public class PullnReleaseContainer extends FrameLayout {

	/**
	 * Gives the top and bottom menu states as MENU_* values; getMenuStatus counts as opened only a
	 * top MENU_OPENED with a bottom that is opened or half opened.
	 */
	public interface MenuStatusListener {
		int getTopStatus();
		int getBottomStatus();
	}
	/**
	 * Called at the end of every moveContent call, so it fires for each drag step and each
	 * animation frame.
	 */
	public interface ChildStatusChangeListener {
		void onChildStatusChanged();
	}
	
	/**
	 * Values compared with MenuStatusListener results and getMenuStatus; they are static but not
	 * final.
	 */
	public static int MENU_CLOSED = 0;
	public static int MENU_OPENED = 1;
	public static int MENU_HALF_OPENED = 2;
	
	/**
	 * Set on every ACTION_DOWN: LONG when the real height exceeds the container, MEDIUM when it
	 * exceeds the container minus both tolerances, else SHORT. With container 800, topTolerance 0
	 * and bottomTolerance 90: 900 gives LONG, 750 gives MEDIUM, 700 gives SHORT.
	 */
	enum ContentSize {
		LONG,
		MEDIUM,
		SHORT,
	};
	/**
	 * Which edge task is running; set in computeScroll when a release animation ends with
	 * taskTriggered, and back to NORMAL in the finished callbacks. While a task runs, the content
	 * may only rest against that task's hint.
	 */
	private enum TaskStatus {
		NORMAL,
		RUNNING_BOTTOM_TASK,
		RUNNING_TOP_TASK,
	};
	/**
	 * SCROLLING while the finger moves the content, TRACKING_UP or TRACKING_DOWN while the release
	 * animation plays; during tracking every touch event bypasses the children.
	 */
	private enum ScrollStatus {
		NORMAL,
		SCROLLING,
		TRACKING_UP,
		TRACKING_DOWN,
	};
	
	/**
	 * With no listener, getMenuStatus reports MENU_OPENED only for SHORT content.
	 */
	private MenuStatusListener menuStatusListener;
	private ChildStatusChangeListener childStatusChangeListener;
	// 内容视图和提示视图的控件ID
	private final int bottomHintViewId;
	private final int topHintViewId;
	private final int contentViewId;

	// 可拖放提示视图
	private View topHintView;
	private View bottomHintView;
	// 可滑动／滚动的内容区域
	private View contentView;
	// 可拖出内容区域下边沿、顶边沿
	private Pullable releasableContentView;

	/**
	 * Extra pixels added when aligning the top hint's bottom edge to the content top.
	 */
	private int topHintViewOffset = 0;
	/**
	 * With the menu opened, the content rests topTolerance below the top and may rise
	 * bottomTolerance above it before rubber banding.
	 */
	private int topTolerance = 0;
	private int bottomTolerance = 90;
	/**
	 * Caps downward drags in moveContent so the content top stops at topLargeMoveLength +
	 * topTolerance; Integer.MAX_VALUE turns the cap off.
	 */
	private int topLargeMoveLength = Integer.MAX_VALUE;
	private int bttmLargeMoveLength = Integer.MAX_VALUE;
	// 在用户放开后，继续推动显示区域以显示足够内容所用的任务
	private EdgeTask topTask;
	private EdgeTask bottomTask;
	// 松手回弹结束后是否执行任务
	private boolean taskTriggered;

	private ContentSize contentSize;
	/**
	 * Refreshed from the content on every ACTION_DOWN, so a height change is seen only from the
	 * next gesture.
	 */
	private int contentRealHeight;
	private Scroller scroller;
	/**
	 * touchDownY is used for the touch-slop test; lastTouchY is the base of each move delta.
	 */
	private int touchDownX, touchDownY, lastTouchY, touchSlop;
	/**
	 * Whether the content can scroll at the touch-down point; when false, every move goes straight
	 * to the children.
	 */
	private boolean touchOnContent;
	/**
	 * Cached in onMeasure and onSizeChanged; each height plus taskInvolkThreshold is the pull
	 * needed to trigger a task, and the height is where the content stays while that task runs.
	 */
	private int bottomHintHeight, topHintHeight;
	
	/**
	 * Set by requestLayout and cleared by each onLayout, so onLayout can tell a layout this view
	 * asked for.
	 */
	boolean layoutRequested = false;
	/**
	 * When true, a requested layout keeps the content where it was dragged instead of snapping it
	 * back.
	 */
	boolean keepStillOnLayoutRequested = false;
	boolean wasScrolling = false;
	
	public int getTopLargeMoveLength() {
		return topLargeMoveLength;
	}
	public void setTopLargeMoveLength(int topLargeMoveLength) {
		this.topLargeMoveLength = topLargeMoveLength;
	}
	public int getBttmLargeMoveLength() {
		return bttmLargeMoveLength;
	}
	public void setBttmLargeMoveLength(int bttmLargeMoveLength) {
		this.bttmLargeMoveLength = bttmLargeMoveLength;
	}
	public int getmTopTolerance() {
		return topTolerance;
	}
	public void setmTopTolerance(int topTolerance) {
		this.topTolerance = topTolerance;
	}
	public int getmBttmTolerence() {
		return bottomTolerance;
	}
	public void setmBttmTolerence(int bttmTolerence) {
		this.bottomTolerance = bttmTolerence;
	}

	/**
	 * The last decisions of calculateScrollUp and calculateScrollDown, reset to ACTION_NONE on
	 * ACTION_DOWN; ACTION_UP uses them to choose whether the children see the release.
	 */
	private int upAction;
	private int downAction;

	/**
	 * Measured height of this container, used to sort content size and to place the bottom hint.
	 */
	private int containerHeight;

	/**
	 * When false, LONG content whose child is already at its bottom cannot be dragged further up;
	 * the move is passed on instead.
	 */
	private boolean canPullUpLongList = true;
	
	private volatile ScrollStatus scrollStatus = ScrollStatus.NORMAL;
	
	private volatile TaskStatus taskStatus = TaskStatus.NORMAL;

	/**
	 * Extra pixels past a hint's height a pull must exceed to trigger a task; defaults to 5 px.
	 */
	private int taskInvolkThreshold;
	
	public String LOG_TAG = "PullnReleaseContainerLOG";
	/**
	 * Constructor used for layout inflation; delegates with a default style of 0.
	 */
	public PullnReleaseContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void setCanPullUpLongList(boolean longList) {
		canPullUpLongList = longList;
	}
	
	/**
	 * Reads the child ids and threshold; content_view is required, the hint views are optional.
	 */
	public PullnReleaseContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullnReleaseContainer, defStyle, 0);

		bottomHintViewId = a.getResourceId(R.styleable.PullnReleaseContainer_bottom_hint_view, 0);
		topHintViewId = a.getResourceId(R.styleable.PullnReleaseContainer_top_hint_view, 0);
		contentViewId = a.getResourceId(R.styleable.PullnReleaseContainer_content_view, 0);
		if (contentViewId == 0) {
			throw new IllegalArgumentException("The content_view attribute is required and must refer to a valid child.");
		}
		taskInvolkThreshold = a.getDimensionPixelSize(R.styleable.PullnReleaseContainer_task_involk_threshold, 5);
		// The TypedArray must be recycled once its values are read.
		a.recycle();

		initView();
	}

	/**
	 * Clears the will-not-draw flag, reads the system touch slop, and creates the Scroller used
	 * for release animations.
	 */
	private void initView() {
		setWillNotDraw(false);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		scroller = new Scroller(getContext());
	}

	/**
	 * Heights are cached here because the touch code reads them without measuring.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		containerHeight = getMeasuredHeight();
		if (bottomHintView != null)
			bottomHintHeight = bottomHintView.getMeasuredHeight();
		if (topHintView != null)
			topHintHeight = topHintView.getMeasuredHeight();
	}
	
	/**
	 * Marks the request so the next onLayout can restore the dragged offset.
	 */
	@Override 
	public void requestLayout() {
		layoutRequested = true;
		super.requestLayout();
	}
	
	public void setKeepStillOnLayoutRequested(boolean enabled) {
		keepStillOnLayoutRequested = enabled;
	}
	
	/**
	 * super.onLayout puts the content back at its layout position, dropping any offset, so the old
	 * top is read first. With keepStill set and top at 40 before, delta = 40 - 0 moves it back.
	 * Otherwise an opened menu with the content at 0 pushes it down by topTolerance to its opened
	 * rest place.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int oldTop = contentView.getTop();
		super.onLayout(changed, left, top, right, bottom);
		
		if (keepStillOnLayoutRequested && layoutRequested) {
			// 如果是自身请求布局，则等布局调整完毕后，恢复内容原来的位置
			int delta = oldTop - contentView.getTop();
			moveContent(delta);
			layoutRequested = false;
		} else if (null != menuStatusListener) {
			if (getMenuStatus() == MENU_OPENED) {
				int contentTop = contentView.getTop();
				if (contentTop == 0) {
					moveContent(topTolerance);
				}
				layoutRequested = false;
			} else
				layoutRequested = false;
		} else
			layoutRequested = false;
	}
	
	/**
	 * SHORT content always counts as opened, whatever the listener says; before the first touch
	 * contentSize is null and only the listener decides.
	 */
	private int getMenuStatus() {
		if (contentSize == ContentSize.SHORT) {
			return MENU_OPENED;
		}
		if (null != menuStatusListener) {
			int tStatus = menuStatusListener.getTopStatus();
			int bStatus = menuStatusListener.getBottomStatus();
			if (tStatus == MENU_OPENED && 
					(bStatus == MENU_OPENED || bStatus == MENU_HALF_OPENED))
				return MENU_OPENED;
		}
		return MENU_CLOSED;
	}
	
	/**
	 * Setting null makes getMenuStatus depend on contentSize alone.
	 */
	public void setOnMenuStatusListenter(MenuStatusListener l) {
		menuStatusListener = l;
	}
	/**
	 * Keeps the cached heights current after a resize.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		containerHeight = getHeight();
		if (bottomHintView != null)
			bottomHintHeight = bottomHintView.getMeasuredHeight();
		if (topHintView != null)
			topHintHeight = topHintView.getMeasuredHeight();
	}

	/**
	 * Finds the children by id, checks their types, and hides both hints until a pull shows them.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	
		bottomHintView = findViewById(bottomHintViewId);
		if (bottomHintView != null && !(bottomHintView instanceof PullnReleaseHintView)) {
			throw new IllegalArgumentException("The bottom_hint_view attribute must refer to a view instantiate PullnReleaseHintView.");
		} 
		topHintView = findViewById(topHintViewId);
		if (topHintView != null && !(topHintView instanceof PullnReleaseHintView)) {
			throw new IllegalArgumentException("The top_hint_view attribute must refer to a view instantiate PullnReleaseHintView.");
		}
		contentView = findViewById(contentViewId);
		if (contentView == null || !(contentView instanceof Pullable)) {
			throw new IllegalArgumentException("The content_view attribute must refer to an existing child instantiate PullnReleasableView.");
		}
    	// The content is made non-focusable and loses any focus it had.
    	contentView.setFocusable(false);
    	contentView.setFocusableInTouchMode(false);
    	contentView.clearFocus();
		releasableContentView = (Pullable) contentView;
		// Moves the content to the end of the child list so a FrameLayout draws it above the hint
		// views.
		contentView.bringToFront();
		if (topHintView != null)
			topHintView.setVisibility(View.INVISIBLE);
		if (bottomHintView != null)
			bottomHintView.setVisibility(View.INVISIBLE);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 以下为事件传递和处理
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	static final int ACTION_NONE = 0;
	/**
	 * ACTION_LARGESCROLL moves the content by 0.6 of the finger delta, a rubber band past the rest
	 * range.
	 */
	static final int ACTION_SCROLL = 2;	// 对ACTION_SCROLL，本层拦截事件
	static final int ACTION_PASS = 1;	// 对ACTION_PASS，传递事件给底层
	static final int ACTION_LARGESCROLL = 3;	// 对ACTION_LARGESCROLL，正常滚动，但是超过移动阈值

	/**
	 * delta is negative (finger moving up); returns the pixels for moveContent and sets upAction.
	 * Math.max stops at the rest edge: top 30 and delta -50 give -30, so the content stops at 0.
	 * The next move of -50 goes to the large-scroll branch as (int)(-30.0) = -30.
	 */
	private int calculateScrollUp(int delta) {
		int scrollNeeded = delta;
		boolean menuOpened = (getMenuStatus() == MENU_OPENED);
		int top = contentView.getTop();
		switch (taskStatus) {
		case NORMAL:
		case RUNNING_TOP_TASK:
			switch (contentSize) {
			case LONG:
				// While the child can still scroll down, moves below the rest edge are passed to
				// it with no content move.
				boolean canScrollDown = !releasableContentView.isAtBottom();
				if (!canScrollDown && !canPullUpLongList) {
					upAction = ACTION_PASS;
					scrollNeeded = delta;
				}
				else {
					// With the menu opened, the range from 0 down to -bottomTolerance moves one to
					// one, and only beyond it rubber bands.
					if (menuOpened) {
						if (top > 0) {
							upAction = ACTION_SCROLL;
							if (canScrollDown)
								scrollNeeded = Math.max(scrollNeeded, 0-top);
						} else if (top > -bottomTolerance){
							upAction = canScrollDown ? ACTION_PASS : ACTION_SCROLL;
							scrollNeeded = canScrollDown ? 0 : Math.max(scrollNeeded, -bottomTolerance - top);
						} else {
							upAction = canScrollDown ? ACTION_PASS : ACTION_LARGESCROLL;
							scrollNeeded = canScrollDown ? 0 : (int) (delta * 0.6F) ;
						}
					} else {
						if (top > 0) {
							upAction = ACTION_SCROLL;
							scrollNeeded = Math.max(scrollNeeded, 0-top);
						} else {
							upAction = canScrollDown ? ACTION_PASS : ACTION_LARGESCROLL;
							scrollNeeded = canScrollDown ? 0 : (int) (delta * 0.6F) ;
						}
					}
				}
				break;
			case MEDIUM:
				if (menuOpened) {
					if (top > containerHeight - contentRealHeight - bottomTolerance) {
						upAction = ACTION_SCROLL;
						scrollNeeded = Math.max(delta, 
								containerHeight - contentRealHeight - bottomTolerance - top);
					} else {
						upAction = ACTION_LARGESCROLL;
						scrollNeeded = (int) (delta * 0.6F) ;
					}
				} else {
					if (top > 0) {
						upAction = ACTION_SCROLL;
						scrollNeeded = Math.max(delta, 0-top);
					} else {
						upAction = ACTION_LARGESCROLL;
						scrollNeeded = (int) (delta * 0.6F) ;
					}
				}
				break;
			case SHORT:
				if (menuOpened) {
					if (top > topTolerance) {
						upAction = ACTION_SCROLL;
						scrollNeeded = Math.max(delta, topTolerance - top);
					} else {
						upAction = ACTION_LARGESCROLL;
						scrollNeeded = (int) (delta * 0.6F) ;
					}
				} else {
					if (top > 0) {
						upAction = ACTION_SCROLL;
						scrollNeeded = Math.max(delta, 0-top);
					} else {
						upAction = ACTION_LARGESCROLL;
						scrollNeeded = (int) (delta * 0.6F) ;
					}
				}
				break;
			}
			break;
		// While the bottom task runs, LONG content may rise only until its top reaches
		// -bottomHintHeight, less bottomTolerance when opened, which keeps the running hint
		// visible; beyond that the move is passed on.
		case RUNNING_BOTTOM_TASK:
			if (contentSize == ContentSize.LONG) {
				boolean canScrollDown = !releasableContentView.isAtBottom();
				if (menuOpened) {
					if (top > 0) {
						upAction = ACTION_SCROLL;
						if (canScrollDown)
							scrollNeeded = Math.max(scrollNeeded, 0-top);
					} else if (top > -bottomTolerance - bottomHintHeight){
						upAction = canScrollDown ? ACTION_PASS : ACTION_SCROLL;
						scrollNeeded = canScrollDown ? 0 : Math.max(scrollNeeded, -bottomTolerance - bottomHintHeight - top);
					} else {
						upAction = ACTION_PASS;
						scrollNeeded = 0;
					}
				} else {
					if (top > 0) {
						upAction = ACTION_SCROLL;
						if (canScrollDown)
							scrollNeeded = Math.max(scrollNeeded, 0-top);
					} else if (top > -bottomHintHeight){
						upAction = canScrollDown ? ACTION_PASS : ACTION_SCROLL;
						scrollNeeded = canScrollDown ? 0 : Math.max(scrollNeeded, -bottomHintHeight - top);
					} else {
						upAction = ACTION_PASS;
						scrollNeeded = 0;
					}
				}
			}
		}
		return scrollNeeded;
	}
	
	/**
	 * delta is positive (finger moving down); mirrors calculateScrollUp with Math.min clamps and
	 * sets downAction.
	 */
	private int calculateScrollDown(int delta) {
		int scrollNeeded = delta;
		boolean menuOpened = (getMenuStatus() == MENU_OPENED);
		int top = contentView.getTop();
		switch (taskStatus) {
		case NORMAL:
		case RUNNING_BOTTOM_TASK:
			switch (contentSize) {
			case LONG:
				// Above the rest edge the content first returns to 0 when the child can scroll up,
				// so the child's own scroll takes over next.
				boolean canScrollUp = !releasableContentView.isAtTop();
				if (menuOpened) {
					if (top < 0) {
						downAction = ACTION_SCROLL;
						scrollNeeded = canScrollUp ? Math.min(scrollNeeded, 0-top) : delta;
					} else if ( top < topTolerance) {
						downAction = canScrollUp? ACTION_PASS : ACTION_SCROLL;
						scrollNeeded = canScrollUp ? 0 : delta;
					} else {
						downAction = canScrollUp? ACTION_PASS : ACTION_LARGESCROLL;
						scrollNeeded = canScrollUp ? 0 : (int) (delta * 0.6F) ;
					}
				} else {
					if (top < 0) {
						downAction = ACTION_SCROLL;
						scrollNeeded = Math.min(scrollNeeded, 0-top);
					} else {
						downAction = canScrollUp? ACTION_PASS : ACTION_LARGESCROLL;
						scrollNeeded = canScrollUp ? 0 : (int) (delta * 0.6F) ;
					}
				}
				break;
			// MEDIUM content with the menu opened moves one to one until its top reaches
			// topTolerance, then rubber bands.
			case MEDIUM:
				if (menuOpened) {
					if (top < topTolerance) {
						downAction = ACTION_SCROLL;
						scrollNeeded = Math.min(delta, topTolerance - top);
					} else {
						downAction = ACTION_LARGESCROLL;
						scrollNeeded = (int) (delta * 0.6F) ;
					}
				} else {
					if (top < 0) {
						downAction = ACTION_SCROLL;
						scrollNeeded = Math.min(delta, 0 -top);
					} else {
						downAction = ACTION_LARGESCROLL;
						scrollNeeded = (int) (delta * 0.6F) ;
					}
				}
				break;
			case SHORT:
				if (menuOpened) {
					if (top >= topTolerance) {
						downAction = ACTION_LARGESCROLL;
						scrollNeeded = (int) (delta * 0.6F) ;
					} else {
						downAction = ACTION_SCROLL;
						scrollNeeded = Math.min(delta, topTolerance - top);
					}
				} else {
					if (top >= 0) {
						downAction = ACTION_LARGESCROLL;
						scrollNeeded = (int) (delta * 0.6F) ;
					} else {
						downAction = ACTION_SCROLL;
						scrollNeeded = Math.min(delta, 0-top);
					}
				}
				break;
			}
			break;
		// While the top task runs, the content may move down only until its top reaches
		// topHintHeight, plus topTolerance when opened; further moves are passed on with 0.
		case RUNNING_TOP_TASK:
			switch (contentSize) {
			case LONG:
				boolean canScrollUp = !releasableContentView.isAtTop();
				if (menuOpened) {
					if (top < 0) {
						downAction = ACTION_SCROLL;
						scrollNeeded = canScrollUp ? Math.min(scrollNeeded, 0-top) : delta;
					} else if ( top < topTolerance + topHintHeight) {
						downAction = canScrollUp? ACTION_PASS : ACTION_SCROLL;
						scrollNeeded = canScrollUp ? 0 : Math.min(delta, topTolerance + topHintHeight - top);
					} else {
						downAction = ACTION_PASS;
						scrollNeeded = 0;
					}
				} else {
					if (top < 0) {
						downAction = ACTION_SCROLL;
						scrollNeeded = canScrollUp ? Math.min(scrollNeeded, 0-top) : delta;
					} else if ( top < 0 + topHintHeight) {
						downAction = canScrollUp? ACTION_PASS : ACTION_SCROLL;
						scrollNeeded = canScrollUp ? 0 : Math.min(delta, topHintHeight - top);
					} else {
						downAction = ACTION_PASS;
						scrollNeeded = 0;
					}
				}
				break;
			case MEDIUM:
			case SHORT:
				if (menuOpened) {
					if (top < topHintHeight + topTolerance) {
						downAction = ACTION_SCROLL;
						scrollNeeded = Math.min(delta, topHintHeight + topTolerance - top);
					} else {
						downAction = ACTION_PASS;
						scrollNeeded = 0;
					}
				} else {
					if (top < topHintHeight) {
						downAction = ACTION_SCROLL;
						scrollNeeded = Math.min(delta, topHintHeight - top);
					} else {
						downAction = ACTION_PASS;
						scrollNeeded = 0;
					}
				}
				break;
			}
			break;
		}
		return scrollNeeded;
	}
	
	/**
	 * During a release animation, children get no events; otherwise each action is handled below
	 * and usually forwarded to the children too.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean res = true;
		if (ScrollStatus.TRACKING_UP.equals(scrollStatus) || ScrollStatus.TRACKING_DOWN.equals(scrollStatus)) {
	        res = onTouchEvent(event);
	        return res;
		}
		
        final int action = event.getAction();
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
        	touchDownX = x;
        	touchDownY = y;
        	lastTouchY = y;

            // Touch point in the content's own coordinates, so canScrollAt is not affected by the
            // current drag offset.
            int localX = touchDownX - contentView.getLeft();
            int localY = touchDownY - contentView.getTop();
            touchOnContent = releasableContentView.canScrollAt(localX, localY);
            contentRealHeight = releasableContentView.getRealHeight();
        	// Size class for this gesture, using the same thresholds as the ContentSize example.
        	if (contentRealHeight > containerHeight) {
        		contentSize = ContentSize.LONG;
        	} else {
        		if (contentRealHeight > containerHeight - topTolerance - bottomTolerance) {
        			contentSize = ContentSize.MEDIUM;
        		} else {
        			contentSize = ContentSize.SHORT;
        		}
        	}
        	// Each gesture starts with no decisions, so a stale ACTION_PASS cannot leak into
        	// ACTION_UP.
        	scrollStatus = ScrollStatus.NORMAL;
        	upAction = ACTION_NONE;
        	downAction = ACTION_NONE;
        	res = super.dispatchTouchEvent(event);
        	break;

        // A cancel settles like a release, so the content never stays stretched.
        case MotionEvent.ACTION_CANCEL:
        	scrollStatus = ScrollStatus.NORMAL;
        	settleAfterRelease();
        	res = super.dispatchTouchEvent(event);
        	break;

        case MotionEvent.ACTION_UP:
        	// Children get the UP only if the content never moved, or the last decision passed the
        	// gesture on; otherwise they don't see the release.
        	boolean passOn2Subviews =    scrollStatus == ScrollStatus.NORMAL 
				        			  || upAction == ACTION_PASS 
				        			  || downAction == ACTION_PASS;
        	scrollStatus = ScrollStatus.NORMAL;
			settleAfterRelease();
        	if (passOn2Subviews) {
            	res = super.dispatchTouchEvent(event);
        	}
            break;
        
        case MotionEvent.ACTION_MOVE:
        	if (!touchOnContent) {
        		res = super.dispatchTouchEvent(event);
        		break;
        	}
        	// Until the finger passes touch slop from its down point, nothing moves and the
        	// children get the event.
        	if (Math.abs(y - touchDownY) < touchSlop) {
        		res = super.dispatchTouchEvent(event);
        		break;
        	}
        	// lastTouchY advances only on nonzero deltas, and children still get the move even
        	// when the content moved.
        	int delta = y - lastTouchY;
        	if (delta > 0) {
        		int scrollNeeded = calculateScrollDown(delta);
        		if (downAction != ACTION_PASS) {
		        	scrollStatus = ScrollStatus.SCROLLING;
		        	moveContent(scrollNeeded);
        		}
        		lastTouchY = y;
        		res = super.dispatchTouchEvent(event);
        		break;
        	} 
        	else if (delta < 0) {
        		int scrollNeeded = calculateScrollUp(delta);
        		if (upAction != ACTION_PASS) {
		        	scrollStatus = ScrollStatus.SCROLLING;
		        	moveContent(scrollNeeded);
        		}
	        	lastTouchY = y;
        		res = super.dispatchTouchEvent(event);
        		break;
        	} 
        	// 未发生竖直移动时，不传递事件
        	break;
        // Other actions, such as extra pointers, reset the delta base and are forwarded.
        default:
        	lastTouchY = y;
    		res = super.dispatchTouchEvent(event);
    		break;
        }
        return res;
	}
	
	/**
	 * Works out a Y delta for the Scroller, which animates the content top from top to top +
	 * dstTop. LONG, menu closed, topHintHeight 60, threshold 5: top 100 gives emptySpace 100 > 65,
	 * so dstTop = 65 - 100 = -35 and the content rests at 65 to show the running hint. Top 50
	 * gives dstTop -50, back to 0.
	 */
	private void settleAfterRelease() {
		boolean menuOpened = (getMenuStatus() == MENU_OPENED);
		int top = contentView.getTop();

		boolean needSettle = false;
		int dstTop = 0;
		
		switch (contentSize) {
		case LONG:
			if (top > 0) {
				int emptySpace = top - (menuOpened ? topTolerance : 0);
		    	// A running top task keeps the content by its hint, so no settle is started.
		    	if (emptySpace > 0 && taskStatus != TaskStatus.RUNNING_TOP_TASK) {
					needSettle = true;
					scrollStatus = ScrollStatus.TRACKING_UP;
					if (emptySpace > topHintHeight + taskInvolkThreshold && topTask != null && taskStatus != TaskStatus.RUNNING_BOTTOM_TASK) {
						taskTriggered = true;
						dstTop = topHintHeight + taskInvolkThreshold - emptySpace;
						if (topHintView != null)
							topHintView.setVisibility(View.VISIBLE);
					} else {
						taskTriggered = false;
						dstTop = 0 - emptySpace;
						if (topHintView != null)
							topHintView.setVisibility(View.INVISIBLE);
					}
		    	}
			}
			
			if (top < 0) {
				int emptySpace = top + (menuOpened ? bottomTolerance : 0);
				if (emptySpace < 0 && taskStatus != TaskStatus.RUNNING_BOTTOM_TASK) {
					needSettle = true;
					scrollStatus = ScrollStatus.TRACKING_DOWN;
					// The bottom task can be triggered only by LONG content, and not while the top
					// task runs.
					if (emptySpace < -bottomHintHeight - taskInvolkThreshold && bottomTask != null && contentSize == ContentSize.LONG && taskStatus != TaskStatus.RUNNING_TOP_TASK) {
						taskTriggered = true;
						dstTop = -bottomHintHeight - taskInvolkThreshold - emptySpace;
						if (bottomHintView != null)
							bottomHintView.setVisibility(View.VISIBLE);
					} else {
						taskTriggered = false;
						dstTop = 0 - emptySpace;
						if (bottomHintView != null)
							bottomHintView.setVisibility(View.INVISIBLE);
					}
				}
			}
			break;
		case MEDIUM:
		case SHORT:
			// MEDIUM and SHORT content above its rest top is tracked up as for LONG; otherwise
			// emptySpace measures the gap left below. For MEDIUM opened, with container 800, real
			// height 750, bottomTolerance 90 and top -50: -50 + 750 - 710 = -10, so the content
			// moves down 10 until its bottom sits at 710.
			if ( (menuOpened && top > topTolerance) ||
					(!menuOpened && top > 0) ) {
				int emptySpace = top - (menuOpened ? topTolerance : 0);
				if (taskStatus != TaskStatus.RUNNING_TOP_TASK) {
					Logger2.d(LOG_TAG, "will track up");
					needSettle = true;
					scrollStatus = ScrollStatus.TRACKING_UP;
					if (emptySpace > topHintHeight + taskInvolkThreshold && topTask != null) {
						taskTriggered = true;
						dstTop = topHintHeight + taskInvolkThreshold - emptySpace;
						if (topHintView != null)
							topHintView.setVisibility(View.VISIBLE);
					} else {
						taskTriggered = false;
						dstTop = 0 - emptySpace;
						if (topHintView != null)
							topHintView.setVisibility(View.INVISIBLE);
					}
				} else {
					Logger2.d(LOG_TAG, "will not track up");
				}
			} else {
				int emptySpace = 0;
				if (contentSize == ContentSize.MEDIUM) {
					emptySpace = menuOpened ? top + contentRealHeight - (containerHeight - bottomTolerance) : top;
				} else {
					emptySpace = menuOpened ? top - topTolerance : top;
				}
				if (emptySpace < 0) {
					needSettle = true;
					scrollStatus = ScrollStatus.TRACKING_DOWN;
					taskTriggered = false;
					dstTop = 0 - emptySpace;
				} else {
					taskTriggered = false;
				}
			}
			break;
		}
		// Invalidating leads to computeScroll calls that play the scroll started here.
		if (needSettle) {
	    	scroller.startScroll(0, top, 0, dstTop);
			postInvalidate();
		}
	}

	/**
	 * While tracking, moves the content to the Scroller's current Y. At the end, if a task was
	 * triggered, the edge's hint shows running, taskStatus is set and the task runs; the early
	 * return leaves that hint visible. Otherwise the hint of the edge just tracked is hidden.
	 */
	@Override
	public void computeScroll() {
		if (scrollStatus == ScrollStatus.TRACKING_DOWN || scrollStatus == ScrollStatus.TRACKING_UP) {
	        if (scroller.computeScrollOffset()) {
	            moveContent(scroller.getCurrY() - contentView.getTop());
	        }
	        else {
	        	ScrollStatus prevStatus = scrollStatus;
	        	scrollStatus = ScrollStatus.NORMAL;
	        	if (taskTriggered) {
	        		if (prevStatus == ScrollStatus.TRACKING_UP && topTask != null) {
	        			taskStatus = TaskStatus.RUNNING_TOP_TASK;
	        	    	Logger2.d(LOG_TAG, "start top task, set taskStatus");
	        			if (topHintView != null) {
	        				topHintView.setVisibility(View.VISIBLE);
	        				((PullnReleaseHintView) topHintView).showRunning();
	        			}
	    	        	topTask.run();
	        			return;
	        		} else if (prevStatus == ScrollStatus.TRACKING_DOWN && bottomTask != null) {
	        			taskStatus = TaskStatus.RUNNING_BOTTOM_TASK;
	        	    	Logger2.d(LOG_TAG, "start bottom task, set taskStatus");
	        			if (bottomHintView != null) {
	        				bottomHintView.setVisibility(View.VISIBLE);
	        				((PullnReleaseHintView) bottomHintView).showRunning();
	        			}
	        			bottomTask.run();
	        			return;
	        		}
	        	} 
	        	// A task that is still running keeps its status until its finished callback.
	        	if (taskStatus != TaskStatus.RUNNING_TOP_TASK && taskStatus != TaskStatus.RUNNING_BOTTOM_TASK)
			    	taskStatus = TaskStatus.NORMAL;
	    		Logger2.d(LOG_TAG, "will not ran task, set taskStatus");
	        	if (prevStatus == ScrollStatus.TRACKING_UP && topHintView != null)
	        		topHintView.setVisibility(View.INVISIBLE);
	        	if (prevStatus == ScrollStatus.TRACKING_DOWN && bottomHintView != null)
	        		bottomHintView.setVisibility(View.INVISIBLE);
	        }
		}
	}

	/**
	 * Also pushes the content down at once when it rests at 0, so a new tolerance shows without a
	 * drag; call only after inflation.
	 */
	public void setTopTolerance(int tolerance) {
		topTolerance = tolerance;
		// 如果内容位于顶端，则及时增加上方距离
		if (contentView.getTop() == 0) {
			moveContent(tolerance);
			invalidate();
		}
	}
	
	public int getTaskInvolkThreshold() {
		return taskInvolkThreshold;
	}

	public void setTaskInvolkThreshold(int taskInvolkThreshold) {
		this.taskInvolkThreshold = taskInvolkThreshold;
	}

	/**
	 * Requires a bottom hint view and hands this container to the task; passing null removes the
	 * task.
	 */
	public void setBottomTask(EdgeTask task) {
		if (bottomHintView == null)
			throw new IllegalStateException("mBottomHintView must not be null to set a bottmTask");
		this.bottomTask = task;
		if (bottomTask != null)
			bottomTask.setContainer(this);
	}
	
	public EdgeTask getBottomTask() {
		return bottomTask;
	}

	public void setTopTask(EdgeTask task) {
		if (topHintView == null)
			throw new IllegalStateException("mBottomHintView must not be null to set a bottmTask");
		this.topTask = task;
		if (topTask != null)
			topTask.setContainer(this);
	}
	
	public EdgeTask getTopTask() {
		return topTask;
	}
	
	/**
	 * Marks the top task done. If a release animation is playing, it finishes the settle itself;
	 * otherwise the content jumps back at once, without animation, to topTolerance when opened or
	 * 0. From top 65 with the menu closed it moves -65.
	 */
	public void onTopTaskFinished() {
		taskStatus = TaskStatus.NORMAL;
    	Logger2.d(LOG_TAG, "top task finished, set taskStatus");
		/**
		 *  如果检测到正在进行的轻扫被用户重新触发才返回finished，说明这个finished不能恢复内容位置
		 *  这里只处理原有轻扫正常结束后恢复顶端位置 
		 */
		if (scrollStatus == ScrollStatus.TRACKING_DOWN || scrollStatus == ScrollStatus.TRACKING_UP) {
	    	return;
		}
		boolean menuOpened = (getMenuStatus() == MENU_OPENED);
		int top = contentView.getTop();
		
		// 还原
		int emptySpace = 0;
		if (menuOpened && top > topTolerance) {
			emptySpace = topTolerance - top;
		}
		if (!menuOpened && top > 0) {
			emptySpace =  -top;
		}
		moveContent(emptySpace);

		if (topHintView != null)
			topHintView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Mirror of onTopTaskFinished: the content jumps back up to -bottomTolerance when opened or 0,
	 * unless a release animation is already settling it.
	 */
	public void onBottomTaskFinished() {
		taskStatus = TaskStatus.NORMAL;
		Logger2.d(LOG_TAG, "bottom task finished, set taskStatus");
		
		if (scrollStatus == ScrollStatus.TRACKING_DOWN || scrollStatus == ScrollStatus.TRACKING_UP) {
	    	return;
		}
		boolean menuOpened = (getMenuStatus() == MENU_OPENED);
		
		int top = contentView.getTop();
		int emptySpace = 0;
		if (menuOpened && top < -bottomTolerance) {
			emptySpace =  -bottomTolerance - top;
		}
		if (!menuOpened && top < 0) {
			emptySpace =  -top;
		}
		moveContent(emptySpace);

		if (bottomHintView != null)
			bottomHintView.setVisibility(View.INVISIBLE);
	}

	/**
	 * The one place that offsets the content; it then places and updates the hint views. Cap
	 * example: topLargeMoveLength 200, topTolerance 0, top 180, delta 50 gives emptyHeight 20, so
	 * it moves only 20.
	 */
	public void moveContent(int delta) {
		// 限制下拉距离，避免顶部留白过多
		if (delta > 0 && topLargeMoveLength != Integer.MAX_VALUE) {
			int emptyHeight = topLargeMoveLength + topTolerance - contentView.getTop();
			delta = Math.min(delta, emptyHeight);
		}
		
			contentView.offsetTopAndBottom(delta);
		int top = contentView.getTop();
		
		if (top > 0) {
			if (bottomHintView != null) 
				bottomHintView.setVisibility(INVISIBLE);
			switch (taskStatus) {
			case NORMAL:
				if (topTask == null) {
					if (topHintView != null) 
						topHintView.setVisibility(INVISIBLE);
				} else {
					if (topHintView != null) {
						topHintView.setVisibility(VISIBLE);
						((PullnReleaseHintView) topHintView).showPulling();
						// Pull progress measured from the rest top, given with the trigger
						// distance so the hint can show how close the pull is.
						int upValue = getMenuStatus() == MENU_OPENED ? Math.max(0, top - topTolerance) : top;
						((PullnReleaseHintView) topHintView).updatePullDistance(topHintHeight + taskInvolkThreshold, upValue);
						// Aligns the top hint's bottom edge with the content top plus
						// topHintViewOffset.
						int hintOffset = topHintViewOffset + top - topHintView.getBottom();
						topHintView.offsetTopAndBottom(hintOffset);
					}
				}
				break;
			case RUNNING_TOP_TASK:
				if (topHintView != null) {
					topHintView.setVisibility(VISIBLE);
					((PullnReleaseHintView) topHintView).showRunning();
					int hintOffset = topHintViewOffset + top - topHintView.getBottom();
					topHintView.offsetTopAndBottom(hintOffset);
				}
				break;
			case RUNNING_BOTTOM_TASK:
				if (topHintView != null) 
					topHintView.setVisibility(INVISIBLE);
				break;
			}
		} else if (top < 0) {
			if (topHintView != null) 
				topHintView.setVisibility(INVISIBLE);
			switch (taskStatus) {
			case NORMAL:
				if (bottomTask == null || contentSize != ContentSize.LONG ) {
					if (bottomHintView != null) 
						bottomHintView.setVisibility(INVISIBLE);
				} else {
					if (bottomHintView != null) {
						bottomHintView.setVisibility(VISIBLE);
						((PullnReleaseHintView) bottomHintView).showPulling();
						// With the menu opened, only the part past -bottomTolerance counts:
						// bottomTolerance 90 and top -120 give 30.
						int downValue = getMenuStatus() == MENU_OPENED ? -Math.min(bottomTolerance + top, 0) : -top;
						((PullnReleaseHintView) bottomHintView).updatePullDistance(bottomHintHeight + taskInvolkThreshold, downValue);
						// Moves the bottom hint so its top is the pull distance above the
						// container bottom.
						int hintOffset = containerHeight + top - bottomHintView.getTop();
						bottomHintView.offsetTopAndBottom(hintOffset);
					}
				}
				break;
			case RUNNING_TOP_TASK:
				if (bottomHintView != null) 
					bottomHintView.setVisibility(INVISIBLE);
				break;
			case RUNNING_BOTTOM_TASK:
				if (bottomHintView != null) {
					bottomHintView.setVisibility(VISIBLE);
					((PullnReleaseHintView) bottomHintView).showRunning();
					int hintOffset = containerHeight + top - bottomHintView.getTop();
					bottomHintView.offsetTopAndBottom(hintOffset);
				}
				break;
			}
		}
		// Runs even when the content sits at 0, where neither hint is touched.
		postInvalidate();
		if (childStatusChangeListener != null)
			childStatusChangeListener.onChildStatusChanged();
	}
	
	/**
	 * Takes effect at the next moveContent call that places the top hint.
	 */
	public void setTopHintViewOffset(int offset) {
		topHintViewOffset = offset;
	}

	public ChildStatusChangeListener getChildStatusChangeListener() {
		return childStatusChangeListener;
	}

	/**
	 * The listener is called on every moveContent call; null stops the calls.
	 */
	public void setOnChildStatusChangeListener(ChildStatusChangeListener childStatusChangeListener) {
		this.childStatusChangeListener = childStatusChangeListener;
	}
	
}
