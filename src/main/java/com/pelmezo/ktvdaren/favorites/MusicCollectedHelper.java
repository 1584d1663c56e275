/*
 * Static helpers for the current account's favorites (collected songs) database. Nearly every data
 * method looks up the current user through AccountManager, turns a blank favorites db name into
 * null and opens a fresh MusicCollectedDb on that name, so no database object is kept between
 * calls. The zip and plain-file imports bring a downloaded database into the app's databases
 * directory and merge it; when the merge succeeds they store the remote version and op id on the
 * user and persist them. exportDbZip does the reverse: it snapshots the db into the user's storage
 * folder as a zip. Adding or removing items calls notifySync so the resident service refreshes,
 * and syncItems applies incremental records and moves the stored op id forward.
 */
package com.pelmezo.ktvdaren.favorites;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.database.MusicCollectedDb;
import com.pelmezo.ktvdarenlib.model.ImageSet;
import com.pelmezo.ktvdarenlib.model.SongDetail;
import com.pelmezo.ktvdarenlib.model.Placement;
import com.pelmezo.ktvdarenlib.util.FileOperationHelper;
import org.compress.zip.util.ZipCompressor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MusicCollectedHelper {
	/**
	 * Tag shared by every Log.d call in this class.
	 */
	private static final String TAG = "MusicCollectedHelperLOG";

	// 生成我的收藏文件并导入
	public static boolean importZipDb(Context context, String zipFilePath,
			final int remoteDbVersion, final int remoteDbOpid) {

		// Fixed path of the app's databases directory; it is created if missing so that both
		// decompress and the File lookups below have a target.
		File appDBDir = new File("/data/data/com.pelmezo.ktvdaren/databases/");
		if (!appDBDir.exists()) {
			appDBDir.mkdirs();
		}

		// 设置db名字，zip文件中有db文件
		String fileSeparator = File.separator;
		// The character class matches either a forward slash or a backslash, so every separator
		// becomes File.separator before the last one is searched; "a\b/fav.zip" becomes
		// "a/b/fav.zip" on Android.
		Pattern pattern = Pattern.compile("[\\/]");
		Matcher matcher = pattern.matcher(zipFilePath);
		String newDbStr = matcher.replaceAll(fileSeparator);
		// With no separator at all, lastIndex is -1 and the whole path is used as the name; a path
		// ending in a separator gives an empty name, which the check below rejects.
		int lastIndex = newDbStr.lastIndexOf(fileSeparator);
		String newDBName = "";
		if (lastIndex + 1 <= newDbStr.length()) {
			newDBName = newDbStr.substring(lastIndex + 1);
		}

		// The extracted file is expected to carry the archive's name with .db in place of .zip,
		// e.g. ".../fav_7.zip" gives "fav_7.db"; replace swaps every ".zip" occurrence in the
		// name.
		if (newDBName.contains(".zip")) {
			newDBName = newDBName.replace(".zip", ".db");
		}

		// An empty name, or one without ".db", skips the import and the method returns false.
		if (newDBName != null && !newDBName.equals("")) {
			if (newDBName.contains(".db")) {

				File newDBFile = new File(appDBDir, newDBName);
				// Deleting any stale copy first means the file can exist after decompress only if
				// this extraction produced it.
				if (newDBFile != null && newDBFile.exists()) {
					newDBFile.delete();
				}

				Log.d(TAG, "newDBName = " + newDBName + "   zipFilePath = " + zipFilePath);
				ZipCompressor zipCompressor = new ZipCompressor();
				// 解压缩db文件
				try {
					zipCompressor.decompress(zipFilePath, appDBDir.getPath());
				} catch (Exception e) {
					e.printStackTrace();
					if (newDBFile != null && newDBFile.exists()) {
						newDBFile.delete();
						newDBFile = null;
					}
				}

				if (newDBFile != null && newDBFile.exists()) {

					// With no current user, false is returned and the extracted file is left in
					// the databases directory.
					UserInfoEntity userInfoEntity = AccountManager
							.getInstance().getCurrentUser(context);
					if (userInfoEntity != null) {

						String databasename = userInfoEntity
								.getMyFavorateDbName();
						// A blank name is passed on as null rather than as whitespace; every
						// method below repeats this normalisation.
						if (databasename != null
								&& databasename.trim().equals("")) {
							databasename = null;
						}

						// 保留当前用户的 DBName
						MusicCollectedDb musicCollectedDb = new MusicCollectedDb(
								context, databasename);
						// The version and op id are saved only when the import succeeds, and the
						// method returns the result of the import.
						boolean imported = musicCollectedDb.importDbFile(context, newDBFile);
						if (imported) {
							userInfoEntity
									.setDbVersionMyfavorite(remoteDbVersion);
							userInfoEntity.setDbOpIdMyfavorite(remoteDbOpid);

							AccountManager.getInstance().saveCurrentUser(
									context);
						}

						return imported;
					}

				}

			}
		}

		return false;
	}

	/**
	 * Imports a file that is already in the databases directory under newDBName. A missing or
	 * zero-length file, or no current user, gives false.
	 */
	public static boolean importDbFile(Context context, String newDBName,
			final int remoteDbVersion, final int remoteDbOpid) {

		UserInfoEntity userInfoEntity = AccountManager.getInstance()
				.getCurrentUser(context);
		if (userInfoEntity != null) {

			String databasename = userInfoEntity.getMyFavorateDbName();
			if (databasename != null && databasename.trim().equals("")) {
				databasename = null;
			}

			File appDBDir = new File("/data/data/com.pelmezo.ktvdaren/databases/");
			if (!appDBDir.exists()) {
				appDBDir.mkdirs();
			}
			File newDBFile = new File(appDBDir, newDBName);
			if (newDBFile.exists() && newDBFile.length() > 0) {

				MusicCollectedDb musicCollectedDb = new MusicCollectedDb(
						context, databasename);
				// As in the zip import, the sync markers move only on success, but here true is
				// returned whenever a non-empty file was found.
				if (musicCollectedDb.importDbFile(context, newDBFile)) {
					userInfoEntity.setDbVersionMyfavorite(remoteDbVersion);
					userInfoEntity.setDbOpIdMyfavorite(remoteDbOpid);

					AccountManager.getInstance().saveCurrentUser(context);
				}
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Returns the path of a fresh zip of the current user's favorites db, or null when there is no
	 * user, countOperations reports any positive count, the db file is absent, or zipping fails.
	 */
	public static String exportDbZip(Context context) {
		String exportDbPath = null;

		UserInfoEntity userInfoEntity = AccountManager.getInstance()
				.getCurrentUser(context);

		if (userInfoEntity == null) {
			return exportDbPath;
		}

		String databasename = userInfoEntity.getMyFavorateDbName();
		if (databasename != null && databasename.trim().equals("")) {
			databasename = null;
		}

		int musicCount = new MusicCollectedDb(context, databasename)
				.countOperations(context);
		if (musicCount > 0) {
			return exportDbPath;
		}

		File appDBDir = new File("/data/data/com.pelmezo.ktvdaren/databases/");
		if (!appDBDir.exists()) {
			appDBDir.mkdirs();
		}

		// This uses the raw name from the user, not the normalised databasename.
		File dbFile = new File(appDBDir, userInfoEntity.getMyFavorateDbName());
		// File.length() is 0 for a file that does not exist, so in practice this returns null
		// exactly when the db file is missing.
		if (!dbFile.exists() && dbFile.length() == 0) {

			Log.d(TAG, "\u6570\u636e\u5e93\u6587\u4ef6\u4e0d\u5b58\u5728   databasename = "
					+ userInfoEntity.getMyFavorateDbName());

			return exportDbPath;
		}

		// 指定输出文件路径
		File userInfosDir = new File(StoragePaths.userInfosDir,
				userInfoEntity.getUsername());
		if (!userInfosDir.exists()) {
			userInfosDir.mkdirs();
		}

		// One Date feeds both names, so the zip and its temporary db share a stamp: "fav.db" gives
		// "fav_<yyyyMMddHHmmss>.zip" and "fav_<yyyyMMddHHmmss>.db".
		SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		String filename = userInfoEntity.getMyFavorateDbName();
		String newDBName = filename.replace(".db", "") + "_"
				+ formater.format(date) + ".zip";
		String dbName = filename.replace(".db", "") + "_" + formater.format(date)
				+ ".db";

		File newDBFile = new File(userInfosDir, newDBName);
		File newDB = new File(userInfosDir, dbName);

		ZipCompressor zipCompressor = new ZipCompressor();
		// 压缩db文件
		try {
			if (newDBFile.exists()) {
				newDBFile.delete();
			}
			// Any old zip with the same name is deleted and an empty one created, so the output
			// starts fresh.
			newDBFile.createNewFile();

			// 用原数据库文件生成 新的备份文件
			FileOperationHelper.copyFile(dbFile.getPath(), newDB.getPath());

			// compress takes the output zip path first and the source file second.
			zipCompressor.compress(newDBFile.getPath(), newDB.getPath());

			// Only the zip is kept; the temporary db copy is removed once compression returns.
			if (newDB != null && newDB.exists()) {
				newDB.delete();
				newDB = null;
			}

			// A path is returned only for a non-empty zip, so an empty archive also yields null.
			if (newDBFile.exists() && newDBFile.length() > 0) {
				exportDbPath = newDBFile.getPath();
			}

		} catch (Exception e) {
			// On any exception both the temporary db and the zip are removed and null is returned.
			e.printStackTrace();

			if (newDB != null && newDB.exists()) {
				newDB.delete();
			}

			if (newDBFile.exists()) {
				newDBFile.delete();
			}
			Log.d(TAG, "\u538b\u7f29\u6570\u636e\u5e93\u6587\u4ef6\u5931\u8d25");
		}

		return exportDbPath;
	}

	/**
	 * For each account with a favorites db name, this scans the databases directory and deletes
	 * two kinds of file. With base "fav", "fav(2).db" matches the first pattern; "fav_x.db" and
	 * "fav_x.db-journal" match the second. "fav.db" itself matches neither and is kept. Temporary
	 * export copies named "fav_<stamp>.db" in this directory would also match.
	 */
	public static void deleteCacheDbs(Context context) {

		List<UserInfoEntity> accounts = AccountManager.getInstance()
				.getAccounts(context);

		String newDBName = null;
		File appDBDir = new File("/data/data/com.pelmezo.ktvdaren/databases/");
		if (!appDBDir.exists()) {
			appDBDir.mkdirs();
		}

		for (int i = 0; i < accounts.size(); i++) {
			newDBName = accounts.get(i).getMyFavorateDbName();
			if (!TextUtils.isEmpty(newDBName)) {

				// The directory is listed again for each account, so files deleted for one account
				// are not seen by the next.
				File[] listFiles = appDBDir.listFiles();
				if (listFiles != null && listFiles.length > 0) {

					for (int j = 0; j < listFiles.length; j++) {
						if (listFiles[j] != null && listFiles[j].exists()) {
							if (listFiles[j].getName().startsWith(newDBName.replace(".db", "") + "(")
									&& listFiles[j].getName().endsWith(").db")) {
								// 下载的 mediaCollect文件中的db文件
								if (listFiles[j].exists()) {
									listFiles[j].delete();
								}
							} else if (listFiles[j].getName().startsWith(newDBName.replace(".db", "") + "_")
									&& (listFiles[j].getName().endsWith(".db") || listFiles[j].getName().endsWith(".db-journal"))) {
								// 删除差异同步的db文件
								Log.d(TAG,
										"delete cache filename = "
												+ listFiles[j].getName());
								String filename = listFiles[j].getName();

								if (listFiles[j].exists()) {
									listFiles[j].delete();
								}
							}
						}

					}
				}
			}
		}
	}

	/**
	 * Unlike the other methods, the ticket is used directly as the db name and the current user is
	 * not consulted.
	 */
	public static void saveItems(Context context, String ticket,
			ArrayList<SongDetail> arrayList) {

		new MusicCollectedDb(context, ticket).insertItems(context, arrayList);
	}

	/**
	 * Here the ticket is only a query argument; the db is still the current user's. Returns null
	 * when there is no current user.
	 */
	public static ArrayList<SongDetail> loadItems(Context context, String ticket) {
		ArrayList<SongDetail> results = null;

		UserInfoEntity userInfoEntity = AccountManager.getInstance()
				.getCurrentUser(context);
		if (userInfoEntity != null) {
			String databasename = userInfoEntity.getMyFavorateDbName();
			if (databasename != null && databasename.trim().equals("")) {
				databasename = null;
			}

			results = new MusicCollectedDb(context, databasename).queryItems(context,
					ticket);
		}

		return results;
	}

	/**
	 * Returns null when there is no current user; otherwise it returns whatever queryItem finds
	 * for the number.
	 */
	public static SongDetail getItem(Context context, int number) {
		SongDetail result = null;

		UserInfoEntity userInfoEntity = AccountManager.getInstance()
				.getCurrentUser(context);
		if (userInfoEntity != null) {
			String databasename = userInfoEntity.getMyFavorateDbName();
			if (databasename != null && databasename.trim().equals("")) {
				databasename = null;
			}

			result = new MusicCollectedDb(context, databasename).queryItem(context, number);
		}

		return result;
	}

	public static void addItem(Context context, SongDetail item) {

		UserInfoEntity userInfoEntity = AccountManager.getInstance()
				.getCurrentUser(context);
		if (userInfoEntity != null) {
			String databasename = userInfoEntity.getMyFavorateDbName();
			if (databasename != null && databasename.trim().equals("")) {
				databasename = null;
			}

			// The insert happens before notifySync, so the refresh the service starts sees the new
			// row. notifySync casts the context to Activity, so callers must pass one.
			new MusicCollectedDb(context, databasename).insertItem(context, item);//在这添加，插入DB

			// service中获取到增删数据更新的通知 service 获取数据同步
			notifySync(context, false);
		}
	}

	public static void removeItem(Context context, int number) {

		UserInfoEntity userInfoEntity = AccountManager.getInstance()
				.getCurrentUser(context);
		if (userInfoEntity != null) {
			String databasename = userInfoEntity.getMyFavorateDbName();
			if (databasename != null && databasename.trim().equals("")) {
				databasename = null;
			}

			// A single number is wrapped in a one-element array so that the same deleteItems call
			// serves single and bulk removal.
			new MusicCollectedDb(context, databasename).deleteItems(context,
					new int[] { number });

			// service中获取到增删数据更新的通知 service 获取数据同步
			notifySync(context, false);
		}

	}

	public static void removeItems(Context context, int[] numbers) {

		UserInfoEntity userInfoEntity = AccountManager.getInstance()
				.getCurrentUser(context);
		if (userInfoEntity != null) {
			String databasename = userInfoEntity.getMyFavorateDbName();
			if (databasename != null && databasename.trim().equals("")) {
				databasename = null;
			}

			new MusicCollectedDb(context, databasename).deleteItems(context, numbers);

			// service中获取到增删数据更新的通知 service 获取数据同步
			notifySync(context, false);
		}

	}

	/**
	 * Unlike add and remove, clearing does not call notifySync.
	 */
	public static void clearAll(Context context) {

		UserInfoEntity userInfoEntity = AccountManager.getInstance()
				.getCurrentUser(context);
		if (userInfoEntity != null) {
			String databasename = userInfoEntity.getMyFavorateDbName();
			if (databasename != null && databasename.trim().equals("")) {
				databasename = null;
			}

			new MusicCollectedDb(context, databasename).clear(context);
		}

	}

	/**
	 * -1 signals that there is no current user, which keeps it apart from an empty favorites list
	 * (0).
	 */
	public static int count(Context context) {
		int result = -1;

		UserInfoEntity userInfoEntity = AccountManager.getInstance()
				.getCurrentUser(context);
		if (userInfoEntity != null) {
			String databasename = userInfoEntity.getMyFavorateDbName();
			if (databasename != null && databasename.trim().equals("")) {
				databasename = null;
			}

			result = new MusicCollectedDb(context, databasename).countItems(context);
		}

		return result;
	}

	public static void updateItem(Context context, SongDetail item) {

		UserInfoEntity userInfoEntity = AccountManager.getInstance()
				.getCurrentUser(context);
		if (userInfoEntity != null) {
			String databasename = userInfoEntity.getMyFavorateDbName();
			if (databasename != null && databasename.trim().equals("")) {
				databasename = null;
			}

			new MusicCollectedDb(context, databasename).updateItem(context, item);
		}

	}

	public static ArrayList<ImageSet> loadItemsByCategory(
			Context context, int collectionType) {

		ArrayList<ImageSet> results = null;

		UserInfoEntity userInfoEntity = AccountManager.getInstance()
				.getCurrentUser(context);
		if (userInfoEntity != null) {
			String databasename = userInfoEntity.getMyFavorateDbName();
			if (databasename != null && databasename.trim().equals("")) {
				databasename = null;
			}

			results = new MusicCollectedDb(context, databasename).queryCategories(context,
					collectionType);
		}

		return results;
	}

	public static void saveCategoryItems(Context context,
			int collectionType, ArrayList<ImageSet> cates) {
		UserInfoEntity userInfoEntity = AccountManager.getInstance()
				.getCurrentUser(context);

		if (userInfoEntity != null) {
			String databasename = userInfoEntity.getMyFavorateDbName();
			if (databasename != null && databasename.trim().equals("")) {
				databasename = null;
			}

			MusicCollectedDb musicCollectedDb = new MusicCollectedDb(context,
					databasename);

			musicCollectedDb.saveCategories(context, collectionType, cates);

			// The flag is written only after saveCategories returns, so a save that throws leaves
			// it unchanged.
			musicCollectedDb.setCategoryFlag(context, collectionType, 5);
		}
	}

	/**
	 * Returns null when there is no current user; otherwise it returns the records from
	 * queryRecords.
	 */
	public static ArrayList<Placement> loadRecords(Context context) {
		ArrayList<Placement> results = null;
		UserInfoEntity userInfoEntity = AccountManager.getInstance()
				.getCurrentUser(context);

		if (userInfoEntity != null) {
			String databasename = userInfoEntity.getMyFavorateDbName();
			if (databasename != null && databasename.trim().equals("")) {
				databasename = null;
			}

			results = new MusicCollectedDb(context, databasename).queryRecords(context);
		}

		return results;
	}

	public static void removeByName(Context context, String name) {

		UserInfoEntity userInfoEntity = AccountManager.getInstance()
				.getCurrentUser(context);
		if (userInfoEntity != null) {
			String databasename = userInfoEntity.getMyFavorateDbName();
			if (databasename != null && databasename.trim().equals("")) {
				databasename = null;
			}

			new MusicCollectedDb(context, databasename).deleteByName(context, name);
		}
	}

	/**
	 * A null or empty list does nothing. After a successful apply, the stored op id becomes the
	 * larger of the last record's row and the current value. This relies on the records being
	 * ordered so that the last one has the highest row: a last row of 42 with 40 stored gives 42,
	 * while 50 stored stays 50.
	 */
	public static void syncItems(Context context,
			ArrayList<Placement> records) {

		UserInfoEntity userInfoEntity = AccountManager.getInstance()
				.getCurrentUser(context);
		if (userInfoEntity != null) {
			String databasename = userInfoEntity.getMyFavorateDbName();
			if (databasename != null && databasename.trim().equals("")) {
				databasename = null;
			}

			MusicCollectedDb musicCollectedDb = new MusicCollectedDb(context,
					databasename);
			if (records != null && records.size() > 0) {
				if (musicCollectedDb.applyRecords(context, records)) {
					userInfoEntity.setDbOpIdMyfavorite(Math.max(
							records.get(records.size() - 1).getRow(),
							userInfoEntity.getDbOpIdMyfavorite()));
					AccountManager.getInstance().saveCurrentUser(context);
				}
			}

		}
	}

	/**
	 * The context must be an Activity whose application is KtvDarenApplication, or the casts
	 * throw. If the resident service is not bound, the binder is null, nothing is refreshed and
	 * only a log line is written; the flag is passed through unchanged to refreshData.
	 */
	public static void notifySync(final Context mContext, boolean isConnectedManull){
		KtvdarenResidentServer.ServiceBinder binder = ((KtvDarenApplication) ((Activity) mContext).
				getApplication()).getResidentService();
		if (binder != null) {
			Log.d(TAG, "binder \u4e0d\u4e3a null, \u89e6\u53d1\u540c\u6b65\u66f4\u65b0\u65b9\u6cd5");
			binder.refreshData(isConnectedManull);
		}else{
			Log.d(TAG, "binder \u4e3a null");
		}
	}
}
