/*
 * Builds a JSON payload holding the view's user id and name, takes its gb2312 bytes through
 * TDCryptUtils, appends the result to a fixed URL prefix and encodes that text as a QR bitmap in
 * the style chosen by styleIndex. The bitmap travels through the view's qrBitmap field, written in
 * doInBackground and shown in onPostExecute, rather than as the task result.
 */
package com.pelmezo.ktvdaren.model;

import android.util.Log;

import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.util.TDCryptUtils;
import com.pelmezo.qrcode.config.QrCodeStyle;
import com.pelmezo.qrcode.encode.QrCodeEncoder;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

class QRCodeTask extends CompatAsyncTask {

    final QRCardItemView view;

    QRCodeTask(QRCardItemView view) {
        this.view = view;
    }

    @Override
    protected Object doInBackground(Object... params) {
        JSONObject json = new JSONObject();
        try {
            json.put("s", 1);
            json.put("o", 1);
            json.put("id", view.userId);
            json.put("name", view.userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 结果字符串
        String jsonString = json.toString();
        Log.d("QRCodeCardActivity", "jsonString =" + jsonString);
        String jsonStringResult = "";
        try {
            jsonStringResult = TDCryptUtils.Encryt_Type_First(jsonString.getBytes("gb2312"),
                    TDCryptUtils.getKeyForRequestkey());
            Log.d("QRCodeCardActivity", "jsonStringResult =" + jsonStringResult);
            String url = "http://ecode.karaoke.example/a/";
            Log.d("QRCodeCardActivity", "size =" + (url.length() + jsonStringResult.length()));
            // Each qrStyles entry must be a QrCodeStyle, and styleIndex must be in range or get
            // throws.
            view.qrBitmap = QrCodeEncoder.encode(url + jsonStringResult,
                    ((QrCodeStyle) view.qrStyles.get(view.styleIndex)).getBackground(),
                    ((QrCodeStyle) view.qrStyles.get(view.styleIndex)).getForeground(),
                    ((QrCodeStyle) view.qrStyles.get(view.styleIndex)).getLogo(),
                    ((QrCodeStyle) view.qrStyles.get(view.styleIndex)).getOffsetX(),
                    ((QrCodeStyle) view.qrStyles.get(view.styleIndex)).getOffsetY());
        } catch (UnsupportedEncodingException e1) {
            // With gb2312 unsupported, qrBitmap becomes null, so onPostExecute clears the image.
            e1.printStackTrace();
            view.qrBitmap = null;
        }
        // Always null; the result reaches onPostExecute through view.qrBitmap.
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        view.qrImageView.setImageBitmap(view.qrBitmap);
    }
}
