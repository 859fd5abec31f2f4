/*
 * Holds the details of one image, used for enterprises, completed purchases and published items:
 * two descriptions, an image type, a certificate image and a certificate type. It is serializable
 * but declares no fixed ID, so its serialized form follows the class's structure. All fields are
 * plain strings reached through getters and setters.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

/**
 * 企业、以购成交、信息发布的图片信息
 */
public class Upload implements Serializable {

	private String desc;
	private String sort_desc;
	private String imgtype;
	private String certimg;
	private String certtype;
	
	/**
	 * Leaves all five fields null until their setters are called.
	 */
	public Upload() {
		
	}
	
	/**
	 * Sets only the two descriptions; imgtype, certimg and certtype stay null until set.
	 */
	public Upload(String desc, String sort_desc) {
		this.desc = desc;
		this.sort_desc = sort_desc;
	}

	public String getImgtype() {
		return imgtype;
	}

	public void setImgtype(String imgtype) {
		this.imgtype = imgtype;
	}

	public String getCertimg() {
		return certimg;
	}

	public void setCertimg(String certimg) {
		this.certimg = certimg;
	}

	public String getCerttype() {
		return certtype;
	}

	public void setCerttype(String certtype) {
		this.certtype = certtype;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSort_desc() {
		return sort_desc;
	}

	public void setSort_desc(String sort_desc) {
		this.sort_desc = sort_desc;
	}

	@Override
	public String toString() {
		// Prints all five fields, showing null for any that were never set.
		return "Upload [desc=" + desc + ", sort_desc=" + sort_desc + ", imgtype="
				+ imgtype + ", certimg=" + certimg + ", certtype=" + certtype
				+ "]";
	}
	
}
