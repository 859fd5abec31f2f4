/*
 * Read-only notice record of five strings (type, resume code, head image, name and time); with
 * only getters, values arrive through reflection.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

/**
 * 通知内容
 * type: "0" 联系了, "1" 评价了
 */
public class InformContent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * type is a String, so checks must use equals with "0" or "1"; null or any other value matches
	 * neither.
	 */
	private String type;
	private String resume_code;
	private String head;
	private String name;
	private String time;

	public String getType() {
		return type;
	}

	public String getResume_code() {
		return resume_code;
	}

	public String getHead() {
		return head;
	}

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}

	@Override
	public String toString() {
		return "InformContent [type=" + type + ", resume_code=" + resume_code
				+ ", head=" + head + ", name=" + name + ", time=" + time
				+ "]";
	}

}
