/*
 * Serializable holder for one balance value, kept as text, readable through a getter and printed
 * by toString.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

/**
 * 账户余额
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String balance;

	public String getBalance() {
		return balance;
	}

	@Override
	public String toString() {
		return "UserInfo [balance=" + balance + "]";
	}

}
