/*
 * Immutable pair of an album picture's id and url; both are set only in the constructor, since
 * there are no setters.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

/**
 * 企业相册里的一张图片: 相册接口返回 {id: url}
 */
public class CompanyPicture implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String url;

	public CompanyPicture(String id, String url) {
		this.id = id;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "CompanyPicture [id=" + id + ", url=" + url + "]";
	}

}
