/*
 * Read-only withdrawal result: time, name and trade code as strings, set only through reflection.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

/**
 * 提现结果
 */
public class TixianEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String time;
	private String name;
	/**
	 * Kept as an opaque string; nothing here checks its format.
	 */
	private String trade_code;

	public String getTime() {
		return time;
	}

	public String getName() {
		return name;
	}

	public String getTrade_code() {
		return trade_code;
	}

	@Override
	public String toString() {
		return "TixianEntity [time=" + time + ", name=" + name
				+ ", trade_code=" + trade_code + "]";
	}

}
