/*
 * A two-state switch drawn from three bitmaps (background, left image and thumb), whose positions
 * come from a progress value between 0 and 1. Touch handling records a press, tells a tap apart
 * from a thumb drag that passes the touch slop, and on release either toggles checked or snaps to
 * the side where the drag ended. The listener is informed when the state changes. While pressed,
 * onDraw uses the live progress; otherwise it draws the stored checked state, and the view sizes
 * itself exactly to the larger of the left and background bitmaps.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.pelmezo.ktvdaren.R;

import java.lang.ref.WeakReference;

public class SlidingSwitch extends View {
	// 需要渲染图像的相关参数
	private Bitmap leftBitmap,thumbBitmap,backgroundBitmap;
	private boolean checked = false;
	private int backgroundResId,leftResId,thumbResId;
	
	// 根据上述信息计算渲染参数
	private int leftWidth,thumbWidth;
	private Rect leftRect,rightRect,thumbRect;

	// 画图依赖的信息
	private static WeakReference<Paint> sharedPaintRef;
	
	// 控制渲染的重要标记位
	private boolean pressed = false;
	private boolean dragging;
	private boolean touchOnThumb;
	
	// 判断是否是拖动的标记位
	private float touchSlop;
	//视图坐标系中的位置，但因为slidingswith坐标系就是这个view的坐标
	//系为这个view的的坐标系，因此就是触屏点在这个view中的位置
	private float touchX;
	private float touchY;
	//上一次和按下时的横向位置
	private float lastX;
	private float downX;
	
	private OnChangedListener listener;
	
	//比例，根据这个乘上滑块可移动范围就是当前滑块需要移动到的位置
	private float progress;
	/**
	 * Thumb travel in pixels: the left bitmap's width minus the thumb's. Drag distance is divided
	 * by it to get progress.
	 */
	private float slideRange;
	
	public SlidingSwitch(Context context,AttributeSet attrs) {
		super(context,attrs);
		//进行相关变量的初始化
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingSwitch, 0, 0);
		backgroundResId = a.getResourceId(R.styleable.SlidingSwitch_swbackgroundDrawable,0);
		leftResId = a.getResourceId(R.styleable.SlidingSwitch_swleftDrawable,0);
		thumbResId = a.getResourceId(R.styleable.SlidingSwitch_swthumbDrawable,0);
		a.recycle();
		if ((leftResId | leftResId | thumbResId) == 0) {
            throw new IllegalArgumentException("no drawable indicated");
        }
		
		loadBitmaps();
	}
	
	/**
	 * Decodes the three resources and derives the widths, rectangles, touch slop and slide range
	 * from them. Measuring, drawing and touch handling all read these values, so this runs in the
	 * constructor.
	 */
	private void loadBitmaps(){
		//获得需要显示的位图
		backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundResId);
		leftBitmap = BitmapFactory.decodeResource(getResources(), leftResId);
		thumbBitmap = BitmapFactory.decodeResource(getResources(), thumbResId);
		
		leftWidth = leftBitmap.getWidth();
		thumbWidth = thumbBitmap.getWidth();
		
		leftRect = new Rect(0, 0,leftWidth, leftBitmap.getHeight());
		// leftRect and rightRect both start as the full left-bitmap area; drawFrame then moves
		// leftRect.right and rightRect.left to the split point.
		rightRect = new Rect(0,0,leftWidth,leftBitmap.getHeight());
		thumbRect = new Rect(0, 0, thumbWidth, thumbBitmap.getHeight());
		//滑动的最大阀值
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        
        slideRange = leftWidth - thumbWidth;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs and takes the larger width and the larger height of the left
		// and background bitmaps.
		super.onMeasure(MeasureSpec.makeMeasureSpec(
				Math.max(leftBitmap.getWidth(), backgroundBitmap.getWidth()), 
				MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec(
						Math.max(leftBitmap.getHeight(), backgroundBitmap.getHeight()),
						MeasureSpec.EXACTLY));
	}

	public void setChecked(boolean checked){
		this.checked = checked;
		// Sets progress straight to an end so the next drag starts from the committed side.
		this.progress = checked ? 1 : 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		//分享一份画笔实例
		Paint paint = null;
		// One Paint is shared by every instance through a static weak reference and is recreated
		// if it has been collected.
		if(sharedPaintRef != null) paint = sharedPaintRef.get();
		if(paint == null) {
			paint = new Paint();
			sharedPaintRef = new WeakReference<Paint>(paint);	
		}
		
		// When not pressed, the stored state is drawn, so a half-way progress left over from a
		// drag is not shown.
		if(!pressed) {
			if(checked) drawFrame(canvas,paint,1);
            else drawFrame(canvas,paint ,0);
		}else {
			//此时根据用户手指的移动情况计算出当前的位置
			drawFrame(canvas,paint,progress);
		}
	}
	
	/**
	 * 渲染三层cube状的位图
	 * @param progress 此时位置，主要是指中间滑块的位置
	 */
	private void drawFrame(Canvas canvas,Paint paint,float progress){
		//滑块的中心位置慢慢从thumbWidth / 2到slideRange + thumbWidth / 2变化
		int centerPos = (int) (progress * slideRange) + thumbWidth / 2;
		//动画期间两个cube的居中线就是中心点
		if((progress > 0 && progress < 1) || pressed){
			// During a press or any in-between progress, both clip rectangles meet at the thumb
			// centre. For example, slideRange 60, thumbWidth 40 and progress 0.5 give a centre of
			// 50.
			leftRect.right = centerPos;
			rightRect.left = centerPos;	
		}else if(progress == 0){
			// At rest unchecked, leftRect is empty and rightRect covers the whole left bitmap; at
			// rest checked it is the reverse.
			leftRect.right = 0;
			rightRect.left = 0;
		}else if(progress == 1){
			leftRect.right = leftWidth;
			rightRect.left = leftWidth;
		}
		//滑块的左边位置
		int leftPos = centerPos - thumbWidth / 2;
		// Shifts the thumb rectangle horizontally so its left edge sits at leftPos, keeping its
		// width and height.
		thumbRect.offset(leftPos - thumbRect.left,0);
		
		// Background and left bitmaps are drawn unscaled with the same source and destination
		// rectangle, so each rectangle acts as a clip. The thumb bitmap is scaled into thumbRect.
		canvas.drawBitmap(backgroundBitmap, leftRect, leftRect, paint);
		canvas.drawBitmap(leftBitmap, rightRect, rightRect, paint);
		canvas.drawBitmap(thumbBitmap, null, thumbRect, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:	
			pressed = true;
			lastX = downX = touchX;
			// Only a press strictly inside the thumb's horizontal span can start a drag; the
			// vertical position is not checked.
			touchOnThumb = downX < thumbRect.right && downX > thumbRect.left;
		// Claims the gesture so the following move and up events reach this view.
		return true;	
			
		case MotionEvent.ACTION_UP:
		// Up and cancel leave the switch and fall through to the release handling below.
		case MotionEvent.ACTION_CANCEL:
			break;
			
		case MotionEvent.ACTION_MOVE:
			if(!pressed) return true;
			// Leaving the left bitmap's width or the view's height ends the gesture as a release,
			// using the progress reached so far.
			if(touchX >= leftWidth || touchX <= 0
					|| touchY <= 0 || touchY >= getHeight()){
				//滑出视图范围时按松手处理
				break; 
			}
			
			//没有按在滑块上则不拖动
			if(!touchOnThumb){
				lastX = touchX;
				return true;
			}
			
			if (Math.abs(touchX - lastX) < touchSlop && !dragging){
				// 这里return true，则允许增加这个相应的move事件的距离
				return true;	
			}
			//如果是拖动则阻断父view的事件拦截
			if(!dragging) {
				((ViewGroup)getParent()).requestDisallowInterceptTouchEvent(true);
			}
			// Progress is measured from the down point relative to the committed side, then
			// clamped to 0..1. For example, unchecked with slideRange 60, a 45 px move right gives
			// 0.75.
			progress = (checked ? 1 : 0) + (touchX - downX) / slideRange;
			progress = Math.min(1, progress);
			progress = Math.max(0, progress);
			dragging = true;
			invalidate();
			lastX = touchX;
			return true;

		default:
			lastX = touchX;
		return true;
		}

		
		// Runs once per press because pressed is cleared first. A move that left the bounds and a
		// later up both arrive here, but only the first one acts.
		if(pressed){
			pressed = false;
			touchOnThumb = false;
			if (!dragging) {
				// A cancel without a drag only clears the press; only an up toggles the state.
				if(event.getAction() == MotionEvent.ACTION_UP) {
					// 这里才是松手，再立马写入基础值点击效果才出来
					checked = !checked ? true : false;
					setChecked(checked);
					if(listener != null) listener.onChanged(this, checked);
				}
				
				// 没有触发过onMove事件，则认为是单击
            } else {
            	// A drag snaps to the nearer end, with more than half way counting as checked. The
            	// listener hears only a real change of state.
            	boolean checked = progress > 0.5f;
                if(listener != null && checked != this.checked) {
                    listener.onChanged(this, checked);
                }
                setChecked(checked);
                dragging = false;
            }
			
		}
		
		return true;
	}

	/**
	 * Called with this view and the new state after a tap, or after a drag that ended on the other
	 * side.
	 */
	public static interface OnChangedListener {
		void onChanged(View view, boolean checked);
	}
	
	public void setOnChangedListener(OnChangedListener l) {
		this.listener = l;
	}
	
	
}
