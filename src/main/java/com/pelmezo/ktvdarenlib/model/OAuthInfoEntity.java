/*
 * Links a user id to a third-party openid and login type. It can be built empty or with all three
 * values at once.
 */
package com.pelmezo.ktvdarenlib.model;

public class OAuthInfoEntity implements IUnconfusable {

	public int userid;
	public String openid;
	public int oauthtype;
	
	public OAuthInfoEntity(){}
	
	public OAuthInfoEntity(int id, String openid, int type) {
		this.userid = id;
		this.openid = openid;
		this.oauthtype = type;
	}
}
