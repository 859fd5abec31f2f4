/*
 * Read-only contact record in which is_pay is the one field with a setter, so it is the only value
 * outside code can update in place.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

/**
 * 联系记录: 联系过我推荐的简历的企业
 * type 为 3 时是入职付费简历, is_pay: 0 未确认, 1 已确认
 */
public class Inform implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pid;
	private String resume_code;
	private String name;
	private String logo;
	private String time;
	/**
	 * type and is_pay are primitive ints, so a missing value reads as 0 rather than null; for
	 * is_pay that is the same as unconfirmed, and for type it is none of the listed codes.
	 */
	private int type;
	private int is_pay;

	public String getPid() {
		return pid;
	}

	public String getResume_code() {
		return resume_code;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public int getIs_pay() {
		return is_pay;
	}

	public void setIs_pay(int is_pay) {
		this.is_pay = is_pay;
	}

	@Override
	public String toString() {
		return "Inform [pid=" + pid + ", resume_code=" + resume_code
				+ ", name=" + name + ", logo=" + logo + ", time=" + time
				+ ", type=" + type + ", is_pay=" + is_pay + "]";
	}

}
