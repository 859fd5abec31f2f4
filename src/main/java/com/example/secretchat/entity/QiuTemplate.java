/*
 * Read-only tag holding just a name string; with no setter, the value arrives through reflection.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

/**
 * 广场标签
 */
public class QiuTemplate implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "QiuTemplate [name=" + name + "]";
	}

}
