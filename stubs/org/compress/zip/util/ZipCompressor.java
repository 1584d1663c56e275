// Stand-in for the small zip helper the app names as org.compress.zip.util.ZipCompressor,
// org.compress.zip.ZipCompressor, org.compression.zip.util.ZipCompressor and org.a.b.a.a_2
// (no public library holds it): one class on java.util.zip that zips a file or a folder and
// extracts an archive.
package org.compress.zip.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipCompressor {

	private static final int BUFFER = 8192;

	/**
	 * Writes the file or folder at srcPath into a new archive at zipPath; a folder's entries are
	 * named relative to the folder's own name.
	 */
	public void compress(String zipPath, String srcPath) throws IOException {
		File src = new File(srcPath);
		if (!src.exists()) {
			throw new IOException(srcPath + " does not exist");
		}
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipPath)));
		try {
			add(out, src, src.getName());
		} finally {
			out.close();
		}
	}

	/**
	 * Zips the folder srcDir (its files and subfolders) into zipPath.
	 */
	public void zipDir(String zipPath, File srcDir) throws IOException {
		compress(zipPath, srcDir.getPath());
	}

	/**
	 * Extracts every entry of the archive at zipPath into destDir, creating folders as needed.
	 */
	public void decompress(String zipPath, String destDir) throws IOException {
		File dest = new File(destDir);
		if (!dest.exists()) {
			dest.mkdirs();
		}
		ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				File parent = target.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
				try {
					copy(in, out);
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}

	public void unzip(String zipPath, String destDir) throws IOException {
		decompress(zipPath, destDir);
	}

	private void add(ZipOutputStream out, File file, String name) throws IOException {
		if (file.isDirectory()) {
			out.putNextEntry(new ZipEntry(name + "/"));
			out.closeEntry();
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					add(out, child, name + "/" + child.getName());
				}
			}
			return;
		}
		out.putNextEntry(new ZipEntry(name));
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		out.closeEntry();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[BUFFER];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
