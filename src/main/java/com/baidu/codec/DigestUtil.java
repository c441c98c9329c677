/*
 * Hashes the content with MessageDigest and returns the digest as uppercase hex, with two digits
 * per byte.
 */
package com.baidu.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestUtil {
	public static String toHexDigest(final byte[] content) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("");
			messageDigest.reset();
			messageDigest.update(content);
			byte[] digest = messageDigest.digest();
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				String hs = Integer.toHexString(b & 0xFF).toUpperCase();
				// toHexString drops leading zeros, so byte 0x0A yields "A" and a "0" is added to
				// make "0A".
				if (hs.length() == 1) {
					sb.append("0");
				}
				sb.append(hs).append("");
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The checked NoSuchAlgorithmException is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
