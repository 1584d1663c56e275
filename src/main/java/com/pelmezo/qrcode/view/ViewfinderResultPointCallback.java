package com.pelmezo.qrcode.view;

import com.google.a.p;
import com.google.a.q;

/**
 * Forwards each point reported through q to the viewfinder, which draws it on its next frame.
 */
public final class ViewfinderResultPointCallback implements q
{
	/** 取景框对象的引用 */
	private final ViewfinderView viewfinder;

	public ViewfinderResultPointCallback(ViewfinderView viewfinder) {
		this.viewfinder = viewfinder;
	}

	/**
	 * 增加一个可能的结果点
	 */
	@Override
	public void a(p point) {
		viewfinder.addPossibleResultPoint(point);
	}

}
