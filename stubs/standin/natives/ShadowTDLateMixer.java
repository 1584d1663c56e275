/*
 * Stand-in for the native library TDLateMixer (mixes a take anew with changed settings), as a
 * Robolectric shadow registered in src/test/resources/robolectric.properties. It reads the
 * take's _a.raw and _r.raw files and gives their mix (Natives.Take: the volumes and the voice's
 * delay as set) in frames of 500 samples from the set frame offset on, counting the frames it
 * will give. As the recorder's stand-in, it has no mp3 encoder (the frames are mono 16-bit PCM)
 * and applies no effects.
 */
package standin.natives;

import com.pelmezo.ktvdaren.recording.TDLateMixer;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = TDLateMixer.class, isInAndroidSdk = false)
public class ShadowTDLateMixer {
    static final int FRAME = 500;

    @RealObject
    private TDLateMixer real;
    private Natives.Take take;
    private int rate;
    private long pos;

    @Implementation
    protected int nativeSetup() {
        return 0;
    }

    @Implementation
    protected int nativeSetSource(String accompanyFileName, String recordFileName) {
        try {
            take = new Natives.Take(accompanyFileName, recordFileName);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected int nativeSetParams(int sampleRate, int channelCount, int bitDepth) {
        rate = sampleRate;
        return 0;
    }

    @Implementation
    protected int nativeSetDelay(long delay) {
        if (take != null) {
            take.delayMs = delay;
        }
        return 0;
    }

    @Implementation
    protected int nativeSetOffset(int offset) {
        pos = (long) offset * FRAME;
        return 0;
    }

    @Implementation
    protected int nativeSetRecordVol(float recordVol) {
        if (take != null) {
            take.recordVol = recordVol;
        }
        return 0;
    }

    @Implementation
    protected int nativeSetAccompanyVol(float accompanyVol) {
        if (take != null) {
            take.accompanyVol = accompanyVol;
        }
        return 0;
    }

    @Implementation
    protected int nativePrepare() {
        if (take == null) {
            return -1;
        }
        ReflectionHelpers.setField(real, "mTotalFrameCount", (take.samples + FRAME - 1) / FRAME);
        return 0;
    }

    /** The next frame of the mix; -1 at the end. */
    @Implementation
    protected int nativeGetFrame(byte[] frame) throws IOException {
        byte[] buf = new byte[Math.min(frame.length, 2 * FRAME)];
        int n = take.mix(pos, buf, rate);
        if (n == 0) {
            return -1;
        }
        System.arraycopy(buf, 0, frame, 0, n);
        pos += n / 2;
        return n;
    }

    @Implementation
    protected int nativeRelease() throws IOException {
        if (take != null) {
            take.close();
        }
        return 0;
    }
}
