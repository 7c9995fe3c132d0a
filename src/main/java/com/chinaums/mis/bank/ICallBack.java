/*
 * The single-method contract that BackCallThread invokes and that PaymentExample supplies as a
 * lambda.
 */
package com.chinaums.mis.bank;

/**
 * Implemented by the app: takes BankDAO's notices, a two-character code and a text to show.
 */
public interface ICallBack {
	void getCallBack(String code, String tips);
}
