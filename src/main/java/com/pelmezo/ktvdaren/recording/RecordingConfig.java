/*
 * Finds which recording sample rates and channel masks the device accepts, and persists recording
 * preferences in the private "recording_configs" preferences file. loadSupportedFormats probes
 * AudioRecord.getMinBufferSize once, caches the results in the two static arrays and in
 * preferences, and later calls parse the saved lists. isSampleRateSupported and findPairedRate
 * read that cache to choose a rate the device can record. The nested DelaySettings and
 * AudioSettings holders are filled and written by the matching load and save methods, all using
 * the same preferences file.
 */
package com.pelmezo.ktvdaren.recording;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;

public class RecordingConfig {

    /**
     * Candidate rates probed in this order, which is also the order they are stored in
     * supportedSampleRates.
     */
    public final static int[] sampleRates = new int[] { 8000, 12000, 11025, 16000, 24000, 22050, 32000, 48000, 44100 };

    /**
     * Channel masks tried as the channel config argument of getMinBufferSize; only the first one
     * that passes is later used when probing rates.
     */
    public final static int[] channelMasks = new int[] { 16, 12 };

    /**
     * Process-wide caches filled by loadSupportedFormats; null means not loaded yet, or that
     * probing found nothing.
     */
    public static int[] supportedSampleRates = null;
    public static int[] supportedChannelLayouts = null;

