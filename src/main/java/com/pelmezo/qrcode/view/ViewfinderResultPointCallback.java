package com.pelmezo.qrcode.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Forwards each point reported through ResultPointCallback to the viewfinder, which draws it on
 * its next frame.
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback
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
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinder.addPossibleResultPoint(point);
	}

}
