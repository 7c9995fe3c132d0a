/*
 * Wraps the native GetAPP from the "umsmis" library, which is loaded when the class initializes.
 * Get_APP returns "" when the input length is not a multiple of 8 or the native call gives null,
 * and otherwise decodes the bytes with the default charset.
 */
package com.chinaums.umsips.SN;

import android.util.Log;

public class CheckAPP {
	
	/**
	 * 加载本地库
	 */
	static{
		 System.loadLibrary("umsmis");
	}
	
	private static final String TAG = "CheckAPP";

	public native byte[] GetAPP(String randNum);	
	
	public String Get_APP(String appstr){
		
		String RetAPP="";
		byte[] appBytes;
		
		//首先对appstr的长度进行校验，如果不是8的倍数，返回空串
		
		if(appstr.length()%8!=0){
			Log.i(TAG,"Get_APP appstr 不是8的倍数");
			return "";
		}
		
		appBytes=GetAPP(appstr);
		if(appBytes==null){
			return "";
		}
		RetAPP = new String(appBytes);
		return RetAPP;
	}
		
}
