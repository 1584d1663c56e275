package com.pelmezo.ktvdaren.recording.scan;

/** Lyric format related operations are placed in this class. */
public class LyricFormat {
	public static String formatName(int format) {
		switch(format) {
		// Must match the value LyricItem.detectFormat returns for lrc files.
		case 0: return "lrc";
		}
		return null;
	}
}
