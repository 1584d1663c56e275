/*
 * Static helpers that walk a directory tree to delete it, list its files in a fixed order, trim
 * those files to reclaim storage, and copy single files. collectFilesSorted and
 * collectFilesStoppable build their lists bottom-up: each recursive call returns the sorted
 * entries of one subtree, and the parent merges them in by insertion. Both also delete directories
 * that turn out to be empty. freeSpace depends on the order that collectFilesSorted produces. It
 * first deletes from the front of that list until enough bytes are free, then deletes files group
 * by group while the list is still longer than the summed keep counts.
 */
package com.pelmezo.ktvdarenlib.util;

import android.os.Environment;
import android.util.Log;

import com.pelmezo.ktvdarenlib.model.FileEntry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileOperationHelper {
	/**
	 * 递归删除文件和文件夹
	 * 
	 * @param file
	 *            要删除的根目录
	 */
	public static void deleteRecursive(File file) {
		// A file is removed at once. A directory is emptied depth-first before its own delete,
		// because File.delete fails on a non-empty directory. A path that is neither a file nor a
		// directory, such as a missing one, is left untouched.
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			// A null listing, which means an I/O error, or an empty listing goes straight to
			// deleting the directory itself.
			if (childFile == null || childFile.length == 0) {
				file.delete();
				return;
			}
			for (int i = 0; i < childFile.length; i++) {
				deleteRecursive(childFile[i]);
			}
			file.delete();
		}
	}

	/**
	 * 递归按照修改时间排序获取目录下的文件列表 并删除指定的字符串的文件，达到保证空闲空间在一定的大小
	 * 
	 * @param file
	 *            要删除的根目录
	 * @param contains
	 *            要删除的文件名特定字 strings[0] 优先级最高的字符串 strings[n-1] 优先级最低的字符串
	 * @param nums
	 *            每个特定字要保留的文件数
	 * @param minSpace
	 *            最小的SD空间，单位MB
	 * @return -1 无SD卡，否则就是返回实际的空闲空间
	 */
	public static long freeSpace(File file, String[] contains, int[] nums, float minSpace) {
		long space;
		long beginTime = Calendar.getInstance().getTimeInMillis();
		// Returns -1 unless external storage is mounted. Otherwise the result is the available
		// byte count plus the lengths of the files this call deleted, an estimate rather than a
		// new measurement.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Log.d("OperationFileHelperLOG", "path = " + Environment.getExternalStorageDirectory());
			ArrayList<FileEntry> mFileEntries = collectFilesSorted(file, contains);
			if (mFileEntries != null) {
				for (int i = 0; i < mFileEntries.size(); i++) {
					Calendar cale = Calendar.getInstance();
					cale.setTimeInMillis(mFileEntries.get(i).getLastModified());
					Log.d("OperationFileHelperLOG",
							"filepath = " + mFileEntries.get(i).getPath() + "   time = " + cale.getTime().toLocaleString());
				}
			}
			space = (long) StorageUtils.getAvailableSize("byte");
			// Converts megabytes to bytes so the value compares with the byte count requested
			// above, e.g. a minSpace of 2.5 gives 1024 * 2.5 * 1024 = 2621440.
			long minspace = (long) (1024 * minSpace * 1024);

			Log.d("OperationFileHelperLOG", "sdspace = " + space + "  minspace = " + minspace);

			// 首先删除保证了空闲空间最小
			if (space < minspace) {
				// 计算需要的空间
				long requestspace = minspace - space;
				Log.d("OperationFileHelperLOG", "requestspace = " + requestspace);
				// Deletes from the head of the list, which collectFilesSorted fills group by group
				// in contains order, oldest and then shortest first within a group. A file that no
				// longer exists is dropped from the list without lowering requestspace, so the
				// loop also ends when the list runs out.
				while (mFileEntries != null && mFileEntries.size() > 0 && requestspace > 0) {
					File fileitem = new File(mFileEntries.get(0).getPath());
					if (fileitem.exists()) {
						Log.d("OperationFileHelperLOG", "移除文件  filename = " + mFileEntries.get(0).getPath());
						fileitem.delete();
						requestspace -= mFileEntries.get(0).getLength();
						space += mFileEntries.get(0).getLength();
					} else {
						Log.d("OperationFileHelperLOG", "path 不存在" + mFileEntries.get(0).getPath());
					}
					mFileEntries.remove(0);
				}
			}
			// 保证要统计的文件数大于等于contains文件的总数
			int allnums = 50;
			int benums[] = null;
			if (contains != null) {
				benums = new int[contains.length];
				allnums = 0;
				// nums is aligned to the end of contains, so a shorter nums leaves the first
				// groups with a keep count of 0. For example, a contains of length 3 and nums {5,
				// 7} give benums {0, 5, 7} and allnums 12.
				for (int i = contains.length - 1; i >= 0; i--) {
					if (nums != null && (contains.length - i) <= nums.length) {
						benums[i] = nums[nums.length - contains.length + i];
					} else {
						benums[i] = 0;
					}
					allnums += benums[i];
				}
			}
			// 当统计文件数够了或者文件已经不存在了退出循环
			int tag = 0;
			// 没有匹配时沿用上一次匹配到的位置
			int pos = -1;
			// tag walks forward past groups that already fit their keep count. A file at tag is
			// deleted only while the whole list is still longer than allnums.
			while (mFileEntries != null && mFileEntries.size() > allnums && mFileEntries.size() > tag) {

				if (contains != null && benums != null) {
					// 获取文件名包括字符的位置
					for (int i = 0; i < contains.length; i++) {
						if (i >= benums.length) {
							break;
						}
						// pos becomes the first contains index found in the name. While pos is
						// still -1, the else branch deletes the entry at the front of the list.
						if (mFileEntries.get(tag).getName().contains(contains[i])) {
							pos = i;
							break;
						}
					}
					// Example: with benums[pos] = 2 and tag at 4, entry 6 is checked. If it is
					// past the end or lacks contains[pos], tag jumps to the first later entry that
					// lacks the string and nothing is deleted. If it still matches, the entry at
					// 4, the oldest of the group, is deleted.
					if (pos >= 0) {
						// 计算统计数对应字符的数目
						int end = tag + benums[pos];
						// 超过被统计文件数或者统计到的相关字符不匹配，表示当前已经达到字符文件数，向后查找到第一个不包含字符的位置
						if (end >= mFileEntries.size() || !mFileEntries.get(end).getName().contains(contains[pos])) {
							int next = mFileEntries.size();
							for (int i = tag + 1; i < mFileEntries.size(); i++) {
								if (!mFileEntries.get(i).getName().contains(contains[pos])) {
									next = i;
									break;
								}
							}
							tag = next;
							continue;
						}
					} else {
						tag = 0;
					}

				} else {
					tag = 0;
				}
				// Removing the entry at tag shifts later entries down, so the next pass examines
				// the entry that followed it.
				File fileitem = new File(mFileEntries.get(tag).getPath());
				if (fileitem.exists()) {
					Log.d("OperationFileHelperLOG", "总文件个数，移除文件  filename = " + mFileEntries.get(tag).getPath());
					fileitem.delete();
					space += mFileEntries.get(tag).getLength();
				} else {
					Log.d("OperationFileHelperLOG", "总文件个数，path 不存在" + mFileEntries.get(tag).getPath());
				}
				mFileEntries.remove(tag);
			}

			long endTime = Calendar.getInstance().getTimeInMillis();
			Log.d("OperationFileHelperLOG", "消耗时间   time = " + (endTime - beginTime));

		} else {
			Log.d("OperationFileHelperLOG", "没有SD卡");
			return -1;
		}
		return space;
	}

	/**
	 * 递归获取目录下的文件列表 按照修改时间排序，文件名不包含指定字符的文件会被删除
	 * 
	 * @param file
	 *            要删除的根目录
	 */
	public static ArrayList<FileEntry> collectFilesStoppable(File file, String[] contains, boolean[] stop) throws InterruptedException {
		ArrayList<FileEntry> mFileEntries = null;

		// Unlike collectFilesSorted, this method deletes each file whose name contains none of the
		// contains strings. With a null contains, it deletes every file it reaches and returns
		// null for each one.
		if (null == file) {
			/*
			 * Nothing to do
			 */
		} else if (null != file && file.isFile()) {

			if (contains == null) {
				file.delete();
				return null;
			}

			boolean matchesNone = true;
			for (int i = 0; i < contains.length; i++) {

				if (file.getName().contains(contains[i])) {
					matchesNone = false;
					break;
				}
			}

			if (matchesNone) {
				file.delete();
				return null;
			}
			Calendar cale = Calendar.getInstance();
			cale.setTimeInMillis(file.lastModified());
			Log.d("OperationFileHelperLOG", "filename = " + file.getName() + "  path = " + file.getPath() + "  time = "
					+ cale.getTime().toLocaleString());

			if (null == mFileEntries) {
				mFileEntries = new ArrayList<FileEntry>();
			}

			// A kept file yields a one-entry list, which the parent call merges into its own list.
			mFileEntries.add(new FileEntry(file.getName(), file.getPath(), file.lastModified(), file.length()));

		} else if (null != file && file.isDirectory()) {
			File[] files = file.listFiles();
			if (null != files) {

				for (int i = 0; i < files.length; i++) {
					ArrayList<FileEntry> entries = collectFilesStoppable(files[i], contains, stop);
					if (null == mFileEntries) {
						mFileEntries = new ArrayList<FileEntry>();
					}
					if (null != entries) {

						for (int j = 0; j < entries.size(); j++) {

							int k = 0;
							// Insertion sort. The entry goes before the first element that is
							// newer, or equally old and at least as long, so the list ascends by
							// lastModified and then by length. For example, with (time, length)
							// entries (5,10), (7,10), (7,20), a new entry (7,15) is inserted at
							// index 2.
							for (k = 0; k < mFileEntries.size(); k++) {
								if (entries.get(j).getLastModified() > mFileEntries.get(k).getLastModified()) {
									continue;
								} else if (entries.get(j).getLastModified() == mFileEntries.get(k).getLastModified()) {
									if (entries.get(j).getLength() > mFileEntries.get(k).getLength()) {
										continue;
									} else {
										break;
									}
								} else {
									break;
								}
							}
							mFileEntries.add(k, entries.get(j));
						}
					}
					
					// The 1 ms sleep per child lets an interrupt end the walk with
					// InterruptedException. A true stop[0] ends the loop after the current child
					// and returns the entries collected so far.
					Thread.sleep(1);
					
					if (stop != null && stop[0]) {
						break;
					}
				}

				// The directory is listed again after its children are processed and is deleted if
				// nothing is left in it. A directory that had no children returns null rather than
				// an empty list.
				files = file.listFiles();
				if (files == null || files.length == 0) {
					file.delete();
				}

			} else 
				file.delete();
		} else {
			/*
			 * Nothing to do , maybe file not exsit .
			 */
		}

		return mFileEntries;
	}

	/**
	 * Returns every file under file without deleting any files, ordered group by group: groups
	 * follow the order of contains, and within a group entries ascend by lastModified and then by
	 * length. split maps each contains string to the index where its group starts. A directory
	 * found empty, or one whose listing fails, is deleted.
	 */
	public static ArrayList<FileEntry> collectFilesSorted(File file, String[] contains) {
		ArrayList<FileEntry> mFileEntries = null;

		if (null == file) {
			/*
			 * Nothing to do
			 */
		} else if (null != file && file.isFile()) {

			if (null == mFileEntries) {
				mFileEntries = new ArrayList<FileEntry>();
			}

			mFileEntries.add(new FileEntry(file, file.getName(), file.getPath(), file.lastModified(), file.length()));

		} else if (null != file && file.isDirectory()) {
			File[] files = file.listFiles();
			if (null != files) {

				HashMap<String, Integer> split = null;

				for (int i = 0; i < files.length; i++) {
					ArrayList<FileEntry> entries = collectFilesSorted(files[i], contains);
					if (null == mFileEntries) {
						mFileEntries = new ArrayList<FileEntry>();
					}
					if (null != entries) {

						// posLast is reset for each child's batch. An unmatched name therefore
						// joins the group of the previous entry from the same child, or, if no
						// earlier entry matched, the region in front of the first group.
						int posLast = -1;
						int posEnd = mFileEntries.size();
						int posBegin = 0;

						for (int j = 0; j < entries.size(); j++) {

							int k = 0;
							// 获取文件名包括字符的位置
							posBegin = 0;
							posEnd = mFileEntries.size();

							if (contains != null) {
								if (split == null) {
									split = new HashMap<String, Integer>();
									for (int n = 0; n < contains.length; n++) {
										split.put(contains[n], 0);
									}
								}
								for (k = 0; contains != null && k < contains.length; k++) {
									if (entries.get(j).getName().contains(contains[k])) {
										break;
									}
								}
								// 没有匹配时沿用上一个文件的位置
								if (k >= contains.length) {
									k = posLast;
								}
								if (k >= 0 && contains != null) {
									posBegin = split.get(contains[k]);
								}
								// The search range runs from the start of group k up to the start
								// of group k+1, or to the end of the list for the last group.
								if (k + 1 >= contains.length) {
									posEnd = mFileEntries.size();
								} else {
									posEnd = split.get(contains[k + 1]);
								}
								posLast = k;
								k = posBegin;

							}

							// posBegin counts the entries passed and so becomes the insertion
							// index. Ties are ordered the same way as in collectFilesStoppable.
							for (; k < mFileEntries.size() && k < posEnd; k++) {

								if (entries.get(j).getLastModified() > (mFileEntries.get(k).getLastModified())) {
									posBegin++;
									continue;
								} else if (entries.get(j).getLastModified() == (mFileEntries.get(k).getLastModified())) {
									if (entries.get(j).getLength() > (mFileEntries.get(k).getLength())) {
										posBegin++;
										continue;
									} else {
										break;
									}
								} else {
									break;
								}
							}
							
							mFileEntries.add(posBegin, entries.get(j));

							// Each group after the one just filled whose start is at or past the
							// insertion index moves down by one. For example, starts {0, 3, 5}
							// become {0, 4, 6} after an insert at index 3 into group 0.
							if (split != null) {
								for (int n = 0; contains != null && n < contains.length; n++) {
									if (split.containsKey(contains[n])
											&& (split.get(contains[n]) >= posBegin && n > posLast)) {
										split.put(contains[n], split.get(contains[n]) + 1);
									}
								}
							}
						}
					}
				}

				files = file.listFiles();
				if (files == null || files.length == 0) {
					file.delete();
				}
			} else {
				file.delete();
			}
		} else {
			/*
			 * Nothing to do , maybe file not exsit .
			 */
		}

		return mFileEntries;
	}

	/**
	 * 复制文件，目标文件已存在时覆盖
	 * 
	 * @param srcFileName
	 * @param destFileName
	 */
	public static void copyFile(String srcFileName, String destFileName) {
		copyFileWithOverwrite(srcFileName, destFileName, true);
	}

	/**
	 * Null names, a missing source, or an existing target with forceOverwrite false all return
	 * without copying. Any exception is printed and the partial target is deleted.
	 */
	public static void copyFileWithOverwrite(String srcFileName, String destFileName, boolean forceOverwrite) {
		if (srcFileName == null || destFileName == null) {
			return;
		}
		File srcFile = new File(srcFileName);
		if (!srcFile.exists()) {
			return;
		} 
				
		File destFile = null;
		FileOutputStream fos = null;
		DataOutputStream dos = null;
		FileInputStream fis = null;
		DataInputStream dis = null;
		try {
			// 获得目标文件的存放路径,如果不存在则自动创建所有目录
			Pattern pattern = Pattern.compile("[\\/]");
			Matcher matcher = pattern.matcher(destFileName);
			String filepath = matcher.replaceAll(File.separator);
			// For "/sdcard/a/b.mp3" the last separator is at index 9, so "/sdcard/a" is created if
			// it is missing. A name whose only separator is at index 0, or that has none, creates
			// no directory.
			int position = filepath.lastIndexOf(File.separator);
			if (position > 0) {
				filepath = destFileName.substring(0, position);
				File dirFile = new File(filepath);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
			}
			destFile = new File(destFileName);
			// 目标文件是否已存在,根据开关决定是否覆盖
			if (destFile.exists()) {
				if (forceOverwrite) {
					destFile.delete();
				} else {
					return;
				}
			}
			
			// 新建一个空文件
			destFile.createNewFile();
			
			// 开始执行文件复制操作
			byte[] buffer = new byte[64 * 1024];
			// Reads are capped at the source length measured here. A 102400-byte file is read as
			// 65536 and then 36864 bytes, and the loop stops once remainder reaches 0. An empty
			// source makes bufferLen 0 and leaves an empty target.
			int bufferLen = (int) (srcFile.length() > 64 * 1024 ? 64 * 1024 : srcFile.length());
			fis = new FileInputStream(srcFile);
			dis = new DataInputStream(fis);
			fos = new FileOutputStream(destFile);
			dos = new DataOutputStream(fos);
			long remainder = srcFile.length();
			int count = 0;
			while ((count = dis.read(buffer, 0, bufferLen)) != -1) {
				dos.write(buffer, 0, count);
				remainder -= count;
				if (remainder >= 64 * 1024) {
					bufferLen = 64 * 1024;
				} else {
					bufferLen = (int) remainder;
				}
				if (bufferLen <= 0) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (destFile != null && destFile.exists()) {
				destFile.delete();
			}
		} finally {
			// A failure while closing is printed, not thrown.
			try {
				if (dos != null) {
					dos.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (dis != null) {
					dis.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return;
	}
}
