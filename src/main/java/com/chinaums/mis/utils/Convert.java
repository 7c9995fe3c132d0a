/*
 * Packs a short big-endian: 0x1234 at offset 0 gives buf[0]=0x12 and buf[1]=0x34.
 */
package com.chinaums.mis.utils;

public class Convert {
	/**
	 * Writes s into buf at offset, high byte first.
	 */
	public static void short2ByteArray(short s, byte[] buf, int offset) {
		buf[offset] = (byte) (s >> 8);
		buf[offset + 1] = (byte) s;
	}
}
