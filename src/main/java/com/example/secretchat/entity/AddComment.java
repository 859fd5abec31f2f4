/*
 * Serializable class with no fields and a fixed serialVersionUID.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

/**
 * 添加评论的返回, 不读取字段
 */
public class AddComment implements Serializable {

	private static final long serialVersionUID = 1L;

}
