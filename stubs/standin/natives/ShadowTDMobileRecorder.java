/*
 * Stand-in for the native library TDMobileRecord (decoder, mixer and mp3 encoder of a take), as
 * a Robolectric shadow registered in src/test/resources/robolectric.properties. Constructing
 * calls back javaPrepare with its formats: one channel out, the accompaniment's rate, frames of
 * 1152 samples. Play frames come from the accompaniment's channel (Natives.Source: silence where
 * it can't be decoded) at the accompaniment volume, with the other channel at the origin volume,
 * handed out in real time. The voice frames fed to it are kept, in real time too; mixing pairs
 * each played frame with a fed one (waiting a little for both), a frame behind as an encoder is,
 * and writes the accompaniment and the voice to the take's _a.raw and _r.raw files and their mix
 * (accompaniment and voice at their volumes) to the output file; completing the mix writes what
 * is left. There is no mp3 encoder: the output holds the mix as mono 16-bit PCM. No effects
 * (reverb, EQ) are applied.
 */
package standin.natives;

import com.pelmezo.ktvdaren.recording.TDMobileRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = TDMobileRecorder.class, isInAndroidSdk = false)
public class ShadowTDMobileRecorder {
    static final int FRAME = 1152;

    @RealObject
    private TDMobileRecorder real;
    private Natives.Source accompany;
    private int accompanyChannel;
    private volatile float accompanyVol;
    private volatile float originVol;
    private volatile float micVol;
    private int micChannels;
    private byte[] frame;
    private Natives.Clock playClock;
    private Natives.Clock recordClock;
    private final ArrayDeque<byte[]> played = new ArrayDeque<>();
    private final ArrayDeque<byte[]> fed = new ArrayDeque<>();
    private OutputStream out;
    private OutputStream accompanyRaw;
    private OutputStream recordRaw;
    private int peak;
    private byte[][] held;

    @Implementation
    protected int nativeConstruct(String accompanyFilePath, String outPutFilePath, int accompanyChannel,
            float accompanyVol, float originVol, float micVol, int channelCnt, boolean mixerWaitLimit,
            int recordChannelCnt, boolean enableManualDelay, int[] supportedSampleRates, int playBufferSize,
            int recordBufferSize, float repeatThreshold, int repeatBufferSize, int repeatBufferCount) {
        accompany = Natives.Source.open(new File(accompanyFilePath));
        if (accompany == null || accompany.frames <= 0) {
            return -1;
        }
        this.accompanyChannel = accompanyChannel;
        this.accompanyVol = accompanyVol;
        this.originVol = originVol;
        this.micVol = micVol;
        micChannels = recordChannelCnt;
        int rate = accompany.rate;
        frame = new byte[FRAME * 2 * accompany.channels];
        playClock = new Natives.Clock(FRAME, rate);
        recordClock = new Natives.Clock(FRAME, rate);
        try {
            out = new FileOutputStream(outPutFilePath);
            accompanyRaw = new FileOutputStream(Natives.raw(outPutFilePath, "_a.raw"));
            recordRaw = new FileOutputStream(Natives.raw(outPutFilePath, "_r.raw"));
        } catch (IOException e) {
            return -1;
        }
        return ReflectionHelpers.callInstanceMethod(real, "javaPrepare",
                ClassParameter.from(int.class, 1), ClassParameter.from(int.class, recordChannelCnt),
                ClassParameter.from(int.class, rate), ClassParameter.from(int.class, rate),
                ClassParameter.from(int.class, FRAME * 2), ClassParameter.from(int.class, FRAME * 2 * recordChannelCnt),
                ClassParameter.from(double.class, FRAME * 1000.0 / rate),
                ClassParameter.from(long.class, accompany.frames * 1000 / rate), ClassParameter.from(int.class, rate));
    }

    @Implementation
    protected int nativeScheduleOriginVol(float vol) {
        originVol = vol;
        return 0;
    }

