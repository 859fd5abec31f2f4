/*
 * Profile record shared by company and personal accounts; which fields matter depends on the
 * account. Six fields can be edited in place through setters: name, username, gender, address,
 * about and paycode. The other ten, from tel to xiengce, are read-only from outside.
 */
package com.example.secretchat.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 用户资料(企业和个人共用)
 * name: 企业名称(企业) / 真实姓名(个人); username: 企业联系人姓名
 * logo 企业头像, head 个人头像, xiengce 企业相册图片地址
 */
public class MyInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String username;
	private String tel;
	/**
	 * Stored as a string; Publisher marks male as "1", but nothing here enforces any code.
	 */
	private String gender;
	private String email;
	private String address;
	private String about;
	private String job;
	private String logo;
	private String head;
	/**
	 * User has its own paycode, so a change made here does not reach a User object unless it is
	 * copied across.
	 */
	private String paycode;
	private String city;
	/**
	 * money and length share their names with Publisher's fields, which are also strings there.
	 */
	private String money;
	private String length;
	private String edu;
	/**
	 * A list of plain address strings with no ids, null when absent, so check it before iterating.
	 */
	private List<String> xiengce;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTel() {
		return tel;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getEmail() {
		return email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getJob() {
		return job;
	}

	public String getLogo() {
		return logo;
	}

	public String getHead() {
		return head;
	}

	public String getPaycode() {
		return paycode;
	}

	public void setPaycode(String paycode) {
		this.paycode = paycode;
	}

	public String getCity() {
		return city;
	}

	public String getMoney() {
		return money;
	}

	public String getLength() {
		return length;
	}

	public String getEdu() {
		return edu;
	}

	public List<String> getXiengce() {
		return xiengce;
	}

	@Override
	public String toString() {
		return "MyInfo [name=" + name + ", username=" + username + ", tel="
				+ tel + ", gender=" + gender + ", email=" + email
				+ ", address=" + address + ", about=" + about + ", job=" + job
				+ ", logo=" + logo + ", head=" + head + ", paycode=" + paycode
				+ ", city=" + city + ", money=" + money + ", length=" + length
				+ ", edu=" + edu + ", xiengce=" + xiengce + "]";
	}

}
