/*
 * Holds the server state of a user's favourites. getDbOpCount, getLastOpCount and getDbVersion are
 * aliases that return diffCount, lastDbDiffCount and dbId, so each is the same value its setter
 * stored.
 */
package com.pelmezo.ktvdarenlib.model;

/**
 * The state of a user's favourites on the server (usercollection): the result, the collection id, the
 * last operation id, the number of operations since the last snapshot (diffCount), the count at the last
 * snapshot (lastDbDiffCount) and the snapshot's database id (dbId).
 */
public class UserCollectionInfo {

	private int result;
	private int collectionId;
	private int opId;
	private int diffCount;
	private int lastDbDiffCount;
	private int dbId;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setCollectionId(int collectionId) {
		this.collectionId = collectionId;
	}

	public int getOpId() {
		return opId;
	}

	public void setOpId(int opId) {
		this.opId = opId;
	}

	public void setDiffCount(int diffCount) {
		this.diffCount = diffCount;
	}

	public void setLastDbDiffCount(int lastDbDiffCount) {
		this.lastDbDiffCount = lastDbDiffCount;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	/**
	 * Returns the number of operations since the last snapshot, which setDiffCount stored.
	 */
	public int getDbOpCount() {
		return diffCount;
	}

	public int getLastOpCount() {
		return lastDbDiffCount;
	}

	public int getDbVersion() {
		return dbId;
	}

}
