/*
 * A ViewPager that lets a ChildTransformer alter each page while it crosses the left or right edge
 * of the visible area. The transformer is told which edge is crossed and how much of the page
 * remains visible. Pages that are fully inside or fully outside the visible area, or any page when
 * no transformer is set, get the default transformation.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;

public class NewViewPager extends ViewPager {

	private ChildTransformer transformer;

	public NewViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	// 要实现滑动动画，必须重写getChildStaticTransformation
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		if (transformer == null) {
			return super.getChildStaticTransformation(child, t);
		}

		// 取得view相对于可见区域的位置
		final int viewleft = child.getLeft() - getScrollX();
		final int viewright = child.getRight() - getScrollX();
		final int hpadding = getWidth();

		// view部分可见且跨越左边或右边界时调用transformer，否则调用super.getChildStaticTransformation(child, t);
		if (viewleft <= hpadding && viewright >= 0) {
			if (viewleft <= 0) {
				// Example at width 720: a page starting 180 px left of view gets 1 - 180/720 =
				// 0.75, the share still visible. A page starting at 180 and crossing the right
				// edge gets the same 0.75.
				transformer.transform(0, 1f - (float) -viewleft
						/ (float) hpadding, t);
			} else if (viewright >= hpadding) {
				transformer.transform(1, 1f - (float) viewleft
						/ (float) hpadding, t);
			} else {
				return super.getChildStaticTransformation(child, t);
			}
		} else {
			return super.getChildStaticTransformation(child, t);

		}
		return true;

	}

	// 如果所设置的transformer = null 则使用系统默认的transformation
	/** 接口 ，此接口必须实现，如果没有的话，滑动效果无法实现 */
	public void setTransformationGetter(ChildTransformer transformer) {
		if (transformer == null) {
			// Only a null transformer changes this setting; the constructor turns it on.
			setStaticTransformationsEnabled(false);
		}
		this.transformer = transformer;
	}

	public interface ChildTransformer {
		public void transform(int child, float value, Transformation t);
	}
}
