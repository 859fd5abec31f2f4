/*
 * Stands in for the Yuntongxun IM cloud SDK (com.yuntongxun.ecsdk), which no registry serves.
 */
package com.yuntongxun.ecsdk;

/**
 * The account a device logs in with.
 */
public class ECInitParams {

	public enum LoginAuthType {
		NORMAL_AUTH, PASSWORD_AUTH
	}

	public enum LoginMode {
		AUTO, FORCE_LOGIN
	}

	private String userid;
	private String appKey;
	private String token;
	private LoginMode mode = LoginMode.AUTO;
	private LoginAuthType authType = LoginAuthType.NORMAL_AUTH;

	private ECInitParams() {
	}

	public static ECInitParams createParams() {
		return new ECInitParams();
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setMode(LoginMode mode) {
		this.mode = mode;
	}

	public void setAuthType(LoginAuthType authType) {
		this.authType = authType;
	}

	/** A login needs a user id; the key and token are not checked by this replacement. */
	public boolean validate() {
		return userid != null && userid.length() > 0;
	}
}
