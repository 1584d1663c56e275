/*
 * Acts on the choice made in the QR card screen's popup menu, switching on the share type. Type 0
 * refreshes the card, and type 1 saves the card bitmap as a PNG in the camera folder of external
 * storage. Type 2 opens a share dialog carrying the bitmap together with a download link. All work
 * goes through the activity reached from the top-bar listener passed in, whose item view holds the
 * bitmap. Share types other than 0, 1 and 2 do nothing.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.PopupMenu;
import com.pelmezo.ktvdaren.popup.ShareDialog;
import com.pelmezo.ktvdarenlib.model.SimpleChoice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 名片分享
 */
/* package */class QRCodeShareListener implements PopupMenu.ItemSelectListener {

	/**
	 * Only its activity field is used, to reach the card view, toasts, resources and the share
	 * dialog.
	 */
	private final QRCodeCardActivity.TopbarClickListener shareCallback;

	QRCodeShareListener(final QRCodeCardActivity.TopbarClickListener shareCallback) {
		this.shareCallback = shareCallback;
	}

	@Override
	public void onMenuAction(int actIndex, int shareType) {
		switch (shareType) {

		case 0:
			shareCallback.activity.refreshCard();
			break;

		case 1:
			saveQrCodeToSdCard();
			break;

		case 2:
			shareRecDetailCard(shareCallback);
			break;
		}

	}

	private void saveQrCodeToSdCard() {

		// 图片不能为空
		if (shareCallback.activity.itemView.getBitmap() == null) {
			shareCallback.activity.showToast("图片无效");
			return;
		}

		// Saving needs mounted external storage; otherwise a no-SD-card toast is shown and nothing
		// is written.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String dir = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DCIM
					+ "/Camera";
			File file = new File(dir);
			// mkdirs also creates any missing parent folders of the camera directory.
			if (!file.exists()) {
				file.mkdirs();
			}

			// The current time in milliseconds makes each save a new file, e.g. a time of 1234
			// gives the prefix followed by 1234.png.
			String name = "KaraokeApp" + System.currentTimeMillis();
			File picfile = new File(dir + "/" + name + ".png");
			try {
				// A failure here is only logged; opening the stream below decides whether the save
				// goes ahead.
				picfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(picfile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				shareCallback.activity.showToast("保存失败");
				return;
			}
			// The stream is open at this point.
			shareCallback.activity.itemView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			try {
				outputStream.flush();
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A media-scanner broadcast for the new file lets gallery apps list it.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(picfile);
			intent.setData(uri);
			shareCallback.activity.sendBroadcast(intent);

			shareCallback.activity.showToast("已保存为 " + picfile.getAbsolutePath());

		} else {
			shareCallback.activity.showToast("没有SD卡,请安装SD卡");
		}
	}

	/**
	 * Builds the share content from the card bitmap, a title and a resource string. It then shows
	 * a new share dialog in place of any existing one.
	 */
	private void shareRecDetailCard(final QRCodeCardActivity.TopbarClickListener shareCallback) {
		SimpleChoice choice = new SimpleChoice("", "http://www.karaoke-app.example/downApp.aspx", "二维码名片分享",
				shareCallback.activity.getResources().getString(R.string.share_maxcard), 3, null,
				shareCallback.activity.itemView.getBitmap());
		// The previous dialog is dismissed before the field is overwritten, so it does not stay on
		// screen.
		if (shareCallback.activity.shareDialog != null)
			shareCallback.activity.shareDialog.dismiss();
		shareCallback.activity.shareDialog = new ShareDialog.ShareBuilder(shareCallback.activity, null)
				.setShareContent(choice).build();
		shareCallback.activity.shareDialog.show();
	}

}
