/*
 * Clears cached data and reports the outcome through the settings activity's loading dialog.
 * doInBackground removes the renamed cache directory, the network image and disk caches, the
 * XmlCache directory and the renamed im root directory, and returns true or false. onPostExecute
 * dismisses the dialog with 5 for true or -1 for false, which CacheClearResultListener turns into
 * a toast.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.util.FileOperationHelper;
import com.pelmezo.ktvdarenlib.util.Logger2;

import java.io.File;
import com.pelmezo.ktvdaren.util.CompatAsyncTask;

class CacheClearTask extends CompatAsyncTask {

	final SettingActivity.ButtonClickListener listener;

	CacheClearTask(SettingActivity.ButtonClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			// 重命名目录
			File cacheDirRename = new File(StoragePaths.rootDir,
					"cache_rename");
			StoragePaths.cacheDir.renameTo(cacheDirRename);
			FileOperationHelper.deleteRecursive(cacheDirRename);
			Logger2.debug(
					SettingActivity.LOG_TAG,
					"Delete offline data cache file, Cache.exists = "
							+ StoragePaths.offlineDataDir.exists());

			NetworkManager.getInstance().getImageCache().clear();
			NetworkManager.getInstance().getDiskCache().clearAll();
			File xmlcache = new File(StoragePaths.rootDir, "XmlCache");
			FileOperationHelper.deleteRecursive(xmlcache);

			File imcache_rename = new File(StoragePaths.rootDir, "cache_rename");
			StoragePaths.imRootDir.renameTo(imcache_rename);
			FileOperationHelper.deleteRecursive(imcache_rename);
		} catch (Exception e) {
			// An exception in any step stops all later steps and the task reports false.
			e.printStackTrace();
			return false;
		}
		return true;

	}

	@Override
	protected void onPostExecute(Object result) {
		// 5 成功，-1 失败
		if (listener.activity.loadingDialog != null)
			listener.activity.loadingDialog
					.dismiss(((Boolean) result) ? 5 : -1);
	}
}
