/*
 * Subclass with its own singleton; getIntesen hides the parent's static method, and the hashing is
 * unchanged.
 */
package com.renravik.ehuatuodoc.utils;

/**
 * 接口签名用 MD5（同 MD5Utils）
 * 
 */
public class FinancedMD5Utils extends MD5Utils {
	private static FinancedMD5Utils instance = new FinancedMD5Utils();

	public static FinancedMD5Utils getIntesen() {
		return instance;
	}
}
