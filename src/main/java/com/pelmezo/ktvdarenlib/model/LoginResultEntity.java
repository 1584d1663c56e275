/*
 * Plain holder for a login reply, filled through its public fields. It carries the user identity,
 * keys and session expiry values and contains no logic.
 */
package com.pelmezo.ktvdarenlib.model;

public class LoginResultEntity implements IUnconfusable {

	/**
	 * @ 用户ID
	 */
	public int userid;
	/**
	 * @ 用户登录帐号
	 */
	public String username;
	/**
	 * @ 加密后的用户ID
	 */
	public String encryptuserid;
	/**
	 * @ 用户昵称
	 */
	public String usernick;
	/**
	 * @ 用户头像
	 */
	public String userhead;
	/**
	 * @返回加密后的信息
	 */  
	public String skey;
	/**
	 * @返回加密后的信息
	 */
	public String session;
	public String IsHaveMiBao;
	/**
	 * @返回session过期时间和服务器时间
	 */
	public long sessionexpire;
	public long refresh_date;
	
}
