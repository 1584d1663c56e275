/*
 * Groups view and string helpers with an encrypted record cache on disk. writeCachedRecord appends
 * one DesCipher-encrypted record per call to a file, and readCachedRecords splits a file back into
 * decrypted records at empty lines. cacheUserXml and loadUserXml keep those files in a per-user
 * folder under the offline data directory. loadEntityList parses the records cached for a request
 * URL into one entity list. The static main-looper handler and main thread id let callers post
 * work to the UI thread or test whether they are on it.
 */
package com.pelmezo.ktvdaren.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.DesCipher;
import com.pelmezo.ktvdarenlib.util.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CacheImageUtil {

	private static String TAG = "CommonHandleClassLOG";

	/**
	 * Holder class, so the main-looper handler is created on the first getMainHandler call rather
	 * than when this class loads.
	 */
	static class MainHandlerHolder {
		public static Handler handler = new Handler(Looper.getMainLooper());
	};

	public static void crossFadeBitmaps(ImageView view, Bitmap src, Bitmap dst) {
		crossFadeBitmaps(view, src, dst, 500);
	}

	public static void crossFadeBitmaps(ImageView view, Bitmap src, Bitmap dst, int duration) {
		Drawable[] layers = new Drawable[2];
		// A null source bitmap becomes an empty BitmapDrawable, so the transition always gets two
		// layers.
		if (src == null) {
			layers[0] = new BitmapDrawable();
		} else {
			layers[0] = new BitmapDrawable(src);
		}
		if (dst == null) {
			layers[1] = new BitmapDrawable();
		} else {
			layers[1] = new BitmapDrawable(dst);
		}

		layers[1] = new BitmapDrawable(dst);
		TransitionDrawable crossFader = new TransitionDrawable(layers);
		crossFader.setCrossFadeEnabled(true);
		crossFader.startTransition(duration);
		view.setImageDrawable(crossFader);
	}

	public static void crossFadeDrawables(ImageView view, Drawable src, Drawable dst) {
		crossFadeDrawables(view, src, dst, 500);
	}

	public static void crossFadeDrawables(ImageView view, Drawable src, Drawable dst, int duration) {
		Drawable[] layers = new Drawable[2];
		// Null drawables are replaced by empty BitmapDrawables, so TransitionDrawable always has
		// two layers; the fade from layer 0 to layer 1 starts at once.
		if (src == null) {
			layers[0] = new BitmapDrawable();
		} else {
			layers[0] = src;
		}
		if (dst == null) {
			layers[1] = new BitmapDrawable();
		} else {
			layers[1] = dst;
		}

		TransitionDrawable crossFader = new TransitionDrawable(layers);
		crossFader.setCrossFadeEnabled(true);
		crossFader.startTransition(duration);
		view.setImageDrawable(crossFader);
	}

	@SuppressWarnings("deprecation")
	public static void setTiledBackground(Context context, View view, int resource) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resource);
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		drawable.setDither(true);
		view.setBackgroundDrawable(drawable);
	}

	/**
	 * Id of the thread behind the main looper, read once when the class loads.
	 */
	private static long mainThreadId;

	static {
		mainThreadId = Looper.getMainLooper().getThread().getId();
	}

	/**
	 * Reads every record cached under the request URL's cache file name and parses each one with
	 * the request's parser as an REntity holding a list, then concatenates their data; two records
	 * holding 3 and 2 items give a list of 5. Returns null when the file is missing or holds no
	 * records.
	 */
	public static <T> List<T> loadEntityList(RequestSpec request) {
		ArrayList<byte[]> resultList = readCachedRecords(StoragePaths.offlineDataDir, NetworkManager.cacheFileName(request.getUrl()));
		List<T> entityList = null;
		if (resultList != null && resultList.size() != 0) {
			entityList = new ArrayList<T>();
			for (byte[] bytes : resultList) {
				try {
					REntity<List<T>> e = JSON.parseObject(new String(bytes, "UTF-8"), (TypeReference<REntity<List<T>>>) request.getParser());
					entityList.addAll(e.getData());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return entityList;
	}

	public static ArrayList<byte[]> readCachedRecords(File dirPath, String fileName) {
		ArrayList<byte[]> result = null;
		File xml = null;
		if ((xml = new File(dirPath, fileName)) != null && xml.exists()) {
			result = new ArrayList<byte[]>();
			StringBuffer sb = new StringBuffer();
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(xml));
				String s;
				// Non-empty lines collect into one record, each with its newline restored; an
				// empty line ends the record, which is then decrypted and added. Lines after the
				// last empty line are never decrypted or returned.
				while ((s = br.readLine()) != null) {
					if (s.equals("")) {
						Logger2.debug(TAG, "读时间 = " + System.currentTimeMillis());
						byte[] byts = DesCipher.decrypt("CHANGEME", sb.toString().getBytes());
						Logger2.debug(TAG, "解密时间 = " + System.currentTimeMillis());
						result.add(byts);
						sb = new StringBuffer();
					} else {
						sb.append(s+"\n");
					}
				}
				br.close();
			} catch(FileNotFoundException e) {
				e.printStackTrace();
			} catch(Exception e){
				e.printStackTrace();
			} finally {
				if (br!=null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return result;
	}

	/**
	 * writeMode 0 deletes and recreates an existing file so that it holds only this record; any
	 * other mode appends to it. A missing file is created in either mode, and if creating it fails
	 * the call ends without writing.
	 */
	public static void writeCachedRecord(File dirPath, String fileName, byte[] data, int writeMode) {
		if(!dirPath.exists()){
			dirPath.mkdirs();
			Logger2.debug(TAG, "创建XML目录  " + dirPath);
		}
		FileOutputStream out = null;
		File xml = new File(dirPath, fileName);
		if (!xml.exists()) {
			try {
				xml.createNewFile();
				Logger2.debug(TAG, "创建消息XML文件");
			} catch (IOException e) {
				Logger2.debug(TAG, "创建缓存XML失败");
				e.printStackTrace();
				return;
			}
		} else if (writeMode == 0){
			xml.delete();
			if (!xml.exists()) {
				try {
					xml.createNewFile();
					Logger2.debug(TAG, "创建消息XML文件");
				} catch (IOException e) {
					Logger2.debug(TAG, "创建缓存XML失败");
					e.printStackTrace();
					return;
				}
			}
		}

		if (xml.canWrite()) {
			try {
				// The stream opens in append mode, so replacing the content relies on the delete
				// above; each record is written as the encrypted bytes followed by CRLF.
				out = new FileOutputStream(xml, true);
				out.write(DesCipher.encrypt("CHANGEME", data));
				out.write("\r\n".getBytes());
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes into offlineDataDir/uid/id. Null data, or a null or blank uid, is logged and nothing
	 * is written. The uid is trimmed first, so surrounding spaces do not create a different
	 * folder.
	 */
	public static void cacheUserXml(String uid, String id, byte[] data, int writeMode) {
		if (data == null) {
			Log.e(TAG, "error when caching user XML data: no data!");
			return;
		}

		uid = uid==null ? null:uid.trim();
		if (uid == null || "".equals(uid)) {
			Log.e(TAG, "error when caching user XML data: no username specified!");
			return;
		}

		File userRoot = new File(StoragePaths.offlineDataDir, uid);
		if (!userRoot.exists()) {
			if (!userRoot.mkdirs()) {
				Log.e(TAG, "error when caching user XML data: creating directoty failed!");
				return;
			}
		}

		writeCachedRecord(userRoot, id, data, writeMode);
	}

	/**
	 * Reads the records that cacheUserXml wrote at the same per-user path; returns null for a null
	 * or blank uid or a missing file.
	 */
	public static ArrayList<byte[]> loadUserXml(String uid, String id) {
		ArrayList<byte[]>  rv = null;

		uid = uid==null ? null:uid.trim();
		if (uid == null || "".equals(uid)) {
			Log.e(TAG, "error when loading XML data: no username specified");
			return rv;
		}

		File userRoot = new File(StoragePaths.offlineDataDir, uid);
		return readCachedRecords(userRoot, id);
	}

	public static String getVersionName(Context context) throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
        return packInfo.versionName;
    }

	/**
	 * Kinds 1 and 2 each pick one of two string resources with equal odds from nextInt(2); any
	 * other kind returns the empty string.
	 */
	public static String getRandomSentence(Context context, int kind){
		String sentence = "";
		switch (kind) {
		case 1:
			Random random = new Random();
			int i = random.nextInt(2);
			if (i == 0) {
				sentence = context.getResources().getString(R.string.sentence_comment_1);
			} else if (i ==1) {
				sentence = context.getResources().getString(R.string.sentence_comment_2);
			}

			break;

		case 2:
			Random random2 = new Random();
			int j = random2.nextInt(2);
			if (j == 0) {
				sentence = context.getResources().getString(R.string.sentence_uploadingsong_1);
			} else if (j ==1) {
				sentence = context.getResources().getString(R.string.sentence_uploadingsong_2);
			}

		default:
			break;
		}

		return sentence;
	}

	public static Handler getMainHandler() {
		return MainHandlerHolder.handler;
	}

	public static long getMainThreadId() {
		return mainThreadId;
	}

	public static String trimOrEmpty(String s) {
		return s==null ? "" : s.trim();
	}

	/**
	 * True when both are null or are the same reference; otherwise true only when both are
	 * non-null and equal.
	 */
	public static boolean equalsSafe(String a, String b) {
		return (a==b) || (a!=null && b!=null && a.equals(b));
	}

	/**
	 * Null and whitespace-only strings count as blank.
	 */
	public static boolean isBlankString(String s) {
		return s==null || "".equals(s.trim());
	}
	
}
