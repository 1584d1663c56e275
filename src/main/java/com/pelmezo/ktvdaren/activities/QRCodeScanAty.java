/*
 * Opens the camera QR scanner from BaseQRCodeAty with an invisible viewfinder paint and a beep,
 * and registers seven result handlers in a fixed order. Each handler receives the same ViewIndex
 * extra and current user. On destroy it releases each handler that is a QrResultHandler and
 * removes itself from ActivityStack, both before the base teardown.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;

import com.pelmezo.ktvdaren.qrscan.BoxCodeHandler;
import com.pelmezo.ktvdaren.qrscan.QrResultHandler;
import com.pelmezo.ktvdaren.qrscan.RoomIpHandler;
import com.pelmezo.ktvdaren.qrscan.SongUploadHandler;
import com.pelmezo.ktvdaren.qrscan.TextQrHandler;
import com.pelmezo.ktvdaren.qrscan.TvCodeHandler;
import com.pelmezo.ktvdaren.qrscan.UrlQrHandler;
import com.pelmezo.ktvdaren.qrscan.WifiBindHandler;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.qrcode.BaseQRCodeAty;
import com.pelmezo.qrcode.decode.ScanHandler;

public class QRCodeScanAty extends BaseQRCodeAty {
    private int viewIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Defaults to 0 when the launching intent has no ViewIndex extra.
        viewIndex = intent.getIntExtra("ViewIndex", 0);
        UserInfoEntity userInfo = AccountManager.getInstance().getCurrentUser(this);

        // An alpha byte of 00 makes the viewfinder paint fully transparent.
        getViewfinderPaint().setColor(0x00ffffff);
        setBeepEnabled(true);

        // 定义一个结果处理类
        ScanHandler handler = null;
        handler = new WifiBindHandler(this, viewIndex, userInfo);
        addResultHandler(handler);
        handler = new SongUploadHandler(this, viewIndex, userInfo);
        addResultHandler(handler);
        handler = new RoomIpHandler(this, viewIndex, userInfo);
        addResultHandler(handler);
        handler = new UrlQrHandler(this, viewIndex, userInfo);
        addResultHandler(handler);
        handler = new BoxCodeHandler(this, viewIndex, userInfo);
        addResultHandler(handler);
        handler = new TvCodeHandler(this, viewIndex, userInfo);
        addResultHandler(handler);
        handler = new TextQrHandler(this, viewIndex, userInfo);
        addResultHandler(handler);

        // Paired with ActivityStack.remove in onDestroy.
        ActivityStack.add(this);
    }

    @Override
    protected void onDestroy() {
        // Handlers are released before super.onDestroy runs; the null check covers the case where
        // no handler list exists.
        if (getResultHandlers() != null) {
            for (ScanHandler h : getResultHandlers()) {
                if (h instanceof QrResultHandler) {
                    ((QrResultHandler) h).release();
                }
            }
        }

        ActivityStack.remove(this);
        super.onDestroy();
    }

}
