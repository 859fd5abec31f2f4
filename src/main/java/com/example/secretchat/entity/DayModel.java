/*
 * Mutable holder for one day entry, a display name plus a day value, both strings; MonthModel
 * keeps a list of these.
 */
package com.example.secretchat.entity;

/**
 * 日, 由 time_data.xml 解析
 */
public class DayModel {
	private String name;
	
	private String day;
	
	
	@Override
	public String toString() {
		return "DayModel [name=" + name + ", day=" + day + "]";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public DayModel(String name, String day) {
		super();
		this.name = name;
		this.day = day;
	}
	
	/**
	 * Leaves both fields null until the setters run.
	 */
	public DayModel() {
		super();
	}
	
}
