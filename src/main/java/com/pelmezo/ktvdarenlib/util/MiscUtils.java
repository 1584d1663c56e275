/*
 * Stateless static helpers, except screenWidth, which is read once when the class loads and is not
 * updated after. The number readers never throw on bad text: they trim, parse, and fall back to 0
 * or a given default, and the split readers build on them. The time, package, Wi-Fi and file
 * helpers wrap platform calls and turn failures into null, "", 0 or false, printing the stack
 * trace wherever an exception is caught.
 */
package com.pelmezo.ktvdarenlib.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the parsers and screens: lenient number parsing of reply text, string
 * checks, time formatting, package and Wi-Fi facts, clipboard and file bytes.
 */
public final class MiscUtils {

	/** Width of the screen in pixels. */
	public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

	private MiscUtils() {
	}

	// ---------------------------------------------------------------------------------------
	// Text to numbers: blank or malformed text gives 0 (or the default) instead of throwing.
	// ---------------------------------------------------------------------------------------

	public static int toInt(String text) {
		return toIntOrDefault(text, 0);
	}

	/**
	 * Trims before parsing, so " 42 " gives 42, while "4.5", "1e3" and "3000000000" (past the int
	 * range) all give defValue.
	 */
	public static int toIntOrDefault(String text, int defValue) {
		if (text == null) {
			return defValue;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	/**
	 * Same rules for long: the text is trimmed, and anything Long.parseLong rejects, including a
	 * decimal point or overflow, gives 0.
	 */
	public static long toLong(String text) {
		if (text == null) {
			return 0L;
		}
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	/**
	 * Double.parseDouble also takes forms such as "1e3" (1000.0) and "NaN", so NaN can come back
	 * as well as 0.
	 */
	public static double toDouble(String text) {
		if (text == null) {
			return 0d;
		}
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0d;
		}
	}

	/** "1" and "true" (any case) are true; anything else, null included, is false. */
	public static boolean toBoolean(String text) {
		if (text == null) {
			return false;
		}
		String value = text.trim();
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	/**
	 * Splits text by the regular expression and reads each piece with {@link #toInt(String)}, so
	 * "120*80" split by "\\*" gives {120, 80}. Null or empty text gives null.
	 */
	public static int[] splitToInts(String text, String regex) {
		if (isEmptyString(text, true)) {
			return null;
		}
		// String.split drops trailing empty pieces: "1,,2" split by "," gives {1, 0, 2}, but
		// "1,2," gives {1, 2}. The regex is a pattern, so characters such as "." or "|" need
		// escaping.
		String[] parts = text.trim().split(regex);
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = toInt(parts[i]);
		}
		return values;
	}

	/** As {@link #splitToInts(String, String)}, for decimal numbers; malformed pieces give 0. */
	public static float[] splitToFloats(String text, String regex) {
		if (isEmptyString(text, true)) {
			return null;
		}
		String[] parts = text.trim().split(regex);
		float[] values = new float[parts.length];
		for (int i = 0; i < parts.length; i++) {
			try {
				// Each piece is parsed on its own, so one bad piece gives 0 in its place and the
				// rest are kept: "1.5,x" gives {1.5, 0}.
				values[i] = Float.parseFloat(parts[i].trim());
			} catch (NumberFormatException e) {
				values[i] = 0f;
			}
		}
		return values;
	}

	public static boolean contains(int[] values, int value) {
		if (values == null) {
			return false;
		}
		for (int v : values) {
			if (v == value) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------------------------------
	// Strings
	// ---------------------------------------------------------------------------------------

	/**
	 * True for null and for "". With trim, text of only whitespace counts as empty too.
	 */
	public static boolean isEmptyString(String text, boolean trim) {
		if (text == null) {
			return true;
		}
		return (trim ? text.trim() : text).length() == 0;
	}

	/** The trimmed text, or null when that is empty. */
	public static String trimToNull(String text) {
		if (text == null) {
			return null;
		}
		String value = text.trim();
		return value.length() == 0 ? null : value;
	}

	/**
	 * Only the end is trimmed and leading whitespace is kept; Character.isWhitespace decides, so a
	 * no-break space stays, and text of only whitespace gives "".
	 */
	public static String trimTrailingWhitespace(String text) {
		if (text == null) {
			return null;
		}
		int end = text.length();
		while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
			end--;
		}
		return text.substring(0, end);
	}

	// ---------------------------------------------------------------------------------------
	// Time
	// ---------------------------------------------------------------------------------------

	/** Milliseconds as "mm:ss", e.g. 83000 gives "01:23"; minutes go past 59. */
	public static String formatDuration(long millis) {
		// Negative times show as "00:00". Seconds are cut, not rounded: 83999 gives "01:23", and
		// 3723000 gives "62:03".
		if (millis < 0) {
			millis = 0;
		}
		long seconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** Milliseconds as "mm:ss.SSS", e.g. 83042 gives "01:23.042". */
	public static String formatDurationWithMillis(long millis) {
		if (millis < 0) {
			millis = 0;
		}
		long seconds = millis / 1000;
		// The milliseconds come from the full value: 83042 % 1000 is 42, printed as "042".
		return String.format(Locale.US, "%02d:%02d.%03d", seconds / 60, seconds % 60, millis % 1000);
	}

	/** The current time in the given SimpleDateFormat pattern. */
	public static String formatCurrentDate(String pattern) {
		// A new SimpleDateFormat is made on each call because that class is not thread-safe;
		// Locale.US keeps the digits ASCII. A bad pattern throws IllegalArgumentException.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/**
	 * A time in milliseconds since 1970 as text relative to now ("刚刚", "4分钟前", "昨天 13:22", ...),
	 * as {@link TimeAgoFormatter} gives it.
	 */
	public static String formatRelativeTime(long millis) {
		// The time is written to the second in the device's default time zone, and that text, not
		// the number, is what TimeAgoFormatter receives.
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
		return TimeAgoFormatter.getInstance().formatRelativeTime(date);
	}

	// ---------------------------------------------------------------------------------------
	// Android
	// ---------------------------------------------------------------------------------------

	/** Throws IllegalStateException when called off the main thread. */
	public static void assertMainThread() {
		// Looper.myLooper is null on a thread without a looper, which also fails this test and
		// throws.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("must be called on the main thread");
		}
	}

	/** The application's meta-data value for the key, as text; null when there is none. */
	public static String getMetaData(Context context, String key) {
		if (context == null || key == null) {
			return null;
		}
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle data = info.metaData;
			// A missing bundle or key gives null rather than a default.
			if (data == null || !data.containsKey(key)) {
				return null;
			}
			Object value = data.get(key);
			// String.valueOf turns meta-data that is not text into text, e.g. an integer 5 gives
			// "5" and a boolean gives "true".
			return value == null ? null : String.valueOf(value);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getVersionName(Context context) {
		try {
			// Any failure, such as an unknown package, prints the trace and gives "" here, and 0
			// in getVersionCode.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static void copyToClipboard(Context context, CharSequence text) {
		// The clip has no label, and with no clipboard service nothing happens; context must be
		// non-null.
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard != null) {
			clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
		}
	}

	/** The connection of the Wi-Fi radio; null when there is no Wi-Fi service. */
	public static WifiInfo getWifiInfo(Context context) {
		// The manager is taken from the application context so that it holds no reference to an
		// activity.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi == null ? null : wifi.getConnectionInfo();
	}

	/** The phone's IPv4 address on Wi-Fi as "a.b.c.d"; null when it has none. */
	public static String getWifiIpAddress(Context context) {
		WifiInfo info = getWifiInfo(context);
		if (info == null) {
			return null;
		}
		int ip = info.getIpAddress();
		if (ip == 0) {
			return null;
		}
		// The int holds the address low byte first: 0x0101A8C0 gives 192.168.1.1. Masking each
		// shift with 0xFF removes the sign extension when the top byte is 128 or more.
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	// ---------------------------------------------------------------------------------------
	// Files
	// ---------------------------------------------------------------------------------------

	/**
	 * The bytes of the file from offset on; null when the file is missing or cannot be read.
	 */
	public static byte[] readFileBytes(File file, int offset) {
		if (file == null || !file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// Zero or negative offsets read the file from its start.
			if (offset > 0) {
				in.skip(offset);
			}
			// The whole remainder is held in memory, read 8 KiB at a time.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Writes the bytes to the file, appending or replacing it, and creates its folder. Returns
	 * false when it cannot be written.
	 */
	public static boolean writeBytesToFile(byte[] data, File file, boolean append) {
		if (data == null || file == null) {
			return false;
		}
		File parent = file.getParentFile();
		// If mkdirs fails, the FileOutputStream constructor throws and the method returns false.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = null;
		try {
			// With append false an existing file is truncated; an empty array still creates or
			// empties the file and returns true.
			out = new FileOutputStream(file, append);
			out.write(data);
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
