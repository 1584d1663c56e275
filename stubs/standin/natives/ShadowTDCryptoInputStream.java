/*
 * Stand-in for the native library TDCryptoInputStream, as a Robolectric shadow registered in
 * src/test/resources/robolectric.properties: it reads the local file as it is (no decryption),
 * and reads nothing from a file that can't be opened.
 */
package standin.natives;

import com.pelmezo.ktvdaren.util.TDCryptoInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TDCryptoInputStream.class, isInAndroidSdk = false)
public class ShadowTDCryptoInputStream {
    private InputStream in;

    @Implementation
    protected int nativeOpen(String aPathOrUrl) {
        try {
            in = new FileInputStream(aPathOrUrl);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected int nativeRead() throws IOException {
        return in == null ? -1 : in.read();
    }

    @Implementation
    protected int nativeAvailable() throws IOException {
        return in == null ? 0 : in.available();
    }

    @Implementation
    protected long nativeSkip(long count) throws IOException {
        return in == null ? 0 : in.skip(count);
    }

    @Implementation
    protected int nativeClose() {
        try {
            if (in != null) {
                in.close();
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
