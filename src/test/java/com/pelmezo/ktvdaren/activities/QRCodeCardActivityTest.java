/*
 * Renders the user's own QR card and decodes the shown image with ZXing to check its text. It then
 * switches to the second drawing style from the top-bar menu and checks that this decodes to the
 * same text. Finally it feeds that text to the main screen's scan handling to see which screen
 * opens. Native graphics mode is set so the bitmaps hold real pixels the reader can decode.
 */
package com.pelmezo.ktvdaren.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdaren.testing.RoomScan;
import com.pelmezo.ktvdarenlib.network.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The own QR card: a code that reads as the card's address with the user in it, and opens the user's space when scanned. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeCardActivityTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.start(7);
    }

    @After
    public void tearDown() {
        Screens.stop(server);
    }

    @Test
    public void theOwnCardShowsACodeOfTheUser() throws Exception {
        QRCodeCardActivity screen = Robolectric.buildActivity(QRCodeCardActivity.class).setup().get();
        ImageView code = screen.findViewById(R.id.qrcodecard_item_qrcode);
        // The code is drawn only after loading, so the test waits until the view holds a bitmap.
        LocalServer.deliverUntil(() -> code.getDrawable() instanceof BitmapDrawable);
        Bitmap plain = ((BitmapDrawable) code.getDrawable()).getBitmap();
        String read = read(plain);
        // The id 7 and the name nick7 match the 7 given to Screens.start.
        assertEquals("http://ecode.karaoke.example/a/{\"s\":1,\"o\":1,\"id\":7,\"name\":\"nick7\"}", read);

        // 换一张二维码 draws the code in the picture style, which reads the same
        Application app = RuntimeEnvironment.getApplication();
        // The first item of the popup list that this button opens picks the other style.
        screen.findViewById(R.id.topbar_btn_right1).performClick();
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        // Compared by identity: a new bitmap object means the new style has been drawn.
        LocalServer.deliverUntil(() -> ((BitmapDrawable) code.getDrawable()).getBitmap() != plain);
        assertEquals(read, read(((BitmapDrawable) code.getDrawable()).getBitmap()));

        // scanned from the sidebar, the card opens its user's space
        RoomScan.scan(RoomScan.mainScreen(), read);
        Intent space = shadowOf(app).getNextStartedActivity();
        assertEquals(KongjianActivity.class.getName(), space.getComponent().getClassName());
        assertEquals(7, space.getIntExtra("UserId", 0));
    }

    /**
     * Copies the bitmap's ARGB pixels row by row, turns them into luminance, binarizes them with
     * HybridBinarizer and decodes. QRCodeReader throws if it finds no code, which fails the test.
     */
    private static String read(Bitmap shown) throws Exception {
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels)))).getText();
    }
}
