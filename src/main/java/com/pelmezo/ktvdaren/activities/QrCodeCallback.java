/*
 * Fetches an edition path and draws it as a QR code in the about screen's codeImage. onParse pulls
 * the path out of the response XML into downloadUrl. onResponse encodes downloadUrl at the image
 * view's current width and height, stores the bitmap in the activity and shows it.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.pelmezo.ktvdaren.qrscan.QrCodeEncoder;
import com.pelmezo.ktvdarenlib.XMLHandler.EditionPathHandler;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class QrCodeCallback extends AbstractTask {

  final NewMoreAboutActivity activity;

  final Context context;

  private String downloadUrl = null;

  QrCodeCallback(NewMoreAboutActivity activity, Context context) {
    this.activity = activity;
    this.context = context;
  }

  @Override
  @SuppressLint("ParserError")
  public void onParse(byte[] bytes) {
    try {
      EditionPathHandler handler = new XmlParser<EditionPathHandler>().parse(new EditionPathHandler(), bytes);
      // If parsing throws, downloadUrl keeps its earlier value, which is null on the first run.
      downloadUrl = handler.getEditionPath();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onTimeout() {
    ToastUtils.showShort(context, "获取二维码超时！");
  }

  @Override
  public void onResponse(byte[] bytes) {
    Log.d("NewMoreAboutActivity", "downloadUrl =" + downloadUrl);
    // A null or empty path leaves the image untouched.
    if (downloadUrl == null || "".equals(downloadUrl)) {
      return;
    }
    // The QR bitmap is sized to the view's current width and height.
    int ivWidth = activity.codeImage.getWidth();
    int ivHeight = activity.codeImage.getHeight();
    QrCodeEncoder qrCodeEncoder = new QrCodeEncoder();
    try {
      activity.codeBitmap = qrCodeEncoder.encodeQr(downloadUrl, ivWidth, ivHeight);
    } catch (com.google.zxing.WriterException e) {
      e.printStackTrace();
    }
    // After a WriterException, codeBitmap still holds its previous value, and that value is what
    // gets shown.
    activity.codeImage.setImageBitmap(activity.codeBitmap);
  }

}
