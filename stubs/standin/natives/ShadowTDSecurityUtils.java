/*
 * Stand-in for the native library TDSecurityUtils (keys and the "first" cipher), as a Robolectric
 * shadow registered in src/test/resources/robolectric.properties. It holds no key: each key is
 * the empty string. Encrypting and decrypting pass the data through unchanged, byte for char.
 */
package standin.natives;

import com.pelmezo.ktvdaren.util.TDSecurityUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TDSecurityUtils.class, isInAndroidSdk = false)
public class ShadowTDSecurityUtils {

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
    protected static String nativeEncrytFirst(byte[] source, String aSrc) {
        return Natives.text(source);
    }

    @Implementation
    protected static byte[] nativeDecrytFirst(String source, String aSrc) {
        return Natives.bytes(source);
    }
}
