/*
 * A scanned lyric file, with an optional link to an AudioItem and a format code that become the
 * lyric columns of a record.
 */
package com.pelmezo.ktvdaren.recording.scan;

import java.io.File;

public class LyricItem extends FileItem {
	private AudioItem audio;
	private int format;

	public LyricItem(File file) {
		super(file);
	}

	/** Returns 0 for .lrc files, -1 otherwise. */
	public static int detectFormat(String path) {
		// A case-sensitive suffix check, so "song.LRC" gives -1.
		if (path.endsWith(".lrc"))
			return 0;
		return -1;
	}

	public void setAudio(AudioItem audio) {
		this.audio = audio;
	}

	public AudioItem getAudio() {
		return audio;
	}

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	@Override
	public String toString() {
		return "Scanning Result: lyric | " + LyricFormat.formatName(format) + " | " + "imported " + isImported()
				+ " | " + " mapped audio  " + (audio == null ? " " : audio.getName()) + " | " + super.toString();
	}

	@Override
	public int getSortOrder() {
		return 200;
	}
}
