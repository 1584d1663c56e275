package com.pelmezo.qrcode.decode;

import android.graphics.Bitmap;

import com.google.zxing.Result;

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
	boolean handleResult(Result rawResult, Bitmap barcode);
}
