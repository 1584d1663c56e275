/*
 * Groups send-decision policies. Each subclass of e overrides a(boolean) to answer whether to send
 * now, using the passed flag, the time since cp's c_4, a ck counter or a check in ah.
 */
package com.umeng.a;

import android.content.Context;

import c.a.ah;
import c.a.ck;
import c.a.cp;

public class g {

	public static class e {
		/**
		 * The base policy ignores the flag and always answers true.
		 */
		public boolean a(boolean now) {
			return true;
		}

	}

	// 发送策略:直接按传入的参数决定
	public static class a_2 extends e {
		@Override
		public boolean a(boolean now) {
			return now;
		}

	}

	// 发送策略:距上次时间达到设定间隔（至少10秒）后发送
	public static class b_2 extends e {
		private cp c;
		private long a = 10000L;
		private long b;

		public b_2(cp config, long interval) {
			c = config;
			// Intervals below 10000 ms are raised to it; e.g. 5000 becomes 10000, while 60000
			// stays.
			b = interval < a ? a : interval;
		}

		@Override
		public boolean a(boolean now) {
			return System.currentTimeMillis() - c.c_4 >= b;
		}

	}

	// 发送策略:每天发送一次
	public static class d extends e {
		private cp b;
		private long a = 86400000L;

		public d(cp config) {
			b = config;
		}

	

		@Override
		public boolean a(boolean now) {
			// 86400000 ms is 24 hours since the time stored in c_4.
			return System.currentTimeMillis() - b.c_4 >= a;
		}

	}

	public static class f extends e {
		private Context a = null;

		public f(Context context) {
			a = context;
		}

	

		@Override
		public boolean a(boolean now) {
			return ah.f(a);
		}

	}

	// 发送策略:计数大于阈值后发送
	public static class c_2 extends e {
		private final int a;
		private ck b;

		public c_2(ck counter, int threshold) {
			a = threshold;
			b = counter;
		}


		@Override
		public boolean a(boolean now) {
			// The comparison is strict: with threshold 5, sending starts at a count of 6.
			return b.a() > a;
		}

	}
}
