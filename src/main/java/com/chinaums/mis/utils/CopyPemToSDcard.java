/*
 * Writes the resource named by BankDAO.SSl_PEM to target through CopyPropToSDcard.copy, replacing
 * any file already there.
 */
package com.chinaums.mis.utils;

import com.chinaums.mis.bank.BankDAO;

/**
 * Writes the bank host's certificate, packed with the library, where the TLS link reads it.
 */
public class CopyPemToSDcard {

	/**
	 * 0 on success, -1 when the certificate can't be written.
	 */
	public int copyPemToSD(Integer sslOn, String target) {
		return CopyPropToSDcard.copy(BankDAO.SSl_PEM, target);
	}
}
