/*
 * Holds scan settings and shared results as static state, turns files into scan items, and runs
 * two background scans. QuickScanTask lists one level of the root, sorts folders before files and
 * pairs neighbouring audio and lyric entries. ScanTask walks the whole tree through ScanListener,
 * groups tracks under their folders, sorts both, pairs audio with lyric files by base name and
 * flattens the result. Both scans load the AudioDatabase first so that imported flags can be set.
 */
package com.pelmezo.ktvdaren.recording.scan;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdarenlib.config.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LocalScanner {
	private static List<ScanItem> scanResult;
	private static SongInfo currentInfo;

	private static final String LOCAL_ACCOMPANY_SETTING = "local_accompanu_scan";

	/**
	 * 0 enables audio detection and pairing; any other value makes createTrack recognise only
	 * lyric files and makes both scans skip pairing.
	 */
	private static int pairMode = 0;
	/**
	 * Public mutable filters, read by createFolder and createTrack as each file is examined, so a
	 * change takes effect for the rest of a running scan.
	 */
	public static boolean skipDotFiles = true;
	public static boolean skipNoMediaDirs = true;
	public static boolean skipDotAudioFiles = true;
	public static long minFileSize = 0;

	public static final Comparator<ScanItem> itemOrder = new ItemComparator();
	public static final Comparator<FileItem> trackOrder = new TrackComparator();
	public static final Comparator<DirectoryItem> folderOrder = new FolderComparator();

	public static void setPairMode(int mode) {
		pairMode = mode;
	}

	public static int getPairMode() {
		return pairMode;
	}

	public static void setScanResult(List<ScanItem> result) {
		scanResult = result;
	}

	public static List<ScanItem> getScanResult() {
		return scanResult;
	}

	public static void setCurrentInfo(SongInfo info) {
		currentInfo = info;
	}

	public static SongInfo getCurrentInfo() {
		return currentInfo;
	}

	/**
	 * Returns null for a folder whose name starts with a dot, a folder holding a .nomedia file, or
	 * StoragePaths.rootDir; ScanListener then prunes everything beneath it.
	 */
	static DirectoryItem createFolder(File dir) {
		if (skipDotFiles && dir.getName().startsWith(".")) {
			return null;
		}
		if (skipNoMediaDirs && (new File(dir, ".nomedia")).exists()) {
			return null;
		}
		if (dir.equals(StoragePaths.rootDir)) {
			return null;
		}
		return new DirectoryItem(dir);
	}

	static FileItem createTrack(File file) {
		final String name = file.getName();
		if (skipDotAudioFiles && name.startsWith(".")) {
			return null;
		}
		FileItem item = null;
		final AudioDatabase adb = AudioDatabase.getInstance();
		// The do-while(false) gives break a target. A recognised audio name ends the block even
		// when the file is smaller than minFileSize, so that file returns null and is never tested
		// as a lyric.
		do {
			if (pairMode == 0) {
				final int audioFormat = AudioItem.detectFormat(name);
				if (audioFormat != AudioFormat.AUDIO_FORMAT_UNKNOWN) {
					if (file.length() >= minFileSize) {
						AudioItem audio = new AudioItem(file);
						audio.setFormat(audioFormat);
						audio.setImported(adb.hasAudioFile(file));
						item = audio;
					}
					break;
				}
			}
			final int lyricFormat = LyricItem.detectFormat(name);
			if (lyricFormat != -1) {
				LyricItem lyric = new LyricItem(file);
				lyric.setFormat(lyricFormat);
				lyric.setImported(adb.hasLyricFile(file));
				item = lyric;
			}
		} while (false);
		return item;
	}

	/**
	 * Compares only base names, ignoring case; folder and format play no part.
	 */
	public static boolean isPair(AudioItem audio, LyricItem lyric) {
		if (audio.getBaseName().equalsIgnoreCase(lyric.getBaseName())) {
			return true;
		}
		return false;
	}

	public static void pair(AudioItem audio, LyricItem lyric) {
		audio.setLyric(lyric);
		lyric.setAudio(audio);
	}

	public static String readPref(final Context context, final String key,
			final String def) {
		SharedPreferences pref = context.getSharedPreferences(
				LOCAL_ACCOMPANY_SETTING, Context.MODE_PRIVATE);
		return pref.getString(key, def);
	}

	public static void writePref(final Context context, final String key,
			final String val) {
		SharedPreferences pref = context.getSharedPreferences(
				LOCAL_ACCOMPANY_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, val);
		editor.commit();
	}

	public static class QuickScanTask extends AsyncTask<File, Integer, List<ScanItem>> {
		private boolean cancelled;

		@Override
		protected List<ScanItem> doInBackground(File... roots) {
			return quickScan(roots);
		}

		protected List<ScanItem> quickScan(final File... roots) {
			List<ScanItem> result = null;
			List<ScanItem> temp = new ArrayList<ScanItem>();

			// Only the first root is scanned. With recursive and visitFiles both false, the root
			// is not reported, each subfolder becomes one DirectoryItem and each file goes through
			// createTrack.
			final File root = roots[0];
			final AudioDatabase adb = AudioDatabase.getInstance();
			adb.loadAudios(KtvDarenApplication.application, false);

			FileWalker walker = FileWalker.forRootWithOptions(root, false,
					false);
			walker.setVisitor(new QuickScanListener(this, temp));

			// Any exception from the walk returns null, and so does an empty listing.
			try {
				walker.walk();
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
			if (temp.size() == 0) {
				return result;
			}
			// Sorting puts every DirectoryItem first, so the backward pass below can stop at the
			// first folder it meets.
			Collections.sort(temp, itemOrder);
			if (pairMode == 0) {
				// Walks backward remembering the last lyric seen; an audio pairs with it when the
				// names match, and the lyric is dropped either way. For the order audio A, lyric
				// A, audio B, the pass sees B with no lyric, then records lyric A and pairs it
				// with audio A.
				int i = temp.size() - 1;
				LyricItem lyric = null;
				while (i >= 0) {
					ScanItem item = temp.get(i);
					if (item instanceof DirectoryItem) {
						break;
					}
					if (item instanceof LyricItem) {
						lyric = (LyricItem) item;
					} else if (item instanceof AudioItem) {
						if (lyric != null) {
							final boolean pair = isPair((AudioItem) item,
									lyric);
							if (pair) {
								pair((AudioItem) item, lyric);
							}
							lyric = null;
						}
					}
					i--;
				}
			}
			result = temp;
			return result;
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void startQuickScan(final File... roots) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					this.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, roots);
				} else {
					this.execute(roots);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void cancelQuickScan() {
			cancelled = true;
			cancel(true);
		}
	}

	public static class ScanTask extends AsyncTask<File, Integer, List<ScanItem>> {
		boolean cancelled;

		@Override
		protected List<ScanItem> doInBackground(File... roots) {
			return scanFiles(roots);
		}

		@Override
		protected void onProgressUpdate(final Integer... values) {
			handleProgress(values);
		}

		public void cancelScan() {
			cancelled = true;
			cancel(true);
		}

		protected List<ScanItem> scanFiles(final File... roots) {
			List<ScanItem> result = null;

			// This is a recursive walk with visitFiles true, so the root passes through
			// ScanListener.onFolder and becomes the first current folder.
			final File root = roots[0];
			final AudioDatabase adb = AudioDatabase.getInstance();
			adb.loadAudios(KtvDarenApplication.application, false);

			List<DirectoryItem> folders = new ArrayList<DirectoryItem>();
			List<FileItem> tracks = new LinkedList<FileItem>();

			FileWalker walker = FileWalker.forRootWithOptions(root, true, true);
			walker.setVisitor(new ScanListener(this, folders, tracks, root));
			// ScanListener throws once cancelled is set, so a cancelled walk ends here and returns
			// null.
			try {
				walker.walk();
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
			final int folderCount = folders.size();
			if (folderCount == 0) {
				return result;
			}
			// The flag is checked again between phases, because nothing else stops the sorting and
			// pairing once the walk has finished.
			if (cancelled) {
				return result;
			}
			Collections.sort(folders, folderOrder);
			for (int i = 0; i < folderCount; i++) {
				Collections.sort(folders.get(i).getChildren(), trackOrder);
			}
			if (cancelled) {
				return result;
			}
			// tracks is in discovery order and spans every folder, so a partner may come from
			// another folder. Each matched partner is removed, so no item is paired twice. For
			// audio A, lyric B, lyric A, the first pass pairs audio A with lyric A and leaves
			// lyric B, which finds no audio.
			if (pairMode == 0) {
				int pairCount = 0;
				// each pass takes the head item and restarts from the head
				for (Iterator<FileItem> audios = tracks.listIterator(); audios
						.hasNext(); audios = tracks.listIterator()) {
					FileItem item = audios.next();
					audios.remove();
					if (item instanceof AudioItem) {
						final AudioItem audio = (AudioItem) item;
						for (Iterator<FileItem> lyrics = audios; lyrics
								.hasNext();) {
							FileItem lyric = lyrics.next();
							if (lyric instanceof LyricItem) {
								final LyricItem l = (LyricItem) lyric;
								final boolean pair = isPair(audio, l);
								if (pair) {
									pair(audio, l);
									lyrics.remove();
									pairCount++;
									publishProgress(PROGRESS_PAIR, pairCount);
									break;
								}
							}
						}
					} else if (item instanceof LyricItem) {
						final LyricItem lyric = (LyricItem) item;
						for (Iterator<FileItem> audioCandidates = audios; audioCandidates
								.hasNext();) {
							FileItem it = audioCandidates.next();
							if (it instanceof AudioItem) {
								final AudioItem audio = (AudioItem) it;
								final boolean pair = isPair(audio, lyric);
								if (pair) {
									pair(audio, lyric);
									audioCandidates.remove();
									pairCount++;
									publishProgress(PROGRESS_PAIR, pairCount);
									break;
								}
							}
						}
					}
				}
				if (cancelled) {
					return result;
				}
			}
			// Pairing empties tracks, so the output is rebuilt from each sorted folder followed by
			// its sorted children.
			result = new ArrayList<ScanItem>();
			for (int i = 0; i < folderCount; i++) {
				final DirectoryItem parent = folders.get(i);
				result.add(parent);
				List<FileItem> files = parent.getChildren();
				result.addAll(files);
			}
			return result;
		}

		// lets the file visitor report progress through this task
		void postProgress(final Integer... values) {
			publishProgress(values);
		}

		static final int PROGRESS_SCAN = 0;
		static final int PROGRESS_PAIR = 1;

		/**
		 * Runs on the UI thread through onProgressUpdate, and values[0] selects the event.
		 * PROGRESS_SCAN carries file, audio and lyric counts in values[1..3], and PROGRESS_PAIR
		 * carries the pair count in values[1]. Updates that arrive after cancellation are dropped.
		 */
		protected void handleProgress(final Integer... values) {
			if (cancelled) {
				return;
			}
			switch (values[0]) {
			case PROGRESS_SCAN:
				onScanProgress(values[1], values[2], values[3]);
				break;
			case PROGRESS_PAIR:
				onPairProgress(values[1]);
				break;
			}
			super.onProgressUpdate(values);
		}

		/**
		 * Empty hook for subclasses, called with running totals; files counts every file visited,
		 * whether or not it became a track.
		 */
		public void onScanProgress(int files, int audios, int lyrics) {

		}

		public void onPairProgress(int pairs) {

		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void startScan(final File... roots) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					this.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, roots);
				} else {
					this.execute(roots);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
