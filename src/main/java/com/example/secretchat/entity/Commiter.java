/*
 * Read-only commenter record of seven strings with only getters, so values can arrive only through
 * reflection; toString dumps every field.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

/**
 * 评论人
 * role: "1" 企业, "0" 个人; 企业显示 name 和 logo, 个人显示 anonyname 和 head
 */
public class Commiter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * role is a String, so it must be compared with equals("1") or equals("0"); a null role
	 * matches neither, and neither does any other value.
	 */
	private String role;
	private String name;
	private String anonyname;
	private String username;
	private String logo;
	private String head;

	public String getId() {
		return id;
	}

	public String getRole() {
		return role;
	}

	public String getName() {
		return name;
	}

	public String getAnonyname() {
		return anonyname;
	}

	public String getUsername() {
		return username;
	}

	public String getLogo() {
		return logo;
	}

	public String getHead() {
		return head;
	}

	@Override
	public String toString() {
		return "Commiter [id=" + id + ", role=" + role + ", name=" + name
				+ ", anonyname=" + anonyname + ", username=" + username
				+ ", logo=" + logo + ", head=" + head + "]";
	}

}
