/*
 * Keeps one process-wide Context in a static field; getContext returns null until setContext has
 * run.
 */
package com.chinaums.umsips.com;

import android.content.Context;

/**
 * The app's context, set by BankDAO and read by the USB link.
 */
public class ContextCom {
	private static Context context;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		ContextCom.context = context;
	}
}
