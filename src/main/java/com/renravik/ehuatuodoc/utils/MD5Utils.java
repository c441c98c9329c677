/*
 * Singleton that hashes a string's UTF-8 bytes with MD5 and returns lowercase hex.
 */
package com.renravik.ehuatuodoc.utils;

import java.security.MessageDigest;

/**
 * MD5 加密
 * 
 */
public class MD5Utils {
	private static MD5Utils instance = new MD5Utils();

	public static MD5Utils getIntesen() {
		return instance;
	}

	/** 32位小写十六进制 */
	public String GetMD5Code(String str) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x pads each
				// byte: -1 becomes "ff" and 10 becomes "0a", so the result is always 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions from the digest or encoding lookup surface as unchecked ones.
			throw new RuntimeException(e);
		}
	}
}
