/*
 * Checks that QrCodeEncoder.encode yields a 280 by 280 bitmap both with null images and zeros and
 * with three square images and two tens, and that it throws IllegalArgumentException for empty
 * text, for text of 191 characters, and for a non-square image in either of the first two image
 * slots.
 */
package com.pelmezo.qrcode.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;

import com.pelmezo.ktvdaren.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class QrCodeEncoderTest {
    /**
     * A blank 57 by 57 bitmap, shared by both tests as the square image argument.
     */
    private static final Bitmap SQUARE = Bitmap.createBitmap(57, 57, Bitmap.Config.ARGB_8888);

    @Test
    public void encodesACardOnA280PixelSquare() {
        String card = "http://127.0.0.1/card?{\"userid\":1,\"nick\":\"\u6b4c\u624b\"}";
        Bitmap plain = QrCodeEncoder.encode(card, null, null, null, 0, 0);
        assertEquals(280, plain.getWidth());
        assertEquals(280, plain.getHeight());
        Bitmap styled = QrCodeEncoder.encode(card, SQUARE, SQUARE, SQUARE, 10, 10);
        assertEquals(280, styled.getWidth());
    }

    @Test
    public void rejectsEmptyOrOverlongContentAndNonSquareImages() {
        assertThrows(IllegalArgumentException.class, () -> QrCodeEncoder.encode("", null, null, null, 0, 0));
        // new char[191] is all '\0', so the replace gives 191 copies of 'a'.
        String overlong = new String(new char[191]).replace('\0', 'a');
        assertThrows(IllegalArgumentException.class, () -> QrCodeEncoder.encode(overlong, null, null, null, 0, 0));
        Bitmap tall = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
        // A 10 by 20 image is rejected in either of the first two slots, while the third slot is
        // null.
        assertThrows(IllegalArgumentException.class, () -> QrCodeEncoder.encode("a", tall, SQUARE, null, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> QrCodeEncoder.encode("a", SQUARE, tall, null, 0, 0));
    }
}
