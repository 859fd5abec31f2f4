package com.example.secretchat.entity;

import java.util.List;

/**
 * 城市, 由 province_data.xml 解析
 */
public class CityModel {
	private String name;
	
	/**
	 * The list is stored by reference, so later changes to the caller's list show here; it stays
	 * null until set.
	 */
	private List<DistrictModel> districtList;
	
	
	@Override
	public String toString() {
		// Each district in the list prints through its own toString.
		return "CityModel [name=" + name + ", districtList=" + districtList + "]";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<DistrictModel> getDistrictList() {
		return districtList;
	}

	public void setDistrictList(List<DistrictModel> districtList) {
		this.districtList = districtList;
	}

	public CityModel(String name, List<DistrictModel> districtList) {
		super();
		this.name = name;
		this.districtList = districtList;
	}
	
	public CityModel() {
		super();
	}
	
}
