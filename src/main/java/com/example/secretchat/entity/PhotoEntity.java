/*
 * Single-url holder; since the url may be local or relative, callers tell from its prefix where to
 * load it from.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

/**
 * 发布的图片, url 为本地(file://)或服务器相对地址
 */
public class PhotoEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "PhotoEntity [url=" + url + "]";
	}

}
