/*
 * Plain mutable holder for one city: a name and its list of DistrictModel entries, filled either
 * by the two-argument constructor or by the no-argument constructor followed by the setters.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

/**
 * 被回复的评论人
 * role: "1" 企业(显示 name), 其他显示 anonyname
 */
public class CommitSider implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * role is a String, so a null role or any value other than "1" falls to the anonyname case.
	 */
	private String role;
	private String name;
	private String anonyname;

	public String getRole() {
		return role;
	}

	public String getName() {
		return name;
	}

	public String getAnonyname() {
		return anonyname;
	}

	@Override
	public String toString() {
		return "CommitSider [role=" + role + ", name=" + name
				+ ", anonyname=" + anonyname + "]";
	}

}
