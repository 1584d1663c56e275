package com.pelmezo.ktvdarenlib.database;

import android.content.Context;
import android.util.Log;

import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.ContactInfo;
import com.pelmezo.ktvdarenlib.util.FileDownloader;

import org.compress.zip.util.ZipCompressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SingerInfoHelper {

	/**
	 * Does nothing without a non-blank URL. A blank file name falls back to "singerinfo"; with the
	 * overwrite flag an existing file is deleted and recreated empty before the download starts.
	 */
	public static void downloadSingerInfo(Context paramContext, String paramString1, String paramString2,
			boolean paramBoolean, DbCallback paramDbCallback) {
		if ((paramString1 != null) && (!"".equals(paramString1.trim()))) {
			if (paramDbCallback != null) {
				paramDbCallback.onStart();
			}

			if (!StoragePaths.singerInfoDir.exists()) {
				StoragePaths.singerInfoDir.mkdirs();
			}

			String localObject = paramString2;
			if ((paramString2 == null) || ("".equals(paramString2.trim()))) {
				localObject = "singerinfo";
			}

			// The callback's onStart fires before directory and file setup, and before the
			// download is queued.
			Log.d("SingerInfoListHelperLOG", "歌星 downloadUrl = " + paramString1);
			File localFile = new File(StoragePaths.singerInfoDir, localObject);
			if (localFile.exists()) {
				if (paramBoolean) {
					Log.d("SingerInfoListHelperLOG", "本地文件存在，删除");
					localFile.delete();
					try {
						localFile.createNewFile();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			} else {
				try {
					localFile.createNewFile();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}

			// The download result is handled on the listener's own thread; see
			// SingerDownloadCallback.
			new FileDownloader(paramString1, localFile).start4(new SingerDownloadCallback(paramContext, paramDbCallback));
		}
	}

	/**
	 * Unpacks a zip into the app database directory and swaps in the database named after the zip.
	 * Returns true only if that .db file exists afterwards.
	 */
	public static boolean importDatabaseZip(Context context, String zipFilePath) {
		File newDBDir = new File("/data/data/com.pelmezo.ktvdaren/databases/");
		if (!newDBDir.exists()) {
			newDBDir.mkdirs();
		}

		// Both slash kinds become the platform separator so lastIndexOf finds the file name; with
		// no separator, i is -1 and the whole path is used.
		Pattern p = Pattern.compile("[\\/]");
		Matcher m = p.matcher(zipFilePath);
		String normalizedPath = m.replaceAll(File.separator);

		boolean bReturn = false;

		// the database file takes the zip's file name with a .db extension
		String newDBName = "";
		int i = normalizedPath.lastIndexOf(File.separator);
		if (i + 1 <= normalizedPath.length()) {
			newDBName = normalizedPath.substring(i + 1);
		}

		// Any ".zip" in the name is replaced, not just the suffix, so a name without ".db" after
		// that step is rejected.
		if (newDBName.contains(".zip")) {
			newDBName = newDBName.replace(".zip", ".db");
		}

		if ((newDBName != null) && (!newDBName.equals("")) && (newDBName.contains(".db"))) {
			File newDBFile = new File(newDBDir, newDBName);
			if ((newDBFile != null) && (newDBFile.exists())) {
				// The old file is removed first so its existence afterwards proves this unzip
				// produced it.
				newDBFile.delete();
			}
			Log.d("SingerInfoListHelperLOG", "newDBName = " + newDBName + "   zipFilePath = " + zipFilePath);
			ZipCompressor comp = new ZipCompressor();
			try {
				// Entries are checked before anything is written; one bad entry aborts the whole
				// import.
				checkZipEntries(zipFilePath, newDBDir);
				comp.unzip(zipFilePath, newDBDir.getPath());
			} catch (Exception localException) {
				localException.printStackTrace();
				// On any failure the partial database is deleted so it is never handed to
				// replaceDatabaseFile.
				if ((newDBFile != null) && (newDBFile.exists())) {
					newDBFile.delete();
					newDBFile = null;
				}
			}
			File localFile = newDBFile;
			if ((localFile != null) && (localFile.exists())) {
				new SingerInfoDao(context).replaceDatabaseFile(context, localFile);
				bReturn = true;
			}
		}
		return bReturn;
	}

	/**
	 * Throws if any entry's canonical path falls outside destDir, which catches "../" and absolute
	 * names. The trailing separator stops a sibling like "databases2" from passing the prefix
	 * test.
	 */
	private static void checkZipEntries(String zipFilePath, File destDir) throws IOException {
		String base = destDir.getCanonicalPath() + File.separator;
		ZipFile zip = new ZipFile(zipFilePath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				String target = new File(destDir, entries.nextElement().getName()).getCanonicalPath();
				if (!(target + File.separator).startsWith(base)) {
					throw new IOException("Zip entry outside target directory: " + target);
				}
			}
		} finally {
			zip.close();
		}
	}

	public static ArrayList<ContactInfo> getSingers(Context paramContext, String paramString1, String paramString2) {
		return new SingerInfoDao(paramContext).querySingersByWhere(paramContext, paramString1, paramString2);
	}

	public static ArrayList<ContactInfo> getSingersPage(Context paramContext, String paramString1, String paramString2,
			int paramInt1, int paramInt2) {
		return new SingerInfoDao(paramContext).querySingersPage(paramContext, paramString1, paramString2, paramInt1,
				paramInt2);
	}

	public static ArrayList<ContactInfo> getSingersByType(Context paramContext, String paramString, int paramInt) {
		return new SingerInfoDao(paramContext).searchSingers(paramContext, paramString, paramInt);
	}

	public static ArrayList<ContactInfo> getSingersFiltered(Context paramContext, String paramString1,
			String paramString2, String paramString3) {
		return new SingerInfoDao(paramContext).searchSingersWithFilter(paramContext, paramString1, paramString2,
				paramString3);
	}

	public static ContactInfo getSinger(Context paramContext, int paramInt) {
		return new SingerInfoDao(paramContext).getSingerById(paramContext, paramInt);
	}
}
