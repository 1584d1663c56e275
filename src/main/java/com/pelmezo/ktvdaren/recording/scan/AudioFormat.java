/*
 * Maps integer audio format codes to file name extensions: only AUDIO_FORMAT_MP3 yields "mp3", and
 * every other code, including AUDIO_FORMAT_UNKNOWN, yields null.
 */
package com.pelmezo.ktvdaren.recording.scan;

public class AudioFormat {

	public static final int AUDIO_FORMAT_UNKNOWN = -1;
	public static final int AUDIO_FORMAT_MP3 = 0;

	public static final String MP3 = "mp3";

	public static String getExtension(final int format) {
		String ext = null;
		switch (format) {
		case AUDIO_FORMAT_MP3:
			ext = MP3;
			break;
		}
		return ext;
	}

}