    @Implementation
    protected int nativeScheduleAccompanyVol(float vol) {
        accompanyVol = vol;
        return 0;
    }

    @Implementation
    protected int nativeScheduleMicVol(float vol) {
        micVol = vol;
        return 0;
    }

    /** The next frame of the accompaniment into buff; -1 once it has ended. */
    @Implementation
    protected int nativeGetPlayFrame(byte[] buff) throws IOException {
        if (accompany.read(frame) < 0) {
            return -1;
        }
        playClock.await();
        byte[] acc = new byte[FRAME * 2];
        for (int i = 0; i < FRAME; i++) {
            int a = accompany.sample(frame, i, accompanyChannel);
            Natives.put(acc, i, a);
            int origin = accompany.channels > 1 ? accompany.sample(frame, i, 1 - accompanyChannel) : 0;
            Natives.put(buff, i, Math.round(a * accompanyVol + origin * originVol));
        }
        synchronized (played) {
            played.add(acc);
            played.notifyAll();
        }
        return 0;
    }

    /** Keeps the voice frame (its channels averaged). */
    @Implementation
    protected int nativeFeedRecordFrame(byte[] buff) {
        recordClock.await();
        byte[] voice = new byte[FRAME * 2];
        for (int i = 0; i < FRAME; i++) {
            int sum = 0;
            for (int c = 0; c < micChannels; c++) {
                sum += Natives.sample(buff, i * micChannels + c);
            }
            Natives.put(voice, i, sum / micChannels);
        }
        synchronized (played) {
            fed.add(voice);
            played.notifyAll();
        }
        return 0;
    }

    /**
     * Mixes one played frame with one fed frame. As an encoder does, the mixer works a frame
     * behind: the mix of a pair is written (and counts as mixed) when the next pair comes, the
     * last one when mixing completes. -1 when no frame was written (no pair came within 20 ms).
     */
    @Implementation
    protected int nativeMixFrame() throws IOException, InterruptedException {
        byte[][] pair;
        synchronized (played) {
            if (played.isEmpty() || fed.isEmpty()) {
                played.wait(20);
            }
            if (played.isEmpty() || fed.isEmpty()) {
                return -1;
            }
            pair = new byte[][] {played.poll(), fed.poll()};
        }
        return mix(pair) ? 0 : -1;
    }

    /** Mixes the pairs left, writes the held frame and closes the take's files; the frames written. */
    @Implementation
    protected int nativeCompleteMixing() throws IOException {
        int count = 0;
        synchronized (played) {
            while (!played.isEmpty() && !fed.isEmpty()) {
                count += mix(new byte[][] {played.poll(), fed.poll()}) ? 1 : 0;
            }
        }
        if (held != null) {
            write(held);
            count++;
        }
        ReflectionHelpers.setField(real, "mMixPeakValue", peak);
        out.close();
        accompanyRaw.close();
        recordRaw.close();
        return count;
    }

    /** Holds the mix of this pair, writing the one held before; whether one was written. */
    private boolean mix(byte[][] pair) throws IOException {
        byte[] mix = new byte[FRAME * 2];
        for (int i = 0; i < FRAME; i++) {
            int m = Math.round(Natives.sample(pair[0], i) * accompanyVol + Natives.sample(pair[1], i) * micVol);
            peak = Math.max(peak, Math.min(Math.abs(m), Short.MAX_VALUE));
            Natives.put(mix, i, m);
        }
        byte[][] before = held;
        held = new byte[][] {pair[0], pair[1], mix};
        if (before != null) {
            write(before);
        }
        return before != null;
    }

    private void write(byte[][] frame) throws IOException {
        accompanyRaw.write(frame[0]);
        recordRaw.write(frame[1]);
        out.write(frame[2]);
    }

    @Implementation
    protected int nativeReleasePlayer() throws IOException {
        accompany.close();
        return 0;
    }
}
