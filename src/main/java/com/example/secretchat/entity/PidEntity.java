/*
 * Empty Serializable type; any data mapped onto it gives an object that carries no values.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

/**
 * 下架简历的返回, 不读取字段
 */
public class PidEntity implements Serializable {

	private static final long serialVersionUID = 1L;

}
