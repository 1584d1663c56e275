/*
 * Downloads a zipped singer database, unpacks it into the app's database directory, and passes the
 * result to SingerInfoDao. It also offers static query shortcuts that each build a new
 * SingerInfoDao. The download path runs from downloadSingerInfo to FileDownloader, then to
 * SingerDownloadCallback and SingerDownloadTask, which calls back into importDatabaseZip.
 * checkZipEntries must pass before the archive is unzipped.
 */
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

	public static void downloadSingerInfo(Context context, String url, String fileName,
			boolean overwrite, DbCallback callback) {
		// A null or blank URL returns without doing anything, and the callback gets neither
		// onStart nor onError.
		if ((url != null) && (!"".equals(url.trim()))) {
			if (callback != null) {
				callback.onStart();
			}

			if (!StoragePaths.singerInfoDir.exists()) {
				StoragePaths.singerInfoDir.mkdirs();
			}

			String name = fileName;
			// A null or blank file name falls back to "singerinfo" inside the singer info
			// directory.
			if ((fileName == null) || ("".equals(fileName.trim()))) {
				name = "singerinfo";
			}

			Log.d("SingerInfoListHelperLOG", "歌星 downloadUrl = " + url);
			File file = new File(StoragePaths.singerInfoDir, name);
			// An existing file is recreated empty only when overwrite is true. Otherwise it is
			// kept and passed to the downloader as it is.
			if (file.exists()) {
				if (overwrite) {
					Log.d("SingerInfoListHelperLOG", "本地文件存在，删除");
					file.delete();
					try {
						file.createNewFile();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			} else {
				try {
					file.createNewFile();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}

			new FileDownloader(url, file).start(new SingerDownloadCallback(context, callback));
		}
	}

	public static boolean importDatabaseZip(Context context, String zipFilePath) {
		File newDBDir = new File("/data/data/com.pelmezo.ktvdaren/databases/");
		if (!newDBDir.exists()) {
			newDBDir.mkdirs();
		}

		// The character class matches both '/' and '\', so both kinds of separator become
		// File.separator before the name is cut out.
		Pattern p = Pattern.compile("[\\/]");
		Matcher m = p.matcher(zipFilePath);
		String normalizedPath = m.replaceAll(File.separator);

		boolean bReturn = false;

		// the database file takes the zip's file name with a .db extension
		String newDBName = "";
		// lastIndexOf is at most length - 1, so this check always holds. A path with no separator
		// gives -1, and then the whole path becomes the name.
		int i = normalizedPath.lastIndexOf(File.separator);
		if (i + 1 <= normalizedPath.length()) {
			newDBName = normalizedPath.substring(i + 1);
		}

		// Example: "/sdcard/x/ktvdarenDB_singerinfo_5.zip" yields "ktvdarenDB_singerinfo_5.db".
		// replace() changes every ".zip" in the name.
		if (newDBName.contains(".zip")) {
			newDBName = newDBName.replace(".zip", ".db");
		}

		if ((newDBName != null) && (!newDBName.equals("")) && (newDBName.contains(".db"))) {
			File newDBFile = new File(newDBDir, newDBName);
			// A stale database file with the same name is deleted first. Otherwise the existence
			// check after unzipping could succeed without anything having been extracted.
			if ((newDBFile != null) && (newDBFile.exists())) {
				newDBFile.delete();
			}
			Log.d("SingerInfoListHelperLOG", "newDBName = " + newDBName + "   zipFilePath = " + zipFilePath);
			ZipCompressor comp = new ZipCompressor();
			try {
				// Every entry is validated before anything is written. If any step throws, a
				// partly written database file is deleted and newDBFile is set to null, so bReturn
				// stays false.
				checkZipEntries(zipFilePath, newDBDir);
				comp.unzip(zipFilePath, newDBDir.getPath());
			} catch (Exception e) {
				e.printStackTrace();
				if ((newDBFile != null) && (newDBFile.exists())) {
					newDBFile.delete();
					newDBFile = null;
				}
			}
			// Success requires the archive to contain an entry whose name equals the derived
			// newDBName.
			if ((newDBFile != null) && (newDBFile.exists())) {
				new SingerInfoDao(context).replaceDatabaseFile(context, newDBFile);
				bReturn = true;
			}
		}
		return bReturn;
	}

	/**
	 * Throws IOException when any entry's canonical target path falls outside destDir. For
	 * example, "../x" resolves beside databases/ rather than inside it and is rejected. Adding the
	 * separator to the target lets the directory itself match the prefix, while a sibling such as
	 * "databases2" does not.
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

	public static ArrayList<ContactInfo> getSingers(Context context, String fieldNames, String params) {
		return new SingerInfoDao(context).querySingersByWhere(context, fieldNames, params);
	}

	public static ArrayList<ContactInfo> getSingersPage(Context context, String fieldNames, String params,
			int offset, int rowCount) {
		return new SingerInfoDao(context).querySingersPage(context, fieldNames, params, offset,
				rowCount);
	}

	public static ArrayList<ContactInfo> getSingersByType(Context context, String params, int group) {
		return new SingerInfoDao(context).searchSingers(context, params, group);
	}

	public static ArrayList<ContactInfo> getSingersFiltered(Context context, String searchStr,
			String filter, String params) {
		return new SingerInfoDao(context).searchSingersWithFilter(context, searchStr, filter,
				params);
	}

	public static ContactInfo getSinger(Context context, int id) {
		return new SingerInfoDao(context).getSingerById(context, id);
	}
}
