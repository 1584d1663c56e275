/*
 * Stand-in for the native library TDBitmapUtils (blur), as a Robolectric shadow registered in
 * src/test/resources/robolectric.properties: it blurs nothing, the result bitmap stays as the
 * caller made it (a copy of the source).
 */
package standin.natives;

import android.graphics.Bitmap;

import com.pelmezo.ktvdarenlib.util.TDBitmapUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TDBitmapUtils.class, isInAndroidSdk = false)
public class ShadowTDBitmapUtils {

    @Implementation
    protected static void nativeBitmapblur(Bitmap srcBitmap, Bitmap resultBitmap, int iRadius) {
    }

    @Implementation
    protected static void nativeBitmapblur565(Bitmap srcBitmap, Bitmap resultBitmap, int iRadius) {
    }
}
