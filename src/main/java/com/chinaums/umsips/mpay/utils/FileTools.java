package com.chinaums.umsips.mpay.utils;

/**
 * The work path is a single process-wide static. Call setUMSWorkpath before any log call,
 * otherwise the path starts with "null".
 */
public class FileTools {

	private static String UMSWorkpath;

	public static String getUMSWorkpath() {
		return UMSWorkpath;
	}

	public static void setUMSWorkpath(String uMSWorkpath) {
		UMSWorkpath = uMSWorkpath;
	}
	
	/**
	 * 获取文件名称
	 * @return
	 */
	public static String getFileName(){
		// Frame 1 belongs to the caller, so this returns the caller's file name, or null when no
		// debug information is available.
		StackTraceElement ste = new Throwable().getStackTrace()[1];  
        return ste.getFileName();  
	}
	
	/**
	 * 获取行号
	 * @return
	 */
	public static int getLineNumber(){
		// Returns the caller's line number, which is negative when unavailable.
		StackTraceElement ste = new Throwable().getStackTrace()[1];
		return ste.getLineNumber(); 
	}
	
	/**
	 * 调用系统的 log
	 * @param workpath
	 * @param ClassName
	 * @param Line
	 * @param LogMSG
	 */
	public static void UmsWriteLog(String workpath, String ClassName, int Line,
			String LogMSG) {
		UmsLog.UmsWriteLog(workpath, ClassName, Line, LogMSG);
	}

	/**
	 * 调用系统的 log 存入文件
	 * @param workpath
	 * @param ClassName
	 * @param Line
	 * @param DataMSG
	 * @param msg
	 */
	public static void UmsWriteDumpLog(String workpath, String ClassName,
			int Line, byte[] DataMSG, String msg) {
		UmsLog.UmsWriteDumpLog(workpath, ClassName, Line, DataMSG, msg);
	}

}
