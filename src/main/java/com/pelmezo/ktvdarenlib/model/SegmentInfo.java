/*
 * Two-int reply of the favourites snapshot service. Both fields are zero until set, so check
 * getStartPosition for 1 before taking getEndPosition as the snapshot's database id.
 */
package com.pelmezo.ktvdarenlib.model;

/**
 * The reply of the favourites snapshot service (usercollection): the return value (startPosition, 1 for
 * success) and the snapshot's database id (endPosition).
 */
public class SegmentInfo {

	private int startPosition;
	private int endPosition;

	public int getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	public int getEndPosition() {
		return endPosition;
	}

	public void setEndPosition(int endPosition) {
		this.endPosition = endPosition;
	}

}
