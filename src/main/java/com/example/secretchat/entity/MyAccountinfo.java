/*
 * Read-only account view: a balance string plus a list of Accountinfo records, both set through
 * reflection since there are no setters.
 */
package com.example.secretchat.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的账户: 余额和分享/推荐收益记录
 */
public class MyAccountinfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The balance is text, so any sum or comparison must parse it first.
	 */
	private String balance;
	private ArrayList<Accountinfo> accountinfos;

	public String getBalance() {
		return balance;
	}

	public ArrayList<Accountinfo> getAccountinfos() {
		return accountinfos;
	}

	@Override
	public String toString() {
		return "MyAccountinfo [balance=" + balance + ", accountinfos="
				+ accountinfos + "]";
	}

}
