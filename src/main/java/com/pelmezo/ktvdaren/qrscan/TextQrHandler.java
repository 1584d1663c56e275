/*
 * Handles any scanned text. It passes the raw text to QRCodeScanResultAty under the "resultText"
 * extra, closes the scanner, and always reports the result as handled, even for empty text.
 */
package com.pelmezo.ktvdaren.qrscan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.pelmezo.ktvdaren.activities.QRCodeScanResultAty;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;

public class TextQrHandler extends QrResultHandler {

	public TextQrHandler(Activity activity, int mode, UserInfoEntity user) {
		super(activity, mode, user);
		
	}
	
	@Override
	public boolean handleResult(Result result, Bitmap barcode) {
		String text = result.getText();
		Intent intent = new Intent(getActivity(), QRCodeScanResultAty.class);
		intent.putExtra("resultText", text);
		getActivity().startActivity(intent);
		getActivity().finish();
		return true;
	}

	@Override
	public void release() {

		
	}

}
