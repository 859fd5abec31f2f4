/*
 * Turns a string into the 32-character lowercase hex MD5 digest of its UTF-8 bytes.
 */
package com.example.secretchat.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码加密：密码以MD5（32位小写十六进制）提交和保存
 */
public class Rsa {

	public static String getMD5(String str) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these catches only rethrow as
			// unchecked exceptions.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Pads values below 0x10 with a leading zero so each byte gives exactly two hex
			// digits, e.g. 0x0A becomes "0a", not "a".
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}
}
