/*
 * Draws a horizontal row of equal-width text tabs, with thin dividers between them, inside a
 * rounded and outlined box. setItems builds the tabs and dividers. Each tab's text color and
 * background come from state lists in which the disabled state is the selected look, so
 * setSelected marks a tab by disabling it and re-enabling the rest. Clicks go through
 * TabClickListener, which selects the tab and then reports it to the registered listener. onLayout
 * records the view's bounds, which draw then uses to clip the children to the rounded rectangle
 * and to stroke the outline.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

import java.util.List;

public class TabLayout extends LinearLayout {

	/**
	 * Created by setItems and null until then; the methods that loop over it without a null check
	 * need setItems to have run first.
	 */
	private TextView[] tabViews;
	private int boundaryColor = Color.GRAY;
	private int textSize = 20;
	private final RectF bounds = new RectF();
	private float radius = 3.0f;
	private final Paint fillPaint = new Paint();
	private final Paint backgroundPaint = new Paint();
	private final Paint strokePaint = new Paint();
	private int borderWidth;
	private ColorStateList textColor;
	/**
	 * Both are set to one density-independent pixel in applyAttributes. borderWidth is also the
	 * padding on every side, which keeps the children off the outline.
	 */
	private int dividerWidth;
	private OnItemClickListener onItemClickListener;
	/**
	 * Holds -1 until setSelected first runs.
	 */
	private int selectedIndex = -1;

	public interface OnItemClickListener{
		public void onItemClick(View view, int index);
	}
	
	/**
	 * Listeners are attached only to tabs that already exist, so setItems must be called before
	 * this for clicks to be reported. TabClickListener reads the field set below at click time, so
	 * a later call with a new listener takes effect without rebuilding the tabs.
	 */
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		if (tabViews != null) {
			int count = tabViews.length;
			for (int i = 0; i < count; i++) {
				tabViews[i].setOnClickListener(new TabClickListener(i));
			}
		}
		this.onItemClickListener = onItemClickListener;

	}
	
	public TabLayout(Context context) {
		super(context);
		applyAttributes(null);
	}

	public TabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}

	@SuppressWarnings("deprecation")
	private void applyAttributes(AttributeSet attributeSet) {
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		fillPaint.setAntiAlias(true);
		fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(0xffffffff);
		// Styleable indexes as read here: 0 is the outline and divider color, 1 the corner radius
		// in dp (default 4), 2 the text size in pixels (default 20) and 3 a text color list.
		TypedArray attributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.TabLayout, 0, 0);
		boundaryColor = attributes.getColor(0, Color.GRAY);
		textSize = attributes.getDimensionPixelSize(2, 20);
		radius = attributes.getFloat(1, 4.0f);
		textColor = attributes.getColorStateList(3);
		attributes.recycle();
		final float density = getResources().getDisplayMetrics().density;
		// The radius attribute is in dp. For example, 4 at density 2 becomes 8 px, which matches
		// what setRadius does.
		radius *= density;
		borderWidth = dividerWidth = getResources().getDimensionPixelSize(R.dimen.one_dp);
		strokePaint.setStyle(Paint.Style.STROKE);
		setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
		// A stroke is centered on its path, so half of this width falls outside the layer bounds
		// in draw and is cut off. That leaves borderWidth visible, inside the padding set below.
		strokePaint.setStrokeWidth(borderWidth * 2);
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(boundaryColor);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xeeffffff);
	}
	
	/**
	 * Takes dp and converts it to pixels, the same way the attribute value is converted.
	 */
	public void setRadius(float radius){
		this.radius = getResources().getDisplayMetrics().density * radius;
		requestLayout();
	}

	/**
	 * Builds n tabs with n-1 dividers between them, so 3 texts give 5 children: tab, divider, tab,
	 * divider, tab. An empty array returns without changes. Existing children are kept, and the
	 * new ones are appended after them.
	 */
	public void setItems(String texts[]) {
		final int I = texts.length;
		if (I < 1) {
			return;
		}
		tabViews = new TextView[I];
		tabViews[0] = createTab(0, texts[0]);
		addView(tabViews[0]);
		for (int i = 1; i < I; i++) {
			addView(createDivider());
			tabViews[i] = createTab(i, texts[i]);
			addView(tabViews[i]);
		}
		requestLayout();
	}
	
	public void setItems(List<String> texts){
		String[] content = new String[texts.size()];
		if(texts.toArray(content) != null){
			setItems(content);
		}
	}

	/**
	 * The disabled state is drawn as selected (with createTab's values, a gray background and
	 * white text), so every tab is re-enabled and only the chosen one is disabled. With no tabs
	 * nothing changes; an index outside 0..n-1 throws.
	 */
	public void setSelected(int selectIndex){
        if(tabViews == null || tabViews.length == 0){
            return;
        }
		final int I = tabViews.length;
		for (int i = 0; i < I; i++) {
			tabViews[i].setEnabled(true);
		}
		tabViews[selectIndex].setEnabled(false);
		this.selectedIndex = selectIndex;
	}

	public int getSelectedIndex(){
		return this.selectedIndex;
	}
	
	private TextView createTab(int idx, String name) {
		int height;
		// Requires this view to already have layout params, as it does once inflated or added to a
		// parent. A fixed or match-parent row height makes the tabs fill the row; a wrap-content
		// row lets them size to their text.
		if (getLayoutParams().height != LinearLayout.LayoutParams.WRAP_CONTENT) {
			height = LinearLayout.LayoutParams.MATCH_PARENT;
		} else {
			height = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		Context context = getContext();
		tabViews[idx] = new TextView(context);
		// Width MATCH_PARENT with weight 1 gives every tab an equal share of the width left over
		// after the dividers.
		LinearLayout.LayoutParams order = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		applyTextColor(tabViews[idx], Color.GRAY, Color.BLACK, Color.BLACK, Color.WHITE);
		applyBackground(tabViews[idx], Color.TRANSPARENT, 0x55888888, 0x55888888, Color.GRAY);
		order.weight = 1f;
		tabViews[idx].setLayoutParams(order);
		tabViews[idx].setText(name);
		tabViews[idx].setGravity(Gravity.CENTER);
		// New tabs start disabled, which is the selected look, until setSelected enables the
		// others.
		tabViews[idx].setEnabled(false);
		tabViews[idx].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tabViews[idx].setDuplicateParentStateEnabled(false);
		return tabViews[idx];
	}
	
	/**
	 * ColorStateList uses the first entry whose states all match, so the order matters. Pressed
	 * and enabled gives pressed; enabled and focused gives focused; plain enabled gives
	 * defaultColor; a disabled, unfocused tab falls through to disabled. With createTab's values
	 * an idle tab is gray, a pressed one black and the selected one white.
	 */
	private static ColorStateList createTextColorStateList(int defaultColor, int pressed, int focused, int disabled) {
		int colors[] = { pressed, focused, defaultColor, focused, disabled, disabled };
		int states[][] = new int[][] { { android.R.attr.state_pressed, android.R.attr.state_enabled },
				{ android.R.attr.state_enabled, android.R.attr.state_focused }, { android.R.attr.state_enabled }, 
				{ android.R.attr.state_focused }, { android.R.attr.state_window_focused }, {} };
		return new ColorStateList(states, colors);
	}

	
	/**
	 * The selected argument fills the focused slot of the state list. setItems must have run
	 * first.
	 */
	public void setTextColors(int defaultColor, int pressed, int selected, int disabled) {
		final int I = tabViews.length;
		for (int i = 0; i < I; i++) {
			applyTextColor(tabViews[i], defaultColor, pressed, selected, disabled);
		}
	}

	private static void applyTextColor(TextView textView, int defaultColor, int pressed, int selected, int disabled) {
		textView.setTextColor(createTextColorStateList(defaultColor, pressed, selected, disabled));
	}

	public void setTabBackgrounds(int defaultColor, int pressed, int selected, int disabled) {
		int i = 0, length = tabViews.length;
		for (; i < length; i++) {
			applyBackground(tabViews[i], defaultColor, pressed, selected, disabled);
		}
	}

	private static void applyBackground(TextView textView, int defaultColor, int pressed, int selected, int disabled) {
		@SuppressWarnings("deprecation")
		StateListDrawable background = createBackgroundDrawable(defaultColor, pressed, selected, disabled);
		textView.setBackgroundDrawable(background);
	}
	
	/**
	 * Uses the same state order as createTextColorStateList, so each text color pairs with the
	 * matching background. With createTab's values a selected (disabled) tab is solid gray and a
	 * pressed one is translucent gray.
	 */
	private static StateListDrawable createBackgroundDrawable(int defaultColor, int pressed, int focused, int disabled) {
		StateListDrawable d = new StateListDrawable();
		GradientDrawable defaultShape = new GradientDrawable();
		GradientDrawable pressedShape = new GradientDrawable();
		GradientDrawable focusShape = new GradientDrawable();
		GradientDrawable disabledShape = new GradientDrawable();
		defaultShape.setColor(defaultColor);
		pressedShape.setColor(pressed);
		focusShape.setColor(focused);
		disabledShape.setColor(disabled);
		d.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressedShape);
		d.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focusShape);
		d.addState(new int[] { android.R.attr.state_enabled }, defaultShape);
		d.addState(new int[] { android.R.attr.state_focused }, focusShape);
		d.addState(new int[] { android.R.attr.state_window_focused }, disabledShape);
		d.addState(new int[] {}, disabledShape);
		return d;
	}

	/**
	 * Takes boundaryColor at creation time. setBoundaryColor does not recolor it later;
	 * setDivilerColor does.
	 */
	private View createDivider() {
		Context context = getContext();
		View divider = new View(context);
		LayoutParams order = new LayoutParams(dividerWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		divider.setLayoutParams(order);
		divider.setBackgroundColor(boundaryColor);
		return divider;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		final int width = getWidth();
		final int height = getHeight();
		// draw uses these bounds for its layers and shapes; before the first layout they are
		// empty.
		bounds.set(0, 0, width, height);
	}

	@Override
	public void draw(Canvas canvas) {
		// The outer layer receives a white rounded rectangle. The inner layer uses fillPaint's
		// SRC_IN mode, so when it is composited, the children and the outline survive only where
		// that rectangle is opaque, which rounds off their corners.
		canvas.saveLayer(bounds, backgroundPaint, Canvas.ALL_SAVE_FLAG);
		canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);
		canvas.saveLayer(bounds, fillPaint, Canvas.ALL_SAVE_FLAG);
		super.draw(canvas);
		canvas.drawRoundRect(bounds, radius, radius, strokePaint);
		// Pops the inner layer and composites it onto the rounded shape through fillPaint.
		canvas.restore();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void setTabText(int index, String text) {
		this.tabViews[index].setText(text);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	public int getBoundaryColor(){
		return this.boundaryColor;
	}
	
	/**
	 * Changes only the outline; the dividers keep their color unless setDivilerColor is called.
	 */
	public void setBoundaryColor(int color){
		this.boundaryColor = color;
		strokePaint.setColor(boundaryColor);
		postInvalidate();
	}

	/**
	 * Colors every child that is not a TextView, which means the dividers created by setItems.
	 * boundaryColor is not updated, so dividers made by a later setItems use the old value.
	 */
	public void setDivilerColor(int color) {
		int childNum = getChildCount();
		for(int i = 0; i < childNum; i++) {
			View v = getChildAt(i);
			if (!(v instanceof TextView)) {
				v.setBackgroundColor(color);
			}
		}	
	}

	/**
	 * Holds the tab index fixed at creation. It selects first, so getSelectedIndex already returns
	 * the new index when the listener runs.
	 */
	private class TabClickListener implements OnClickListener {
		private int index;
		
		TabClickListener(int index){
			this.index = index;
		}
		
		@Override
		public void onClick(View v) {
			setSelected(index);
			if(onItemClickListener != null){
				onItemClickListener.onItemClick(v, index);
			}
		}
		
	}
}
