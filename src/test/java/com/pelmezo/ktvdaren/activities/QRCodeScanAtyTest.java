package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.testing.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A decoded code goes to the first handler that knows it: a web address to the browser, other text to the result screen. */
@RunWith(AppTestRunner.class)
public class QRCodeScanAtyTest {
    private QRCodeScanAty scanner;

    @Before
    public void setUp() {
        // created only: resuming opens the camera and the beep, whose file descriptor this JVM won't open to Robolectric
        scanner = Robolectric.buildActivity(QRCodeScanAty.class).create().get();
    }

    private Intent decode(String text) {
        scanner.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        return shadowOf(scanner).getNextStartedActivity();
    }

    @Test
    public void unknownTextIsShownOnTheResultScreen() {
        Intent next = decode("table 12, ask for Li");
        assertEquals(QRCodeScanResultAty.class.getName(), next.getComponent().getClassName());
        assertTrue(scanner.isFinishing());

        QRCodeScanResultAty result = Robolectric.buildActivity(QRCodeScanResultAty.class, next).setup().get();
        assertEquals("未知扫描结果", ((TextView) result.findViewById(R.id.topbar_txt_title)).getText().toString());
        assertEquals("table 12, ask for Li", ((TextView) result.findViewById(R.id.qrcode_scan_result_tvResult)).getText().toString());
        result.findViewById(R.id.topbar_btn_back).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void aWebAddressOpensInTheBrowser() {
        Intent next = decode("http://songs.example/page?id=3");
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://songs.example/page?id=3", next.getDataString());
        assertNull(shadowOf(scanner).getNextStartedActivity());
    }
}
