/*
 * Subtracts amount strings through BigInteger, so no length of digits can overflow.
 */
package com.chinaums.mis.utils;

import java.math.BigInteger;

public class BigNum {
	/**
	 * a - b of two digit strings, without leading zeros: "000000001000" - "000000000900" = "100".
	 */
	public static String bigNumSub(String a, String b) {
		// If b exceeds a, the result is negative, for example "-100".
		return new BigInteger(a.trim()).subtract(new BigInteger(b.trim())).toString();
	}
}
