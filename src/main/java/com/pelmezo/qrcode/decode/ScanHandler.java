package com.pelmezo.qrcode.decode;

import android.graphics.Bitmap;

import com.google.a.n;

/**
 * 扫描处理器
 */
public interface ScanHandler
{

	/**
	 * 处理扫描结果
	 *
	 * @param rawResult 结果
	 * @param barcode 图像
	 */
	boolean handleResult(n rawResult, Bitmap barcode);
}
