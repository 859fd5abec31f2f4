package com.example.secretchat.entity;

import java.util.List;

/**
 * 月份, 由 time_data.xml 解析, districtList 为该月的日
 */
public class MonthModel {
	private String name;
	
	private List<DayModel> districtList;
	
	
	@Override
	public String toString() {
		return "MonthModel [name=" + name + ", districtList=" + districtList + "]";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<DayModel> getDistrictList() {
		return districtList;
	}

	public void setDistrictList(List<DayModel> districtList) {
		this.districtList = districtList;
	}

	public MonthModel(String name, List<DayModel> districtList) {
		super();
		this.name = name;
		this.districtList = districtList;
	}
	
	public MonthModel() {
		super();
	}
	
}
