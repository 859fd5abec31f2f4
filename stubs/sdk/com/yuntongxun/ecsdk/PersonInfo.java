/*
 * Stands in for the Yuntongxun IM cloud SDK (com.yuntongxun.ecsdk), which no registry serves.
 */
package com.yuntongxun.ecsdk;

/**
 * A user's profile as the IM service knows it.
 */
public class PersonInfo {

	/** MALE first, FEMALE second: callers store ordinal() + 1. */
	public enum Sex {
		MALE, FEMALE
	}
}
