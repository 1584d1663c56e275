/*
 * Groups the basic, city and singer configuration sections in one object. It answers the
 * CodeHolder queries with constants, code 1 and a null message, whatever the sections hold.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.network.CodeHolder;

public class SystemConfigEntityV2 implements CodeHolder, IUnconfusable {

	private BasicSystemConfigEntity basic;
	private CityConfigEntity city;
	private SingerConfigEntity singer;

	public BasicSystemConfigEntity getBasic() {
		return basic;
	}

	public void setBasic(BasicSystemConfigEntity basic) {
		this.basic = basic;
	}

	public CityConfigEntity getCity() {
		return city;
	}

	public void setCity(CityConfigEntity city) {
		this.city = city;
	}
	
	public SingerConfigEntity getSinger() {
		return singer;
	}

	public void setSinger(SingerConfigEntity singer) {
		this.singer = singer;
	}

	@Override
	public int getCode() {
		return 1;
	}

	/**
	 * Returns null on every call; no message field exists.
	 */
	public String getMsg() {
		return null;
	}
}
