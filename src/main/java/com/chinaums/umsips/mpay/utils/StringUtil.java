/*
 * Two stateless helpers: byte arrays to hex text, and a check for null or empty strings.
 */
package com.chinaums.umsips.mpay.utils;

public class StringUtil {

	/**
	 * Two lower-case hex digits per byte; null for null or empty input.
	 */
	public static String bytesToHexString(byte[] src) {
		if (src == null || src.length == 0) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for (byte b : src) {
			// The mask makes negative bytes non-negative, so -1 becomes "ff".
			builder.append(String.format("%02x", b & 0xFF));
		}
		return builder.toString();
	}

	/**
	 * A string of only spaces counts as not empty.
	 */
	public static boolean isEmptyString(String str) {
		return str == null || str.length() == 0;
	}
}
