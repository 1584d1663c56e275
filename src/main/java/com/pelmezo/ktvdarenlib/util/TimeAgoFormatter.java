/*
 * Turns a "yyyy/MM/dd HH:mm:ss" string into a short Chinese relative-time label by comparing it
 * with the current time. It uses one lazily created shared instance.
 */
package com.pelmezo.ktvdarenlib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 时间显示格式化器<br>
 * <br>
 * 将实际时间为yyyy/MM/dd HH:mm:ss的字符串转为相对时间格式：刚刚, 4分钟前, xx小时前, 昨天 13:22,
 * 1月18日，2011年4月1日
 * 
 */
public final class TimeAgoFormatter {

	private static TimeAgoFormatter instance = null;
	private SimpleDateFormat dateFormat = null;

	private TimeAgoFormatter() {
		dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
	}

	public static TimeAgoFormatter getInstance() {
		if (instance == null) {
			instance = new TimeAgoFormatter();
		}
		return instance;
	}

	/**
	 * 指定时间格式化为相对时间
	 * 
	 * @param srcDate
	 *            时间，格式"yyyy/MM/dd HH:mm:ss"
	 * @return 显示字符串
	 */
	public String formatRelativeTime(String srcDate) {

		String dstDate = "";

		if ("".equals(srcDate)) {
			return "";
		}

		long timef = 0;
		try {
			timef = dateFormat.parse(srcDate).getTime();
		} catch (ParseException e) {
			// On a parse failure timef stays 0, so the label becomes the calendar date of epoch 0
			// in the local zone.
			e.printStackTrace();
		}

		// time below is today's midnight, still carrying the current millisecond-of-second, and
		// now is the current instant.
		Calendar cale = Calendar.getInstance();

		// 今天
		long time = cale.getTimeInMillis() - cale.get(Calendar.HOUR_OF_DAY)
				* 60 * 60 * 1000 - cale.get(Calendar.MINUTE) * 60 * 1000
				- cale.get(Calendar.SECOND) * 1000;

		// 现在
		long now = cale.getTimeInMillis();
		long dif = now - timef;

		if (dif < 0) {// 未来时间
			return "";
		}
		// Checks run from finest to coarsest. 30 s gives 刚刚 and 90 s gives 1分钟前. An hour or more,
		// with the time after today's midnight, gives whole hours: 10:00 seen at 13:30 gives 3小时前.
		// A time 20 minutes before midnight still reads 20分钟前.
		if (dif < 1000 * 60) {// 刚刚
			dstDate = "刚刚";
		} else if (dif < 1000 * 60 * 60) {// X分钟前
			dstDate = (dif / (1000 * 60)) + "分钟前";
		} else if (timef > time) {// X小时前
			dstDate = (dif / (1000 * 60 * 60)) + "小时前";
		}

		if ("".equals(dstDate)) {
			Calendar calf = Calendar.getInstance();
			calf.setTimeInMillis(timef);
			// Yesterday means within the 24 hours before today's midnight. It prints like 昨天 9:05,
			// with the minute zero-padded.
			if (timef > time - 1000 * 60 * 60 * 24 && timef < time) {// 昨天
				dstDate = String.format("昨天 %d:%02d",
						calf.get(Calendar.HOUR_OF_DAY),
						calf.get(Calendar.MINUTE));
			}
			if ("".equals(dstDate)) {// 今年或更早
				// Older times show month and day when in the current year, otherwise the full
				// date, e.g. 2011年4月1日.
				if (calf.get(Calendar.YEAR) == cale.get(Calendar.YEAR)) {
					dstDate = ((calf.get(Calendar.MONTH) + 1) + "月" + calf
							.get(Calendar.DATE)) + "日";
				} else {
					dstDate = (calf.get(Calendar.YEAR) + "年"
							+ (calf.get(Calendar.MONTH) + 1) + "月" + calf
								.get(Calendar.DATE)) + "日";
				}
			}

		}
		return dstDate;
	}
}
