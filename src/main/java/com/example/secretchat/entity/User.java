/*
 * Logged-in user persisted as an ORMLite row in the user table and also Serializable. Each
 * annotated field is a column, and id is the primary key. Only name, username, gender, paycode and
 * prove can be changed through setters; paycode has a setter but no getter.
 */
package com.example.secretchat.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 当前登录的用户, 由登录接口返回并缓存到本地数据库
 * role: 0 个人, 1 企业
 */
@DatabaseTable(tableName = "user")
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id = true makes this the primary key, so each stored user needs a distinct id.
	 */
	@DatabaseField(id = true)
	private Integer id;
	@DatabaseField
	private String tel;
	@DatabaseField
	private String token;
	/**
	 * role is an Integer here, while Commiter and CommitSider hold role as a String, so comparing
	 * across them needs a conversion; unboxing a null role throws.
	 */
	@DatabaseField
	private Integer role;
	@DatabaseField
	private String name;
	@DatabaseField
	private String username;
	@DatabaseField
	private String photo;
	@DatabaseField
	private String gender;
	@DatabaseField
	private String paycode;
	// 是否已通过企业认证, 由认证信息在本地设置
	@DatabaseField
	private boolean prove;

	/**
	 * ORMLite builds objects through a no-argument constructor when it reads rows, so this
	 * constructor is needed.
	 */
	public User() {
	}

	public Integer getId() {
		return id;
	}

	public String getTel() {
		return tel;
	}

	public String getToken() {
		return token;
	}

	public Integer getRole() {
		return role;
	}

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

	public String getPhoto() {
		return photo;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setPaycode(String paycode) {
		this.paycode = paycode;
	}

	public boolean isProve() {
		return prove;
	}

	public void setProve(boolean prove) {
		this.prove = prove;
	}

	@Override
	public String toString() {
		return "User [id=" + id + ", tel=" + tel + ", token=" + token
				+ ", role=" + role + ", name=" + name + ", username="
				+ username + ", photo=" + photo + ", gender=" + gender
				+ ", paycode=" + paycode + ", prove=" + prove + "]";
	}

}
