/*
 * Stand-in for the native library TDCryptUtils (keys and the "first" cipher), as a Robolectric
 * shadow registered in src/test/resources/robolectric.properties. It holds no key: each key is
 * the empty string. Encrypting and decrypting pass the data through unchanged, byte for char.
 */
package standin.natives;

import com.pelmezo.ktvdarenlib.util.TDCryptUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TDCryptUtils.class, isInAndroidSdk = false)
public class ShadowTDCryptUtils {

    @Implementation
    protected static String nativeRetrieveKey() {
        return Natives.NO_KEY;
    }

    @Implementation
    protected static String nativeGetKeyForUpyunKey() {
        return Natives.NO_KEY;
    }

    @Implementation
    protected static String nativeGetKeyForKeyfile() {
        return Natives.NO_KEY;
    }

    @Implementation
    protected static String nativeGetKeyForRequestkey() {
        return Natives.NO_KEY;
    }

    @Implementation
    protected static String nativeGetKeyForResponsekey() {
        return Natives.NO_KEY;
    }

    @Implementation
    protected static String nativeEncrytFirst(byte[] byJson, String key) {
        return Natives.text(byJson);
    }

    @Implementation
    protected static byte[] nativeDecrytFirst(String strCiphertext, String key) {
        return Natives.bytes(strCiphertext);
    }
}
