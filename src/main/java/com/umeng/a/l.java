/*
 * Task whose a() calls j's e method with the application context of the stored context.
 */
package com.umeng.a;

import android.content.Context;

class l extends n {
	final Context a;
	final j b;

	l(j core, Context context) {
		b = core;
		a = context;
	}

	@Override
	public void a() {
		b.e(a.getApplicationContext());
	}
}
