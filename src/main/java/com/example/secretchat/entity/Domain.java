/*
 * Read-only wrapper around one skill string; with no setter, the value arrives only through
 * reflection.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

/**
 * 技能
 */
public class Domain implements Serializable {

	private static final long serialVersionUID = 1L;

	private String skill;

	public String getSkill() {
		return skill;
	}

	@Override
	public String toString() {
		return "Domain [skill=" + skill + "]";
	}

}
