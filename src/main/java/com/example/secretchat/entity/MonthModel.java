/*
 * Mutable holder for one month: a name and the DayModel entries under it, set by the constructor
 * or by the setters.
 */
package com.example.secretchat.entity;

import java.util.List;

/**
 * 月份, 由 time_data.xml 解析, dayList 为该月的日
 */
public class MonthModel {
	private String name;
	
	/**
	 * Stored by reference, and null until set when the no-argument constructor is used.
	 */
	private List<DayModel> dayList;
	
	
	@Override
	public String toString() {
		return "MonthModel [name=" + name + ", dayList=" + dayList + "]";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<DayModel> getDayList() {
		return dayList;
	}

	public void setDayList(List<DayModel> dayList) {
		this.dayList = dayList;
	}

	public MonthModel(String name, List<DayModel> dayList) {
		super();
		this.name = name;
		this.dayList = dayList;
	}
	
	public MonthModel() {
		super();
	}
	
}
