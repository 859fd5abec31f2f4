/*
 * Holds the chat SDK login details of the current user (account, app key and token, auth type,
 * password, nickname and sex) with plain getters and setters. toString turns these fields into a
 * JSON string for saving login info.
 */
package com.example.secretchat.core;

import com.yuntongxun.ecsdk.ECInitParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前登录云通讯的用户
 */
public class ClientUser {

	/** 用户账号(手机号) */
	private String userId;
	private String appKey;
	private String appToken;
	/**
	 * Defaults to NORMAL_AUTH; toString writes its enum name.
	 */
	private ECInitParams.LoginAuthType loginAuthType = ECInitParams.LoginAuthType.NORMAL_AUTH;
	private String password;
	/** 昵称 */
	private String userName;
	/** 性别：1男 2女 */
	private int sex;

	public ClientUser(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}

	public ECInitParams.LoginAuthType getLoginAuthType() {
		return loginAuthType;
	}

	public void setLoginAuthType(ECInitParams.LoginAuthType loginAuthType) {
		this.loginAuthType = loginAuthType;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * 序列化为JSON字符串，用于保存登录信息
	 */
	@Override
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("appKey", appKey);
			jsonObject.put("appToken", appToken);
			// Saved as the enum name, so reading it back needs LoginAuthType.valueOf.
			jsonObject.put("loginAuthType", loginAuthType == null ? null : loginAuthType.name());
			// The password goes into the saved string as it is.
			jsonObject.put("password", password);
			jsonObject.put("userName", userName);
			// sex is always written; JSONObject.put with a null value removes the key, so null
			// fields are left out of the output.
			jsonObject.put("sex", sex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
