/*
 * Read-only Serializable holder for the payment fields returned when a top-up order is placed.
 */
package com.example.secretchat.entity;

import java.io.Serializable;

/**
 * 充值下单返回的微信支付参数, 原样交给微信
 */
public class ChongzhiEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String out_trade_no;         //订单号
	private String partnerid;
	private String prepayid;             //预支付订单
	private String timeStamp;
	private String noncestr;
	private String sign;

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public String getPartnerid() {
		return partnerid;
	}

	/**
	 * The getter name is all lowercase after get, unlike the others, so callers must use this
	 * exact spelling.
	 */
	public String getprepayid() {
		return prepayid;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getSign() {
		return sign;
	}

	/**
	 * Includes sign along with every other field, so logging it writes out all the payment
	 * parameters.
	 */
	@Override
	public String toString() {
		return "ChongzhiEntity [out_trade_no=" + out_trade_no
				+ ", partnerid=" + partnerid + ", prepayid=" + prepayid
				+ ", timeStamp=" + timeStamp + ", noncestr=" + noncestr
				+ ", sign=" + sign + "]";
	}

}
