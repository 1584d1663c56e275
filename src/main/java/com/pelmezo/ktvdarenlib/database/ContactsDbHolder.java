/*
 * Keeps one process-wide SingerInfoOpenHelper in a static field, created lazily from the first
 * Context passed to the constructor or getContactsHelper, and hands out one shared static lock
 * object through getLock.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;

public class ContactsDbHolder {

	private static SingerInfoOpenHelper contactsHelper;

	private static Object lock = new Object();

	public ContactsDbHolder(Context context) {
		if (contactsHelper == null) {
			contactsHelper = new SingerInfoOpenHelper(context);
		}

	}

	protected synchronized SingerInfoOpenHelper getContactsHelper(Context context) {
		if (contactsHelper == null) {
			contactsHelper = new SingerInfoOpenHelper(context);
		}

		return contactsHelper;
	}


	protected synchronized Object getLock() {
		if (lock == null) {
			lock = new Object();
		}
		return lock;
	}
}
