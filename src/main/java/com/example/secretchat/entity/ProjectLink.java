/*
 * Mutable name and link pair for one project; both fields have getters and setters and start as
 * null.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

/**
 * 项目链接
 */
public class ProjectLink implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * The link is stored exactly as given, with no check that it is a well-formed address.
	 */
	private String link;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	@Override
	public String toString() {
		return "ProjectLink [name=" + name
				+ ", link=" + link + "]";
	}

}
