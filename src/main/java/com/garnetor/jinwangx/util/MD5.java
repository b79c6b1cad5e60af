/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the result as hex.
 */
package com.garnetor.jinwangx.util;

import java.security.MessageDigest;

public class MD5 {
	// 32 位小写十六进制的 MD5
	public static String encrypt(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				// b & 0xff turns the signed byte into 0..255 so %02x prints two digits; for
				// example, -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
