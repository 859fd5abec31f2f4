package com.example.secretchat.entity;

import java.util.List;

/**
 * Unlike the other models, this one is not Serializable.
 */
public class YearModel {
	private String name;
	
	private List<MonthModel> yearList;
	
	
	@Override
	public String toString() {
		return "YearModel [name=" + name + ", yearList=" + yearList + "]";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<MonthModel> getYearList() {
		return yearList;
	}

	public void setYearList(List<MonthModel> yearList) {
		this.yearList = yearList;
	}

	public YearModel(String name, List<MonthModel> yearList) {
		super();
		this.name = name;
		this.yearList = yearList;
	}
	
	/**
	 * Leaves name and yearList null until they are set.
	 */
	public YearModel() {
		super();
	}
	
}
