/*
 * Top of the province, city and district tree: a province name and its CityModel list, filled by
 * the constructor or by the setters.
 */
package com.example.secretchat.entity;

import java.util.List;

/**
 * 省份, 由 province_data.xml 解析
 */
public class ProvinceModel {
	private String name;
	
	private List<CityModel> cityList;
	
	
	@Override
	public String toString() {
		// Printing a province walks the whole tree, so the output grows with every city and
		// district under it.
		return "ProvinceModel [name=" + name + ", cityList=" + cityList + "]";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CityModel> getCityList() {
		return cityList;
	}

	public void setCityList(List<CityModel> cityList) {
		this.cityList = cityList;
	}

	public ProvinceModel(String name, List<CityModel> cityList) {
		super();
		this.name = name;
		this.cityList = cityList;
	}
	
	public ProvinceModel() {
		super();
	}
	
}
