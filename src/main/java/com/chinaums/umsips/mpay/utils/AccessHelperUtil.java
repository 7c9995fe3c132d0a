/*
 * Builds request parts for the payment calls: random digit strings, a compact timestamp, an
 * Authorization header value and a flat JSON body from string maps, plus a pass-through to the
 * signature in EncryptUtil. Both builders log their output through FileTools before returning it.
 */
package com.chinaums.umsips.mpay.utils;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AccessHelperUtil {

	/**
	 * 产生随机字符串
	 * 
	 * @param PWD_LEN
	 *            字符串长度
	 * @param IsUseNum
	 *            是否追加数字序列
	 * @param IsUseLow
	 *            是否追加数字序列
	 * @param IsUseUpp
	 *            是否追加数字序列
	 * @param IsUseSpecial
	 *            是否追加数字序列
	 * @param PWDStr
	 *            随机因子序列
	 * @return 随机字符串
	 */
	public static String GetRandomString(int PWD_LEN, boolean IsUseNum,
			boolean IsUseLow, boolean IsUseUpp, boolean IsUseSpecial,
			String PWDStr) {
		Random r = new SecureRandom();
		String StrPWD = "";
		String cPWDStr = PWDStr;

		// Each true flag appends the same ten digits, and a character listed k times in the pool
		// is drawn k times as often.
		if (IsUseNum)
		{
			cPWDStr += "0123456789";
		}

		if (IsUseLow)
		{
			cPWDStr += "0123456789";
		}

		if (IsUseUpp)
		{
			cPWDStr += "0123456789";
		}

		if (IsUseSpecial)
		{
			cPWDStr += "0123456789";
		}

		int lenStr = cPWDStr.length();

		int temp;// 临时变量
		// Draws with replacement. A PWD_LEN of zero or less yields "", and an empty pool makes
		// nextInt throw.
		for (int i = 0; i < PWD_LEN; i++) {
			temp = r.nextInt(lenStr);
			StrPWD += cPWDStr.substring(temp, temp + 1);
		}

		return StrPWD;
	}

	/**
	 * The pool is 50 characters with each digit five times, so all six digits are uniform over 0
	 * to 9.
	 */
	public static String getSysNO() {
		return GetRandomString(6, true, true, true, true, "0123456789");
	}

	public static String getTimeSharp() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(date);
	}

	public static String generateHeaderParams(
			HashMap<String, String> map) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("OPEN-BODY-SIG ");
		// Each key is followed directly by its quoted value, so appid with A gives appid"A".
		// Entries come in HashMap iteration order, not insertion order.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			sBuilder.append(entry.getKey());
			sBuilder.append("\"" + entry.getValue() + "\"");
			sBuilder.append(",");
		}
		// Drops the trailing comma; with an empty map it drops the space instead, leaving
		// OPEN-BODY-SIG.
		String result = sBuilder.toString().substring(0,
				sBuilder.toString().length() - 1);
		FileTools.UmsWriteLog(FileTools.getUMSWorkpath(),
				FileTools.getFileName(), FileTools.getLineNumber(),
				"generateHeaderParams:" + result);
		return result;
	}

	public static String generateMessageParams(
			HashMap<String, String> map) {
		StringBuilder sBuilder = new StringBuilder();

		for (Map.Entry<String, String> entry : map.entrySet()) {
			sBuilder.append(",");
			sBuilder.append("\"" + entry.getKey() + "\"");
			sBuilder.append(":");
			sBuilder.append("\"" + entry.getValue() + "\"");
		}
		// Strips only the leading comma, so a=1,b=2 gives {"a":"1","b":"2"} and an empty map gives
		// {}.
		String temp = sBuilder.toString().replaceFirst(",", "");
		String result = "{" + temp + "}";
		FileTools.UmsWriteLog(FileTools.getUMSWorkpath(),
				FileTools.getFileName(), FileTools.getLineNumber(),
				"generateMessageParams:" + result);
		return result;
	}
	/**
	 * 生成签名串
	 */
	public static String getSignatureContent(String appid,String appkey,String messagebody,String timestr,String randdata){
		return EncryptUtil.getSignatureContent(appid, appkey, messagebody, timestr, randdata);
	}

}
