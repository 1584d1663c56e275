/*
 * Handles scanned codes whose whole text matches BindingParser.ipPattern. A match opens
 * ThunderBoxLKWelcomeActivity with the raw text under the "2DCode" extra and closes the scanning
 * activity. An empty or non-matching result returns false and stays unhandled, and release has
 * nothing to undo.
 */
package com.pelmezo.ktvdaren.qrscan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.pelmezo.ktvdaren.box.BindingParser;
import com.pelmezo.ktvdaren.box.ThunderBoxLKWelcomeActivity;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;

public class BoxCodeHandler extends QrResultHandler {

    public BoxCodeHandler(Activity activity, int mode, UserInfoEntity userInfo) {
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

        // matches() requires the entire text to fit the pattern, not just a prefix.
        if (!BindingParser.ipPattern.matcher(text).matches()) {
            return false;
        }
        Intent intent = new Intent(getActivity(), ThunderBoxLKWelcomeActivity.class);
        intent.putExtra("2DCode", rawResult.getText());
        getActivity().startActivity(intent);
        getActivity().finish();

        return true;
    }
}
