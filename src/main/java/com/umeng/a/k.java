/*
 * Task whose a() calls j's d method with the application context of the stored context.
 */
package com.umeng.a;

import android.content.Context;

class k extends n {
	final Context a;
	final j b;

	k(j core, Context context) {
		b = core;
		a = context;
	}

	@Override
	public void a() {
		b.d(a.getApplicationContext());
	}
}
