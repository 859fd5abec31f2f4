/*
 * Helpers for cleaning up phone numbers.
 */
package com.example.secretchat.common.utils;

/**
 * 工具类
 */
public class DemoUtils {

	/**
	 * 过滤掉号码中的非数字字符
	 * @param str
	 * @return
	 */
	public static String filterUnNumber(String str) {
		// Null in gives null out; a string with no digits gives "".
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Only ASCII digits are kept: "+86 138-0000" becomes "861380000".
			if (c >= '0' && c <= '9') {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