    /**
     * Does nothing once both caches are set. Layouts are resolved first, because rate probing
     * needs a supported layout; each list comes from preferences if saved, otherwise from probing,
     * and a probed list is saved.
     */
    public static void loadSupportedFormats() {
        if (supportedSampleRates == null || supportedChannelLayouts == null) {
            SharedPreferences prefs = KtvDarenApplication.application.getSharedPreferences("recording_configs",
                    Context.MODE_PRIVATE);
            String layoutsStr = prefs.getString("supported_channel_layout", null);
            if (layoutsStr != null) {
                String[] layoutStrs = layoutsStr.split(",");
                int len = layoutStrs.length;
                // A saved list is only written when at least one value passed, so it holds one or
                // more comma-separated integers.
                if (len > 0) {
                    supportedChannelLayouts = new int[len];
                    for (int i = 0; i < len; i++)
                        supportedChannelLayouts[i] = Integer.parseInt(layoutStrs[i]);
                }
            } else {
                // Probes at a fixed 44100 Hz with 16-bit PCM. getMinBufferSize returns a negative
                // error code for a rejected config, so only positive results count.
                int[] tempLayouts = new int[channelMasks.length];
                int count = 0;
                for (int layout : channelMasks) {
                    int ret = android.media.AudioRecord.getMinBufferSize(44100, layout, android.media.AudioFormat.ENCODING_PCM_16BIT);
                    if (ret > 0) {
                        tempLayouts[count] = layout;
                        count++;
                    }
                }
                // Compacts the temporary array to the passing count, e.g. if only the second mask
                // passes, the result is a one-element array.
                if (count > 0) {
                    supportedChannelLayouts = new int[count];
                    System.arraycopy(tempLayouts, 0, supportedChannelLayouts, 0, count);

                    // Joins the values with commas, e.g. {16,12} becomes "16,12", the exact form
                    // the split branch above parses.
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < count; i++) {
                        sb.append(supportedChannelLayouts[i]);
                        if (i < count - 1) {
                            sb.append(",");
                        }
                    }
                    String layoutsToSave = sb.toString();
                    Editor prefsEdit = prefs.edit();
                    prefsEdit.putString("supported_channel_layout", layoutsToSave);
                    prefsEdit.commit();
                }
            }


            // If no layout passed, rate probing is skipped and supportedSampleRates stays null, so
            // the next call probes again.
            if (supportedChannelLayouts != null && supportedChannelLayouts.length > 0) {
                String ratesStr = prefs.getString("supported_sample_rate", null);
                if (ratesStr != null) {
                    String[] rateStrs = ratesStr.split(",");
                    int len = rateStrs.length;
                    if (len > 0) {
                        supportedSampleRates = new int[len];
                        for (int i = 0; i < len; i++)
                            supportedSampleRates[i] = Integer.parseInt(rateStrs[i]);
                    }
                } else {
                    // Probes every candidate rate with the first supported layout and 16-bit PCM,
                    // keeping those with a positive buffer size in table order.
                    int[] tempRates = new int[sampleRates.length];
                    int count = 0;
                    for (int r : sampleRates) {
                        int ret = android.media.AudioRecord.getMinBufferSize(r, supportedChannelLayouts[0], android.media.AudioFormat.ENCODING_PCM_16BIT);
                        if (ret > 0) {
                            tempRates[count] = r;
                            count++;
                        }
                    }
                    // Same compact, join and commit steps as for layouts; nothing is saved when no
                    // rate passes.
                    if (count > 0) {
                        supportedSampleRates = new int[count];
                        System.arraycopy(tempRates, 0, supportedSampleRates, 0, count);

                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < count; i++) {
                            sb.append(supportedSampleRates[i]);
                            if (i < count - 1) {
                                sb.append(",");
                            }
                        }
                        String ratesToSave = sb.toString();
                        Editor prefsEdit = prefs.edit();
                        prefsEdit.putString("supported_sample_rate", ratesToSave);
                        prefsEdit.commit();
                    }
                }
            }
        }
    }

    /**
     * Returns false when no supported rates could be found, rather than failing.
     */
    public static boolean isSampleRateSupported(int rate) {
        boolean supported = false;
        // Loads lazily, so callers need no setup step; each later call reads the static cache.
        if (supportedSampleRates == null) {
            loadSupportedFormats();
        }

        if (supportedSampleRates != null && supportedSampleRates.length != 0) {
            for (int rateCandidate : supportedSampleRates)
                if (rate == rateCandidate) {
                    supported = true;
                    break;
                }
        }
        return supported;
    }

    // format: [ track origianl sample rate, the most recommended (common)
    // accompanying sample rate ]
    private static int[][] rateCandidates = { { 44100, 22050 }, { 44100, 44100 }, { 44100, 11025 },
        // dit yong cap 48k
        { 48000, 24000 }, { 48000, 12000 }, { 48000, 48000 },
        // dit yong cap 32k
        { 32000, 16000 }, { 32000, 32000 }, { 32000, 8000 },
        // dit yong cap 22050
        { 22050, 22050 }, { 22050, 11025 },
        // dit yong cap 24000
        { 24000, 24000 }, { 24000, 12000 }, { 24000, 48000 },
        // dit yong cap 16000
        { 16000, 16000 }, { 16000, 8000 }, { 16000, 32000 },
        // dit yong cap 11025
        { 11025, 11025 }, { 11025, 22050 },
        // dit yong cap 12000
        { 12000, 12000 }, { 12000, 24000 }, { 12000, 48000 },
        // dit yong cap 8000
        { 8000, 8000 }, { 8000, 16000 }, { 8000, 32000 } };

    /**
     * Walks rateCandidates in order and returns the first partner rate of a matching row that the
     * device supports. For 48000 it tries 24000, then 12000, then 48000.
     */
    public static int findPairedRate(int sampleRate) {
        for (int rates[] : rateCandidates) {
            if (sampleRate == rates[0] && RecordingConfig.isSampleRateSupported(rates[1]))
                return rates[1];
        }
        // Also reached for a rate with no rows in the table, e.g. 96000.
        return 44100;
    }

    /**
     * Holds a delay mode and two delay values; Integer.MAX_VALUE in a value means it has not been
     * set.
     */
    public static class DelaySettings {
        public final static int DELAY_SYSTEM = 1;
        public final static int DELAY_PERSONAL = 2;

        private int delayType;
        private int personalDelay;
        private int systemDelay;

        public DelaySettings() {

        }

        public int getDelayType() {
            return delayType;
        }

        public int getPersonalDelay() {
            return personalDelay;
        }

        public int getSystemDelay() {
            return systemDelay;
        }

        public void setDelayType(int delayType) {
            this.delayType = delayType;
        }

        public void setPersonalDelay(int personalDelay) {
            this.personalDelay = personalDelay;
        }

        public void setSystemDelay(int systemDelay) {
            this.systemDelay = systemDelay;
        }

        /**
         * Picks the value for the current type. An unset value (MAX_VALUE) or an unknown type,
         * including the default 0, yields 0.
         */
        public int effectiveDelay() {
            int delay = 0;
            switch (delayType) {
            case DELAY_SYSTEM:
                delay = systemDelay == Integer.MAX_VALUE ? 0 : systemDelay;
                break;
            case DELAY_PERSONAL:
                delay = personalDelay == Integer.MAX_VALUE ? 0 : personalDelay;
                break;
            default:
                delay = 0;
            }
            return delay;
        }
    }

    /**
     * Fills the given object in place, or a new one when null, and returns it; a null context
     * falls back to the application.
     */
    public static DelaySettings loadDelaySettings(Context context, DelaySettings settings) {
        if (context == null) {
            context = KtvDarenApplication.application;
        }

        if (settings == null) {
            settings = new DelaySettings();
        }

        SharedPreferences prefs = context.getSharedPreferences("recording_configs",
                Context.MODE_PRIVATE);
        settings.delayType = prefs.getInt("delay_type", 0);
        // Missing keys load as the MAX_VALUE sentinel, which effectiveDelay treats as 0.
        settings.systemDelay = prefs.getInt("system_delay", Integer.MAX_VALUE);
        settings.personalDelay = prefs.getInt("personal_delay", Integer.MAX_VALUE);
        return settings;
    }

    /**
     * A null settings object writes nothing.
     */
    public static void saveDelaySettings(Context context, DelaySettings settings) {
        if (settings != null) {
            if (context == null) {
                context = KtvDarenApplication.application;
            }
            SharedPreferences prefs = context.getSharedPreferences("recording_configs",
                    Context.MODE_PRIVATE);

            Editor editor = prefs.edit();
            editor.putInt("delay_type", settings.delayType);
            // A sentinel value is skipped instead of stored, so an earlier saved delay stays in
            // preferences.
            if (settings.personalDelay != Integer.MAX_VALUE) {
                editor.putInt("personal_delay", settings.personalDelay);
            }
            if (settings.systemDelay != Integer.MAX_VALUE) {
                editor.putInt("system_delay", settings.systemDelay);
            }
            // commit writes synchronously before returning.
            editor.commit();
        }
    }

    /**
     * Mixing levels plus effect preset names; mode is not persisted by the save and load methods.
     */
    public static class AudioSettings {
        public int mode;
        public float volumeA; // accompaniment's volume
        public float gainMic; // mic's gain
        public float volumeO; // original audio's volume

        public String eqSetting;
        public String reverbSetting;

        /**
         * Builds the copy through copyFields instead of Object.clone; the preset strings are
         * shared, which is harmless because strings are immutable.
         */
        @Override
        protected Object clone() throws CloneNotSupportedException {

            return copyFields();
        }

        /**
         * Floats are compared with ==, and the strings are equal when both are null or equals
         * matches.
         */
        @Override
        public boolean equals(Object o) {

            return (o instanceof AudioSettings) && mode == ((AudioSettings) o).mode
                    && gainMic == ((AudioSettings) o).gainMic && volumeO == ((AudioSettings) o).volumeO
                    && volumeA == ((AudioSettings) o).volumeA
                    && (this.reverbSetting == ((AudioSettings) o).reverbSetting || (this.reverbSetting != null && this.reverbSetting
                                    .equals(((AudioSettings) o).reverbSetting)))
                    && (this.eqSetting == ((AudioSettings) o).eqSetting || (this.eqSetting != null && this.eqSetting
                                    .equals(((AudioSettings) o).eqSetting)));

        }

        /**
         * Field-by-field copy that declares CloneNotSupportedException, which it never throws.
         */
        protected AudioSettings copyFields() throws CloneNotSupportedException {

            AudioSettings audioSettings = new AudioSettings();
            audioSettings.mode = this.mode;
            audioSettings.volumeA = this.volumeA;
            audioSettings.gainMic = this.gainMic;
            audioSettings.volumeO = this.volumeO;
            audioSettings.reverbSetting = this.reverbSetting;
            audioSettings.eqSetting = this.eqSetting;
            return audioSettings;
        }

        /**
         * Same copy as copyFields but with no checked exception, so callers need no try block.
         */
        public AudioSettings copy(){
            AudioSettings audioSettings = new AudioSettings();
            audioSettings.mode = this.mode;
            audioSettings.volumeA = this.volumeA;
            audioSettings.gainMic = this.gainMic;
            audioSettings.volumeO = this.volumeO;
            audioSettings.reverbSetting = this.reverbSetting;
            audioSettings.eqSetting = this.eqSetting;
            return audioSettings;
        }
    }


    /**
     * Fills the given object, or a new one, from preferences, using defaults for any missing key.
     */
    public static AudioSettings loadAudioSettings(Context context, AudioSettings settings)
    {
        if (settings == null) {
            settings = new AudioSettings();
        }
        if (context == null) {
            context = KtvDarenApplication.application;
        }
        SharedPreferences prefs = context.getSharedPreferences("recording_configs",
                Context.MODE_PRIVATE);

        // Defaults: accompaniment 0.75, original 1.0, mic gain 3.0, eq "default", reverb "legacy".
        settings.volumeA = prefs.getFloat("volA", 0.75f);
        settings.volumeO = prefs.getFloat("volO", 1.0f);
        settings.gainMic = prefs.getFloat("gainMic", 3.0f);
        settings.eqSetting = prefs.getString("eqSetting", "default");
        settings.reverbSetting = prefs.getString("reverbSetting", "legacy");
        // mode is always reset to 0, because it is never saved.
        settings.mode = 0;

        return settings;
    }

    /**
     * Writes the five persisted fields; mode is left out, matching loadAudioSettings.
     */
    public static void saveAudioSettings(Context context, AudioSettings settings)
    {
        if (context == null) {
            context = KtvDarenApplication.application;
        }
        SharedPreferences prefs = context.getSharedPreferences("recording_configs",
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();

        editor.putFloat("volA", settings.volumeA);
        editor.putFloat("gainMic", settings.gainMic);
        editor.putFloat("volO", settings.volumeO);
        editor.putString("eqSetting", settings.eqSetting);
        editor.putString("reverbSetting", settings.reverbSetting);

        editor.commit();
    }

}
