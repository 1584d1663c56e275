/*
 * What the stand-ins of the native libraries share (see the Shadow* classes beside it): the
 * absent key, the pass-through cipher, and 16-bit little-endian PCM: decoding a sound file,
 * reading and mixing the two raw files of a take, and a clock that hands out frames in real time
 * as a sound device would.
 */
package standin.natives;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

final class Natives {
    /** The native libraries hide their keys; the stand-ins hold none. */
    static final String NO_KEY = "";

    private Natives() {
    }

    static String text(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.ISO_8859_1);
    }

    static byte[] bytes(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.ISO_8859_1);
    }

    static int sample(byte[] b, int i) {
        return (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
    }

    /** Stores v at sample index i, clipped to 16 bits. */
    static void put(byte[] b, int i, int v) {
        v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
        b[2 * i] = (byte) v;
        b[2 * i + 1] = (byte) (v >> 8);
    }

    /** The path of a take's raw file beside its output: "a/1_2.mp3" and "_r.raw" give "a/1_2_r.raw". */
    static String raw(String output, String suffix) {
        int dot = output.lastIndexOf('.');
        return (dot > 0 ? output.substring(0, dot) : output) + suffix;
    }

    /**
     * A sound file as 16-bit PCM. WAV, AU and AIFF files are decoded; any other file (an mp3:
     * no decoder here) plays as silence, two channels at 44100 Hz, as long as the file lasts at
     * the bit rate of its first frame header (128 kbit/s where it has none).
     */
    static final class Source implements Closeable {
        final int rate;
        final int channels;
        final long frames;
        private final InputStream in;
        private long left;

        private Source(int rate, int channels, long frames, InputStream in) {
            this.rate = rate;
            this.channels = channels;
            this.frames = frames;
            this.in = in;
            this.left = frames;
        }

        /** null when the file isn't there. */
        static Source open(File file) {
            if (!file.isFile()) {
                return null;
            }
            try {
                AudioInputStream ais = AudioSystem.getAudioInputStream(new BufferedInputStream(new FileInputStream(file)));
                AudioFormat f = ais.getFormat();
                AudioFormat pcm = new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false);
                if (!f.matches(pcm)) {
                    ais = AudioSystem.getAudioInputStream(pcm, ais);
                }
                return new Source((int) pcm.getSampleRate(), pcm.getChannels(), ais.getFrameLength(), ais);
            } catch (Exception e) {
                return new Source(44100, 2, file.length() * 8 * 44100 / bitRate(file), null);
            }
        }

        /** The bit rate of the file's first MPEG layer III frame header; 128 kbit/s where it has none. */
        private static int bitRate(File file) {
            int[] mpeg1 = {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
            int[] mpeg2 = {8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
            try (InputStream in = new FileInputStream(file)) {
                byte[] h = in.readNBytes(3);
                int index = h.length == 3 ? (h[2] >> 4) & 15 : 0;
                if ((h[0] & 0xff) == 0xff && (h[1] & 0xe0) == 0xe0 && index > 0 && index < 15) {
                    return ((h[1] & 0x08) != 0 ? mpeg1 : mpeg2)[index - 1] * 1000;
                }
            } catch (IOException e) {
                // no header: the default rate
            }
            return 128000;
        }

        /**
         * Reads the next frame of buf.length / 2 / channels sample frames into buf (the rest
         * silent); -1 at the end.
         */
        int read(byte[] buf) throws IOException {
            if (left <= 0) {
                return -1;
            }
            java.util.Arrays.fill(buf, (byte) 0);
            int want = (int) Math.min(buf.length / 2 / channels, left);
            int got = 0;
            if (in != null) {
                for (int n; got < want * 2 * channels && (n = in.read(buf, got, want * 2 * channels - got)) > 0; ) {
                    got += n;
                }
                left = got < want * 2 * channels ? 0 : left - want;
            } else {
                left -= want;
            }
            return buf.length;
        }

        /** The sample of channel ch (the first when there is one) at sample frame i of buf. */
        int sample(byte[] buf, int i, int ch) {
            return Natives.sample(buf, i * channels + Math.min(ch, channels - 1));
        }

        @Override
        public void close() throws IOException {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * The two raw files of a take (the accompaniment as played and the voice as recorded, mono
     * 16-bit) mixed sample by sample: the accompaniment at its volume, the voice at its volume and
     * moved by its delay.
     */
    static final class Take implements Closeable {
        private final RandomAccessFile accompany;
        private final RandomAccessFile record;
        final long samples;
        volatile float accompanyVol = 1;
        volatile float recordVol = 1;
        volatile long delayMs;

        Take(String accompanyFile, String recordFile) throws IOException {
            accompany = new RandomAccessFile(accompanyFile, "r");
            try {
                record = new RandomAccessFile(recordFile, "r");
            } catch (IOException e) {
                accompany.close();
                throw e;
            }
            samples = Math.min(accompany.length(), record.length()) / 2;
        }

        /** Mixes the samples from pos on into buf; the number of bytes, 0 at the end. */
        synchronized int mix(long pos, byte[] buf, int rate) throws IOException {
            int n = (int) Math.max(0, Math.min(buf.length / 2, samples - pos));
            byte[] a = read(accompany, pos, n);
            byte[] r = read(record, pos - delayMs * rate / 1000, n);
            for (int i = 0; i < n; i++) {
                put(buf, i, Math.round(sample(a, i) * accompanyVol + sample(r, i) * recordVol));
            }
            return 2 * n;
        }

        /** n samples from pos on, silence outside the file. */
        private static byte[] read(RandomAccessFile f, long pos, int n) throws IOException {
            byte[] b = new byte[2 * n];
            long from = Math.max(pos, 0);
            long to = Math.min(pos + n, f.length() / 2);
            if (to > from) {
                f.seek(2 * from);
                f.readFully(b, (int) (2 * (from - pos)), (int) (2 * (to - from)));
            }
            return b;
        }

        @Override
        public void close() throws IOException {
            accompany.close();
            record.close();
        }
    }

    /** Hands out frame after frame at the pace of a sound device: frame i not before start + i frames. */
    static final class Clock {
        private final long frameNanos;
        private long start;
        private long index;

        Clock(int samplesPerFrame, int rate) {
            frameNanos = samplesPerFrame * 1000000000L / Math.max(rate, 1);
        }

        void restart() {
            index = 0;
        }

        void await() {
            long now = System.nanoTime();
            if (index == 0) {
                start = now;
            }
            long wait = start + index++ * frameNanos - now;
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1000000, (int) (wait % 1000000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
