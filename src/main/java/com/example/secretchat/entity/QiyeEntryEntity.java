/*
 * Holds one entry record of a name, a resume code and an entry time, all kept as strings with no
 * parsing or checks. The class is serializable with a fixed ID, and toString prints all three
 * values.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

public class QiyeEntryEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	/**
	 * The field name is used as it stands by its getter and setter.
	 */
	private String resume_code;
	/**
	 * Kept as raw text; no date format is enforced here.
	 */
	private String entry_time;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getResume_code() {
		return resume_code;
	}
	public void setResume_code(String resume_code) {
		this.resume_code = resume_code;
	}
	public String getEntry_time() {
		return entry_time;
	}
	public void setEntry_time(String entry_time) {
		this.entry_time = entry_time;
	}
	@Override
	public String toString() {
		return "QiyeEntryEntity [name=" + name + ", resume_code="
				+ resume_code + ", entry_time=" + entry_time + "]";
	}
	
}
