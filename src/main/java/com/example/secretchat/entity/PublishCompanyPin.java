/*
 * Empty Serializable type; mapping a response onto it keeps none of its fields.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

/**
 * 发布简历的返回, 不读取字段
 */
public class PublishCompanyPin implements Serializable {

	private static final long serialVersionUID = 1L;

}
