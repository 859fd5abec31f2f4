/*
 * Read-only record of one paid resume view: resume code, time added and amount, all strings.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

/**
 * 一条付费查看简历的记录
 */
public class PayItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String resume_code;
	private String addtime;
	/**
	 * money is text, so totalling several items needs parsing.
	 */
	private String money;

	public String getResume_code() {
		return resume_code;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getMoney() {
		return money;
	}

	@Override
	public String toString() {
		return "PayItem [resume_code=" + resume_code + ", addtime=" + addtime
				+ ", money=" + money + "]";
	}

}
