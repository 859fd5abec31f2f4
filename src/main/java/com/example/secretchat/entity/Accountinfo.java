/*
 * Serializable holder for one earnings record; every field is read-only except is_get.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

/**
 * 一条收益记录
 * is_get: 0 未领取, 1 已领取
 */
public class Accountinfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String resume_code;
	/**
	 * clicknum and money are strings, so callers must parse them before doing any arithmetic.
	 */
	private String clicknum;
	private String time;
	private String money;
	private int is_get;

	public String getId() {
		return id;
	}

	public String getResume_code() {
		return resume_code;
	}

	public String getClicknum() {
		return clicknum;
	}

	public String getTime() {
		return time;
	}

	public String getMoney() {
		return money;
	}

	public int getIs_get() {
		return is_get;
	}

	public void setIs_get(int is_get) {
		this.is_get = is_get;
	}

	/**
	 * Lists every field, for logging.
	 */
	@Override
	public String toString() {
		return "Accountinfo [id=" + id + ", resume_code=" + resume_code
				+ ", clicknum=" + clicknum + ", time=" + time + ", money="
				+ money + ", is_get=" + is_get + "]";
	}

}
