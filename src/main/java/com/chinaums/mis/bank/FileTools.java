/*
 * Adds card-path logging on top of UmsLog: text lines pass straight through, and byte buffers get
 * a label for their direction and are written as hex dumps. getSdcardDir gives the storage root
 * that other classes build paths on.
 */
package com.chinaums.mis.bank;

import android.os.Environment;

import com.chinaums.umsips.mpay.utils.UmsLog;

import java.io.UnsupportedEncodingException;

/**
 * The card path's log: message lines and hex dumps go to the work directory's log through UmsLog.
 */
public class FileTools extends com.chinaums.umsips.mpay.utils.FileTools {

	/**
	 * Index 0 is unused, so kind values 1 to 4 index the array directly.
	 */
	private static final String[] DATA_KINDS = { "", "recv from pinpad", "send to pinpad", "send to host",
			"recv from host" };

	/**
	 * The external storage path while it is mounted, else null.
	 */
	public static String getSdcardDir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static void WriteLog_MSG(String workPath, String fileName, int line, String msg)
			throws UnsupportedEncodingException {
		UmsLog.UmsWriteLog(workPath, fileName, line, msg);
	}

	/**
	 * kind: 1 from the pad, 2 to the pad, 3 to the host, 4 from the host. Null data is logged as
	 * such.
	 */
	public static void WriteLog_Data(String workPath, String fileName, int line, byte[] data, int kind)
			throws UnsupportedEncodingException {
		// A kind outside 1 to 4, such as 0, 5 or a negative, falls back to "data"; kind 3 with 12
		// bytes logs "send to host len:12".
		String label = kind > 0 && kind < DATA_KINDS.length ? DATA_KINDS[kind] : "data";
		if (data == null) {
			UmsLog.UmsWriteLog(workPath, fileName, line, label + ": null");
			return;
		}
		UmsLog.UmsWriteDumpLog(workPath, fileName, line, data, label + " len:" + data.length);
	}
}
