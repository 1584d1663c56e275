/*
 * Reports external storage sizes. Total capacity is the sum of the SizeSource objects registered
 * through addListener, while available space is read from StatFs on the external storage
 * directory. Both are converted by convertSize into byte, KB, MB or GB. The filesystem block size
 * is cached in the shared blockSize field once it has been read.
 */
package com.pelmezo.ktvdarenlib.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {

	private static List<SizeSource> listeners = new ArrayList<SizeSource>();
	
	/**
	 * Zero means the block size has not been read yet; getBlockSize and getAvailableSize fill it
	 * from StatFs on the first call made while storage is mounted.
	 */
	public static long blockSize = 0;

	public static long getBlockSize(){
		long bLngSize = 0;
		if (blockSize != 0){
			bLngSize = blockSize;
		}else{
			String storageState = Environment.getExternalStorageState();
			// When storage is not mounted, 4096 is returned but not cached, so a later call made
			// while mounted still reads the real size.
			if (!"mounted".equals(storageState))
				bLngSize = 4096;
			else{
				File sdcardDir = Environment.getExternalStorageDirectory();
				StatFs sf = new StatFs(sdcardDir.getPath());
				blockSize = sf.getBlockSize();
				bLngSize = blockSize;
			}
		}
		return bLngSize;
	}
	
	
	/**
	 * 添加外部存储的空间统计源
	 * 
	 * @param c
	 *            外部存储的空间统计源实例，为null时忽略
	 */
	public static synchronized void addListener(SizeSource c) {
		if (c != null) {
			// Removing first keeps each source in the list at most once, so adding a duplicate
			// moves it to the end instead of counting it twice.
			listeners.remove(c);
			listeners.add(c);
		}
	}

	/**
	 * 移除外部存储的空间统计源
	 * 
	 * @param c
	 *            外部存储的空间统计源实例，为null时忽略
	 */
	public static synchronized void removeListener(SizeSource c) {
		if (c != null) {
			listeners.remove(c);
		}
	}

	/**
	 * 获取外部存储的总容量
	 * 
	 * @param unit
	 *            空间大小的单位(byte,KB,MB,GB)
	 * @return double 在unit单位下，外部存储的总容量
	 * @throws IllegalArgumentException
	 *             给定参数unit既不是byte,KB,MB,GB中的任意一种值
	 */
	public static synchronized double getTotalSize(String unit) {
		if (!isValidUnit(unit)) { throw new IllegalArgumentException("the argument unit must be one of \"byte\",\"KB\",\"MB\",\"GB\""); }

		// The class lock is held while summing, so registrations can't change the list mid-loop.
		// With no sources registered, the total is 0.
		int size = listeners.size();
		long value = 0;
		for (int i = 0; i < size; i++) {
			value += listeners.get(i).getSize();
		}
		return convertSize(value, unit);
	}

	public static double getAvailableSize(String unit) {
		if (!isValidUnit(unit)) { throw new IllegalArgumentException("the argument unit must be one of \"byte\",\"KB\",\"MB\",\"GB\""); }
		String storageState = Environment.getExternalStorageState();
		// An unmounted card reports 0 available instead of throwing.
		if(!"mounted".equals(storageState))
			return 0;
		File sdcardDir = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(sdcardDir.getPath());
		if (blockSize == 0){
			blockSize = sf.getBlockSize();
		}
		long availCount = sf.getAvailableBlocks();
		long bSize = availCount*blockSize;
		return convertSize(bSize, unit);
	}

	private static boolean isValidUnit(String unit) {
		if (unit == null) { throw new IllegalArgumentException("the argument unit cannot be null"); }
		return "byte".equals(unit) || "KB".equals(unit) || "MB".equals(unit) || "GB".equals(unit);
	}

	public static double convertSize(long value, String unit) {
		if (!isValidUnit(unit)) { throw new IllegalArgumentException("the argument unit must be one of \"byte\",\"KB\",\"MB\",\"GB\""); }
		double ret;
		if ("byte".equals(unit)) {
			ret = value;
		} else if ("KB".equals(unit)) {
			// Adding half a unit before the integer division rounds to two decimals. For example,
			// 1000 bytes gives (100000 + 512) / 1024 = 98, so 0.98 KB. value times 100 must stay
			// below Long.MAX_VALUE.
			ret = (value * 100 + 512) / 1024 / 100.0;
		} else if ("MB".equals(unit)) {
			ret = (value * 100 + 524288) / 1048576 / 100.0;
		} else if ("GB".equals(unit)) {
			ret = (value * 100 + 536870912) / 1073741824 / 100.0;
		} else {
			throw new IllegalArgumentException("the argument unit must be one of \"byte\",\"KB\",\"MB\",\"GB\"");
		}
		return ret;
	}

	/**
	 * 空间统计接口。
	 */
	public static interface SizeSource {
		/**
		 * 获取外部存储总容量
		 * 
		 */
		long getSize();

	}

	public static boolean isExternalStorageMounted(){
		String storageState = Environment.getExternalStorageState();
		if(!"mounted".equals(storageState))
			return false;
		else
			return true;
	}

}
