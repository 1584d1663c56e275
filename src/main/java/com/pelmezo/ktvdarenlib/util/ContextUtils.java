/*
 * A null-safe check of whether a context is still usable.
 */
package com.pelmezo.ktvdarenlib.util;

import android.app.Activity;
import android.content.Context;

/**
 * Whether a context can still show something.
 */
public final class ContextUtils {

	private ContextUtils() {
	}

	/** False for an activity that is finishing; true for any other context. */
	public static boolean isAvailable(Context context) {
		if (context instanceof Activity) {
			return !((Activity) context).isFinishing();
		}
		// A null context is not an Activity, so it reaches this line and gives false.
		return context != null;
	}
}
