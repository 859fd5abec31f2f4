/*
 * Pairs a year name with its list of months. It is not serializable, and the list is stored and
 * returned by reference, so outside changes to it show through this object. toString depends on
 * MonthModel's own toString.
 */
package com.example.secretchat.entity;

import java.util.List;

public class YearModel {
	private String name;
	
	private List<MonthModel> monthList;
	
	
	@Override
	public String toString() {
		return "YearModel [name=" + name + ", monthList=" + monthList + "]";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<MonthModel> getMonthList() {
		return monthList;
	}

	public void setMonthList(List<MonthModel> monthList) {
		this.monthList = monthList;
	}

	/**
	 * Keeps the given list object itself rather than a copy.
	 */
	public YearModel(String name, List<MonthModel> monthList) {
		super();
		this.name = name;
		this.monthList = monthList;
	}
	
	/**
	 * Leaves name and monthList null until they are set.
	 */
	public YearModel() {
		super();
	}
	
}
