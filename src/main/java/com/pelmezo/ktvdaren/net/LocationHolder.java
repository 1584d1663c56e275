/*
 * Holds static fields that any screen reads and writes directly, with no synchronisation. init()
 * resets the app state and the refresh flags when the app starts, and leaves the download binder
 * and the broadcast intent as they are.
 */
package com.pelmezo.ktvdaren.net;

import android.content.Intent;

import com.pelmezo.ktvdaren.services.DownloadServer;
import com.pelmezo.ktvdarenlib.model.SessionState;

/**
 * The app's shared static state: the app state last loaded from SharedPrefsConfig (with the
 * location, the client config and the list state), the bound update download service, the intent
 * that started the broadcast relay, and the screens' "needs refresh" flags kept by FlagSwitch.
 */
public class LocationHolder {
	/** The app state as last loaded by SharedPrefsConfig.loadAppState(); callers reload it before use. */
	public static SessionState appState;

	/** The update download service while it runs, else null. */
	public static DownloadServer.DownloadBinder instance;

	/** The intent that started BroadCastServer, kept to stop it again. */
	public static Intent broadcastIntent;

	/**
	 * Refresh flags named by number. init() clears each one by name, so a new flag must be cleared
	 * there too.
	 */
	public static boolean flag7;
	public static boolean flag10;
	public static boolean flag11;
	public static boolean flag42;
	public static boolean flag43;
	public static boolean flag50;
	public static boolean flag63;
	public static boolean flag72;

	private LocationHolder() {
	}

	/**
	 * Resets the state of a new start: the refresh flags are cleared and the app state is dropped,
	 * so the start steps load it afresh.
	 */
	public static void init() {
		// appState stays null until it is loaded again, so a reader that skips the reload sees
		// null.
		appState = null;
		flag7 = false;
		flag10 = false;
		flag11 = false;
		flag42 = false;
		flag43 = false;
		flag50 = false;
		flag63 = false;
		flag72 = false;
	}
}
