/*
 * Orders scan items so that every DirectoryItem comes before every other item, and folders compare
 * among themselves by base name, ignoring case.
 */
package com.pelmezo.ktvdaren.recording.scan;

import java.util.Comparator;

final class ItemComparator implements Comparator {
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareItems((ScanItem) lhs, (ScanItem) rhs);
	}

	public int compareItems(final ScanItem lhs, final ScanItem rhs) {
		int compare;
		if (lhs instanceof DirectoryItem) {
			if (rhs instanceof DirectoryItem) {
				compare = lhs.getBaseName().compareToIgnoreCase(
						rhs.getBaseName());
			} else {
				compare = -1;
			}
		} else if (rhs instanceof DirectoryItem) {
			compare = 1;
		} else {
			compare = lhs.getBaseName().compareToIgnoreCase(rhs.getBaseName());
			// Non-folder items with equal names fall back to their sort order, lower first, so a
			// same-named audio and lyric keep a fixed relative order.
			if (compare == 0) {
				compare = lhs.getSortOrder() - rhs.getSortOrder();
			}
		}
		return compare;
	}
}
