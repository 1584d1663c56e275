/*
 * Orders DirectoryItem objects by base name, ignoring case; the full scan uses it to sort the
 * folders it found.
 */
package com.pelmezo.ktvdaren.recording.scan;

import java.util.Comparator;

final class FolderComparator implements Comparator {
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareFolders((DirectoryItem) lhs, (DirectoryItem) rhs);
	}

	public int compareFolders(final DirectoryItem lhs, final DirectoryItem rhs) {
		return lhs.getBaseName().compareToIgnoreCase(rhs.getBaseName());
	}
}
