/*
 * Empty Serializable type used only as a list element type; none of its fields are read.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

/**
 * 企业联系过的简历, 只用作列表元素的类型, 不读取字段
 */
public class QiyeInform implements Serializable {

	private static final long serialVersionUID = 1L;

}
