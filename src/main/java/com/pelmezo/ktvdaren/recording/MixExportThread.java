/*
 * Runs a TDLateMixer on a background thread and appends the mixed frames to outputPath, resuming
 * from the frame count in settings.offset and the byte count in settings.outFileLength. Before
 * mixing, it checks the output file against the saved byte count and cuts the file back when it is
 * longer. Progress travels through ProgressHandler on the main looper: status words (a state plus
 * a percent) and periodic frame and byte positions are posted as messages, and the handler
 * forwards them to the RecordingsManager singleton. A finished export also saves the work, removes
 * the task and starts the next pending recording; cancel only clears keepGoing, which stops the
 * write loop at its next check.
 */
package com.pelmezo.ktvdaren.recording;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelmezo.ktvdarenlib.model.ZuopinEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class MixExportThread extends Thread {

    /**
     * A position report goes out once more than this many frames have been written since the last
     * report.
     */
    private static long progressStep = 500L;

    private Handler handler;

    private ZuopinEntity work;

    private String localKey;

    private TDLateMixer.MixerSettings settings;

    private String outputPath;

    /**
     * Byte length of the output so far, counting bytes from earlier runs.
     */
    private int bytesWritten;

    /**
     * Frame count reported by the mixer; it is 0 until prepare succeeds, so failures before that
     * report 0%.
     */
    private long totalFrames;

    /**
     * Frames accounted for in the output; starts at settings.offset on a resumed run.
     */
    private long framesWritten;

    private long lastReportedFrame;

    private int progress;

    private int percent;

    private int lastPercent;

    /**
     * Frames the mixer produces before the resume point, which are read and thrown away.
     */
    private int framesToSkip;

    /**
     * Cleared by cancel to stop the write loop; also read by ProgressHandler, which drops status
     * messages once it is false.
     */
    private boolean keepGoing;

    private boolean running;

    public MixExportThread(TDLateMixer.MixerSettings settings, String outputPath, ZuopinEntity work) {
        this.settings = settings;
        this.outputPath = outputPath;
        this.work = work;
        this.localKey = this.work.getLocalKey();
        handler = new ProgressHandler(this);
    }

    /**
     * Does not interrupt the mixer. The loop notices at its next check, and the final position is
     * still posted, so the export can be resumed.
     */
    public void cancel() {
        keepGoing = false;
    }

    @Override
    public void run() {
        running = true;
        keepGoing = true;

        // Fewer than 5 saved frames is treated as a fresh start: the counters are zeroed and the
        // stored task progress is reset.
        if (settings.offset < 5) {
            settings.offset = 0;
            settings.outFileLength = 0;
            RecordingsManager.getInstance().updateTaskProgress(localKey, 0, 0);
        }

        File file = new File(outputPath);
        try {
            // A file that cannot be created fails the export.
            if (!file.exists() && !file.createNewFile()) {
                progress = ResourceOwnerTable.combine(20480, (int) (totalFrames > 0 ? settings.offset * 100 / totalFrames : 0));
                sendProgress(progress);
                running = false;
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            progress = ResourceOwnerTable.combine(20480, (int) (totalFrames > 0 ? settings.offset * 100 / totalFrames : 0));
            sendProgress(progress);
            running = false;
            return;
        }

        long len = file.length();
        // settings.outFileLength holds the byte count already written by an earlier run. A file
        // shorter than that cannot be resumed, so the export fails at 0%.
        if (len < settings.outFileLength) {
            progress = ResourceOwnerTable.combine(20480, 0);
            sendProgress(progress);
            running = false;
            return;
        } else if (len > settings.outFileLength) {

            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(file, "rw");
                raf.setLength(settings.outFileLength);
            } catch (IOException e) {
                e.printStackTrace();
                progress = ResourceOwnerTable.combine(20480, (int) (totalFrames > 0 ? settings.offset * 100 / totalFrames : 0));
                sendProgress(progress);
                running = false;
                return;
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        TDLateMixer mixer = null;
        try {
            mixer = new TDLateMixer();
        } catch (Exception e) {
            e.printStackTrace();
            progress = ResourceOwnerTable.combine(20480, (int) (totalFrames > 0 ? settings.offset * 100 / totalFrames : 0));
            sendProgress(progress);
            if (mixer != null)
                mixer.release();
            running = false;
            return;
        }

        mixer.setChorus(settings.chorusEnabled);
        mixer.setReverbOn(settings.reverbEnabled);

        mixer.setRecordVol(settings.recordVolume);

        mixer.setSource(this.outputPath);
        mixer.setParams(settings.sampleRate, settings.channelCount, settings.bitDepth);
        mixer.setRecordDelay(settings.delay);
        mixer.setAccompanyVol(settings.accompanyVolume);

        // A resume starts the mixer 5 frames early and discards those frames, so writing picks up
        // at the saved frame. For example, an offset of 1200 starts the mixer at 1195 and drops 5
        // frames, and the next written frame takes framesWritten from 1200 to 1201.
        if (settings.offset < 5) {
            mixer.setOffset(settings.offset);
        } else {
            mixer.setOffset(settings.offset - 5);
            framesToSkip = 5;
        }

        // If prepare fails, totalFrames is never assigned, so the failure is reported at 0%.
        if (!mixer.prepare() || (totalFrames = mixer.getTotalFrameCount()) <= 0) {
            if (totalFrames <= 0) {
                progress = ResourceOwnerTable.combine(20480, 0);
            } else {
                progress = ResourceOwnerTable.combine(20480, (int) (settings.offset * 100 / totalFrames));
            }
            sendProgress(progress);
            if (mixer != null)
                mixer.release();
            running = false;
            return;
        }

        mixer.applyEQSetting(settings.eqPreset);
        mixer.applyReverbSetting(settings.reverbPreset);

        framesWritten = settings.offset;
        lastReportedFrame = framesWritten;

        // totalFrames is read again after the EQ and reverb settings are applied.
        if ((totalFrames = mixer.getTotalFrameCount()) <= 0) {
            progress = ResourceOwnerTable.combine(20480, 0);
            sendProgress(progress);
            if (mixer != null)
                mixer.release();
            running = false;
            return;
        }

        bytesWritten = settings.outFileLength;

        OutputStream writer = null;
        try {
            // Opened in append mode, so earlier output is kept.
            writer = new FileOutputStream(this.outputPath, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (writer != null) {

            // For example, 1200 of 4800 frames gives 25% for the first report.
            percent = (int) (framesWritten * 100 / totalFrames);
            percent = Math.min(percent, 100);
            lastPercent = percent;
            progress = ResourceOwnerTable.combine(16384, percent);
            sendProgress(progress);

            boolean finished = false;
            byte[] data = new byte[1000];
            while (keepGoing && !finished) {
                // A negative count ends the mix, 0 means no frame this time and the loop tries
                // again, and each positive read counts as one frame.
                int read = mixer.getFrame(data);
                if (read < 0) {
                    finished = true;
                    break;
                }

                if (read > 0) {
                    // Only non-empty frames count toward the skip.
                    if (framesToSkip > 0) {
                        framesToSkip--;
                        continue;
                    }

                    try {
                        writer.write(data, 0, read);
                        writer.flush();

                        framesWritten++;
                        bytesWritten += read;

                        percent = (int) (framesWritten * 100 / totalFrames);
                        percent = Math.min(percent, 100);
                        // A status message is sent only when the whole-number percentage changes.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            progress = ResourceOwnerTable.combine(16384, percent);
                            sendProgress(progress);
                        }

                        // These positions let a later run resume from framesWritten and
                        // bytesWritten.
                        if (framesWritten - lastReportedFrame > progressStep) {
                            sendPosition((int) framesWritten, bytesWritten);
                            lastReportedFrame = framesWritten;
                        }

                        try {
                            // sleep(0) lets other threads run between frames.
                            sleep(0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        // A write error reports failure at the current percentage and ends the
                        // thread.
                        e.printStackTrace();
                        progress = ResourceOwnerTable.combine(20480, (int) (framesWritten * 100 / totalFrames));
                        sendProgress(progress);
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        mixer.release();
                        running = false;
                        return;
                    }
                }
            }

            // A cancelled run posts its last position, so the next run resumes from here.
            if (!finished) {
                sendPosition((int) framesWritten, bytesWritten);
            }

            if (writer != null) {
                try {
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            mixer.release();

            // Only a completed mix removes the raw inputs through cleanRawFiles and posts the done
            // state (0, 0).
            if (finished) {
                mixer.cleanRawFiles();
                percent = 100;
                lastPercent = percent;
                progress = ResourceOwnerTable.combine(0, 0);
                sendProgress(progress);
            }
            running = false;

        } else {
            // The output could not be opened, so failure is reported at the current percentage.
            progress = ResourceOwnerTable.combine(20480, (int) (framesWritten * 100 / totalFrames));
            sendProgress(progress);
            mixer.release();
            running = false;
        }
    }

    // Status word built from a state code (0 done, 16384 running, 20480 failed) and a percentage.
    private void sendProgress(int progress) {
        // what 0 carries the status word in arg1; ProgressHandler reads it back with highByte.
        Message msg = Message.obtain();
        msg.what = 0;
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }

    /**
     * what 1 carries the frame position in arg1 and the byte length in arg2; the frame count is
     * narrowed to int.
     */
    private void sendPosition(int pos, int bytesPos) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.arg1 = pos;
        msg.arg2 = bytesPos;
        handler.sendMessage(msg);
    }

    /**
     * Bound to the main looper, so RecordingsManager is called on the main thread whichever thread
     * posts the message.
     */
    static class ProgressHandler extends Handler {

        MixExportThread owner;

        RecordingsManager store = RecordingsManager.getInstance();

        public ProgressHandler(MixExportThread owner) {
            super(Looper.getMainLooper());
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int progress = msg.arg1;
                    // After cancel, status messages are dropped, but position messages still reach
                    // the store.
                    if (owner.keepGoing) {
                        store.onTaskStateChanged(owner.localKey, progress, 0, new Object[0]);
                        // Done state: saves the work, removes the task, uploads only when
                        // noiseSuppression is set, then starts the next pending recording; a
                        // failure (20480) also moves on to the pending recording.
                        if (ResourceOwnerTable.highByte(progress) == 0) {
                            store.saveProgress(owner.work);
                            store.deleteTask(owner.localKey);
                            if (owner.settings.noiseSuppression) {
                                store.startUpload(owner.work);
                            }
                            store.startPendingRecording();
                        }
                        if (ResourceOwnerTable.highByte(progress) == 20480) {
                            store.startPendingRecording();
                        }
                    }
                    break;
                case 1:
                    int pos = msg.arg1;
                    int bytesPos = msg.arg2;
                    store.updateTaskProgress(owner.localKey, pos, bytesPos);
                    break;
            }
        }
    }

    public ZuopinEntity getWork() {
        return work;
    }

    public boolean isRunning() {
        return running;
    }

    public TDLateMixer.MixerSettings getSettings() {
        return settings;
    }

}
