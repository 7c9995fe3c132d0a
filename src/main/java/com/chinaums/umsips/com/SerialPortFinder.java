/*
 * Lists candidate serial devices by scanning /dev once per instance and caching the paths. Paths
 * matching ttyS come first, then other tty paths, and later calls return the same cached Vector.
 */
package com.chinaums.umsips.com;

import android.util.Log;

import java.io.File;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SerialPortFinder {
	/**
	 * Null until the first getDevices call, then reused for the life of the instance.
	 */
	private Vector<String> ttyVectorStr = null;
	private static final String TAG = "SerialPortFinder";

	public Vector<String> getDevices() {
		Log.i(TAG, "getDevices begin");
		if (ttyVectorStr == null) {
			Log.i(TAG, "ttyVectorStr begin");
			ttyVectorStr = new Vector<String>();
			File dev = new File("/dev/");
			// listFiles gives null when /dev cannot be listed; in that case an empty Vector is
			// cached and returned.
			File[] files = dev.listFiles();

			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (isTtyS(files[i].getAbsolutePath())) {
						Log.i(TAG, "Found new device isTtyS: " + files[i]);
						ttyVectorStr.add(files[i].getAbsolutePath());
					}
				}

				// ttyS paths also match the broader pattern, so they are excluded here to keep
				// each path only once.
				for (int i = 0; i < files.length; i++) {
					if (isTtyNotTtyS(files[i].getAbsolutePath())) {
						if (!files[i].getAbsolutePath().contains("ttyS")) {
							Log.i(TAG, "Found new device isTtyNotTtyS: " +
									files[i]);
							ttyVectorStr.add(files[i].getAbsolutePath());
						}
					}
				}
			} else {
				Log.i(TAG, "files == null");
			}
		}

		return ttyVectorStr;
	}

	public boolean isTtyS(String com) {
		// 判断是否是串口
		String regEx = "(/[a-zA-Z_]*)*ttyS[a-zA-Z_]*[0-9]{0,}"; // 表达式
		Pattern p = Pattern.compile(regEx); // 把表达式编译成模式对象
		Matcher m = p.matcher(com); // 模式对象去匹配指定的字符串
		return m.matches(); // 返回是否匹配的结果
	}

	public boolean isTtyNotTtyS(String com) {
		// 判断是否是串口
		String regEx = "(/[a-zA-Z_]*)*tty[a-zA-Z_]*[0-9]{0,}"; // 表达式
		Pattern p = Pattern.compile(regEx); // 把表达式编译成模式对象
		Matcher m = p.matcher(com); // 模式对象去匹配指定的字符串
		return m.matches(); // 返回是否匹配的结果
	}

}
