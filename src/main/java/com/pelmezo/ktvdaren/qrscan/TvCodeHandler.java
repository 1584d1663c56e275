/*
 * Handles scanned codes whose text starts with TVIP by opening ThunderTVWelcomActivity with the
 * raw text under the "2DCode" extra and closing the scanning activity. An empty or other result
 * returns false and stays unhandled.
 */
package com.pelmezo.ktvdaren.qrscan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.pelmezo.ktvdaren.box.ThunderTVWelcomActivity;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;

public class TvCodeHandler extends QrResultHandler {

    public TvCodeHandler(Activity activity, int mode, UserInfoEntity userInfo) {
        super(activity, mode, userInfo);
    }

    @Override
    public void release() {
    }


    @Override
    public boolean handleResult(Result rawResult, Bitmap barcode) {
        if (!checkResultNotEmpty(rawResult, barcode)) {
            return false;
        }
        String text = rawResult.getText();

        // Unlike the room code, the text is not trimmed first, so leading spaces make this check
        // fail.
        if (!text.startsWith("TVIP")) {
            return false;
        }
        Intent intent = new Intent(getActivity(), ThunderTVWelcomActivity.class);
        intent.putExtra("2DCode", rawResult.getText());
        getActivity().startActivity(intent);
        getActivity().finish();

        return true;
    }
}
