/*
 * Holds global static settings and lazily cached values. Each Context accessor fetches its value
 * from ah or o on the first call, stores it in a private static and returns that cached value
 * afterwards, so a later context is ignored.
 */
package com.umeng.a;

import android.content.Context;

import c.a.ah;

public class a_2 {
	public static String h;
	public static String i;
	public static String a = null;
	public static String b = null;
	public static int c_4;
	public static String d = "";
	public static String e = "";
	public static b_2 f;
	public static boolean j = true;
	public static boolean k = true;
	public static boolean l = true;
	public static boolean m = true;
	public static int g;
	private static String o_2 = null;
	private static String p = null;
	private static double[] q = null;
	private static int[] r;
	public static long n = 30000L;

	public static String a(Context context) {
		// If ah.j returns null, the field stays null and the lookup runs again on the next call.
		if (o_2 == null) {
			o_2 = ah.j(context);
		}
		return o_2;
	}

	public static String b(Context context) {
		if (p == null) {
			p = ah.n(context);
		}
		return p;
	}

	public static double[] a() {
		return q;
	}

	public static int[] c(Context context) {
		if (r == null) {
			r = o.a(context).a();
		}
		return r;
	}
}
