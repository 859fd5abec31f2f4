/*
 * Mutable leaf of the province, city and district tree, holding a district name and its zipcode as
 * strings.
 */
package com.example.secretchat.entity;

/**
 * 区县, 由 province_data.xml 解析
 */
public class DistrictModel {
	private String name;
	
	/**
	 * Kept as a String, so a zipcode with leading zeros keeps them.
	 */
	private String zipcode;
	
	
	@Override
	public String toString() {
		return "DistrictModel [name=" + name + ", zipcode=" + zipcode + "]";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public DistrictModel(String name, String zipcode) {
		super();
		this.name = name;
		this.zipcode = zipcode;
	}
	
	/**
	 * Leaves name and zipcode null until the setters run.
	 */
	public DistrictModel() {
		super();
	}
	
}
