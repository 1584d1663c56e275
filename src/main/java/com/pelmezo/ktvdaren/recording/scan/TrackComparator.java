/*
 * Orders file items by base name, ignoring case, and breaks ties by lower sort order first; the
 * full scan uses it to sort each folder's children.
 */
package com.pelmezo.ktvdaren.recording.scan;

import java.util.Comparator;

final class TrackComparator implements Comparator {
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareTracks((FileItem) lhs, (FileItem) rhs);
	}

	public int compareTracks(final FileItem lhs, final FileItem rhs) {
		int compare = lhs.getBaseName().compareToIgnoreCase(rhs.getBaseName());
		if (compare == 0) {
			compare = lhs.getSortOrder() - rhs.getSortOrder();
		}
		return compare;
	}

}
