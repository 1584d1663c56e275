/*
 * Stores push reminder settings: a reminder mode as a bit mask, plus a quiet period given both as
 * begin and end strings and as separate hour and minute ints. The copy constructor duplicates
 * every field. equals compares the mode and the four ints but not the two strings, so settings
 * that differ only in p_btime or p_etime count as equal.
 */
package com.pelmezo.ktvdarenlib.model;

public class PushSettingEntity implements IUnconfusable {

	/** 设备震动标识 */
	public static final int VIBRATE = 2;
	/** 灯光闪烁标识 */
	public static final int LED = 4;
	/** 声音播放标识 */
	public static final int SOUND = 1;
	/** 不需要提醒 */
	public static final int NONE_REMIND = 0;
	/** 提醒方式标志位之和 */
	public static final int ALL = VIBRATE | LED | SOUND;
	
	/** 免打扰开始时间 */
	private String p_btime;
	/** 免打扰结束时间 */
	private String p_etime;
	/** 提醒方式 */
	private int p_way;
	/** 开始时间小时 */
	private int n_begin_hour;
	/** 开始时间分钟 */
	private int n_begin_minute;
	/** 结束时间小时 */
	private int n_end_hour;
	/** 结束时间分钟 */
	private int n_end_minute;
	
	public PushSettingEntity() {}
	
	/**
	 * clone must not be null. The strings are shared by reference, and Java Strings cannot change.
	 */
	public PushSettingEntity(PushSettingEntity clone) {
		this.p_btime = clone.p_btime;
		this.p_etime = clone.p_etime;
		this.p_way = clone.p_way;
		this.n_begin_hour = clone.n_begin_hour;
		this.n_begin_minute = clone.n_begin_minute;
		this.n_end_hour = clone.n_end_hour;
		this.n_end_minute = clone.n_end_minute;
	}
	
	/**
	 * The flag constants are distinct bits, so OR-ing them gives unique sums: SOUND plus LED is 5,
	 * and ALL is 7, while NONE_REMIND is 0.
	 */
	public int getP_way() {
		return p_way;
	}

	public void setP_way(int p_way) {
		this.p_way = p_way;
	}

	public String getP_btime() {
		return p_btime;
	}

	public void setP_btime(String btime) {
		this.p_btime = btime;
	}

	public String getP_etime() {
		return p_etime;
	}

	public void setP_etime(String etime) {
		this.p_etime = etime;
	}
	
	/**
	 * True when the begin and end hour and minute match, e.g. 22:30 to 22:30. The string fields
	 * are not consulted.
	 */
	public boolean isSameTime() {
		return n_begin_hour == n_end_hour && n_end_minute == n_begin_minute;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof PushSettingEntity) {
			PushSettingEntity object = (PushSettingEntity) o;
			return object.p_way == p_way &&
					object.n_begin_hour == n_begin_hour &&
					object.n_begin_minute == n_begin_minute &&
					object.n_end_hour == n_end_hour &&
					object.n_end_minute == n_end_minute;
		}
		return false;
	}

	public int getN_begin_hour() {
		return n_begin_hour;
	}

	public void setN_begin_hour(int n_begin_hour) {
		this.n_begin_hour = n_begin_hour;
	}

	public int getN_begin_minute() {
		return n_begin_minute;
	}

	public void setN_begin_minute(int n_begin_minute) {
		this.n_begin_minute = n_begin_minute;
	}

	public int getN_end_hour() {
		return n_end_hour;
	}

	public void setN_end_hour(int n_end_hour) {
		this.n_end_hour = n_end_hour;
	}

	public int getN_end_minute() {
		return n_end_minute;
	}

	public void setN_end_minute(int n_end_minute) {
		this.n_end_minute = n_end_minute;
	}
	
}
