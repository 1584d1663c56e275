/*
 * A scanned audio file, with an optional link to a LyricItem and a format code;
 * AudioDatabase.importItems reads both when it pairs items and builds records.
 */
package com.pelmezo.ktvdaren.recording.scan;

import java.io.File;

public class AudioItem extends FileItem {
	private LyricItem lyric;
	private int format;

	public AudioItem(File file) {
		super(file);
	}

	/** Returns 0 for .mp3 files, -1 otherwise. */
	public static int detectFormat(String path) {
		// A case-sensitive suffix check, so "song.MP3" gives -1.
		if (path.endsWith(".mp3"))
			return 0;
		return -1;
	}

	public void setLyric(LyricItem lyric) {
		this.lyric = lyric;
	}

	public LyricItem getLyric() {
		return lyric;
	}

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	@Override
	public String toString() {
		return "Scanning Result: audio | " + AudioFormat.getExtension(format) + " | " + "imported " + isImported()
				+ " | " + " mapped lyric  " + (lyric == null ? " " : lyric.getName()) + " | " + super.toString();
	}

	@Override
	public int getSortOrder() {
		return 100;
	}
}
