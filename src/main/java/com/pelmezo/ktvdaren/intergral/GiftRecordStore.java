/*
 * Stores each Record under the key userId_giftId as the string time,count in one preferences file;
 * findRecord reads it back and saveRecord writes it. Callers change a Record's fields and then
 * save it, and nothing is written until saveRecord runs.
 */
package com.pelmezo.ktvdaren.intergral;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * How many of a gift a user has used or given, and when, kept in the preferences file of the given
 * name ("user_use_record", "user_give_record") so that the daily limits hold across starts.
 */
class GiftRecordStore {
	private final SharedPreferences prefs;

	/** One user's count for one gift; time is when the count was last raised. */
	static class Record {
		final int userId;
		final int giftId;
		long time;
		int count;

		Record(int userId, int giftId, long time, int count) {
			this.userId = userId;
			this.giftId = giftId;
			this.time = time;
			this.count = count;
		}
	}

	GiftRecordStore(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static String key(int userId, int giftId) {
		// User 7 and gift 42 give the key 7_42.
		return userId + "_" + giftId;
	}

	/** The stored record, stored as "time,count", or null when there is none. */
	Record findRecord(int userId, int giftId) {
		String value = prefs.getString(key(userId, giftId), null);
		if (value == null) {
			return null;
		}
		// A value like 1000,3 splits into time 1000 and count 3; a value that fails to parse makes
		// findRecord return null, as if nothing were stored.
		String[] parts = value.split(",");
		try {
			return new Record(userId, giftId, Long.parseLong(parts[0]), Integer.parseInt(parts[1]));
		} catch (RuntimeException e) {
			return null;
		}
	}

	Record createRecord(int userId, int giftId, long time, int count) {
		Record record = new Record(userId, giftId, time, count);
		saveRecord(record);
		return record;
	}

	void saveRecord(Record record) {
		// commit writes synchronously on the calling thread and returns once the value is stored.
		prefs.edit().putString(key(record.userId, record.giftId), record.time + "," + record.count).commit();
	}
}
