/*
 * Wraps a callback and one code/tips pair so a notice can be delivered from a Runnable; the state
 * never changes, so every run repeats the same notice.
 */
package com.chinaums.mis.bank;

/**
 * Hands one notice to the app's callback on a thread of its own.
 */
public class BackCallThread implements Runnable {
	private ICallBack callBack;
	private String stateCode;
	private String stateTips;

	public BackCallThread(ICallBack callBack, String stateCode, String stateTips) {
		this.callBack = callBack;
		this.stateCode = stateCode;
		this.stateTips = stateTips;
	}

	@Override
	public void run() {
		if (callBack != null) {
			callBack.getCallBack(stateCode, stateTips);
		}
	}
}
