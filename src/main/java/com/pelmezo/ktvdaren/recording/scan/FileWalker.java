/*
 * Walks a root path and reports its files and folders to a FileVisitor, which must be set before
 * walk is called. The factory options choose either a one-level listing or a depth-first traversal
 * driven by an explicit stack, and visitFiles decides whether the root itself is passed to the
 * visitor. A false result from onFolder prunes that folder. Any exception from the visitor ends
 * the walk and propagates out of walk.
 */
package com.pelmezo.ktvdaren.recording.scan;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class FileWalker {

	public interface FileVisitor {
		void onFile(File file) throws Exception;

		boolean onFolder(File folder) throws Exception;
	}

	private FileVisitor visitor;
	private boolean recursive;
	private File root;
	private boolean visitFiles = true;
	private List<File> pending;

	private FileWalker() {
	}

	/**
	 * Also rejects a root that does not exist, and the other factories chain through here.
	 */
	static FileWalker forRoot(File r) {
		if (r == null || !r.exists()) {
			throw new IllegalArgumentException("root file can not be null");
		}
		FileWalker walker = new FileWalker();
		walker.root = r;
		return walker;
	}

	static FileWalker forRootRecursive(File r, boolean recursive) {
		if (r == null) {
			throw new IllegalArgumentException("root file can not be null");
		}
		FileWalker walker = forRoot(r);
		walker.recursive = recursive;
		return walker;
	}

	static FileWalker forRootWithOptions(File r, boolean recursive,
			boolean visitFiles) {
		if (r == null) {
			throw new IllegalArgumentException("root file can not be null");
		}
		FileWalker walker = forRootRecursive(r, recursive);
		walker.visitFiles = visitFiles;
		return walker;
	}

	public void setVisitor(FileVisitor visitor) {
		this.visitor = visitor;
	}

	public void walk() throws Exception {
		if (visitor == null) {
			throw new IllegalStateException("there is no proxy to do " +
					"file operates");
		}
		if (root.isDirectory()) {
			if (recursive) {
				walkRecursive();
			} else {
				walkChildren();
			}
		} else {
			if (visitFiles) {
				visitor.onFile(root);
			}
		}
	}

	private void walkChildren() throws Exception {
		// force root folder in visitor
		if (visitFiles && !visitor.onFolder(root)) {
			return;
		}
		final File[] files = root.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// The return value is ignored, and nothing below the subfolder is visited.
					visitor.onFolder(f);
				} else {
					visitor.onFile(f);
				}
			}
		}
	}

	private void resetQueue() {
		if (pending == null) {
			pending = new LinkedList<File>();
		} else {
			pending.clear();
		}
	}

	/**
	 * Adding and removing at index 0 makes pending a stack, so the folder pushed most recently is
	 * explored next.
	 */
	private void pushFile(File f) {
		pending.add(0, f);
	}

	private File popFile() {
		return pending.remove(0);
	}

	private boolean isQueueEmpty() {
		return pending.size() == 0;
	}

	private void walkRecursive() throws Exception {
		resetQueue();
		if (visitFiles) {
			pushFile(root);
		} else {
			File[] files;
			files = root.listFiles();
			if (files == null) {
				return;
			}
			for (File f : files) {
				if (f.isDirectory()) {
					pushFile(f);
				} else {
					visitor.onFile(f);
				}
			}
		}
		while (!isQueueEmpty()) {
			File folder = popFile();
			if (!visitor.onFolder(folder)) {
				continue;
			}
			// Every file of a popped folder reaches onFile before the next folder is popped, so
			// each onFile call belongs to the most recently accepted onFolder; a null listing
			// counts as no children.
			final File[] children = folder.listFiles();
			if (children != null) {
				for (File c : children) {
					if (c.isDirectory()) {
						pushFile(c);
					} else {
						visitor.onFile(c);
					}
				}
			}
		}
	}

}
